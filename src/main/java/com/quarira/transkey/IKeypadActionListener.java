package com.quarira.transkey;

/**
 * What a keypad view reports to its front-end: a pressed key, and the key under the finger for
 * the popup (null when the finger leaves the keys).
 */
public interface IKeypadActionListener {
	void onKey(Key key);

	void onDrawPopup(Key key);
}
