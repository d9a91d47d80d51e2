/*
 * Checks whether a main app package and a carrier-dependent agent package are installed, launches
 * activities to install them, and asks a remote server about a service code. getTelecom classifies
 * the device as carrier 0, 1, 2 or -1, and that number picks both the download field in
 * fetchServiceData and which agent installer runs. Each install launch sets the static
 * isAPKInstall flag and posts a delayed message to the static mTimeOutHandler that clears it, so
 * resetTimeoutHandler has to run before any launch. Service checks build a request body, send it
 * over HTTPS with getResFromRestFull, and turn the JSON reply into SmartCertResult codes or a
 * two-entry map. Most strings are rebuilt at run time by decodeString from STRING_TABLE.
 */
package com.soltato.usim.smartcert3rd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.soltato.usim.smartcert3rd.client.SmartCertAidl;
import com.soltato.usim.smartcert3rd.client.SmartCertInstalledListener;
import com.soltato.usim.smartcert3rd.client.SmartCertListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartUsimInstallFunc {
	/**
	 * Combined with bitwise OR into several decodeString arguments, so changing it shifts which
	 * table slices those calls read.
	 */
	private static int baseOffset = 0xC0;
	/**
	 * Static, so it is shared by all instances: set true just before an installer activity starts,
	 * and reset to false by resetTimeoutHandler or when the delayed timeout message arrives.
	 */
	public static boolean isAPKInstall = false;
	/**
	 * Replaced by a new listener on every constructor call, so only the most recently built
	 * instance's listener is reachable; installSmartCert registers this instance's callback and
	 * context on it.
	 */
	public static SmartCertInstalledListener scInstall = null;
	/**
	 * Created lazily by resetTimeoutHandler and bound to the Looper of the thread that first
	 * creates it; every instance posts its timeout messages (what = 0) here.
	 */
	public static Handler mTimeOutHandler = null;

	/**
	 * 4 * 60 * 1000 = 240000 ms, the delay after an install launch before isAPKInstall is cleared.
	 */
	private int timeoutMillis = 4 * 60 * 1000;
	private Context context = null;
	public SmartCertListener mUsimMobileListener = null;

	private SmartCertResult createResult(String resDesc, int errorCode) {
		return new SmartCertResult(resDesc, errorCode);
	}

	/**
	 * Maps a server result code to a description and numeric error, and for one code also uses the
	 * detail code; both strings must be non-null because equalsIgnoreCase is called on them.
	 */
	private SmartCertResult resolveResult(String errCode, String detailCode) {
		// Fallback kept when no branch below matches: error 3004.
		SmartCertResult res = createResult(decodeString(6216, STRING_TABLE[0], 796), 3004);
		if (errCode.equalsIgnoreCase(decodeString(54680, STRING_TABLE[672], STRING_TABLE[2] - 1))) {
			res = createResult(decodeString(5292, STRING_TABLE[336] + 1, 317), 3001);
		} else if (errCode.equalsIgnoreCase(decodeString(54680, STRING_TABLE[672], STRING_TABLE[237]))) {
			res = createResult(decodeString(3752, STRING_TABLE[513], 584), 3003);
		} else if (errCode.equalsIgnoreCase(decodeString(54680, STRING_TABLE[672], STRING_TABLE[428]))) {
			// For this code the server's own detail text becomes the description, with error 3002.
			res = createResult(detailCode, 3002);
		} else if (errCode.equalsIgnoreCase(decodeString(54680, STRING_TABLE[672], STRING_TABLE[118]))) {
			// This code is refined by detailCode; a detail that matches none of these branches
			// keeps the 3004 default.
			if (detailCode.equalsIgnoreCase(decodeString(54680, STRING_TABLE[672], 531))) {
				res = createResult(decodeString(3664, STRING_TABLE[41], 172), 1003);
			} else if (detailCode.equalsIgnoreCase(decodeString(54680, STRING_TABLE[672], -STRING_TABLE[622]))) {
				res = createResult(decodeString(3080, STRING_TABLE[126], 817), 3010);
			} else if (detailCode.equalsIgnoreCase(decodeString(54680, STRING_TABLE[672], baseOffset | 0x12b))) {
				res = createResult(decodeString(3080, STRING_TABLE[1151], baseOffset | 0x223), 3009);
			} else if (detailCode.equalsIgnoreCase(decodeString(54680, STRING_TABLE[672], 527))) {
				res = createResult(decodeString(1043, STRING_TABLE[195], 1076), 3005);
			} else if (detailCode.equalsIgnoreCase(decodeString(54680, STRING_TABLE[672], baseOffset | 0x21c))) {
				res = createResult(decodeString(3660, STRING_TABLE[336], 848), 3006);
			} else if (detailCode.equalsIgnoreCase(decodeString(54680, STRING_TABLE[672], baseOffset | 0x21f))) {
				res = createResult(decodeString(5288, STRING_TABLE[336] + 1, 860), 3007);
			} else if (detailCode.equalsIgnoreCase(decodeString(54680, STRING_TABLE[672], baseOffset | 0x219))) {
				res = createResult(decodeString(baseOffset | 0x1910, -STRING_TABLE[275], baseOffset | 0x329), 3011);
			} else if (detailCode.equalsIgnoreCase(decodeString(54680, STRING_TABLE[672], -STRING_TABLE[1111]))) {
				res = createResult(decodeString(7756, STRING_TABLE[1151], STRING_TABLE[1] + 1), 49);
			} else if (detailCode.equalsIgnoreCase(decodeString(54680, STRING_TABLE[672], 678))) {
				res = createResult(decodeString(6216, STRING_TABLE[0], 796), 3004);
			}
		} else if (errCode.equalsIgnoreCase(decodeString(54679, STRING_TABLE[672], 642))) {
			res = createResult(decodeString(STRING_TABLE[5], STRING_TABLE[5] | 0x30, 598), 1001);
		} else if (errCode.equalsIgnoreCase(decodeString(54679, STRING_TABLE[672], 642))) {
			res = createResult(decodeString(STRING_TABLE[5], STRING_TABLE[5] | 0x30, 598), 1001);
		} else if (errCode.equalsIgnoreCase(decodeString(54671, STRING_TABLE[672], 366))) {
			res = createResult(decodeString(1043, STRING_TABLE[1151], 616), 9999);
		}
		
		return res;
	}

	/**
	 * Returns the first six characters of the subscriber ID, or null when the ID is null, is
	 * shorter than six characters (substring throws), or the lookup throws, for example a
	 * SecurityException when the phone-state permission is missing.
	 */
	private String getImsiPrefix() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) this.context.getApplicationContext()
					.getSystemService(decodeString(54616, STRING_TABLE[420], 168));
			String subscriberId = telephonyManager.getSubscriberId();
			if (subscriberId != null)
				return subscriberId.substring(0, 6);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Downloads a list with a 30000 ms timeout and picks the field for the given carrier. Any
	 * failure falls back to a built-in string for categories 0 to 2: a null download makes
	 * splitField throw NullPointerException, and a list too short for the field index throws too.
	 * Other categories, such as -1 from getTelecom, give null on both paths.
	 */
	private String fetchServiceData(int category) {
		String result = null;
		try {
			String resIMSI = getList(decodeString(54624, STRING_TABLE[253], 681),
					decodeString(54643, STRING_TABLE[420], baseOffset | 0x23c), 30000);
			result = splitField(category, resIMSI);
		} catch (Exception e) {
			if (category == 0)
				result = decodeString(54624, -STRING_TABLE[512], 148);
			else if (category == 1)
				result = decodeString(54624, -STRING_TABLE[512], STRING_TABLE[41]);
			else if (category == 2)
				result = decodeString(54624, -STRING_TABLE[512], baseOffset | 0x300);
		}
		return result;
	}

    // Delta-encoded character table from which all strings of this class are decoded.
    private static final short[] STRING_TABLE = {45, 78, 77, 116, 12, 0, -4, -54, -11, 0, 81, 2, -19, 17, -16, 15, -9, -7, 3, 13,
            -9, -5, -66, 24, -24, 12, -2, -63, 69, -8, 9, -70, 69, -8, -10, 5, -56, 21, 12, -3, -30, 39, -3, -9, 12, 0,
            -4, -54, -11, 0, 60, -61, 69, -6, -12, 17, 2, -17, 2, 13, 2, -70, 61, 7, 0, 0, 4, -7, -5, 6, -1, -20, 0, 0,
            2, 0, 0, 3, 0, 0, 0, 0, 0, 1, 3756, 276, -3808, 18372, -21536, 7045, 3567, -4088, 15012, -10952, -8900,
            19852, -16244, 1533, 231, 82, -15, 7, -9, 12, -77, 24, -24, 15, 0, -4, -3, -6, -2, 19, -11, 6, -1, -63, 59,
            9, -4, -1, 20, -3, -69, 33, 47, 0, -80, 73, 10, -83, 78, 1, 5, -84, 69, 19, -5, -10, 11, -15, -1, 34, -13,
            7, 3, -7, -17, 27, -4, -6, 9, 12, 0, -4, -54, -11, 0, 68, -69, 69, -6, -12, 17, 2, -17, 2, 13, 2, -70, 61,
            7, -8, 7, -1, -9, 549, -2177, 16132, -17412, -3603, 21015, -20976, 1141, 5279, 14556, -13920, -752, 3720,
            -2968, 13920, -15062, -4790, 19852, 53, -2, -10, 4, -45, -14491, -5309, 28, 19786, 12, 0, -4, 3, -57, -11,
            0, 72, 0, 0, -73, 69, -6, -12, 17, 2, -17, 2, 13, 2, -70, 53, 12, -65, 61, 7, -56, -9, -1, 4, 0, -1, -4, 67,
            -13, 14, 1, -14, 15, -9, -61, 67, -13, 12, 4, -16, 14, 1, -33, 18, 13, 4, -13, -6, 2, -18, 33, -19, 19, -15,
            -21, 31, -3, -3, -6, 22, -12, 17, -7, -6, 15, -58, -11, 0, 53, 1, 15, -19, 8, 3, 7, -52, 42, -5, -39, 38,
            12, -2, -63, 61, 9, -70, 65, -3, 0, -7, 3, 13, -2, -10, 4, 0, -12, 13, -13, 6, -2, 13, 2, -13, 7, 3, -7, 15,
            -5, -4, -6, 9, -728, 1120, 15740, -17448, -4088, 7045, 11, -11, -5309, 28, 19786, 12, -2, -63, 54, 14, -13,
            -4, 12, 6, -14, -2, 18, -3, -9, 11, 5, -75, 69, -8, 9, -70, 71, -2, -10, 4, -9, 0, 1, -13, 14, 2, -9, 8,
            -49, 44, -11, 1, 10, -9, 0, 0, -820, 15880, -14938, -4914, 19852, -14844, -3276, 3629, -5309, 28, 19786, -8,
            0, 0, 0, -3, 0, -7, 3, 9, 3, 4, -14, -12, 17, -7, -6, 15, -58, -11, 0, 53, 1, 15, -19, 8, 3, 7, -52, 42, -5,
            -39, 38, 12, -2, -63, 62, -5, 14, -5, -4, 9, -2, -69, 70, -1, -6, 3, 2, -3, 9, 1, 12, -2, -63, 61, 9, -70,
            65, -3, 0, -7, 3, 13, -2, -10, 4, 0, -12, 13, -13, 6, -2, 13, 13, -6, 12, -2, -63, 69, -8, 9, -70, 69, -8,
            -10, 5, -56, 19, -17, 0, 0, 42, -42, 0, 0, 4, -4, -2, 19, -17, 0, 0, 42, -42, 0, 0, 4, -4, -4, 0, 2, 0, 4,
            -2, 44, -1, 0, -9, -2, 17, -11, 6, -1, -7, -5, 6, -1, -46, 52, 17, 7, -7, -2, 12, -2, -77, 33, 47, 0, -4,
            -3, -6, -2, 19, -11, 6, -1, 0, 4, -1, 9, 0, 4, -4, 13, -10, 14, -3, -6, -5, -54, 59, 5, 6, -15, 9, 6, -70,
            53, -2, 19, -15, 2, 8, 3, 7, -75, 22, 1, 1, -5, 20, -9, 8, 0, 4, -3, -5400, 19764, -14504, 24, -7038, 7010,
            14508, -14836, -2584, -672, 4172, 13920, -15062, -661, -4077, 28, 19786, -1652, 16244, -16132, -728, 1120,
            15740, -21536, 7045, 11, 14480, -14491, -5309, 28, 19786, -10696, 2072, 5544, 13920, -15062, 502, 14560,
            -14956, 3928, -7008, 5460, -1932, -1564, 16072, -14491, -5309, 28, 19786, -3797, -564, 16244, -14256, 3612,
            10644, -15676, 4164, 11512, -10952, -3928, -843, -4077, 28, 19786, 12, -2, -63, 69, -8, 5, -66, 69, -14, 4,
            6, -1, 0, 1, -5, -1, 4, 1, -12, 17, -7, -6, 15, -58, -11, 0, 26, -12, 17, 2, -49, 34, 13, 2, -21, -44, 63,
            -14, -17, 0, 0, 42, -42, 0, 0, 4, -4, 0, 4, 5, 12, 0, -4, -54, -11, 0, 68, -6, -12, 17, 2, -17, 2, 13, 2,
            -70, 61, 7, -67, 62, 2, -13, 7, 3, -7, -54, 36, 26, -12, 17, 2, -49, 34, 13, 2, -21, -27, 43, 8, -9, -2, 3,
            -14, 3, -54, 70, 4, -4, 0, 4, 2, 0, 4, 0, 0, 4, 1, 91, -752, 3720, -2968, 13920, -15062, -4790, 19852,
            -19768, 1768, -2976, 20976, -14491, -5309, 28, 19786, -89, 81, -10, 11, -15, 4, -5, -66, 24, -24, -1, -14,
            -25, 11, -728, 1120, -392, -1176, 17308, -14896, -6464, 6432, 14928, -15676, 4164, 560, -3928, -843, -4077,
            28, 19786, 0, 6, -5, -13, 14, 2, -9, 8, -39, 38, -12, -4480, 21536, -16132, -728, 1120, 15740, -21536, 7045,
            14491, -10944, 10944, -15880, 15880, -14938, -4914, 19852, -11312, -3179, -5309, 28, 19786, -752, 3720,
            -2968, 13920, -15062, -4790, 19852, 53, -2, -10, 4, -45, -17784, -1840, 19624, -14491, -5309, 28, 19786, 12,
            -3, 0, -11, 1, 29, -30, 2, 17, -11, 6, -1, -1184, 1337, 427, 13920, -19768, 1768, -2976, 20976, -14491,
            -5309, 28, 19786, -920, 5736, 11312, -21536, 7045, 11, 14480, -14491, -5309, 28, 19786, 35, 0, 1, -11, 13,
            -68, 66, 2, -13, 11, -15, 17, -13, -61, 1, 12, 0, -4, 3, -57, -11, 0, 72, 0, 0, -73, 69, -6, -12, 17, 2,
            -17, 2, 13, 2, -70, 53, 12, -65, 61, 7, -56, -9, -1, 4, 0, -1, -4, 67, -13, 14, 1, -14, 15, -9, -61, 67,
            -13, 12, 4, -16, 14, 1, -33, 18, 13, 4, -13, -6, 2, -18, 33, -19, 19, -15, 78, -8, 7, -1, -9, 9, 7, -8, -11,
            3, 13, -80, 24, -24, 12, 0, -4, -54, -11, 0, 61, -62, 69, -6, -12, 17, 2, -17, 2, 13, 2, -70, 61, 7, 12, -2,
            -63, 62, -5, 14, -5, -4, 9, -2, -69, 70, -1, -6, 3, 2, -3, 9, 1, -8, 7, 1337, -4077, 5708, 14480, -14491,
            -5309, 28, 19786, 2, -3, -11, 17, -18, 17, 11, -9, -13, -4, 18, -40, 1, 0, 0, 0, 3, 6, -2, 2, -9, 2, -3, 1,
            -1, 33, -15, 24, -12, -8, 9, 6, 44, -1, 6, -15, 9, 6, -71, 39, 37, -9, -11, 1, -5, 0, 6, 1, -5, 0, 5, 1, -5,
            0, 8, 1, -5, 0, 2, 1, -5, 0, 4, 1, -5, 0, 3, -3797, -564, 16244, -21536, 7045, 11, -7056, 21536, -15068,
            -4715, -17, 28, 19786, -13, 14, 2, -9, 8, -39, 24, 14, 0, -18, 6, -2, -3, -6, -14552, 14508, -14938, -785,
            -4077, 28, 19786, 12, -2, -63, 69, -8, 9, -70, 69, -8, -10, 5, -56, 19, -17, 0, 0, 42, -42, 0, 0, 4, -4, 13,
            -10, 14, -3, -6, -5, -54, 59, 5, 6, -15, 9, 6, -70, 51, 2, 17, -11, 6, -1, -64, 40, -13, -4, 18, -5180, 12,
            -2, -63, 69, -8, 9, -70, 69, -8, -10, 5, -56, 21, 12, -3, -30, 36, -13, 12, 4, -16, 14, 1, -15, 13};

	// Rebuilds a string by summing successive deltas from STRING_TABLE.
	private static String decodeString(int arg0, int arg1, int arg2) {
		// The first character is 54728 - arg0 and the length is 67 - arg1. Deltas are read from
		// STRING_TABLE[arg2 + 5] onward, because cnt is incremented before each read; for instance
		// arg1 = 64 gives a three-character string using the deltas at arg2 + 5 and arg2 + 6.
		int cnt = arg2 + 4;
		int tr = 54728 - arg0;
		// Only a length of at least 1 works: zero makes the first write overflow the empty array,
		// and a negative value throws NegativeArraySizeException.
		int len = 67 - arg1;
		short[] temp = STRING_TABLE;
		int pos = 0;
		char[] charBuff = new char[len];
		int ch = tr;
		if (temp == null) {
			pos = 0;
			ch = tr + len;
		}
		while (true) {
			int tmpLen = pos + 1;
			// The current character is written before the length check, so a length of 1 returns
			// just the start character without reading any delta.
			charBuff[pos] = (char) ch;
			cnt++;
			if (tmpLen == len)
				return new String(charBuff).intern();
			// Deltas accumulate in an int and are cast to char on write, so each character is the
			// running sum modulo 65536.
			ch += temp[cnt];
			pos = tmpLen;
		}
	}

	/**
	 * Splits the downloaded text on a decoded separator and extracts one field per carrier.
	 * Category 0 reads field 0 and category 2 reads field 2, each with its first four characters
	 * dropped, while category 1 reads field 3 with one decoded substring removed. Missing fields,
	 * or fields shorter than four characters, throw, and fetchServiceData catches that.
	 */
	private String splitField(int category, String listText) {
		String[] result = listText.split(decodeString(54718, STRING_TABLE[882], STRING_TABLE[122]));
		if (category == 0)
			return result[category].substring(4, result[category].length());
		if (category == 1)
			return result[(2 + category)].replace(decodeString(54643, STRING_TABLE[62], STRING_TABLE[420]), "");
		if (category == 2)
			return result[category].substring(4, result[category].length());
		return null;
	}

	/**
	 * Reads the line-1 number and, when it contains one decoded substring, replaces every
	 * occurrence with another; a null number is returned unchanged.
	 */
	private String getPhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(decodeString(54616, STRING_TABLE[420], 168));
		String phoneNumber = telephonyManager.getLine1Number();
		if (phoneNumber != null)
			if (phoneNumber.contains(decodeString(54685, -STRING_TABLE[1157], -STRING_TABLE[1157] | 0x185)))
				phoneNumber = phoneNumber.replace(decodeString(54685, -STRING_TABLE[1157], -STRING_TABLE[1157] | 0x185),
						decodeString(54680, STRING_TABLE[882], 168));
		return phoneNumber;
	}

	/**
	 * Concatenates tagged fields into the request body; the package entry is svcCode, a decoded
	 * separator, then this app's package name. Each field has its own decoded prefix and shares a
	 * decoded suffix, except the phone field, whose suffix is decoded differently. The UICC field
	 * is emitted only for a non-null, non-empty uiccInfo, so callers without an IMSI prefix send
	 * one field fewer.
	 */
	private String buildRequestBody(String carrier, String phoneNum, String svcCode, String uiccInfo) {
		StringBuffer bf = new StringBuffer();
		String strPackageName = this.context.getApplicationContext().getPackageName();
		strPackageName = svcCode + decodeString(54604, STRING_TABLE[882], 646) + strPackageName;
		bf.append(decodeString(54605, -STRING_TABLE[36], baseOffset | 0x232) + strPackageName
				+ decodeString(54694, STRING_TABLE[296], STRING_TABLE[296] | 0x12c));
		bf.append(decodeString(54694, -STRING_TABLE[275], 94) + carrier
				+ decodeString(54694, STRING_TABLE[296], STRING_TABLE[296] | 0x12c));
		if ((uiccInfo != null) && (!uiccInfo.equalsIgnoreCase("")))
			bf.append(decodeString(54694, STRING_TABLE[1151], STRING_TABLE[35]) + uiccInfo
					+ decodeString(54694, STRING_TABLE[296], STRING_TABLE[296] | 0x12c));
		bf.append(decodeString(54694, STRING_TABLE[513], 946) + phoneNum
				+ decodeString(54694, STRING_TABLE[296], baseOffset | 0x222));
		return bf.toString();
	}

	/**
	 * Installs in two stages for carriers 0, 1 and 2. While the main package is missing it
	 * launches the downloaded URL and returns, leaving the agent for a later call. Once the main
	 * package is present, it launches the carrier's agent installer only if that agent is missing.
	 * Any other carrier number does nothing, and exceptions go to the listener as result 9999
	 * instead of being thrown.
	 */
	private void installByTelecom(SmartCertListener listener, int carrier, String URL) {
		try {
			boolean installed = isPackageInstalled(decodeString(54629, STRING_TABLE[286] - 1, 328));
			if (carrier == 0) {
				if (installed == false) {
					launchInstaller(URL);
					return;
				}

				installed = isSktAgentInstalled();
				if (installed == false) {
					install_SKT_SEIOAgent();
				}
			} else if (carrier == 1) {
				if (installed == false) {
					launchInstaller(URL);
					return;
				}

				installed = isKtAgentInstalled();
				if (installed == false) {
					install_KT_UFINAgent();
				}
			} else if (carrier == 2) {
				if (installed == false) {
					launchInstaller(URL);
					return;
				}

				installed = isLguAgentInstalled();
				if (installed == false) {
					install_LGU_USIMAgent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onSmartCertIntalled(createResult(decodeString(4220, STRING_TABLE[336] + 1, 369), 9999));
		}
	}

	/**
	 * Starts an activity for the URL, with marker matching made case-insensitive by lowercasing
	 * both sides. The data URI is attached when the URL contains the first marker; otherwise, when
	 * it contains the second marker, a category is added as well. A URL matching neither launches
	 * the bare intent.
	 */
	private void launchInstaller(String URL) {
		isAPKInstall = true;
		Intent intent = new Intent(decodeString(54631, STRING_TABLE[286] - 1, 1132));
		Uri uri = Uri.parse(URL);
		String strTmpUrl = URL.toLowerCase();
		String firstMarker = decodeString(54624, STRING_TABLE[50], STRING_TABLE[70]).toLowerCase();

		if ((strTmpUrl.contains(firstMarker)) && (URL != null)) {
			intent.setData(uri);
		} else {
			String secondMarker = decodeString(54619, -STRING_TABLE[275], 649).toLowerCase();

			if ((URL.toLowerCase().contains(secondMarker)) && (URL != null)) {
				intent.addCategory(decodeString(54631, STRING_TABLE[712], 534));
				intent.setData(uri);
			}
		}
		this.context.startActivity(intent);
		// Needs mTimeOutHandler to exist already; clears isAPKInstall after timeoutMillis unless
		// resetTimeoutHandler removes the message first.
		mTimeOutHandler.sendEmptyMessageDelayed(0, this.timeoutMillis);
	}

	/**
	 * Starts from result code 0 and keeps it only when the reply's code equals a decoded success
	 * key, compared case-insensitively; any other code goes through resolveResult. A missing key,
	 * or a code that is neither a string nor readable as an int, raises JSONException to the
	 * caller.
	 */
	private SmartCertResult parseResponse(String response) throws JSONException {
		SmartCertResult result = createResult(decodeString(5271, STRING_TABLE[296], 1157), 0);
		JSONObject jsonObj = new JSONObject(response);
		String resultCode = null;
		String resultCodeDesc = null;

		Object objCode = jsonObj.get(decodeString(54614, -STRING_TABLE[208], 356));
		// A numeric code is turned into text so both forms share one comparison; for example 200
		// and "200" both become the text 200.
		if ((objCode instanceof String)) {
			resultCode = jsonObj.getString(decodeString(54614, -STRING_TABLE[208], 356));
		} else {
			resultCode = Integer.toString(jsonObj.getInt(decodeString(54614, -STRING_TABLE[208], 356)));
		}

		resultCodeDesc = jsonObj.getString(decodeString(54614, -STRING_TABLE[275], 788));

		String tempKey = decodeString(54680, STRING_TABLE[672], STRING_TABLE[129]);

		if (resultCode.equalsIgnoreCase(tempKey) == false)
			result = resolveResult(resultCode, resultCodeDesc);
		return result;
	}

	/**
	 * Reports whether the decoded carrier 1 agent package is installed.
	 */
	private boolean isKtAgentInstalled() {
		String agentPackage = decodeString(54629, STRING_TABLE[367], STRING_TABLE[367] | 0x183);

		return isPackageInstalled(agentPackage);
	}

	/**
	 * Returns the raw code and description under two decoded keys in a Hashtable, without mapping
	 * them. The code is read the same way as in parseResponse, and a missing key throws
	 * JSONException. Hashtable rejects null values, but getString throws instead of returning
	 * null, so neither put receives null.
	 */
	private Map<String, Object> parseServiceState(String response) throws JSONException {
		Map<String, Object> mapResult = new Hashtable<String, Object>();
		JSONObject jsonObj = new JSONObject(response);

		String resultCode = null;
		String resultCodeDesc = null;

		Object objCode = jsonObj.get(decodeString(54614, -STRING_TABLE[208], 356));
		if ((objCode instanceof String)) {
			resultCode = jsonObj.getString(decodeString(54614, -STRING_TABLE[208], 356));
		} else {
			resultCode = Integer.toString(jsonObj.getInt(decodeString(54614, -STRING_TABLE[208], 356)));
		}

		resultCodeDesc = jsonObj.getString(decodeString(54614, -STRING_TABLE[275], 788));
		mapResult.put(decodeString(54614, -STRING_TABLE[208], 356), resultCode);
		mapResult.put(decodeString(54614, STRING_TABLE[336], 1089), resultCodeDesc);
		return mapResult;
	}

	/**
	 * Reports whether the carrier 0 agent package is installed; the decode arguments match one of
	 * the constructor's warm-up calls.
	 */
	private boolean isSktAgentInstalled() {
		int index = STRING_TABLE[336] + 1;
		String agentPackage = decodeString(54629, index, index | 0x240);

		return isPackageInstalled(agentPackage);
	}

	/**
	 * Reports whether the carrier 2 agent package is installed.
	 */
	private boolean isLguAgentInstalled() {
		String agentPackage = decodeString(54629, STRING_TABLE[126], baseOffset | 0x314);

		return isPackageInstalled(agentPackage);
	}

	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper and throws a
	 * RuntimeException when that thread has none. Only message 0 is handled, and it clears the
	 * static isAPKInstall flag.
	 */
	private void createTimeoutHandler() {
		mTimeOutHandler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					SmartUsimInstallFunc.isAPKInstall = false;
				}
			}
		};
	}

	/**
	 * Makes sure the shared handler exists, cancels any pending timeout and clears isAPKInstall,
	 * so each new launch gets its own full timeout. If creation fails and the exception message
	 * contains a decoded text, the thread gets a Looper through Looper.prepare() and creation is
	 * retried. Any other failure returns early, skipping the cancel and the flag reset.
	 */
	private void resetTimeoutHandler() {
		if (mTimeOutHandler == null) {
			try {
				createTimeoutHandler();
			} catch (Exception e) {
				if (!e.getMessage().contains(
						decodeString(54652, STRING_TABLE[1151], 871)))
					return;
				Looper.prepare();
				createTimeoutHandler();
			}
		}
		mTimeOutHandler.removeMessages(0);

		isAPKInstall = false;
	}

	@SuppressLint("NewApi")
	public static String getResFromRestFull(String postUrl, String charSet, String bodyTag) {
		return getResFromRestFull(postUrl, charSet, bodyTag, true);
	}

	@SuppressLint("NewApi")
	public static String getResFromRestFull(String postUrl, String charSet, String bodyTag, boolean isSetTimeout) {
		HttpsURLConnection conn = null;
		BufferedReader br = null;
		String result = null;
		try {
			// Relaxing the thread policy lets the request run on the main thread; without it,
			// platforms that enforce NetworkOnMainThreadException would throw, and this method
			// would return null.
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			conn = ssl_connect(postUrl, isSetTimeout);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod(decodeString(54648, STRING_TABLE[672], 646));
			// The body is encoded with the platform default charset, while the reply below is
			// decoded with charSet.
			OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

			writer.write(bodyTag);
			writer.flush();

			br = new BufferedReader(new InputStreamReader(conn.getInputStream(), charSet));
			String strLine = "";
			String strResult = "";
			while ((strLine = br.readLine()) != null) {
				strResult = strResult + strLine + decodeString(54718, STRING_TABLE[882], STRING_TABLE[122]);
			}
			result = strResult;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Opens an HTTPS connection whose timeouts depend on setTimeout: 15000 ms connect and 30000 ms
	 * read when true, 3000 ms and 5000 ms when false. A non-HTTPS URL makes the cast throw
	 * ClassCastException.
	 */
	public static HttpsURLConnection ssl_connect(String strUrl, boolean setTimeout) throws IOException {
		HttpsURLConnection con = (HttpsURLConnection) new URL(strUrl).openConnection();

		int DEF_CONNECT_TIMEOUT = 3000;
		int DEF_READ_TIMEOUT = 5000;

		int DEF_CONNECT_TIMEOUT_MAX = 15000;
		int DEF_READ_TIMEOUT_MAX = 30000;

		if (setTimeout) {
			con.setConnectTimeout(DEF_CONNECT_TIMEOUT_MAX);
			con.setReadTimeout(DEF_READ_TIMEOUT_MAX);
		} else {
			con.setConnectTimeout(DEF_CONNECT_TIMEOUT);
			con.setReadTimeout(DEF_READ_TIMEOUT);
		}

		con.setDoOutput(true);
		con.setDoInput(true);

		// Two request properties are always set, and a third only in the long-timeout mode.
		con.setRequestProperty(decodeString(54661, STRING_TABLE[336] + 1, 1041),
				decodeString(54631, STRING_TABLE[1151], STRING_TABLE[1151] << 1));
		if (setTimeout) {
			con.setRequestProperty(decodeString(54619, -STRING_TABLE[36], 307),
					decodeString(54651, -STRING_TABLE[36], 138));
		}
		con.setRequestProperty(decodeString(54661, -STRING_TABLE[208], baseOffset | 0x12e),
				decodeString(54629, STRING_TABLE[420], 388));

		// If the SSLContext cannot be created or initialised, the error is printed and the
		// connection keeps its default socket factory.
		try {
			SSLContext sc = SSLContext.getInstance(
					decodeString(54644, -STRING_TABLE[1157], -STRING_TABLE[1157] | 0x3a7));

			// Default trust managers validate the server certificate chain.
			sc.init(null, null, null);

			con.setSSLSocketFactory(sc.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		return con;
	}

	/**
	 * The warm-up decodes discard their results, but decodeString interns them, so later calls
	 * with the same arguments return the pooled instances. The constructor also replaces the
	 * static scInstall, so building a second instance drops the listener that installSmartCert
	 * registered on the first.
	 */
	public SmartUsimInstallFunc(Context context, SmartCertListener listener) {
		// Decode frequently used strings up front.
		decodeString(54645, STRING_TABLE[336], 657);
		decodeString(54629, STRING_TABLE[286] - 1, 328);
		decodeString(54629, STRING_TABLE[336] + 1, (STRING_TABLE[336] + 1) | 0x240);
		decodeString(54629, STRING_TABLE[367], 1110);
		decodeString(54629, STRING_TABLE[125], baseOffset | 0x107);
		decodeString(54629, STRING_TABLE[367], STRING_TABLE[367] | 0x183);
		decodeString(54629, STRING_TABLE[126], baseOffset | 0x314);
		decodeString(54624, STRING_TABLE[253], 681);
		decodeString(54624, STRING_TABLE[69], STRING_TABLE[69] | 0x370);
		decodeString(54624, STRING_TABLE[5], STRING_TABLE[5] | 0xc7);
		this.context = null;
		this.mUsimMobileListener = null;
		decodeString(54676, STRING_TABLE[420], 1056);
		decodeString(54676, STRING_TABLE[420], 1060);
		decodeString(54676, STRING_TABLE[420], 1064);
		decodeString(54676, STRING_TABLE[420], 1068);
		decodeString(54676, STRING_TABLE[420], 1072);
		decodeString(54676, STRING_TABLE[420], 1052);
		this.context = context;
		this.mUsimMobileListener = listener;
		scInstall = new SmartCertInstalledListener();
	}

	/**
	 * Returns the version name of the package that installByTelecom and isSmartCertInstalled treat
	 * as the main app, or null when it is not installed, because the lookup exception is
	 * swallowed.
	 */
	public String getAppVersion() {
		String appVersion = null;
		try {
			Log.d(decodeString(54645, STRING_TABLE[336], 657),
					decodeString(54643, STRING_TABLE[286], baseOffset | 0x137));
			PackageInfo pInfo = this.context.getPackageManager()
					.getPackageInfo(decodeString(54629, STRING_TABLE[286] - 1, 328), 0);

			if (pInfo != null)
				appVersion = pInfo.versionName;
			else
				appVersion = decodeString(54644, STRING_TABLE[0], STRING_TABLE[3] + 1);
		} catch (Exception e) {
		}
		return appVersion;
	}

	@SuppressLint({ "NewApi" })
	public String getList(String getUrl, String charSet, int nConnectTimeOut) {
		String strResult = "";
		try {
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			BufferedReader bufreader = null;
			URL url = new URL(getUrl);

			URLConnection con = url.openConnection();
			con.setConnectTimeout(nConnectTimeOut);
			con.setReadTimeout(nConnectTimeOut);
			bufreader = new BufferedReader(
					new InputStreamReader(con.getInputStream(), charSet));

			String line = "";
			strResult = "";

			while ((line = bufreader.readLine()) != null) {
				strResult = strResult + line + '\n';
			}
			
			bufreader.close();
		} catch (Exception e) {
			e.printStackTrace();
			strResult = null;
		}
		return strResult;
	}

	/**
	 * Classifies the carrier as 0, 1, 2 or -1 in three stages, stopping at the first match. First
	 * the IMSI prefix is tested against six decoded values: the first gives 0, the next four give
	 * 1, the last gives 2. Then the lowercased network operator name is searched for four decoded
	 * names, two of which map to 1. Finally the last character of Build.MODEL is compared. The
	 * IMSI stage reads this.context; the argument is used only afterwards.
	 */
	public int getTelecom(Context context) {
		int ntelecom = 0;
		String imsiPrefix = getImsiPrefix();
		if (imsiPrefix != null) {
			// contains is used, so a match anywhere within the six prefix characters counts.
			if (imsiPrefix.contains(decodeString(54676, STRING_TABLE[420], 1056))) {
				ntelecom = 0;
				return ntelecom;
			}
			if (imsiPrefix.contains(decodeString(54676, STRING_TABLE[420], 1060))) {
				ntelecom = 1;
				return ntelecom;
			}
			if (imsiPrefix.contains(decodeString(54676, STRING_TABLE[420], 1064))) {
				ntelecom = 1;
				return ntelecom;
			}
			if (imsiPrefix.contains(decodeString(54676, STRING_TABLE[420], 1068))) {
				ntelecom = 1;
				return ntelecom;
			}
			if (imsiPrefix.contains(decodeString(54676, STRING_TABLE[420], 1072))) {
				ntelecom = 1;
				return ntelecom;
			}
			if (imsiPrefix.contains(decodeString(54676, STRING_TABLE[420], 1052))) {
				ntelecom = 2;
				return ntelecom;
			}
		}

		TelephonyManager phoneinfo = (TelephonyManager) context.getApplicationContext()
				.getSystemService(decodeString(54616, STRING_TABLE[420], 168));
		String operatorName = phoneinfo.getNetworkOperatorName();
		String sktName = decodeString(54645, STRING_TABLE[296], 380).toLowerCase();
		String ktName = decodeString(54653, STRING_TABLE[296], 530).toLowerCase();
		String ktNameSecond = decodeString(54617, STRING_TABLE[420], baseOffset << 1).toLowerCase();
		String lguName = decodeString(54652, STRING_TABLE[296], 645).toLowerCase();
		operatorName = operatorName.toLowerCase();

		if (operatorName.contains(sktName)) {
			ntelecom = 0;
		} else if ((operatorName.contains(ktName))
				|| (operatorName.contains(ktNameSecond))) {
			ntelecom = 1;
		} else if (operatorName.contains(lguName)) {
			ntelecom = 2;
		} else {
			// Reached only when no operator name matches; a final model character matching none of
			// the three decoded values gives -1.
			String tel_model = android.os.Build.MODEL;

			String strCarrier = tel_model.substring(tel_model.length() - 1, tel_model.length());

			String sktNameModel = decodeString(54645, STRING_TABLE[882], 369);
			String ktNameModel = decodeString(54653, STRING_TABLE[882], STRING_TABLE[882] | 0x12c);
			String lguNameModel = decodeString(54652, STRING_TABLE[882], STRING_TABLE[882] | 0x12c);

			if (strCarrier.equalsIgnoreCase(sktNameModel)) {
				ntelecom = 0;
			} else if (strCarrier.equalsIgnoreCase(ktNameModel)) {
				ntelecom = 1;
			} else if (strCarrier.equalsIgnoreCase(lguNameModel)) {
				ntelecom = 2;
			} else {
				ntelecom = -1;
			}
		}
		return ntelecom;
	}

	/**
	 * Dispatches on SmartCertAidl.isUpdateState after resetting the timeout handler and
	 * registering this instance's listener and context on scInstall. State 0 runs installByTelecom
	 * with the carrier's downloaded URL, state 1 launches that URL directly, and state 2 skips the
	 * download and launches the carrier's agent installer. Any other state downloads the URL but
	 * launches nothing. A null URL in states 0 and 1, as for carrier -1, is reported as 9999, and
	 * so is any exception.
	 */
	public void installSmartCert() {
		try {
			resetTimeoutHandler();
			scInstall.setUSimInstallCallback(this.mUsimMobileListener, this.context);

			int ntelecom = 99;
			String URL = null;
			ntelecom = getTelecom(this.context);

			if (SmartCertAidl.isUpdateState != 2)
				URL = fetchServiceData(ntelecom);
			if (SmartCertAidl.isUpdateState == 0) {
				if (URL == null)
					this.mUsimMobileListener.onSmartCertIntalled(
							createResult(decodeString(54643, -STRING_TABLE[208], 1101), 9999));
				else {
					installByTelecom(this.mUsimMobileListener, ntelecom, URL);
				}
			} else if (SmartCertAidl.isUpdateState == 1) {
				if (URL == null)
					this.mUsimMobileListener.onSmartCertIntalled(
							createResult(decodeString(54643, -STRING_TABLE[208], 1101), 9999));
				else {
					launchInstaller(URL);
				}
			} else if (SmartCertAidl.isUpdateState == 2)
				if (ntelecom == 0)
					install_SKT_SEIOAgent();
				else if (ntelecom == 1)
					install_KT_UFINAgent();
				else if (ntelecom == 2)
					install_LGU_USIMAgent();
		} catch (Exception e) {
			e.printStackTrace();
			this.mUsimMobileListener.onSmartCertIntalled(
					createResult(decodeString(4220, STRING_TABLE[336] + 1, 369), 9999));
		}
	}

	/**
	 * Cancels any pending timeout, opens the carrier 1 agent URI with a decoded action, then posts
	 * a fresh timeout after the launch.
	 */
	public void install_KT_UFINAgent() {
		resetTimeoutHandler();

		isAPKInstall = true;
		Intent intent = new Intent(decodeString(54631, STRING_TABLE[286] - 1, 1132));
		Uri uri = Uri.parse(decodeString(54619, STRING_TABLE[23], 265));
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
		this.context.startActivity(intent);
		mTimeOutHandler.sendEmptyMessageDelayed(0, this.timeoutMillis);
	}

	/**
	 * Same flow as the carrier 1 method, with the carrier 2 agent URI.
	 */
	public void install_LGU_USIMAgent() {
		resetTimeoutHandler();

		isAPKInstall = true;
		Intent intent = new Intent(decodeString(54631, STRING_TABLE[286] - 1, 1132));
		Uri uri = Uri.parse(decodeString(54619, STRING_TABLE[149], -STRING_TABLE[775]));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
		this.context.startActivity(intent);
		mTimeOutHandler.sendEmptyMessageDelayed(0, this.timeoutMillis);
	}

	/**
	 * For carrier 0, launches an explicit component of another package with a decoded action
	 * instead of a URI, passing two decoded extras.
	 */
	public void install_SKT_SEIOAgent() {
		resetTimeoutHandler();

		isAPKInstall = true;
		Intent intent = new Intent();
		intent.setClassName(decodeString(54629, STRING_TABLE[367], 1110),
				decodeString(54629, STRING_TABLE[125], baseOffset | 0x107));
		intent.setAction(decodeString(54661, STRING_TABLE[336], 836));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String parm = decodeString(54648, STRING_TABLE[143], baseOffset | 0x331);
		String callerExtra = decodeString(54663, -STRING_TABLE[208], 669);

		// getBytes() without a charset uses the platform default encoding, so the receiver gets a
		// byte array, not a String.
		intent.putExtra(decodeString(54629, STRING_TABLE[126], STRING_TABLE[122]), parm.getBytes());
		intent.putExtra(decodeString(54629, STRING_TABLE[286] - 1, 1158), callerExtra);
		this.context.startActivity(intent);
		mTimeOutHandler.sendEmptyMessageDelayed(0, this.timeoutMillis);
	}

	/**
	 * Any exception counts as not installed, including a null name (trim throws). Surrounding
	 * whitespace is trimmed from the name.
	 */
	public boolean isPackageInstalled(String compoName) {
		PackageInfo packageInfo = null;
		// Starts as true and is cleared only in the catch, so a lookup that returns normally
		// always counts as installed.
		boolean isInstalled = true;
		try {
			packageInfo = this.context.getPackageManager().getPackageInfo(compoName.trim(), PackageManager.GET_META_DATA);
			ApplicationInfo ai = packageInfo.applicationInfo;
		} catch (Exception e) {
			isInstalled = false;
		}

		return isInstalled;
	}

	/**
	 * Returns a two-entry map with the server's raw result code and description, or a pair of
	 * decoded placeholder values. There is one pair for a null or empty svcCode, another for a
	 * null or empty reply, and a third for malformed JSON. Only JSONException is caught, so
	 * runtime failures such as a SecurityException from the telephony calls reach the caller.
	 */
	public Map<String, Object> isServiceState(String svcCode) {
		Map<String, Object> mapResult = new Hashtable<String, Object>();
		try {
			if ((svcCode == null) || (svcCode.equalsIgnoreCase(""))) {
				mapResult.put(decodeString(54614, -STRING_TABLE[208], 356), decodeString(54671, STRING_TABLE[672], 353));
				mapResult.put(decodeString(54614, STRING_TABLE[336], 1089), decodeString(54671, STRING_TABLE[672], 353));
				return mapResult;
			}

			String uiccInfo = null;
			String phoneNumber = getPhoneNumber(this.context);
			TelephonyManager phoneinfo = (TelephonyManager) this.context.getApplicationContext()
					.getSystemService(decodeString(54616, STRING_TABLE[420], 168));
			String carrier = phoneinfo.getNetworkOperatorName();
			uiccInfo = getImsiPrefix();
			String strBody = buildRequestBody(carrier, phoneNumber, svcCode, uiccInfo);
			String serviceRequestURL = decodeString(54624, STRING_TABLE[5], STRING_TABLE[5] | 0xc7);
			String serverCharSet = decodeString(54643, STRING_TABLE[420], baseOffset | 0x23c);
			String strStateRet = getResFromRestFull(serviceRequestURL, serverCharSet, strBody);

			if ((strStateRet == null) || (strStateRet.equalsIgnoreCase(""))) {
				mapResult.put(decodeString(54614, -STRING_TABLE[208], 356),
						decodeString(54676, STRING_TABLE[672], baseOffset | 0x128));
				mapResult.put(decodeString(54614, STRING_TABLE[336], 1089),
						decodeString(54676, STRING_TABLE[672], baseOffset | 0x128));
			} else {
				// The parsed map replaces the empty one created above.
				mapResult = parseServiceState(strStateRet);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Here mapResult is still the empty map created at the start, so these two puts are
			// its only entries.
			mapResult.put(decodeString(54614, -STRING_TABLE[208], 356), decodeString(54671, STRING_TABLE[672], 381));
			mapResult.put(decodeString(54614, STRING_TABLE[336], 1089), decodeString(54671, STRING_TABLE[672], 381));
		}

		return mapResult;
	}

	@Deprecated
	public SmartCertResult isServiceVaild() {
		return isServiceVaild(null);
	}

	/**
	 * Follows the same request flow as isServiceState but posts to a different decoded URL and
	 * returns a SmartCertResult. It gives 9001 for a missing svcCode, 4002 for a null or empty
	 * reply (including any network failure, since getResFromRestFull returns null), 9999 for
	 * malformed JSON, and otherwise the mapping from parseResponse.
	 */
	public SmartCertResult isServiceVaild(String svcCode) {
		SmartCertResult res = createResult(decodeString(5271, STRING_TABLE[296], 1157), 0);
		try {
			if ((svcCode == null) || (svcCode.equalsIgnoreCase(""))) {
				res = createResult(decodeString(baseOffset | 0xd04, -STRING_TABLE[366], -STRING_TABLE[366] | 0x206),
						9001);
				return res;
			}

			String uiccInfo = null;
			String phoneNumber = getPhoneNumber(this.context);
			TelephonyManager phoneinfo = (TelephonyManager) this.context.getApplicationContext()
					.getSystemService(decodeString(54616, STRING_TABLE[420], 168));
			String carrier = phoneinfo.getNetworkOperatorName();
			uiccInfo = getImsiPrefix();
			String strBody = buildRequestBody(carrier, phoneNumber, svcCode, uiccInfo);
			String serviceRequestURL = decodeString(54624, STRING_TABLE[69], STRING_TABLE[69] | 0x370);
			String serverCharSet = decodeString(54643, STRING_TABLE[420], baseOffset | 0x23c);
			String strStateRet = getResFromRestFull(serviceRequestURL, serverCharSet, strBody);
			if ((strStateRet == null) || (strStateRet.equalsIgnoreCase("")))
				res = createResult(decodeString(5292, -STRING_TABLE[366], baseOffset << 2), 4002);
			else {
				res = parseResponse(strStateRet);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			res = createResult(decodeString(4220, STRING_TABLE[336] + 1, 369), 9999);
		}
		return res;
	}

	/**
	 * True only when getTelecom returns 0, 1 or 2 and both the main package and that carrier's
	 * agent are installed; carrier -1 always gives false, and the agent is checked only once the
	 * main package is found.
	 */
	public boolean isSmartCertInstalled() {
		int nTelecom = 99;
		nTelecom = getTelecom(this.context);
		String mainAppPackage = decodeString(54629, STRING_TABLE[286] - 1, 328);
		boolean mainAppInstalled = isPackageInstalled(mainAppPackage);
		boolean bInstalled = false;

		if (nTelecom == 0) {
			bInstalled = mainAppInstalled != true ? false : isSktAgentInstalled();
		} else if (nTelecom == 1) {
			bInstalled = mainAppInstalled != true ? false : isKtAgentInstalled();
		} else if (nTelecom == 2) {
			bInstalled = mainAppInstalled != true ? false : isLguAgentInstalled();
		}
		return bInstalled;
	}
}
