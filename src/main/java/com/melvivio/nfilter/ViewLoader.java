/*
 * Both constructors ignore their arguments and keep no fields, so an instance holds no state and
 * does nothing.
 */
package com.melvivio.nfilter;

import android.content.Context;

public class ViewLoader {


    public ViewLoader(Context context, ConfigBuilder config) {
    }

    public ViewLoader(Context context, String option, ConfigBuilder config) {
    }
}
