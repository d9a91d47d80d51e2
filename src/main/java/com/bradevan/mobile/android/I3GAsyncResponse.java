/*
 * Callback that receives a DeviceResult when a collection task finishes.
 */
package com.bradevan.mobile.android;

import com.bradevan.mobile.android.info.DeviceResult;

public interface I3GAsyncResponse {
	public void i3GProcessFinish(DeviceResult output);
}
