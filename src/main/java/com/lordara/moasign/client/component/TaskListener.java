/*
 * Callback pair for TaskHelper: requestData runs in the background, updateUI on the main thread.
 */
package com.lordara.moasign.client.component;

import android.os.Handler;

import com.lordara.moasign.client.component.result.IResultInfo;

public interface TaskListener {

	IResultInfo requestData(Handler handler, String message);

	void updateUI(IResultInfo data);
}
