package net.melvivio.droidx3.common;

import android.util.Log;

/**
 * Library log, written only when the manager's log view is on.
 */
public final class DXLog {
	public static void LOGD(String tag, String msg) {
		if (GlobalValues.getLogView()) Log.d(tag, msg);
	}

	public static void LOGE(String tag, String msg) {
		if (GlobalValues.getLogView()) Log.e(tag, msg);
	}

	public static void LOGI(String tag, String msg) {
		if (GlobalValues.getLogView()) Log.i(tag, msg);
	}

	public static void LOGW(String tag, String msg) {
		if (GlobalValues.getLogView()) Log.w(tag, msg);
	}
}
