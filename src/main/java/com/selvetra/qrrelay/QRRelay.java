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
	Context context = null;

	private RelayConfig config;

	private byte[] certBytes;
	private byte[] keyBytes;

	public QRRelay(String qrdata, String authcode, Context context) throws QRRelayException {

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

		this.requestKeys(authcode, context, "assets");
	}
	
	public QRRelay(String qrdata, String authcode, Context context, String level) throws QRRelayException {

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

		this.requestKeys(authcode, context, level);
	}

	private RelayConfig parseConfig( byte[] config_byte ) {
		RelayConfig config = new RelayConfig();
		int index;

		config.setHeaderByte0(config_byte[0]);
		config.setHeaderByte1(config_byte[1]);
		config.setHeaderByte2(config_byte[2]);

		int epLength = config_byte[3] & 0xff;

		byte[] ep = new byte[epLength];
		System.arraycopy(config_byte, 4, ep, 0, ep.length);
		config.setEndpoint(ep);

		index = 4 + epLength;

		int atLength = config_byte[index] & 0xff;

		byte[] at = new byte[atLength];
		System.arraycopy(config_byte, ++index, at, 0, at.length);
		config.setAuthValue(at);

		index += at.length;
		int skLength = config_byte[index] & 0xff;

		byte[] sk = new byte[skLength];
		System.arraycopy(config_byte, ++index, sk, 0, sk.length);
		config.setSeedKey(sk);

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

			if ( urlparts.getQueryValue() == null )
				urlparts.setQueryValue("");
		}
		return urlparts;
	}

	@SneakyThrows
	private String postWithCertificate( String endpoint, List<BasicNameValuePair> params, String certname, String level ) {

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
		InputStream localTrustStore = null;

		try {
			if ( level.equals("assets") ) {
				AssetManager mg = context.getAssets();
				try {
					localTrustStore = mg.open(certname);
				} catch ( IOException e ) {
					throw new QRRelayException(-3100);
				}

			} else if ( level.equals("base64") ) {
				byte[] keydata_byte = null;
				keydata_byte = com.selvetra.ks.KSBase64.decode(certname);
				if ( keydata_byte == null ) {
					throw new QRRelayException(-3100);
				}
				localTrustStore = new ByteArrayInputStream(keydata_byte);
				
			} else if ( level.equals("hex") ) {
				byte[] keydata_byte = null;
				try {
					keydata_byte = com.selvetra.ks.KSHex.decode(certname);
					localTrustStore  = new ByteArrayInputStream(keydata_byte );
				} catch (Exception e) {
					throw new QRRelayException(-3100);
				}
				
			} else if ( level.equals("pem") ) {
				byte[] keydata_byte = null;
				try {
					keydata_byte = com.selvetra.ks.KSPem.decode(new String(certname));
					localTrustStore = new ByteArrayInputStream(keydata_byte );
				} catch (Exception e) {
					throw new QRRelayException(-3100);
				}
			} else {
				throw new QRRelayException(-3100);
			}
			
		
			trustStore.load(localTrustStore, "qwer1234".toCharArray()); // 마지막 문자열은 패스워드 정보!!!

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
			try {
				if ( localTrustStore != null )
					localTrustStore.close();
			} catch (IOException e) {}
		}
		
		
		// 4. 보안이 적용된 소켓 팩토리 생성
		X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		SSLSocketFactory sf = null;
		
		try {
			sf = new SSLSocketFactory(trustStore);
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

		sf.setHostnameVerifier(hostnameVerifier);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("https", sf, 443)); // https 요청에 위에서 만든 SSLSocketFactory를 사용하도록 설정 

		// 5. HttpClient 객체 생성 
		SingleClientConnManager mgr = new SingleClientConnManager(null, registry);

		DefaultHttpClient httpClient = new DefaultHttpClient(mgr, null);
		HttpParams params_ = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params_, 0x1d4c0); // 서버 접속시 타임아웃 T=120초 
		HttpConnectionParams.setSoTimeout(params_, 0x1d4c0); // 전달받는 데이터 타입아웃 T=120초 

		// 6. 전달할 데이터 설정 
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			byte[] dd = new byte[1024];
			entity.getContent().read(dd);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new QRRelayException(-3106);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 7. HttpPost 객체생성 및 데이터 전송
		HttpPost httppost = new HttpPost(endpoint);
		httppost.setEntity(entity);
		HttpResponse response = null;

		try {
			try {
				response = httpClient.execute(httppost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				throw new QRRelayException(-3107);
			} catch (IOException e) {
				e.printStackTrace();
				if ( e.getMessage().matches(".*No peer certificate.*")) {
					throw new QRRelayException(-3108);
				} else {
					throw new QRRelayException(-3109);
				}
			}

			// 8. 응답 결과 가져오기
			HttpEntity resEntity = response.getEntity();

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
	private void requestKeys(String authcode, Context context, String level) {
		
		UrlParts urlparts = this.parseUrl(new String(config.getEndpoint()));
		urlparts.setQueryName("auth_num");
		urlparts.setQueryValue(new String(config.getAuthValue()));
		
		String endpoint = urlparts.getPath();

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (urlparts.getQueryName() != null) {
			params.add(new BasicNameValuePair(urlparts.getQueryName(),
					urlparts.getQueryValue()));
			try {

				String os_info = "android|" + android.os.Build.VERSION.RELEASE
						+ "|" + android.os.Build.MODEL + "|" + getAppName(context)
						+ "|" + getVersion(context);

				os_info = URLEncoder.encode(os_info, "utf-8");
				params.add(new BasicNameValuePair("os_info", os_info));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			
		}

		String data = postWithCertificate(endpoint, params, authcode, level);
		String[] returnData = data == null ? null : data.split("\t");

		if ((returnData == null) || (returnData.length < 2)) {
			throw new QRRelayException(-3112);
		}

		String code0 = returnData[0];
		String code1 = returnData[1];

		if (!code0.equals("APP0000")) { // 서버에서 요청을 처리하지 못했으면
			throw new QRRelayException(code1);
		}
		byte[] encrypted_data = null;
		try {
			encrypted_data = decryptPayload(com.selvetra.ks.KSHex
					.decode(code1.trim()));
		} catch (KSException e) {
			throw new QRRelayException(-3508);
		}


		int index = 0;
		int len = (encrypted_data[index] & 0xff) * 256
				+ (encrypted_data[++index] & 0xff);
		certBytes= new byte[len];
		System.arraycopy(encrypted_data, ++index, certBytes, 0, certBytes.length);

		index += len;
		len = (encrypted_data[index] & 0xff) * 256
				+ (encrypted_data[++index] & 0xff);
		this.keyBytes = new byte[len];
		System.arraycopy(encrypted_data, ++index, keyBytes, 0, keyBytes.length);
	}

	private byte[] decryptPayload(byte[] data) throws KSException {
		byte[] ivValue = new byte[16];

		for (int i = 0; i < ivValue.length; i++)
			ivValue[i] = 0;

		byte[] de_data = new KSSeed().CBCDecrypt(data, ivValue, config.getSeedKey());
		if (de_data[de_data.length - 1] > 16) {
			throw new KSException(-3506);
		}
		byte[] plain_data = new byte[de_data.length];
		System.arraycopy(de_data, 0, plain_data, 0, de_data.length);

		return plain_data;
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
			return pi.versionName+"_"+pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return "null";
		}
	}
	
	
	
	public byte[] getCertByte() {
		return this.certBytes;
	}
	
	public byte[] getKeyByte() {
		return this.keyBytes;
	}
	
	
	public String getVersion() {
		return "2.0.0";
	}

	public boolean saveCertAndKey(byte[] certbytes, byte[] keybytes, Context context ) {
		boolean ret = false;
		ret = KSCertificateManager.saveCertAndKey(certbytes, keybytes, context);
		return ret;

	}
	
	
}
