/*
 * Stores one encoded byte per key press into the owner's value buffer, then triggers sending keys
 * with code 0.
 */
package com.melvivio.nfilter;

import android.view.View;

import com.melvivio.nfilter.util.NFilterUtils;

public class InputClickListener implements View.OnClickListener {
    public final KeypadButtonPanel owner;
    
    public InputClickListener(KeypadButtonPanel owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        KeypadButtonPanel kbp = owner;
        
        // Presses arriving once the buffer is complete are ignored.
        if (!KeypadButtonPanel.isBufferIncomplete(kbp)) {
            return;
        }
        
        // The index is advanced before it is read back, so the byte goes to the index value as it
        // stands after the advance.
        KeypadButtonPanel.postIncrementBufferIndex(owner);
        
        byte[] valueBuffer = KeypadButtonPanel.getValueBuffer(owner);
        int idx = KeypadButtonPanel.getBufferIndex(owner);
        String text = ((String) v.getTag());
        
        // The view's tag must be a String; only the first byte of its encrypted text is kept.
        valueBuffer[idx] = NFilterUtils.getInstance().encrypt(text.getBytes())[0];
        
        KeypadButtonPanel.triggerSendKeys(owner, 0L);
    }
}
