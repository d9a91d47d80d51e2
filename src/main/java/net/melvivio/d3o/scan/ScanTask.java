/*
 * Runs one engine job off the main thread and reports to the observers registered with
 * BEngineHelper. doInBackground reads a Context, a numeric mode string and a mode-specific extra
 * from its parameters. Mode 10 runs an engine update and mode 1 scans a list of running processes
 * one at a time. The other accepted modes may set a folder list and send the installed-package
 * list to the native engine, then start a native scan and poll its status text until it ends.
 * onPostExecute and onCancelled reset the static BEngineHelper flags that every task shares, and a
 * scan status of 1 serves as the stop request.
 */
package net.melvivio.d3o.scan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.engine.EngineResultObserver;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;
import net.melvivio.droidx3.engine.bengine.BEngineJNI;
import net.melvivio.droidx3.sharedpreferences.PolicySP;

public class ScanTask extends AsyncTask<Object, String, ArrayList<ScanResult>> {
	public final BEngineHelper engineHelper;
	public ScanTask(BEngineHelper engineHelper) {
		super();
		this.engineHelper = engineHelper;
	}
	/**
	 * Set in doInBackground; resolvePackageName and reportPackages read it, so they must not run
	 * before that.
	 */
	private Context context;
	/**
	 * Progress denominator: the size of the process list in mode 1, or the engine's object count
	 * otherwise. onPostExecute reports it as total of total.
	 */
	private int total = 0;
	private int includeSystemApps = 0;
	/**
	 * Stays -1 until doInBackground stores the mode, so when the engine is not ready onPostExecute
	 * takes the scan-complete path with a null result.
	 */
	private int mode = -1;
	private int updateResult = -1;

	/**
	 * Reads the package name from the APK at path and returns an empty string when the file can't
	 * be parsed or the lookup throws.
	 */
	private String resolvePackageName(String path) {
		String packageName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
			if(packageInfo != null) { return packageInfo.applicationInfo.packageName; }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}

	/**
	 * Turns the engine's final status text into results. Text with the error prefix yields one
	 * result of type -2 or -1. Otherwise the text is split into records, the last split piece is
	 * ignored, and each record needs at least four fields: [1] path, [2] description and [3] a
	 * numeric score. A non-numeric score makes parseInt throw out of this method.
	 */
	private ArrayList<ScanResult> parseScanOutput(String strResult) {
		ArrayList<ScanResult> scanResultList = new ArrayList<ScanResult>();
		if(strResult.startsWith(BundleKeys.decode(""))) {
			DXLog.LOGE(PolicySP.decode(""), new StringBuilder().insert(0, BundleKeys.decode("")).append(strResult).toString());
			// Drops the four-character prefix before comparing the remainder.
			String body = strResult.substring(4);
			ScanResult scanResult = new ScanResult();
			scanResult.setType(PolicySP.decode("").equals(body) ? -2 : -1);
			scanResultList.add(scanResult);
			return scanResultList;
		} else {
			String[] values = strResult.split(BundleKeys.decode(""));

			int nResultCount = 0;
			String strCount = Integer.toString(values.length - 1);

			for (int i = 0; i < values.length - 1; i++) {
				String[] scanInfo = values[i].split(PolicySP.decode(""));
				if (scanInfo.length < 4) { continue; }
				ScanResult scanObj = new ScanResult();
				String strPackageName = resolvePackageName(scanInfo[1]);
				scanObj.setPackageName(strPackageName);
				scanObj.setTargetPath(scanInfo[1]);
				// A score of 0 gives result code 0, which is dropped below; 1 to 9 gives 1 and 10
				// or more gives 2. For example, 7 maps to 1 and 12 maps to 2, and negative scores
				// also map to 1.
				if (Integer.parseInt(scanInfo[3]) == 0) {
					scanObj.setResultCode(0);
				} else if (Integer.parseInt(scanInfo[3]) < 10) {
					scanObj.setResultCode(1);
				} else {
					scanObj.setResultCode(2);
				}
				if (scanInfo[1].startsWith(BundleKeys.decode("")) || (scanInfo[1].startsWith(PolicySP.decode("")))) {
					scanObj.setType(0);
				} else {
					scanObj.setType(1);
				}
				scanObj.setDescription(scanInfo[2]);
				scanObj.setDescription2("");
				// Clean entries are skipped only after being built, so they are neither returned
				// nor counted in nResultCount.
				if(scanObj.getResultCode() == 0) { continue; }
				scanResultList.add(scanObj);
				DXLog.LOGD(BundleKeys.decode(""), new StringBuilder().insert(0, PolicySP.decode("")).append(Integer.toString(i + 1)).append(BundleKeys.decode("")).append(strCount).append(PolicySP.decode("")).append(scanInfo[2]).append(BundleKeys.decode("")).append(scanInfo[1]).append(PolicySP.decode("")).append(strPackageName).toString());
				nResultCount++;
			}
			DXLog.LOGD(BundleKeys.decode(""), new StringBuilder().insert(0, PolicySP.decode("")).append(nResultCount).toString());
			if(nResultCount == 0) { // safe
				DXLog.LOGD(BundleKeys.decode(""), PolicySP.decode(""));
			}
			return scanResultList;
		}
	}

