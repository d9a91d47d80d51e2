/*
 * Holds fixed base addresses and a protocol version string as interface constants. Java inlines
 * these compile-time constants into the classes that use them, such as the USIM request builders.
 */
package com.cysanix.smarttouch.sem.tools.network;

public interface NetworkFeatures {
	public static final String OTA_DOMAIN_NAME_R = "https://sems.vendor.example";
	public static final String OTA_DOMAIN_NAME_D = "http://203.0.113.101";
	public static final String OP_DOMAIN_NAME_R = "https://apis.vendor.example";
	public static final String OP_DOMAIN_NAME_D = "https://203.0.113.202";
	public static final String NRMS_DOMAIN_NAME_D = "https://203.0.113.208:8443";
	public static final String NRMS_DOMAIN_NAME_R = "https://nrms.vendor.example:8443";
	/**
	 * Sent as the version query parameter by both generateUrl methods.
	 */
	public static final String OP_VERSION = "1";
	public static final String COUPON_DOMAIN_NAME_R = "http://coupon.vendor.example:8080";
	public static final String COUPON_DOMAIN_NAME_D = "http://203.0.113.178:9092";
}
