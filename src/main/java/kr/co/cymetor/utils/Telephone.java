package kr.co.cymetor.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The device's phone number (MDN) and an emulator check.
 */
public class Telephone {

	/** The line number in national form ("+8210..." gives "010..."), or "" when it can't be read. */
	public static String getMdn(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			if (number == null)
				return "";
			number = number.replaceAll("[^0-9+]", "");
			return number.startsWith("+82") ? "0" + number.substring(3) : number;
		} catch (Exception e) {
			// no context, no telephony or no READ_PHONE_NUMBERS permission
			LOG.error(e);
			return "";
		}
	}

	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
				|| Build.PRODUCT.contains("sdk");
	}
}