	public int getTotal() {
		return total;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<ScanResult> doInBackground(Object... params) {
		// When the engine is not ready, this returns null before any state changes, and
		// onPostExecute then reports a null result.
		if(!BEngineHelper.isEngineReady()) {
			DXLog.LOGW(PolicySP.decode(""), BundleKeys.decode(""));
			return null;
		}
		BEngineHelper.bRunningAsynctask = false;
		context = (Context) params[0];
		int type = Integer.parseInt((String) params[1]);
		mode = type;

		ArrayList<ScanResult> scanResultList;

		BEngineHelper.setScanStatus(0);
		// Every mode other than 0, 1, 2, 4, 5, 7, 8 and 10 gets a null result, after the scan
		// status has already been reset to 0.
		if (type != 7 && type != 0 && type != 1 && type != 2 && type != 10 && type != 4 && type != 5 && type != 8) { return null; }

		if (type == 10) { // update
			BEngineHelper.setBusy(true);
			// The busy flag brackets the update check. Its outcome is kept in updateResult for
			// onPostExecute, and null is returned because no scan runs.
			updateResult = BEngineHelper.checkEngineUpdate(engineHelper, context);
			BEngineHelper.setBusy(false);
			return null;
		}
		if (type == 4) { // 스캔할 폴더를 설정한다.
			BEngineJNI.SetFolderList((String) params[2]);
			// Once the folder list has been handed to the engine, mode 4 continues as object type
			// -2, the same as mode 5.
			type = -2;
		}
		int nObjectType;
		if (type == 5) { // 폴더 목록을 합쳐 스캔할 폴더로 설정한다.
			ArrayList<String> extraStorageFolderList = (ArrayList<String>) params[2];
			String strFolderList = "";
			// A separator follows each folder, so the joined list ends with one; an empty list
			// sends an empty string.
			for (String aExtraStorageFolderList : extraStorageFolderList) {
				strFolderList = new StringBuilder().insert(0, strFolderList).append(aExtraStorageFolderList).append(PolicySP.decode("")).toString();
			}
			DXLog.LOGD(BundleKeys.decode(""), new StringBuilder().insert(0, PolicySP.decode("")).append(strFolderList).toString());
			BEngineJNI.SetFolderList(strFolderList);
			nObjectType = -2;
		} else {
			nObjectType = type;
		}

		if (nObjectType == 1) {
			List<ActivityManager.RunningAppProcessInfo> list = (List<ActivityManager.RunningAppProcessInfo>) params[2];
			if (list.size() < 0) { return null; }
			scanResultList = new ArrayList<ScanResult>();
			int nCurrentCount = 0;
			DXLog.LOGD(BundleKeys.decode(""), new StringBuilder().insert(0, PolicySP.decode("")).append(list.size()).toString());
			total = list.size();
			for (ActivityManager.RunningAppProcessInfo processInfo : list) {
				// A scan status of 1, set by onCancelled, ends the loop between processes, and the
				// results gathered so far are still returned.
				int breakFlag = BEngineHelper.getScanStatus();
				if (breakFlag == 1) { break; }
				ScanResult result = engineHelper.scanOnePackage(processInfo.processName, true);
				if (result != null) { scanResultList.add(result); }
				// Every process is counted, including those with no result, so progress reaches
				// total even when nothing is found.
				nCurrentCount++;
				for (EngineResultObserver observer : BEngineHelper.getObservers()) {
					observer.onProgressVirusScan(nCurrentCount, total, result != null ? result.getTargetPath() : "");
				}
			}
			return scanResultList;
		}

		// Mode 2 becomes object type -1 and sends no package list. The other types reaching here
		// (0, 7, 8 and -2) first push the installed-package list through reportPackages(0).
		if (nObjectType == 2) { nObjectType = -1; }
		else if (nObjectType != 5) { reportPackages(0); }

		String strCount = BEngineJNI.CountObjects(nObjectType);
		float nCount;
		try {
			// A non-numeric count falls back to 1 so progress still has a denominator.
			nCount = Integer.parseInt(strCount);
		} catch(Exception e) {
			nCount = 1.0f;
		}
		total = (int) nCount;

		BEngineJNI.ScanObjectsThread(nObjectType, 2);

		int nCheckCounter = 0;
		String strEngineStatus = BundleKeys.decode("");
		// Polls while the status text begins with a comma. Each pass sleeps 100 ms and passes the
		// current scan status to GetEngineStatus, which carries a stop request to the engine.
		while (strEngineStatus!=null && strEngineStatus.length() > 0 && strEngineStatus.charAt(0) == ',') { // 스캔 상태를 받아 온다.
			BEngineHelper.bRunningAsynctask = true;
			try { Thread.sleep(100); } catch(InterruptedException e) { }
			strEngineStatus = BEngineJNI.GetEngineStatus(BEngineHelper.getScanStatus());
			DXLog.LOGI(PolicySP.decode(""), new StringBuilder().insert(0, BundleKeys.decode("")).append(strEngineStatus).toString());
			int nCurrentCount;
			if (!strEngineStatus.startsWith(PolicySP.decode(""))) {
				// The limit of 3 keeps any separator inside the path in values[2]. A malformed
				// line is printed and polling goes on.
				String[] values = strEngineStatus.split(BundleKeys.decode(""), 3);
				try {
					nCurrentCount = Integer.parseInt(values[1]);
					String path = values[2];
					for (EngineResultObserver observer : BEngineHelper.getObservers()) {
						observer.onProgressVirusScan(nCurrentCount, total, path);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// For the first three progress lines, the status is replaced with a fixed decoded
				// value before the loop condition is tested again.
				if (nCheckCounter < 3) {
					strEngineStatus = PolicySP.decode("");
				}
				nCheckCounter++;
			} else {
				DXLog.LOGE(BundleKeys.decode(""), new StringBuilder().insert(0, PolicySP.decode("")).append(strEngineStatus).toString());
				// On a final status line, the two-character prefix is dropped and the first field
				// picks which of two fixed values is handed to parseScanOutput.
				String[] values = strEngineStatus.substring(2).split(BundleKeys.decode(""));
				if (PolicySP.decode("").equals(values[0])) {
					strEngineStatus = BundleKeys.decode("");
				} else {
					strEngineStatus = PolicySP.decode("");
				}
				break;
			}
		}
		DXLog.LOGD(BundleKeys.decode(""), new StringBuilder().insert(0, PolicySP.decode("")).append(strEngineStatus).toString());
		scanResultList = parseScanOutput(strEngineStatus);
		BEngineHelper.bRunningAsynctask = false;
		return scanResultList;
	}

	/**
	 * Streams the installed applications to the engine through PackageBuild with the same type: a
	 * start marker, one record per application, then an end marker. A record holds the package
	 * name, source path, a system-app marker and the installer name; type 1 adds requested,
	 * receiver and service permissions. Nothing is sent when the package manager or the
	 * application list can't be obtained.
	 */
	public void reportPackages(int type) {
		List<ApplicationInfo> apps;
		PackageManager pm ;
		try {
			pm = context.getPackageManager();
			if(pm == null) { return; }
			apps = context.getPackageManager().getInstalledApplications(0);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (apps == null) { return; }

		int nISSystemApp;
		BEngineJNI.PackageBuild(type, BundleKeys.decode("")); // 패키지 시작

		for (int i=0; i<apps.size(); i++) {
			String sPackageName = apps.get(i).packageName;
			if ((apps.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				nISSystemApp=0;
			} else {
				// System apps are left out while includeSystemApps is 0.
				if (includeSystemApps == 0) { continue; } // system apps not included
				nISSystemApp=1;
			}
			String sSend = PolicySP.decode("") + sPackageName + BundleKeys.decode("") + apps.get(i).sourceDir.toString() + PolicySP.decode("") + (nISSystemApp!=0 ? new StringBuilder().insert(0, BundleKeys.decode("")).toString() : new StringBuilder().insert(0, PolicySP.decode("")).toString());
			try {
				String strInstaller = pm.getInstallerPackageName(sPackageName);
				// StringBuilder appends a null installer name as the text "null"; an exception
				// only leaves the installer out.
				sSend = new StringBuilder().insert(0, sSend).append(strInstaller).toString();
			} catch(Exception e) {
				e.printStackTrace();
			}
			sSend = new StringBuilder().insert(0, sSend).append(BundleKeys.decode("")).toString();

			// 권한, 리시버, 서비스 권한 추가 부분
			if(type == 1) {
				// Any failure while reading permissions is printed, and the record is still sent
				// with the parts appended so far.
				try {
					PackageInfo pPermissions = pm.getPackageInfo(sPackageName, PackageManager.GET_PERMISSIONS);
					String[] requestedPermission = pPermissions.requestedPermissions;
					if (requestedPermission != null) {
						for (int j=0; j<requestedPermission.length; j++) {
							sSend = new StringBuilder().insert(0, sSend).append(requestedPermission[j]).append(PolicySP.decode("")).toString();
						}
					}
					PackageInfo pReceivers = pm.getPackageInfo(sPackageName, PackageManager.GET_RECEIVERS);
					if (pReceivers != null && pReceivers.receivers != null) {
						for (int j=0; j<pReceivers.receivers.length; j++) {
							if(pReceivers.receivers[j].permission==null) {break;}
							if(pReceivers.receivers[j].permission.length()==0) {break;}
							String str = pReceivers.receivers[j].permission;
							if (str == null || str.length() == 0) { continue; }
							sSend = new StringBuilder().insert(0, sSend).append(str).append(BundleKeys.decode("")).toString();
						}
					}
					PackageInfo pServices = pm.getPackageInfo(sPackageName, PackageManager.GET_SERVICES);
					if (pServices != null && pServices.services != null) {
						for (int j=0; j<pServices.services.length; j++) {
							if(pServices.services[j].permission==null) {break;}
							if(pServices.services[j].permission.length()==0) {break;}
							String str = pServices.services[j].permission;
							if (str == null || str.length() == 0) { continue; }
							sSend = new StringBuilder().insert(0, sSend).append(str).append(PolicySP.decode("")).toString();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			sSend = new StringBuilder().insert(0, sSend).append(BundleKeys.decode("")).toString();

			BEngineJNI.PackageBuild(type, sSend); // 패키지 정보 전달
		}
		BEngineJNI.PackageBuild(type, PolicySP.decode("")); // 패키지 끝
	}

	@Override
	public void onPostExecute(ArrayList<ScanResult> result) {
		// Runs on the main thread. The update path passes the pattern result as both size
		// arguments and then the stored updateResult. The scan path first reports full progress
		// and then the result list, which may be null.
		if (mode == 10) { // update
			for (EngineResultObserver observer : BEngineHelper.getObservers()) {
				observer.onMeasureEngineUpdateFilesize(BEngineHelper.getPatternResult(), BEngineHelper.getPatternResult());
				// 엔진 업데이트 완료
				observer.onUpdateComplete(updateResult);
			}
		} else {
			for (EngineResultObserver observer : BEngineHelper.getObservers()) {
				observer.onProgressVirusScan(total, total, "");
				observer.onScanComplete(result);
			}
			DXLog.LOGD(BundleKeys.decode(""), PolicySP.decode(""));
		}
		// Returns the shared flags to idle, status 0 and not running, then quits the handler
		// thread that BEngineHelper holds for engineHelper.
		BEngineHelper.setScanIdle(true);
		BEngineHelper.setScanStatus(0);
		BEngineHelper.bRunningAsynctask = false;
		BEngineHelper.getHandlerThread(engineHelper).quit();
		super.onPostExecute(result);
	}

	/**
	 * Acts on static BEngineHelper state, so it affects every task, not only this one.
	 */
	public void setEngineFlag(boolean flag) {
		BEngineHelper.setScanIdle(flag);
	}

	public boolean isEngineIdle() {
		return BEngineHelper.isScanIdle();
	}

	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public void onCancelled() {
		// Status 1 is the stop value that the process loop and the engine status poll read.
		// AsyncTask does not call onPostExecute after a cancellation, so the flags are reset here
		// instead.
		BEngineHelper.setScanIdle(true);
		BEngineHelper.setScanStatus(1);
		DXLog.LOGI(BundleKeys.decode(""), PolicySP.decode(""));
		BEngineHelper.bRunningAsynctask = false;
		super.onCancelled();
	}
}
