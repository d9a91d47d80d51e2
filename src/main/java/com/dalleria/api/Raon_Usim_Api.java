/*
 * Wraps a USIM certificate service for callers: most entry points first confirm the SIM carrier
 * and that the matching token app is installed, then call one method of the bound IRemoteInterface
 * and unpack the map it returns. Each remote result map carries "code", where 1 is the only
 * success value, an optional "ret_msg", and a method-specific result key; any other code is
 * rethrown as RaonException with that code. A null interface or a RemoteException becomes -999, a
 * null map becomes -998, and for several password-based calls a -206 code is replaced by the map's
 * "pwd_cnt". A few methods instead post to an HTTP endpoint through Raon_Http, launch activities,
 * or query SEUtility. Nothing is cached, so each call re-reads the telephony and package state.
 */
package com.dalleria.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.priretec.common.KSBase64;
import com.priretec.common.KSHex;
import com.priretec.ks.KSSha1;
import com.dalleria.service.GetCertList;
import com.dalleria.service.IRemoteInterface;
import com.cysanix.smarttouch.sem.telco.SEUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields and only static methods, so callers pass the Context, and where needed an
 * already bound IRemoteInterface, on every call.
 */
public class Raon_Usim_Api
{
	// 1: SKT, 2: LGU+, 3: KT, 100: no SIM, 101: operator could not be read, 102: unknown operator
	private static int getSimCarrierCode(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		telephonyManager.getLine1Number();
		// getSimOperator gives the operator as a string, and the branches below match it by exact
		// equality, so any value not listed falls through to 102.
		String carriercode = telephonyManager.getSimOperator();
		int ret_code;

		RaonLogger.trace("통신사 확인 = " + carriercode);
		// SIM absence is tested first, so 100 wins even when the operator string is non-empty;
		// only with a SIM present does a null or empty operator give 101.
		if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
		{
			RaonLogger.trace("ChecPhoneState ChecPhoneState SIM_STATE_ABSENT");
			ret_code = 100;
			return ret_code;
		}
		else if (carriercode == null || carriercode.length() <= 0)
		{
			RaonLogger.trace("ChecPhoneState ChecPhoneState 통신사 조회중 오류");
			ret_code = 101;
			return ret_code;
		}
		else if (carriercode.equals("45006"))
		{
			RaonLogger.trace("ChecPhoneState ChecPhoneState LGU+");
			ret_code = 2;
			return ret_code;
		}
		else if (carriercode.equals("45005") || carriercode.equals("45002"))
		{
			// Two distinct operator strings both map to code 1.
			RaonLogger.trace("ChecPhoneState ChecPhoneState SKT");
			ret_code = 1;
			return ret_code;
		}
		else if (carriercode.equals("45008"))
		{
			ret_code = 3;
			RaonLogger.trace("ChecPhoneState ChecPhoneState KT");
			return ret_code;
		}
		else
		{
			// Any other non-empty operator string ends here as 102, the only outcome that writes
			// no trace line.
			ret_code = 102;
			return ret_code;
		}
	}

	// 전화번호를 읽어오는 함수
	private static String getPhoneNumber(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		String number = telephonyManager.getLine1Number(); // 유심의 전화번호를 가져옵니다

		RaonLogger.trace("Raon_Http ReadPhoneNumber Start");
		// A null or empty number is returned unchanged, so callers may send null or "" onward.
		if (number != null && number.length() != 0)
		{
			char first = number.charAt(0);
			if (first == '+')
			{
				// Only numbers starting with '+' are rewritten: "+821012345678" becomes
				// "01012345678". replace acts on every occurrence of "+82", not just the leading
				// one.
				number = number.replace("+82", "0");
			}
		}
		RaonLogger.trace("Raon_Http ReadPhoneNumber Phone Number " + number);
		return number;
	}

	/**
	 * Asks the remote service for its app version and returns the "check_version" integer. The
	 * CheckPackage gate, the -999 and -998 checks and the code unpacking used here are repeated by
	 * most remote-calling methods in this class.
	 */
	public static int Raon_Check_Version(Context context, IRemoteInterface mRemoteInterface) throws RaonException
	{

		int check_version = 0;
		Map<String, Object> retmap = new HashMap<String, Object>();
		int ret_code = 0;
		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Check_User CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Check_User CheckPackage Fail");
			// The CheckPackage result (-100, -301 to -304 or -997) becomes the exception code, so
			// callers can tell a missing SIM from a missing app.
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		try
		{
			// A null interface is reported with the same -999 as a failed remote call, so callers
			// see -999 in both cases and only the message differs.
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			RaonLogger.trace("Raon_Usim_Api Raon_Check_Version Start Check_App_Version");
			retmap = mRemoteInterface.Check_App_Version();
			RaonLogger.trace("Raon_Usim_Api Raon_Check_Version End Check_App_Version");
		}
		catch (RemoteException e)
		{
			throw new RaonException(-999, "Remote service error");
		}

		// A null map from the remote side is reported as -998 rather than being dereferenced.
		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		// The "code" value is cast to Integer and unboxed; 1 is the only value treated as success,
		// and every other value, negative or positive, is rethrown as the exception code.
		ret_code = (Integer)retmap.get("code");
		// Unlike most methods here, ret_msg is used as read, without an "Error" default, so the
		// exception message can be null.
		String ret_msg = (String)retmap.get("ret_msg");

		if (ret_code == 1)
		{
			check_version = (Integer)retmap.get("check_version");
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}

		return check_version;
	}

