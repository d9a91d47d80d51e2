package com.bradevan.mobile.android.util;

public final class ReflectionUtil {

	/**
	 * Calls a public no-argument method; null when it is missing or fails.
	 */
	public static Object invoke(Object target, String methodName) {
		try {
			return target.getClass().getMethod(methodName).invoke(target);
		} catch (Exception e) {
			return null;
		}
	}
}
