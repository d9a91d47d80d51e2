/*
 * Click handler that cancels the NFilterNum screen: it drops pending handler messages 100 and 200
 * so no queued work runs after closing, stores 110 in a result extra, sets result code 0
 * (RESULT_CANCELED) and finishes.
 */
package com.melvivio.nfilter;

import android.content.Intent;
import android.view.View;

import com.melvivio.nfilter.command.view.NFilterTO;

public class CancelClickListener implements View.OnClickListener{

    public final NFilterNum activity;

    public CancelClickListener(NFilterNum nFilterNum)
    {
        activity = nFilterNum;
    }

    @Override
    public void onClick(View view)
    {
        activity.handler.removeMessages(100);
        activity.handler.removeMessages(200);

        Intent intent = activity.getIntent();
        intent.putExtra(NFilterTO.decode(""), 110);
        activity.setResult(0, intent);
        activity.finish();
    }
}
