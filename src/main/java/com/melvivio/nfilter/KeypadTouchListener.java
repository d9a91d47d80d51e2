/*
 * Handles touches on one keypad button, identified by its index, by working on the shared state of
 * the KeypadButtonPanel. A press shows a tooltip preview. A release hides the preview and, when
 * the panel accepts input, advances the buffer index and stores the typed byte. The byte is kept
 * both encrypted and, unless dummies are omitted, inside a randomly padded string. All padded
 * strings are then joined into the settings, and the panel is told to send keys.
 */
package com.melvivio.nfilter;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;

public class KeypadTouchListener implements View.OnTouchListener {
    public final KeypadButtonPanel panel;
    public final int buttonIndex;

    public KeypadTouchListener(KeypadButtonPanel keypadButtonPanel, int buttonIndex) {
        this.panel = keypadButtonPanel;
        this.buttonIndex = buttonIndex;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int orientation = this.panel.context.getResources().getConfiguration().orientation;
        int releaseVersion = NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT);
        // Action 0 is ACTION_DOWN. The preview is shown only when the release-version bucket is
        // not 3, the device is not in landscape (orientation 2), and tooltips are enabled.
        if (motionEvent.getAction() == 0) {
            if (releaseVersion != 3 && orientation != 2 && this.panel.settings.isToolTipEnabled()) {
                KeypadButtonPanel.getToolTipView(this.panel).invalidate();
                int[] location = this.panel.computeToolTipBounds(view);
                BitmapFactory.decodeResource(this.panel.context.getResources(), KeypadButtonPanel.resolveResourceId(this.panel, view, this.buttonIndex));
                KeypadButtonPanel.showToolTip(this.panel, KeypadButtonPanel.resolveResourceId(this.panel, view, this.buttonIndex), location);
            }
        } else if (motionEvent.getAction() == 1) {
            // On ACTION_UP (1) the preview is hidden under the same three conditions that showed
            // it.
            if (releaseVersion != 3 && orientation != 2 && this.panel.settings.isToolTipEnabled()) {
                KeypadButtonPanel.hideToolTip(this.panel);
            }
            // If isBufferIncomplete returns false, the key is dropped: nothing is stored, and only
            // the mode check below runs.
            if (!KeypadButtonPanel.isBufferIncomplete(this.panel)) {
                // In this mode, when the panel is not busy and shift double-tap is on, one key
                // press switches the panel to the other mode. The same check repeats after a
                // stored key.
                if (KeypadButtonPanel.getMode(this.panel) == -6247240307665525874L && !KeypadButtonPanel.isBusy(this.panel) && this.panel.settings.isShiftDoubleTap()) {
                    KeypadButtonPanel.applyMode(this.panel, 854218771530054135L);
                }
                return false;
            }
            // The index is advanced before writing, so the new character goes into the slot that
            // getBufferIndex returns afterwards.
            KeypadButtonPanel.setDeleting(this.panel, false);
            KeypadButtonPanel.postIncrementBufferIndex(this.panel);
            byte[] inputByte = KeypadButtonPanel.labelToBytes(this.panel, view.getTag());
            if (!this.panel.settings.isDummyOmitted()) {
                // Place the typed byte at a random position among filler characters
                byte[] randomPair = this.panel.keyboard.randomPair(1, 10);
                // Both random bytes are masked with 255, so they are read as unsigned values from
                // 0 to 255.
                int dummyLength = randomPair[0] & 255;
                int inputPosition = randomPair[1] & 255;
                byte[] keyBytes = this.panel.keyboard.randomBytes(dummyLength);
                // inputPosition must be smaller than dummyLength, or this write throws
                // ArrayIndexOutOfBoundsException.
                keyBytes[inputPosition] = inputByte[0];
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < keyBytes.length; i++) {
                    // Filler bytes are mapped into 33..126 by (b & 255) % 94 + 33. For example,
                    // byte 200 gives 12 + 33 = 45, the '-' character. The real byte keeps its own
                    // value.
                    stringBuffer.append((char) (i == inputPosition ? keyBytes[i] & 255 : (keyBytes[i] & 255) % 94 + 33));
                }
                KeypadButtonPanel.getStringBuffer(this.panel)[KeypadButtonPanel.getBufferIndex(this.panel)] = stringBuffer.toString();
            }
            // Only the first element of the encrypted result is kept, one per typed character, at
            // the same index as its padded string.
            KeypadButtonPanel.getValueBuffer(this.panel)[KeypadButtonPanel.getBufferIndex(this.panel)] = NFilterUtils.getInstance().encrypt(inputByte)[0];
            if (KeypadButtonPanel.getToolTipView(this.panel) != null) {
                KeypadButtonPanel.getToolTipView(this.panel).invalidate();
            }
            if (!this.panel.settings.isDummyOmitted()) {
                String text = "";
                // Rebuilds the whole padded text by joining the slots from 0 through the current
                // index in order. The result is then stored as bytes in the settings.
                for (int i = 0; i < KeypadButtonPanel.getBufferIndex(this.panel) + 1; i++) {
                    if (!KeypadButtonPanel.getStringBuffer(this.panel)[i].equals(null)) {
                        StringBuilder sb = new StringBuilder();
                        sb.insert(0, text).append(KeypadButtonPanel.getStringBuffer(this.panel)[i]);
                        text = sb.toString();
                    } else {
                        NFilterLOG.i(FilterController.decode(""), FilterController.decode(""));
                    }
                }
                this.panel.settings.setDummyBytes(text.getBytes());
            }
            // Runs after both buffers hold the new character.
            KeypadButtonPanel.triggerSendKeys(this.panel, 0L);
            if (KeypadButtonPanel.getMode(this.panel) == -6247240307665525874L && !KeypadButtonPanel.isBusy(this.panel) && this.panel.settings.isShiftDoubleTap()) {
                KeypadButtonPanel.applyMode(this.panel, 854218771530054135L);
            }
        }
        // Returning false leaves the event unconsumed, so the button's own press and click
        // handling still run.
        return false;
    }
}
