/*
 * Cancel listener for NFilterChar: it drops pending handler messages of type 100 so none arrive
 * after closing, adds the code 110 to the launch intent, and finishes with result 0, which is
 * RESULT_CANCELED.
 */
package com.melvivio.nfilter;

import android.content.Intent;
import android.view.View;

public class NFilterCharCancelListener implements View.OnClickListener {

    public final NFilterChar activity;

    public NFilterCharCancelListener(NFilterChar a) { activity = a; }

    public void onClick(View v) {
        activity.handler.removeMessages(100);
        Intent intent = activity.getIntent();
        intent.putExtra(ViewUtils.decodeString(""), 110);
        activity.setResult(0, intent);
        activity.finish();
    }
}
