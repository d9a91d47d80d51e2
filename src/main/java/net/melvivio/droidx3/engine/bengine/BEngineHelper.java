/*
 * Drives a native scanning engine through BEngineJNI for pattern updates, file and package scans
 * and rooting checks, and reports results to registered EngineResultObserver objects. initialize
 * must run first: it loads the native library, checks the pattern directory and fixes server and
 * channel settings. It then hands the observer to an ObserverDispatchHandler on a HandlerThread.
 * registerObserverFor is the entry to completeInitialize, which finishes setup and reports
 * initResult to the observer. Most state is static and shared by every instance: the observer
 * list, the scanIdle gate, the busy flag that synchronous calls poll for up to 30 seconds, and the
 * scan and update status values, which ScanTask, RootCheckTask and ServerVersionTask reach through
 * the static accessors.
 */
package net.melvivio.droidx3.engine.bengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import net.melvivio.d3o.scan.CrashGuard;
import net.melvivio.d3o.scan.ScanTask;
import net.melvivio.d3o.scan.PathCacheSink;
import net.melvivio.d3o.scan.RootCheckTask;
import net.melvivio.d3o.scan.BundleKeys;
import net.melvivio.d3o.scan.OutputSink;
import net.melvivio.d3o.scan.ObserverDispatchHandler;
import net.melvivio.d3o.scan.ServerVersionTask;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.engine.EngineResultObserver;
import net.melvivio.droidx3.engine.IEngineHelper;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;
import net.melvivio.droidx3.provide.Const;

/**
 * @class BEngineHelper
 * 
 * B엔진 제어 클래스
 * 
 */
@SuppressLint("SdCardPath")
public class BEngineHelper implements IEngineHelper
{
	public static boolean bRunningAsynctask;

	static
	{
		Const.decode("");
		BundleKeys.decode("");
	}

	/// 현재 동작중인지 아닌지 확인하는 변수 - 전역으로
	private static boolean busy = false;
	
	/// 현재 정밀 검사 1회가 끝났는지 여부. (처리 완료 호출 1회 후에 재시작을 막기 위한 변수.)
	private static boolean scanIdle = true;

	/// 엔진 초기화 전까지 기능을 막기 위한 플래그
	private static boolean engineReady = false;

	/// 현재 스캔 상태
	private static int scanStatus = 0;
	
	/// 패턴 동기화 결과
	private static int patternResult = 0;

	/// 옵서버를 저장하는 Arraylist (오브젝트를 복수로 관리하지 않기 위한 목적)
	private static ArrayList<EngineResultObserver> observers = new ArrayList<EngineResultObserver>();
	
	/// 엔진 초기화 결과
	private static int initResult = 0;
	
	/// 서버 버전 확인을 위한 플래그 (True일 때는 Blocking)
	private static boolean serverVersionPending = false;
	
	/// 서버 버전 정보 
	private static String serverVersion = null;

	/**
	 * Reflects the last runEngineUpdate. It is 0 when the update string was missing, empty or
	 * marked failed with a leading '*'; otherwise it is whatever the native MeasurePatternSize
	 * reported.
	 */
	public static int getPatternResult()
	{
		return patternResult;
	}

	/**
	 * Returns the value it stores so a caller can assign and use it in one expression; actionStop
	 * reads scanStatus, and completeInitialize resets it to 0.
	 */
	public static int setScanStatus(int scanStatus)
	{
		BEngineHelper.scanStatus = scanStatus;
		return scanStatus;
	}

	/**
	 * These static accessors take an instance so that classes outside this one can reach private
	 * instance members (update time limit, update routine, handler thread, path cache, engine
	 * callback) without those fields being made public.
	 */
	public static int getUpdateMaxTime(BEngineHelper instance)
	{
		return instance.updateMaxTime;
	}

	public static int checkEngineUpdate(BEngineHelper instance, Context context)
	{
		// Passes on runEngineUpdate's code: 0 when a new version was installed, 1 when the version
		// is unchanged, 2 when the update failed or no network was available.
		return instance.runEngineUpdate(context);
	}

	public static HandlerThread getHandlerThread(BEngineHelper instance)
	{
		return instance.handlerThread;
	}

	public static String setServerVersion(String set)
	{
		serverVersion = set;
		return set;
	}

	public static ArrayList<EngineResultObserver> getObservers()
	{
		return observers;
	}

	public static HashMap<Long, String> getPathCache(BEngineHelper instance)
	{
		return instance.pathCache;
	}

	public static OutputSink getEngineCallback(BEngineHelper instance)
	{
		return instance.engineCallback;
	}

	/**
	 * mContext must already be set by initialize, because completeInitialize reads the embedded
	 * version from its assets and may copy asset files into it.
	 */
	public static void registerObserverFor(BEngineHelper instance, EngineResultObserver observer)
	{
		instance.completeInitialize(observer);
	}

	public static boolean isEngineReady()
	{
		return engineReady;
	}

