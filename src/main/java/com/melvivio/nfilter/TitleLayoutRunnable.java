/*
 * Measures the owner's view position in its window and passes the vertical coordinate and the
 * configured grid unit to the keypad view's title layout.
 */
package com.melvivio.nfilter;

public class TitleLayoutRunnable implements Runnable {
    public final NFilterNum owner;
    
    public TitleLayoutRunnable(NFilterNum owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        int[] location = new int[2];
        
        NFilterNum.getViewOf(owner).getLocationInWindow(location);
        NFilterNum.getKeypadViewOf(owner).applyTitleLayout(ConstantDecoder.decode(""), NFilterNum.getConfigOf(owner).getGridUnit(), location[1]);
    }
}
