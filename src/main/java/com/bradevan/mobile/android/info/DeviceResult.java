package com.bradevan.mobile.android.info;

/**
 * Outcome of a collection: result "0" on success, the NAT IP the collector saw, the protocol
 * string (W_DATA) and the device information string.
 */
public class DeviceResult {
	private String natip;
	private String result;
	private String resultStr;
	private String sDeviceInfo;

	public String getNatip() {
		return natip;
	}

	public void setNatip(String natip) {
		this.natip = natip;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResultStr() {
		return resultStr;
	}

	public void setResultStr(String resultStr) {
		this.resultStr = resultStr;
	}

	public void setsDeviceInfo(String sDeviceInfo) {
		this.sDeviceInfo = sDeviceInfo;
	}
}
