/*
 * Handles a key press: it builds a row of random digits, writes into one random position the index
 * at which the pressed key's code sits in targets, and records that row as text beside an
 * encrypted byte of the key code. The owner's entry length then grows by one, all recorded rows
 * are joined into the input data, and listeners are notified with code 0.
 */
package com.melvivio.nfilter;

import android.view.View;

import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;
import com.melvivio.nfilter.util.SecurityHelper;

public class KeypadClickListener3 implements View.OnClickListener {
    public final ResultHolder owner;
    public final int[] keyCodes;
    public final int[] targets;
    
    public KeypadClickListener3(ResultHolder host, int[] keyCodes, int[] targets) {
        this.owner = host;
        this.keyCodes = keyCodes;
        this.targets = targets;
    }
    
    /**
     * Linear search returning the first index whose element equals value, or -1 when none does;
     * e.g. 7 in {5, 7, 7} gives 1. The value is logged first.
     */
    private int indexOfValue(Integer value, int[] array) {
        String simpleClassName = SecurityHelper.decode("");
        StringBuilder stringBuilder = new StringBuilder();
        NFilterLOG.i(simpleClassName, stringBuilder.append(TextDecoder.decode("")).append(value).toString());
        int i = 0;
        
        while (i < array.length) {
            if (value.intValue() == array[i]) {
                return i;
            }
            
            ++i; 
        }
        
        return -1;
    }
    
    @Override
    public void onClick(View v) {
        // Once the entry length reaches the maximum, further presses change nothing.
        if (ResultHolder.getMaxLength(owner) == ResultHolder.getEntryLength(owner)) {
            return;
        }
        
        ResultHolder.setDeleting(owner, false);
        
        // Two random bytes pick a row and a position inside it
        byte[] array = owner.keyboard.randomPair(1, 10);
        // Masking with 255 reads each byte as unsigned, 0 to 255; changeIndex must fall inside the
        // row randomDigits returns.
        int rowIndex = array[0] & 255;
        int changeIndex = array[1] & 255;
        int[] rowOrder = owner.keyboard.randomDigits(rowIndex);
        
        // The view tag must be an Integer index into keyCodes; if the code is not in targets the
        // slot holds -1.
        rowOrder[changeIndex] = indexOfValue(Integer.valueOf(this.keyCodes[((Integer) v.getTag()).intValue()]), this.targets);
        
        String buffer = "";
        
        for (int i = 0; i < rowOrder.length; i++) {
            // Digits are joined without separators, so {3, 0, 8} becomes "308".
            buffer = buffer + rowOrder[i] + "";
        }
        
        // Both writes use the current entry length as the slot, before it is incremented.
        ResultHolder.getEnteredBytes(owner)[ResultHolder.getEntryLength(owner)] = NFilterUtils.getInstance().encrypt((this.keyCodes[((Integer) v.getTag()).intValue()] + "").getBytes())[0];
        ResultHolder.getEnteredChars(owner)[ResultHolder.getEntryLength(owner)] = buffer;
        
        ResultHolder.incrementEntryLength(owner);
        String value = "";
        
        // The whole input is rebuilt from every recorded row on each press rather than appended
        // to.
        for (int i = 0; i < ResultHolder.getEntryLength(owner); i++) {
            if (!ResultHolder.getEnteredChars(owner)[i].equals(null)) {
                value += ResultHolder.getEnteredChars(owner)[i];
            } else {
                NFilterLOG.i(SecurityHelper.decode(""), TextDecoder.decode(""));
            }
        }
        
        owner.settings.setInputData(value.getBytes());
        
        ResultHolder.notifyListenersFor(owner, 0L);
    }
}
