/*
 * Hides the KeyboardHelper's container when the view is clicked, then passes a fixed code to that
 * helper's listeners through its static accessors.
 */
package com.melvivio.nfilter;

import android.view.View;

public class DismissButtonListener implements View.OnClickListener {
  public final KeyboardHelper target;

  public DismissButtonListener(KeyboardHelper param) {
    target = param;
  }

  @Override
  public void onClick(View view) {
    KeyboardHelper.getContainer(target).setVisibility(View.GONE);
    KeyboardHelper.accessNotifyListeners(target, 203009789166367937L);
  }
}
