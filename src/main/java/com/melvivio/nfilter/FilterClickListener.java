/*
 * Click handler that captures every setting for one keypad launch at construction. On click, it
 * disables further launches on the NFilter and then opens the keypad with those settings.
 */
package com.melvivio.nfilter;

import android.view.View;

public class FilterClickListener implements View.OnClickListener {
    public final NFilter filter;
    public final long requestId;
    public final String title;
    public final String subtitle;
    public final String hint;
    public final View view;
    public final int columns;
    public final int index;
    public final int extra;

    /**
     * The argument order differs from the field order: index comes before hint and subtitle, so
     * callers must pass them in this order.
     */
    public FilterClickListener(NFilter filter, View view, long requestId, String title,
                        int index, String hint, String subtitle, int columns, int extra) {
        this.filter = filter;
        this.view = view;
        this.requestId = requestId;
        this.title = title;
        this.index = index;
        this.hint = hint;
        this.subtitle = subtitle;
        this.columns = columns;
        this.extra = extra;
    }

    @Override
    public void onClick(View view) {
        // Launching is disabled before launchKeypad runs; this listener never re-enables it.
        NFilter.setLaunchEnabled(this.filter, false);
        // The clicked view is ignored in favour of the captured one, index is passed as decimal
        // text, and the two false flags and the 1 are the same on every click.
        NFilter.launchKeypad(this.filter,
                this.view, this.requestId, this.title, this.index + "", this.hint, this.subtitle,
                this.columns, false, false, 1, this.extra);
    }
}
