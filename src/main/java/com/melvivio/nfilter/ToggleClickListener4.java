package com.melvivio.nfilter;

import android.view.View;

public class ToggleClickListener4 implements View.OnClickListener {
	public final ActivityOwner owner;

	public ToggleClickListener4(ActivityOwner nFilterChar) {
		this.owner = nFilterChar;
	}

	@Override
	public void onClick(View v) {
		if (ActivityOwner.getMode(owner) == -7938207085153043026L) {
			ActivityOwner.applyMode(owner, -8357371130264045198L);
		} else if (owner.settings.getDisplayMode() != 2 && ActivityOwner.getMode(owner) != -4249568308525616876L) {
			ActivityOwner.applyMode(owner, -8357371130264045198L);
		}
	}
};
