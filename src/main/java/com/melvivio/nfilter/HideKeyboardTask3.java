/*
 * A Runnable that hides the soft keyboard for one WebView, using the context it gets from the host
 * to look up the input method service.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.melvivio.nfilter.util.SecurityHelper;

public class HideKeyboardTask3 implements Runnable {
	public final NFilter _host;
	public final WebView _webView;

	public HideKeyboardTask3(NFilter host, WebView view) {
		_host = host;
		_webView = view;
	}

	@Override
	public void run() {
		Context ctx = NFilter.getContext(_host);
		// HIDE_NOT_ALWAYS closes the keyboard unless it was explicitly forced open.
		int browserImmParam = InputMethodManager.HIDE_NOT_ALWAYS;

		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(SecurityHelper.decode(""));

		// The WebView's window token is used, so the view must be attached to a window for the
		// hide request to apply.
		imm.hideSoftInputFromWindow(_webView.getWindowToken(), browserImmParam);
	}
}
