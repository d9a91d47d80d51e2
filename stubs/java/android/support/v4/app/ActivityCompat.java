/*
 * Stand-in for the Android support library's ActivityCompat (the library ships as an AAR, not a
 * jar on the class path): only the member the app calls, handed on to the platform.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
