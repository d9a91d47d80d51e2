/*
 * Reads the pending view's position in its window and passes its vertical coordinate, with the
 * configured grid unit, to the filter view's background layout.
 */
package com.melvivio.nfilter;

public class PositionRunnable implements Runnable {
    public final NFilterSerialNum owner;
    
    public PositionRunnable(NFilterSerialNum owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        int[] location = new int[2];
        
        // These coordinates are only meaningful once the view has been laid out.
        NFilterSerialNum.getPendingView(owner).getLocationInWindow(location);
        
        NFilterSerialNum.getFilterView(owner).layoutBackground(NSaferCrypto.decodeString(""), NFilterSerialNum.getConfig(owner).getGridUnit(), location[1]);
    }
}
