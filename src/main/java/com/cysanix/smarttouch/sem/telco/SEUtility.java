package com.cysanix.smarttouch.sem.telco;

import android.content.Context;
import android.content.pm.PackageInfo;

import kr.co.cymetor.utils.LOG;

/**
 * Checks on the SEIO agent app, through which the components reach the USIM.
 */
public class SEUtility {
	/** Package of the SEIO agent app (it serves ISEIOAgentService and ISEIOService). */
	public static final String SEIO_AGENT_PACKAGE = "com.cysanix.seio";

	public static boolean isInstalledSeioAgent(Context context) {
		return agentInfo(context) != null;
	}

	/**
	 * True when the agent is missing or its versionName (major.minor...) is below major.minor.
	 */
	public static boolean isNeedUpgradeSEIOAgent(Context context, int major, int minor) {
		PackageInfo info = agentInfo(context);
		if (info == null || info.versionName == null)
			return true;
		String[] parts = info.versionName.split("\\.");
		try {
			int installedMajor = Integer.parseInt(parts[0].trim());
			int installedMinor = parts.length > 1 ? Integer.parseInt(parts[1].replaceAll("[^0-9].*", "")) : 0;
			return installedMajor < major || (installedMajor == major && installedMinor < minor);
		} catch (NumberFormatException e) {
			LOG.error(e);
			return true;
		}
	}

	private static PackageInfo agentInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(SEIO_AGENT_PACKAGE, 0);
		} catch (Exception e) {
			return null;
		}
	}
}
