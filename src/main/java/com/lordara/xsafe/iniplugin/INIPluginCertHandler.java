package com.lordara.xsafe.iniplugin;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.crypto.INISignature;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.pkix.cmp.client.USIMAdapter;
import com.lordara.pkix.cmp.client.USIM_PKICMP_YesSign;
import com.lordara.pkix.cmp.client.util.URI;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.xsafe.cert.KeyPadCipher;
import com.lordara.xsafe.util.mlog.IniSafeLog;

/**
 * 인증서 발급 (CMP ir) 과 갱신 (kur) 클라이언트. CA 는 cmp://CMPServerAddr:CMPServerPort (TCP).
 * 키 쌍은 이 기기에서 만들고, 발급된 인증서와 사용자 비밀번호로 암호화한 개인키 (signPri.key 형식) 를 돌려준다.
 * protectType 이 true 이면 비밀번호는 보안 키패드가 암호화한 값이다.
 */
public class INIPluginCertHandler
{
	private static final String USER_ALIAS = "user";
	private static final int DEFAULT_KEY_BITS = 2048;

	/** caType: 1 yessign, 2 CrossCert, 3 SignKorea. */
	private static String caName(int caType)
	{
		switch (caType) {
		case 2:
			return "crossCert";
		case 3:
			return "SIGNKOREA";
		default:
			return "YESSIGN";
		}
	}

	/** 소프트웨어 키로 서명하는 CMP 서명자. */
	static class SoftKeyAdapter implements USIMAdapter
	{
		private final KeyPair keyPair;
		private Certificate userCert;

		SoftKeyAdapter(KeyPair keyPair, Certificate userCert)
		{
			this.keyPair = keyPair;
			this.userCert = userCert;
		}

		public byte[] sign(AlgorithmID algorithm, byte[] data, boolean userVerify) throws NoSuchProviderException
		{
			return new INISignature().doSign(keyPair.getPrivate(), data, algorithm.getAlgName(), LordaraProvider.NAME);
		}

		public PublicKey getPublicKey()
		{
			return keyPair.getPublic();
		}

		public Certificate getSelectedUserCertificate()
		{
			return userCert;
		}

		public void setBufferUserCertificate(Certificate certificate)
		{
			this.userCert = certificate;
		}
	}

	/** CMP 클라이언트 (CA 인증서 받기를 이 처리기에서 부른다). */
	static class Client extends USIM_PKICMP_YesSign
	{
		Client(String host, int port, USIMAdapter adapter, int keyBits) throws Exception
		{
			super(0, new URI("cmp://" + host + ":" + port), adapter);
			this.keySize = keyBits;
		}

		Vector fetch(int genmType, Vector params)
		{
			return fetchCaCerts(genmType, params);
		}
	}

	private static KeyPair newKeyPair(int keyBits) throws Exception
	{
		LordaraProvider.addAsProvider(false, false);
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", LordaraProvider.NAME);
		g.initialize(keyBits);
		return g.generateKeyPair();
	}

	private static CMPResult result(SoftKeyAdapter adapter, PrivateKey key, String password) throws Exception
	{
		CMPResult r = new CMPResult();
		X509Certificate cert = (X509Certificate) adapter.getSelectedUserCertificate();
		r.setUserCert(cert.getEncoded());
		r.setEncPrivateKey(INIHandlerKeyPair.getEncryptedPrivateKey(key, password.toCharArray()));
		r.setSuccess(true);
		return r;
	}

	private static CMPResult failure(Exception e)
	{
		IniSafeLog.error(e.toString(), e);
		CMPResult r = new CMPResult();
		r.setSuccess(false);
		r.setErrorMsg(e.getMessage() == null ? e.toString() : e.getMessage());
		return r;
	}

