/*
 * Turns a Base64 QR string into a certificate and private key fetched from a server. Each
 * constructor Base64-decodes the string, passes it through the native qrdecrypt into a 1000-byte
 * buffer, and parseConfig splits the result into the endpoint, auth value and seed key held in
 * config. requestKeys then posts the auth value and device info over HTTPS, trusting a BKS trust
 * store read according to sourceType. It decrypts the hex reply with the seed key into certBytes
 * and keyBytes. Failures surface as QRRelayException, mostly with a negative code, and the getters
 * only hold data once a constructor has returned.
 */
package com.selvetra.qrrelay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.KSException;
import com.selvetra.ks.KSNative;
import com.selvetra.ks.KSSeed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class QRRelay {
	/**
	 * Kept so postWithCertificate can open asset files without taking the context as a parameter.
	 */
	Context context = null;

	private RelayConfig config;

	/**
	 * Filled only at the end of requestKeys, from the decrypted server payload.
	 */
	private byte[] certBytes;
	private byte[] keyBytes;

	/**
	 * Runs the same pipeline as the four-argument constructor, with trustStoreSource read as the
	 * name of an asset file.
	 */
	public QRRelay(String qrdata, String trustStoreSource, Context context) throws QRRelayException {

		this.context = context;

		byte[] inputData;
		try {
			String b64data = qrdata.trim();
			// Any decode failure, including a NullPointerException from a null qrdata, is reported
			// as -3113.
			inputData = com.selvetra.ks.KSBase64.decode(b64data);
		} catch (Exception e) {
				e.printStackTrace();
				throw new QRRelayException(-3113);
		}

		// The native call writes into this fixed 1000-byte buffer and returns how many of its
		// bytes are valid.
		byte[] extracted = new byte[1000];

		int len = KSNative.getInstance().qrdecrypt(extracted, inputData, inputData.length);
		// A negative length means the native decryption failed.
		if ( len == -1 || len < 0 ) {
			throw new QRRelayException(-3113);
		}

		byte[] decrypt = new byte[len];

		// Trimmed to the exact length so parseConfig never sees the unused tail of the buffer.
		System.arraycopy(extracted, 0, decrypt, 0, len);

		this.config = this.parseConfig(decrypt);

		this.requestKeys(trustStoreSource, context, "assets");
	}
	
	/**
	 * sourceType chooses how trustStoreSource is read: "assets", "base64", "hex" or "pem". Any
	 * other value fails with -3100 once requestKeys reaches postWithCertificate.
	 */
	public QRRelay(String qrdata, String trustStoreSource, Context context, String sourceType) throws QRRelayException {

		this.context = context;

		byte[] inputData;
		try {
			String b64data = qrdata.trim();
			inputData = com.selvetra.ks.KSBase64.decode(b64data);
		} catch (Exception e) {
				e.printStackTrace();
				throw new QRRelayException(-3113);
		}

		byte[] extracted = new byte[1000];

		int len = KSNative.getInstance().qrdecrypt(extracted, inputData, inputData.length);
		if ( len == -1 || len < 0 ) {
			throw new QRRelayException(-3113);
		}

		byte[] decrypt = new byte[len];

		System.arraycopy(extracted, 0, decrypt, 0, len);

		this.config = this.parseConfig(decrypt);

		this.requestKeys(trustStoreSource, context, sourceType);
	}

	/**
	 * Layout is three header bytes, then three fields, each prefixed by a one-byte length (0–255).
	 * For example, with 05 at index 3, the endpoint takes indexes 4–8. With 02 at index 9, the
	 * auth value takes 10–11. With 10 at index 12, the seed key takes 13–28. Truncated input makes
	 * the indexing or arraycopy throw an unchecked exception, which the constructors do not catch.
	 */
	private RelayConfig parseConfig( byte[] configBytes ) {
		RelayConfig config = new RelayConfig();
		int index;

		config.setHeaderByte0(configBytes[0]);
		config.setHeaderByte1(configBytes[1]);
		config.setHeaderByte2(configBytes[2]);

		// Masking with 0xff keeps lengths of 128 and above positive instead of negative.
		int epLength = configBytes[3] & 0xff;

		byte[] endpoint = new byte[epLength];
		System.arraycopy(configBytes, 4, endpoint, 0, endpoint.length);
		config.setEndpoint(endpoint);

		index = 4 + epLength;

		int atLength = configBytes[index] & 0xff;

		byte[] authValue = new byte[atLength];
		System.arraycopy(configBytes, ++index, authValue, 0, authValue.length);
		config.setAuthValue(authValue);

		index += authValue.length;
		int skLength = configBytes[index] & 0xff;

		byte[] seedKey = new byte[skLength];
		System.arraycopy(configBytes, ++index, seedKey, 0, seedKey.length);
		config.setSeedKey(seedKey);

		return config;
	}

	private UrlParts parseUrl( String url) {
		UrlParts urlparts = new UrlParts();
		if ( url == null ) {
			return null;
		}

		int keyIndex = url.indexOf("?");
		if ( keyIndex < 0 ) {
			// 파라미터가 없는 경우 처리
			urlparts.setPath(url);

		} else {
			// 파라미터가 있는 경우 처리
			urlparts.setPath(url.substring(0, keyIndex));

			String token = url.substring(keyIndex);
			int i = token.indexOf("=");
			if ( i != -1 ) {
				urlparts.setQueryName(token.substring(0, i));
				urlparts.setQueryValue(token.substring(i + 1));
			}

			// Without '=', the value becomes "" but the name stays null.
			if ( urlparts.getQueryValue() == null )
				urlparts.setQueryValue("");
		}
		return urlparts;
	}

	@SneakyThrows
	private String postWithCertificate( String endpoint, List<BasicNameValuePair> params, String trustStoreSource, String sourceType ) {

		String responseString = null;
		
		// 1. Keystore 가져오기 
		KeyStore trustStore = null;
		try {
			trustStore = KeyStore.getInstance("BKS");
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw new QRRelayException(-3104);
		}
		
		// 2. KeyStore안에 InputStream으로 해당 bks 파일의 내용을 불러오기 
		InputStream trustStoreStream = null;

		try {
			// A null sourceType throws NullPointerException here, which none of these catch blocks
			// handle.
			if ( sourceType.equals("assets") ) {
				AssetManager assets = context.getAssets();
				try {
					trustStoreStream = assets.open(trustStoreSource);
				} catch ( IOException e ) {
					throw new QRRelayException(-3100);
				}

			} else if ( sourceType.equals("base64") ) {
				byte[] trustStoreBytes = null;
				trustStoreBytes = com.selvetra.ks.KSBase64.decode(trustStoreSource);
				// A null decode result is treated like an unreadable asset and reported as -3100.
				if ( trustStoreBytes == null ) {
					throw new QRRelayException(-3100);
				}
				trustStoreStream = new ByteArrayInputStream(trustStoreBytes);
				
			} else if ( sourceType.equals("hex") ) {
				byte[] trustStoreBytes = null;
				try {
					trustStoreBytes = com.selvetra.ks.KSHex.decode(trustStoreSource);
					trustStoreStream  = new ByteArrayInputStream(trustStoreBytes );
				} catch (Exception e) {
					throw new QRRelayException(-3100);
				}
				
			} else if ( sourceType.equals("pem") ) {
				byte[] trustStoreBytes = null;
				try {
					trustStoreBytes = com.selvetra.ks.KSPem.decode(trustStoreSource);
					trustStoreStream = new ByteArrayInputStream(trustStoreBytes );
				} catch (Exception e) {
					throw new QRRelayException(-3100);
				}
			} else {
				throw new QRRelayException(-3100);
			}
			
		
			trustStore.load(trustStoreStream, "qwer1234".toCharArray()); // 마지막 문자열은 패스워드 정보!!!

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new QRRelayException(-3102);
		} catch (CertificateException e) {
			e.printStackTrace();
			throw new QRRelayException(-3101);
		} catch (IOException e) {
			e.printStackTrace();
			throw new QRRelayException(-3100);
		} finally {
			// The stream is closed whether loading succeeded or not, and close errors are ignored.
			try {
				if ( trustStoreStream != null )
					trustStoreStream.close();
			} catch (IOException e) {}
		}
		
		
		// 4. 보안이 적용된 소켓 팩토리 생성
		X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		SSLSocketFactory socketFactory = null;
		
		try {
			// The loaded store becomes the trust material, so the server certificate must verify
			// against it.
			socketFactory = new SSLSocketFactory(trustStore);
		} catch (KeyManagementException e) {
			e.printStackTrace();
			throw new QRRelayException(-3103);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new QRRelayException(-3102);
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw new QRRelayException(-3104);
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
			throw new QRRelayException(-3105);
		}

		socketFactory.setHostnameVerifier(hostnameVerifier);

		SchemeRegistry registry = new SchemeRegistry();
		// Only the https scheme is registered, with 443 as the default port.
		registry.register(new Scheme("https", socketFactory, 443)); // https 요청에 위에서 만든 SSLSocketFactory를 사용하도록 설정 

		// 5. HttpClient 객체 생성 
		SingleClientConnManager connectionManager = new SingleClientConnManager(null, registry);

		DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, null);
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 0x1d4c0); // 서버 접속시 타임아웃 T=120초 
		HttpConnectionParams.setSoTimeout(httpParams, 0x1d4c0); // 전달받는 데이터 타입아웃 T=120초 

		// 6. 전달할 데이터 설정 
		UrlEncodedFormEntity entity = null;
		try {
			// Parameters are sent as an application/x-www-form-urlencoded body in UTF-8.
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			byte[] content = new byte[1024];
			entity.getContent().read(content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new QRRelayException(-3106);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 7. HttpPost 객체생성 및 데이터 전송
		HttpPost httpPost = new HttpPost(endpoint);
		httpPost.setEntity(entity);
		HttpResponse response = null;

		// The outer try makes sure the connection manager is shut down on every path, including
		// the exception throws.
		try {
			try {
				response = httpClient.execute(httpPost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				throw new QRRelayException(-3107);
			} catch (IOException e) {
				e.printStackTrace();
				// Transport errors whose message contains "No peer certificate" get -3108, and all
				// others get -3109.
				if ( e.getMessage().matches(".*No peer certificate.*")) {
					throw new QRRelayException(-3108);
				} else {
					throw new QRRelayException(-3109);
				}
			}

			// 8. 응답 결과 가져오기
			HttpEntity resEntity = response.getEntity();

			// A missing entity leaves responseString null, which requestKeys reports as -3112.
			if (resEntity != null) {
				try {
					responseString = EntityUtils.toString(resEntity, "utf-8"); // 접속 결과값을 responseString 변수에 담음!!!
				} catch (ParseException e) {
					e.printStackTrace();
					throw new QRRelayException(-3111);
				} catch (IOException e) {
					e.printStackTrace();
					throw new QRRelayException(-3110);
				}
			}
		} finally {
			// 9. 리소스 종료
			httpClient.getConnectionManager().shutdown();
		}

		return responseString;
	}
	
	
	
	/**
	 * 인증키를 넘겨주며 인증서 발급을 요청한다.
	 * */
	@SneakyThrows
	private void requestKeys(String trustStoreSource, Context context, String sourceType) {
		
		// The endpoint bytes are decoded with the platform default charset, and only the path part
		// survives.
		UrlParts urlparts = this.parseUrl(new String(config.getEndpoint()));
		// The name and value are overwritten, so the request always sends auth_num set to the auth
		// value from the QR data.
		urlparts.setQueryName("auth_num");
		urlparts.setQueryValue(new String(config.getAuthValue()));
		
		String endpoint = urlparts.getPath();

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// This is always true after setQueryName above, so both auth_num and os_info are sent.
		if (urlparts.getQueryName() != null) {
			params.add(new BasicNameValuePair(urlparts.getQueryName(),
					urlparts.getQueryValue()));
			try {

				// Gives a form like "android|<release>|<model>|<app
				// label>|<versionName>_<versionCode>".
				String osInfo = "android|" + android.os.Build.VERSION.RELEASE
						+ "|" + android.os.Build.MODEL + "|" + getAppName(context)
						+ "|" + getVersion(context);

				// The value is URL-encoded here and encoded again by UrlEncodedFormEntity, so the
				// server receives it encoded twice.
				osInfo = URLEncoder.encode(osInfo, "utf-8");
				params.add(new BasicNameValuePair("os_info", osInfo));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			
		}

		String data = postWithCertificate(endpoint, params, trustStoreSource, sourceType);
		// The reply is tab-separated: a status code first, then the body.
		String[] returnData = data == null ? null : data.split("\t");

		if ((returnData == null) || (returnData.length < 2)) {
			throw new QRRelayException(-3112);
		}

		String status = returnData[0];
		String body = returnData[1];

		// For any status other than APP0000, the exception carries the server's body text instead
		// of a numeric code.
		if (!status.equals("APP0000")) { // 서버에서 요청을 처리하지 못했으면
			throw new QRRelayException(body);
		}
		byte[] payload = null;
		try {
			// The body is hex ciphertext, and hex or SEED errors become -3508.
			payload = decryptPayload(com.selvetra.ks.KSHex
					.decode(body.trim()));
		} catch (KSException e) {
			throw new QRRelayException(-3508);
		}


		int index = 0;
		// The payload holds two fields, each prefixed by a big-endian 16-bit length, with the
		// certificate first and the key second. With 01 02 at the start, the certificate is
		// 1*256+2 = 258 bytes from index 2. The key length is then read at 260–261, and the key
		// starts at 262.
		int len = (payload[index] & 0xff) * 256
				+ (payload[++index] & 0xff);
		certBytes= new byte[len];
		System.arraycopy(payload, ++index, certBytes, 0, certBytes.length);

		index += len;
		len = (payload[index] & 0xff) * 256
				+ (payload[++index] & 0xff);
		this.keyBytes = new byte[len];
		System.arraycopy(payload, ++index, keyBytes, 0, keyBytes.length);
	}

	/**
	 * Decrypts with SEED in CBC mode, using a 16-byte zero IV and the seed key parsed from the QR
	 * data.
	 */
	private byte[] decryptPayload(byte[] data) throws KSException {
		byte[] ivValue = new byte[16];

		for (int i = 0; i < ivValue.length; i++)
			ivValue[i] = 0;

		byte[] decrypted = new KSSeed().CBCDecrypt(data, ivValue, config.getSeedKey());
		// A last byte above 16 is rejected as -3506. The byte is compared as signed, so values of
		// 0x80 and above pass. Trailing bytes are kept in the returned copy, and requestKeys
		// ignores them because it reads only the length-prefixed fields.
		if (decrypted[decrypted.length - 1] > 16) {
			throw new KSException(-3506);
		}
		byte[] plain = new byte[decrypted.length];
		System.arraycopy(decrypted, 0, plain, 0, decrypted.length);

		return plain;
	}

	/**
	 * 앱이름을 돌려준다.
	 * @param context 프로그램 컨텍스트
	 * @return String 앱이름
	 * **/
	public static String getAppName(Context context) {
		PackageManager pm = null;
		ApplicationInfo appInfo = null;
		pm = context.getPackageManager();
		appInfo = context.getApplicationInfo();

		return (String) pm.getApplicationLabel(appInfo);
	}

	/**
	 * 프로그램의 버전을 돌려준다.
	 * @param context 프로그램 컨텍스트
	 * @return String 프로그램 버전
	 * */
	public static String getVersion(Context context) {
		ApplicationInfo appInfo = context.getApplicationInfo();
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(appInfo.packageName, 0);
			// Gives e.g. "1.2_12" for versionName "1.2" and versionCode 12.
			return pi.versionName+"_"+pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns the literal string "null" rather than a null reference.
			return "null";
		}
	}
	
	
	
	public byte[] getCertByte() {
		return this.certBytes;
	}
	
	public byte[] getKeyByte() {
		return this.keyBytes;
	}
	
	
	/**
	 * Reports this library's version, unlike the static getVersion(Context), which reports the
	 * host app.
	 */
	public String getVersion() {
		return "2.0.0";
	}

	/**
	 * The bytes are passed in explicitly, so callers supply getCertByte() and getKeyByte()
	 * themselves.
	 */
	public boolean saveCertAndKey(byte[] certbytes, byte[] keybytes, Context context ) {
		return KSCertificateManager.saveCertAndKey(certbytes, keybytes, context);

	}
	
	
}
