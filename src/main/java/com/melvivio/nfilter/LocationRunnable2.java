package com.melvivio.nfilter;

public class LocationRunnable2 implements Runnable {
    public final NFilterChar location;


    public LocationRunnable2(NFilterChar location) {
        this.location = location;
    }

    @Override
    public void run() {
        int[] loc_of_char = new int[2];
        NFilterChar.getInputView(location).getLocationInWindow(loc_of_char);
        NFilterChar.getToastHelper(location).showAt(NSaferCrypto.decodeString(""), NFilterChar.getLayoutInfo(location).getRowHeight(), loc_of_char[1]);
    }
}
