/*
 * Finds the pending view's position in its window, then shows a prompt on the secure edit view
 * using the grid unit and that view's vertical coordinate, location[1].
 */
package com.melvivio.nfilter;

public class ShowPromptRunnable implements Runnable {
    public final NFilterChar charActivity;


    public ShowPromptRunnable(NFilterChar charActivity) {
        this.charActivity = charActivity;
    }

    @Override
    public void run() {
        int[] location = new int[2];
        NFilterChar.getPendingView(charActivity).getLocationInWindow(location);
        NFilterChar.getSecureEditView(charActivity).showPrompt(NSaferCrypto.decodeString(""), NFilterChar.getScreenGrid(charActivity).getGridUnit(), location[1]);
    }
}