	/**
	 * checkRooting, checkRootingEx, getCurrentLocalEngineVersion and scanOnePackage all wait on
	 * busy; while it stays true, each of them polls for up to 600 × 50 ms = 30 s before giving up.
	 */
	public static boolean setBusy(boolean set)
	{
		busy = set;
		return busy;
	}

	public static int getScanStatus()
	{
		return scanStatus;
	}

	public static boolean isScanIdle()
	{
		return scanIdle;
	}

	public static boolean setServerVersionPending(boolean set)
	{
		serverVersionPending = set;
		return set;
	}

	/**
	 * The scan entry methods set scanIdle to false and refuse to start while it is false; within
	 * this class only setScanIdle turns it back to true, so a second scan can start only after
	 * that call.
	 */
	public static boolean setScanIdle(boolean set)
	{
		scanIdle = set;
		return set;
	}

	/// B엔진 서버 host
	private String serverHost = BundleKeys.decode("");
	/// B엔진 서버 port
	private int serverPort = 443;
	/// B엔진 서버에서 인증받기 위한 application id
	private String packageId = Const.decode("");

	/// 엔진 업데이트를 위한 최대 시간
	private int updateMaxTime = 8;

	/// 업데이트 모드
	private int updateMode = 0;

	/// 업데이트 채널
	private String updateChannel = BundleKeys.decode("");

	/// 빠른 검사 모드
	private int fastscanMode = 0;

	/// 검사 모드
	private int scanMode = 2;

	/// B엔진 콜백 수신 오브젝트.
	private OutputSink engineCallback = new PathCacheSink(this);

	/// 핸들러 스레드.
	private HandlerThread handlerThread = new HandlerThread(Const.decode(""));
	
	/// 핸들러
	public Handler observerHandler;

	/// 경로 캐시
	private HashMap<Long, String> pathCache = new HashMap<Long, String>();

	/// Context
	private Context mContext;

	/// 로컬 엔진 버전
	private String localEngineVersion;


	/**
	 * 엔진 패턴 업데이트 메서드
	 * 
	 * @param context Context
	 * @return
	 */
	private int runEngineUpdate(Context context)
	{
		// updateState ends as 0 when the native update returned a new version, 1 when it equals
		// the version read beforehand, and 2 when the result was null, empty or began with '*'.
		int updateState = 0;

		/// 인터넷 접속에 문제가 생기면 업데이트 조건을 충족 시키지 않고 넘어감.
		if (isNetworkAvailable(context))
		{
			/// 서버 접속 정보와 최대 업데이트 타임.
			String host = serverHost;
			int port = serverPort;
			String appId = packageId;

			// When the host starts with the given prefix, the first match of the second pattern is
			// removed (replaceFirst treats it as a regular expression), so the native update gets
			// the trimmed host while serverHost keeps the original.
			if (host.startsWith(Const.decode("")))
			{
				host = host.replaceFirst(BundleKeys.decode(""), "");
			}

			DXLog.LOGI(Const.decode(""), BundleKeys.decode("") + host + Const.decode("") + port);
			DXLog.LOGI(BundleKeys.decode(""), Const.decode("") + appId + BundleKeys.decode("") + updateMaxTime);

			/// 기존 패턴 버전을 저장함.
			String oldPatternVersion = BEngineJNI.GetVersion(this.updateChannel, 0);

			/// 패턴 업데이트
			String updatePatternVersion = BEngineJNI.UpdateEngine(this, appId, host, port, this.updateChannel, updateMaxTime);

			/// 패턴 사이즈 결과값.
			patternResult = resolvePatternSize(context, updatePatternVersion);

			// resolvePatternSize above applies this same validity test, so patternResult has
			// already been forced to 0 whenever this branch is skipped.
			if (updatePatternVersion != null && updatePatternVersion.length() >= 1 && updatePatternVersion.charAt(0) != '*')
			{
				/// 패턴이 업데이트가 되지 않음.
				if (oldPatternVersion.equals(updatePatternVersion))
				{
					DXLog.LOGD(BundleKeys.decode(""), oldPatternVersion + Const.decode("") + updatePatternVersion + BundleKeys.decode(""));
					updateState = 1;
				}
				/// 패턴이 업데이트 됨.
				else
				{
					DXLog.LOGD(Const.decode(""), oldPatternVersion + BundleKeys.decode("") + updatePatternVersion + Const.decode(""));
				}
			}
			/// 업데이트 실패 또는 네트워크 비연결
			else
			{
				DXLog.LOGD(Const.decode(""), updatePatternVersion);
				updateState = 2;
			}

			// localEngineVersion gets the version read before the update, not
			// updatePatternVersion; getCurrentLocalEngineVersion re-reads it from the engine once
			// busy is clear.
			localEngineVersion = oldPatternVersion;

			return updateState;
		}
		else
		{
			DXLog.LOGD(BundleKeys.decode(""), Const.decode(""));
			// Without a Wi-Fi or mobile connection the engine is not called, and patternResult and
			// localEngineVersion keep their previous values.
			return 2;
		}
	}


