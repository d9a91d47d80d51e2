package com.melvivio.nfilter;

import android.view.View;

public class ActivityOwnerPrimaryClickListener implements View.OnClickListener {

    public final ActivityOwner owner;

    public ActivityOwnerPrimaryClickListener(ActivityOwner o) { owner = o; }

    public void onClick(View v) {
        ActivityOwner.triggerSendKeys(owner, 7265331176354107495L);
    }
}
