/*
 * On long press, removes any queued message 0 from the panel's handler and sends a fresh one, so
 * at most one is pending; returns true to consume the press.
 */
package com.melvivio.nfilter;

import android.view.View;

/**
 * 메시지형태로 클릭이 리스너가 반복되게 한다.
 */
public class RepeatLongClickListener implements View.OnLongClickListener {
    public final KeypadButtonPanel panel;


    public RepeatLongClickListener(KeypadButtonPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onLongClick(View view) {

        this.panel.handler.removeMessages(0);
        this.panel.handler.sendEmptyMessage(0);
        return true;

    }
}
