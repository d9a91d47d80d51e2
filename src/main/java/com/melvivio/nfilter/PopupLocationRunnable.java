/*
 * Runnable that reads the pending view's screen position and asks the secure edit view to show its
 * prompt, passing the screen grid unit and that view's top y.
 */
package com.melvivio.nfilter;

public class PopupLocationRunnable implements Runnable {
    public final NFilterChar nfc;

    public PopupLocationRunnable(NFilterChar nfc) {
        this.nfc = nfc;
    }

    @Override
    public void run() {
        // getLocationOnScreen includes the window's own offset on the screen, unlike
        // getLocationInWindow.
        int[] racLoc = new int[2];
        NFilterChar.getPendingView(this.nfc).getLocationOnScreen(racLoc);
        NFilterChar.getSecureEditView(this.nfc).showPrompt(KeyManager.xorDecodeKey(""), NFilterChar.getScreenGrid(this.nfc).getGridUnit(), racLoc[1]);
    }
}
