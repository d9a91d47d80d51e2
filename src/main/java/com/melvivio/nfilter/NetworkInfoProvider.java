package com.melvivio.nfilter;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Returns a map filled by four put calls only when the Wi-Fi network is connected or connecting.
 * Otherwise it returns null, so callers must check for null. The service name, every key and every
 * value come from decode helpers.
 */
public class NetworkInfoProvider {
	public Map<String, String> getConnectionParams(final Context ctx) {
		Map<String, String> params = null;
		final ConnectivityManager connChk = (ConnectivityManager) ctx
				.getSystemService(FilterController.decode(""));
  
		// getNetworkInfo(TYPE_WIFI) can return null on devices without Wi-Fi, hence the null check
		// before isConnectedOrConnecting.
		if(connChk.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connChk.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()){
			params = new HashMap<String, String>();
			params.put(KeyManager.xorDecodeKey(""),
					FilterController.decode(""));
			params.put(KeyManager.xorDecodeKey(""),
					FilterController.decode(""));
			params.put(KeyManager.xorDecodeKey(""),
					FilterController.decode(""));
			params.put(KeyManager.xorDecodeKey(""),
					FilterController.decode(""));
		}
		return params;

	}
	
}
