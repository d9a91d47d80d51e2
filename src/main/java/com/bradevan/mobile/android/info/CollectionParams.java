package com.bradevan.mobile.android.info;

import android.content.Context;

import com.bradevan.mobile.android.SharableStorage;
import com.bradevan.mobile.android.net.NetworkUtils;

import java.net.URLEncoder;
import java.util.Map;

/**
 * The inputs of one attach-file collection (I3GServiceProc.i3GAFData): builds the protocol string
 * and sends it with the NAT IP to the WAS stored under "WASUrl", with the "ExtraParams" map as
 * query values.
 */
public final class CollectionParams {
	public String natIp;
	public int timeout;

	private final Context context;
	private final int customerCode;
	private final String customerId;
	private final String appId;
	private final String orderInfo;
	private final String address;

	public CollectionParams(Context context, int customerCode, String customerId, String appId, String orderInfo,
			String address, String dummy) {
		this.context = context;
		this.customerCode = customerCode;
		this.customerId = customerId;
		this.appId = appId;
		this.orderInfo = orderInfo;
		this.address = address;
	}

	public String buildProtocolString() {
		return new CollectionSession().buildProtocolString(context, customerCode, context.getPackageName(), appId,
				customerId, orderInfo, address);
	}

	public String collect() {
		return buildProtocolString();
	}

	/**
	 * True when the WAS answered 200.
	 */
	@SuppressWarnings("unchecked")
	public boolean sendToWas(String protocolString) {
		StringBuilder url = new StringBuilder(String.valueOf(SharableStorage.getInstance().get("WASUrl")));
		Map<String, String> extra = (Map<String, String>) SharableStorage.getInstance().get("ExtraParams");
		try {
			if (extra != null) {
				for (Map.Entry<String, String> e : extra.entrySet()) {
					url.append(url.indexOf("?") < 0 ? "?" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
							.append("=").append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				}
			}
		} catch (Exception e) {
			return false;
		}
		return NetworkUtils.postSmartSender(protocolString, natIp, timeout, url.toString()) == 0;
	}
}
