/*
 * On click, moves the helper's key state to one fixed value. This happens when the state matches
 * the first constant, or when the display mode isn't 2 and the state isn't the excluded constant.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ToggleClickListener4 implements View.OnClickListener {
	public final KeyboardHelper owner;

	public ToggleClickListener4(KeyboardHelper nFilterChar) {
		this.owner = nFilterChar;
	}

	@Override
	public void onClick(View v) {
		if (KeyboardHelper.getKeyState(owner) == -7938207085153043026L) {
			KeyboardHelper.accessSetKeyState(owner, -8357371130264045198L);
		} else if (owner.settings.getDisplayMode() != 2 && KeyboardHelper.getKeyState(owner) != -4249568308525616876L) {
			KeyboardHelper.accessSetKeyState(owner, -8357371130264045198L);
		}
	}
};
