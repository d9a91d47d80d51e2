package com.melvivio.nfilter;

import android.content.Intent;
import android.view.View;

/** The serial keypad's close key: ends it as cancelled. */
public class SecondaryClickListener implements View.OnClickListener {
    public final NFilterSerialNum activity;

    public SecondaryClickListener(NFilterSerialNum activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handler.removeMessages(100);
        activity.handler.removeMessages(200);
        Intent intent = activity.getIntent();
        intent.putExtra(com.melvivio.nfilter.util.SecurityHelper.decode(""), 110);
        activity.setResult(0, intent);
        activity.finish();
    }
}
