/*
 * Builds the URL-encoded key=value strings a client sends to a server, and decrypts the server's
 * replies with the matching session key. Every makeIniPluginData and makeIniPluginDataExt overload
 * fills in missing values, loads the certificates and PIN it needs, and ends in
 * buildPluginDataCore. That method checks the server certificate against a CA until a check
 * succeeds, picks or derives a session key, and appends fields whose set and encoding depend on
 * the vf string ("0", "1", "10", "11", "21") and on innerVersion. Keys are kept per session id in
 * the sessions map, while the last id, key and IV also live in fields. So Decrypt, IDecrypt,
 * ReSession and vf21forIdecrypt only work after a build on the same instance. For vf 21, the R1
 * value a build stores in r1Map must still be there when vf21forIdecrypt checks the server's
 * answer; that call then switches the session to R1-derived keys.
 */
package com.lordara.xsafe.iniplugin;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.crypto.INISecureRandom;
import com.lordara.core.crypto.INISignature;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.pki.util.Base64Util;
import com.lordara.xsafe.INISAFEXSAFE;
import com.lordara.xsafe.cert.CertUtil;
import com.lordara.xsafe.cert.CertificateManager;
import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.cert.INIXSAFEProtocolException;
import com.lordara.xsafe.cert.KeyPadCipher;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.SecretKey;

/**
 * Holds three kinds of fields: fixed transformation names, public default algorithm names that the
 * short overloads pass on, and per-call state that builds write and the decrypt methods read.
 */
public class INIPluginDataHandler {
	/**
	 * Bare transformation used for RSA encryption whenever the key-exchange algorithm is null, for
	 * example in every vf 0 and vf 1 request.
	 */
	private static String rsaAlg = "RSA";
	/**
	 * Full SEED transformation used for the vf 0/1 data field, for every timestamp and for all
	 * decryption. Its algorithm part ("SEED", via stripAlgMode) names the cipher for new session
	 * keys.
	 */
	private static String symTransform = "SEED/CBC/PKCS5Padding";
	public static INISAFEXSAFE xsafe_logger = new INISAFEXSAFE();

	/**
	 * Default symmetric name passed on by the short overloads. toTransformName maps "SEED-CBC" to
	 * the full transformation before use.
	 */
	public String symAlg = "SEED-CBC";
	/**
	 * Default key-exchange name. "RSA15" selects PKCS#1 v1.5 padding, "RSA20" and "RSA21" select
	 * the two OAEP paddings, and any other non-null name is rejected.
	 */
	public String keyExAlg = "RSA15";
	/**
	 * Hash name passed to the cipher only on the OAEP paths; the PKCS#1 v1.5 and null paths ignore
	 * it.
	 */
	public String keyExHash = "SHA1";

	/**
	 * Default signature name. It is replaced by "kcdsa1" whenever the client certificate carries a
	 * KCDSA public key.
	 */
	public String signAlg = "RSA15";
	/**
	 * Default signature hash. For "kcdsa1", signData accepts "SHA1" and "SHA256", and treats
	 * anything else as HAS160.
	 */
	public String sigHashAlg = "SHA1";
	/**
	 * Last key made by createSessionKey, createSessionKeyFromSecret or ReSession. Decrypt(byte[])
	 * falls back to it only while the sessionId field is still null.
	 */
	private SecretKey sessionKey = null;
	/**
	 * Set to vf at the start of every build, before any key is created, so that the Session
	 * objects made during that build record the right protocol.
	 */
	private String protocolVersion = null;
	/**
	 * Copy of the innerVersion of the current build. A value of 100 or more selects the
	 * pre-master-secret key derivation.
	 */
	private int innerVersion = 0;
	/**
	 * 16-byte IV used by encryptBytes and encryptTimestamp. Each build resets it to this constant,
	 * and createSessionKeyFromSecret replaces it with the second half of a SHA-256 digest for that
	 * build.
	 */
	private byte[] iv = "LORDARA PLUGIN..".getBytes();
	/**
	 * Maps session id to Session. Created by every constructor, so a null map cannot occur on a
	 * constructed instance.
	 */
	private HashMap sessions = null;
	/**
	 * Id of the last session whose key was created here. Decrypt(byte[]) and ReSession act on this
	 * id.
	 */
	private String sessionId = null;
	/**
	 * Server time lookup timeout in milliseconds. 0 keeps the time manager's own default.
	 */
	private int serverTimeout = 0;
	/**
	 * Set by the first successful CA signature check. From then on buildPluginDataCore skips the
	 * CA check for every later server certificate given to this instance.
	 */
	private boolean caChecked = false;
	/**
	 * When true, the timeStamp argument must itself be Base64 time text. It is used directly
	 * instead of being fetched from a server or replaced by the system clock.
	 */
	private boolean fixTimeMode = false;
	
	/**
	 * R1 generated by the latest vf 21 build: 32 bytes when innerVersion is 100 or more, otherwise
	 * 8 bytes.
	 */
	private byte[] r1 = null;
	/**
	 * Session id to the R1 sent in that session's vf 21 request. verifyAndDecryptVf21 compares the
	 * server's echo against it.
	 */
	private HashMap r1Map = new HashMap();

	/**
	 * Cipher, signer and random source are shared by all builds on this instance.
	 */
	private INICipher cipher = new INICipher();
	private INISignature signer = new INISignature();
	private INISecureRandom random = new INISecureRandom();

	static {
		// Keeps the first three characters of each version string and parses them as a float. For
		// example, "4.0.2" becomes "4.0", which is 4.0, and "10.1" becomes "10.", which is 10.0.
		float crypto = Float.parseFloat(INISAFECore.getCryptoVersion().substring(0, 3));
		float pki = Float.parseFloat(INISAFECore.getPKIVersion().substring(0, 3));
		float core = Float.parseFloat(INISAFECore.getVersion().substring(0, 3));
		
		// Any library below 4.0 (crypto), 1.1 (PKI) or 2.1 (core) only produces error log lines.
		// Class loading still goes on and the product info line is logged either way.
		if ( (crypto < (float)4.0) || (pki < (float)1.1) || (core < (float)2.1) ) {
			IniSafeLog.error("");
			IniSafeLog.error("[확인 사항]");
			IniSafeLog.error("INISAFE Crypto v4.0.0 이상을 적용하셔야 합니다.");
			IniSafeLog.error("INISAFE PKI v1.1.0 이상을 적용하셔야 합니다.");
			IniSafeLog.error("INISAFE Core v2.1.0 이상을 적용하셔야 합니다.");
			IniSafeLog.error("JDK/JRE버전은 1.4이상을 사용하셔야 합니다.");
			IniSafeLog.error("현재 INISAFE Crypto 버전: " + crypto);
			IniSafeLog.error("현재 INISAFE PKI 버전: " + pki);
			IniSafeLog.error("현재 INISAFE Core 버전: " + core);
			IniSafeLog.error("");	
		}
		// Print product information
		IniSafeLog.info(INISAFEXSAFE.getProductInfo());
	}

	/** Default constructor */
	public INIPluginDataHandler() {
		// This constructor performs no license check. It only creates the empty session map.
		sessions = new HashMap();
	}

	/** Constructor with license stream */
	public INIPluginDataHandler(InputStream license) throws Exception {
		// Authenticate license
		if (!INISAFEXSAFE.CheckLicense(license)) {
			// A rejected license logs the message and throws a plain Exception, so the constructor
			// never returns an instance.
			String msg = "라이센스 검증에 실패했습니다.";
			IniSafeLog.error(msg);
			throw new Exception(msg);
		} else
			IniSafeLog.debug("라이센스 검증에 성공했습니다.");

		// The session map is created only after the license passes.
		sessions = new HashMap();
	}

	/** Constructor with license data */
	public INIPluginDataHandler(String license) throws Exception {
		// Authenticate license
		if (!INISAFEXSAFE.CheckLicense(license)) {
			// Same license gate as the stream constructor, fed with license text instead of a
			// stream.
			String msg = "라이센스 검증에 실패했습니다.";
			IniSafeLog.error(msg);
			throw new Exception(msg);
		} else
			IniSafeLog.debug("라이센스 검증에 성공했습니다.");

		// Reached only when the license text was accepted.
		sessions = new HashMap();
	}

	/** Load the server certificate from its path and build the plugin data. */
	private String buildDataFromCertPath(String sessionId, String vf,
			String caCertPath, String certPath, String prikyCertPath,
			String keyFilePath, char[] pin, String data, String timeStamp,
			String symmetricAlg, String keyExchAlg, String keyExchHashAlg,
			String signatureAlg, String signatureHashAlg) throws INIXSAFEProtocolException {
		
		// loadCert takes either PEM text or a file path, so certPath may hold either one.
		X509Certificate serverCert = loadCert(certPath);
		// From here the client certificate decides the signature algorithm, then the shared
		// builder runs with a fresh session key.
		return buildDataWithCertAlg(sessionId, vf, caCertPath, serverCert, prikyCertPath, keyFilePath, pin, data, timeStamp,
				symmetricAlg, keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg);
	}

