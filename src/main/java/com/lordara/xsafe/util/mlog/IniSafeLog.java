/*
 * Level-gated logging on android.util.Log. Each overload without a tag labels the message with the
 * caller's class and method, then delegates to the matching tag overload, which checks its level
 * again before writing. Levels: 1 trace, 2 debug, 3 info, 4 warn, 5 error, 6 fatal, with fatal
 * written at Android error priority.
 */
package com.lordara.xsafe.util.mlog;

import android.util.Log;

import com.lordara.xsafe.util.IniSafeBaseLog;

public class IniSafeLog extends IniSafeBaseLog {
	protected static String getCallerInfo() {
		StringBuffer sb = new StringBuffer();
		
		try {
			// Stack index 4 is fixed, so it names the intended caller only when getCallerInfo is
			// reached through exactly one untagged logging method. An extra wrapper would shift
			// the label to the wrong frame.
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			sb.append((new StringBuilder("[")).append(stack[4].getClassName()).append(
					"]").toString());
			sb.append(stack[4].getMethodName());
		} catch (Exception e) {
		}
		// Returns an empty label when the stack lookup failed, rather than failing the log call.
		return sb.toString();
	}

	public static void debug(String msg) {
		if(IniSafeLog.isLevelEnabled(2)) {
			IniSafeLog.debug(IniSafeLog.getCallerInfo(), msg);
		}
	}

	public static void debug(String tag, String msg) {
		if(IniSafeLog.isLevelEnabled(2)) {
			Log.d(tag, msg);
		}
	}
	
	public static void error(String msg) {
		if(IniSafeLog.isLevelEnabled(5)) {
			IniSafeLog.error(IniSafeLog.getCallerInfo(), msg);
		}
	}

	public static void error(String tag, String msg) {
		if(IniSafeLog.isLevelEnabled(5)) {
			Log.e(tag, msg);
		}
	}

	public static void error(String tag, String msg, Throwable tr) {
		if(IniSafeLog.isLevelEnabled(5)) {
			Log.e(tag, msg, tr);
		}
	}

	public static void error(String msg, Throwable tr) {
		if(IniSafeLog.isLevelEnabled(5)) {
			IniSafeLog.error(IniSafeLog.getCallerInfo(), msg, tr);
		}
	}

	public static void fatal(String msg) {
		if(IniSafeLog.isLevelEnabled(6)) {
			IniSafeLog.fatal(IniSafeLog.getCallerInfo(), msg);
		}
	}

	public static void fatal(String tag, String msg) {
		if(IniSafeLog.isLevelEnabled(6)) {
			Log.e(tag, msg);
		}
	}

	public static void fatal(String tag, String msg, Throwable tr) {
		if(IniSafeLog.isLevelEnabled(6)) {
			Log.e(tag, msg, tr);
		}
	}

	public static void fatal(String msg, Throwable tr) {
		if(isLevelEnabled(6)) {
			IniSafeLog.fatal(IniSafeLog.getCallerInfo(), msg, tr);
		}
	}

	public static void info(String msg) {
		// There is no level check here: the tag overload applies level 3, but caller info is
		// computed either way.
		IniSafeLog.info(IniSafeLog.getCallerInfo(), msg);
	}

	public static void info(String tag, String msg) {
		if(IniSafeLog.isLevelEnabled(3)) {
			Log.i(tag, msg);	
		}
	}

	public static void trace(String msg) {
		if(IniSafeLog.isLevelEnabled(1)) {
			IniSafeLog.trace(IniSafeLog.getCallerInfo(), msg);
		}
	}

	public static void trace(String tag, String msg) {
		if(IniSafeLog.isLevelEnabled(1)) {
			Log.v(tag, msg);
		}
	}

	public static void warn(String msg) {
		// Checks level 3, then warn(tag, msg) also requires level 4, so both must be enabled for
		// anything to be written.
		if(IniSafeLog.isLevelEnabled(3)) {
			IniSafeLog.warn(IniSafeLog.getCallerInfo(), msg);
		}
	}

	public static void warn(String tag, String msg) {
		if(IniSafeLog.isLevelEnabled(4)) {
			Log.w(tag, msg);
		}
	}

	public static void warn(String tag, String msg, Throwable tr) {
		if(IniSafeLog.isLevelEnabled(4)) {
			Log.w(tag, msg, tr);
		}
	}
}
