/*
 * On long press, drops any pending message 0 on the holder's handler and sends a fresh one, so
 * only one stays queued.
 */
package com.melvivio.nfilter;

import android.view.View;

public class LongClickResetListener implements View.OnLongClickListener {
  public final ResultHolder target;

  public LongClickResetListener(ResultHolder param) {
    target = param;
  }

  @Override
  public boolean onLongClick(View view) {
    target.handler.removeMessages(0);
    target.handler.sendEmptyMessage(0);
    return true;
  }
}
