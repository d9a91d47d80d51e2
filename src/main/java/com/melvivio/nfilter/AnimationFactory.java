package com.melvivio.nfilter;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {

    private static AnimationFactory instance;

    public static synchronized AnimationFactory getInstance() {
        if (instance == null) {
            instance = new AnimationFactory();
        }
        return instance;
    }

    /*
        Translate animation moving from one view size right and down back to the view's own position.
     */
    public Animation createSlideInAnimation() {

        TranslateAnimation shiftRight = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        shiftRight.setFillAfter(true);
        shiftRight.setDuration(200);

        return shiftRight;
    }

    /*
        Translate animation moving from the view's own position one view size right and down.
     */
    public Animation createSlideOutAnimation() {

        TranslateAnimation shiftLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        shiftLeft.setFillAfter(true);
        shiftLeft.setDuration(200);

        return shiftLeft;
    }

}
