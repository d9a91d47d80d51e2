/*
 * Two static helpers: one derives a hex ID from the SIM serial number and the device ID, and the
 * other maps a keypad type and key index to the image resource name for that key.
 */
package com.quarira.transkey;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ITranskeyCommon {

	public static String GetUniqueID(Context context) {
		String simID = "";
		String IMEI = "";

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		simID = tm.getSimSerialNumber();
		IMEI = tm.getDeviceId();

		// If either value is missing, the result is an empty string rather than a partial ID.
		if (simID == null) {
			return "";
		} else if (IMEI == null) {
			return "";
		}

		int sizeSIM = simID.length();
		int sizeIMEI = IMEI.length();

		// Both inputs are zero-padded into buffers of at least 20 bytes and combined over 20 bytes
		// into Md, which is returned as hex.
		byte Md[] = new byte[20];
		byte SimIDByte[] = new byte[sizeSIM < 20 ? 20 : sizeSIM];
		byte imeiByte[] = new byte[sizeIMEI < 20 ? 20 : sizeIMEI];
		byte Key[] = simID.getBytes();
		byte In[] = IMEI.getBytes();
		System.arraycopy(Key, 0, SimIDByte, 0, sizeSIM);
		System.arraycopy(In, 0, imeiByte, 0, sizeIMEI);
		SSCrypto_SeedCBC.SEEDXor(Md, SimIDByte, imeiByte, 20);
		return TransKeyCipher.asHexString(Md);
	}

	static String[] inputImagePrefixes = new String[] {
			"transkey_input_eng_", "transkey_input_cap_",
			"transkey_input_key_", "transkey_input_sym_",
			"transkey_input_key_" };

	public static String getImageName(int type, int keyID) {
		String resourceName = inputImagePrefixes[0] + "26"; // set Blank image
		int key = 0;
		char decoded;
		StringBuilder b;

		// keyID -4 skips the lookup and keeps the blank name; types 4 to 9 select a table indexed
		// by keyID, and its entry is passed through TransKeyCipher.DEC_WORD and treated as a
		// character.
		if (keyID != -4) {
			switch (type) {
			case 4:
				key = KeypadView.STRING_TABLE4[keyID];
				break;
			case 5:
				key = KeypadView.STRING_TABLE5[keyID];
				break;
			case 6:
				key = KeypadView.STRING_TABLE6[keyID];
				break;
			case 7:
				key = KeypadView.STRING_TABLE7[keyID];
				break;
			case 8:
				key = KeypadView.STRING_TABLE8[keyID];
				break;
			case 9:
				key = KeypadView.STRING_TABLE9[keyID];
				break;
			}

			key = (char) TransKeyCipher.DEC_WORD(key);
			decoded = (char) key;

			// Letters use their offset in the alphabet, so 'c' gives transkey_input_eng_2 and 'C'
			// gives transkey_input_cap_2; digits use keyID itself, not the digit value.
			if (Character.isLowerCase(decoded)) {
				key = key - 97;
				b = new StringBuilder(inputImagePrefixes[0]);
				resourceName = b.append(key).toString();
			} else if (Character.isUpperCase(decoded)) {
				key = key - 65;
				b = new StringBuilder(inputImagePrefixes[1]);
				resourceName = b.append(key).toString();
			} else if (Character.isDigit(decoded)) {
				b = new StringBuilder(inputImagePrefixes[2]);
				resourceName = b.append(keyID).toString();
			} else if (Character.isSpace(decoded)) // blank space
				resourceName = inputImagePrefixes[0] + "26";
			else {

				// Other characters are named by position: keyID 10 to 20 keep the key_ prefix, and
				// keyID 21 and up drop by 11 under sym_, so 25 gives transkey_input_sym_14.
				if (keyID >= 10 && keyID < 21) {
					b = new StringBuilder(inputImagePrefixes[2]);
				} else if (keyID >= 21) {
					keyID = keyID - 11;
					b = new StringBuilder(inputImagePrefixes[3]);
				} else {
					b = new StringBuilder(inputImagePrefixes[3]);
				}

				resourceName = b.append(keyID).toString();
			}
		}
		return resourceName;
	}
}
