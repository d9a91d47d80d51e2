package com.melvivio.nfilter;

public class ShowPromptRunnable implements Runnable {
    public final NFilterChar location;


    public ShowPromptRunnable(NFilterChar location) {
        this.location = location;
    }

    @Override
    public void run() {
        int[] loc_of_char = new int[2];
        NFilterChar.getPendingView(location).getLocationInWindow(loc_of_char);
        NFilterChar.getSecureEditView(location).showPrompt(NSaferCrypto.decodeString(""), NFilterChar.getScreenGrid(location).getGridUnit(), loc_of_char[1]);
    }
}
