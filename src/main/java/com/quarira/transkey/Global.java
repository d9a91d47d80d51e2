package com.quarira.transkey;

import android.util.Log;

/**
 * Library-wide debug switch. With debug on, memoryStatusPrint logs the heap use after each key.
 */
public class Global {
	public static boolean debug = false;

	public static void memoryStatusPrint() {
		if (!debug)
			return;
		Runtime rt = Runtime.getRuntime();
		Log.i("TransKey", "memory used=" + (rt.totalMemory() - rt.freeMemory()) + " total=" + rt.totalMemory()
				+ " max=" + rt.maxMemory());
	}
}
