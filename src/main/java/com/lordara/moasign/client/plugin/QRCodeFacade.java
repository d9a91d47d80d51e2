/*
 * Supports QR scanning in two independent ways. It builds a scan Intent for the ZXing capture
 * activity in QR mode, and it initializes the certificate library with a two-step fallback: first
 * the context-based init, then the no-argument init. Initialization reports true only when one of
 * those steps returns its expected success code.
 */
package com.lordara.moasign.client.plugin;

import android.content.Context;
import android.content.Intent;

import com.lordara.xsafe.util.mlog.IniSafeLog;
import com.selvetra.ks.KSCertificateManager;
import com.selvetra.kslog.KSLog;

/**
 * QRCode Facade
 * 
 */
public class QRCodeFacade {
	
	public static final int QRCODE_REQUEST = 50;
	
	public static Intent getScanIntent(Context appender){
		Intent scanWithZxing = new Intent("com.google.zxing.client.android.SCAN");
		scanWithZxing.addCategory(Intent.CATEGORY_DEFAULT);
		// setClassName with a Context uses that context's package name, so CaptureActivity must
		// live in the calling app's package.
		scanWithZxing.setClassName(appender, "com.google.zxing.client.android.CaptureActivity");
		scanWithZxing.putExtra("SCAN_MODE", "QR_CODE_MODE");
		
		return scanWithZxing;
	}
	
	/**
	 * QR코드 라이브러리 초기화
	 */
	public static boolean initLibrary(Context appender){
		KSLog.FLAG = false;
		String strInitDesc = "";
		
		// Success is signalled by the negative code -3700. Any other value falls through to the
		// system-path attempt.
		int successCode = KSCertificateManager.libInitialize(appender);
		
		// -3700: App 설치경로 기준 초기화 성공
		if(successCode == -3700){
			strInitDesc = "Native Init From Context Result = Success : App 설치경로 네이티브 경로지정 성공";
		}else{
			successCode = KSCertificateManager.libInitialize();
			
			// -3701: System 경로 기준 초기화 성공
			if(successCode == -3701){
				strInitDesc = "Native Init From System Result = Success : System 네이티브 경로지정 성공";
			}else{
				strInitDesc = "Native Init From Path Result = Fail : 네이티브 경로지정 실패";
				IniSafeLog.warn(strInitDesc);
				// On failure it returns without the info log, so only the warning is written.
				return false;
			}
		}
		IniSafeLog.info(strInitDesc);
		
		return true;
	}
}
