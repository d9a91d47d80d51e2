/*
 * On a click, fills a string map with the code and retry count given at construction plus three
 * fixed entries. It then shows the map through a new ToggleDialog built for the serial number
 * object and its app package.
 */
package com.melvivio.nfilter;

import android.view.View;

import com.melvivio.nfilter.util.SecurityHelper;

import java.util.HashMap;
import java.util.Map;

public class SerialNumClickListener implements View.OnClickListener {

	public final NFilterSerialNum serialNum;
	public final int code;
	public final int retryCount;

	public SerialNumClickListener(NFilterSerialNum serialNum, int code, int count) {
		this.serialNum = serialNum;
		this.code = code;
		this.retryCount = count;
	}

	@Override
	public void onClick(View v){
		Map<String, String> info = new HashMap<String,String>();
		ToggleDialog owner = new ToggleDialog(serialNum, NFilterSerialNum.getAppPackage(serialNum));

		// Numbers are stored as decimal strings; for example, code 7 becomes "7".
		info.put(SecurityHelper.decode(""), code +"");
		info.put(SecurityHelper.decode(""), retryCount+"");
		info.put(SecurityHelper.decode(""), SecurityHelper.decode(""));
		info.put(SecurityHelper.decode(""), SecurityHelper.decode(""));
		info.put(SecurityHelper.decode(""), SecurityHelper.decode(""));
		owner.showDialog(info);
	}


}
