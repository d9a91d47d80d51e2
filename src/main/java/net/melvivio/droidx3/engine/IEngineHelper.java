package net.melvivio.droidx3.engine;

import android.content.Context;

import java.util.ArrayList;

/**
 * Controls one scan engine.
 */
public interface IEngineHelper {
	boolean actionStop();

	boolean checkRooting();

	boolean checkRootingEx();

	String getCurrentLocalEngineVersion();

	String getCurrentServerEngineVersion();

	void initialize(Context context, EngineResultObserver observer);

	void registerObserver(EngineResultObserver observer);

	void removeObserver(EngineResultObserver observer);

	boolean scanAllFiles();

	boolean scanDirectories(ArrayList<String> dirList);

	boolean scanInstalledPackages(boolean withOldLogic);

	boolean scanOneDirectory(String path);

	ScanResult scanOneFile(String path);

	ScanResult scanOnePackage(String pkgName, boolean withOldLogic);

	boolean scanRunningApp(boolean forceStart);

	boolean updateEngine();
}
