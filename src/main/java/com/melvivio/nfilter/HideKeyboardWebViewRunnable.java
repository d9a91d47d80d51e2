/*
 * Runnable that hides the soft keyboard for a WebView's window, using the NFilter's context to get
 * the input method service by a decoded name.
 */
package com.melvivio.nfilter;

import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.melvivio.nfilter.command.view.NFilterTO;

public class HideKeyboardWebViewRunnable implements Runnable {
    public final WebView webView;
    public final NFilter filter;

    public HideKeyboardWebViewRunnable(NFilter filter, WebView webView) {
        this.filter = filter;
        this.webView = webView;
    }

    /**
     * Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard shown with SHOW_FORCED is not
     * hidden.
     */
    @Override
    public void run() {
        ((InputMethodManager) NFilter.getContext(this.filter).getSystemService(NFilterTO.decode(""))).hideSoftInputFromWindow(this.webView.getWindowToken(), 2);
    }
}
