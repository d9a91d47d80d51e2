/*
 * Derives a device identifier by joining the OS release, model, product name, SDK version string
 * and ANDROID_ID, then hashing that text with SHA-256 through CryptoManager. The result is 64
 * lowercase hex characters, or null if hashing throws.
 */
package com.lordara.ssonapps.android.device;

import android.app.Application;
import android.provider.Settings;

import com.lordara.ssonapps.android.crypto.CryptoManager;

public class DeviceManager {
	private static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	private static String getAndroidId(Application application) {
		return Settings.Secure.getString(application.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	private static String hashValue(String value, String algorithm) {
		String hashedValue = null;
		try {
			hashedValue = CryptoManager.getInstance()
					.newHasher(algorithm).hash(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashedValue;
	}

	private static String getModel() {
		return android.os.Build.MODEL;
	}

	private static String getProduct() {
		return android.os.Build.PRODUCT;
	}

	private static String getSdkVersion() {
		return android.os.Build.VERSION.SDK;
	}

	public static String getUniqueId(Application application) {
		// The parts are joined without separators, and the same inputs always give the same value.
		return hashValue(getOsVersion() + getModel() + getProduct()
				+ getSdkVersion() + getAndroidId(application), "SHA256");
	}
}
