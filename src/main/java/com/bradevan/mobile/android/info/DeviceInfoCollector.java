package com.bradevan.mobile.android.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads the network side (interfaces and Wi-Fi MAC through EthInfoManager) and the storage id of
 * the device, for the MAC/HDD/MDU values of I3GService.
 */
public final class DeviceInfoCollector {
	public final NetworkItems networkInfo;
	public final HddInfo hddInfo;

	public DeviceInfoCollector(Context context) {
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.networkInfo = new NetworkItems(new EthInfoManager(context, tel, getNetworkType(context)));
		this.hddInfo = new HddInfo(context);
	}

	/**
	 * "WIFI", "MOBILE" and so on for the active network; "" without one or without
	 * ACCESS_NETWORK_STATE.
	 */
	static String getNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo active = cm.getActiveNetworkInfo();
			return (active == null) ? "" : active.getTypeName().toUpperCase();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The Wi-Fi MAC in colon form, "AA:BB:CC:DD:EE:FF"; "" without one.
	 */
	public String getMacNormalString() {
		return networkInfo.getMacAddress().replace('-', ':');
	}

	/**
	 * Item 11 is the Wi-Fi MAC and item 21 the storage id; other items are not collected ("").
	 */
	public String getItemInfo(Context context, int itemType) {
		if (itemType == 11) return networkInfo.getMacAddress();
		if (itemType == 21) return hddInfo.read();
		return "";
	}

	public static final class NetworkItems {
		final EthInfoManager eth;
		/** The Wi-Fi record, "[MAC:1:0:wlan0];", or "" without a MAC. */
		public final Detail detail;

		NetworkItems(EthInfoManager eth) {
			this.eth = eth;
			this.detail = new Detail(eth.getWifiDescriptor());
		}

		/**
		 * "AA-BB-CC-DD-EE-FF", or "" when no MAC is known.
		 */
		public String getMacAddress() {
			return eth.wifiInfo.getMacAddress();
		}
	}

	public static final class Detail {
		private final String value;

		Detail(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * A phone has no disk serial: its storage-bound id is Settings.Secure.ANDROID_ID.
	 */
	public static final class HddInfo {
		private final Context context;

		HddInfo(Context context) {
			this.context = context;
		}

		public String read() {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return (id == null) ? "" : id;
		}
	}
}
