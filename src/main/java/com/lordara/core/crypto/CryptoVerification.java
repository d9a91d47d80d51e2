/*
 * Switches the Lordara provider between verified and non-verified crypto modes and keeps
 * INISAFECore.cryptoMode in step. Loading the class registers the provider through
 * addAsProvider(false, false) and sets cryptoMode to false. enterNonVerifyMode and
 * enterVerifyMode, called from INISAFECore.setChangeMode, first read the provider's current mode
 * by reflection and act only when it differs from the mode asked for.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CryptoVerification {

	private static boolean nonVerifyMode = false;

	/**
	 * Reads the mode through isProvenMode() for provider 4.1 or the static field mode for 4.0; any
	 * other version or reflection failure yields false.
	 */
	private static boolean isVerifyMode() {
		boolean b = false;
		Class cls = null;

		try {
			cls = Class.forName("com.lordara.provider.crypto.LordaraProvider");

			if(LordaraProvider.VERSION_DOUBLE == 4.1) {
				Method method = cls.getMethod("isProvenMode", null);
				b = Boolean.valueOf(method.invoke(null, null) + "").booleanValue();
				System.out.println("Crypto version 4.1.x 검증모드 상태(false=비검증, true=검증) : " + b);
			} else if(LordaraProvider.VERSION_DOUBLE == 4.0) {
				Field field = cls.getField("mode");
				b = Boolean.valueOf(field.getBoolean(null)  + "").booleanValue();
				System.out.println("Crypto version 4.0.x 검증모드 상태(false=비검증, true=검증)  : " + b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	protected static void enterNonVerifyMode() {

		// nonVerifyMode is set only here and never cleared, so this switch runs at most once per
		// class load.
		if(isVerifyMode() && !nonVerifyMode){
			try {
				LordaraProvider.changeMode();
				INISAFECore.cryptoMode = false;
				nonVerifyMode = true;
				System.out.println("현재 Crypto를 [비검증 모드]로 전환합니다.");
			} catch (NoSuchMethodError e) {
				System.out.println("");
				System.out.println("[Checklist]");
				System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
				System.out.println("Must use over version 1.4 of JDK/JRE.");
				System.out.println("");
			}
		}
	}

	protected static void enterVerifyMode() {

		if(!isVerifyMode()) {
			try {
				LordaraProvider.addAsProvider(true, true);
				INISAFECore.cryptoMode = true;
				System.out.println("현재 Crypto를 [검증 모드]로 전환합니다.");
			} catch (NoSuchMethodError e) {
				System.out.println("");
				System.out.println("[Checklist]");
				System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
				System.out.println("Must use over version 1.4 of JDK/JRE.");
				System.out.println("");
			}
		}
	}



	static {
		LordaraProvider.addAsProvider(false, false);
		INISAFECore.cryptoMode = false;
	}

}
