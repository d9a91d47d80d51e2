/*
 * Hides the ShuffledKeypad's layout on click, then passes the same fixed code to its listeners
 * through static accessors.
 */
package com.melvivio.nfilter;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
  public final ShuffledKeypad target;

  public DismissClickListener(ShuffledKeypad param) {
    target = param;
  }

  @Override
  public void onClick(View view) {
    ShuffledKeypad.getKeypadLayout(target).setVisibility(View.GONE);
    ShuffledKeypad.notifyListeners(target, 203009789166367937L);
  }
}