	/**
	 * VF21 응답에서 서버가 보낸 R1 데이터를 확인하고, 암호화된 데이터를 복호화한다.
	 */
	private String verifyAndDecryptVf21(String sessionId, String encData,
			String encR1Data, String keyPath, char[] pin) {
		// The session must have been stored by an earlier build for this id. A missing one throws
		// NullPointerException at the next line, which sits outside the try and is not wrapped.
		Session session = (Session) sessions.get(sessionId);
		
		// VF21 전용 처리 플래그를 추가한다.
		session.setVF21(true);
		
		// Every path below either assigns this string or throws, so the empty value is never
		// returned.
		String decryptStr = "";
		try {
			// 1. 서버가 보낸 R1 을 사용자 개인키로 복호화한다.
			PrivateKey signPriKey = loadPrivateKey(keyPath, null, pin);
			// R1 as stored by the last vf 21 build for this id. If none was stored, the comparison
			// below throws, and that surfaces as error 5019.
			byte[] r1 = (byte[]) r1Map.get(sessionId);
			// Both inputs arrive as Base64 text and are decoded using the platform default charset
			// bytes.
			byte[] encR1 = Base64Util.decode(encR1Data.getBytes());
			byte[] encBytes = Base64Util.decode(encData.getBytes());
			// Decrypts the server's block with the user's RSA private key and PKCS#1 v1.5 padding.
			// The result can be longer than R1.
			byte[] tmpR1 = cipher.Asymmetric_decrypt(signPriKey, "RSA/ECB/PKCS1Padding", encR1);
			
			// Only the first r1.length bytes of the decrypted block are compared. For example, an
			// 8-byte R1 is checked against bytes 0 to 7.
			byte[] R1 = new byte[r1.length];
			System.arraycopy(tmpR1, 0, R1, 0, r1.length);
		
			// 2. 서버에서 복호화된 R1 이 이전 클라이언트에서 생성한 R1 과 동일한 값인지 확인한다.
			for(int i=0; i<r1.length; ++i) {
				// The first differing byte aborts. The catch below turns this into error 5019,
				// like every other failure here.
				if(r1[i] != R1[i]) {
					String msg = "R1 검증에 실패했습니다.";
					IniSafeLog.error(msg);
					throw new Exception(msg);
				}
			}
			
			// 3. 검증된 R1 을 세션에 저장하여 이후 부터 사용할 수 있도록 저장한다.
			session.setVF21Key(tmpR1);
			// The key just stored is the whole decrypted block, not only R1. Later builds for this
			// id with innerVersion of 100 or more use it as their pre-master secret.
			sessions.put(sessionId, session);
			
			// 4. 실제 서버에서 요청시 사용된 세션 복호화를 위한 키를 생성한다.
			byte[] sessionKey = deriveServerSessionKey(tmpR1);
			// deriveServerSessionKey reads 64 bytes of the block, so a block shorter than that
			// ends in 5019. Its 32-byte SHA-256 result splits into a 16-byte key (bytes 0 to 15)
			// and a 16-byte IV (bytes 16 to 31).
			byte[] sKey = new byte[16];
			byte[] mKey = new byte[16];
			System.arraycopy(sessionKey, 0, sKey, 0, 16);
			System.arraycopy(sessionKey, 16, mKey, 0, 16);
			
			// 5. 유도한 키로 데이터를 복호화 한다.
			byte[] decryptByte = cipher.Symmetric_decrypt(sKey, mKey, symTransform, encBytes);
			// The plaintext is turned into a String with the platform default charset.
			String tmpStr = new String(decryptByte);
			// Drops everything up to and including the first "&" and the three characters after
			// it. For example, "r=xyz&dt=hello" gives "hello". With no "&", indexOf returns -1 and
			// the first three characters are dropped.
			decryptStr = tmpStr.substring(tmpStr.indexOf("&")+4);
		} catch (Exception e) {
			// Key loading, decoding, R1 mismatch and cipher errors all become error 5019 with this
			// message.
			String msg = "Fail to decrypt";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5019);
		}
		return decryptStr;
	}	

	/** Select the signature algorithm from the client certificate and build the plugin data. */
	private String buildDataWithCertAlg(String sessionId, String vf,
			String caCertPath, X509Certificate serverCert, String prikyCertPath,
			String keyFilePath, char[] pin, String data, String timeStamp,
			String symAlg, String keyExchAlg, String keyExchHashAlg,
			String signatureAlg, String signatureHashAlg) throws INIXSAFEProtocolException {

		// Stays null for vf 0 and vf 10, which carry no client certificate or signature.
		X509Certificate prikeyCert = null;

		String signAlg = signatureAlg;
		String hashAlg = signatureHashAlg;

		// The vf value is trimmed here. buildPluginDataCore compares vf without trimming.
		if (vf.trim().equals("1") || vf.trim().equals("11") || vf.trim().equals("21")) {
			prikeyCert = loadCert(prikyCertPath);
			
			// For a KCDSA key, the hash is SHA256 only when the certificate's own signature
			// algorithm name is "SHA256withRSA", and HAS160 otherwise. The signature algorithm
			// becomes "kcdsa1", whatever the caller passed.
			if (prikeyCert.getPublicKey().getAlgorithm().indexOf("KCDSA") >= 0) {
				hashAlg = (prikeyCert.getSigAlgName().equalsIgnoreCase("SHA256withRSA")) ? "SHA256"	: "HAS160";
				signAlg = "kcdsa1";
			}
		}

		// Passing a null key makes the builder create a new session key.
		return buildPluginDataDefault(sessionId, vf, caCertPath, serverCert, prikeyCert, keyFilePath, pin, data,
				timeStamp, null, symAlg, keyExchAlg, keyExchHashAlg, signAlg, hashAlg);
	}

	/**
	 * Fixes innerVersion at 0 and kecc at null, so vf 10, 11 and 21 always take the older field
	 * layout through this path.
	 */
	private String buildPluginDataDefault(String sessionId, String vf, String caCertPath,
			X509Certificate svrCert, X509Certificate prikyCert, String keyFilePath,
			char[] pin, String data, String timeStamp,
			SecretKey sk, String symAlg, String keyExchAlg,
			String keyExchHashAlg, String signatureAlg, String signatureHashAlg) throws INIXSAFEProtocolException {
		// Delegates to the versioned builder with the layout-selecting values fixed as described
		// above.
		return buildPluginDataWithVersion(sessionId, vf, caCertPath, svrCert, prikyCert, keyFilePath, pin, data, timeStamp, sk,
				symAlg, keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg, 0, null);
	}

	/**
	 * Supplies a null key byte array, so the private key always comes from keyFilePath on this
	 * path.
	 */
	private String buildPluginDataWithVersion(String sessionId, String vf, String caCertPath,
			X509Certificate svrCert, X509Certificate prikyCert, String keyFilePath,
			char[] pin, String data, String timeStamp,
			SecretKey sk, String symAlg, String keyExchAlg,
			String keyExchHashAlg, String signatureAlg, String signatureHashAlg,
			int innerVersion, String kecc) throws INIXSAFEProtocolException {
		// Passes innerVersion and kecc through unchanged to the core builder.
		return buildPluginDataCore(sessionId, vf, caCertPath, svrCert, prikyCert, keyFilePath, null, pin, data, timeStamp, sk,
				symAlg, keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg, innerVersion, kecc);
	}

	/** Make IniPluginData string */
	private String buildPluginDataCore(String sessionId, String vf, String caCertPath,
			X509Certificate svrCert, X509Certificate prikyCert, String keyFilePath,
			byte[] keyFile, char[] pin, String data, String timeStamp,
			SecretKey sk, String symAlg, String keyExchAlg,
			String keyExchHashAlg, String signatureAlg, String signatureHashAlg,
			int innerVersion, String kecc) throws INIXSAFEProtocolException {
		// Each vf branch appends its fields in a fixed order. An unmatched vf appends nothing.
		StringBuffer pData = new StringBuffer();

		byte[] preMasterSecret = null;
		// Both fields must be set before a key is created, because createSessionKey and
		// createSessionKeyFromSecret copy them into the Session.
		protocolVersion = vf;
		this.innerVersion = innerVersion;
		// Resets the IV so a derived IV from an earlier call is not carried into this one.
		// createSessionKeyFromSecret may replace it again below.
		iv = "LORDARA PLUGIN..".getBytes();

		try {
			// After any successful check on this instance, this block is skipped entirely.
			if (!caChecked) {
				boolean verified;
				try {
					// A non-empty caCertPath (PEM text or a path) is checked as the single issuer.
					// Otherwise the CA list bundled under res/ is searched.
					if (caCertPath != null && !caCertPath.equals("")) {
						verified = verifyCertChain(loadCert(caCertPath), svrCert);
					} else {
						verified = verifyIssuerCert(svrCert);
					}
				} catch (INIXSAFEProtocolException e) {
					// Every protocol error in this block, including 5022 (no CA name match) and a
					// loadCert failure, only marks the check as failed. The caller then sees 5003.
					if (e.getErrorCode() == 5022) {
						IniSafeLog.error("no match ca certificates with server certificate");
					}
					verified = false;
				}
				// A failed or unmatched check ends the build before any key is made.
				if (!verified) {
					IniSafeLog.error("not correct certificate");
					throw new INIXSAFEProtocolException("Fail to verify CA Certificate.", 5003);
				}
			}

			// 세션 키의 경우 만일 이전에 이미 추가되었다면 사용하고, 그렇지 않은 경우 새롭게 생성한다.
			if (sk == null) {
				// A caller-supplied key skips this whole block. The sessions map is left as it
				// was, and preMasterSecret stays null.
				if (vf.equals("10") || vf.equals("11") || vf.equals("21")) {
					// innerVersion of 100 or more derives the key and IV from a pre-master secret,
					// and sends the encrypted secret instead of the key.
					if(innerVersion >= 100) {
						Session tmpSession = (Session)sessions.get(sessionId);
						// After verifyAndDecryptVf21 has run for this id, the decrypted R1 block
						// becomes the pre-master secret instead of fresh random bytes.
						if(tmpSession!=null && tmpSession.isVF21()) {
							preMasterSecret = tmpSession.getVF21Key();
							sk = createSessionKeyFromSecret(sessionId, preMasterSecret);
						} else {
							// Otherwise a fresh 64-byte random secret is used.
							preMasterSecret = generateMasterSecret();
							sk = createSessionKeyFromSecret(sessionId, preMasterSecret);
						}
					}
					else {
						// The older layout uses a random SEED key with the constant IV.
						sk = createSessionKey(sessionId);
					}
				} else {
					// vf 0, vf 1 and any other value also use a random key with the constant IV.
					sk = createSessionKey(sessionId);
				}
			}

			// vf 0 has no validity, certificate or signature field, but keeps their empty keys.
			// The data field always uses SEED-CBC, whatever symAlg is.
			if (vf.equals("0")) {
				// VF 항목
				pData.append("vf=").append("0");

				// VD 항목
				pData.append("&vd=");

				// 세션키 관련.
				pData.append("&sk=");
				// 서버 공개키로 세션키 암호화
				pData.append(encryptSessionKey(svrCert.getPublicKey(), sk, null, null));

				// 공개키 파일 (CC 항목)
				pData.append("&cc=");

				// 서명 데이터
				pData.append("&sg=");
				
				// ALG 항목
				pData.append("&alg=");
				// Fixed name, since the data below is encrypted with symTransform, not with
				// symAlg.
				pData.append("SEED-CBC");

				// 데이터
				pData.append("&dt=");
				// Uses the platform default charset. A null data throws NullPointerException,
				// which neither catch below handles.
				pData.append(encryptBytes(sk, data.getBytes(), symTransform));

				// 에러 항목
				pData.append("&er=");
			}
			else if (vf.equals("10")) {
				// The new layout sends only vf and sk. The sk field carries the encrypted 64-byte
				// pre-master secret; the server side would recreate key and IV from it.
				if(innerVersion >= 100) {
					pData.append("vf=").append("10");
					
					// 세션키 관련.
					pData.append("&sk=");
					// 서버 공개키로 세션키 암호화
					pData.append(encryptPayloadKey(svrCert.getPublicKey(), preMasterSecret, keyExchAlg, keyExchHashAlg));
				} else {
					// VF 항목
					pData.append("vf=").append("10");

					// VD 항목
					pData.append("&vd=");

					// 세션키 관련.
					pData.append("&sk=");
					// 서버 공개키로 세션키 암호화
					pData.append(encryptSessionKey(svrCert.getPublicKey(), sk, keyExchAlg, keyExchHashAlg));
				}
				
				// 공개키 파일 (CC 항목)
				pData.append("&cc=");

				// 서명 데이터
				pData.append("&sg=");
				
				// ALG 항목
				pData.append("&alg=");
				// With the default fields this is
				// "sym:SEED-CBC;kx:RSA15;kxh:SHA1;sg:RSA15;sgh:SHA1", which is then Base64- and
				// UTF-8 URL-encoded.
				String alg = "sym:"+ symAlg + ";kx:"+ keyExchAlg +";kxh:"+ keyExchHashAlg +";sg:"+ signatureAlg +";sgh:"+ signatureHashAlg;
				pData.append(urlEncodeBase64(alg));

				// 데이터
				pData.append("&dt=");
				// The 16 random bytes go in front of the data. This makes equal data encrypt to
				// different output under the same key and IV.
				byte[] entropy = generateRandomBytes(16);				
				// Layout is entropy followed by data. For example, data "a=1" (3 bytes) gives a
				// 19-byte buffer.
				byte[] temp = new byte[entropy.length + data.getBytes().length];
				System.arraycopy(entropy, 0, temp, 0, entropy.length);
				System.arraycopy(data.getBytes(), 0, temp, entropy.length, data.getBytes().length);
				// encryptBytes maps symAlg through toTransformName. An unknown name is passed to
				// the cipher as-is, and a failure there becomes 5008.
				pData.append(encryptBytes(sk, temp, symAlg));

				// 에러 항목
				pData.append("&er=");
				pData.append("&ts=");
				// The timestamp is encrypted under the same key with symTransform and the current
				// iv.
				pData.append(encryptTimestamp(sk, timeStamp));
				// The iver field is only present when innerVersion is non-zero. So the
				// older-layout path through buildPluginDataDefault never sends it.
				if (innerVersion != 0) {
					pData.append("&iver=").append(innerVersion);
				}
			}
			else if (vf.equals("1")) {
				// VF 항목
				pData.append("vf=").append("1");

				// VD 항목
				pData.append("&vd=");
				// The validity field is the time value encrypted with the user's private key,
				// using the bare RSA transformation.
				pData.append(encryptValidity(loadPrivateKey(keyFilePath, keyFile, pin), timeStamp, null, null));

				// 세션키 관련.
				pData.append("&sk=");
				// 서버 공개키로 세션키 암호화
				pData.append(encryptSessionKey(svrCert.getPublicKey(), sk, null, null));

				// 공개키 파일 (CC 항목)
				pData.append("&cc=");
				// Client certificate as a PEM block, URL-encoded.
				pData.append(makeCertString(prikyCert));

				// 서명 데이터
				pData.append("&sg=");
				// Signs the plain data with SHA1withRSA, because the signature algorithm passed
				// here is null.
				pData.append(signData(loadPrivateKey(keyFilePath, keyFile, pin), data, null, null));

				// ALG 항목
				pData.append("&alg=").append("SEED-CBC");

				// 데이터
				pData.append("&dt=");
				// Same encryption as the data: symTransform under the session key.
				pData.append(encryptBytes(sk, data.getBytes(), symTransform));

				// 에러 항목
				pData.append("&er=");
				// Each call reloads the key file with the PIN. A key without a VID random leaves
				// the er field empty.
				byte[] vidRandom = getVidRandom(loadPrivateKey(keyFilePath, keyFile, pin));

				if (vidRandom != null) {
					pData.append(encryptBytes(sk, vidRandom, symTransform));
				}
			}
			else if (vf.equals("11")) {
				// In the new layout, vf 11 has no vd field. The older layout encrypts the time
				// with the negotiated key-exchange padding.
				if(innerVersion >= 100) {
					pData.append("vf=").append("11");
					
					// 세션키 관련.
					pData.append("&sk=");
					// 서버 공개키로 세션키 암호화
					pData.append(encryptPayloadKey(svrCert.getPublicKey(), preMasterSecret, keyExchAlg, keyExchHashAlg));
				} else {
					// VF 항목
					pData.append("vf=").append("11");
	
					// VD 항목
					pData.append("&vd=");
					// Unlike vf 1, the private-key encryption follows keyExchAlg and
					// keyExchHashAlg.
					pData.append(encryptValidity(
						loadPrivateKey(keyFilePath, keyFile, pin), timeStamp, keyExchAlg, keyExchHashAlg));
	
					// 세션키 관련.
					pData.append("&sk=");
					// 서버 공개키로 세션키 암호화
					pData.append(encryptSessionKey(svrCert.getPublicKey(), sk, keyExchAlg, keyExchHashAlg));
				}

				// 데이터가 없으면 서버 시간을 서명한다.
				String signData = data;
				// With empty or null data, the signed text becomes the time marker instead. For
				// example, a decoded time of "12345" gives "__INIts__=12345".
				if (data == null || data.equals("")) {
					String tempSvTime;
					// In fixed-time mode timeStamp must already be Base64 time text. Otherwise it
					// is used as the URL to fetch the server time from.
					tempSvTime = fixTimeMode ? timeStamp : fetchServerTime(timeStamp);
					 
					// The single-argument URLEncoder.encode uses the platform default charset.
					tempSvTime = new String(Base64Util.decode(tempSvTime.getBytes()));
					tempSvTime = "__INIts__=" + URLEncoder.encode(tempSvTime);
					signData = tempSvTime;
				}

				// 공개키 파일 (CC 항목)
				pData.append("&cc=");
				// The client certificate goes out for the server to verify the signature below.
				pData.append(makeCertString(prikyCert));

				// 서명 데이터
				pData.append("&sg=");
				// Signs signData, that is the caller's data or the time marker, with the
				// negotiated signature and hash.
				pData.append(signData(loadPrivateKey(keyFilePath, keyFile, pin), signData,
						signatureAlg, signatureHashAlg));

				// ALG 항목
				pData.append("&alg=");
				// Same algorithm list as vf 10, Base64- then URL-encoded.
				String alg = "sym:" + symAlg + ";kx:"
						+ keyExchAlg + ";kxh:" + keyExchHashAlg + ";sg:"
						+ signatureAlg + ";sgh:" + signatureHashAlg;
				// The algorithm list is Base64- and UTF-8 URL-encoded before it is appended.
				pData.append(urlEncodeBase64(alg));

				// 데이터
				byte[] entropy = generateRandomBytes(16);
				// The data field encrypts entropy followed by signData, so it carries exactly the
				// text that was signed.
				byte[] temp = new byte[signData.getBytes().length + entropy.length];
				System.arraycopy(entropy, 0, temp, 0, entropy.length);
				System.arraycopy(signData.getBytes(), 0, temp, entropy.length,
						signData.getBytes().length);
				pData.append("&dt=");
				// Encrypted with the negotiated symmetric algorithm under the session key.
				pData.append(encryptBytes(sk, temp, symAlg));

				// 에러 항목
				pData.append("&er=");
				// Unlike vf 1, the VID random is encrypted with symAlg, not symTransform.
				byte[] vidRandom = getVidRandom(loadPrivateKey(keyFilePath, keyFile, pin));
				if (vidRandom != null) {
					// Encrypted with the same session key as the data field.
					pData.append(encryptBytes(sk, vidRandom, symAlg));
				}

				// Timestamp field, encrypted with symTransform under the session key.
				pData.append("&ts=");
				pData.append(encryptTimestamp(sk, timeStamp));
				// iver is only sent for a non-zero innerVersion.
				if (innerVersion != 0) {
					pData.append("&iver=").append(innerVersion);
				}
			}
			else if (vf.equals("21")) {
				// New layout: only vf and sk plus a 32-byte R1. The older layout adds vd and uses
				// an 8-byte R1.
				if(innerVersion >= 100) {
					pData.append("vf=").append("21");
					
					// 세션키 관련.
					pData.append("&sk=");
					// 서버 공개키로 세션키 암호화
					pData.append(encryptPayloadKey(svrCert.getPublicKey(), preMasterSecret, keyExchAlg, keyExchHashAlg));

					// R1 생성
					r1 = generateRandomBytes(32);
				} else {
					// VF 항목
					pData.append("vf=").append("21");
	
					// VD 항목
					pData.append("&vd=");
					// Older layout: the time value is encrypted with the private key using the
					// negotiated key-exchange padding.
					pData.append(encryptValidity(loadPrivateKey(keyFilePath, keyFile, pin), timeStamp, keyExchAlg, keyExchHashAlg));
	
					// 세션키 관련.
					pData.append("&sk=");
					// 서버 공개키로 세션키 암호화
					pData.append(encryptSessionKey(svrCert.getPublicKey(), sk, keyExchAlg, keyExchHashAlg));
					
					// R1 생성
					r1 = generateRandomBytes(8);
				}
				
				// A later vf 21 build for the same id replaces this R1, so vf21forIdecrypt must
				// answer the latest request.
				r1Map.put(sessionId, r1);
				String signData = data;
				String hsData = null;
				byte[] xr2 = null;

				// 서버 공개키로 R1 을 암호화한다.
				try {
					// Both innerVersion cases encrypt R1 the same way: server public key, PKCS#1
					// v1.5 padding. Only the R1 length differs.
					if (innerVersion < 100) {
						byte[] r1r1 = cipher.Asymmetric_encrypt(svrCert.getPublicKey(), "RSA/ECB/PKCS1Padding", r1);
						xr2 = r1r1;
					} else {
						byte[] r1r1 = cipher.Asymmetric_encrypt(svrCert.getPublicKey(), "RSA/ECB/PKCS1Padding", r1);
						xr2 = r1r1;
					}
				} catch (Exception e) {
					// Failures here are reported as 5017 instead of the generic session-key code.
					String msg = "Fail to encrypt data to be used Handshake_init";
					IniSafeLog.error(msg, e);
					throw new INIXSAFEProtocolException(msg, 5017);
				}

				// 데이터가 없으면 서버 시간을 서명한다.
				if (data == null || data.equals("")) {
					// Same time-marker substitution as in vf 11 when data is empty.
					String tempSvTime;
					tempSvTime = fixTimeMode ? timeStamp : fetchServerTime(timeStamp);
					tempSvTime = new String(Base64Util.decode(tempSvTime.getBytes()));
					tempSvTime = "__INIts__=" + URLEncoder.encode(tempSvTime);
					signData = tempSvTime;
				}
				
				// The encrypted R1 is appended to the signed text, so the signature and the data
				// field both cover it. For example, the result is "a=1&Handshake_init=" followed
				// by the URL-encoded Base64 of R1.
				hsData = "&Handshake_init=" + URLEncoder.encode(new String((Base64Util.encode(xr2))));	
				signData += hsData;

				// 공개키 파일 (CC 항목)
				pData.append("&cc=");
				// Client certificate in PEM form, URL-encoded.
				pData.append(makeCertString(prikyCert));

				// 서명 데이터
				pData.append("&sg=");
				// The signature covers the data or time marker together with the Handshake_init
				// suffix.
				pData.append(signData(loadPrivateKey(keyFilePath, keyFile, pin), signData, signatureAlg, signatureHashAlg));

				// ALG 항목
				pData.append("&alg=");
				// Same algorithm list as vf 10 and vf 11.
				String alg = "sym:" + symAlg + ";kx:"
						+ keyExchAlg + ";kxh:" + keyExchHashAlg + ";sg:"
						+ signatureAlg + ";sgh:" + signatureHashAlg;
				// Encoded the same way as in vf 10 and vf 11.
				pData.append(urlEncodeBase64(alg));

				// 데이터
				byte[] entropy = generateRandomBytes(16);
				// Entropy followed by the full signed text, Handshake_init included.
				byte[] temp = new byte[signData.getBytes().length + entropy.length];
				System.arraycopy(entropy, 0, temp, 0, entropy.length);
				// Copies signData in after the 16 entropy bytes.
				System.arraycopy(signData.getBytes(), 0, temp, entropy.length, signData.getBytes().length);
				pData.append("&dt=");
				// Encrypted under the session key with the negotiated symmetric algorithm.
				pData.append(encryptBytes(sk, temp, symAlg));

				// 에러 항목
				pData.append("&er=");
				// An optional VID random, encrypted with symAlg when the key has one.
				byte[] vidRandom = getVidRandom(loadPrivateKey(keyFilePath, keyFile, pin));
				if (vidRandom != null) {
					// Encrypted with the session key, like the data field.
					pData.append(encryptBytes(sk, vidRandom, symAlg));
				}

				// Timestamp field, as in vf 10 and vf 11.
				pData.append("&ts=");
				pData.append(encryptTimestamp(sk, timeStamp));
				
				// The kecc key is always present for vf 21. Its value stays empty when kecc is
				// null.
				pData.append("&kecc=");
				if(kecc != null) pData.append(URLEncoder.encode(kecc));
				
				// iver is appended only when innerVersion is non-zero.
				if (innerVersion != 0) {
					pData.append("&iver=").append(innerVersion);
				}
			}
			
		} catch (INIXSAFEProtocolException e) {
			// Protocol errors keep their original code. Runtime exceptions of other types also
			// pass through unchanged.
			throw e;
		} catch (IOException e) {
			// I/O errors from Base64 handling become 5000.
			String msg = "IOException";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5000);
		}

		// An unmatched vf returns an empty string, even though the CA check and key creation above
		// have already run.
		return pData.toString();
	}

	/** digital signature */
	private String signData(PrivateKey prikey, String data,
	String signatureAlg, String signatureHashAlg) throws INIXSAFEProtocolException {
		// The signature bytes are Base64-encoded, then URL-encoded with the platform charset.
		try {
			byte[] sign;
			// A null algorithm means SHA1withRSA. vf 1 relies on this.
			if (signatureAlg == null) {
				// default
				sign = signer.doSign(prikey, data.getBytes(), "SHA1withRSA");
			} else {
				// "kcdsa1" maps SHA1 and SHA256 to named KCDSA signatures, and any other hash name
				// to HAS160withKCDSA. A null hash name throws and becomes 5014.
				if (signatureAlg.equalsIgnoreCase("kcdsa1")) {
					if (signatureHashAlg.equalsIgnoreCase("SHA1")) {
						sign = signer.doSign(prikey, data.getBytes(), "SHA1withKCDSA");
					} else if (signatureHashAlg.equalsIgnoreCase("SHA256")) {
						sign = signer.doSign(prikey, data.getBytes(), "SHA256withKCDSA");
					} else {
						sign = signer.doSign(prikey, data.getBytes(), "HAS160withKCDSA");
					}
				} else {
					// Other names go to the signer as an algorithm plus hash pair, for example
					// "RSA15" with "SHA1".
					sign = signer.doSign(prikey, signatureAlg, data.getBytes(), signatureHashAlg);
				}
			}
			sign = Base64Util.encode(sign);
			return URLEncoder.encode(new String(sign));
		} catch (Exception e) {
			// Every signing failure, including a null hash name, is reported as 5014.
			String msg = "Fail to make signature";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5014);
		}
	}

	/** encrypt the sessionkey with public key and make base64 encoded String */
	private String encryptSessionKey(PublicKey pubkey, SecretKey sessionKey, String keyExchAlg, String keyExchHashAlg) throws INIXSAFEProtocolException {
		// Encrypts the encoded bytes of the session key with the server public key. The result is
		// Base64- and URL-encoded.
		try {
			byte[] encSessionKey = null;
			// A null name uses the bare "RSA" transformation and ignores the hash name.
			if (keyExchAlg == null) {
				encSessionKey = cipher.Asymmetric_encrypt(pubkey, rsaAlg,
						sessionKey.getEncoded());
			} else {
				// "RSA15" means PKCS#1 v1.5 padding.
				if (keyExchAlg.equalsIgnoreCase("RSA15")) {
					encSessionKey = cipher.Asymmetric_encrypt(pubkey, "RSA/ECB/PKCS1Padding",
							sessionKey.getEncoded());
				} else {
					// The initial padding value is overwritten in each branch below.
					String pad = "OAEP20Padding";
					if (keyExchAlg.equalsIgnoreCase("RSA20")) {
						pad = "OAEP20Padding";
						encSessionKey = cipher.Asymmetric_encrypt(pubkey,
								"RSA/ECB/" +pad, keyExchHashAlg, sessionKey.getEncoded());
					} else if (keyExchAlg.equalsIgnoreCase("RSA21")) {
						pad = "OAEP21Padding";
						encSessionKey = cipher.Asymmetric_encrypt(pubkey,
								"RSA/ECB/" +pad, keyExchHashAlg, sessionKey.getEncoded());
					} else {
						// The 5006 error thrown here is caught by the catch below. The caller
						// therefore sees 5007, and the 5006 only appears in the log.
						String msg = "Algorithm ["+ keyExchAlg +"] is NOT supported";
						IniSafeLog.error(msg);
						throw new INIXSAFEProtocolException(msg, 5006);
					}
				}
			}

			// The cipher output is Base64-encoded before URL encoding.
			encSessionKey = Base64Util.encode(encSessionKey);
			String encSK = new String(encSessionKey);

			return URLEncoder.encode(encSK);
		} catch (Exception e) {
			// Any failure above, including an unsupported algorithm name, becomes 5007.
			String msg = "Fail to encrypt session key";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5007);
		}
	}
	
	/** encrypt the pre-master secret with public key and make base64 encoded String */
	private String encryptPayloadKey(PublicKey pubkey, byte[] sessionKey, String keyExchAlg, String keyExchHashAlg) throws INIXSAFEProtocolException {
		// Same padding choice as encryptSessionKey, but it encrypts raw pre-master secret bytes
		// instead of a SecretKey.
		try {
			byte[] encSessionKey = null;
			// A null name uses the bare RSA transformation.
			if (keyExchAlg == null) {
				encSessionKey = cipher.Asymmetric_encrypt(pubkey, rsaAlg,
						sessionKey);
			} else {
				// "RSA15" selects PKCS#1 v1.5 padding here too.
				if (keyExchAlg.equalsIgnoreCase("RSA15")) {
					encSessionKey = cipher.Asymmetric_encrypt(pubkey, "RSA/ECB/PKCS1Padding",
							sessionKey);
				} else {
					// Overwritten in each branch, as in encryptSessionKey.
					String pad = "OAEP20Padding";
					if (keyExchAlg.equalsIgnoreCase("RSA20")) {
						pad = "OAEP20Padding";
						encSessionKey = cipher.Asymmetric_encrypt(pubkey,
								"RSA/ECB/" +pad, keyExchHashAlg, sessionKey);
					} else if (keyExchAlg.equalsIgnoreCase("RSA21")) {
						pad = "OAEP21Padding";
						encSessionKey = cipher.Asymmetric_encrypt(pubkey,
								"RSA/ECB/" +pad, keyExchHashAlg, sessionKey);
					} else {
						// As in encryptSessionKey, this 5006 ends up reported as 5007.
						String msg = "Algorithm ["+ keyExchAlg +"] is NOT supported";
						IniSafeLog.error(msg);
						throw new INIXSAFEProtocolException(msg, 5006);
					}
				}
			}

			// Base64- then URL-encoded, like the session key field.
			encSessionKey = Base64Util.encode(encSessionKey);
			String encSK = new String(encSessionKey);

			return URLEncoder.encode(encSK);
		} catch (Exception e) {
			// Same failure code as encryptSessionKey.
			String msg = "Fail to encrypt session key";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5007);
		}
	}

	/**
	 * Base64 encode with LordaRa encryption of 'ts'(time) entry of configuration
	 * string.
	 */
	private String encryptTimestamp(SecretKey sessionKey, String timeStamp) {		
		// Unlike encryptBytes, this always uses symTransform, whatever symAlg is. It uses the iv
		// field as it stands, so a derived IV applies here too.
		try {
			byte[] ts;

			// In fixed-time mode, timeStamp is decoded directly. A null timeStamp would throw and
			// end up as 5011.
			if (fixTimeMode) {
				// fixed time mode: the given time value is used as is
				ts = Base64Util.decode(timeStamp.getBytes());
			} else {
				// Blank input falls back to the local clock. Any other value is treated as the
				// time server URL.
				if (timeStamp == null || "".equals(timeStamp.trim())) {
					ts = Base64Util.decode(getEncodedSystemTime().getBytes());
				} else {
					ts = Base64Util.decode(fetchServerTime(timeStamp).getBytes());
				}
			}
			// The encrypted time is then Base64- and URL-encoded.
			ts = cipher.Symmetric_encrypt(sessionKey, iv, symTransform, ts);

			ts = Base64Util.encode(ts);

			return URLEncoder.encode(new String(ts));
		} catch (INIXSAFEProtocolException e) {
			// A failed server time lookup keeps its 5010 code.
			throw e;
		} catch (IOException e) {
			// A Base64 decoding failure becomes 5000.
			String msg = "Fail to BASE64 decode";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5000);
		} catch (Exception e) {
			// Any other failure becomes 5011.
			String msg = "Fail to encrypt Ts(time) data";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5011);
		}
	}
	
	/**
	 * Encrypts with the caller's key and the current iv, then Base64- and URL-encodes the result.
	 * The local named vidRandom holds ciphertext for any input.
	 */
	private String encryptBytes(SecretKey sessionKey, byte[] data, String symAlg) throws INIXSAFEProtocolException {
		// Any failure in this block becomes 5008.
		try {
			byte[] vidRandom;
			// For example, "seed-cbc" becomes "SEED/CBC/PKCS5Padding". Any other name passes
			// through untouched.
			symAlg = toTransformName(symAlg);
			// Uses the iv field, so a derived IV applies here as well.
			vidRandom = cipher.Symmetric_encrypt(sessionKey, iv, symAlg, data);
			vidRandom = Base64Util.encode(vidRandom);

			return URLEncoder.encode(new String(vidRandom));
		} catch (Exception e) {
			// Every encryption failure here is reported as 5008.
			String msg = "Fail to encrypt data";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5008);
		}
	}

	/** Load private key with the path of the key file or the key data */
	private static PrivateKey loadPrivateKey(String priKeyPath,
	byte[] priKey, char[] pin) throws INIXSAFEProtocolException {
		// A non-empty path wins and replaces any key bytes passed in. With an empty or null path,
		// the given bytes are used.
		PrivateKey pk = null;
		try {
			// A non-empty path is read fully into the byte array.
			if (priKeyPath != null && priKeyPath.length() > 0)
				priKey = CertUtil.filePathToByteArray(priKeyPath);
			// The PIN unlocks the key bytes. Any failure becomes 5012.
			pk = INIHandlerKeyPair.loadPrivateKey(priKey, pin);
		} catch (Exception e) {
			String msg = "Fail to load private key";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5012);
		}
		return pk;
	}

	/** Make session key with the sessionId for encrypt and decrypt data. */
	private SecretKey createSessionKey(String sessionId) throws INIXSAFEProtocolException {
		// Records the id for Decrypt(byte[]) and ReSession before the key exists, so the field
		// changes even if creation fails.
		this.sessionId = sessionId;

		// Any failure in this block becomes 5004.
		try {
			// stripAlgMode turns "SEED/CBC/PKCS5Padding" into "SEED", so the key is made for the
			// SEED cipher.
			sessionKey = cipher.Symmetric_makeSessionKey(stripAlgMode(symTransform));
			// A fresh Session replaces any earlier one for this id, dropping its pre-master secret
			// and VF21 state.
			Session session = new Session(sessionId, protocolVersion, sessionKey);
			// The remove is followed by a put for the same id, so the map holds exactly one entry
			// for it.
			if (sessions.containsKey(sessionId))
				sessions.remove(sessionId);

			// Stored under the id so Decrypt and getSessionKey can find this key.
			sessions.put(sessionId, session);
		} catch (Exception e) {
			// The log line and the thrown message differ, but both report code 5004.
			String msg = "It cannot make session key";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException("Fail to generate session key", 5004);
		}

		return sessionKey;
	}

	/**
	 * Derives both the key and the IV from the secret. It also updates the session for this id, so
	 * Decrypt can later derive the server-to-client key from the same secret.
	 */
	private SecretKey createSessionKeyFromSecret(String sessionId, byte[] preMasterSecret) throws INIXSAFEProtocolException {
		// Set before anything can fail, as in createSessionKey.
		this.sessionId = sessionId;

		// Any failure in this block becomes 5004.
		try {
			/* 클라이언트 세션키 생성: SHA256(preMasterSecret)의 왼쪽 128bit 를 키로, 나머지 128bit 를 IV 로 사용함 */
			IniSafeLog.debug("Client -> Server 키 생성");
			INIMessageDigest messageDigest;

			// A new digest object is made for each call.
			messageDigest = new INIMessageDigest();
			// A 32-byte SHA-256 digest of the pre-master secret.
			byte[] digest = messageDigest.doDigest(preMasterSecret, "SHA256");			
			
			// Bytes 0 to 15 become the key and bytes 16 to 31 the IV.
			byte[] sKey = new byte[16];
			byte[] mKey = new byte[16];
			// Copies the first half of the digest into the key buffer.
			System.arraycopy(digest, 0, sKey, 0, sKey.length);
			System.arraycopy(digest, 16, mKey, 0, mKey.length);
			
			// The key is built for the algorithm part of symTransform.
			sessionKey = cipher.Symmetric_makeSessionKey(sKey, stripAlgMode(symTransform));
			// Replaces the IV field, so every later encryptBytes and encryptTimestamp call in this
			// build uses the derived IV.
			iv = mKey;
				
			Session session;
			// An existing session is updated in place. Its VF21 flag and key survive, but its
			// stored SecretKey is left unchanged.
			if (sessions.containsKey(sessionId)) {
				session = (Session)sessions.get(sessionId);
				session.setVf(protocolVersion);
				session.setPreMasterSecret(preMasterSecret);
				session.setIVer(innerVersion);
				sessions.put(sessionId, session);
			}
			else {
				// Otherwise a new session stores the secret and innerVersion instead of a key.
				session = new Session(sessionId, protocolVersion, preMasterSecret, innerVersion);
				sessions.put(sessionId, session);
			}
		} catch (Exception e) {
			// Same codes and messages as createSessionKey.
			String msg = "It cannot make session key";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException("Fail to generate session key", 5004);
		}

		// The returned key is also kept in the sessionKey field.
		return sessionKey;
	}
	
	/** Verify ca certificate */
	private boolean verifyIssuerCert(X509Certificate serverCert)
			throws INIXSAFEProtocolException {
		// Reloads every bundled CA certificate on each call.
		boolean verified = false;
		X509Certificate prefetchedCACert = null;
		// A missing or unreadable CA list surfaces here, before any name is compared.
		X509Certificate cacert[] = loadCaCertificates();
		// Names are normalised by turning ", " into ",". For example, "CN=A, O=B" becomes
		// "CN=A,O=B".
		String issuerDN = serverCert.getIssuerDN().toString().replaceAll(", ", ",");

		// Logged after normalisation.
		IniSafeLog.debug("issuerDN: "+ issuerDN);
		
		// The first CA whose subject matches the issuer, ignoring case, is used. Later duplicates
		// are never tried.
		for (int i = 0; i < cacert.length; i++) {
			// DN 비교 전에 ", " [콤마와 공백] 값은 "," [콤마 문자] 로 대체 한다.
			String subjectDN = cacert[i].getSubjectDN().toString().replaceAll(", ", ",");
			// The comparison ignores case; verifyCertChain does not.
			if (subjectDN.equalsIgnoreCase(issuerDN)) {
				prefetchedCACert = cacert[i];
				break;
			}
		}

		// No matching name throws 5022 instead of returning false.
		if (prefetchedCACert == null) {
			String msg = "일치하는 CA인증서가 없음";
			IniSafeLog.info(msg);
			throw new INIXSAFEProtocolException(
					"no match ca certificates with server certificate", 5022);
		}

		// Checks the server certificate's signature over its TBS bytes with the CA public key,
		// using the certificate's own algorithm name. Validity dates are not checked here.
		try {
			verified = signer.doVerify(prefetchedCACert.getPublicKey(),
					serverCert.getTBSCertificate(),
					serverCert.getSignature(),
					serverCert.getSigAlgName());
			// Success marks the CA check done for the rest of this instance's life.
			if (verified) caChecked = true;
		} catch (CertificateEncodingException e) {
			// Encoding errors while reading the TBS bytes become 5000.
			String msg = "Fail to encode/decode certificate";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5000);
		}

		// Returns the signature check result; false leads to 5003 in callers.
		if (verified)
			return true;

		return false;
	}

	/** Verify the certificate against the given ca certificate */
	private boolean verifyCertChain(X509Certificate caCert, X509Certificate subject) throws INIXSAFEProtocolException {
		// Checks one given CA against the certificate, instead of searching the bundled list.
		boolean verified = false;
		boolean matched = false;

		// DN 비교 전에 ", " [콤마와 공백] 값은 "," [콤마 문자] 로 대체 한다.
		String subjectDN = caCert.getSubjectDN().toString().replaceAll(", ", ",");
		// Logged after normalisation.
		IniSafeLog.debug("subjectDN: "+ subjectDN);
		
		// The subject certificate's issuer name, normalised the same way.
		String issuerDN = subject.getIssuerDN().toString().replaceAll(", ", ",");
		// Logged after normalisation.
		IniSafeLog.debug("issuerDN: "+ issuerDN);
		
		// Case-sensitive, unlike verifyIssuerCert. Names differing only in case count as no match.
		if(subjectDN.equals(issuerDN))
			matched = true;
		
		// No match throws 5022.
		if (!matched) {
			String msg = "일치하는 CA인증서가 없음";
			IniSafeLog.error(msg);
			throw new INIXSAFEProtocolException("no match ca certificates with server certificate", 5022);
		}

		// Same TBS signature check as verifyIssuerCert.
		try {
			verified = signer.doVerify(
					caCert.getPublicKey(), 
					subject.getTBSCertificate(),
					subject.getSignature(), 
					subject.getSigAlgName());
			// As in verifyIssuerCert, success is remembered for the instance.
			if (verified) caChecked = true;
		} catch (CertificateEncodingException e) {
			// Encoding errors become 5000.
			String msg = "Fail to encode/decode certificate";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5000);
		}

		// false leads to 5003 in callers.
		if (verified)
			return true;
		return false;
	}

	/** Generate master secret */
	private static byte[] generateMasterSecret() throws INIXSAFEProtocolException {
		// Static, so it uses its own random generator instead of the shared one.
		INISecureRandom secureRandom;
		byte[] masterSecret;
		// A generation failure becomes 5005.
		try {
			secureRandom = new INISecureRandom();
			// 64 bytes is the length deriveServerSessionKey later reads.
			masterSecret = secureRandom.doSecureRandom(64);
		} catch (Exception e) {
			throw new INIXSAFEProtocolException("Fail to generate master secret", 5005);
		}
		// The secret is returned to the caller, not stored here.
		return masterSecret;
	}

	/** Generate secure random */
	private byte[] generateRandomBytes(int size) throws INIXSAFEProtocolException {
		// Uses the shared generator. Callers ask for 8, 16 or 32 bytes.
		try {
			return random.doSecureRandom(size);
		} catch (Exception e) {
			// A generation failure becomes 5016.
			throw new INIXSAFEProtocolException("Fail to generate random number", 5016);
		}
	}
	
	/**
	 * Returns null when the key holds no VID random. Errors are logged, not thrown, so the request
	 * is still built.
	 */
	private static byte[] getVidRandom(PrivateKey prikey) {
		byte result[] = null;

		try {
			// The key's VID random, Base64-encoded.
			result = INIHandlerKeyPair.getVIDRandom(prikey);
			if (result == null) return null;
			// If decoding fails, the exception is logged and result still holds the bytes
			// getVIDRandom returned.
			result = Base64Util.decode(result);
		} catch (Exception e) {
			// Any failure is only logged; the request is built without throwing.
			String msg = "It cannot get VID Random value..";
			IniSafeLog.error(msg, e);
		}

		// May be null, decoded bytes, or the raw value, as described above.
		return result;
	}
	
	/** Derive the server to client key: SHA256 of the pre-master secret XOR 0xFF */
	private static byte[] deriveServerSessionKey(byte[] preMasterSecret) throws INIXSAFEProtocolException {
		// Gives the server-to-client direction its own key from the same secret.
		IniSafeLog.debug("Server -> Client 키 생성");
		
		// Flips every bit of the first 64 bytes. For example, byte 0x0F becomes 0xF0. Input
		// shorter than 64 bytes throws ArrayIndexOutOfBoundsException here, outside the try.
		byte[] serverPreMasterSecret = new byte[64];
		// Any bytes beyond the first 64 are ignored.
		for (int i = 0; i < 64; i++) { 
		    serverPreMasterSecret[i] = (byte)(preMasterSecret[i] ^ 0xFF);
		}
		
		// Only the digest step is wrapped as 5004.
		try {
			// A new digest object per call.
			INIMessageDigest messageDigest = new INIMessageDigest();
			// A 32-byte digest. Callers split it into a 16-byte key and a 16-byte IV.
			byte[] sessionKey = messageDigest.doDigest(serverPreMasterSecret, "SHA256");
			return sessionKey;
		} catch (Exception e) {
			// Digest failures become 5004.
			String msg = "It cannot make session key";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException("Fail to generate session key", 5004);
		}
	}

	/**
	 * Map a short algorithm name to its full transformation string.
	 */
	private static String toTransformName(String alg) {
		// Only "SEED-CBC" has a mapping. The two arrays must stay index-aligned.
		String simpleTransforms[] = { "SEED-CBC" };
		String transforms[] = { "SEED/CBC/PKCS5Padding" };

		// Case-insensitive lookup; a null name throws NullPointerException.
		for (int i = 0, n = simpleTransforms.length; i < n; ++i) {
			if (alg.equalsIgnoreCase(simpleTransforms[i]))
				return transforms[i];
		}

		// Unknown names, such as a full transformation already, are returned unchanged.
		return alg;
	}

	/** Encrypt the time value with the private key (validity data) */
	private String encryptValidity(PrivateKey prikey, String timeStamp, String keyExchAlg, String keyExchHashAlg) {		
		// Encrypts a time value with the user's private key under the key-exchange padding, then
		// Base64- and URL-encodes it.
		try {
			// The time bytes are later replaced by their encrypted form.
			byte[] signedTime;
			// Set below on every path before use.
			signedTime = null;

			// In fixed-time mode the given Base64 time is decoded directly.
			if (fixTimeMode) {
				signedTime = Base64Util.decode(timeStamp.getBytes());
			}
			else {
				// Unlike encryptTimestamp, a server lookup only happens when timeStamp is
				// non-blank; blank input uses the local clock.
				if (timeStamp != null && !"".equals(timeStamp.trim())) {
					// The fetched value replaces timeStamp and is decoded as Base64.
					timeStamp = fetchServerTime(timeStamp);
					signedTime = Base64Util.decode(timeStamp.getBytes());
				} else {
					// Blank input: Base64 seconds from the local clock.
					signedTime = Base64Util.decode(getEncodedSystemTime().getBytes());
				}
			}
			// The padding choice mirrors encryptSessionKey, but the key is the private key.
			if (keyExchAlg == null) {
				// A null name uses the bare RSA transformation.
				signedTime = cipher.Asymmetric_encrypt(prikey, rsaAlg, signedTime);
			} else if (keyExchAlg.equalsIgnoreCase("RSA15")) {
				// "RSA15" selects PKCS#1 v1.5 padding.
				signedTime = cipher.Asymmetric_encrypt(prikey, "RSA/ECB/PKCS1Padding", signedTime);
			} else {
				// Overwritten in each branch below.
				String pad = "OAEP20Padding";
				if (keyExchAlg.equalsIgnoreCase("RSA20")) {
					pad = "OAEP20Padding";
					signedTime = cipher.Asymmetric_encrypt(prikey, "RSA/ECB/" +pad, keyExchHashAlg, signedTime);
				} else if (keyExchAlg.equalsIgnoreCase("RSA21")) {
					pad = "OAEP21Padding";
					signedTime = cipher.Asymmetric_encrypt(prikey, "RSA/ECB/" +pad, keyExchHashAlg, signedTime);
				} else {
					// Here the 5006 reaches the caller, because the first catch rethrows protocol
					// errors unchanged.
					String msg = "Algorithm ["+ keyExchAlg +"] is NOT supported";
					IniSafeLog.error(msg);
					throw new INIXSAFEProtocolException(msg, 5006);
				}
			}
			// The encrypted time is Base64-encoded.
			signedTime = Base64Util.encode(signedTime);
			String vd = new String(signedTime);

			// URL-encoded with the platform default charset.
			vd = URLEncoder.encode(vd);
			return vd;
		} catch (INIXSAFEProtocolException e) {
			// Protocol errors such as 5006 and 5010 keep their code.
			throw e;
		} catch (IOException e) {
			// Base64 decoding failures become 5000.
			String msg = "Fail to BASE64 decode";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5000);
		} catch (Exception e) {
			// Any other failure becomes 5015.
			String msg = "Fail to make validity data";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5015);
		}
	}

	/**
	 * Checks the certificate's dates against the current clock. Expired gives 5020 and not yet
	 * valid gives 5021.
	 */
	private static void checkCertValidity(X509Certificate serverCert)
			throws INIXSAFEProtocolException {
		try {
			// Throws one of the two date exceptions handled below.
			serverCert.checkValidity();
		} catch (CertificateExpiredException e) {
			// Expired certificate: 5020.
			String msg = "The certificate is expired.";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5020);
		} catch (CertificateNotYetValidException e) {
			// Certificate not yet valid: 5021.
			String msg = "The certificate is NOT valid yet.";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5021);
		}
	}

	/** Load CA certificates listed in res/list.properties */
	private X509Certificate[] loadCaCertificates()
			throws INIXSAFEProtocolException {
		// Reads res/list.properties from the class path, one CA file name per line, and loads each
		// one from the res/ folder.
		BufferedReader reader = null;
		X509Certificate certs[] = null;
		ArrayList caFiles = new ArrayList();

		// If the list resource is missing, the reader gets a null stream and throws
		// NullPointerException here, outside any catch. Lines are read with the platform default
		// charset.
		reader = new BufferedReader(new InputStreamReader(
				INIPluginDataHandler.class.getClassLoader().getResourceAsStream("res/list.properties")));

		String line = null;
		try {
			// Every line is kept, blank lines included, and each is treated as a file name.
			while (null != (line = reader.readLine())) {
				caFiles.add(line);
			}
		} catch (IOException e) {
			// A read error becomes 5000.
			String msg = "IOException";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5000);
		} finally {
			try {
				// Close errors are ignored, since the lines are already read.
				reader.close();
			} catch (IOException e) {
			}
		}

		// The result has exactly one entry per line read.
		int n = caFiles.size();
		certs = new X509Certificate[n];
		for (int i = 0; i < n; ++i) {
			String caFile = (String) caFiles.get(i);
			// For example, the line "root.cer" loads "res/root.cer".
			caFile = "res/" + caFile;

			X509Certificate certificate = null;
			InputStream caStream = null;
			try {
				// Looked up through this object's class loader.
				caStream = getClass().getClassLoader().getResourceAsStream(caFile);
				certificate = x509CertificateInfo.loadCertificate(caStream);
			} catch (Exception e) {
				IniSafeLog.error("Fail to load all CA certs", e);
				// One bad or missing entry aborts the whole load with 5002.
				throw new INIXSAFEProtocolException("Fail to load all CA certs listed from list.properties file", 5002);
			} finally {
				if (caStream != null) {
					try {
						// Close errors on a CA stream are ignored.
						caStream.close();
					} catch (IOException e) {
					}
				}
			}

			// Stored at the index of its line in the list.
			certs[i] = certificate;
		}

		// Entries are in the same order as the lines of the list file.
		return certs;
	}

	/**
	 * Get the current system time in seconds, BASE64 encoded.
	 */
	private static String getEncodedSystemTime() {
		try {
			// Milliseconds are divided down to whole seconds. For example, 1500999 ms becomes
			// 1500.
			Long timeVal = System.currentTimeMillis();
			timeVal = Long.valueOf(timeVal.longValue() / 1000L);
			String nowTime = timeVal.toString();
			// The decimal seconds text is Base64-encoded, so callers can decode it like a server
			// time value.
			String time = new String(Base64Util.encode(nowTime.getBytes()));			

			return time;
		} catch (Exception e) {
			// Any failure becomes 5009.
			String msg = "Fail to get system time";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5009);
		}
	}

	/**
	 * Get server time from the given url.
	 */
	private String fetchServerTime(String timeCheckUrl) {
		// The timestamp argument passed in by callers is this URL.
		InterfaceServerTimeManager serverTime = new AndroidServerTimeManager(timeCheckUrl);
			
		// 0 leaves the time manager's default timeout in place.
		if (serverTimeout != 0) {
			IniSafeLog.debug("Server timeout: "+ serverTimeout +"ms");
			serverTime.setTimeout(serverTimeout);
		}

		// Callers decode the result as Base64. A null result means the lookup failed.
		String nowTime = serverTime.getServerTime();
		if(nowTime == null) {
			// A null result is reported as 5010 with the URL in the message.
			String msg = "Fail to get server time from url:" + timeCheckUrl;
			IniSafeLog.error(msg);
			throw new INIXSAFEProtocolException(msg, 5010);
		}

		// Base64 time text, decoded by the callers.
		return nowTime;
	}

	/**
	 * BASE64 encode and URL encode the algorithm string
	 */
	private static String urlEncodeBase64(String str) throws INIXSAFEProtocolException {
		// Unlike the other URL encoding here, this one names UTF-8 explicitly.
		try {
			byte[] algbyte = Base64Util.encode(str.getBytes());
			// The charset name is fixed as UTF-8.
			return URLEncoder.encode(new String(algbyte), "UTF-8");
		} catch (UnsupportedEncodingException unsupportedencodingexception) {
			// An unsupported charset is reported as 5006.
			String msg = "Unsupported URL Encoding";
			IniSafeLog.error(msg, unsupportedencodingexception);
			throw new INIXSAFEProtocolException(msg, 5006);
		} catch (IOException ioexception) {
			// An I/O error during encoding is reported as 5000.
			IniSafeLog.error("Fail to make algorithm string because of the problem of URL Encode or BASE64 Encode", ioexception);
			throw new INIXSAFEProtocolException("Fail to encode algorithm string because of the problem of URL Encode or BASE64 Encode", 5000);
		}
	}

	/**
	 * Return the algorithm part before the first '/' of the transformation
	 */
	private static String stripAlgMode(String transform) {
		// For example, "SEED/CBC/PKCS5Padding" gives "SEED", and a name without "/" is returned
		// whole.
		int N = transform.indexOf("/");
		if (N == -1)
			return transform;
		return transform.substring(0, N);
	}

	/** Decrypt by session key */
	public byte[] Decrypt(String sessionId, byte[] data) {
		// Chooses the key by the session's stored vf and inner version. Older sessions use their
		// stored key with the constant IV.
		byte[] decrypt_data = null;
		SecretKey decrypt_key = null;

		// A missing session throws NullPointerException here, outside the try.
		Session session = (Session) sessions.get(sessionId);
		String vf = session.getVf();
		// Always symTransform, whatever symmetric algorithm the request negotiated.
		String decryptTransform = symTransform;

		// The mapping leaves a full transformation unchanged.
		decryptTransform = toTransformName(decryptTransform);
		try {
			// Only vf 10, 11 and 21 can use the derived key path.
			if (vf.equals("10") || vf.equals("11") || vf.equals("21")) {
				// For inner version 100 or more, the server-to-client key and IV come from the
				// stored pre-master secret (bit-flipped, then SHA-256).
				if(session.getIVer() >= 100) {
					// For a session updated by verifyAndDecryptVf21 and rebuilt, this is the
					// R1-derived secret.
					byte[] preMasterSecret = session.getPreMasterSecret();
					byte[] sessionKey = deriveServerSessionKey(preMasterSecret);
					
					// Bytes 0 to 15 become the key and bytes 16 to 31 the IV.
					byte[] sKey = new byte[16];
					byte[] mKey = new byte[16];
					System.arraycopy(sessionKey, 0, sKey, 0, sKey.length);
					System.arraycopy(sessionKey, 16, mKey, 0, mKey.length);
					
					// Decrypts with raw key and IV bytes instead of a SecretKey.
					decrypt_data = cipher.Symmetric_decrypt(sKey, mKey, decryptTransform, data);
				}
				else {
					// Older sessions use their stored SecretKey.
					decrypt_key = session.getSecretKey();
					// Always the constant IV, never the iv field.
					decrypt_data = cipher.Symmetric_decrypt(decrypt_key, "LORDARA PLUGIN..".getBytes(), decryptTransform, data);
				}
			}
			else {
				// vf 0 and vf 1 also use the stored key with the constant IV.
				decrypt_key = session.getSecretKey();
				// A session without a stored key fails here and becomes 5019.
				decrypt_data = cipher.Symmetric_decrypt(decrypt_key, "LORDARA PLUGIN..".getBytes(), decryptTransform, data);
			}
		} catch (INIXSAFEProtocolException e) {
			// Protocol errors keep their code.
			throw e;
		} catch (Exception e) {
			// Any other failure becomes 5019.
			String msg = "Fail to decrypt";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5019);
		}

		// Raw plaintext bytes; IDecrypt strips the r=/&dt= wrapper from them.
		return decrypt_data;
	}

	/** Decrypt by current sessionkey */
	public byte[] Decrypt(byte[] data) throws INIXSAFEProtocolException {
		// Always symTransform, the stored key and the constant IV. It never uses the derived
		// server-to-client key.
		String decryptTransform = symTransform;

		// The mapping leaves the full transformation unchanged.
		decryptTransform = toTransformName(decryptTransform);
		byte[] decryptData = null;
		try {
			// Chosen from the session map or the field, as below.
			SecretKey tmpKey = null;
			// Uses the last id that had a key created on this instance. With no Session for it,
			// the key is null and decryption fails with 5019.
			if (sessionId != null)
				tmpKey = getSessionKey(sessionId);
			else
				tmpKey = sessionKey;

			// Decrypts with the constant IV.
			decryptData = cipher.Symmetric_decrypt(tmpKey,
					"LORDARA PLUGIN..".getBytes(), decryptTransform, data);
		} catch (Exception e) {
			// Every failure here becomes 5019.
			String msg = "Fail to decrypt";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5019);
		}

		// Raw plaintext bytes.
		return decryptData;
	}

	/**
	 * Decrypt with string parameter, base64 decode and simultaneous 'IDecrypt'
	 * operation
	 */
	public String IDecrypt(String s) {
		// Returns the payload string of a decrypted reply. A reply without the r=/&dt= wrapper is
		// returned whole.
		String str = "";

		// Protocol and Base64 errors are caught below; other exceptions pass through.
		try {
			// The regex removes each literal backslash followed by "n", not real newlines. For
			// example, "abc\nxyz" with a literal backslash becomes "abcxyz".
			String strbyte = s.replaceAll("\\\\n", "");
			// Decoded using the platform default charset bytes of the cleaned text.
			byte[] bytes = Base64Util.decode(strbyte.getBytes());
			// Decrypts with the current session's key.
			bytes = Decrypt(bytes);

			// A 2-byte head and a 4-byte tag buffer for the wrapper check.
			byte[] head = new byte[2];
			byte[] dtTag = new byte[4];

			// Fewer than 2 plaintext bytes throws ArrayIndexOutOfBoundsException, which is not
			// caught here.
			System.arraycopy(bytes, 0, head, 0, 2);
			// The first two bytes as text.
			String tag = new String(head);
			// Expected layout: "r=", 16 bytes, "&dt=", then the payload. For example, a 30-byte
			// plaintext yields an 8-byte payload starting at offset 22.
			if ("r=".equalsIgnoreCase(tag)) {
				// A plaintext that starts with "r=" but is shorter than 22 bytes throws
				// ArrayIndexOutOfBoundsException, uncaught.
				System.arraycopy(bytes, 18, dtTag, 0, 4);
				// The payload length is everything after the 22-byte prefix.
				byte[] payload = new byte[bytes.length - 22];
				// Bytes 18 to 21 as text.
				tag = new String(dtTag);
				// The tag comparison ignores case.
				if ("&dt=".equalsIgnoreCase(tag)) {
					// Copies the bytes after the 22-byte prefix.
					System.arraycopy(bytes, 22, payload, 0, payload.length);
					// Payload decoded with the platform default charset.
					str = new String(payload);
					// Returns early with only the payload.
					return str;
				}
			}
			// A reply without the wrapper is returned whole.
			str = new String(bytes);
		} catch (INIXSAFEProtocolException e) {
			// Protocol errors keep their code.
			throw e;
		} catch (IOException e) {
			// Base64 decoding failures become 5000.
			String msg = "Fail to BASE64 decode";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5000);
		}

		// The whole decrypted text, when no wrapper was found.
		return str;
	}

	/** Decrypt with each session after 'IDecrypt' operation */
	public String IDecrypt(String sID, String s) {
		// Same unwrapping as IDecrypt(String), but it decrypts with the named session's keys,
		// including the derived server-to-client key.
		String str = "";
		// Protocol and Base64 errors are caught below.
		try {
			// Removes literal backslash-n pairs.
			String strbyte = s.replaceAll("\\\\n", "");
			// Decoded from the cleaned text.
			byte[] bytes = Base64Util.decode(strbyte.getBytes());
			// A missing session throws NullPointerException from Decrypt, before its try.
			bytes = Decrypt(sID, bytes);

			// Same wrapper buffers as in IDecrypt(String).
			byte[] head = new byte[2];
			byte[] dtTag = new byte[4];

			// Short plaintexts throw, as in IDecrypt(String).
			System.arraycopy(bytes, 0, head, 0, 2);
			// The first two bytes as text.
			String tag = new String(head);
			// Same "r=" + 16 bytes + "&dt=" layout check.
			if ("r=".equalsIgnoreCase(tag)) {
				// Copies the 4-byte tag at offset 18.
				System.arraycopy(bytes, 18, dtTag, 0, 4);
				// The payload length is everything after the prefix.
				byte[] payload = new byte[bytes.length - 22];
				// Bytes 18 to 21 as text.
				tag = new String(dtTag);
				// Case-insensitive tag check.
				if ("&dt=".equalsIgnoreCase(tag)) {
					// Copies the payload bytes.
					System.arraycopy(bytes, 22, payload, 0, payload.length);
					// Decoded with the platform default charset.
					str = new String(payload);
					// Returns only the payload.
					return str;
				}
			}
			// Otherwise the whole plaintext is returned.
			str = new String(bytes);
		} catch (INIXSAFEProtocolException e) {
			// Protocol errors keep their code.
			throw e;
		} catch (IOException e) {
			// Base64 decoding failures become 5000.
			String msg = "Fail to BASE64 decode";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5000);
		}

		// The whole decrypted text.
		return str;
	}

	/** Return byte[] from 'IDecrypt' operation */
	public byte[] IDecrypt_toByte(String s) {
		// Byte form of IDecrypt(String). No charset conversion is applied to the payload.
		byte[] bytes;
		// Assigned on every path before it is returned.
		bytes = null;

		// Protocol and Base64 errors are caught below.
		try {
			// Removes literal backslash-n pairs.
			String strbyte = s.replaceAll("\\\\n", "");
			// Base64-decoded first.
			bytes = Base64Util.decode(strbyte.getBytes());
			// Decrypts with the current session's key and the constant IV.
			bytes = Decrypt(bytes);

			// Same wrapper check buffers.
			byte[] head = new byte[2];
			byte[] dtTag = new byte[4];
			// Short plaintexts throw, as in the string form.
			System.arraycopy(bytes, 0, head, 0, 2);
			// The first two bytes as text.
			String tag = new String(head);
			// Same layout check as IDecrypt.
			if ("r=".equalsIgnoreCase(tag)) {
				// Copies the tag at offset 18.
				System.arraycopy(bytes, 18, dtTag, 0, 4);
				// The payload length is everything after the 22-byte prefix.
				byte[] payload = new byte[bytes.length - 22];
				// Bytes 18 to 21 as text.
				tag = new String(dtTag);
				// Case-insensitive tag check.
				if ("&dt=".equalsIgnoreCase(tag)) {
					// Copies the payload bytes.
					System.arraycopy(bytes, 22, payload, 0, payload.length);
					// Returns the payload bytes only.
					return payload;
				}
			}
			// Without the wrapper, all plaintext bytes are returned.
			return bytes;
		} catch (INIXSAFEProtocolException e) {
			// Protocol errors keep their code.
			throw e;
		} catch (IOException e) {
			// Base64 decoding failures become 5000.
			String msg = "Fail to BASE64 decode";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5000);
		}
	}

	/**
	 * Return byte[] from 'IDecrypt' operation with each session
	 */
	public byte[] IDecrypt_toByte(String sID, String s) {
		// Byte form of IDecrypt(String, String), using the named session's keys.
		byte[] bytes;
		// Assigned on every path before it is returned.
		bytes = null;
		// Protocol and Base64 errors are caught below.
		try {
			// Removes literal backslash-n pairs.
			String strbyte = s.replaceAll("\\\\n", "");
			// Decoded before decryption.
			bytes = Base64Util.decode(strbyte.getBytes());
			// Chooses the key by the session's vf and inner version.
			bytes = Decrypt(sID, bytes);
			// Same wrapper buffers as the other IDecrypt forms.
			byte[] head = new byte[2];
			byte[] dtTag = new byte[4];
			// Short plaintexts throw, as in the other forms.
			System.arraycopy(bytes, 0, head, 0, 2);
			// The first two bytes as text.
			String tag = new String(head);
			// Same 22-byte prefix layout.
			if ("r=".equalsIgnoreCase(tag)) {
				// Copies the tag at offset 18.
				System.arraycopy(bytes, 18, dtTag, 0, 4);
				// The payload length is everything after the prefix.
				byte[] payload = new byte[bytes.length - 22];
				// Bytes 18 to 21 as text.
				tag = new String(dtTag);
				// Case-insensitive tag check.
				if ("&dt=".equalsIgnoreCase(tag)) {
					// Copies the payload bytes.
					System.arraycopy(bytes, 22, payload, 0, payload.length);
					// Returns the payload bytes only.
					return payload;
				}
			}
			// Without the wrapper, all plaintext bytes are returned.
			return bytes;
		} catch (INIXSAFEProtocolException e) {
			// Protocol errors keep their code.
			throw e;
		} catch (IOException e) {
			// Base64 decoding failures become 5000.
			String msg = "Fail to BASE64 decode";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5000);
		}

	}

	/** Make new session key */
	public void ReSession() throws INIXSAFEProtocolException {
		// Replaces the key of the last session created here with a new random SEED key.
		try {
			// Also updates the sessionKey field, which Decrypt(byte[]) uses when no id is set.
			sessionKey = cipher.Symmetric_makeSessionKey(stripAlgMode(symTransform));
			// Keeps the old session's vf, or "0" when there is none. A null sessionId field stores
			// the session under the null key.
			Session old = (Session) sessions.get(sessionId);
			// Uses the same three-argument constructor as createSessionKey, so pre-master secret
			// and VF21 data are not carried over.
			sessions.put(sessionId, new Session(sessionId, old == null ? "0" : old.getVf(), sessionKey));
		} catch (Exception e) {
			// Failures become 5004.
			String msg = "Fail to make session key";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5004);
		}
	}

	/** 세션 맵을 반환한다. */
	public HashMap getH() {
		// Returns the live map itself, so changes by the caller affect later decryption.
		return sessions;
	}

	/**
	 * Get the session key stored for the sessionId.
	 */
	public SecretKey getSessionKey(String sessionId) {
		// Returns null for an unknown id instead of throwing.
		Session session = (Session) sessions.get(sessionId);
		// Returns the key stored for this id, or null if no session exists.
		return session == null ? null : session.getSecretKey();
	}

	/** Load certificate from PEM string or file path */
	public X509Certificate loadCert(String certPath)
			throws INIXSAFEProtocolException {
		// Loads a certificate from PEM text or from a file path.
		X509Certificate cert = null;
		// Every failure in this block becomes 5001.
		try {
			// PEM text is recognised by its header alone. Anything else is treated as a path. A
			// null argument throws and becomes 5001.
			if (certPath.startsWith("-----BEGIN CERTIFICATE-----")) {
				// certificate data
				cert = x509CertificateInfo.loadCertificate(certPath);
			} else {
				// certificate file path
				cert = x509CertificateInfo.loadCertificateFromFile(certPath);
			}
			// The loaded certificate.
			return cert;
		} catch (Exception e) {
			// The log line includes the argument, which may be full PEM text.
			String msg = "It cannot load Certificate. cert=["+ certPath +"]";
			IniSafeLog.error(msg, e);
			// The thrown message does not include the path.
			throw new INIXSAFEProtocolException("Fail to load certificate", 5001);
		}
	}

	/** Convert to PEM format with certificate */
	public String makeCertString(X509Certificate cert)
			throws INIXSAFEProtocolException {
		// The PEM text is built here before URL encoding.
		StringBuffer stringbuf_cert = new StringBuffer();
		// Every failure becomes 5013.
		try {
			// DER bytes of the certificate, Base64-encoded.
			byte[] certbyte = Base64Util.encode(cert.getEncoded());
			// Only a newline after the header is added here. Whatever line breaks the Base64 text
			// has come from the encoder.
			stringbuf_cert.append("-----BEGIN CERTIFICATE-----").append("\n")
					.append(new String(certbyte)).append("-----END CERTIFICATE-----");
			// URL-encoded with the platform default charset.
			return URLEncoder.encode(stringbuf_cert.toString());
		} catch (Exception e) {
			// Any failure becomes 5013.
			String msg = "Fail to convert certificate to PEM";
			IniSafeLog.error(msg, e);
			throw new INIXSAFEProtocolException(msg, 5013);
		}
	}
	
	// [S] VF 1 : client certificate selected by index
	public String makeIniPluginData(String sessionId, String caCertPath, String certPath, int certIndex, String pin,
			String data, String timeStamp) throws INIXSAFEProtocolException {
		// The certificate manager's stored user certificates are indexed by certIndex.
		CertificateManager cmgr = new CertificateManager();
		// Element 0 is used as the client certificate source and element 1 as the key file path.
		String certBuffer[] = cmgr.getSeletedUserKey(certIndex);
		// Continues through the String-certificate overload, which loads the server certificate
		// and then picks KCDSA settings from the client certificate.
		return makeIniPluginData(sessionId, "1", caCertPath, certPath, certBuffer[0], certBuffer[1], pin, data, timeStamp,
				symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
	}
	
	/**
	 * Deprecated variant that turns the keypad-protected PIN into plain text first.
	 */
	@Deprecated
	public String makeIniPluginData(String sessionId, String caCertPath, String certPath, int certIndex, String pin,
			String data, String timeStamp, boolean securePwd) throws INIXSAFEProtocolException {
		// The decrypted PIN is passed on as a String.
		return makeIniPluginData(sessionId, caCertPath, certPath, certIndex, KeyPadCipher.decryptPin(pin, securePwd), data,
				timeStamp);
	}
	
	// [S] VF 0
	public String makeIniPluginData(String sessionId, String caCertPath, String certPath, String data)
			throws INIXSAFEProtocolException {
		// vf 0 needs only the server certificate and data. All later client arguments are null or
		// empty.
		return makeIniPluginData(sessionId, "0", caCertPath, certPath, data, symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
	}
	
	/**
	 * Same as the index-based vf 1 overload, but with a caller-chosen vf.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, String certPath, int certIndex,
			String pin, String data, String timeStamp) throws INIXSAFEProtocolException {
		// The certificate manager supplies the stored user certificate.
		CertificateManager cmgr = new CertificateManager();
		// Element 0 is used as the client certificate source and element 1 as the key path.
		String certBuffer[] = cmgr.getSeletedUserKey(certIndex);
		// Continues with the instance's default algorithm names.
		return makeIniPluginData(sessionId, vf, caCertPath, certPath, certBuffer[0], certBuffer[1], pin, data, timeStamp,
				symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
	}
	
	/**
	 * Deprecated variant that decrypts the keypad PIN first.
	 */
	@Deprecated
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, String certPath, int certIndex,
			String pin, String data, String timeStamp, boolean securePwd) throws INIXSAFEProtocolException {
		// Passes on the decrypted PIN as a String.
		return makeIniPluginData(sessionId, vf, caCertPath, certPath, certIndex, KeyPadCipher.decryptPin(pin, securePwd),
				data, timeStamp);
	}
	
	/**
	 * Server-certificate-only form with the instance's default algorithms.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, String certPath, String data)
			throws INIXSAFEProtocolException {
		// Passes on the instance's default algorithm names.
		return makeIniPluginData(sessionId, vf, caCertPath, certPath, data, symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
	}
	
	/**
	 * Server-certificate-only form with an inner version, using the default algorithms.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, String certPath, String data,
			int iVersion) throws INIXSAFEProtocolException {
		// Passes on the inner version with the default algorithm names.
		return makeIniPluginData(sessionId, vf, caCertPath, certPath, data, iVersion, symAlg, keyExAlg, keyExHash, signAlg,
				sigHashAlg);
	}
	
	/**
	 * Loads the server certificate from PEM text or a path.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, String certPath, String data,
			int iVersion, String symmetricAlg, String keyExchAlg, String keyExchHashAlg, String signatureAlg,
			String signatureHashAlg) throws INIXSAFEProtocolException {
		// Continues with no client certificate or key, an empty PIN and an empty timestamp.
		return makeIniPluginData(sessionId, vf, caCertPath, loadCert(certPath), data, symmetricAlg, keyExchAlg,
				keyExchHashAlg, signatureAlg, signatureHashAlg, iVersion);
	}
	
	/**
	 * vf 1 form with default algorithms and paths for everything.
	 */
	public String makeIniPluginData(String sessionId, String caCertPath, String certPath, String prikyCertPath,
			String keyFilePath, String pin, String data, String timeStamp) throws INIXSAFEProtocolException {
		// Passes on vf "1" and the default algorithm names.
		return makeIniPluginData(sessionId, "1", caCertPath, certPath, prikyCertPath, keyFilePath, pin, data, timeStamp,
				symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
	}
	
	/**
	 * Any vf, with paths for everything and default algorithms.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, String certPath,
			String prikyCertPath, String keyFilePath, String pin, String data, String timeStamp)
			throws INIXSAFEProtocolException {
		// Passes on the instance's default algorithm names.
		return makeIniPluginData(sessionId, vf, caCertPath, certPath, prikyCertPath, keyFilePath, pin, data, timeStamp,
				symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
	}
	
	/**
	 * Paths for everything plus an inner version, with default algorithms.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, String certPath,
			String prikyCertPath, String keyFilePath, String pin, String data, String timeStamp, int iVersion)
			throws INIXSAFEProtocolException {
		// Passes on the inner version with the default algorithm names.
		return makeIniPluginData(sessionId, vf, caCertPath, certPath, prikyCertPath, keyFilePath, pin, data, timeStamp,
				iVersion, symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
	}
	
	/**
	 * Loads the server certificate and continues with an inner version.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, String certPath,
			String prikyCertPath, String keyFilePath, String pin, String data, String timeStamp, int iVersion,
			String symmetricAlg, String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg)
			throws INIXSAFEProtocolException {
		// The server certificate is loaded here; the client certificate is loaded further on.
		return makeIniPluginData(sessionId, vf, caCertPath, loadCert(certPath), prikyCertPath, keyFilePath, pin, data,
				timeStamp, iVersion, symmetricAlg, keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg);
	}
	
	/**
	 * Loads the server certificate for the data-only forms.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, String certPath, String data,
			String symmetricAlg, String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg)
			throws INIXSAFEProtocolException {
		// Continues with explicit algorithm names.
		return makeIniPluginData(sessionId, vf, caCertPath, loadCert(certPath), data, symmetricAlg, keyExchAlg,
				keyExchHashAlg, signatureAlg, signatureHashAlg);
	}
	
	/**
	 * Loads the server certificate, then continues with the client certificate path.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, String certPath,
			String prikyCertPath, String keyFilePath, String pin, String data, String timeStamp, String symmetricAlg,
			String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg)
			throws INIXSAFEProtocolException {
		// The client certificate and KCDSA check are handled by the X509 overload.
		return makeIniPluginData(sessionId, vf, caCertPath, loadCert(certPath), prikyCertPath, keyFilePath, pin, data,
				timeStamp, symmetricAlg, keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg);
	}
	
	/**
	 * Deprecated variant that decrypts the keypad PIN first.
	 */
	@Deprecated
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, String certPath,
			String prikyCertPath, String keyFilePath, String pin, String data, String timeStamp, String symmetricAlg,
			String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg, boolean securePwd)
			throws INIXSAFEProtocolException {
		// Passes on the decrypted PIN and the explicit algorithm names.
		return makeIniPluginData(sessionId, vf, caCertPath, certPath, prikyCertPath, keyFilePath,
				KeyPadCipher.decryptPin(pin, securePwd), data, timeStamp, symmetricAlg, keyExchAlg, keyExchHashAlg,
				signatureAlg, signatureHashAlg);
	}
	
	/**
	 * Deprecated variant that decrypts the keypad PIN first.
	 */
	@Deprecated
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, String certPath,
			String prikyCertPath, String keyFilePath, String pin, String data, String timeStamp, boolean securePwd)
			throws INIXSAFEProtocolException {
		// Passes on the decrypted PIN.
		return makeIniPluginData(sessionId, vf, caCertPath, certPath, prikyCertPath, keyFilePath,
				KeyPadCipher.decryptPin(pin, securePwd), data, timeStamp);
	}
	
	/**
	 * Deprecated variant that decrypts the keypad PIN first.
	 */
	@Deprecated
	public String makeIniPluginData(String sessionId, String caCertPath, String certPath, String prikyCertPath,
			String keyFilePath, String pin, String data, String timeStamp, boolean securePwd)
			throws INIXSAFEProtocolException {
		// Passes on the decrypted PIN.
		return makeIniPluginData(sessionId, caCertPath, certPath, prikyCertPath, keyFilePath,
				KeyPadCipher.decryptPin(pin, securePwd), data, timeStamp);
	}
	
	// [S] run by server certificate object
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, X509Certificate svrCert, String data)
			throws INIXSAFEProtocolException {
		// Server certificate object only, with the default algorithms.
		return makeIniPluginData(sessionId, vf, caCertPath, svrCert, data, symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
	}
	
	/**
	 * Server certificate object with an inner version.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, X509Certificate svrCert, String data,
			int iVersion) throws INIXSAFEProtocolException {
		// Passes on the default algorithm names and the inner version.
		return makeIniPluginData(sessionId, vf, caCertPath, svrCert, data, symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg,
				iVersion);
	}
	
	// [S] VF 1 : server certificate from path, client certificate object
	public String makeIniPluginData(String sessionId, String caCertPath, String certPath, X509Certificate prikyCert,
			String keyFilePath, String pin, String data, String timeStamp) throws INIXSAFEProtocolException {
		// vf 1 with a ready client certificate. No KCDSA adjustment is made here, so the default
		// signature names are used as they are.
		return makeIniPluginData(sessionId, "1", caCertPath, loadCert(certPath), prikyCert, keyFilePath, pin, data,
				timeStamp, null, symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
	}
	
	/**
	 * Server certificate object with a client certificate path and default algorithms.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, X509Certificate svrCert,
			String prikyCertPath, String keyFilePath, String pin, String data, String timeStamp)
			throws INIXSAFEProtocolException {
		// Passes on the instance's default algorithm names.
		return makeIniPluginData(sessionId, vf, caCertPath, svrCert, prikyCertPath, keyFilePath, pin, data, timeStamp,
				symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
	}
	
	/**
	 * Same client certificate loading and KCDSA choice as buildDataWithCertAlg, but it keeps the
	 * caller's inner version.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, X509Certificate svrCert,
			String prikyCertPath, String keyFilePath, String pin, String data, String timeStamp, int iVersion,
			String symmetricAlg, String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg)
			throws INIXSAFEProtocolException {
		// Stays null unless the vf needs a client certificate.
		X509Certificate prikeyCert = null;
		// Start from the caller's names; a KCDSA key overrides them below.
		String signAlg = signatureAlg;
		String hashAlg = signatureHashAlg;

		// Only signing vf values load the client certificate.
		if (vf.trim().equals("1") || vf.trim().equals("11") || vf.trim().equals("21")) {
			// Loaded from PEM text or a path.
			prikeyCert = loadCert(prikyCertPath);
		
			// For KCDSA the hash is SHA256 only for an "SHA256withRSA" certificate signature,
			// otherwise HAS160.
			if (prikeyCert.getPublicKey().getAlgorithm().indexOf("KCDSA") >= 0) {
				// Chooses the hash for the KCDSA key.
				hashAlg = (prikeyCert.getSigAlgName().equalsIgnoreCase("SHA256withRSA")) ? "SHA256" : "HAS160";
				// Forces the KCDSA signature algorithm name.
				signAlg = "kcdsa1";
			}
		}
		
		// The null here is the session key, so a new key is created.
		return makeIniPluginData(sessionId, vf, caCertPath, svrCert, prikeyCert, keyFilePath, pin, data, timeStamp,
				iVersion, null, symmetricAlg, keyExchAlg, keyExchHashAlg, signAlg, hashAlg);
	}
	
	/**
	 * Data-only form: no client certificate, key path or timestamp, and an empty PIN.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, X509Certificate svrCert, String data,
			String symmetricAlg, String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg)
			throws INIXSAFEProtocolException {
		// The nulls resolve to the X509 client certificate and SecretKey parameters, so a new
		// session key is made.
		return makeIniPluginData(sessionId, vf, caCertPath, svrCert, null, null, "", data, "", null, symmetricAlg,
				keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg);
	}
	
	/**
	 * Same as the previous form, with an inner version.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, X509Certificate svrCert, String data,
			String symmetricAlg, String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg,
			int iVersion) throws INIXSAFEProtocolException {
		// Passes on the inner version with no client material.
		return makeIniPluginData(sessionId, vf, caCertPath, svrCert, null, null, "", data, "", null, symmetricAlg,
				keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg, iVersion);
	}
	
	/**
	 * Same as the previous form, also passing kecc for vf 21.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, X509Certificate svrCert, String data,
			String symmetricAlg, String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg,
			int iVersion, String kecc) throws INIXSAFEProtocolException {
		// Passes on the inner version and kecc with no client material.
		return makeIniPluginData(sessionId, vf, caCertPath, svrCert, null, null, "", data, "", null, symmetricAlg,
				keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg, iVersion, kecc);
	}
	
	// [S] VF 1 : run by exchanged algorithm, using certificate object of server and client certificate path.
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, X509Certificate svrCert,
			String prikyCertPath, String keyFilePath, String pin, String data, String timeStamp, String symmetricAlg,
			String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg)
			throws INIXSAFEProtocolException {
		// Stays null for vf 0 and vf 10.
		X509Certificate prikeyCert = null;
		// Start from the caller's names; a KCDSA key overrides them below.
		String signAlg = signatureAlg;
		String hashAlg = signatureHashAlg;

		// Only signing vf values load the client certificate.
		if (vf.trim().equals("1") || vf.trim().equals("11") || vf.trim().equals("21")) {
			// Loaded from PEM text or a path.
			prikeyCert = loadCert(prikyCertPath);
		
			// For KCDSA the hash is SHA256 only for an "SHA256withRSA" certificate signature,
			// otherwise HAS160.
			if (prikeyCert.getPublicKey().getAlgorithm().indexOf("KCDSA") >= 0) {
				// Chooses the hash for the KCDSA key.
				hashAlg = (prikeyCert.getSigAlgName().equalsIgnoreCase("SHA256withRSA")) ? "SHA256" : "HAS160";
				// Forces the KCDSA signature algorithm name.
				signAlg = "kcdsa1";
			}
		}
		
		// A null session key makes the builder create a new one.
		return makeIniPluginData(sessionId, vf, caCertPath, svrCert, prikeyCert, keyFilePath, pin, data, timeStamp, null,
				symmetricAlg, keyExchAlg, keyExchHashAlg, signAlg, hashAlg);
	}
	
	/**
	 * Deprecated variant that decrypts the keypad PIN first.
	 */
	@Deprecated
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, X509Certificate svrCert,
			String prikyCertPath, String keyFilePath, String pin, String data, String timeStamp, String symmetricAlg,
			String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg, boolean securePwd)
			throws INIXSAFEProtocolException {
		// Passes on the decrypted PIN and explicit algorithm names.
		return makeIniPluginData(sessionId, vf, caCertPath, svrCert, prikyCertPath, keyFilePath,
				KeyPadCipher.decryptPin(pin, securePwd), data, timeStamp, symmetricAlg, keyExchAlg, keyExchHashAlg,
				signatureAlg, signatureHashAlg);
	}
	
	/**
	 * Deprecated variant that decrypts the keypad PIN first.
	 */
	@Deprecated
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, X509Certificate svrCert,
			String prikyCertPath, String keyFilePath, String pin, String data, String timeStamp, boolean securePwd)
			throws INIXSAFEProtocolException {
		// Passes on the decrypted PIN.
		return makeIniPluginData(sessionId, vf, caCertPath, svrCert, prikyCertPath, keyFilePath,
				KeyPadCipher.decryptPin(pin, securePwd), data, timeStamp);
	}
	
	/**
	 * Deprecated variant that decrypts the keypad PIN first.
	 */
	@Deprecated
	public String makeIniPluginData(String sessionId, String caCertPath, String certPath, X509Certificate prikyCert,
			String keyFilePath, String pin, String data, String timeStamp, boolean securePwd)
			throws INIXSAFEProtocolException {
		// Passes on the decrypted PIN.
		return makeIniPluginData(sessionId, caCertPath, certPath, prikyCert, keyFilePath,
				KeyPadCipher.decryptPin(pin, securePwd), data, timeStamp);
	}
	
	// [S] run by certificate objects of server and client
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, X509Certificate svrCert,
			X509Certificate prikyCert, String keyFilePath, String pin, String data, String timeStamp, int iVersion,
			SecretKey sk, String symmetricAlg, String keyExchAlg, String keyExchHashAlg, String signatureAlg,
			String signatureHashAlg) throws INIXSAFEProtocolException {
		// Passes everything on unchanged in the new order.
		return makeIniPluginData(sessionId, vf, caCertPath, svrCert, prikyCert, keyFilePath, pin, data, timeStamp, sk,
				symmetricAlg, keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg, iVersion);
	}
	
	/**
	 * Inner version 0 selects the older vf 10/11/21 layouts.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, X509Certificate svrCert,
			X509Certificate prikyCert, String keyFilePath, String pin, String data, String timeStamp, SecretKey sk,
			String symmetricAlg, String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg)
			throws INIXSAFEProtocolException {
		// Passes on inner version 0.
		return makeIniPluginData(sessionId, vf, caCertPath, svrCert, prikyCert, keyFilePath, pin, data, timeStamp, sk,
				symmetricAlg, keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg, 0);
	}
	
	/**
	 * No kecc, so a vf 21 request sends an empty kecc field.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, X509Certificate svrCert,
			X509Certificate prikyCert, String keyFilePath, String pin, String data, String timeStamp, SecretKey sk,
			String symmetricAlg, String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg,
			int iVersion) throws INIXSAFEProtocolException {
		// Passes on a null kecc.
		return makeIniPluginData(sessionId, vf, caCertPath, svrCert, prikyCert, keyFilePath, pin, data, timeStamp, sk,
				symmetricAlg, keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg, iVersion, null);
	}
	
	/**
	 * Every object-based overload ends here. A null PIN becomes an empty character array.
	 */
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, X509Certificate svrCert,
			X509Certificate prikyCert, String keyFilePath, String pin, String data, String timeStamp, SecretKey sk,
			String symmetricAlg, String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg,
			int iVersion, String kecc) throws INIXSAFEProtocolException {
		// The PIN text is turned into a character array.
		if (pin != null) {
			// The character array is not wiped after use.
			return buildPluginDataWithVersion(sessionId, vf, caCertPath, svrCert, prikyCert, keyFilePath,
					pin.toCharArray(), data, timeStamp, sk, symmetricAlg, keyExchAlg, keyExchHashAlg, signatureAlg,
					signatureHashAlg, iVersion, kecc);
		}
		// An empty PIN array for a null PIN.
		return buildPluginDataWithVersion(sessionId, vf, caCertPath, svrCert, prikyCert, keyFilePath, new char[0], data,
				timeStamp, sk, symmetricAlg, keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg, iVersion, kecc);
	}
	
	/**
	 * Deprecated variant that decrypts the keypad PIN first.
	 */
	@Deprecated
	public String makeIniPluginData(String sessionId, String vf, String caCertPath, X509Certificate svrCert,
			X509Certificate prikyCert, String keyFilePath, String pin, String data, String timeStamp, SecretKey sk,
			String symmetricAlg, String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg,
			int iVersion, String kecc, boolean securePwd) throws INIXSAFEProtocolException {
		// Passes on the decrypted PIN.
		return makeIniPluginData(sessionId, vf, caCertPath, svrCert, prikyCert, keyFilePath,
				KeyPadCipher.decryptPin(pin, securePwd), data, timeStamp, sk, symmetricAlg, keyExchAlg, keyExchHashAlg,
				signatureAlg, signatureHashAlg, iVersion, kecc);
	}
	
	// [S] run by client and server certificate objects without session id
	public String makeIniPluginData(String vf, String keyFilePath, String pin, X509Certificate prikyCert,
			X509Certificate svrCert, String data, String timeStamp, SecretKey sk) throws INIXSAFEProtocolException {
		// An empty session id and no CA path. The empty path makes the CA check use the bundled
		// list.
		return makeIniPluginData("", vf, null, svrCert, prikyCert, keyFilePath, pin, data, timeStamp, sk, symAlg, keyExAlg,
				keyExHash, signAlg, sigHashAlg);
	}
	
	/**
	 * Same as the previous form, with a chosen symmetric algorithm.
	 */
	public String makeIniPluginData(String vf, String keyFilePath, String pin, X509Certificate prikyCert,
			X509Certificate svrCert, String data, String timeStamp, SecretKey sk, String symmetricAlg)
			throws INIXSAFEProtocolException {
		// An empty session id; other algorithms come from the instance.
		return makeIniPluginData("", vf, null, svrCert, prikyCert, keyFilePath, pin, data, timeStamp, sk, symmetricAlg,
				keyExAlg, keyExHash, signAlg, sigHashAlg);
	}
	
	/**
	 * Same form with all algorithm names chosen by the caller.
	 */
	public String makeIniPluginData(String vf, String keyFilePath, String pin, X509Certificate prikyCert,
			X509Certificate svrCert, String data, String timeStamp, SecretKey sk, String symmetricAlg, String keyExchAlg,
			String keyExchHashAlg, String signatureAlg, String signatureHashAlg) throws INIXSAFEProtocolException {
		// An empty session id and no CA path.
		return makeIniPluginData("", vf, null, svrCert, prikyCert, keyFilePath, pin, data, timeStamp, sk, symmetricAlg,
				keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg);
	}
	
	/**
	 * Deprecated variant that decrypts the keypad PIN first.
	 */
	@Deprecated
	public String makeIniPluginData(String vf, String keyFilePath, String pin, X509Certificate prikyCert,
			X509Certificate svrCert, String data, String timeStamp, SecretKey sk, String symmetricAlg, String keyExchAlg,
			String keyExchHashAlg, String signatureAlg, String signatureHashAlg, boolean securePwd)
			throws INIXSAFEProtocolException {
		// Passes on the decrypted PIN.
		return makeIniPluginData(vf, keyFilePath, KeyPadCipher.decryptPin(pin, securePwd), prikyCert, svrCert, data,
				timeStamp, sk, symmetricAlg, keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg);
	}
	
	/**
	 * Deprecated variant that decrypts the keypad PIN first.
	 */
	@Deprecated
	public String makeIniPluginData(String vf, String keyFilePath, String pin, X509Certificate prikyCert,
			X509Certificate svrCert, String data, String timeStamp, SecretKey sk, String symmetricAlg, boolean securePwd)
			throws INIXSAFEProtocolException {
		// Passes on the decrypted PIN.
		return makeIniPluginData(vf, keyFilePath, KeyPadCipher.decryptPin(pin, securePwd), prikyCert, svrCert, data,
				timeStamp, sk, symmetricAlg);
	}
	
	/**
	 * Deprecated variant that decrypts the keypad PIN first.
	 */
	@Deprecated
	public String makeIniPluginData(String vf, String keyFilePath, String pin, X509Certificate prikyCert,
			X509Certificate svrCert, String data, String timeStamp, SecretKey sk, boolean securePwd)
			throws INIXSAFEProtocolException {
		// Passes on the decrypted PIN.
		return makeIniPluginData(vf, keyFilePath, KeyPadCipher.decryptPin(pin, securePwd), prikyCert, svrCert, data,
				timeStamp, sk);
	}
	
	// [S] VF 0 : run by server certificate object
	public String makeIniPluginData(String sessionId, String caCertPath, X509Certificate svrCert, String data)
			throws INIXSAFEProtocolException {
		// vf 0 with a server certificate object and the default algorithms.
		return makeIniPluginData(sessionId, "0", caCertPath, svrCert, data, symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
	}
	
	/**
	 * The char[] PIN is passed to the builder as is. This method does not clear it.
	 */
	public String makeIniPluginData(String vf, String keyFilePath, char[] pin, X509Certificate prikyCert,
			X509Certificate svrCert, String data, String timeStamp, SecretKey sk) throws INIXSAFEProtocolException {
		// An empty session id, inner version 0, and no kecc.
		return buildPluginDataDefault("", vf, null, svrCert, prikyCert, keyFilePath, pin, data, timeStamp, sk, symAlg,
				keyExAlg, keyExHash, signAlg, sigHashAlg);
	}
	
	/**
	 * Decrypts the keypad-protected PIN into a char array. It is cleared in finally whether the
	 * build succeeds or not.
	 */
	public String makeIniPluginDataExt(String sessionId, String caCertPath, String certPath, int certIndex, String pin,
			String data, String timeStamp, int keypadMode) throws INIXSAFEProtocolException {
		// Null until decryption succeeds, so finally only clears a real array.
		char[] plainPin = null;
		try {
			// Plain PIN characters from the keypad-protected PIN.
			plainPin = KeyPadCipher.decryptPinToChars(pin, keypadMode);
			// Element 0 is used as the client certificate source and element 1 as the key path.
			String certBuffer[] = new CertificateManager().getSeletedUserKey(certIndex);
			// Builds with vf "1" and the instance's default algorithm names.
			return buildDataFromCertPath(sessionId, "1", caCertPath, certPath, certBuffer[0], certBuffer[1], plainPin, data,
					timeStamp, symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
		} catch (INIXSAFEException e) {
			// Any INIXSAFEException thrown in the try, from PIN decryption or otherwise, is
			// replaced by the PIN decryption exception.
			throw KeyPadCipher.pinDecryptException();
		} finally {
			// Overwrites the plain PIN in memory.
			if (plainPin != null) Arrays.fill(plainPin, '\0');
		}
	}
	
	/**
	 * Same as the previous Ext form, with a caller-chosen vf.
	 */
	public String makeIniPluginDataExt(String sessionId, String vf, String caCertPath, String certPath, int certIndex,
			String pin, String data, String timeStamp, int keypadMode) throws INIXSAFEProtocolException {
		// Null until decryption succeeds.
		char[] plainPin = null;
		try {
			// Plain PIN characters from the keypad-protected PIN.
			plainPin = KeyPadCipher.decryptPinToChars(pin, keypadMode);
			// Element 0 is used as the client certificate source and element 1 as the key path.
			String certBuffer[] = new CertificateManager().getSeletedUserKey(certIndex);
			// Builds with the caller's vf and the default algorithms.
			return buildDataFromCertPath(sessionId, vf, caCertPath, certPath, certBuffer[0], certBuffer[1], plainPin, data,
					timeStamp, symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
		} catch (INIXSAFEException e) {
			// INIXSAFEException in the try becomes the PIN decryption exception.
			throw KeyPadCipher.pinDecryptException();
		} finally {
			// Clears the plain PIN.
			if (plainPin != null) Arrays.fill(plainPin, '\0');
		}
	}
	
	/**
	 * vf 1 with paths for all certificates and the key.
	 */
	public String makeIniPluginDataExt(String sessionId, String caCertPath, String certPath, String prikyCertPath,
			String keyFilePath, String pin, String data, String timeStamp, int keypadMode)
			throws INIXSAFEProtocolException {
		// Null until decryption succeeds.
		char[] plainPin = null;
		try {
			// Plain PIN characters.
			plainPin = KeyPadCipher.decryptPinToChars(pin, keypadMode);
			// Builds with vf "1" and the default algorithms.
			return buildDataFromCertPath(sessionId, "1", caCertPath, certPath, prikyCertPath, keyFilePath, plainPin, data,
					timeStamp, symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
		} catch (INIXSAFEException e) {
			// INIXSAFEException in the try becomes the PIN decryption exception.
			throw KeyPadCipher.pinDecryptException();
		} finally {
			// Clears the plain PIN.
			if (plainPin != null) Arrays.fill(plainPin, '\0');
		}
	}
	
	/**
	 * Any vf, with paths for all certificates and the key.
	 */
	public String makeIniPluginDataExt(String sessionId, String vf, String caCertPath, String certPath,
			String prikyCertPath, String keyFilePath, String pin, String data, String timeStamp, int keypadMode)
			throws INIXSAFEProtocolException {
		// Null until decryption succeeds.
		char[] plainPin = null;
		try {
			// Plain PIN characters.
			plainPin = KeyPadCipher.decryptPinToChars(pin, keypadMode);
			// Builds with the instance's default algorithms.
			return buildDataFromCertPath(sessionId, vf, caCertPath, certPath, prikyCertPath, keyFilePath, plainPin, data,
					timeStamp, symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
		} catch (INIXSAFEException e) {
			// INIXSAFEException in the try becomes the PIN decryption exception.
			throw KeyPadCipher.pinDecryptException();
		} finally {
			// Clears the plain PIN.
			if (plainPin != null) Arrays.fill(plainPin, '\0');
		}
	}
	
	/**
	 * Same as the previous form, with caller-chosen algorithm names.
	 */
	public String makeIniPluginDataExt(String sessionId, String vf, String caCertPath, String certPath,
			String prikyCertPath, String keyFilePath, String pin, String data, String timeStamp, String symmetricAlg,
			String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg, int keypadMode) {
		// Null until decryption succeeds.
		char[] plainPin = null;
		try {
			// Plain PIN characters.
			plainPin = KeyPadCipher.decryptPinToChars(pin, keypadMode);
			// Builds with the caller's algorithm names.
			return buildDataFromCertPath(sessionId, vf, caCertPath, certPath, prikyCertPath, keyFilePath, plainPin, data,
					timeStamp, symmetricAlg, keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg);
		} catch (INIXSAFEException e) {
			// INIXSAFEException in the try becomes the PIN decryption exception.
			throw KeyPadCipher.pinDecryptException();
		} finally {
			// Clears the plain PIN.
			if (plainPin != null) Arrays.fill(plainPin, '\0');
		}
	}
	
	/**
	 * Client certificate and key come as bytes. The null key path passed below makes the builder
	 * use the key bytes.
	 */
	public String makeIniPluginDataExt(String sessionId, String vf, String caCertPath, String certPath, byte[] prikyCert,
			byte[] keyFile, String pin, String data, String timeStamp, int keypadMode) throws INIXSAFEProtocolException {
		// Null until decryption succeeds.
		char[] plainPin = null;
		try {
			// Plain PIN characters.
			plainPin = KeyPadCipher.decryptPinToChars(pin, keypadMode);
			// The server certificate still comes from PEM text or a path.
			X509Certificate serverCert = loadCert(certPath);
			// Stays null for vf 0 and vf 10.
			X509Certificate prikeyCert = null;
			// Locals start from the instance defaults and shadow the fields, so a KCDSA override
			// stays within this call.
			String signAlg = this.signAlg;
			String sigHashAlg = this.sigHashAlg;
			// Only signing vf values parse the client certificate bytes.
			if (vf.trim().equals("1") || vf.trim().equals("11") || vf.trim().equals("21")) {
				try {
					// Parses the client certificate from the given bytes.
					prikeyCert = x509CertificateInfo.loadCertificate(prikyCert);
				} catch (Exception e) {
					// A parsing failure is logged and reported as 5001.
					IniSafeLog.error("It cannot load Certificate.", e);
					throw new INIXSAFEProtocolException("Fail to load certificate", 5001);
				}
				// Same KCDSA rule as the path-based overloads.
				if (prikeyCert.getPublicKey().getAlgorithm().indexOf("KCDSA") >= 0) {
					// Forces the KCDSA signature algorithm name.
					signAlg = "kcdsa1";
					// SHA256 only for an "SHA256withRSA" certificate signature, otherwise HAS160.
					sigHashAlg = (prikeyCert.getSigAlgName().equalsIgnoreCase("SHA256withRSA")) ? "SHA256" : "HAS160";
				}
			}
			// A null session key, inner version 0 and no kecc, so the older layouts are used.
			return buildPluginDataCore(sessionId, vf, caCertPath, serverCert, prikeyCert, null, keyFile, plainPin, data,
					timeStamp, null, symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg, 0, null);
		} catch (INIXSAFEException e) {
			// INIXSAFEException in the try becomes the PIN decryption exception.
			throw KeyPadCipher.pinDecryptException();
		} finally {
			// Clears the plain PIN.
			if (plainPin != null) Arrays.fill(plainPin, '\0');
		}
	}
	
	/**
	 * vf 1 with a ready client certificate. The default signature names are used without a KCDSA
	 * check.
	 */
	public String makeIniPluginDataExt(String sessionId, String caCertPath, String certPath, X509Certificate prikyCert,
			String keyFilePath, String pin, String data, String timeStamp, int keypadMode)
			throws INIXSAFEProtocolException {
		// Null until decryption succeeds.
		char[] plainPin = null;
		try {
			// Plain PIN characters.
			plainPin = KeyPadCipher.decryptPinToChars(pin, keypadMode);
			// The server certificate comes from PEM text or a path.
			X509Certificate serverCert = loadCert(certPath);
			// Builds with vf "1" and a new session key.
			return buildPluginDataDefault(sessionId, "1", caCertPath, serverCert, prikyCert, keyFilePath, plainPin, data,
					timeStamp, null, symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
		} catch (INIXSAFEException e) {
			// INIXSAFEException in the try becomes the PIN decryption exception.
			throw KeyPadCipher.pinDecryptException();
		} finally {
			// Clears the plain PIN.
			if (plainPin != null) Arrays.fill(plainPin, '\0');
		}
	}
	
	/**
	 * Server certificate object, client certificate path, and the default algorithms.
	 */
	public String makeIniPluginDataExt(String sessionId, String vf, String caCertPath, X509Certificate svrCert,
			String prikyCertPath, String keyFilePath, String pin, String data, String timeStamp, int keypadMode)
			throws INIXSAFEProtocolException {
		// Null until decryption succeeds.
		char[] plainPin = null;
		try {
			// Plain PIN characters.
			plainPin = KeyPadCipher.decryptPinToChars(pin, keypadMode);
			// The client certificate decides the signature settings.
			return buildDataWithCertAlg(sessionId, vf, caCertPath, svrCert, prikyCertPath, keyFilePath, plainPin, data,
					timeStamp, symAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
		} catch (INIXSAFEException e) {
			// INIXSAFEException in the try becomes the PIN decryption exception.
			throw KeyPadCipher.pinDecryptException();
		} finally {
			// Clears the plain PIN.
			if (plainPin != null) Arrays.fill(plainPin, '\0');
		}
	}
	
	/**
	 * Same as the previous form, with caller-chosen algorithm names.
	 */
	public String makeIniPluginDataExt(String sessionId, String vf, String caCertPath, X509Certificate svrCert,
			String prikyCertPath, String keyFilePath, String pin, String data, String timeStamp, String symmetricAlg,
			String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg, int keypadMode) {
		// Null until decryption succeeds.
		char[] plainPin = null;
		try {
			// Plain PIN characters.
			plainPin = KeyPadCipher.decryptPinToChars(pin, keypadMode);
			// The client certificate still decides the signature settings.
			return buildDataWithCertAlg(sessionId, vf, caCertPath, svrCert, prikyCertPath, keyFilePath, plainPin, data,
					timeStamp, symmetricAlg, keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg);
		} catch (INIXSAFEException e) {
			// INIXSAFEException in the try becomes the PIN decryption exception.
			throw KeyPadCipher.pinDecryptException();
		} finally {
			// Clears the plain PIN.
			if (plainPin != null) Arrays.fill(plainPin, '\0');
		}
	}
	
	/**
	 * The fully specified Ext form. The client certificate is used as given, with no KCDSA
	 * adjustment.
	 */
	public String makeIniPluginDataExt(String sessionId, String vf, String caCertPath, X509Certificate svrCert,
			X509Certificate prikyCert, String keyFilePath, String pin, String data, String timeStamp, SecretKey sk,
			String symmetricAlg, String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg,
			int iVersion, String kecc, int keypadMode) {
		// Null until decryption succeeds.
		char[] plainPin = null;
		try {
			// Plain PIN characters.
			plainPin = KeyPadCipher.decryptPinToChars(pin, keypadMode);
			// Passes on the inner version and kecc unchanged.
			return buildPluginDataWithVersion(sessionId, vf, caCertPath, svrCert, prikyCert, keyFilePath, plainPin, data,
					timeStamp, sk, symmetricAlg, keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg, iVersion, kecc);
		} catch (INIXSAFEException e) {
			// INIXSAFEException in the try becomes the PIN decryption exception.
			throw KeyPadCipher.pinDecryptException();
		} finally {
			// Clears the plain PIN.
			if (plainPin != null) Arrays.fill(plainPin, '\0');
		}
	}
	
	/**
	 * The plain PIN array goes to the char[] overload, which does not clear it. The finally here
	 * does.
	 */
	public String makeIniPluginDataExt(String vf, String keyFilePath, String pin, X509Certificate prikyCert,
			X509Certificate svrCert, String data, String timeStamp, SecretKey sk, int keypadMode) {
		// Null until decryption succeeds.
		char[] plainPin = null;
		try {
			// Plain PIN characters.
			plainPin = KeyPadCipher.decryptPinToChars(pin, keypadMode);
			// Continues with the char[] overload.
			return makeIniPluginData(vf, keyFilePath, plainPin, prikyCert, svrCert, data, timeStamp, sk);
		} catch (INIXSAFEException e) {
			// INIXSAFEException in the try becomes the PIN decryption exception.
			throw KeyPadCipher.pinDecryptException();
		} finally {
			// Clears the plain PIN.
			if (plainPin != null) Arrays.fill(plainPin, '\0');
		}
	}
	
	/**
	 * An empty session id with a chosen symmetric algorithm; other names come from the instance.
	 */
	public String makeIniPluginDataExt(String vf, String keyFilePath, String pin, X509Certificate prikyCert,
			X509Certificate svrCert, String data, String timeStamp, SecretKey sk, String symmetricAlg, int keypadMode)
			throws INIXSAFEProtocolException {
		// Null until decryption succeeds.
		char[] plainPin = null;
		try {
			// Plain PIN characters.
			plainPin = KeyPadCipher.decryptPinToChars(pin, keypadMode);
			// An empty session id and no CA path.
			return buildPluginDataDefault("", vf, null, svrCert, prikyCert, keyFilePath, plainPin, data, timeStamp, sk,
					symmetricAlg, keyExAlg, keyExHash, signAlg, sigHashAlg);
		} catch (INIXSAFEException e) {
			// INIXSAFEException in the try becomes the PIN decryption exception.
			throw KeyPadCipher.pinDecryptException();
		} finally {
			// Clears the plain PIN.
			if (plainPin != null) Arrays.fill(plainPin, '\0');
		}
	}
	
	/**
	 * An empty session id with all algorithm names chosen by the caller.
	 */
	public String makeIniPluginDataExt(String vf, String keyFilePath, String pin, X509Certificate prikyCert,
			X509Certificate svrCert, String data, String timeStamp, SecretKey sk, String symmetricAlg, String keyExchAlg,
			String keyExchHashAlg, String signatureAlg, String signatureHashAlg, int keypadMode) {
		// Null until decryption succeeds.
		char[] plainPin = null;
		try {
			// Plain PIN characters.
			plainPin = KeyPadCipher.decryptPinToChars(pin, keypadMode);
			// An empty session id and no CA path.
			return buildPluginDataDefault("", vf, null, svrCert, prikyCert, keyFilePath, plainPin, data, timeStamp, sk,
					symmetricAlg, keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg);
		} catch (INIXSAFEException e) {
			// INIXSAFEException in the try becomes the PIN decryption exception.
			throw KeyPadCipher.pinDecryptException();
		} finally {
			// Clears the plain PIN.
			if (plainPin != null) Arrays.fill(plainPin, '\0');
		}
	}
	
	/**
	 * Client certificate and key come as bytes. Unlike the other byte form, the signature names
	 * are used as given, even for a KCDSA key.
	 */
	public String makeIniPluginDataExt(String sessionId, String vf, String caCertPath, X509Certificate svrCert,
			byte[] prikyCert, byte[] keyFile, String pin, String data, String timeStamp, SecretKey sk,
			String symmetricAlg, String keyExchAlg, String keyExchHashAlg, String signatureAlg, String signatureHashAlg,
			int iVersion, String kecc, int keypadMode) throws INIXSAFEProtocolException {
		// Stays null for vf 0 and vf 10.
		X509Certificate prikeyCert = null;
		// Null until decryption succeeds.
		char[] plainPin = null;
		try {
			// Plain PIN characters.
			plainPin = KeyPadCipher.decryptPinToChars(pin, keypadMode);
			// Only signing vf values parse the client certificate bytes.
			if (vf.trim().equals("1") || vf.trim().equals("11") || vf.trim().equals("21")) {
				try {
					// Parses the client certificate from the given bytes.
					prikeyCert = x509CertificateInfo.loadCertificate(prikyCert);
				} catch (Exception e) {
					// A parsing failure is reported as 5001.
					IniSafeLog.error("It cannot load Certificate.", e);
					throw new INIXSAFEProtocolException("Fail to load certificate", 5001);
				}
			}
			// The null key path makes the builder use the key bytes.
			return buildPluginDataCore(sessionId, vf, caCertPath, svrCert, prikeyCert, null, keyFile, plainPin, data,
					timeStamp, sk, symmetricAlg, keyExchAlg, keyExchHashAlg, signatureAlg, signatureHashAlg, iVersion, kecc);
		} catch (INIXSAFEException e) {
			// INIXSAFEException in the try becomes the PIN decryption exception.
			throw KeyPadCipher.pinDecryptException();
		} finally {
			// Clears the plain PIN.
			if (plainPin != null) Arrays.fill(plainPin, '\0');
		}
	}
	
	/** Set fixed time mode: the given time value is used instead of the server or system time */
	public void setFixTimeMode(boolean fixTimeMode) {
		// Affects timestamp, validity and time-marker handling in later builds.
		this.fixTimeMode = fixTimeMode;
	}

	/** Set key exchange algorithm */
	public void setKeyExchangeAlg(String keyExchAlg) {
		// Only overloads that fall back to the instance fields pick these up. Calls with explicit
		// names ignore them.
		this.keyExAlg = keyExchAlg;
	}

	/** Set key exchange hash algorithm */
	public void setKeyExchangeHashAlg(String keyExchHashAlg) {
		// Used only with the OAEP key-exchange names.
		this.keyExHash = keyExchHashAlg;
	}

	/** Set server timeout value in milliseconds */
	public void setServerTimeout(int nMSec) {
		// Applied to each later server time lookup. 0 keeps the default timeout.
		serverTimeout = nMSec;
	}

	/** Set signature algorithm */
	public void setSignatureAlg(String signatureAlg) {
		// A KCDSA client certificate still overrides this on the path-based overloads.
		this.signAlg = signatureAlg;
	}

	/** Set signature hash algorithm */
	public void setSignatureHashAlg(String signatureHashAlg) {
		// Used with the signature algorithm in later signing builds.
		this.sigHashAlg = signatureHashAlg;
	}

	/** Set symmetric algorithm */
	public void setSymmetricAlg(String symAlg) {
		// Changes the data encryption only for vf 10, 11 and 21. vf 0 and vf 1 always use
		// symTransform.
		this.symAlg = symAlg;
	}

	/** Verify server certificate with the bundled CA certificates */
	public void verifyServerCert(X509Certificate svrCert)
			throws INIXSAFEProtocolException {
		// A missing CA name throws 5022 here, before the dates are looked at.
		boolean verified = verifyIssuerCert(svrCert);
		// The dates are checked before the signature result, so an expired certificate reports
		// 5020 even when its signature is bad.
		checkCertValidity(svrCert);
		// A bad signature after valid dates reports 5003.
		if (!verified) {
			IniSafeLog.error("not correct certificate");
			throw new INIXSAFEProtocolException("Fail to verify CA Certificate.", 5003);
		}
	}

	/** Verify server certificate with the given CA certificate */
	public void verifyServerCert(X509Certificate caCert, X509Certificate subject) throws INIXSAFEProtocolException {
		// Uses the given CA instead of the bundled list. A successful check also sets caChecked,
		// so later builds skip their CA check.
		boolean verified = verifyCertChain(caCert, subject);
		// The same date check order as the bundled-list form.
		checkCertValidity(subject);
		// A bad signature after valid dates reports 5003.
		if (!verified) {
			IniSafeLog.error("not correct certificate");
			throw new INIXSAFEProtocolException("Fail to verify CA Certificate.", 5003);
		}
	}
	
	/**
	 * A null pin throws NullPointerException before decryption starts.
	 */
	public String vf21forIdecrypt(String sessionId, String encData, String encR1, String keyPath, String pin) {
		// The plain PIN is passed as a character array.
		return verifyAndDecryptVf21(sessionId, encData, encR1, keyPath, pin.toCharArray());
	}
	
	/**
	 * Deprecated variant that turns the keypad-protected PIN into plain text first.
	 */
	@Deprecated
	public String vf21forIdecrypt(String sessionId, String encData, String encR1, String keyPath, String pin, boolean securePwd) {
		// Passes on the decrypted PIN.
		return vf21forIdecrypt(sessionId, encData, encR1, keyPath, KeyPadCipher.decryptVf21Pin(pin, securePwd));
	}
	
	/**
	 * Keypad PIN form. Unlike the other Ext methods, it does not replace INIXSAFEException with
	 * the PIN decryption exception.
	 */
	public String vf21forIdecryptExt(String sessionId, String encData, String encR1, String keyPath, String pin, int keypadMode)
			throws INIXSAFEException {
		// Null until decryption succeeds.
		char[] plainPin = null;
		try {
			// Plain PIN characters from the keypad-protected PIN.
			plainPin = KeyPadCipher.decryptPinToChars(pin, keypadMode);
			// VF21 응답 데이터를 복호화 한다.
			return verifyAndDecryptVf21(sessionId, encData, encR1, keyPath, plainPin);
		} finally {
			// Clears the plain PIN whether decryption succeeded or not.
			if (plainPin != null) Arrays.fill(plainPin, '\0');
		}
	}
}
