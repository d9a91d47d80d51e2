/*
 * Runnable that reads the pending view's position in its window and lays out the filter view's
 * background, passing the config's grid unit and that view's top y.
 */
package com.melvivio.nfilter;

public class LocationRunnable implements Runnable {
    public final NFilterSerialNum serial;

    public LocationRunnable(NFilterSerialNum serial) {
        this.serial = serial;
    }

    @Override
    public void run() {
        // getLocationInWindow fills the array with [x, y]; only y, at index 1, is used.
        int[] imagePos = new int[2];
        NFilterSerialNum.getPendingView(this.serial).getLocationInWindow(imagePos);
        NFilterSerialNum.getFilterView(this.serial).layoutBackground(BooleanFileStore.xorDecode(""),
                NFilterSerialNum.getConfig(this.serial).getGridUnit(), imagePos[1]);
    }
}
