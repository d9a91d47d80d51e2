/*
 * Holds process-wide collection settings in one lazily created instance and decides, per item
 * name, whether that item may be collected. isAllowed starts from a default, applies customer-code
 * exceptions, then lets the GPS and Wi-Fi flags decide last. Call setCustomerCode, setbAllowGPS
 * and setbForceWifi before items are checked.
 */
package com.bradevan.mobile.android;

public class CollectionInfoManager {
	boolean useNDK;
	/**
	 * volatile ensures that a thread seeing a non-null instance also sees it fully built, which
	 * the double-checked locking in getInstance relies on.
	 */
	private static volatile CollectionInfoManager instance;
	private int nCustomerCode;
	private boolean bAllowGPS;
	private boolean bForceWifi;

	private CollectionInfoManager() {
		this.useNDK = false;

	}

	public static CollectionInfoManager getInstance() {
		if (instance == null) {
			synchronized (CollectionInfoManager.class) {
				if (instance == null) {
					instance = new CollectionInfoManager();
				}
			}
		}

		return instance;
	}

	public int getCustomerCode() {

		return nCustomerCode;
	}

	/**
	 * Rules apply in order, and a later rule overrides an earlier one. For example, with code
	 * 2300, "OSVersionSDKLevel" is first set false and then back to true. With code 2200,
	 * "GPSLocation" ends false whatever bAllowGPS holds.
	 */
	public Boolean isAllowed(String item) {

		Boolean bfalse = false;
		Boolean btrue = true;
		Boolean bAllowed = btrue;

		if (item == "ForceWifiMAC"
				|| item == "OSVersionSDKLevel") {
			bAllowed = bfalse;
		}

		// customer-specific exclusions
		if (nCustomerCode == 2300) {
			if (item == "IMEI"
					|| item == "MACAddress") {
				bAllowed = bfalse;
			}

			if (item == "OSVersionSDKLevel") {
				bAllowed = btrue;
			}

		} else if (nCustomerCode == 2100) {
			if (item == "IMEI"
					|| item == "GPSLocation") {
				bAllowed = bfalse;
			}
		} else if (nCustomerCode == 2200) {

			if (item == "GPSLocation") {
				bAllowed = bfalse;
			}
		}

		if (nCustomerCode == 8200 || nCustomerCode == 2200) {
			if (item == "ForceWifiMAC") {
				bAllowed = btrue;
			}
		}else if(nCustomerCode == 6420){
			if(item == "ForceWifiMAC") {
				bAllowed = btrue;
			}
		}

		// GPS passes only if no earlier rule blocked it and bAllowGPS is set. With an unlisted
		// code, "GPSLocation" simply equals bAllowGPS.
		if (bAllowed && item.equals("GPSLocation")) {
			bAllowed = bAllowGPS;
		}

		// A set bForceWifi makes "ForceWifiMAC" true even when no customer rule allowed it. An
		// unset one leaves the earlier result.
		if (bForceWifi && item.equals("ForceWifiMAC")) {
			bAllowed = bForceWifi;
		}
		
		new StringBuilder().append(nCustomerCode).append(" : ").append(item)
		.append(" : ").append(bAllowed);
		
		return bAllowed;
	}

	public boolean isbAllowGPS() {
		return bAllowGPS;
	}

	public boolean isbForceWifi() {
		return bForceWifi;
	}

	public boolean isbUseNDK() {

		return useNDK;
	}

	public void setCustomerCode(int nCustomerCode) {
		this.nCustomerCode = nCustomerCode;
	}

	public void setbAllowGPS(boolean bAllowGPS) {
		this.bAllowGPS = bAllowGPS;
	}

	public void setbForceWifi(boolean bForceWifi) {
		this.bForceWifi = bForceWifi;
	}

}
