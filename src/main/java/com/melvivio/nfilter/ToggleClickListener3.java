/*
 * Dismisses the owner's popups on every click, then may switch its key state to one fixed code.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ToggleClickListener3 implements View.OnClickListener {
    public final KeyboardHelper owner;
    
    public ToggleClickListener3(KeyboardHelper owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        KeyboardHelper.accessDismissPopups(owner);
        
        if (KeyboardHelper.getKeyState(owner) == -7938207085153043026L) {
            KeyboardHelper.accessSetKeyState(owner, -8357371130264045198L);
        } else {
            // Otherwise the switch happens only outside mode 2 and when the state is not this
            // other code; in mode 2, any state besides the first code is left as it was.
            if (owner.settings.getMode() != 2 && KeyboardHelper.getKeyState(owner) != -4249568308525616876L) {
                KeyboardHelper.accessSetKeyState(owner, -8357371130264045198L);
            }
        }
    }
}
