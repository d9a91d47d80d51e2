/*
 * Holds app-wide state that screens share through the Application object: a title logo, a title
 * message, a certificate UI language and the device's default language. onCreate sets the log
 * level, registers a crypto provider and reads the default language before the framework's own
 * startup runs. The other members are plain getters and setters, and deleteObjectInApplication
 * resets the per-flow values while keeping the default language.
 */
package com.lordara.moasign.client;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.xsafe.util.IniSafeBaseLog;
import com.lordara.xsafe.util.mlog.IniSafeLog;

/**
 * <pre>
 * 어플리케이션 전역 상태(타이틀 로고, 타이틀 메시지, 언어 설정)를 보관
 * </pre>
 */
public class MoaSignApplication extends Application {
	
	/**
	 * EXPIRE DATE 만료날짜 값 설정 정보, 만료일 문자열 
	 * */
	public static final String EXPIRE_DATE = "20140331";
	
	/**
	 *  로그레벨 값 설정 정보
	 * */
	public static final int LOG_LEVEL = 6;	
	
	/** TST(검증)/REAL(실제) 설정 정보 */
	public static final boolean IS_REAL = true;		
	
	/**
	 * ROOTING CHECK 단말기 루팅체크 설정
	 * */	
	public static final boolean IS_REAL_ROOTING_CHECK = true;
	
	/**
	 * 키보드보안(NFilter) 사용 설정
	 * */
	public static final boolean USE_NFilter = true;
	
	/*
	 * 뱅크사인의 타입 정의
	 */
	public static final String BANK_SHINHAN = "shinhan";
	
	/**
	 * certUILanguage is set only by callers, while defaultLanguage is filled in onCreate from the
	 * app resources and survives deleteObjectInApplication.
	 */
	private String certUILanguage;
	private String defaultLanguage;

	private BitmapDrawable titleLogo;
	private String titleMessage;
	
	
	/**
	 *  개발/검증 서버 URL 패턴
	 * */
	public static final String SHINHAN_CARD_HTTP_URL = "((http://tst2-)|(http://dev-))([a-z])+(.cardissuer.example).*";
	/**
	 * Same shape as the HTTP pattern above but for the https scheme, so a caller must test both
	 * patterns to cover either scheme.
	 */
	public static final String SHINHAN_CARD_HTTPS_URL = "((https://tst2-)|(https://dev-))([a-z])+(.cardissuer.example).*";

	/**
	 * Sets the logo, message and certificate UI language back to null; defaultLanguage is kept as
	 * onCreate left it.
	 */
	public void deleteObjectInApplication() {
		this.titleLogo = null;
		this.titleMessage = null;
		this.certUILanguage = null;
	}
	
	public String getCertUILanguage() {
		return certUILanguage;
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	/**
	 * Unwraps the stored drawable to its Bitmap, returning null when no logo has been set.
	 */
	public Bitmap getTileLogo() {
		if(this.titleLogo!=null){
			return this.titleLogo.getBitmap();
		}
		return null;
	}
	
	public Drawable getTitleLogo() {
		return this.titleLogo;
	}
	public String getTitleMessage() {
		return this.titleMessage;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {		
		// Log 설정
		IniSafeBaseLog.setLevel(LOG_LEVEL);

		// 암호 Provider 등록 (CryptoChangeMode 기본값인 비검증 모드)
		LordaraProvider.addAsProvider(false, false);
		
		// 언어 설정
		defaultLanguage = AppUtil.getISO3Locale(getResources());
		// This runs after setLevel, so the message obeys the configured level.
		IniSafeLog.debug("어플리케이션 디폴트 언어 설정 : "+defaultLanguage);
		
		super.onCreate();
		IniSafeLog.info("MoaSignApplication", "onCreate()");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void setCertUILanguage(String certUILanguage) {
		this.certUILanguage = certUILanguage;
	}

	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}

	public void setTitleLogo(BitmapDrawable titleLogo) {
		this.titleLogo = titleLogo;
	}
	
	public void setTitleMessage(String titleMessage) {
		this.titleMessage = titleMessage;
	}
}