	/**
	 * 패턴 사이즈 체크용 메서드
	 * 
	 * @param context
	 * @param version 패턴 버전
	 * @return
	 */
	private int resolvePatternSize(Context context, String version)
	{
		/// 패턴 업데이트 성공
		if (version != null && version.length() >= 1 && version.charAt(0) != '*')
		{
			// Pattern size is measured only after a successful update result; any other input
			// gives 0.
			return BEngineJNI.MeasurePatternSize(0);
		}
		return 0;
	}

	private void copyStream(InputStream in, OutputStream out) throws IOException
	{
	    // Copies in 1 KB chunks until read returns -1; neither stream is closed here, so
	    // copyAssetsToFiles closes both afterwards.
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1)
	    {
	        out.write(buffer, 0, read);
	    }
	}

	private void completeInitialize(EngineResultObserver observer)
	{
		String version = BEngineJNI.GetVersion(this.updateChannel, 0);
		String embeddedVersion = this.readEmbeddedVersion(this.mContext);
		
		// The embedded version is recorded only when readEmbeddedVersion produced a non-empty
		// string, so a missing or unreadable asset leaves GlobalValues unchanged.
		if (embeddedVersion.length() != 0)
			GlobalValues.setEmbeddedPatternVersion(embeddedVersion);

		DXLog.LOGD(BundleKeys.decode(""), Const.decode("") + version);
		DXLog.LOGD(BundleKeys.decode(""), Const.decode("") + embeddedVersion);
		
		int date = 0;
		try
		{
			// The first eight characters of the installed version are parsed as an integer. A
			// shorter or non-numeric version throws and leaves date at 0, which forces the asset
			// copy below.
			date = Integer.parseInt(version.substring(0, 8));
		}
		catch (Exception e)
		{

		}

		// Below the threshold, the bundled pattern files are copied from assets into the files
		// area. initResult is reset to 0 first, so only a copy failure (102) can mark the engine
		// not ready. The version is read again afterwards so it reflects the copied files.
		if (date < 20171130)
		{
			DXLog.LOGD(BundleKeys.decode(""), date + Const.decode(""));
			initResult = 0;
			copyAssetsToFiles(mContext);

			version = BEngineJNI.GetVersion(this.updateChannel, 0);
		}

		localEngineVersion = version;
		DXLog.LOGD(BundleKeys.decode(""), Const.decode("") + localEngineVersion);

		/// same observer
		for (EngineResultObserver obs : observers)
		{
			// Only one observer per package name is kept: an earlier one with the same name is
			// removed before the new one is added. The loop breaks right after the removal,
			// because continuing to iterate the modified ArrayList would throw
			// ConcurrentModificationException.
			if (observer.getPackagename().equals(obs.getPackagename()))
			{
				observers.remove(obs);
				break;
			}
		}
		
		observers.add(observer);

		scanStatus = 0;

		// engineReady follows initResult: any positive code, such as 102 from a failed copy, keeps
		// the engine blocked, and the observer receives that code in either case.
		if (initResult > 0)
		{
			engineReady = false;
		}
		else
		{
			engineReady = true;
		}
		
		DXLog.LOGD(BundleKeys.decode(""), Const.decode(""));
		
		observer.onInitializeComplete(initResult);
	}

	private String readEmbeddedVersion(Context context)
	{
		AssetManager am = context.getAssets();
		InputStream is;
		String ver = "";

		try
		{
			is = am.open(Const.decode(""));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			is = null;
		}

		byte[] buf = new byte[1024];

		try
		{
			// With no asset stream, read is 0 and ver stays empty; the substring below then throws
			// IndexOutOfBoundsException, which is caught, so the method returns an empty string.
			int read = is == null ? 0 : is.read(buf); /// read the header
			// The header's little-endian int at byte offset 4 becomes a decimal string. For
			// example, 1234567890 gives "1234567890", which is reformatted below as "12345678",
			// the separator string, then "90".
			if (read >= 4)
				ver = String.valueOf(ByteBuffer.wrap(buf, 4, 8).order(ByteOrder.LITTLE_ENDIAN).getInt());
			
			// A string shorter than ten characters makes substring throw; ver then keeps the
			// unformatted number, because it was assigned before the throw.
			ver = ver.substring(0, 8) + BundleKeys.decode("") + ver.substring(8, 10);
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		return ver;
	}
	

	/**
	 * 패턴관련 파일을 assets로부터 읽어 files영역으로 복사.
	 * 
	 * @param context 검사할 컨텍스트
	 */
	private void copyAssetsToFiles(Context context)
	{
		AssetManager am = context.getAssets();
		String[] assetNames = null;

		try
		{
			// If the asset list cannot be read, initResult becomes 102 and nothing is copied.
			assetNames = am.list(BundleKeys.decode(""));
		}
		catch (Exception e)
		{
			engineReady = false;
			DXLog.LOGE(Const.decode(""), e.getMessage());
			initResult = 102; // not ready for Engine
			return;
		}

		/// 파일 복사
		for (int i = 0; i < assetNames.length; i++)
		{
			DXLog.LOGD(BundleKeys.decode(""), Const.decode("") + assetNames[i]);
			try
			{
				// Each asset is copied into the files directory under the same name. A failure on
				// one file sets initResult to 102 but the loop carries on with the rest, so even a
				// partial copy marks the engine not ready.
				InputStream is = am.open(BundleKeys.decode("") + assetNames[i]);
				OutputStream os = new FileOutputStream(context.getFilesDir() 
						+ Const.decode("") + assetNames[i]);
	
				copyStream(is, os);
				is.close();
				os.flush();
				os.close();
			}
			catch (Exception ioe)
			{
				DXLog.LOGE(BundleKeys.decode(""), ioe.getMessage());
				engineReady = false;
				initResult = 102; /// not ready for Engine
			}
		}
	}


	/**
	 * 네트워크 연결 여부 검사하는 메서드
	 * 
	 * @param context
	 * @return
	 */
	private boolean isNetworkAvailable(Context context)
	{
		// Only an active network of type Wi-Fi or mobile counts; no active network, or any other
		// type, returns false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(BundleKeys.decode(""));
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null)
		{
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
			{
				return true;
			}
			else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				return true;
			}
		}
		
		return false;
	}


	/**
	 * 진행 중인 검사 중지
	 */
	@Override
	public boolean actionStop()
	{
		// Status 1 makes the stop request fail with a warning. For every other status, a ScanTask
		// is created, cancel(true) is called on it, and true is returned.
		switch (scanStatus)
		{
			case 1:
			{
				DXLog.LOGW(BundleKeys.decode(""), Const.decode(""));
				return false;
			}
			default:
			{
				ScanTask stopTask = new ScanTask(this);
				stopTask.cancel(true);
				return true;
			}
		}
	}


	/**
	 * 루팅 검사
	 */
	@Override
	public boolean checkRooting()
	{
		// Polls busy every 50 ms for up to 600 rounds (about 30 s), logging once every 20 rounds
		// (about 1 s). If busy is still set at the end, observers get an empty list and false is
		// returned.
		int waitCount = 0;
		boolean notReady = false;
		while (true)
		{
			if (waitCount >= 600)
			{
				notReady = true;
				break;
			}
			if (busy == false)
			{
				break;
			}
			try
			{
				Thread.sleep(50);
			}
			catch (Exception exc)
			{
			
			}
			if ((waitCount % 20) == 0)
			{
				DXLog.LOGI(BundleKeys.decode(""), Const.decode("") + waitCount);
			}
			waitCount++;
		}
		/// not ready
		if (notReady == true)
		{
			ArrayList<RootingResult> roots = new ArrayList<RootingResult>();
			for (EngineResultObserver obs : observers)
		    {
		    	obs.onRootingCheckComplete(roots);
		    }
			return false;
		}

		// The native result is a single string. If it starts with the error prefix, observers
		// receive one RootingResult typed -2 or -1. Otherwise it is split into entries, and each
		// entry carrying the expected prefix is split into fields.
		String rootResult = BEngineJNI.RootingCheck(0);
		boolean rootFound = false;
		
		DXLog.LOGD(BundleKeys.decode(""), Const.decode("") + rootResult);
		ArrayList<RootingResult> roots = new ArrayList<RootingResult>();
		
		if (rootResult != null && rootResult.length() > 0)
		{
			if (rootResult.startsWith(BundleKeys.decode("")))
			{
				DXLog.LOGE(Const.decode(""), BundleKeys.decode("") + rootResult);
				// substring(2) drops the two leading characters before splitting; the type is -2
				// when the first reason equals the given string and -1 otherwise.
				String[] reasons = rootResult.substring(2).split(Const.decode(""));
				
				RootingResult each = new RootingResult();
				each.setType(BundleKeys.decode("").equals(reasons[0]) ? -2 : -1);

				roots.add(each);
				
				for (EngineResultObserver obs : observers)
			    {
			    	obs.onRootingCheckComplete(roots);
			    }
				return false;
			}

			String[] reasons = rootResult.split(Const.decode(""));
			/// rooting found
			for (String each : reasons)
			{
				if (each.startsWith(BundleKeys.decode("")))
				{
					String[] split = each.split(Const.decode(""));
					
					// An entry with fewer than four fields ends the loop with break, so no later
					// entries are read. Entries that qualify supply type, path, description and
					// detail, in that order.
					if (split.length < 4)
						break;
					
					rootFound = true;
					
					RootingResult result = new RootingResult();
					
					try
					{
						// A non-numeric type field falls back to type 0 rather than dropping the
						// entry.
						result.setType(Integer.parseInt(split[0]));
					}
					catch (Exception e)
					{
						result.setType(0);
					}

					result.setPath(split[1]);
					result.setDescription(split[2]);
					result.setDetailDescription(split[3]);
					
					roots.add(result);
				}
			}
		}
		
		// Observers are notified on every path through this method. The return value is true only
		// when at least one entry was parsed as a rooting finding.
		for (EngineResultObserver obs : observers)
	    {
	    	obs.onRootingCheckComplete(roots);
	    }

		return rootFound;
	}


	/**
	 * 루팅 검사 (별도 스레드)
	 * 
	 */
	@Override
	public boolean checkRootingEx()
	{
		int waitCount = 0;
		boolean notReady = false;

		while (true)
		{
			if (waitCount >= 600)
			{
				notReady = true;
				break;
			}

			if (busy == false)
			{
				notReady = false;
				break;
			}

			try
			{
				Thread.sleep(50);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if ((waitCount % 20) == 0)
			{
				DXLog.LOGI(BundleKeys.decode(""), Const.decode("") + waitCount);
			}

			waitCount++;
		}

		/// not ready
		if (notReady == true)
		{
			ArrayList<RootingResult> roots = new ArrayList<RootingResult>();
			for (EngineResultObserver obs : observers)
		    {
		    	obs.onRootingCheckComplete(roots);
		    }
			return false;
		}

		// After the same 30 s wait, the check runs on a new thread with CrashGuard as its
		// uncaught-exception handler. The return value therefore only says the thread was started,
		// not whether rooting was found.
		Thread rootingThread = new Thread(new RootCheckTask(this));
		rootingThread.setUncaughtExceptionHandler(new CrashGuard(this));
		rootingThread.start();
		return true;
	}


	@Override
	public String getCurrentLocalEngineVersion()
	{
		String version = null;

		// With no version recorded yet, a fixed fallback string is returned at once, without
		// waiting on busy.
		if (localEngineVersion == null)
		{
			version = BundleKeys.decode("");
		}
		else
		{
			int waitCount = 0;
			boolean notReady = false;

			while (true)
			{
				if (waitCount >= 600)
				{
					notReady = true;
					break;
				}

				if (busy == false)
				{
					break;
				}

				try
				{
					Thread.sleep(50);
				}
				catch (Exception e)
				{

				}

				if ((waitCount % 20) == 0)
				{
					DXLog.LOGI(Const.decode(""), BundleKeys.decode("") + waitCount);
				}

				waitCount++;
			}

			// On timeout the cached version is returned unchanged; otherwise it is refreshed from
			// the engine and cached.
			if (notReady == false)
			{
				localEngineVersion = BEngineJNI.GetVersion(updateChannel, 0);
			}

			version = localEngineVersion;
		}

		return version;
	}


	@Override
	public String getCurrentServerEngineVersion()
	{
		String version = null;
		
		// serverVersionPending must be set before the task starts so that the polling below waits.
		// The loop ends early only when the flag is cleared, and within this class only
		// setServerVersionPending does that.
		serverVersionPending = true;
		ServerVersionTask versionTask = new ServerVersionTask(this);
		String queryUrl = serverHost + BundleKeys.decode("") + packageId + Const.decode("");

		versionTask.execute(queryUrl);

		int pendingCount = 0;
		// Polls every 20 ms up to 200 times, about 4 s. Reaching 200 means no answer came, and the
		// fallback string is returned even if serverVersion still holds an older value.
		while (serverVersionPending && pendingCount < 200)
		{
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			pendingCount++;
		}
		if (pendingCount >= 200)
		{
			version = BundleKeys.decode("");
		}
		else if (serverVersion != null)
		{
			// Only the first field of the response is used: it is returned when it starts with the
			// expected prefix; otherwise a fixed string replaces it.
			String[] split = serverVersion.split(Const.decode(""));
			String check = split[0];
			if (check.startsWith(BundleKeys.decode("")))
			{
				version = check;
			}
			else
			{
				version = Const.decode("");
			}
		}
		else
		{
			version = BundleKeys.decode("");
		}
		return version;
	}


	/**
	 * filecontents를 반환 시켜주는 유틸함수.
	 * 
	 * @param rootFlagReader
	 * @return 파일 내부의 내용.
	 */
	public String getFileContent(FileInputStream rootFlagReader)
	{
		StringBuilder builder = new StringBuilder();
		Reader reader = null;
		
		try
		{
			// Decodes the stream with the named charset and appends 1024-character chunks until
			// read returns -1 or 0. The stream is not closed here, so the caller keeps ownership
			// of it.
			reader = new InputStreamReader(rootFlagReader, Const.decode(""));
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		
		char[] buffer = new char[1024];
		int read = 0;

		try
		{
			read = reader.read(buffer);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		while (read > 0)
		{
			builder.append(buffer, 0, read);
			
			try
			{
				read = reader.read(buffer);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return builder.toString();
	}


	/**
	 * Initialize B Engine Helper
	 * 
	 * @param context Context in given(Activity)
	 */
	@Override
	public void initialize(Context context, EngineResultObserver observer)
	{
		this.mContext = context;

		final boolean isLoaded = BEngineJNI.LoadLibrary(this.mContext);

		/// 라이브러리 로딩 실패 시 결과 반환.
		if (isLoaded == false)
		{
			// If the native library fails to load, code 100 goes straight to the observer and
			// setup stops before the data prefix, pattern directory or server settings are
			// touched.
			observer.onInitializeComplete(100);
			return;
		}

		File prefix = context.getFilesDir();
		String prefixStr = prefix.getAbsolutePath();
		// The data-dir prefix is the files-dir path cut just before the first occurrence of the
		// marker string followed by the package name.
		prefixStr = prefixStr.substring(0, prefixStr.indexOf(BundleKeys.decode("")+context.getPackageName()));

		DXLog.LOGD(Const.decode(""), prefixStr);
		BEngineJNI.SetDataDirPreFix(prefixStr);

		// A pattern directory that exists but is not fully readable and writable reports 101, and
		// setup stops before the server settings are applied.
		if (verifyPatternDir() == false) 
		{
			initResult = 101;
			observer.onInitializeComplete(initResult);
			return;
		}
		
		/// 패턴 업데이트에 필요한 호스트. 
		serverHost = BundleKeys.decode("");
		
		/// 패턴 업데이트에 필요한 포트.
		serverPort = 443;
		
		/// 패턴 업데이트 서버에서 요구하는 인증 Id.
		packageId = observer.getPackagename();
		
		/// 패턴 업데이트 타임 최대치. (초단위)
		this.updateMaxTime = GlobalValues.getUpdateMaxTime() / 1000;
		
		/// 업데이트 모드.
		this.updateMode = GlobalValues.getUpdateMode();

		/// 업데이트 모드에 따른 채널 설정.
		if (this.updateMode == 0)
		{
			// updateMaxTime, above, is GlobalValues' milliseconds divided by 1000, so 15000
			// becomes 15 seconds. Update modes 0 and 1 each choose a channel; any other mode keeps
			// the channel the field already holds.
			this.updateChannel = Const.decode("");
		}
		else if (this.updateMode == 1)
		{
			this.updateChannel = BundleKeys.decode("");
		}

		/// 서비스 콜백이 있으면 서버 정보를 재설정.
		if (ServiceCallbackController.getServiceCallback() != null)
		{
			// A service callback can override host, application id and port, but only when it
			// returns exactly three entries. Null or empty entries keep the values set above, and
			// a port that fails to parse is logged while 443 stays.
			String[] params = ServiceCallbackController.getServiceCallback().onBEngineHelperInitializeSetUrl();
			if (params != null && params.length == 3)
			{
				if (params[0] != null && params[0].length() > 0)
				{
					serverHost = params[0];
				}
				if (params[1] != null && params[1].length() > 0)
				{
					packageId = params[1];
				}
				try
				{
					if (params[2] != null && params[2].length() > 0)
					{
						serverPort = Integer.parseInt(params[2]);
					}
				}
				catch (NumberFormatException e)
				{
					DXLog.LOGE(Const.decode(""), BundleKeys.decode("") + e.getMessage());
				}
			}
		}

		/// 단말기 CPU 정보를 가져옴.
		String cpuAbi = Build.CPU_ABI.trim();
		DXLog.LOGD(Const.decode(""), BundleKeys.decode("") + cpuAbi);

		// Thread.start may be called only once per thread, so a repeated initialize reuses the
		// running thread; getLooper blocks until that thread's looper exists.
		if (this.handlerThread.isAlive() == false)
		{
			handlerThread.start();
		}

		// Each call makes a new ObserverDispatchHandler and sends message 0 carrying the observer,
		// so on this path onInitializeComplete is not called from initialize itself.
		observerHandler = new ObserverDispatchHandler(this, handlerThread.getLooper());
		Message msg = observerHandler.obtainMessage(0, observer);
		observerHandler.sendMessage(msg);
	}


	@Override
	public void registerObserver(EngineResultObserver observer)
	{
		// Replaces any observer with the same package name, as completeInitialize does, so each
		// package keeps at most one entry.
		for (EngineResultObserver obs : observers)
		{
			if (observer.getPackagename().equals(obs.getPackagename()))
			{
				observers.remove(obs);
				break;
			}
		}
		
		observers.add(observer);
	}

	
	public void removeObserver(String prevPackageName)
	{
		EngineResultObserver prevObs = null;
		// Removes only the first observer whose package name matches; the removal happens after
		// the loop, so the list is not changed while it is being iterated.
		for (EngineResultObserver obs : observers)
		{
			if (prevPackageName.equals(obs.getPackagename()))
			{
				prevObs = obs;
				break;
			}
		}
		
		if (prevObs != null)
			observers.remove(prevObs);
	}
	
	@Override
	public void removeObserver(EngineResultObserver observer)
	{
		// Removes by object equality, not by package name.
		observers.remove(observer);
	}
	
	
	@Override
	public boolean scanAllFiles()
	{
		// Every scan entry method uses this gate: it refuses while a scan is marked running, marks
		// one as running, then starts a ScanTask whose second argument selects the job, here "7"
		// for all files. A true result only means the task was started.
		if (scanIdle == false)
		{
			return false;
		}
		scanIdle = false;

		ScanTask allFilesTask = new ScanTask(this);
		allFilesTask.execute(mContext, Integer.toString(7));
		return true;
	}


	@Override
	public boolean scanDirectories(ArrayList<String> dirList)
	{
		if (dirList == null || dirList.size() == 0)
		{
			return false;
		}
		/// remove paths that don't exist
		ArrayList<String> validPath = new ArrayList<String>();
		for (String path : dirList)
		{
			// One trailing suffix character is cut from each path, and paths that do not exist are
			// dropped.
			if (path.endsWith(Const.decode("")))
				path = path.substring(0, path.length() - 1);
		
			File file = new File(path);
			if (file.exists())
			{
				validPath.add(path);
			}
		}

		// The list is validated before the scanIdle gate, so a rejected list does not mark a scan
		// as running; job "5" receives only existing paths.
		if (validPath.size() == 0)
			return false;

		if (scanIdle == false)
		{
			return false;
		}
		scanIdle = false;
		
		ScanTask scanDirsTask = new ScanTask(this);
		scanDirsTask.execute(mContext, Integer.toString(5), validPath);
		return true;
	}


	@Override
	public boolean scanInstalledPackages(boolean withOldLogic)
	{
		if (scanIdle == false)
		{
			return false;
		}
		scanIdle = false;

		this.fastscanMode = GlobalValues.getFastscanMode();
		ScanTask scanPkgsTask = new ScanTask(this);

		// The fast scan mode read from GlobalValues picks job "0" for mode 0 and job "8" for mode
		// 1.
		if (this.fastscanMode == 0) 
		{
			scanPkgsTask.execute(mContext, Integer.toString(0));
		}
		else if (this.fastscanMode == 1) 
		{
			scanPkgsTask.execute(mContext, Integer.toString(8));
		}
		return true;
	}


	@Override
	public boolean scanOneDirectory(String path)
	{
		// Null, missing or non-directory paths are rejected before the gate, leaving scanIdle
		// untouched.
		if (path == null)
		{
			return false;
		}

		File file = new File(path);
		if (file.exists() == false)
		{
			return false;
		}

		if (file.isDirectory() == false)
		{
			return false;
		}

		if (scanIdle == false)
		{
			return false;
		}
		scanIdle = false;
		
		ScanTask scanDirTask = new ScanTask(this);
		scanDirTask.execute(mContext, Integer.toString(4), path);

		return true;
	}


	@Override
	public ScanResult scanOneFile(String path)
	{
		/// 작은 파일은 검사하지 않음
		File checkFile = new File(path);
		
		// File.length is 0 for a missing file, so nonexistent paths are skipped here along with
		// files under 1000 bytes.
		if (checkFile.length() < 1000)
		{
			return null;
		}

		ScanResult scanResult = new ScanResult();
		if (mContext == null)
		{
			return null;
		}

		PackageInfo packageinfo = null;

		/// scanOneFile 에서의 예외로 런타임 종료 방지코드
		try
		{
			// The archive's package name is filled in only when the package manager returns info
			// for the file; any exception it throws ends the scan with null.
			packageinfo = mContext.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		}
		catch (Exception e)
		{
			return null;
		}
		
		if (packageinfo != null)
		{
			scanResult.setPackageName(packageinfo.applicationInfo.packageName);
		}

		scanResult.setTargetPath(path); /// Set target path
		// Unlike scanOnePackage, this path calls the engine without waiting on busy.
		String resultString = BEngineJNI.ScanPackage(path, this.scanMode);

		DXLog.LOGD(BundleKeys.decode(""), scanResult.getPackageName() + Const.decode("") + path + BundleKeys.decode("") + resultString);

		if (resultString.length() > 0)
		{
			// A result with the error prefix has two leading characters dropped; the first reason
			// is then compared, and the result is returned typed -2 or -1, as checkRooting does.
			if (resultString.startsWith(Const.decode("")))
			{
				DXLog.LOGE(BundleKeys.decode(""), Const.decode("") + resultString);
				String reasonStr = resultString.substring(2);
				String[] reasons = reasonStr.split(BundleKeys.decode(""));
				scanResult.setType(Const.decode("").equals(reasons[0]) ? -2 : -1);

				return scanResult;
			}

			String[] split = resultString.split(BundleKeys.decode(""));

			// A normal result has exactly two fields, a description and a numeric score. A score
			// of 0 gives code 0 and returns null; 1 to 9, or any negative score, gives code 1; 10
			// or more gives code 2. So 3 gives code 1 and 12 gives code 2. Any other field count
			// returns null.
			if (split.length == 2)
			{
				/// 0이면 정상, 10미만일 경우 경미로 판정.
				if (Integer.parseInt(split[1]) == 0)
				{
					scanResult.setResultCode(0);
				}
				else if (Integer.parseInt(split[1]) < 10)
				{
					scanResult.setResultCode(1);
				}
				else
				{
					scanResult.setResultCode(2);
				}

				scanResult.setDescription(split[0]);
				scanResult.setDescription2(split[1]);

				if (scanResult.getResultCode() == 0)
				{
					DXLog.LOGD(Const.decode(""), BundleKeys.decode(""));

					/// 정상이면 null 반환
					return null;
				}
				else
				{
					return scanResult;
				}
			}
			DXLog.LOGD(Const.decode(""), BundleKeys.decode(""));
		}
		return null;
	}


	@Override
	public ScanResult scanOnePackage(String pkgName, boolean withOldLogic)
	{
		/// Create ScanResult instance
		ScanResult scanResult = new ScanResult();
		scanResult.setPackageName(pkgName);
		scanResult.setType(0);

		if (mContext == null)
			return null;

		/// Get PackageManager
		PackageManager packageManager = mContext.getPackageManager();

		String targetPath = null;

		/// Assign target path
		try
		{
			/// Check whether a package is installed? in given PackageName
			PackageInfo pkgInfo = packageManager.getPackageInfo(pkgName, 0);

			targetPath = pkgInfo.applicationInfo.sourceDir;

			// When withOldLogic is false, packages whose source path starts with the given prefix
			// are not scanned and give null.
			if (withOldLogic == false && targetPath != null && targetPath.startsWith(Const.decode("")))
			{
				return null;
			}
			
			scanResult.setTargetPath(targetPath); /// Set target path
		}
		catch (PackageManager.NameNotFoundException e)
		{
			DXLog.LOGD(Const.decode(""), BundleKeys.decode(""));

			return null;
		}

		// Waits for busy as checkRooting does, for up to 30 s, and returns null on timeout without
		// scanning.
		int busyWait = 0;
		boolean notReady = false;
		
		while (true)
		{
			if (busyWait >= 600)
			{
				notReady = true;
				break;
			}

			if (busy == false)
			{
				break;
			}

			try
			{
				Thread.sleep(50);
			}
			catch (Exception e)
			{

			}

			if ((busyWait % 20) == 0)
			{
				DXLog.LOGI(BundleKeys.decode(""), Const.decode("") + busyWait);
			}

			busyWait++;
		}

		if (notReady == true)
		{
			return null;
		}

		/// Do ScanPackage here
		String resultString = BEngineJNI.ScanPackage(targetPath, this.scanMode);

		DXLog.LOGD(BundleKeys.decode(""), pkgName + Const.decode("") + targetPath + BundleKeys.decode("") + resultString);

		if (resultString.length() > 0)
		{
			if (resultString.startsWith(Const.decode("")))
			{
				DXLog.LOGE(BundleKeys.decode(""), Const.decode("") + resultString);
				String reasonStr = resultString.substring(2);
				String[] reasons = reasonStr.split(BundleKeys.decode(""));
				scanResult.setType(Const.decode("").equals(reasons[0]) ? -2
						: -1);

				return scanResult;
			}

			String[] split = resultString.split(BundleKeys.decode(""));

			// Same parsing as scanOneFile: two fields, where a score of 0 is clean (null), a score
			// below 10 gives code 1, and anything else gives code 2.
			if (split.length == 2)
			{
				/// 0이면 정상, 10미만일경우 경미로 판정.
				if (Integer.parseInt(split[1]) == 0)
				{
					scanResult.setResultCode(0);
				}
				else if (Integer.parseInt(split[1]) < 10)
				{
					scanResult.setResultCode(1);
				}
				else
				{
					scanResult.setResultCode(2);
				}

				scanResult.setDescription(split[0]);
				scanResult.setDescription2(split[1]);

				if (scanResult.getResultCode() == 0)
				{
					DXLog.LOGD(Const.decode(""), BundleKeys.decode(""));

					return null;
				}
				else
				{
					return scanResult;
				}
			}
			else
			{
				DXLog.LOGD(Const.decode(""), BundleKeys.decode(""));
			}
		}
		return null;
	}


	@Override
	public boolean scanRunningApp(boolean forceStart)
	{
		if (scanIdle == false)
		{
			return false;
		}
		scanIdle = false;

		ScanTask runningAppTask = new ScanTask(this);
		// Job "2" goes through the same scanIdle gate as the other scans.
		runningAppTask.execute(mContext, Integer.toString(2));

		return true;
	}


	@Override
	public boolean updateEngine()
	{
		// The update job "10" is started without checking or setting scanIdle, even while a scan
		// is marked running; true only reports that the task was started.
		ScanTask updateEngineTask = new ScanTask(this);
		updateEngineTask.execute(mContext, Integer.toString(10));

		return true;
	}

	
	public boolean verifyPatternDir()
	{
		// A missing pattern directory passes, since there is nothing to check. An existing one
		// must be a readable, writable directory, and every file in it must be readable and
		// writable.
		File patternDir = new File(mContext.getFilesDir() + Const.decode(""));
		if (patternDir.exists()==true) 
		{
			if (patternDir.canRead() && patternDir.canWrite() && patternDir.isDirectory()) 
			{
				File[] files = patternDir.listFiles();
				
				for (File testFile : files) 
				{
					if (testFile.canRead() == false || testFile.canWrite() == false) 
					{
						return false;
					}
				}
			} 
			else 
			{
				return false;
			}
			
			return true;
		}
		else
		{
			return true;
		}
	}
}
