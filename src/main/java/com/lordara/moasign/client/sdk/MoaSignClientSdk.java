package com.lordara.moasign.client.sdk;

import android.content.Context;

import com.lordara.core.exception.IniSafeException;
import com.lordara.core.exception.IniSafeRunTimeException;
import com.lordara.moasign.client.sdk.biz.MoaSignPolicyLoader;
import com.lordara.moasign.client.sdk.biz.MoaSignURLDecoder;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.IMoaSignLoadPolicy;
import com.lordara.xsafe.util.IniSafeBaseLog;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;

/**
 * MoaSign Client의 기본 클래스로 초기화 URL을 파싱하여 정책을 설정하고 정책 로더를 초기화한다. <br/>
 * MoaSign Client SDK를 사용하려면 이 클래스의 생성자를 호출해야 한다.
 * @version MoaSign Client SDK Android Version 1.1.10
 */

public class MoaSignClientSdk {

	public static final int LOG_LEVEL_TRACE = 1;
	public static final int LOG_LEVEL_DEBUG = 2;
	public static final int LOG_LEVEL_INFO  = 3;
	public static final int LOG_LEVEL_WARN  = 4;
	public static final int LOG_LEVEL_ERROR = 5;
	public static final int LOG_LEVEL_FATAL = 6;
	public static final int LOG_LEVEL_OFF   = -1;

	/** Default CRL Store Path for Android */
	public static final String CA_CERT_STORE_PATH_PREFIX = "/MoaSign/CACerts/";

	static {
		IniSafeException.initProductName(ProductInfo.PRODUCT_NAME);
		IniSafeException.initProductShortName(ProductInfo.PRODUCT_SHORT_NAME);
		IniSafeException.initProductVersion(ProductInfo.PRODUCT_VERSION);
		IniSafeRunTimeException.initProductName(ProductInfo.PRODUCT_NAME);
		IniSafeRunTimeException.initProductShortName(ProductInfo.PRODUCT_SHORT_NAME);
		IniSafeRunTimeException.initProductVersion(ProductInfo.PRODUCT_VERSION);
	}

	private String url = "";
	private MoaSignPolicyLoader policyLoader = null;
	private MoaSignPolicy policy = null;
	private String charSet = "EUC-KR";

	/**
	 * MoaSign Client SDK 초기화를 위한 생성자로서 MoaSign Client가 동작하는 장치의 디렉토리 경로를 지정할 수 있다.<br/>
	 * MoaSign Client SDK 초기화에 필요한 기본 설정을 담고 있는 초기화 URL을 전달해야 한다.<br/>
	 * MoaSign Client SDK가 사용하는 디렉토리는 다음과 같다.
	 * <ul>
	 *    <li>CRL/ARL 저장 디렉토리 = {context.getFilesDir().getAbsolutePath()}/MoaSign/CACerts/</li>
	 * </ul>
	 * @param context 안드로이드 Context
	 * @param initializeUrl 초기화 URL
	 */
	public MoaSignClientSdk(Context context, String initializeUrl) {
		IniSafeLog.trace("MoaSignClientSdk", "MoaSignClientSdk");
		url = initializeUrl;
		IniSafeLog.debug("url: " + url);

		policyLoader = new MoaSignPolicyLoader();
		policy = new MoaSignPolicy();

		// Default Path 초기화
		String caCertStorePath = context.getFilesDir().getAbsolutePath() + CA_CERT_STORE_PATH_PREFIX;
		policy.setString("CaCertStorePath", caCertStorePath);
		IniSafeLog.debug("caCertStorePath: " + caCertStorePath);

		// Url Parsing
		parseUrl();
	}

