package net.melvivio.droidx3.common;

import java.util.HashMap;

import net.melvivio.droidx3.engine.ScanResult;

/**
 * Settings that the manager hands to the service and the engine, and the stores of the malware found per scan kind
 * (1 installed packages, 2 files, 3 one package, 4 a mounted storage).
 */
public final class GlobalValues {
	private static boolean notificationUse = false;
	private static boolean logView = false;
	private static boolean introView = false;
	private static int updateMaxTime = 8000;
	private static int updateMode = 0;
	private static boolean bDefaultRemoveDialogMode = true;
	private static boolean useStorage = false;
	private static boolean puaSearch = false;
	private static int fastscanMode = 0;
	private static int updateResult = 0;
	private static String beEngineVersion;
	private static String embeddedPatternVersion;
	private static final HashMap<Integer, HashMap<String, ScanResult>> malwareStores = new HashMap<Integer, HashMap<String, ScanResult>>();

	public static void setNotificationUse(boolean use) { notificationUse = use; }
	public static void setLogView(boolean view) { logView = view; }
	public static boolean getLogView() { return logView; }
	public static void setIntroView(boolean view) { introView = view; }
	public static boolean getIntroView() { return introView; }
	public static void setUpdateMaxTime(int millis) { updateMaxTime = millis; }
	public static int getUpdateMaxTime() { return updateMaxTime; }
	public static void setUpdateMode(int mode) { updateMode = mode; }
	public static int getUpdateMode() { return updateMode; }
	public static void setbDefaultRemoveDialogMode(boolean mode) { bDefaultRemoveDialogMode = mode; }
	public static boolean isbDefaultRemoveDialogMode() { return bDefaultRemoveDialogMode; }
	public static void setUseStorage(boolean use) { useStorage = use; }
	public static boolean getPUASearch() { return puaSearch; }
	public static int getFastscanMode() { return fastscanMode; }
	public static void setUpdateResult(int result) { updateResult = result; }
	public static int getUpdateResult() { return updateResult; }
	public static void initUpdateCheck() { updateResult = 0; }
	public static void setBeEngineVersion(String version) { beEngineVersion = version; }
	public static void setEmbeddedPatternVersion(String version) { embeddedPatternVersion = version; }

	public static synchronized void initMalwareStore(int type) {
		malwareStores.put(type, new HashMap<String, ScanResult>());
	}

	public static synchronized HashMap<String, ScanResult> getMalwareStore(int type) {
		HashMap<String, ScanResult> store = malwareStores.get(type);
		if (store == null) {
			store = new HashMap<String, ScanResult>();
			malwareStores.put(type, store);
		}
		return store;
	}

	public static synchronized void setMalwareStore(ScanResult result, int type) {
		String key = result.getPackageName() != null && result.getPackageName().length() > 0 ? result.getPackageName() : result.getTargetPath();
		getMalwareStore(type).put(key, result);
	}
}
