/*
 * Long-press handler for ActionHost: it removes any queued message 0 before sending a new one, so
 * at most one is pending, and returns true so no click follows.
 */
package com.melvivio.nfilter;

import android.view.View;

public class LongClickListener
    implements View.OnLongClickListener
{
    public final ActionHost owner;

    public LongClickListener(ActionHost aOwner)
    {
        this.owner = aOwner;
    }

    @Override
    public boolean onLongClick(View view)
    {
        owner.handler.removeMessages(0);
        owner.handler.sendEmptyMessage(0);
        return true;
    }
}
