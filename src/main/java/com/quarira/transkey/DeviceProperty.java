/*
 * Reads the display size, orientation, density and OS major version when DetectResolution is
 * called, and reduces the pixel size to one of the res_ codes plus a text description for logging.
 * The getters only return the stored fields, so before DetectResolution they give width and height
 * 0, res_unknown and landscape.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class DeviceProperty {
	public static final int HONEYCOMB_VER_INT = 3;
	public static final int res_unknown = 0;
	public static final int res_240x320 = 1;
	public static final int res_240x400 = 2;
	public static final int res_240x432 = 3;
	public static final int res_320x480 = 4;
	public static final int res_480x800 = 5;
	public static final int res_480x854 = 6;
	public static final int res_540x960 = 7;
	public static final int res_600x1024 = 8;
	public static final int res_800x1280 = 9;
	public static final int res_over = 10;

	int resolution;
	int width;
	int height;
	int osMajorVersion;
	boolean portrait;
	/**
	 * Holds densityDpi (for example 240), not the density scale factor.
	 */
	float density;
	float scale;
	String deviceDescription;

	public DeviceProperty() {
		// Kept as the OS major version when Build.VERSION.RELEASE cannot be parsed.
		this.osMajorVersion = 2;
		resolution = res_unknown;
	}

	private void computeResolution(Context context) {
		try {
			// Takes the text before the first dot, so "2.3.6" gives 2; a non-numeric release is
			// caught and leaves osMajorVersion unchanged.
			String[] os = new String(android.os.Build.VERSION.RELEASE)
					.split("\\.");
			if (os != null && os.length > 0) {
				osMajorVersion = Integer.valueOf(os[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		WindowManager window = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		density = context.getResources().getDisplayMetrics().densityDpi;
		scale = context.getResources().getDisplayMetrics().scaledDensity;

		resolution = res_unknown;
		// Matches the pixel size in either orientation, so 800x480 and 480x800 both give
		// res_480x800; pairs not listed stay res_unknown.
		switch (width) {
		case 240:
			if (height == 320)
				resolution = res_240x320;
			else if (height == 400)
				resolution = res_240x400;
			else if (height == 432)
				resolution = res_240x432;
			break;
		case 320:
			if (height == 240)
				resolution = res_240x320;
			else if (height == 480)
				resolution = res_320x480;
			break;
		case 400: // WQVGA400
			if (height == 240)
				resolution = res_240x400;
			break;
		case 432:
			if (height == 240)
				resolution = res_240x432;
			break;
		case 480:
			if (height == 320)
				resolution = res_320x480;
			else if (height == 800)
				resolution = res_480x800;
			else if (height == 854)
				resolution = res_480x854;
			break;
		case 540:
			if (height == 960)
				resolution = res_540x960;
			break;
		case 600:
			if (height == 1024)
				resolution = res_600x1024;
			break;
		// 720 falls through to the 800 case, so 720x1280 maps to res_800x1280 and 720x480 maps to
		// res_480x800.
		case 720:
		case 800:
			if (height == 480)
				resolution = res_480x800;
			else if (height == 1232)
				resolution = res_800x1280;
			else if (height == 1280)
				resolution = res_800x1280;
			break;
		case 854:
			if (height == 480)
				resolution = res_480x854;
			break;
		case 960:
			if (height == 540)
				resolution = res_540x960;
			break;
		case 1024:
			if (height == 600)
				resolution = res_600x1024;
			break;
		case 1280:
			if (height == 720)
				resolution = res_800x1280;
			else if (height == 752)
				resolution = res_800x1280;
			else if (height == 800)
				resolution = res_800x1280;
			break;
		default:
			break;
		}

		// Unlisted sizes with a side over 1024 become res_over, for example 1080x1920.
		if (resolution == res_unknown && (width > 1024 || height > 1024))
			resolution = res_over;

		// Old platforms without large-screen support: map to a phone resolution
		if (resolution >= res_600x1024 
				&& Build.VERSION.SDK_INT <= 10 ) {
			// Reached only for res_600x1024, res_800x1280 and res_over on SDK 10 or lower; the
			// remap runs only when the app does not declare large-screen support.
			boolean largeScreen = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_LARGE_SCREENS) > 0;
			if (!largeScreen) {
				// A scaledDensity of 1.5 or 2.0 picks a phone code; any other scale keeps the
				// large code, but width and height are still rescaled below.
				if (scale == 1.5) {
					resolution = res_480x800;
				} else if (scale == 2.0) {
					resolution = res_540x960;
				}
				
				float denominator;
				if (width >= height) {
					denominator = 480.0f;
				} else {
					denominator = 320.0f;
				}
				// Width becomes scale times 480 in landscape or 320 in portrait, and height is
				// then chosen by comparing the original height with this new width. Example:
				// 1024x600 at scale 1.5 gives width 720, and since 600 is not above 720, height
				// becomes 480, giving 720x480.
				width = (int) (scale * denominator);
				if (height > width) { // portrait
					denominator = 480.0f;
				} else {
					denominator = 320.0f;
				}
				height = (int) (scale * denominator);
			}
		} 
		
		// res_over and res_unknown both fall to "unknown device".
		switch (resolution) {
		case res_240x320:
			deviceDescription = "RES 240x320 device(ex. Sony X10...)";
			break;
		case res_240x400:
			deviceDescription = "RES 240x400 device(ex. WQVGA400)";
			break;
		case res_240x432:
			deviceDescription = "RES 240x430 device(ex. WQVGA432)";
			break;
		case res_320x480:
			deviceDescription = "RES 320x480 device(ex. Optimus One...)";
			break;
		case res_480x800:
			deviceDescription = "RES 480x800 device(ex. Galaxy S...)";
			break;
		case res_480x854:
			deviceDescription = "RES 480x854 device(ex. Motoroi...)";
			break;
		case res_540x960:
			deviceDescription = "RES 540x960 device(ex. Atrix...)";
			break;
		case res_600x1024:
			deviceDescription = "RES 600x1024 device(ex. Galaxy Tab...)";
			break;
		case res_800x1280:
			deviceDescription = "RES 800x1280 device(ex. Motorola Xoom...)";
			break;
		default:
			deviceDescription = "unknown device";
			break;
		}
	}

	/**
	 * Must run before the getters return real values; logging happens only when Global.debug is
	 * set.
	 */
	public void DetectResolution(Context context) {
		computeResolution(context);

		if (Global.debug)
			Log.i("DeviceProperty", "resolution = " + deviceDescription);
		if (Global.debug)
			Log.i("DeviceProperty", "resolution = " + resolution);
		if (Global.debug)
			Log.i("DeviceProperty", "Portrait = " + portrait);
		if (Global.debug)
			Log.i("DeviceProperty", "Resolution width(" + width + ") / height("
					+ height + ")");
		if (Global.debug)
			Log.i("DeviceProperty", "densityDpi = " + density);
	}

	public boolean IsLandScape() {
		return !portrait;
	}

	public boolean IsPortrait() {
		return portrait;
	}

	public float getDensity() {
		return density;
	}

	public String getDeviceDescription() {
		return deviceDescription;
	}

	public int getHeight() {
		return height;
	}

	public int getResolution() {
		return resolution;
	}

	public float getScale() {
		return scale;
	}

	public int getWidth() {
		return width;
	}
}
