package net.melvivio.droidx3.manager;

import java.util.Map;

/**
 * The calling program's listener for the library's results.
 */
public interface DroidXCallbackListenerV2 {
	void callbackEngineVersion(String[] localVer, String[] latestVer);

	void callbackDetailMalware(int size);

	void callbackInit(int errCode);

	void callbackMalware(int errCode);

	@SuppressWarnings("rawtypes")
	void callbackMalwareResult(int errCode, int completedCnt, Map malwares);

	void callbackRealTimeMalware(int errCode);

	void callbackRoot(int result);

	void callbackRoot(boolean result);

	void callbackUpdate(int errCode);

	void measureUpdateEngine(String size);

	void updateProgress(int progress, String statusText);
}
