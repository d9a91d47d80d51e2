package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageButton;

/**
 * One key of a keypad. code and keyCode hold the key's code: the table index of a character key,
 * or a negative command code (KEY_CODE_*). setInfo stores the decoded character and the key's box
 * in keypad coordinates under the names the three keypads read; setBallonPos moves the popup
 * anchor (keyLeft, keyTop, keyRight, keyCenterX) to the key's place in the window.
 */
public class Key extends ImageButton {
	public int code;
	public int keyCode;
	public int keyChar;
	public int charCode;

	public int left;
	public int top;
	public int right;
	public int bottom;
	public int iLeft;
	public int iTop;
	public int iRight;
	public int iBottom;

	public int keyLeft;
	public int keyTop;
	public int keyRight;
	public int keyCenterX;

	public int lineIndex;
	public int iLineIndex;
	public int columnIndex;
	public int iColumIndex;
	public int column;

	public Key(Context context, int code) {
		super(context);
		this.code = code;
		this.keyCode = code;
	}

	public void setInfo(int keyChar, int left, int top, int width, int height, int line, int column) {
		this.keyChar = this.charCode = keyChar;
		this.left = this.iLeft = this.keyLeft = left;
		this.top = this.iTop = this.keyTop = top;
		this.right = this.iRight = this.keyRight = left + width;
		this.bottom = this.iBottom = top + height;
		this.keyCenterX = left + width / 2;
		this.lineIndex = this.iLineIndex = line;
		this.columnIndex = this.iColumIndex = this.column = column;
	}

	public void setBallonPos(int x, int y) {
		int width = right - left;
		keyLeft = x;
		keyTop = y;
		keyRight = x + width;
		keyCenterX = x + width / 2;
	}
}
