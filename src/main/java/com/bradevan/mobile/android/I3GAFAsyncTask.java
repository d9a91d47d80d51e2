/*
 * Sends collected data off the UI thread. doInBackground takes CollectionParams, fetches the NAT
 * IP from collUrl when one is set, builds each protocol string and, when a WAS URL is stored,
 * sends it there. Results travel in a string map keyed natIP, result and sProtocolString.
 * onPostExecute turns that map into a DeviceResult for the delegate on the UI thread. Call
 * setCollUrl, setTimeout and setDelegate before execute.
 */
package com.bradevan.mobile.android;

import android.os.AsyncTask;

import com.bradevan.mobile.android.info.CollectionParams;
import com.bradevan.mobile.android.info.DeviceResult;
import com.bradevan.mobile.android.net.ResponseIpFetcher;

import java.util.HashMap;

public class I3GAFAsyncTask extends AsyncTask {
	private I3GAsyncResponse delegate = null;

	private int timeout;

	private String collUrl;

	private HashMap<String, String> sendRequests(CollectionParams[] args) {

		HashMap<String, String> resultMap = new HashMap<String, String>();
		// "result" starts at "1", so an empty args array reports failure. In that case natIP and
		// sProtocolString stay absent and reach the DeviceResult as null.
		resultMap.put("result", "1");
		try {

			// Each pass overwrites the same keys, so the map reports only the last params.
			for (int i = 0; i < args.length; i++) {
				if (collUrl != null) {
					ResponseIpFetcher test = new ResponseIpFetcher(collUrl,
							(timeout == 0) ? 1000 : timeout);
					resultMap.put("natIP", test.fetchResponseIp());
					resultMap.put("result", test.resultCode);
				} else {
					resultMap.put("natIP", "");
					resultMap.put("result", "1");
				}

				args[i].natIp = resultMap.get("natIP");
				String resultStr = args[i].buildProtocolString();
				// When a WAS URL is stored, the send outcome replaces the fetcher's result code:
				// "0" on success, "1" otherwise.
				if (SharableStorage.getInstance().containsKey("WASUrl")) {
					boolean wasCollectResult = args[i].sendToWas(resultStr);
					if (wasCollectResult)
						resultMap.put("result", "0");
					else
						resultMap.put("result", "1");
				}
				resultMap.put("sProtocolString", resultStr);
			}
		} catch (Exception e) {

			// Any failure reports "1" but keeps the values already put.
			resultMap.put("result", "1");
			e.printStackTrace();
		}

		return resultMap;
	}

	@Override
	protected Object doInBackground(Object[] args) {

		return sendRequests((CollectionParams[]) args);
	}

	public I3GAsyncResponse getDelegate() {
		return delegate;
	}

	@Override
	protected void onCancelled() {

		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {

		HashMap<String, String> resultMap = (HashMap<String, String>) result;

		super.onPostExecute(resultMap);

		if (delegate != null) {

			DeviceResult deviceResult = new DeviceResult();

			deviceResult.setNatip(resultMap.get("natIP"));
			deviceResult.setResultStr(resultMap.get("sProtocolString"));
			deviceResult.setResult(resultMap.get("result"));
			delegate.i3GProcessFinish(deviceResult);

		}
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	public void setCollUrl(String collUrl) {
		this.collUrl = collUrl;
	}

	public void setDelegate(I3GAsyncResponse delegate) {
		this.delegate = delegate;
	}

	public void setIsEx(boolean isEx) {

	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}
