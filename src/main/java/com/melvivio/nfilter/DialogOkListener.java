/*
 * Handles a dialog button press by asking the held ActivityHelper to restart the app, whichever
 * button was pressed.
 */
package com.melvivio.nfilter;

import android.content.DialogInterface;

public class DialogOkListener implements DialogInterface.OnClickListener {
  public final ActivityHelper target;

  public DialogOkListener(ActivityHelper helper) {
    target = helper;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    target.restartApp();
  }
}
