package net.melvivio.droidx3.engine;

import java.util.List;

/**
 * Receives the engine's results.
 */
public interface EngineResultObserver {
	String getPackagename();

	void onInitializeComplete(int result);

	void onMeasureEngineUpdateFilesize(int currentSize, int totalSize);

	void onProgressVirusScan(int progress, int total, String filePath);

	void onRootingCheckComplete(List<RootingResult> results);

	void onRootingScanComplete(List<RootingResult> results);

	void onScanComplete(List<ScanResult> results);

	void onUpdateComplete(int result);
}
