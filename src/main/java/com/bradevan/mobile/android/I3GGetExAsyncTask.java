/*
 * Collects extra device data from bound services off the UI thread and hands it to the delegate as
 * a DeviceResult. doInBackground merges each service's extra-data map and info string into one
 * map. onPostExecute reads natIP, sProtocolString, result and sDeviceInfo from that map, so those
 * values come only from what the services return.
 */
package com.bradevan.mobile.android;

import android.os.AsyncTask;

import com.bradevan.mobile.android.app.II3GService;
import com.bradevan.mobile.android.info.DeviceResult;

import java.util.HashMap;

public class I3GGetExAsyncTask extends AsyncTask {
	public I3GAsyncResponse delegate = null;

	private static HashMap<String, String> collectInfo(II3GService[] args) {
		HashMap<String, String> resultMap = new HashMap<String, String>();

		try {
			II3GService service;
			for (int i = 0; i < args.length; i++) {
				service = args[i];
				// putAll lets later services overwrite earlier keys, and sDeviceInfo ends as the
				// last service's string.
				resultMap.putAll(service.runi3GGetEXData(true));
				resultMap.put("sDeviceInfo", service.getInfoString());
			}
		} catch (Exception e) {

			// On failure the partly filled map is still returned, and no result key is added here.
			e.printStackTrace();
		}
		return resultMap;
	}

	@Override
	protected Object doInBackground(Object[] args) {

		return collectInfo((II3GService[]) args);
	}

	@Override
	protected void onCancelled() {

		super.onCancelled();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {

		HashMap<String, String> resultMap = (HashMap<String, String>) result;

		super.onPostExecute(resultMap);

		if (delegate != null) {

			DeviceResult collectionResult = new DeviceResult();

			collectionResult.setNatip(resultMap.get("natIP"));
			collectionResult.setResultStr(resultMap.get("sProtocolString"));
			collectionResult.setResult(resultMap.get("result"));
			collectionResult.setsDeviceInfo(resultMap.get("sDeviceInfo"));
			delegate.i3GProcessFinish(collectionResult);

		}
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}
}
