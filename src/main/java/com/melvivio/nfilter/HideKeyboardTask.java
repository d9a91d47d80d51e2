/*
 * Runnable that hides the soft keyboard for a view, using the InputMethodManager taken from the
 * TouchListener host's activity.
 */
package com.melvivio.nfilter;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 소프트키패드를 숨기는 Runnable
 *
 */
public class HideKeyboardTask implements Runnable
{
	public final TouchListener host;
	public final View view;

    public HideKeyboardTask(TouchListener host, View view)
    {
        this.host = host;
        this.view = view;
    }
	
	@Override
	public void run()
	{
        InputMethodManager imm = (InputMethodManager)NFilterInputLayout.getActivity(host.activity).getSystemService(BooleanFileStore.xorDecode(""));
        // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; the view's window token selects which
        // window's keyboard is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
	}
}
