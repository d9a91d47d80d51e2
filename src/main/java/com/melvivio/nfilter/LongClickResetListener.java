package com.melvivio.nfilter;

import android.view.View;

public class LongClickResetListener implements View.OnLongClickListener {
  public final ResultHolder target;

  public LongClickResetListener(ResultHolder param) {
    target = param;
  }

  @Override
  public boolean onLongClick(View view) {
    ((RendererBase) target).handler.removeMessages(0);
    ((RendererBase) target).handler.sendEmptyMessage(0);
    return true;
  }
}
