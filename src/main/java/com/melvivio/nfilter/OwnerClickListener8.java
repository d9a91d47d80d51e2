/*
 * Key click handler for KeyboardHelper: it dismisses open popups first, then handles the press
 * with the clicked view, so no popup stays over the keys.
 */
package com.melvivio.nfilter;

import android.view.View;

public class OwnerClickListener8 implements View.OnClickListener
{
    public final KeyboardHelper owner;

    public OwnerClickListener8(KeyboardHelper aOwner)
    {
        this.owner = aOwner;

    }

    @Override
    public void onClick(View view)
    {
        KeyboardHelper.accessDismissPopups(owner);
        KeyboardHelper.accessOnKeyPress(owner, view);
    }
}
