/*
 * Signs data and attaches or adds signatures by building a fresh INISAFESign for each call,
 * configuring it and delegating the cryptographic work to it. In most paths the password goes
 * through KeyPadCipher.decryptByMode into a char[] that is zeroed in a finally block after
 * signing; the deprecated overloads instead use maybeDecrypt, which yields a String. Files are
 * read with CertUtil.filePathToByteArray; a NullPointerException from that read becomes
 * INIXSAFEException code "2006" and a FileNotFoundException becomes "2003", each logged first. The
 * signature hash algorithm is first taken from the certificate, then replaced by the static
 * overrides in applySignatureAlgs, so overrides set beforehand affect every later call in the
 * process.
 */
package com.lordara.xsafe.cert;

import com.lordara.core.exception.INICoreException;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.inisafesign.INISAFESign;
import com.lordara.pki.util.Base64Util;
import com.lordara.xsafe.util.mlog.IniSafeLog;
import lombok.SneakyThrows;

import java.io.FileNotFoundException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class XSafeSign {
	/**
	 * Override for the signature hash algorithm, shared by all callers; null or "" means no
	 * override, so the certificate-derived value stays in effect.
	 */
	private static String signatureHashAlg = "";
	/**
	 * Override for the signature algorithm, shared by all callers; null or "" leaves the
	 * INISAFESign instance's own setting untouched.
	 */
	private static String signatureAlg = "";

	/**
	 * Must run after setSignatureHashAlg(CertUtil.getHashAlgorithm(...)) so that a non-empty
	 * override wins: if signatureHashAlg holds "SHA256", that value replaces whatever the
	 * certificate produced; if it is "", the certificate's value stays.
	 */
	private static void applySignatureAlgs(INISAFESign iniSafeSign) {
		if (signatureHashAlg != null && !"".equals(signatureHashAlg)) {
			iniSafeSign.setSignatureHashAlg(signatureHashAlg);
		}

		if (signatureAlg != null && !"".equals(signatureAlg)) {
			iniSafeSign.setSignatureAlg(signatureAlg);
		}
	}

	/**
	 * Shared body of the four signAndRemove* methods: a non-null certPath is used over certBytes,
	 * a non-null signFilePath over plainBytes, and removeData is passed unchanged to
	 * signAndRemovePlainData.
	 */
	private static byte[] signCore(String certPath, byte[] certBytes,
	                               String signFilePath, byte[] plainBytes,
	                               String pwdString, byte[] bHashData, String hashAlg,
	                               boolean bEnc, int pwdType, boolean removeData) throws Exception {
		// pwdType selects how pwdString is turned into the char[] handed to the signer; the array
		// is wiped at the end of signing.
		char[] charPasswd = KeyPadCipher.decryptByMode(pwdString, pwdType);

		INISAFESign iniSafeSign;
		// When certPath is null, certBytes is parsed instead, so at least one of the two must be
		// given.
		X509Certificate x509 = (certPath != null) ? x509CertificateInfo.loadCertificateFromFile(certPath) : x509CertificateInfo.loadCertificate(certBytes);

		byte[] fileData = null;

		// With no file path the in-memory bytes are signed as they are, including a null
		// plainBytes.
		if (signFilePath != null) {
			try {
				fileData = CertUtil.filePathToByteArray(signFilePath);
			} catch (NullPointerException e) {
				IniSafeLog.error(e.toString());
				throw new INIXSAFEException(e.toString(), "2006");
			} catch (FileNotFoundException e) {
				IniSafeLog.error(e.toString());
				throw new INIXSAFEException(e.toString(), "2003");
			}
		} else {
			fileData = plainBytes;
		}
		iniSafeSign = new INISAFESign();

		// The certificate's hash algorithm is set first so that applySignatureAlgs can replace it
		// with a non-empty static override.
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(x509));
		applySignatureAlgs(iniSafeSign);

		try {
			// removeData is true when reached from signAndRemoveHashData and false when reached
			// from signAndRemovePlainData.
			return iniSafeSign.signAndRemovePlainData(x509,
				fileData, charPasswd, bHashData, hashAlg, bEnc, removeData);

		} catch (Exception err) {
			// Rethrows the failure unchanged; the finally block still clears the password.
			throw err;
		} finally {
			// Overwrites every password character with zero after signing returns or throws, so
			// the plain password stays in memory no longer than the signing call.
			Arrays.fill(charPasswd, (char) 0);
		}

	}

	/**
	 * Passes the password string and the Base64 signature text straight to INISAFESign without
	 * decryption or algorithm setup; because the rethrow compiles with no throws clause, only
	 * unchecked exceptions can leave this method.
	 */
	public static byte[] addSign(String certPath, String orgFilePath, String pwdString, String b64Sign) {
		INISAFESign iniSafeSign = new INISAFESign();

		try {
			return iniSafeSign.addSign(certPath, orgFilePath, pwdString, b64Sign);
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * Decodes bSign from Base64 before the call, so the local b64Sign holds raw bytes; any
	 * exception during signing is printed and the method returns null rather than throwing.
	 */
	@SneakyThrows
	public static byte[] addSign(String certPath, String orgFilePath, String pwdString, byte[] bSign) {
		byte[] b64Sign = Base64Util.decode(bSign);
		byte[] signedData = null;

		try {
			INISAFESign iniSafeSign = new INISAFESign();
			signedData = iniSafeSign.addSign(certPath, orgFilePath, pwdString, b64Sign);
		} catch (Exception err) {
			err.printStackTrace();
		}

		return signedData;
	}

	/**
	 * The certificate is always read from certPath here; the signature is Base64-decoded, and a
	 * null orgFilePath leaves fileData null, as there is no in-memory fallback.
	 */
	@SneakyThrows
	public static byte[] addSign(byte[] signature, String certPath, String orgFilePath, String pwdString,
	                             String hashAlg, boolean bEnc, int pwdType) {
		char[] charPasswd = KeyPadCipher.decryptByMode(pwdString, pwdType);

		X509Certificate x509 = x509CertificateInfo.loadCertificateFromFile(certPath);

		byte[] fileData = null;

		if (orgFilePath != null) {
			try {
				fileData = CertUtil.filePathToByteArray(orgFilePath);
			} catch (NullPointerException e) {
				IniSafeLog.error(e.toString());
				throw new INIXSAFEException(e.toString(), "2006");
			} catch (FileNotFoundException e) {
				IniSafeLog.error(e.toString());
				throw new INIXSAFEException(e.toString(), "2003");
			}
		}

		INISAFESign iniSafeSign = new INISAFESign();
		byte[] b64BinSign = Base64Util.decode(signature);

		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(x509));
		// Applies the static overrides after the certificate-derived hash algorithm, so a
		// non-empty override wins.
		applySignatureAlgs(iniSafeSign);

		try {
			return iniSafeSign.addSign(b64BinSign, x509, fileData, charPasswd, hashAlg, bEnc);
		} catch (Exception err) {
			throw err;
		} finally {
			// The null check keeps the finally block from raising a NullPointerException if
			// decryptByMode returned null.
			if (charPasswd != null)
				Arrays.fill(charPasswd, (char) 0);
		}
	}

	/**
	 * File-based form: passes null for the certificate and data bytes, so the full overload reads
	 * both from their paths.
	 */
	public static byte[] addSignAndRemoveHashData(byte[] signature, String certPath,
	                                              String orgFilePath, String pwdString, String hashAlg, boolean bEnc, int pwdType) throws Exception {
		return addSignAndRemoveHashData(signature, certPath, null, orgFilePath, null, pwdString, hashAlg, bEnc, pwdType);
	}

	/**
	 * A non-null certPath is used over certByte and a non-null orgFilePath over fileByte; the
	 * signature is Base64-decoded and the remove flag passed on is always true.
	 */
	public static byte[] addSignAndRemoveHashData(byte[] signature, String certPath, byte[] certByte,
	                                              String orgFilePath, byte[] fileByte, String pwdString, String hashAlg, boolean bEnc, int pwdType) throws Exception {
		char[] charPasswd = KeyPadCipher.decryptByMode(pwdString, pwdType);

		X509Certificate x509 = (certPath != null) ? x509CertificateInfo.loadCertificateFromFile(certPath) : x509CertificateInfo.loadCertificate(certByte);
		byte[] fileData = null;

		if (orgFilePath != null) {
			try {
				fileData = CertUtil.filePathToByteArray(orgFilePath);
			} catch (NullPointerException e) {
				IniSafeLog.error(e.toString());
				throw new INIXSAFEException(e.toString(), "2006");
			} catch (FileNotFoundException e) {
				IniSafeLog.error(e.toString());
				throw new INIXSAFEException(e.toString(), "2003");
			}
		} else {
			fileData = fileByte;
		}

		byte[] decodedSignature = Base64Util.decode(signature);

		INISAFESign iniSafeSign = new INISAFESign();
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(x509));
		applySignatureAlgs(iniSafeSign);

		try {
			// The final true is the removal flag; of these overloads only this call reaches
			// addSignAndRemovePlainData.
			return iniSafeSign.addSignAndRemovePlainData(decodedSignature, x509, fileData, charPasswd, hashAlg, bEnc, true);
		} catch (Exception err) {
			throw err;
		} finally {
			if (charPasswd != null)
				Arrays.fill(charPasswd, (char) 0);
		}
	}

	/**
	 * Byte-based form: passes null paths so the full overload takes the certificate and data from
	 * certByte and fileByte.
	 */
	public static byte[] addSignAndRemoveHashData(byte[] signature, byte[] certByte,
	                                              byte[] fileByte, String pwdString, String hashAlg, boolean bEnc, int pwdType) throws Exception {
		return addSignAndRemoveHashData(signature, null, certByte, null, fileByte, pwdString, hashAlg, bEnc, pwdType);
	}

	/**
	 * Resolves to the (…, byte[], String, boolean, int) overload with hashAlg "" and the flag
	 * false, which reads both files and signs from their bytes.
	 */
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString,
	                              byte[] bHashData, int pwdType) throws INICoreException, INIXSAFEException {
		return authSign(certPath, privateKeyPath, pwdString, bHashData, "", false, pwdType);
	}

	/**
	 * Same route as the shorter form above, keeping the caller's hashAlg and fixing the boolean
	 * flag to false.
	 */
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString,
	                              byte[] bHashData, String hashAlg, int pwdType) throws INICoreException, INIXSAFEException {
		return authSign(certPath, privateKeyPath, pwdString, bHashData, hashAlg, false, pwdType);
	}

	/**
	 * Resolves to the full char[] overload with raRandom "" and bEnc false.
	 */
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString,
	                              byte[] bHashData, String hashAlg, String signAlg, int pwdType) throws FileNotFoundException, CertificateEncodingException {
		return authSign(certPath, privateKeyPath, pwdString, bHashData, hashAlg, signAlg, "", false, pwdType);
	}

	/**
	 * Resolves to the full char[] overload with bEnc false.
	 */
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString,
	                              byte[] bHashData, String hashAlg, String signAlg, String raRandom, int pwdType) throws FileNotFoundException, CertificateEncodingException {
		return authSign(certPath, privateKeyPath, pwdString, bHashData, hashAlg, signAlg, raRandom, false, pwdType);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString,
	                              byte[] bHashData, String orgData, String orgDataHashAlg, String hashAlg, boolean bEnc) throws INIXSAFEException {
		// bEnc decides whether pwdString is decrypted; the signer gets a String password and no
		// algorithm is configured on it.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bEnc);

		INISAFESign iniSafeSign = new INISAFESign();
		return iniSafeSign.authSign(certPath, privateKeyPath, d_pwdString, bHashData, orgData, orgDataHashAlg, hashAlg);
	}

	/**
	 * Central path for the hashAlg/signAlg/raRandom overloads; unlike most signing paths it sets
	 * no hash algorithm on the instance and does not apply the static overrides, so signAlg is
	 * passed directly.
	 */
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString,
	                              byte[] bHashData, String hashAlg, String signAlg, String raRandom, boolean bEnc, int pwdType) throws FileNotFoundException, CertificateEncodingException {
		char[] charPasswd = KeyPadCipher.decryptByMode(pwdString, pwdType);

		INISAFESign iniSafeSign = new INISAFESign();
		try {
			return iniSafeSign.authSign(certPath, privateKeyPath, charPasswd, bHashData, hashAlg, signAlg, raRandom, bEnc);
		} catch (Exception err) {
			throw err;
		} finally {
			// The password array is zeroed whether authSign returns or throws.
			Arrays.fill(charPasswd, (char) 0);
		}
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString,
	                              byte[] bHashData, String orgData, String orgDataHashAlg, String hashAlg, boolean bEnc, boolean bCipher) throws INIXSAFEException {
		// bCipher, not bEnc, decides decryption here; bEnc goes on to INISAFESign unchanged.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bCipher);
		INISAFESign iniSafeSign = new INISAFESign();
		return iniSafeSign.authSign(certPath, privateKeyPath, d_pwdString, bHashData, orgData, orgDataHashAlg, hashAlg, bEnc);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString,
	                              byte[] bHashData, String orgData, String orgDataHashAlg, boolean bEnc) throws INIXSAFEException {
		// bEnc drives decryption only; no algorithm is configured before delegating.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bEnc);
		INISAFESign iniSafeSign = new INISAFESign();
		return iniSafeSign.authSign(certPath, privateKeyPath, d_pwdString, bHashData, orgData, orgDataHashAlg);
	}

	/**
	 * Resolves to the full char[] overload with raRandom "".
	 */
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString,
	                              byte[] bHashData, String hashAlg, String signAlg, boolean bEnc, int pwdType) throws FileNotFoundException, CertificateEncodingException {
		return authSign(certPath, privateKeyPath, pwdString, bHashData, hashAlg, signAlg, "", bEnc, pwdType);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString,
	                              byte[] bHashData, String hashAlg, String orgData, boolean bEnc, boolean bCipher) throws INIXSAFEException {
		// bCipher drives decryption and bEnc is forwarded; the orgData string follows hashAlg in
		// the delegated call.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bCipher);
		INISAFESign iniSafeSign = new INISAFESign();
		return iniSafeSign.authSign(certPath, privateKeyPath, d_pwdString, bHashData, hashAlg, orgData, bEnc);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString, byte[] bHashData, String hashAlg, boolean bEnc) throws INIXSAFEException {
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bEnc);
		INISAFESign iniSafeSign = new INISAFESign();
		// The hash algorithm is derived from the certificate file path, then the static overrides
		// are applied.
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(certPath));
		applySignatureAlgs(iniSafeSign);
		return iniSafeSign.authSign(certPath, privateKeyPath, d_pwdString, bHashData, hashAlg);
	}

	/**
	 * Reads certificate and key files into memory, then calls the byte-array overload
	 * positionally: orgData arrives there as bHashData, hashAlg as its orgData argument and
	 * bEnc32Byte as bEnc.
	 */
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString,
	                              byte[] orgData, String hashAlg, boolean bEnc32Byte, int pwdType) throws INICoreException, INIXSAFEException {
		byte[] bCertData = null;
		byte[] bPriKeyData = null;
		try {
			bCertData = CertUtil.filePathToByteArray(certPath);
			bPriKeyData = CertUtil.filePathToByteArray(privateKeyPath);

		} catch (NullPointerException e) {

			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2006");

		} catch (FileNotFoundException e) {

			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2003");

		}
		return authSign(bCertData, bPriKeyData, pwdString, orgData, hashAlg, bEnc32Byte, pwdType);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString,
	                              byte[] orgData, String hashAlg, boolean bEnc32Byte, boolean bCipher) throws INIXSAFEException {
		// bCipher drives decryption; bEnc32Byte is forwarded to the signer.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bCipher);
		INISAFESign iniSafeSign = new INISAFESign();
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(certPath));
		applySignatureAlgs(iniSafeSign);
		return iniSafeSign.authSign(certPath, privateKeyPath, d_pwdString, orgData, hashAlg, bEnc32Byte);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString,
	                              byte[] orgData, boolean bCipher) throws INIXSAFEException {
		// bCipher drives decryption; the certificate path sets the hash algorithm before the
		// overrides.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bCipher);
		INISAFESign iniSafeSign = new INISAFESign();
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(certPath));
		applySignatureAlgs(iniSafeSign);
		return iniSafeSign.authSign(certPath, privateKeyPath, d_pwdString, orgData);
	}

	/**
	 * Resolves to the file-reading overload with hashAlg "".
	 */
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString,
	                              byte[] orgData, boolean bEnc32Byte, int pwdType) throws INICoreException, INIXSAFEException {
		return authSign(certPath, privateKeyPath, pwdString, orgData, "", bEnc32Byte, pwdType);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] authSign(String certPath, String privateKeyPath, String pwdString,
	                              byte[] orgData, boolean bEnc32Byte, boolean bCipher) throws INIXSAFEException {
		// bCipher drives decryption; bEnc32Byte is forwarded to the signer.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bCipher);
		INISAFESign iniSafeSign = new INISAFESign();
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(certPath));
		applySignatureAlgs(iniSafeSign);
		return iniSafeSign.authSign(certPath, privateKeyPath, d_pwdString, orgData, bEnc32Byte);
	}

	/**
	 * Works entirely from in-memory certificate and key bytes; the hash algorithm is derived from
	 * cer and then overridden by any non-empty static setting.
	 */
	public static byte[] authSign(byte[] cer, byte[] pri_key, String pwdString,
	                              byte[] bHashData, String orgData, boolean bEnc, int pwdType) {
		char[] charPasswd = KeyPadCipher.decryptByMode(pwdString, pwdType);

		INISAFESign iniSafeSign = new INISAFESign();
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(cer));
		applySignatureAlgs(iniSafeSign);

		try {
			return iniSafeSign.authSign(cer, pri_key, charPasswd, bHashData, orgData, bEnc);
		} catch (Exception err) {
			throw err;
		} finally {
			// Zeroing in finally covers both a normal return and a thrown exception from authSign.
			Arrays.fill(charPasswd, (char) 0);
		}
	}

	/**
	 * Takes effect for every later call that runs applySignatureAlgs in any thread; passing null
	 * or "" removes the override.
	 */
	public static void setSignatureAlg(String signatureAlg) {
		XSafeSign.signatureAlg = signatureAlg;
	}

	/**
	 * A non-empty value replaces the certificate-derived hash algorithm in later calls; null or ""
	 * restores that value.
	 */
	public static void setSignatureHashAlg(String signatureHashAlg) {
		XSafeSign.signatureHashAlg = signatureHashAlg;
	}

	public static byte[] sign(String certPath, String orgFilePath, String pwdString, String orgData, int pwdType) throws Exception {
		// getBytes uses the platform default charset, and a null orgData throws here; the
		// resulting bytes travel on as bHashData with hashAlg "" and bEnc false.
		return sign(certPath, orgFilePath, pwdString, orgData.getBytes(), pwdType);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] sign(String certPath, String orgFilePath, String pwdString,
	                          String orgData, boolean bEnc) throws INIXSAFEException {
		// bEnc drives decryption; the certificate path supplies the hash algorithm before the
		// overrides.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bEnc);
		INISAFESign iniSafeSign = new INISAFESign();
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(certPath));
		applySignatureAlgs(iniSafeSign);
		return iniSafeSign.sign(certPath, orgFilePath, d_pwdString, orgData);
	}

	public static byte[] sign(String certPath, String orgFilePath, String pwdString, byte[] bHashData, int pwdType) throws Exception {
		return sign(certPath, orgFilePath, pwdString, bHashData, "", false, pwdType);
	}

	/**
	 * Both the certificate and the data come from files; unlike signCore there is no in-memory
	 * fallback for a null orgFilePath, whose read failure is mapped like the others.
	 */
	public static byte[] sign(String certPath, String orgFilePath, String pwdString,
	                          byte[] bHashData, String hashAlg, boolean bEnc, int pwdType) throws Exception {
		X509Certificate x509 = x509CertificateInfo.loadCertificateFromFile(certPath);

		byte[] fileData = null;

		try {
			fileData = CertUtil.filePathToByteArray(orgFilePath);
		} catch (NullPointerException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2006");

		} catch (FileNotFoundException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2003");

		}
		// Continues through the X509Certificate/byte[] overload, which decrypts the password and
		// applies the algorithms.
		return sign(x509, fileData, pwdString, bHashData, hashAlg, bEnc, pwdType);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] sign(String certPath, String orgFilePath, String pwdString,
	                          byte[] bHashData, String orgData, boolean bEnc, boolean bCipher) throws INIXSAFEException {
		// bCipher drives decryption while bEnc is passed to the signer.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bCipher);
		INISAFESign iniSafeSign = new INISAFESign();
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(certPath));
		applySignatureAlgs(iniSafeSign);
		return iniSafeSign.sign(certPath, orgFilePath,
			d_pwdString, bHashData, orgData, bEnc);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] sign(String certPath, String orgFilePath, String pwdString,
	                          byte[] bHashData, boolean bEnc, boolean bCipher) throws INIXSAFEException {
		// bCipher drives decryption; bEnc is forwarded to the signer.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bCipher);
		INISAFESign iniSafeSign = new INISAFESign();
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(certPath));
		applySignatureAlgs(iniSafeSign);
		return iniSafeSign.sign(certPath, orgFilePath, d_pwdString,
			bHashData, bEnc);
	}

	public static byte[] sign(String certPath, String orgFilePath, String pwdString,
	                          byte[] bHashData, boolean bEnc, int pwdType) throws Exception {
		// Resolves to the file-based overload with hashAlg "".
		return sign(certPath, orgFilePath, pwdString, bHashData, "", bEnc, pwdType);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] sign(String certPath, String orgFilePath, String pwdString,
	                          byte[] bHashData, boolean bEnc) throws INIXSAFEException {
		// bEnc both selects decryption and is the only flag here; it is not forwarded.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bEnc);
		INISAFESign iniSafeSign = new INISAFESign();
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(certPath));
		applySignatureAlgs(iniSafeSign);
		return iniSafeSign.sign(certPath, orgFilePath, d_pwdString,
			bHashData);
	}

	/**
	 * Reads the data file, then signs through the in-memory overload with hashAlg "" and bEnc
	 * false.
	 */
	public static byte[] sign(X509Certificate x509, String orgFilePath, String pwdString,
	                          byte[] bHashData, int pwdType) throws INICoreException, INIXSAFEException {

		byte[] fileData = null;

		try {
			fileData = CertUtil.filePathToByteArray(orgFilePath);
		} catch (NullPointerException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2006");

		} catch (FileNotFoundException e) {
			IniSafeLog.error(e.toString());
			throw new INIXSAFEException(e.toString(), "2003");

		}
		return sign(x509, fileData, pwdString, bHashData, "", false, pwdType);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] sign(X509Certificate x509, String orgFilePath, String pwdString, byte[] bHashData, boolean bEnc) throws INIXSAFEException {
		// Uses the already-parsed certificate for the hash algorithm and forwards the data path to
		// INISAFESign.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bEnc);
		INISAFESign iniSafeSign = new INISAFESign();
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(x509));
		applySignatureAlgs(iniSafeSign);
		return iniSafeSign.sign(x509, orgFilePath, d_pwdString, bHashData);
	}

	public static byte[] sign(X509Certificate x509, byte[] orgFile, String pwdString, byte[] bHashData, int pwdType) {
		// Defaults hashAlg to "" and bEnc to false.
		return sign(x509, orgFile, pwdString, bHashData, "", false, pwdType);
	}

	/**
	 * Final step for most non-deprecated sign overloads: decrypts the password by pwdType, sets
	 * the certificate's hash algorithm, applies overrides, signs and wipes the password.
	 */
	public static byte[] sign(X509Certificate x509, byte[] orgFile, String pwdString, byte[] bHashData,
	                          String hashAlg, boolean bEnc, int pwdType) {
		char[] charPasswd = KeyPadCipher.decryptByMode(pwdString, pwdType);

		INISAFESign iniSafeSign = new INISAFESign();
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(x509));
		applySignatureAlgs(iniSafeSign);

		try {
			return iniSafeSign.sign(x509, orgFile, charPasswd, bHashData, hashAlg, bEnc);
		} catch (Exception err) {
			throw err;
		} finally {
			Arrays.fill(charPasswd, (char) 0);
		}
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] sign(X509Certificate x509, byte[] orgFile, String pwdString, byte[] bHashData, boolean bEnc) throws INIXSAFEException {
		// bEnc drives decryption; the data bytes and parsed certificate go straight to
		// INISAFESign.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bEnc);
		INISAFESign iniSafeSign = new INISAFESign();
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(x509));
		applySignatureAlgs(iniSafeSign);
		return iniSafeSign.sign(x509, orgFile, d_pwdString, bHashData);
	}

	/**
	 * Chains through the boolean overload with bEnc false, then through the certificate-parsing
	 * overload, and ends in the X509Certificate form.
	 */
	public static byte[] sign(byte[] cer, byte[] org_file, String pwdString, byte[] bHashData, int pwdType) {
		return sign(cer, org_file, pwdString, bHashData, false, pwdType);
	}

	public static byte[] sign(byte[] cer, byte[] org_file, String pwdString,
	                          byte[] bHashData, String hashAlg, boolean bEnc, int pwdType) {
		// The certificate bytes are parsed once here so the rest of the path works with an
		// X509Certificate.
		X509Certificate x509 = x509CertificateInfo.loadCertificate(cer);
		return sign(x509, org_file, pwdString, bHashData, hashAlg, bEnc, pwdType);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] sign(byte[] cer, byte[] org_file, String pwdString,
	                          byte[] bHashData, String orgData, boolean bEnc, boolean bCipher) throws INIXSAFEException {
		// bCipher drives decryption while bEnc and orgData are forwarded unchanged.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bCipher);
		INISAFESign iniSafeSign = new INISAFESign();
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(cer));
		applySignatureAlgs(iniSafeSign);
		return iniSafeSign.sign(cer, org_file, d_pwdString, bHashData, orgData, bEnc);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] sign(byte[] cer, byte[] org_file, String pwdString,
	                          byte[] bHashData, boolean bEnc) throws INIXSAFEException {
		// bEnc drives decryption; the hash algorithm comes from the certificate bytes.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bEnc);
		INISAFESign iniSafeSign = new INISAFESign();
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(cer));
		applySignatureAlgs(iniSafeSign);
		return iniSafeSign.sign(cer, org_file, d_pwdString, bHashData);
	}

	public static byte[] sign(byte[] cer, byte[] org_file, String pwdString,
	                          byte[] bHashData, boolean bEnc, int pwdType) {
		// Defaults hashAlg to "" before parsing the certificate bytes.
		return sign(cer, org_file, pwdString, bHashData, "", bEnc, pwdType);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static byte[] sign(byte[] cer, byte[] org_file, String pwdString,
	                          byte[] bHashData, boolean bEnc, boolean bCipher) throws INIXSAFEException {
		// bCipher drives decryption and bEnc is forwarded to the signer.
		String d_pwdString = KeyPadCipher.maybeDecrypt(pwdString, bCipher);
		INISAFESign iniSafeSign = new INISAFESign();
		iniSafeSign.setSignatureHashAlg(CertUtil.getHashAlgorithm(cer));
		applySignatureAlgs(iniSafeSign);
		return iniSafeSign.sign(cer, org_file, d_pwdString, bHashData, bEnc);
	}

	public static byte[] signAndRemoveHashData(String certPath, String orgFilePath,
	                                           String pwdString, byte[] bHashData, String hashAlg, boolean bEnc, int pwdType) throws Exception {
		// File paths with removal flag true; the byte arguments stay null, so signCore reads both
		// files.
		return signCore(certPath, null, orgFilePath, null, pwdString, bHashData, hashAlg, bEnc, pwdType, true);
	}

	public static byte[] signAndRemoveHashData(byte[] cer, byte[] org_file,
	                                           String pwdString, byte[] bHashData, String hashAlg, boolean bEnc, int pwdType) throws Exception {
		// In-memory certificate and data with removal flag true.
		return signCore(null, cer, null, org_file, pwdString, bHashData, hashAlg, bEnc, pwdType, true);
	}

	public static byte[] signAndRemovePlainData(String certPath, String orgFilePath,
	                                            String pwdString, byte[] bHashData, String hashAlg, boolean bEnc, int pwdType) throws Exception {
		// File paths with removal flag false.
		return signCore(certPath, null, orgFilePath, null, pwdString, bHashData, hashAlg, bEnc, pwdType, false);
	}

	public static byte[] signAndRemovePlainData(byte[] cer, byte[] org_file,
	                                            String pwdString, byte[] bHashData, String hashAlg, boolean bEnc, int pwdType) throws Exception {
		// In-memory certificate and data with removal flag false.
		return signCore(null, cer, null, org_file, pwdString, bHashData, hashAlg, bEnc, pwdType, false);
	}
}
