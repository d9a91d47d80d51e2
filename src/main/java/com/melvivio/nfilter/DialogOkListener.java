package com.melvivio.nfilter;

import android.content.DialogInterface;

public class DialogOkListener implements DialogInterface.OnClickListener {
  public final ActivityHelper target;

  public DialogOkListener(ActivityHelper param) {
    target = param;
  }

  @Override
  public void onClick(DialogInterface param, int arg1) {
    target.restartApp();
  }
}
