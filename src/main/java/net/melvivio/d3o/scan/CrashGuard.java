/*
 * Serves as an uncaught-exception handler: it logs the method name of every stack frame and,
 * unless some frame's method name equals one fixed decoded name, posts empty message 0 to a
 * RootingCrashHandler on the main looper.
 */
package net.melvivio.d3o.scan;

import android.os.Looper;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;
import net.melvivio.droidx3.provide.Const;

public class CrashGuard implements Thread.UncaughtExceptionHandler {

	public final BEngineHelper engineHelper;

	public CrashGuard(BEngineHelper engineHelper) {
		this.engineHelper = engineHelper;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		boolean isMatched = false;
		StackTraceElement[] elements = ex.getStackTrace();
		for(StackTraceElement element : elements) {
			DXLog.LOGD(BundleKeys.decode(""), new StringBuilder().insert(0, Const.decode("")).append(element.getMethodName()).toString());
			// A match only sets the flag and does not stop the loop, so every frame is still
			// logged.
			if(element.getMethodName().equals(BundleKeys.decode(""))) {
				isMatched = true;
			}
		}
		if(!isMatched) {
			RootingCrashHandler engineHandler = new RootingCrashHandler(this, Looper.getMainLooper());
			engineHandler.sendEmptyMessage(0);
		}
	}
}
