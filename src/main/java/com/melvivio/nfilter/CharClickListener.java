/*
 * Handles a tap on a character key cell. Each click opens a new ToggleDialog for the owning
 * NFilterChar and passes it a map holding the cell's row and column as decimal strings plus three
 * more decoded key/value pairs.
 */
package com.melvivio.nfilter;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 키패드 문자 클릭
 */
public class CharClickListener implements View.OnClickListener {
	public final NFilterChar nfilterChar;
	
	public final int row;
	public final int column;

	public CharClickListener(NFilterChar manager, int row, int column) {
		this.nfilterChar = manager;
		this.row = row;
		this.column = column;
	}

	@Override
	public void onClick(View v) {
		ToggleDialog dialog = new ToggleDialog(nfilterChar, NFilterChar.getPackageName(nfilterChar));
		// The keys come from decode calls, so if two of them decode to the same text, the later
		// put replaces the earlier value in the HashMap.
		Map<String, String> data = new HashMap<String, String>();
		data.put(FilterController.decode(""), row + "");
		data.put(KeyManager.xorDecodeKey(""), column + "");
		data.put(FilterController.decode(""),KeyManager.xorDecodeKey(""));
		data.put(FilterController.decode(""),KeyManager.xorDecodeKey(""));
		data.put(FilterController.decode(""),KeyManager.xorDecodeKey(""));
		dialog.showDialog(data);
	}
}
