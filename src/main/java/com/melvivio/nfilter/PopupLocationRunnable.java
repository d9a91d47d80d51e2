package com.melvivio.nfilter;

public class PopupLocationRunnable implements Runnable {
    public final NFilterChar nfc;

    public PopupLocationRunnable(NFilterChar nfc) {
        this.nfc = nfc;
    }

    @Override
    public void run() {
        int[] racLoc = new int[2];
        NFilterChar.getPendingView(this.nfc).getLocationOnScreen(racLoc);
        NFilterChar.getFilterView(this.nfc).layoutBackgroundOnScreen(KeyManager.xorDecodeKey(""), NFilterChar.getConfig(this.nfc).getGridUnit(), racLoc[1]);
    }
}
