/*
 * Android service exposing device-information collection through an II3GService binder. Each
 * binder method works from the shared context and CollectionSession, and most catch exceptions,
 * log them and return null or 0, so callers see failure as a value. The collector and context are
 * set once, by onCreate or onBindo, whichever runs first. onDestroy clears the collector, after
 * which collector-backed calls fail. setExternalParams stores parameters that runI3GMobile hands
 * to the collector before each run.
 */
package com.bradevan.mobile.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bradevan.mobile.android.app.II3GService;
import com.bradevan.mobile.android.info.CollectionSession;
import com.bradevan.mobile.android.info.DeviceInfo;
import com.bradevan.mobile.android.info.DeviceInfoCollector;
import com.bradevan.mobile.android.info.IpInsideSecureId;
import com.bradevan.mobile.android.util.StringHasher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class I3GService extends Service {
	/**
	 * Context used by every binder call: the service itself, or the context given to onBindo.
	 */
	Context context;

	/**
	 * Stays null until setExternalParams is called. It is copied into the collector only when
	 * non-null, so a value already on the collector is otherwise kept.
	 */
	JSONObject externalParams = null;
	private CollectionSession collector;
	private II3GService.Stub binder = new II3GService.Stub() {
		@Override
		public final String getI3GAndVersion() {
			try {
				String version = collector.getVersion();
				return version;
			} catch (Exception e) {
				Log.e("I3GService", "Version string get error", e);
				return null;
			}
		}

		@Override
		public final String getInfoString() {
			try {
				return I3GService.this.collector.infoString;
			} catch (Exception e) {
				Log.e("I3GService", "info string get error.",
						e);
			}
			return null;
		}

		@Override
		public final String getItem1() {
			try {
				Context context = I3GService.this.context;
				// A fresh DeviceInfoCollector is built per call, so nothing is cached between
				// calls.
				DeviceInfoCollector diCollector = new DeviceInfoCollector(
						context);
				return diCollector.getMacNormalString();
			} catch (Exception e) {
				Log.e("I3GService", "getItem1 error", e);
			}
			return null;
		}

		@Override
		public final String getItem2(int eventType) {
			try {
				Context context = I3GService.this.context;
				DeviceInfoCollector diCollector = new DeviceInfoCollector(
						context);
				return diCollector.getItemInfo(context, eventType);
			} catch (Exception e) {
				Log.e("I3GService", "getItem2 error", e);
			}
			return null;
		}

		@Override
		public final String getMAC() {
			try {
				Context context = I3GService.this.context;
				DeviceInfoCollector diCollector = new DeviceInfoCollector(
						context);
				// An empty MAC yields "" instead of a hash of the empty string.
				if (!diCollector.networkInfo.getMacAddress().equals("")) {
					String result = StringHasher.hash(diCollector.networkInfo.getMacAddress());
					new StringBuilder("getMAC................[").append(result)
							.append("]");
					return result;
				} else {
					return "";
				}
			} catch (Exception e) {
				Log.e("I3GService", "getMAC error", e);
			}
			return null;
		}

		@Override
		public final String getMACHDD() {
			try {
				Context context = I3GService.this.context;
				DeviceInfoCollector diCollector = new DeviceInfoCollector(
						context);
				String fixedInfo = diCollector.networkInfo.getMacAddress();
				// The hashed input is the MAC, a "$" and the HDD record string, so a change in
				// either part changes the result.
				String hddInfo = DeviceInfo.buildRecordString(diCollector.hddInfo
						.read());
				String result = StringHasher.hash((new StringBuilder(
						String.valueOf(fixedInfo)).append("$")
						.append(hddInfo).toString()));
				new StringBuilder("getMACHDD................[")
						.append(result).append("]");
				return result;
			} catch (Exception e) {
				Log.e("I3GService", "getMACHDD error", e);
			}
			return null;
		}

		@Override
		public final String getMACNormalString() {
			try {
				Context context = I3GService.this.context;
				DeviceInfoCollector diCollector = new DeviceInfoCollector(
						context);
				return diCollector.getMacNormalString();
			} catch (Exception e) {
				Log.e("I3GService", "getMACNormalString error",
						e);
			}
			return null;
		}

		@Override
		public final String getMDUInfo(int eventCode, int csid,
				int collectionType) {
			try {
				Context context = I3GService.this.context;
				DeviceInfoCollector diCollector = new DeviceInfoCollector(
						context);
				new StringBuilder().append(collectionType);
				new StringBuilder().append(diCollector.hddInfo.read());
				String result = "";
				String infoToHash;
				// collectionType picks what is hashed. 11 hashes the MAC, or returns "" when it is
				// empty. 21 hashes the MAC, "$" and that item's record string. 23 and 24 return ""
				// unhashed. Any other type hashes a bracketed string; for example, csid 7 gives
				// "[400:7:" plus the network detail value, ":", the secure id and "]".
				if (collectionType != 11) {
					if (collectionType != 21) {
						if ((collectionType != 23) && (collectionType != 24)) {
							new IpInsideSecureId();
							infoToHash = "[400:" + csid + ":"
									+ diCollector.networkInfo.detail.getValue() + ":"
									+ IpInsideSecureId.getSecureId(context)
									+ "]";
						} else {
							return result;
						}
					} else {
						infoToHash = DeviceInfo.buildRecordString(diCollector
								.getItemInfo(context, collectionType));
						infoToHash = diCollector.networkInfo.getMacAddress() + "$" + infoToHash;
					}
				} else {
					if (!diCollector.networkInfo.getMacAddress().equals("")) {
						infoToHash = diCollector.networkInfo.getMacAddress();
					} else {
						return "";
					}
				}
				result = StringHasher.hash(infoToHash);

				return result;
			} catch (Exception e) {
				Log.e("I3GService", "getMDUInfo error", e);
			}
			return null;
		}

		@Override
		public final String getProtocolString(int eventCode, String userInfo,
				String accessInfo, String sessionId, String businessNum,
				String additionInfo) {
			try {
				Context context = I3GService.this.context;
				String protocolString = I3GService.this.collector.getProtocolString(context,
						eventCode, userInfo, accessInfo, sessionId,
						businessNum, additionInfo);
				return protocolString;
			} catch (Exception e) {
				Log.e("I3GService", "protocol string get error",
						e);
			}
			return null;
		}

		@Override
		public final int runI3GMobile() {
			// Stays 0 if the run throws.
			int result = 0;
			try {
				if (I3GService.this.externalParams != null) {
					I3GService.this.collector.externalParams = I3GService.this.externalParams;
				}
				result = I3GService.this.collector
						.run(I3GService.this.context);
			} catch (Exception e) {
				Log.e("I3GService", "Run error.", e);
			}
			return result;
		}

		@Override
		public final Map runi3GGetEXData(boolean isEx) {
			// There is no catch here: exceptions from collectExData reach the caller, such as
			// I3GGetExAsyncTask, which catches them.
			HashMap<String, String> exData = new HashMap<String, String>();
			I3GService.this.collector.collectExData(I3GService.this.context, exData,
					isEx);
			return exData;
		}

		@Override
		public final void setCollServerInfo(String collUrl, int timeout,
				int selectedServer) {
			try {
				I3GService.this.collector.setCollServerInfo(collUrl, timeout,
						selectedServer);
			} catch (Exception e) {
				Log.e("I3GService", "coll server info setting error",
						e);
			}
		}

		@Override
		public final void setWasServerInfo(String wasUrl, int testMode,
				String siteCode) {
			try {
				I3GService.this.collector.setWasServerInfo(wasUrl, testMode,
						siteCode);
			} catch (Exception e) {
				Log.e("I3GService", "coll WAS info setting error",
						e);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {

		// The binder is returned only when the intent's action equals the II3GService class name.
		// Any other intent gets null, so no connection is made.
		if (II3GService.class.getName().equals(intent.getAction())) {
			return this.binder;
		}
		return null;
	}

	/**
	 * In-process binding. context is assigned here only while no collector exists. If onCreate
	 * already created one, the service itself stays the context.
	 */
	public IBinder onBindo(Context context) {

		if (this.collector == null) {
			this.context = context;
			this.collector = new CollectionSession();
		}
		return this.binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The null check keeps a collector already created by onBindo, together with that context.
		if (this.collector == null) {
			this.context = this;
			this.collector = new CollectionSession();
		}
	}

	@Override
	public void onDestroy() {
		// Afterwards, collector-backed binder calls throw NullPointerException inside their try
		// blocks and return null, and runI3GMobile returns 0.
		this.collector = null;
		super.stopSelf();
		super.onDestroy();
		Log.i("I3GService", "on destroy");
	}

	public void setExternalParams(JSONObject externalParams) {
		this.externalParams = externalParams;
	}
}