	/**
	 * Returns 1 when the token app matched to the SIM carrier is installed, or a negative code
	 * otherwise; most public methods in this class call it first as a gate.
	 */
	public static int CheckPackage(Context context)
	{
		RaonLogger.trace("Raon_Usim_Api CheckPackage");
		String app_package = "";
		int ret_code = 1;
		// Only carrier codes 1, 2 and 3 pick a package name; the SIM error codes map 100 to -301,
		// 101 to -302 and 102 to -303 without any package lookup.
		int isUser = getSimCarrierCode(context);

		if (isUser == 1)
		{
			app_package = "com.dalleria.mobiletoken";
		}
		else if (isUser == 2)
		{
			app_package = "com.lguplus.mobiletoken";
		}
		else if (isUser == 3)
		{
			app_package = "com.dalleria.ktmobiletoken";
		}
		else if (isUser == 100)
		{
			return -301;
		}
		else if (isUser == 101)
		{
			return -302;
		}
		else if (isUser == 102)
		{
			return -303;
		}
		else
		{
			// Any other carrier code yields -304.
			return -304;
		}

		RaonLogger.trace("CheckPackage bindService");
		try
		{
			// Only the package's presence matters: a found package keeps ret_code at 1, and its
			// enabled flag is logged but not tested, so a disabled app still passes.
			PackageInfo ai = context.getPackageManager().getPackageInfo(app_package.trim(), PackageManager.GET_META_DATA);
			ApplicationInfo appinfo = ai.applicationInfo;

			RaonLogger.trace("패키지가 설치 되어 있습니다.");
			RaonLogger.trace("Enabled value = " + appinfo.enabled);

		}
		catch (PackageManager.NameNotFoundException e)
		{
			RaonLogger.trace("패키지가 설치 되어 있지 않습니다.");
			// NameNotFoundException means the package is absent and gives -100.
			ret_code = -100;
		}
		catch (Exception err)
		{
			RaonLogger.trace("알 수 없는 오류");
			// Any other exception from the lookup gives -997 instead of propagating, so this
			// method returns a code rather than throwing.
			ret_code = -997;
		}

		return ret_code;
	}

