package com.melvivio.nfilter.util;

import android.util.Log;

/** The library's log: writes only while debug is set. */
public class NFilterLOG {

    public static boolean debug = false;

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }
}
