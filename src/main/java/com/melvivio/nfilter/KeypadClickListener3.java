package com.melvivio.nfilter;

import android.view.View;

import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;
import com.melvivio.nfilter.util.SecurityHelper;

public class KeypadClickListener3 implements View.OnClickListener {
    public final LongClickHost owner;
    public final int[] keyCodes;
    public final int[] targets;
    
    public KeypadClickListener3(LongClickHost host, int[] keyCodes, int[] targets) {
        this.owner = host;
        this.keyCodes = keyCodes;
        this.targets = targets;
    }
    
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
        if (LongClickHost.getMaxLength(owner) == LongClickHost.getInputLength(owner)) {
            return;
        }
        
        LongClickHost.setPending(owner, false);
        
        // Two random bytes pick a row and a position inside it
        byte[] array = ((KeypadController) owner).keyboard.pickRandomPair(1, 10);
        int rowIndex = array[0] & 255;
        int changeIndex = array[1] & 255;
        int[] rowOrder = ((KeypadController) owner).keyboard.getRowOrder(rowIndex);
        
        rowOrder[changeIndex] = indexOfValue(Integer.valueOf(this.keyCodes[((Integer) v.getTag()).intValue()]), this.targets);
        
        String buffer = "";
        
        for (int i = 0; i < rowOrder.length; i++) {
            buffer = buffer + rowOrder[i] + "";
        }
        
        LongClickHost.getEncryptedKeys(owner)[LongClickHost.getInputLength(owner)] = NFilterUtils.getInstance().encrypt((this.keyCodes[((Integer) v.getTag()).intValue()] + "").getBytes())[0];
        LongClickHost.getKeyPositions(owner)[LongClickHost.getInputLength(owner)] = buffer;
        
        LongClickHost.incrementInputLength(owner);
        String value = "";
        
        for (int i = 0; i < LongClickHost.getInputLength(owner); i++) {
            if (!LongClickHost.getKeyPositions(owner)[i].equals(null)) {
                value += LongClickHost.getKeyPositions(owner)[i];
            } else {
                NFilterLOG.i(SecurityHelper.decode(""), TextDecoder.decode(""));
            }
        }
        
        owner.inputListener.onKeyData(value.getBytes());
        
        LongClickHost.sendKeyEvent(owner, 0L);
    }
}
