/*
 * Click listener for a mode key on a KeypadButtonPanel. When the panel's config token has one
 * particular value, it moves between modes and swaps the image on the button, which must be an
 * ImageButton. Otherwise it forces one fixed mode.
 */
package com.melvivio.nfilter;

import android.view.View;
import android.widget.ImageButton;

public class ToggleStateClickListener implements View.OnClickListener {
    public final KeypadButtonPanel panel;

    public ToggleStateClickListener(KeypadButtonPanel keypadButtonPanel) {
        this.panel = keypadButtonPanel;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // With this token, one mode moves to a second mode, and two other modes both move to the
        // first, each change with its own image. Any other mode is left as it is.
        if (KeypadButtonPanel.getConfigToken(this.panel) == 4634733121445232331L) {
            if (KeypadButtonPanel.getMode(this.panel) == -7938207085153043026L) {
                ((ImageButton) view).setImageResource(this.panel.resources.getIdentifier(ConfigBuilder.decode(""), KeyManager.xorDecodeKey(""), this.panel.packageName));
                KeypadButtonPanel.applyMode(this.panel, -8357371130264045198L);
                return;
            } else if (KeypadButtonPanel.getMode(this.panel) == -4249568308525616876L || KeypadButtonPanel.getMode(this.panel) == -6247240307665525874L) {
                ((ImageButton) view).setImageResource(this.panel.resources.getIdentifier(ConfigBuilder.decode(""), KeyManager.xorDecodeKey(""), this.panel.packageName));
                KeypadButtonPanel.applyMode(this.panel, -7938207085153043026L);
                return;
            } else {
                return;
            }
        }
        // For other tokens no image changes, and applyMode is skipped when the panel is already in
        // that mode.
        if (KeypadButtonPanel.getMode(this.panel) != -7938207085153043026L) {
            KeypadButtonPanel.applyMode(this.panel, -7938207085153043026L);
        }
    }
}