	private CMPResult issue(String host, int port, String refNum, String authCode, String password, String caName,
			int keyBits, boolean protectType)
	{
		try {
			String pwd = KeyPadCipher.maybeDecrypt(password, protectType);
			KeyPair keyPair = newKeyPair(keyBits);
			SoftKeyAdapter adapter = new SoftKeyAdapter(keyPair, null);
			Client client = new Client(host, port, adapter, keyBits);
			if (caName == null)
				caName = "caCertAlias"; // the alias the CMP client keeps the certificates of a CA with no name under
			Vector params = new Vector();
			params.add(caName);
			params.add(refNum);
			params.add(authCode);
			client.fetch(1, params);
			client.requestIR(USER_ALIAS, pwd, refNum, caName, refNum, authCode, 1);
			return result(adapter, keyPair.getPrivate(), pwd);
		} catch (Exception e) {
			return failure(e);
		}
	}

	/**
	 * 공인 CA 인증서 발급.
	 * @param userID 참조번호
	 * @param refNum 인가코드
	 * @param pwd 새 개인키 비밀번호
	 */
	public CMPResult IssueCertificate(String host, int port, String userID, String refNum, String pwd, int caType,
			boolean protectType)
	{
		return issue(host, port, userID, refNum, pwd, caName(caType), DEFAULT_KEY_BITS, protectType);
	}

	/** 사설 CA 인증서 발급 (CA 이름과 키 길이를 준다). */
	public CMPResult IssueCertificate_Lordara(String host, int port, String userID, String refNum, String pwd,
			String caName, int keyBits, boolean protectType)
	{
		return issue(host, port, userID, refNum, pwd, caName, keyBits, protectType);
	}

	/** 인증서 갱신 (kur): 기존 인증서/개인키로 같은 키의 새 인증서를 받는다. 개인키는 같은 비밀번호로 암호화해 돌려준다. */
	public CMPResult UpdateCertificate(String host, int port, String unused1, String unused2, String certPath,
			String privKeyPath, String pwd, int caType, boolean protectType)
	{
		try {
			String password = KeyPadCipher.maybeDecrypt(pwd, protectType);
			X509Certificate oldCert = x509CertificateInfo.loadCertificateFromFile(certPath);
			// the CMP client signs the kur with the key it renews: the old key, which the CA knows
			KeyPair keyPair = new KeyPair(oldCert.getPublicKey(), INIHandlerKeyPair.loadPrivateKey(privKeyPath, password));
			SoftKeyAdapter adapter = new SoftKeyAdapter(keyPair, oldCert);
			Client client = new Client(host, port, adapter, DEFAULT_KEY_BITS);
			client.initKeyStore(caName(caType), null, null, USER_ALIAS);
			Vector params = new Vector();
			params.add(USER_ALIAS);
			params.add(password);
			client.fetch(2, params);
			client.requestKUR(USER_ALIAS, password, "", 1);
			return result(adapter, keyPair.getPrivate(), password);
		} catch (Exception e) {
			return failure(e);
		}
	}

	/** 인증서 갱신 (인증서 비밀번호, 본인확인 비밀번호). 본인확인 비밀번호가 있으면 개인키는 그것으로 암호화한다. */
	public CMPResult UpdateCertificate(String host, int port, String unused1, String unused2, String certPath,
			String privKeyPath, String unused3, String unused4, String certPwd, String vidPwd, int caType,
			boolean protectType)
	{
		CMPResult r = UpdateCertificate(host, port, unused1, unused2, certPath, privKeyPath, certPwd, caType, protectType);
		if (r.isSuccess() && vidPwd != null && vidPwd.length() > 0) {
			try {
				String oldPwd = KeyPadCipher.maybeDecrypt(certPwd, protectType);
				String newPwd = KeyPadCipher.maybeDecrypt(vidPwd, protectType);
				r.setEncPrivateKey(INIHandlerKeyPair.doPrivateKeyChangePassword(r.getEncPrivateKey(),
						oldPwd.toCharArray(), newPwd.toCharArray()));
			} catch (Exception e) {
				return failure(e);
			}
		}
		return r;
	}
}