	/**
	 * MoaSign Client SDK 초기화를 위한 생성자로서 MoaSign Client가 동작하는 장치의 디렉토리 경로를 지정할수 있다.<br/>
	 * MoaSign Client SDK 초기화에 필요한 기본 설정을 담고 있는 초기화 URL을 전달해야 한다.
	 * MoaSign Client SDK가 사용하는 디렉토리는 다음과 같다.
	 * <ul>
	 *     <li>CRL/ARL 저장 디렉토리 = {caCertStorePath}</li>
	 * </ul>
	 * @param caCertStorePath CA/CRL이 저장될 디렉토리 경로
	 * @param initializeUrl 초기화 URL
	 */
	public MoaSignClientSdk(String caCertStorePath, String initializeUrl) {
		IniSafeLog.trace("MoaSignClientSdk", "MoaSignClientSdk");
		url = initializeUrl;
		IniSafeLog.debug("url: " + url);

		policyLoader = new MoaSignPolicyLoader();
		policy = new MoaSignPolicy();

		// Default Path 초기화
		policy.setString("CaCertStorePath", caCertStorePath);
		IniSafeLog.debug("caCertStorePath: " + caCertStorePath);

		// Url Parsing
		parseUrl();
	}

	private void parseUrl() {
		try {
			IniSafeLog.trace("MoaSignClientSdk", "parseUrl");
			String mUrl = url;

			if ((null == mUrl) || (mUrl.trim().equals(""))) {
				IniSafeLog.error("URL is null");
				String description = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.FCD_1000);
				throw new MoaSignClientSdkException(new NullPointerException("URL is null"), MoaSignClientSdkException.FCD_1000, description);
			}

			try {
				URI uri = new URI(mUrl);
				mUrl = uri.getRawQuery();
				if (mUrl == null) {
					mUrl = "";
				}
				url = mUrl;
				IniSafeLog.debug("mUrl: " + mUrl);
			} catch (URISyntaxException e) {
				IniSafeLog.error("URI: [" + mUrl + "]", e);
				String description = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.FCD_1001);
				throw new MoaSignClientSdkException(e, MoaSignClientSdkException.FCD_1001, description);
			}

			parseQuery();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/** url 에 남은 query 의 k=v 를 charSet 으로 디코딩해 정책에 넣는다. */
	private void parseQuery() {
		String mUrl = url;
		{
			int pos = 0;
			StringTokenizer st = new StringTokenizer(mUrl, "&");
			while (st.hasMoreElements()) {
				String token = st.nextToken();

				pos = token.indexOf("=");

				if (pos != -1) {
					String key = token.substring(0, pos);
					String value = token.substring(pos+1);

					value = MoaSignURLDecoder.decode(value, this.charSet);

					IniSafeLog.debug(key + ": " + value);

					policy.setString(key, value);
				}
			}
		}
	}

	public MoaSignPolicy getMoaSignPolicy() { return policy; }

	/**
	 * 정책을 로드하고, 그 결과를 전달받은 IMoaSignLoadPolicy로 넘긴다.
	 *
	 * @param ilpa 정책 로드 결과를 전달받을 IMoaSignLoadPolicy
	 */
	public void loadPolicy(IMoaSignLoadPolicy ilpa) {
		IniSafeLog.trace("loadPolicy");
		policyLoader.appStartNoti(policy);
		policyLoader.loadPolicy(policy, new PolicyForwarder(this, ilpa));
	}

	/**
	 * URL 정보를 읽기위해 문자셋을 지정한다.
	 *
	 * @param charSet URL 디코딩에 사용할 문자셋
	 */
	public void setCharSet(String charSet) {
		IniSafeLog.trace("Set CharSet: " + charSet);
		this.charSet = charSet;
		policyLoader.setCharSet(this.charSet);
		// 생성자에서 기본 문자셋으로 읽은 URL 값을 새 문자셋으로 다시 읽는다.
		parseQuery();
	}

	public void setLogLevel(int level) {
		IniSafeLog.trace("Set LogLevel: " + level);
		IniSafeBaseLog.setLevel(level);
	}

	// 검사 예외를 throws 선언 없이 그대로 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
