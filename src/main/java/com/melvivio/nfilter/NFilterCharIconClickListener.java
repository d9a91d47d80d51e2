package com.melvivio.nfilter;

import android.view.View;
import android.widget.ImageView;

/** The logo key: shows its pressed image while the security check runs again. */
public class NFilterCharIconClickListener implements View.OnClickListener {
    public final NFilterChar activity;
    public final int normalResId;
    public final int pressedResId;

    public NFilterCharIconClickListener(NFilterChar activity, int normalResId, int pressedResId) {
        this.activity = activity;
        this.normalResId = normalResId;
        this.pressedResId = pressedResId;
    }

    @Override
    public void onClick(View v) {
        ((ImageView) v).setImageResource(pressedResId);
        activity.runSecurityCheck(false);
        ((ImageView) v).setImageResource(normalResId);
    }
}