	/**
	 * Returns the "empty_room_count" integer from getEmptyRoom_map after the usual gate and
	 * checks.
	 */
	public static int Raon_GetEmptyRoom(Context context, IRemoteInterface mRemoteInterface) throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist");
		int empty_room_count = 0;
		Map<String, Object> retmap = new HashMap<String, Object>();
		int ret_code = 0;
		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.getEmptyRoom_map();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		// A null ret_msg becomes "Error", so the thrown exception always has a message; most
		// methods below do the same.
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			empty_room_count = (Integer)retmap.get("empty_room_count");
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}

		return empty_room_count;
	}

	/**
	 * Non-throwing form of the gate: returns true only when CheckPackage returns 1, and the
	 * specific negative code is discarded.
	 */
	public static boolean Raon_CheckPackage(Context context)
	{

		boolean bret = false;
		int ret_code = 0;

		ret_code = CheckPackage(context);
		if (ret_code == 1)
		{
			bret = true;
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}
		else
		{
			bret = false;
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
		}

		return bret;
	}

	/**
	 * Throwing form of the gate: on success it always returns 1, otherwise the CheckPackage code
	 * becomes the exception code.
	 */
	public static int Raon_Check_Package(Context context) throws RaonException
	{
		RaonLogger.trace("Start Raon_Check_Package");
		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Check_Package CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Check_Package CheckPackage Fail");
			throw new RaonException(icheckpackage, "Check Packag Fail");
		}

		return icheckpackage;
	}

	/**
	 * Opens the PIN editing screen through an implicit intent once the gate passes; no remote
	 * interface is involved and nothing is returned.
	 */
	public static void Raon_Edit_PinNum(Context context) throws RaonException
	{
		int ret_code = 0;

		ret_code = CheckPackage(context);

		// Success falls through to the intent launch; only a code other than 1 stops here.
		if (ret_code == 1)
		{
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Edit_PinNum CheckPackage Fail");
			throw new RaonException(ret_code, "CheckPackage Fail");
		}

		// The intent is matched by action only and carries type "1002"; startActivity throws
		// ActivityNotFoundException if no installed activity handles that action.
		Intent intent = new Intent();
		String sendtype = "1002";
		intent.setAction("com.android.intentsender.sendintent");
		intent.putExtra("type", sendtype);
		context.startActivity(intent);
	}

	/**
	 * Returns the GetCertList stored under the "ret" key of the getCertList_map result.
	 */
	public static GetCertList Raon_GetCertlist(Context context, IRemoteInterface mRemoteInterface) throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist");
		Map<String, Object> retmap = new HashMap<String, Object>();
		// This placeholder is replaced on success and is never returned on failure, since every
		// failure path throws.
		GetCertList cert = new GetCertList();
		int ret_code = 0;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		try
		{

			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.getCertList_map();

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		// Logs the null map before the -998 throw just below.
		if (retmap == null)
		{
			RaonLogger.trace("GetCertList Raon_GetCertlist retmap == null");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			// The cast expects a GetCertList under "ret"; a value of another type throws
			// ClassCastException.
			cert = (GetCertList)retmap.get("ret");
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}

		return cert;
	}

	/**
	 * Same flow as Raon_GetCertlist, but reads through getCertList_SD_map.
	 */
	public static GetCertList Raon_GetCertlist_SD(Context context, IRemoteInterface mRemoteInterface) throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt");
		Map<String, Object> retmap = new HashMap<String, Object>();
		GetCertList cert = new GetCertList();
		int ret_code = 0;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_SD CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_SD CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		try
		{

			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");
			retmap = mRemoteInterface.getCertList_SD_map();

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
		{
			RaonLogger.trace("GetCertList Raon_GetCertlist retmap == null");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			cert = (GetCertList)retmap.get("ret");
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}

		return cert;
	}

	/**
	 * Passes dn to getCertList_Filter_SubjectDn, the same remote call
	 * Raon_GetCertlist_Filter_SubjectDN makes, so both methods give the same result for the same
	 * string.
	 */
	public static GetCertList Raon_GetCertlist_Opt(Context context, IRemoteInterface mRemoteInterface, String dn) throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt");
		Map<String, Object> retmap = new HashMap<String, Object>();
		GetCertList cert = new GetCertList();
		int ret_code = 0;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.getCertList_Filter_SubjectDn(dn);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			cert = (GetCertList)retmap.get("ret");
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}

		return cert;
	}

	/**
	 * Filters through getCertList_Filter_Oid and passes oid unchanged, whereas the five-argument
	 * Raon_GetCertlist_Opt converts its OID from hex first.
	 */
	public static GetCertList Raon_GetCertlist_Filter_OID(Context context, IRemoteInterface mRemoteInterface, String oid) throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt");
		Map<String, Object> retmap = new HashMap<String, Object>();
		GetCertList cert = new GetCertList();
		int ret_code = 0;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		try
		{

			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.getCertList_Filter_Oid(oid);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			cert = (GetCertList)retmap.get("ret");
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}

		return cert;
	}

	/**
	 * Filters by subject DN through getCertList_Filter_SubjectDn and returns the list found under
	 * "ret".
	 */
	public static GetCertList Raon_GetCertlist_Filter_SubjectDN(Context context, IRemoteInterface mRemoteInterface, String subject_dn) throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt");
		Map<String, Object> retmap = new HashMap<String, Object>();
		GetCertList cert = new GetCertList();
		int ret_code = 0;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		try
		{

			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.getCertList_Filter_SubjectDn(subject_dn);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			cert = (GetCertList)retmap.get("ret");
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}

		return cert;
	}

	/**
	 * Filters through getCertList_Filter_map using an OID plus hash algorithm and padding names;
	 * hash_alg and padding are passed through untouched.
	 */
	public static GetCertList Raon_GetCertlist_Opt(Context context, IRemoteInterface mRemoteInterface, String oid, String hash_alg, String padding)
			throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt");
		Map<String, Object> retmap = new HashMap<String, Object>();
		GetCertList cert = new GetCertList();
		int ret_code = 0;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		// the OID is given in hex and passed on in decimal
		oid = oid.trim();
		// Example: " 1a " trims to "1a", parses as 26 and is sent as "26". A null oid throws
		// NullPointerException at trim, and a non-hex or out-of-int-range string throws
		// NumberFormatException; neither is caught, and both happen after the gate but before any
		// remote call.
		oid = String.valueOf(Integer.parseInt(oid, 16));

		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.getCertList_Filter_map(oid, hash_alg, padding);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			cert = (GetCertList)retmap.get("ret");
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}

		return cert;
	}

	/**
	 * Returns the "cert_count" integer from getCertCount_map.
	 */
	public static int Raon_GetCertcount(Context context, IRemoteInterface mRemoteInterface) throws RaonException
	{
		Map<String, Object> retmap = new HashMap<String, Object>();
		int ret = 0;

		int ret_code = 0;
		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertcount CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertcount CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		try
		{

			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");
			retmap = mRemoteInterface.getCertCount_map();

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			ret = (Integer)retmap.get("cert_count");
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}

		return ret;
	}

	/**
	 * Fetches one certificate by room number, such as one returned by Raon_IssueCert; the result
	 * key here is "cert", not the "ret" key used by the list methods.
	 */
	public static GetCertList Raon_GetCert(Context context, IRemoteInterface mRemoteInterface, int roomnum) throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist");
		Map<String, Object> retmap = new HashMap<String, Object>();
		GetCertList cert = null;
		int ret_code = 0;
		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		try
		{

			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.getCert_map(roomnum);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			cert = (GetCertList)retmap.get("cert");
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}

		return cert;
	}

	/**
	 * Returns the "user_yn" Boolean from Check_User; a code of 1 with user_yn false is a normal
	 * false result, not an error.
	 */
	public static boolean Raon_Check_User(Context context, IRemoteInterface mRemoteInterface) throws RaonException
	{

		boolean user_yn = false;
		Map<String, Object> retmap = new HashMap<String, Object>();
		int ret_code = 0;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Check_User CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Check_User CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");

		}

		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.Check_User();

		}
		catch (RemoteException e)
		{
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");

		if (ret_code == 1)
		{
			user_yn = (Boolean)retmap.get("user_yn");
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}

		return user_yn;
	}

	/**
	 * Checks service registration over HTTP rather than through the remote interface and does not
	 * call CheckPackage, so it works without the token app installed; returns true only when the
	 * server's "svc_auth" is "1".
	 */
	public static boolean Raon_Check_User_NoneApp(Context context, String call_app_pkg) throws RaonException
	{

		Map<String, Object> retmap = new HashMap<String, Object>();
		Map<String, Object> aidl_parmeter = new HashMap<String, Object>();
		boolean bret = false;
		String com = null;
		String phone_num = null;
		int ichckphone = 0;

		ichckphone = getSimCarrierCode(context);
		// Carrier codes are translated to the server's numbering: 1 sends "2", 2 sends "1" and 3
		// sends "3".
		if (ichckphone == 1)
		{
			com = "2";
		}
		else if (ichckphone == 3)
		{
			com = "3";
		}
		else if (ichckphone == 2)
		{
			com = "1";
		}
		else if (ichckphone == 100)
		{
			// The SIM error codes are rethrown as -301 to -303, matching what CheckPackage returns
			// for the same states.
			throw new RaonException(-301, "Not Exist USIM");
		}
		else if (ichckphone == 101)
		{
			throw new RaonException(-302, "Not Exist Com");
		}
		else if (ichckphone == 102)
		{
			throw new RaonException(-303, "Unknown Com");
		}

		// The number may be null or empty when the SIM reports none; it is sent as is under "ctn".
		phone_num = getPhoneNumber(context);

		try
		{
			aidl_parmeter.clear();
			aidl_parmeter.put("ctn", phone_num);
			aidl_parmeter.put("com", com);
			aidl_parmeter.put("call_app_pkg", call_app_pkg);

			// Any exception from Send_Data, whatever its cause, collapses to -226.
			retmap = Raon_Http.Send_Data("1003", aidl_parmeter);

		}
		catch (Exception e)
		{
			throw new RaonException(-226, "Error Server Connect");
		}

		// Only the presence of a non-empty "retcode" is checked; its value is not compared, so any
		// retcode still reaches the svc_auth test.
		if (retmap.get("retcode") == null || retmap.get("retcode").toString().length() < 1)
		{
			throw new RaonException(-227, "Error Server Response");
		}

		// A missing svc_auth, or any value other than the string "1", yields false.
		bret = retmap.get("svc_auth") == null ? false : retmap.get("svc_auth").toString().equals("1");

		return bret;
	}

	/**
	 * Derives a 16-character identifier from a SIM-related serial. For carrier code 1 the serial
	 * comes from the server's "usim_serial"; for codes 2 and 3 it comes from the local SIM serial
	 * or subscriber ID. The serial is then SHA-1 hashed and Base64 encoded.
	 */
	public static String Raon_GetToken(Context context) throws RaonException
	{

		Map<String, Object> retmap = new HashMap<String, Object>();
		Map<String, Object> aidl_parmeter = new HashMap<String, Object>();
		boolean bret = false;
		String com = null;
		String phone_num = null;
		int ichckphone = 0;
		String imei = null;
		String imsi = null;

		// The gate already rejects SIM states 100 to 102, so the matching branches below only
		// matter if the carrier reading changes between this call and the next.
		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetToken CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetToken CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		ichckphone = getSimCarrierCode(context);
		phone_num = getPhoneNumber(context);
		if (ichckphone == 1)
		{
			// Carrier code 1 sends the same "1003" request as Raon_Check_User_NoneApp, with an
			// empty call_app_pkg.
			com = "2";

			try
			{
				aidl_parmeter.clear();
				aidl_parmeter.put("ctn", phone_num);
				aidl_parmeter.put("com", com);
				aidl_parmeter.put("call_app_pkg", "");

				retmap = Raon_Http.Send_Data("1003", aidl_parmeter);

			}
			catch (Exception e)
			{
				throw new RaonException(-226, "Error Server Connect");
			}

			if (retmap.get("retcode") == null || retmap.get("retcode").toString().length() < 1)
			{
				throw new RaonException(-227, "Error Server Response");
			}

			bret = retmap.get("svc_auth") == null ? false : retmap.get("svc_auth").toString().equals("1");
			// A missing or empty usim_serial is treated as a bad server response with -227, the
			// same code as a missing retcode.
			if (retmap.get("usim_serial") != null && retmap.get("usim_serial").toString().length() > 0)
			{
				imsi = retmap.get("usim_serial").toString();
				RaonLogger.trace("Raon_Usim_Api simSerialNumber SKT : " + imsi);
			}
			else
			{
				throw new RaonException(-227, "Error Server Response");
			}
		}
		else if (ichckphone == 3)
		{
			// Codes 3 and 2 share this logic: the SIM serial number is preferred, with the
			// subscriber ID as fallback when it is null; if both are null, imsi stays null and the
			// -229 check below rejects it.
			TelephonyManager telephony = (TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);

			imsi = telephony.getSimSerialNumber();
			if (imsi == null)
			{
				imsi = telephony.getSubscriberId();
				if (imsi == null)
				{
					imsi = null;
				}
			}
			else
			{
				RaonLogger.trace("Raon_Usim_Api simSerialNumber" + imsi);
				RaonLogger.trace("Raon_Usim_Api imsi" + telephony.getSubscriberId());
			}
		}
		else if (ichckphone == 2)
		{
			TelephonyManager telephony = (TelephonyManager)context.getSystemService(android.content.Context.TELEPHONY_SERVICE);

			imsi = telephony.getSimSerialNumber();
			if (imsi == null)
			{
				imsi = telephony.getSubscriberId();
				if (imsi == null)
				{
					imsi = null;
				}
			}
			else
			{
				RaonLogger.trace("Raon_Usim_Api simSerialNumber" + imsi);
				RaonLogger.trace("Raon_Usim_Api imsi" + telephony.getSubscriberId());
			}
		}
		else if (ichckphone == 100)
		{
			throw new RaonException(-301, "Not Exist USIM");
		}
		else if (ichckphone == 101)
		{
			throw new RaonException(-302, "Not Exist Com");
		}
		else if (ichckphone == 102)
		{
			throw new RaonException(-303, "Unknown Com");
		}

		// Any path that leaves imsi null or empty ends with -229.
		if ((imsi == null) || imsi.length() < 1)
		{
			throw new RaonException(-229, "Error Server Response");
		}
		else
		{
			KSSha1 sha1 = new KSSha1();
			// getBytes uses the platform default charset, so the same serial yields the same hash
			// only under the same charset; the 20-byte SHA-1 digest encodes to 28 Base64
			// characters.
			byte[] imsiHash = sha1.digest(imsi.getBytes());
			imei = new String(KSBase64.encode(imsiHash));
			// Keeping the first 16 of the 28 characters drops the tail, including the single '='
			// padding that a 20-byte input produces.
			imei = imei.substring(0, 16);
		}
		return imei;
	}

	/**
	 * Starts the service-join screen with type "1001" and the caller's join_code once the gate
	 * passes; like Raon_Edit_PinNum, it relies on some activity handling the shared action.
	 */
	public static void Raon_Service_Join(Context context, String join_code) throws RaonException
	{

		Intent intent;
		String sendtype = null;
		int icheckpackage = CheckPackage(context);

		if (icheckpackage != 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Check_User CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		intent = new Intent();
		sendtype = "1001";
		intent.setAction("com.android.intentsender.sendintent");
		intent.putExtra("type", sendtype);
		intent.putExtra("join_code", join_code);
		context.startActivity(intent);
	}

	/**
	 * Verifies a PIN through check_pin_map and returns true on code 1; every failure throws.
	 */
	public static boolean Raon_CheckPin(Context context, IRemoteInterface mRemoteInterface, String pin) throws RaonException
	{

		int ret_code = 0;
		Map<String, Object> retmap = new HashMap<String, Object>();

		boolean bret = false;

		int icheckpackage = CheckPackage(context);

		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		// This check runs before any remote call, so a PIN of the wrong length never reaches the
		// service. Exactly 8 characters are required, and a null pin throws NullPointerException
		// here.
		if (pin.length() != 8)
		{
			throw new RaonException(-2060, "Pin length is wrong.");
		}

		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.check_pin_map(pin);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		// ret_code is traced before branching, so each PIN attempt's outcome appears in the log.
		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		RaonLogger.trace("Raon_CheckPin ret_code = " + ret_code);
		if (ret_code == 1)
		{
			bret = true;
		}
		else
		{
			// err_msg is only logged; the exception carries ret_msg.
			RaonLogger.trace("Raon_Usim_Api Raon_CheckPin ret_code != 1 : " + (String)retmap.get("err_msg"));
			if (ret_code == -206)
			{
				// For -206 the exception code becomes the map's "pwd_cnt" value, so callers get
				// that count rather than -206.
				int ret_code2 = (Integer)retmap.get("pwd_cnt");
				RaonLogger.trace("Raon_CheckPin ret_code2 = " + ret_code2);
				throw new RaonException(ret_code2, ret_msg);
			}
			throw new RaonException(ret_code, ret_msg);
		}

		return bret;
	}

	/**
	 * Returns the "vidrandom" value for a room, decoded by KSBase64 from its string form into
	 * bytes.
	 */
	public static byte[] Raon_GetVidRandom(Context context, IRemoteInterface mRemoteInterface, int roomnum) throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_GetVidRandom");
		Map<String, Object> retmap = new HashMap<String, Object>();
		int ret_code = 0;
		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.getVidRandom_map(roomnum);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		byte[] arrvidrandom = null;
		if (ret_code == 1)
		{
			String strvidrandom = (String)retmap.get("vidrandom");
			
			arrvidrandom = KSBase64.decode(strvidrandom);
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}

		return arrvidrandom;

	}

	/**
	 * Deletes the certificate in roomnum, checked with pwd; returns true on code 1, and a -206
	 * failure is rethrown with pwd_cnt as its code.
	 */
	public static boolean Raon_Delete_Cert(Context context, IRemoteInterface mRemoteInterface, int roomnum, String pwd) throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_Delete_Cert");
		Map<String, Object> retmap = new HashMap<String, Object>();
		boolean bdelete = false;
		int ret_code = 0;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Delete_Cert CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Delete_Cert CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.Delete_Cert_map(roomnum, pwd);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			bdelete = true;
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Delete_Cert ret_code != 1 : " + (String)retmap.get("err_msg"));
			if (ret_code == -206)
			{
				int ret_code2 = (Integer)retmap.get("pwd_cnt");
				throw new RaonException(ret_code2, ret_msg);
			}
			throw new RaonException(ret_code, ret_msg);
		}

		return bdelete;

	}

	/**
	 * Calls Verify_VID with the room number and both VID strings; on code 1 it returns the
	 * "ret_verifyvid" Boolean, which may itself be false.
	 */
	public static boolean Raon_VerifyVID(Context context, IRemoteInterface mRemoteInterface, int room_num, String vidtemp, String vid) throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_Check_Vid");
		Map<String, Object> retmap = new HashMap<String, Object>();
		boolean user_yn = false;
		int ret_code = 0;
		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Check_Vid CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Check_Vid CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");

		}

		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.Verify_VID(room_num, vidtemp, vid);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			user_yn = (Boolean)retmap.get("ret_verifyvid");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Check_Vid ret_code != 1 : " + (String)retmap.get("err_msg"));
			if (ret_code == -206)
			{
				int ret_code2 = (Integer)retmap.get("pwd_cnt");
				throw new RaonException(ret_code2, ret_msg);
			}
			throw new RaonException(ret_code, ret_msg);
		}

		return user_yn;
	}

	/**
	 * Issues a certificate and returns the "roomnum" the service reports; that number is what
	 * Raon_GetCert and the signing and delete methods take as their room argument.
	 */
	public static int Raon_IssueCert(Context context, IRemoteInterface mRemoteInterface, int cert_type, String call_site, int expire_duration, String dn_alias,
			String policy, String password) throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist");
		Map<String, Object> retmap = new HashMap<String, Object>();
		int roomnum = 0;
		int ret_code = 0;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");
			// All six issuing arguments are forwarded unchanged, and no value is validated on this
			// side.
			retmap = mRemoteInterface.Usim_Issue_Cert_map(cert_type, call_site, expire_duration, dn_alias, policy, password);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			roomnum = (Integer)retmap.get("roomnum");
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}

		return roomnum;
	}

	/**
	 * Returns true only when SEUtility reports the agent installed and not needing an upgrade for
	 * the arguments 1 and 0; it declares no RaonException and does not check the carrier.
	 */
	public static boolean Raon_Check_SeioAgent(Context context)
	{
		boolean bret = false;

		RaonLogger.trace("Start Raon_Check_Package");
		if (SEUtility.isInstalledSeioAgent(context.getApplicationContext()) == false)
		{
			RaonLogger.trace("SeioAgent Check isInstalled false");
		}
		else
		{
			RaonLogger.trace("SeioAgent Check isInstalled true");
			if (SEUtility.isNeedUpgradeSEIOAgent(context.getApplicationContext(), 1, 0) == false)
			{
				RaonLogger.trace("SeioAgent Check isupdate false");
				bret = true;
			}
			else
			{
				RaonLogger.trace("SeioAgent Check isupdate true");
			}
		}
		return bret;
	}

	/**
	 * Opens the store page of the token app that matches the carrier code with ACTION_VIEW, and
	 * returns 1 once the activity is started.
	 */
	public static int Raon_Install_Package(Context context) throws RaonException
	{

		RaonLogger.trace("Start Raon_Install_Package");
		String location = null;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		int ichckphone = getSimCarrierCode(context);

		if (ichckphone == 1)
		{
			location = "https://play.google.com/store/apps/details?id=com.dalleria.mobiletoken&hl=ko";
		}
		else if (ichckphone == 3)
		{
			location = "https://play.google.com/store/apps/details?id=com.dalleria.ktmobiletoken&hl=ko";
		}
		else if (ichckphone == 2)
		{
			location = "https://play.google.com/store/apps/details?id=com.lguplus.mobiletoken";
		}
		else
		{
			// Unlike CheckPackage, this uses the raw carrier code (100, 101 or 102) as the
			// exception code.
			throw new RaonException(ichckphone, "Check com fail");
		}
		intent.setData(Uri.parse(location));
		context.startActivity(intent);
		return 1;
	}

	/**
	 * Only carrier code 1 is supported: it launches a fixed store component with a collaboration
	 * action and returns 1. Every other code throws, with the carrier code itself as the exception
	 * code.
	 */
	public static int Raon_Install_SeioAgent(Context context) throws RaonException
	{

		RaonLogger.trace("Start Raon_Install_Package");
		int ichckphone = getSimCarrierCode(context);

		if (ichckphone == 1)
		{
			Intent intent = new Intent();

			// FLAG_ACTIVITY_NEW_TASK lets the launch work from a Context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
			intent.setAction("COLLAB_ACTION");
			// The URI extra is sent as bytes from getBytes in the default charset, not as a
			// String.
			intent.putExtra("com.skt.skaf.COL.URI", "PRODUCT_VIEW/0000397902/0/PAYMENT".getBytes());
			intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
			context.startActivity(intent);
			return 1;
		}
		else if (ichckphone == 3)
		{
			throw new RaonException(ichckphone, "지원하지 않는 통신사");
		}
		else if (ichckphone == 2)
		{
			throw new RaonException(ichckphone, "지원하지 않는 통신사");
		}
		else
		{
			throw new RaonException(ichckphone, "지원하지 않는 통신사");
		}
	}

	/**
	 * Stores a certificate through putcert_map from vid, password, call site and service code;
	 * returns true on code 1 and otherwise throws, with no -206 special case.
	 */
	public static boolean Raon_PutCert(Context context, IRemoteInterface mRemoteInterface, String vid, String pwd, String call_site, String service_code)
			throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_PutCert");
		boolean bcreate = false;
		Map<String, Object> retmap = new HashMap<String, Object>();
		int ret_code = 0;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_PutCert CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_PutCert CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.putcert_map(vid, pwd, call_site, service_code);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			bcreate = true;
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}
		return bcreate;
	}

	/**
	 * Stores a certificate named by filepath, filename and base_dir through putcert_filepath_map,
	 * with the same result handling as Raon_PutCert.
	 */
	public static boolean Raon_PutCert_Filepath(Context context, IRemoteInterface mRemoteInterface, String filepath, String filename, String base_dir)
			throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_PutCert_Filepath");
		boolean bcreate = false;
		Map<String, Object> retmap = new HashMap<String, Object>();
		int ret_code = 0;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_PutCert_Filepath CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_PutCert_Filepath CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");
		}

		try
		{

			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");
			retmap = mRemoteInterface.putcert_filepath_map(filepath, filename, base_dir);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			bcreate = true;
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}
		return bcreate;
	}

	/**
	 * Signs rawbuffer with the certificate in roomnum through Usim_Sign_P7_map and returns the
	 * "signed" string; a -206 failure is rethrown with pwd_cnt as its code.
	 */
	public static String Raon_Sign_P7(Context context, IRemoteInterface mRemoteInterface, byte[] rawbuffer, int roomnum, String password) throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7");
		Map<String, Object> retmap = new HashMap<String, Object>();
		int ret_code = 0;
		String sign = null;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7 CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7 CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");

		}

		// The bytes cross the interface as the hex string that KSHex.encodeUpper produces, not as
		// a byte array.
		String checkValue = KSHex.encodeUpper(rawbuffer);

		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.Usim_Sign_P7_map(checkValue, roomnum, password);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			sign = (String)retmap.get("signed");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7 ret_code != 1 : " + (String)retmap.get("err_msg"));
			if (ret_code == -206)
			{
				int ret_code2 = (Integer)retmap.get("pwd_cnt");
				throw new RaonException(ret_code2, ret_msg);
			}
			throw new RaonException(ret_code, ret_msg);
		}
		return sign;
	}

	/**
	 * Same flow as Raon_Sign_P7, including the hex encoding and the -206 handling, but it calls
	 * Usim_Sign_P7_Koscom.
	 */
	public static String Raon_Sign_P7_Koscom(Context context, IRemoteInterface mRemoteInterface, byte[] rawbuffer, int roomnum, String password)
			throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_Koscom");
		Map<String, Object> retmap = new HashMap<String, Object>();
		int ret_code = 0;
		String sign = null;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_Koscom CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_Koscom CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");

		}

		String checkValue = KSHex.encodeUpper(rawbuffer);

		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.Usim_Sign_P7_Koscom(checkValue, roomnum, password);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			sign = (String)retmap.get("signed");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7 ret_code != 1 : " + (String)retmap.get("err_msg"));
			if (ret_code == -206)
			{
				int ret_code2 = (Integer)retmap.get("pwd_cnt");
				throw new RaonException(ret_code2, ret_msg);
			}
			throw new RaonException(ret_code, ret_msg);
		}
		return sign;
	}

	/**
	 * Same as Raon_Sign_P7, plus a timeStamp string passed unchanged to Usim_Sign_P7_addTime_map.
	 */
	public static String Raon_Sign_P7_AddTime(Context context, IRemoteInterface mRemoteInterface, byte[] rawbuffer, int roomnum, String password,
			String timeStamp) throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_AddTime");
		Map<String, Object> retmap = new HashMap<String, Object>();
		int ret_code = 0;
		String sign = null;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_AddTime CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_AddTime CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");

		}

		String checkValue = KSHex.encodeUpper(rawbuffer);
		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.Usim_Sign_P7_addTime_map(checkValue, roomnum, password, timeStamp);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			sign = (String)retmap.get("signed");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_AddTime ret_code != 1 : " + (String)retmap.get("err_msg"));
			if (ret_code == -206)
			{
				int ret_code2 = (Integer)retmap.get("pwd_cnt");
				throw new RaonException(ret_code2, ret_msg);
			}
			throw new RaonException(ret_code, ret_msg);
		}
		return sign;
	}

	/**
	 * Sends callerID, hexText and the encoded valueBuffer to
	 * addUnAuthAttributesWithSignedDataBase64 and returns the "signed" result; no room number or
	 * password is involved.
	 */
	public static String Raon_Sign_P7_AddUnAuthAttr(Context context, IRemoteInterface mRemoteInterface, String callerID, String hexText, byte[] valueBuffer)
			throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_AddUnAuthAttr");
		Map<String, Object> retmap = new HashMap<String, Object>();
		int ret_code = 0;
		String sign = null;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_AddUnAuthAttr CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_AddUnAuthAttr CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");

		}

		// valueBuffer is sent as a Base64 string, whereas the signing methods hex-encode their
		// input.
		String checkValue = new String(KSBase64.encode(valueBuffer));

		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.addUnAuthAttributesWithSignedDataBase64(callerID, hexText, checkValue);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			sign = (String)retmap.get("signed");			
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_AddUnAuthAttr ret_code != 1 : " + (String)retmap.get("err_msg"));
			// -206 still maps to pwd_cnt here, as in the password-based methods.
			if (ret_code == -206)
			{
				int ret_code2 = (Integer)retmap.get("pwd_cnt");
				throw new RaonException(ret_code2, ret_msg);
			}
			throw new RaonException(ret_code, ret_msg);
		}
		return sign;
	}

	/**
	 * Signs rawbufString as given through Usim_Sign_map, with no encoding step; every failure,
	 * including -206, is rethrown with its own code.
	 */
	public static String Raon_Sign(Context context, IRemoteInterface mRemoteInterface, String rawbufString, int roomnum, String password) throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist");
		Map<String, Object> retmap = new HashMap<String, Object>();
		int ret_code = 0;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");

		}

		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.Usim_Sign_map(rawbufString, roomnum, password);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		String sign = null;
		if (ret_code == 1)
		{
			sign = (String)retmap.get("signed");
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}
		return sign;
	}

	/**
	 * Hex-encodes rawbuffer and signs it through Usim_Sign_P1_map; unlike
	 * Raon_Sign_P1_Koscom_Simple, a -206 code is not replaced by pwd_cnt.
	 */
	public static String Raon_Sign_P1(Context context, IRemoteInterface mRemoteInterface, byte[] rawbuffer, int roomnum, String password) throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist");
		Map<String, Object> retmap = new HashMap<String, Object>();
		int ret_code = 0;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");

		}

		String hex_data = KSHex.encodeUpper(rawbuffer);

		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.Usim_Sign_P1_map(hex_data, roomnum, password);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		String sign = null;
		if (ret_code == 1)
		{
			sign = (String)retmap.get("signed");
		}
		else
		{
			throw new RaonException(ret_code, ret_msg);
		}

		return sign;
	}

	/**
	 * Hex-encodes rawbuffer, signs it through Usim_Sign_P1_Koscom_Simple and returns "signed"; a
	 * -206 failure is rethrown with pwd_cnt as its code.
	 */
	public static String Raon_Sign_P1_Koscom_Simple(Context context, IRemoteInterface mRemoteInterface, byte[] rawbuffer, int roomnum, String password)
			throws RaonException
	{

		RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_Koscom");
		Map<String, Object> retmap = new HashMap<String, Object>();
		int ret_code = 0;
		String sign = null;

		int icheckpackage = CheckPackage(context);
		if (icheckpackage == 1)
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Sign_P1_Koscom_Simple CheckPackage Success");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Sign_P1_Koscom_Simple CheckPackage Fail");
			throw new RaonException(icheckpackage, "CheckPackage Fail");

		}

		String checkValue = KSHex.encodeUpper(rawbuffer);
		try
		{
			if (mRemoteInterface == null)
				throw new RaonException(-999, "mRemoteInterface is null");

			retmap = mRemoteInterface.Usim_Sign_P1_Koscom_Simple(checkValue, roomnum, password);

		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RaonException(-999, "Remote service error");
		}

		if (retmap == null)
			throw new RaonException(-998, "Not Match aidl");

		ret_code = (Integer)retmap.get("code");
		String ret_msg = (String)retmap.get("ret_msg");
		if (ret_msg == null)
			ret_msg = "Error";
		if (ret_code == 1)
		{
			sign = (String)retmap.get("signed");
		}
		else
		{
			RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7 ret_code != 1 : " + (String)retmap.get("err_msg"));
			if (ret_code == -206)
			{
				int ret_code2 = (Integer)retmap.get("pwd_cnt");
				throw new RaonException(ret_code2, ret_msg);
			}
			throw new RaonException(ret_code, ret_msg);
		}
		return sign;
	}
}
