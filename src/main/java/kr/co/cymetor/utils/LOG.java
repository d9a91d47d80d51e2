package kr.co.cymetor.utils;

import android.util.Log;

/**
 * Logger of the SDK. A message with arguments is formatted with String.format; one without is
 * written as it stands, so text holding '%' is never parsed. In release mode debug lines are
 * dropped.
 */
public class LOG {
	private static String tag = "cymetor";
	private static boolean releaseMode = false;

	public static void setLogTag(String logTag) {
		tag = logTag;
	}

	public static void setReleaseMode(boolean release) {
		releaseMode = release;
	}

	public static void info(String format, Object... args) {
		Log.i(tag, text(format, args));
	}

	public static void debug(String format, Object... args) {
		if (!releaseMode)
			Log.d(tag, text(format, args));
	}

	public static void error(String format, Object... args) {
		Log.e(tag, text(format, args));
	}

	public static void error(Throwable t) {
		Log.e(tag, String.valueOf(t), t);
	}

	private static String text(String format, Object... args) {
		if (format == null || args == null || args.length == 0)
			return String.valueOf(format);
		try {
			return String.format(format, args);
		} catch (RuntimeException e) {
			return format;
		}
	}
}
