/*
 * Runs the collection on each given bound service off the UI thread. It passes the last return
 * code, as a string, to the delegate in a DeviceResult, with -1 meaning the loop did not finish.
 */
package com.bradevan.mobile.android;

import android.os.AsyncTask;

import com.bradevan.mobile.android.app.II3GService;
import com.bradevan.mobile.android.info.DeviceResult;

public class I3GServiceCallAsyncTask extends AsyncTask {
	public I3GAsyncResponse delegate = null;
	public boolean isEx = false;

	private static Integer runService(II3GService[] args) {
		// result is set only after the loop completes. So an empty array, or an exception even
		// after earlier services succeeded, yields -1.
		int result = -1;
		int lastResult = -1;
		try {
			II3GService service;
			for (int i = 0; i < args.length; i++) {
				service = args[i];
				lastResult = service.runI3GMobile();
			}
			result = lastResult;
		} catch (Exception localException) {
			// any failure reports -1
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] args) {
		return runService((II3GService[]) args);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		Integer resultCode = (Integer) result;
		super.onPostExecute(resultCode);

		if (this.delegate != null) {
			DeviceResult collectionResult = new DeviceResult();

			// Only the result field is filled: natIP, protocol string and device info stay unset.
			collectionResult.setResult(String.valueOf(resultCode));
			this.delegate.i3GProcessFinish(collectionResult);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
