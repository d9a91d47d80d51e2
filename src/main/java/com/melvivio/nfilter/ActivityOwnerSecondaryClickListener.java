package com.melvivio.nfilter;

import android.view.View;

public class ActivityOwnerSecondaryClickListener implements View.OnClickListener {

    public final ActivityOwner owner;

    public ActivityOwnerSecondaryClickListener(ActivityOwner o) { owner = o; }

    public void onClick(View v) {
        ActivityOwner.applyMode(owner, -339311549335331991L);
    }
}
