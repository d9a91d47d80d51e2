/*
 * Static helpers for certificates and password-protected private key files: checking and changing
 * key passwords, checking a VID, packing a certificate with its key into an encrypted Base64
 * export string or a PKCS#12 bundle, and reading fields and policy data from X509 certificates.
 * Many public operations have overloads that take keypad-encrypted strings, decrypt them through
 * KeyPadCipher, and hand the plain password to a char[] or String overload that does the work.
 * filePathToByteArray reads key files for most of the char[] paths. The only static field,
 * oidProperties, is set to null here and not read again in this class.
 */
package com.lordara.xsafe.cert;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.LogUtil;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.cryptox.util.Hex;
import com.lordara.pki.util.Base64Util;
import com.lordara.xsafe.INISAFEXSAFE;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class CertUtil
{
	/**
	 * Set to null by the static initializer and not read by any method in this class.
	 */
	public static Properties oidProperties;

	static
	{
		// The instance is discarded, so the line runs only for the effect of the INISAFEXSAFE
		// constructor when this class is first loaded.
		new INISAFEXSAFE();
		oidProperties = null;
	}

	/**
	 * Keeps text up to and including the last ')' and drops anything after it; for example
	 * "Hong(123)xyz" becomes "Hong(123)". Text with no ')' is returned unchanged, and any
	 * exception (such as a null argument) is swallowed, so the input comes back as given.
	 */
	private static String cutAfterLastParen(String s)
	{
		try
		{
			int lindex = s.lastIndexOf(")");
			if(lindex != -1)
			{
				lindex += 1;
				s = s.substring(0, lindex);
			}
		}
		catch(Exception exception) {}
		
		return s;
	}

	/**
	 * toCharArray runs before the char[] overload's try block, so a null password throws
	 * NullPointerException here instead of returning false.
	 */
	public static boolean changePassword(String keyPath, String oldPassword, String newPassword)
	{
		return changePassword(keyPath, oldPassword.toCharArray(), newPassword.toCharArray());
	}

	/**
	 * Both passwords are decrypted with the same seed type. The plain char arrays are zeroed once
	 * the change returns; the char[] overload catches its own exceptions, so it returns normally.
	 */
	public static boolean changePassword(String keyPath, String oldPassword, String newPassword, int generatorSeedType)
	{
		char[] oldPw = KeyPadCipher.decryptByMode(oldPassword, generatorSeedType);
		char[] newPw = KeyPadCipher.decryptByMode(newPassword, generatorSeedType);
		boolean result = changePassword(keyPath, oldPw, newPw);
		
		java.util.Arrays.fill(oldPw, '\0');
		java.util.Arrays.fill(newPw, '\0');

		return result;
	}

	@Deprecated
	public static boolean changePassword(String keyPath, String oldPassword, String newPassword, boolean isKeypad) throws INIXSAFEException
	{
		// decryptPair returns the two values in argument order: the old password at index 0 and
		// the new one at index 1.
		String[]  vec = KeyPadCipher.decryptPair(oldPassword, newPassword, isKeypad);
		return changePassword(keyPath, vec[0], vec[1]);
	}

	/**
	 * Re-encrypts the key bytes under the new password and overwrites the same file with the
	 * result. Any exception, including a missing file or a failed re-encryption, is logged and
	 * turned into false.
	 */
	public static boolean changePassword(String keyPath, char[] oldPassword, char[] newPassword)
	{
		try
		{
			byte[] privateKey = filePathToByteArray(keyPath);
			// The re-encrypted key is built fully in memory before the file is opened, so if this
			// call throws, the file on disk is never touched.
			byte[] resultPrivateKey = INIHandlerKeyPair.doPrivateKeyChangePassword(privateKey, oldPassword, newPassword);

			byte[] readBuf = new byte[512];
			ByteArrayInputStream keyBais = new ByteArrayInputStream(resultPrivateKey);
			File keyFile = new File(keyPath);
			IniSafeLog.debug("비밀번호 변경할 개인키 경로: "+keyFile.getAbsolutePath());
			// createNewFile does nothing if the file already exists; the FileOutputStream that
			// follows truncates it before the new bytes are written.
			keyFile.createNewFile();
			FileOutputStream keyFos = new FileOutputStream(keyFile);

			int read = 0;

			try
			{
				// Copies the in-memory result to the file in 512-byte chunks until the stream
				// reports -1 at its end.
				while(true)
				{
					read = keyBais.read(readBuf);
					if(read == -1) break;
					keyFos.write(readBuf, 0, read);
					keyFos.flush();
				}
			}
			finally
			{
				keyFos.close();
			}
		}
		catch(Exception e)
		{
			IniSafeLog.error(e.toString(),e);
			return false;
		}

		return true;
	}

	/**
	 * The password is valid if either loader accepts it: the general private-key loader is tried
	 * first, then the user-key loader. If both fail, only the first loader's exception is logged.
	 */
	public static boolean checkPassword(String keyPath, String password)
	{
		if(keyPath == null)
			throw new NullPointerException("개인키 파일 Path 오류");

		try
		{
			INIHandlerKeyPair.loadPrivateKey(keyPath, password);
		}
		catch(Exception e1)
		{
			try
			{
				INIHandlerKeyPair.loadUserPrivateKey(keyPath, password);
			}
			catch(Exception e2)
			{
				IniSafeLog.error(e1.toString(),e1);
				return false;
			}
		}

		return true;
	}

	/**
	 * Maps failures to INIXSAFEException: a core error is wrapped, a null path gives code "2006",
	 * and a missing file gives code "2003". A wrong password returns false instead of throwing.
	 * The decrypted password is zeroed in the finally block on every path.
	 */
	public static boolean checkPassword(String keyPath, String password, int generatorSeedType) throws INIXSAFEException
	{
		char[] passCharArray = KeyPadCipher.decryptByMode(password, generatorSeedType);
		try
		{
			byte[] key = filePathToByteArray(keyPath);
			return checkPassword(key, passCharArray);
		}
		catch(INICoreException core)
		{
			INIXSAFEException e = new INIXSAFEException(core);
			throw e;
		}
		catch(NullPointerException ne)
		{
			IniSafeLog.error(ne.toString());
			INIXSAFEException e = new INIXSAFEException(ne.toString(), "2006");
			throw e;
		}
		catch(FileNotFoundException fe)
		{
			IniSafeLog.error(fe.toString());
			INIXSAFEException e = new INIXSAFEException(fe.toString(), "2003");
			throw e;
		}
		finally
		{
			// Runs after the return value has been computed, so the char[] overload has already
			// used the password by the time it is cleared.
			java.util.Arrays.fill(passCharArray, (char) 0);
		}
	}

	@Deprecated
	public static boolean checkPassword(String keyPath, String password, boolean isKeypad) throws INIXSAFEException
	{
		String passValue = KeyPadCipher.maybeDecrypt(password, isKeypad);
		return checkPassword(keyPath, passValue);
	}

	/**
	 * Byte-array form of the check, with the same two-loader fallback; a null keyData throws
	 * before either loader runs.
	 */
	public static boolean checkPassword(byte[] keyData, char[] password)
	{
		if(keyData == null)
			throw new NullPointerException("개인키 파일 오류");

		try
		{
			INIHandlerKeyPair.loadPrivateKey(keyData, password);
		}
		catch(Exception e1)
		{
			try
			{
				INIHandlerKeyPair.loadUserPrivateKey(keyData, password);
			}
			catch(Exception e2)
			{
				IniSafeLog.error(e1.toString(),e1);
				return false;
			}
		}

		return true;
	}

	/**
	 * Loads the certificate before checking keyPath, so a bad certificate path fails first even
	 * when keyPath is null. The VID random is read from the key file with the password and then
	 * checked against the certificate and ssn.
	 */
	public static boolean checkVID(String certPath, String keyPath, String ssn, String password) throws Exception
	{
		x509CertificateInfo certInfo = new x509CertificateInfo();
		X509Certificate cert = getCertificate(certPath);

		if(keyPath == null)
			throw new NullPointerException("개인키 파일 Path 오류");

		byte[] vidRand = INIHandlerKeyPair.getVIDRandom(keyPath, password);
		// core's checkVID takes the random Base64 encoded, as a server receives it
		return certInfo.checkVID(cert, ssn, Base64Util.encode(vidRand));
	}

	@Deprecated
	public static boolean checkVID(String certPath, String keyPath, String ssn, String password, boolean isKeypad) throws Exception
	{
		String passValue = KeyPadCipher.maybeDecrypt(password, isKeypad);
		return checkVID(certPath, keyPath, ssn, passValue);
	}

	/**
	 * Same check as the String-password overload, but the key file is read into bytes first, so a
	 * missing file surfaces as FileNotFoundException from filePathToByteArray.
	 */
	public static boolean checkVID(String certPath, String keyPath, String ssn, char[] password) throws Exception
	{
		x509CertificateInfo certInfo = new x509CertificateInfo();
		X509Certificate cert = getCertificate(certPath);

		if(keyPath == null)
			throw new NullPointerException("개인키 파일 Path 오류");

		byte[] keyData = filePathToByteArray(keyPath);
		byte[] vidRand = INIHandlerKeyPair.getVIDRandom(keyData, password);

		return certInfo.checkVID(cert, ssn, Base64Util.encode(vidRand));
	}

	/**
	 * Removes the direct entries of dirPath and then dirPath itself, without recursing. A
	 * non-empty subdirectory cannot be deleted by File.delete, so it and its parent stay and the
	 * result is false. The &= keeps deleting after a failure and reports false if any deletion
	 * failed. If dirPath is a plain file, listFiles returns null and only that file is deleted.
	 */
	public static boolean deleteUserCert(String dirPath)
	{
		IniSafeLog.debug("인증서 삭제 : " + dirPath);
		File f = new File(dirPath);
		File[] fa = f.listFiles();
		boolean deleted = true;

		if( fa != null && (fa.length > 0) )
		{
			for(int i=0; i < fa.length; i++)
			{
				deleted &= fa[i].delete();
			}
		}

		deleted &= f.delete();
		return deleted;
	}

	/**
	 * Builds the text "<Base64 of the raw key file bytes>||<certificate block>", encrypts it with
	 * SEED/CBC/PKCS5Padding, and Base64-encodes the ciphertext. The 16-byte key is the first 16
	 * bytes of SHA1(userAuthCode) and the IV is the first 16 bytes of SHA1(authCode), so the
	 * receiver needs both codes to decrypt. String.getBytes here uses the platform default
	 * charset.
	 */
	public static String exportCertificate_v10(String certPath, String keyPath, String userAuthCode, String authCode) throws Exception
	{
		byte[] tmpauthCode = new byte[16];
		byte[] iv = new byte[16];

		INIMessageDigest mdObj = new INIMessageDigest();
		byte[] userAuthCodeDigest = mdObj.doDigest(userAuthCode.getBytes(), "SHA1");
		System.arraycopy(userAuthCodeDigest, 0, tmpauthCode, 0, 16);

		byte[] rawAuthCode = mdObj.doDigest(authCode.getBytes(), "SHA1");
		System.arraycopy(rawAuthCode, 0, iv, 0, 16);

		X509Certificate userCert = x509CertificateInfo.loadCertificateFromFile(certPath);
		String stringCert = "";

		// 사용자 인증서 삽입
		stringCert += "-----BEGIN CERTIFICATE-----\n";
		stringCert += new String(Base64Util.encode(userCert.getEncoded()));

		stringCert += "-----END CERTIFICATE-----\n";

		// 사용자 개인키 삽입
		FileInputStream keyFis = new FileInputStream(keyPath);
		// available() sets the buffer size and one read fills it, so the key bytes are copied
		// exactly as they are stored on disk, still under their current password.
		byte[] encryptedKey = new byte[keyFis.available()];
		keyFis.read(encryptedKey);
		keyFis.close();

		// The key goes first and the certificate second, joined by "||"; a consumer has to split
		// on that separator in the same order.
		stringCert = new String(Base64Util.encode(encryptedKey)) + "||" + stringCert;

		stringCert = stringCert + "";
		byte[] decData = stringCert.getBytes();

		INICipher cipherObj = new INICipher();
		byte[] encData = cipherObj.Symmetric_encrypt(tmpauthCode, iv, "SEED/CBC/PKCS5Padding", decData);

		return new String(Base64Util.encode(encData));
	}

	/**
	 * Same package as the four-argument version, except the key is decrypted with password and
	 * re-encrypted under newPassword before packing. The exported key therefore opens with
	 * newPassword, and a wrong password throws from loadPrivateKey.
	 */
	public static String exportCertificate_v10(String certPath, String keyPath, String userAuthCode, String authCode,
											   String password, String newPassword) throws Exception
	{
		byte[] tmpauthCode = new byte[16];
		byte[] iv = new byte[16];

		INIMessageDigest mdObj = new INIMessageDigest();
		byte[] userAuthCodeDigest = mdObj.doDigest(userAuthCode.getBytes(), "SHA1");
		System.arraycopy(userAuthCodeDigest, 0, tmpauthCode, 0, 16);

		byte[] rawAuthCode = mdObj.doDigest(authCode.getBytes(), "SHA1");
		System.arraycopy(rawAuthCode, 0, iv, 0, 16);

		X509Certificate userCert = x509CertificateInfo.loadCertificateFromFile(certPath);
		String stringCert = "";

		// 사용자 인증서 삽입
		stringCert += "-----BEGIN CERTIFICATE-----\n";
		stringCert += new String(Base64Util.encode(userCert.getEncoded()));

		stringCert += "-----END CERTIFICATE-----\n";

		// 사용자 개인키 삽입
		PrivateKey userKey = INIHandlerKeyPair.loadPrivateKey(keyPath, password);
		byte[] encryptedKey = INIHandlerKeyPair.getEncryptedPrivateKey(userKey, newPassword);

		stringCert = new String(Base64Util.encode(encryptedKey)) + "||" + stringCert;

		stringCert = stringCert + "";
		byte[] decData = stringCert.getBytes();

		INICipher cipherObj = new INICipher();
		byte[] encData = cipherObj.Symmetric_encrypt(tmpauthCode, iv, "SEED/CBC/PKCS5Padding", decData);

		return new String(Base64Util.encode(encData));
	}

	@Deprecated
	public static String exportCertificate_v10(String certPath, String keyPath, String userAuthCode, String authCode,
											   String password, String newPassword, boolean isKeypad) throws Exception
	{
		String[] vec = KeyPadCipher.decryptPair(password, newPassword, isKeypad);
		return exportCertificate_v10(certPath, keyPath, userAuthCode, authCode, vec[0], vec[1]);
	}

	/**
	 * Derives both cipher inputs from the single userAuthCode: the IV is the first 16 bytes of
	 * SHA1(userAuthCode) and the key is the first 16 bytes of SHA1 applied to that digest again.
	 * The payload is the raw key file in Base64, then "||", then the certificate block, encrypted
	 * with SEED/CBC/PKCS5Padding and Base64-encoded.
	 */
	public static String exportCertificate_v11(String certPath, String keyPath, String userAuthCode) throws Exception
	{
		IniSafeLog.debug("<-- [CertUtil.exportCertificate_v11()");
		IniSafeLog.debug("- certPath : " + certPath);
		IniSafeLog.debug("- keyPath : " + keyPath);

		X509Certificate userCert = null;			//암호화할 사용자 인증서
		INIMessageDigest mdObj = new INIMessageDigest();
		byte[] iv = new byte[16];
		byte[] tmpauthCode = new byte[16];
		byte[] rawAuthCode = mdObj.doDigest(userAuthCode.getBytes(), "SHA1");
		// Hashing the 20-byte digest a second time gives a key that differs from the IV even
		// though both come from the same code.
		byte[] userAuthCodeDigest = mdObj.doDigest(rawAuthCode, "SHA1");
		System.arraycopy(userAuthCodeDigest, 0, tmpauthCode, 0, 16);
		System.arraycopy(rawAuthCode, 0, iv, 0, 16);

		userCert = x509CertificateInfo.loadCertificateFromFile(certPath);
		IniSafeLog.debug("- userCert: " + Hex.dumpHex(userCert.getEncoded()));
		String stringCert = "";
		stringCert += "-----BEGIN CERTIFICATE-----\n";
		stringCert += new String(Base64Util.encode(userCert.getEncoded()));
		stringCert += "-----END CERTIFICATE-----\n";

		FileInputStream keyFis = new FileInputStream(keyPath);
		byte[] encryptedKey = new byte[keyFis.available()];
		IniSafeLog.debug("- encryptedKey: " + Hex.dumpHex(encryptedKey));
		keyFis.read(encryptedKey);
		keyFis.close();


		stringCert = new String(Base64Util.encode(encryptedKey)) + "||" + stringCert;

		stringCert = stringCert + "";
		byte[] decData = stringCert.getBytes();

		INICipher cipherObj = new INICipher();
		byte[] encData = cipherObj.Symmetric_encrypt(tmpauthCode, iv, "SEED/CBC/PKCS5Padding", decData);
		String result = new String(Base64Util.encode(encData));

		IniSafeLog.debug("--> [CertUtil.exportCertificate_v11()");
		return result;
	}

	public static String exportCertificate_v11(String certPath, String keyPath, String authCode, String password,
			String newPassword) throws Exception
	{
		return exportCertificate_v11(certPath, keyPath, authCode, password.toCharArray(), newPassword.toCharArray());
	}

	/**
	 * Returns null instead of throwing: any exception from the export is only logged. The
	 * decrypted passwords are zeroed in finally whether or not the export succeeds.
	 */
	public static String exportCertificate_v11(String certPath, String keyPath, String authCode, String password,
											   String newPassword, int generatorSeedType)
	{
		char[] passwordArray = KeyPadCipher.decryptByMode(password, generatorSeedType);
		char[] newPasswordArray = KeyPadCipher.decryptByMode(newPassword, generatorSeedType);
		String value = null;

		try
		{
			value = exportCertificate_v11(certPath, keyPath, authCode, passwordArray, newPasswordArray);
		}
		catch(Exception e)
		{
			IniSafeLog.error(e.toString(), e);
		}
		finally
		{
			java.util.Arrays.fill(passwordArray, '\0');
			java.util.Arrays.fill(newPasswordArray, '\0');
		}

		return value;
	}

	@Deprecated
	public static String exportCertificate_v11(String certPath, String keyPath, String authCode, String password, String newPassword, boolean isKeypad) throws Exception
	{
		String[] vec = KeyPadCipher.decryptPair(password, newPassword, isKeypad);
		return exportCertificate_v11(certPath, keyPath, authCode, vec[0], vec[1]);
	}

	/**
	 * Same key and IV derivation and payload layout as the three-argument v11, but the key file is
	 * decrypted with masterPwd and re-encrypted under newMasterPwd before it is Base64-encoded
	 * into the payload.
	 */
	public static String exportCertificate_v11(String certPath, String keyPath, String userAuthCode, char[] masterPwd, char[] newMasterPwd) throws Exception
	{
		IniSafeLog.debug("<-- [CertUtil.exportCertificate_v11()");
		IniSafeLog.debug("- certPath : " + certPath);
		IniSafeLog.debug("- keyPath : " + keyPath);

		X509Certificate userCert = null;			//암호화할 사용자 인증서
		INIMessageDigest mdObj = new INIMessageDigest();
		byte[] iv = new byte[16];
		byte[] tmpauthCode = new byte[16];
		byte[] rawAuthCode = mdObj.doDigest(userAuthCode.getBytes(), "SHA1");
		byte[] userAuthCodeDigest = mdObj.doDigest(rawAuthCode, "SHA1");
		System.arraycopy(userAuthCodeDigest, 0, tmpauthCode, 0, 16);
		System.arraycopy(rawAuthCode, 0, iv, 0, 16);

		userCert = x509CertificateInfo.loadCertificateFromFile(certPath);
		String stringCert = "";
		stringCert += "-----BEGIN CERTIFICATE-----\n";
		stringCert += new String(Base64Util.encode(userCert.getEncoded()));
		stringCert += "-----END CERTIFICATE-----\n";

		PrivateKey userKey = INIHandlerKeyPair.loadPrivateKey(filePathToByteArray(keyPath), masterPwd);
		byte[] encryptedKey = INIHandlerKeyPair.getEncryptedPrivateKey(userKey, newMasterPwd);

		stringCert = new String(Base64Util.encode(encryptedKey)) + "||" + stringCert;

		stringCert = stringCert + "";
		byte[] decData = stringCert.getBytes();

		INICipher cipherObj = new INICipher();
		byte[] encData = cipherObj.Symmetric_encrypt(tmpauthCode, iv, "SEED/CBC/PKCS5Padding", decData);
		String result = new String(Base64Util.encode(encData));

		IniSafeLog.debug("--> [CertUtil.exportCertificate_v11()");
		return result;
	}

	public static String exportCertificate_v12(String[] certPath, String[] keyPath, String masterPwd,
			String newMasterPwd) throws Exception
	{
		return exportCertificate_v12(certPath, keyPath, masterPwd.toCharArray(), newMasterPwd.toCharArray());
	}

	/**
	 * Returns null on any failure after logging it, and zeroes both decrypted passwords in
	 * finally.
	 */
	public static String exportCertificate_v12(String[] certPath, String[] keyPath, String masterPwd,
			String newMasterPwd, int generatorSeedType)
	{
		char[] masterPwdArray = KeyPadCipher.decryptByMode(masterPwd, generatorSeedType);
		char[] newMasterPwdArray = KeyPadCipher.decryptByMode(newMasterPwd, generatorSeedType);
		String value = null;

		try
		{
			value = exportCertificate_v12(certPath, keyPath, masterPwdArray, newMasterPwdArray);
		}
		catch(Exception e)
		{
			IniSafeLog.error(e.toString(), e);
		}
		finally
		{
			java.util.Arrays.fill(masterPwdArray, '\0');
			java.util.Arrays.fill(newMasterPwdArray, '\0');
		}

		return value;
	}

	@Deprecated
	public static String exportCertificate_v12(String[] certPath, String[] keyPath, String masterPwd, String newMasterPwd, boolean isKeypad) throws Exception
	{
		String[] vec = KeyPadCipher.decryptPair(masterPwd, newMasterPwd, isKeypad);
		return exportCertificate_v12(certPath, keyPath, vec[0], vec[1]);
	}

	/**
	 * Bundles every certificate with the private key at the same index into one PKCS#12 structure
	 * protected by newMasterPwd, then Base64-encodes it. Each key file must open with the same
	 * masterPwd. keyPath must have at least as many entries as certPath; extra entries are ignored
	 * and fewer cause an index exception.
	 */
	public static String exportCertificate_v12(String[] certPath, String[] keyPath, char[] masterPwd, char[] newMasterPwd) throws Exception
	{
		IniSafeLog.debug("<-- [CertUtil.exportCertificate_v12()");
		IniSafeLog.debug("- certPath : " + certPath);
		IniSafeLog.debug("- keyPath : " + keyPath);

		Certificate[] userCert = new Certificate[certPath.length];
		PrivateKey[] userKey = new PrivateKey[certPath.length];
		// Certificate i is paired with key i, so both arrays must list matching files in the same
		// order.
		for(int i = 0; i < userCert.length; i++)
		{
			userCert[i] = x509CertificateInfo.loadCertificateFromFile(certPath[i]);
			IniSafeLog.debug("- userCert[" + i + "]: " + Hex.dumpHex(userCert[i].getEncoded()));
			userKey[i] = INIHandlerKeyPair.loadPrivateKey(filePathToByteArray(keyPath[i]), masterPwd);
		}

		byte[] keyPair = INIHandlerKeyPair.savePKCS12(userCert, userKey, newMasterPwd);
		String result = new String(Base64Util.encode(keyPair));
		IniSafeLog.debug("- result : " + result);
		IniSafeLog.debug("--> [CertUtil.exportCertificate_v12()");
		return result;
	}

	/**
	 * Reads a whole file into a byte array sized from available(). Failures are logged through the
	 * core logger and rethrown by kind: a null path as NullPointerException, a missing file as
	 * FileNotFoundException, and any other I/O error as INICoreException.
	 */
	public static byte[] filePathToByteArray(String filePath) throws INICoreException, FileNotFoundException
	{
		IniSafeLog.debug("<-- [CertUtil.filePathToByteArray()");

		byte[] keyData = null;
		FileInputStream fis = null;
		DataInputStream dis = null;
		try
		{
			if(filePath == null)
				throw new NullPointerException("개인키 파일 Path 오류 : null");

			File keyFile = new File(filePath);
			// The existence check comes before opening the file, so a missing path is reported
			// with the path as its message.
			if(keyFile.exists() == false)
				throw new FileNotFoundException(filePath);

			fis = new FileInputStream(filePath);
			dis = new DataInputStream(fis);
			int keyLength = dis.available();

			if( (keyLength > Integer.MAX_VALUE) || (keyLength < Integer.MIN_VALUE) )
				throw new INICoreException();
			keyData = new byte[ keyLength ];
			// readFully fills the whole buffer, or throws EOFException, which the IOException
			// handler turns into INICoreException.
			dis.readFully(keyData);
		}
		catch(NullPointerException ne)
		{
			INISAFECore.CoreLogger(1, "개인키 파일 Path 오류 (null)");
			throw new NullPointerException(ne.getMessage());
		}
		catch(FileNotFoundException fe)
		{
			INISAFECore.CoreLogger(1, "개인키 파일을 찾을 수 없습니다. (개인키 파일 경로 : "+filePath+")");
			throw new FileNotFoundException(fe.getMessage());
		}
		catch(IOException ie)
		{
			INISAFECore.CoreLogger(1, "파일을 여는 중 에러가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ie);
			throw new INICoreException("IOException : " + ie.toString());
		}
		finally
		{
			try
			{
				if(fis != null) fis.close();
				if(dis != null) dis.close();
			}
			catch(IOException ioe) {}
		}

		IniSafeLog.debug("- result :\n" + Hex.prettyDump(keyData));
		IniSafeLog.debug("--> [CertUtil.filePathToByteArray()");

		return keyData;
	}

	/**
	 * Returns the value of the first attribute found, searching in this order: "CN=", "cn=",
	 * "OU=", "ou=". The value runs to the next comma or to the end of the DN, and the whole DN is
	 * returned when none of these is present. For example, "CN=Hong,OU=Dev,O=Org" gives "Hong".
	 */
	public static String getCNfromSubjectDN(X509Certificate cert)
	{
		String CN = null;
		String fullDN = cert.getSubjectDN().toString();

		IniSafeLog.debug("Full DN: " + fullDN);

		int start = fullDN.indexOf("CN=");
		if(start == -1)
		{
			start = fullDN.indexOf("cn=");
			if(start == -1)
			{
				start = fullDN.indexOf("OU=");
				if(start == -1)
				{
					start = fullDN.indexOf("ou=");
					if(start == -1)
						return fullDN;
				}
			}
		}

		int end = fullDN.indexOf(",",start);
		if(end == -1) end = fullDN.length();

		// Skips the three-character tag, which works because each searched tag is exactly three
		// characters long.
		CN = fullDN.substring(start + 3, end);

		return CN;
	}

	public static String getCertSigAlg(X509Certificate cert)
	{
		return cert.getSigAlgName().toString();
	}

	public static String getCertVersion(int version)
	{
		// Adds the 0-based hex version in brackets, for example 3 gives "V3 (0x02)".
		return "V" + version + " (0x0"  + (version - 1) + ")";
	}

	public static X509Certificate getCertificate(String certPath) throws Exception
	{
		return x509CertificateInfo.loadCertificateFromFile(certPath);
	}

	/**
	 * Matches the issuer code case-insensitively against a fixed list and returns the mapped
	 * Korean display name. Unknown codes return the original value with its original case.
	 */
	public static String getConvertIssuerLanguageToKorean(String value)
	{
		String issuer = value.toUpperCase(Locale.ENGLISH);

		if("YESSIGN".equals(issuer))
			return "금융결제원";
		else if("SIGNGATE".equals(issuer))
			return "한국정보인증";
		else if("SIGNKOREA".equals(issuer))
			return "코스콤";
		else if("CROSSCERT".equals(issuer))
			return "한국전자인증";
		else if("TRADESIGN".equals(issuer))
			return "한국무역정보통신";
		else if("NCA".equals(issuer))
			return "한국정보사회진흥원";
		else if("GPKI".equals(issuer))
			return "행정전자서명";

		return value;
	}

	/**
	 * Maps the certificate's policy OID text to a class: 1 for the "1.2.410.100001.2.1." prefix, 2
	 * for "1.2.410.100001.2.2." or "1.2.410.100001.5.", and 0 when none match, the policy is null
	 * or parsing fails. Matching is by substring, and the class-1 prefix is checked first.
	 */
	public static int getGPKIClass(X509Certificate cert)
	{
		try
		{
			String policy = new com.lordara.core.x509.X509CertImpl(cert.getEncoded()).getPolicy();

			if(policy != null)
			{
				if(policy.indexOf("1.2.410.100001.2.1.") != -1)
					return 1;
				else if(policy.indexOf("1.2.410.100001.2.2.") != -1)
					return 2;
				else if(policy.indexOf("1.2.410.100001.5.") != -1)
					return 2;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return 0;
	}

	public static String getHashAlgorithm(String certPath)
	{
		String hashAlgName = "SHA-256";

		try
		{
			X509Certificate x509cert = getCertificate(certPath);
			hashAlgName = getHashAlgorithm(x509cert);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return hashAlgName;
	}

	/**
	 * Picks the hash from the signature algorithm name by substring, defaulting to "SHA-256" when
	 * none match. For example, "SHA256withRSA" gives "SHA-256" and "SHA1withRSA" gives "SHA1". The
	 * names returned mix styles ("SHA1" without a hyphen, "SHA-256" with one), so callers must
	 * accept both forms.
	 */
	public static String getHashAlgorithm(X509Certificate x509cert)
	{
		String hashAlgName = "SHA-256";
		String sigAlgName = x509cert.getSigAlgName();

		if(sigAlgName.indexOf("SHA1") >= 0)
			hashAlgName = "SHA1";
		else if(sigAlgName.indexOf("SHA-256") >= 0 || sigAlgName.indexOf("SHA256") >= 0)
			hashAlgName = "SHA-256";
		else if(sigAlgName.indexOf("SHA-384") >= 0 || sigAlgName.indexOf("SHA384") >= 0)
			hashAlgName = "SHA-384";
		else if(sigAlgName.indexOf("SHA-512") >= 0 || sigAlgName.indexOf("SHA512") >= 0)
			hashAlgName = "SHA-512";
		else if(sigAlgName.indexOf("MD5") >= 0)
			hashAlgName = "MD5";

		return hashAlgName;
	}

	/**
	 * Parse failures are printed and the default "SHA-256" is returned, so the caller cannot tell
	 * a failure from a SHA-256 certificate.
	 */
	public static String getHashAlgorithm(byte[] certData)
	{
		String hashAlgName = "SHA-256";

		try
		{
			X509Certificate x509cert = x509CertificateInfo.loadCertificate(certData);
			hashAlgName = getHashAlgorithm(x509cert);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return hashAlgName;
	}

	/**
	 * Uses the first O value when the issuer DN is an asn1 Name. If the cast fails or there is no
	 * O attribute, the full issuer DN string is returned instead.
	 */
	public static String getIssuerO(X509Certificate cert)
	{
		String fullDN = cert.getIssuerDN().toString();
		String ret = fullDN;
		try
		{
			String O = ((com.lordara.asn1.useful.Name)cert.getIssuerDN()).get("O")[0];
			ret = O;
		}
		catch( Exception e )
		{
		}
		return ret;
	}

	/**
	 * Returns the text between findStr and the next comma, upper-cased; for example ("O=",
	 * "CN=a,O=org,C=kr") gives "ORG". A comma must follow the value, otherwise end is -1 and
	 * substring throws.
	 */
	public static String getOValue(String findStr, String fullDN)
	{
		int start = fullDN.indexOf(findStr);
		int end = fullDN.indexOf(",",start);

		String temp = fullDN.substring(start + findStr.length(), end);

		temp = temp.toUpperCase();
		return temp;
	}

	public static String getSerialNumber(BigInteger serialNumber)
	{
		// Gives the decimal form plus a hex dump of the two's-complement bytes. A positive value
		// whose top bit is set gets a leading zero byte; for example 255 dumps the bytes 00 and
		// FF.
		return serialNumber.toString(10) + " (0x" + Hex.dumpHex(serialNumber.toByteArray(), ' ') + ")";
	}

	public static String getSerialNumber(X509Certificate cert)
	{
		// Plain lowercase hex with no separators or leading sign byte, a different format from the
		// BigInteger overload.
		return cert.getSerialNumber().toString(16);
	}

	/**
	 * Takes the text after the first "CN=" up to the next comma and trims it after the last ')'.
	 * When "CN=" is absent, indexOf gives -1 and -1 + 3 is 2, so the text from the third character
	 * on is used. A null argument is caught and gives "".
	 */
	public static String getSimpleSubjectCN(String fullSubjectName)
	{
		String cn = null;
		try
		{
			String subjectname = fullSubjectName.substring(fullSubjectName.indexOf("CN=") + 3);

			int index1 = subjectname.indexOf(",");
			if(index1 == -1) index1 = subjectname.length();
			cn = subjectname.substring(0, index1);

			cn = cutAfterLastParen(cn);
		}
		catch(Exception se)
		{
			IniSafeLog.warn(se.getMessage());
			cn = "";
		}

		return cn;
	}

	/**
	 * Reads the first CN through the asn1 Name API. If the subject DN is not that type or has no
	 * CN, the exception is logged as a warning and "" is returned.
	 */
	public static String getSimpleSubjectCN(X509Certificate cert)
	{
		String strSubjectDN = cert.getSubjectDN().toString();

		String cn = null;
		try
		{
			String subjectname  = ((com.lordara.asn1.useful.Name)cert.getSubjectDN()).get("CN")[0];

			IniSafeLog.info("CN값 : "+subjectname);

			cn = cutAfterLastParen(subjectname);
		}
		catch(Exception se)
		{
			IniSafeLog.warn(se.getMessage());
			cn = "";
		}

		return cn;
	}

	public static String getThumbPrintAlg()
	{
		return "SHA1";
	}

	public static X509Certificate getX509Certificate(byte[] certdata) throws java.security.cert.CertificateException
	{
		// Uses the standard JCA X.509 factory, which accepts DER or PEM input and throws
		// CertificateException for anything else.
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		ByteArrayInputStream bais = new ByteArrayInputStream(certdata);
		X509Certificate x509cert = (X509Certificate)factory.generateCertificate(bais);
		return x509cert;
	}

	public static boolean isGPKICert(X509Certificate cert)
	{
		return getGPKIClass(cert) != 0;
	}

	public static boolean isKROID(X509Certificate cert)
	{
		String policy = "";

		try
		{
			policy = new com.lordara.core.x509.X509CertImpl(cert.getEncoded()).getPolicy();
			if(policy == null) return false;
		}
		catch(java.security.cert.CertificateEncodingException ce)
		{
			ce.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return policy.indexOf("1.2.410.2") != -1;
	}

	/**
	 * An empty or blank filter matches every certificate. Otherwise the filter is split on '|'
	 * into DNs, and the issuer DN is compared to each one as a parsed Name, returning true at the
	 * first match. For example, "CN=A,O=X|CN=B,O=Y" matches certificates issued by either DN.
	 */
	public static boolean isMatchedFullCertByFilter(X509Certificate cert, String FullCallbackCond)
	{
		IniSafeLog.debug("<-- [isMatchedFullCertByFilter method]");
		
		if(FullCallbackCond == null || (FullCallbackCond.trim()).equals("")) return true;

		StringTokenizer tok = new StringTokenizer(FullCallbackCond, "|");
		while (tok.hasMoreTokens()) {
			com.lordara.asn1.useful.Name FullCallBackName = new com.lordara.asn1.useful.Name(tok.nextToken());
			// The issuer is re-parsed on every pass of the loop; the value is the same each time.
			com.lordara.asn1.useful.Name issuerName        = new com.lordara.asn1.useful.Name(cert.getIssuerDN().toString());
			if(issuerName.equals(FullCallBackName)) {
				return true;
			}
		}
		
		IniSafeLog.debug("--> [isMatchedFullCertByFilter method]");

		return false;
	}

	/**
	 * Recognises the private-certificate type label in either its English or Korean form; any
	 * other label, including null, gives false.
	 */
	public static boolean isPrivateCert(CertInfo info)
	{
		return "Private Certificate".equals(info.type) ||
			"사설 인증서".equals(info.type);
	}

	/**
	 * Walks the KeyUsage bits in X.509 order: bit 0 (digitalSignature) or bit 1 (nonRepudiation)
	 * set gives true; otherwise bit 2 (keyEncipherment) or bit 3 (dataEncipherment) set gives
	 * false; reaching bit 4 gives true. For example, only bit 2 set gives false. An array shorter
	 * than that, a null array, or any exception also gives true.
	 */
	public static boolean isSignCert(X509Certificate cert)
	{
		try
		{
			boolean[] keyUsage = new com.lordara.core.x509.X509CertImpl(cert.getEncoded()).getKeyUsage();

			for(int i = 0; i < keyUsage.length; i++)
			{
				if(i < 2)
				{
					if(keyUsage[i])
						return true;
				}
				else if(i < 4)
				{
					if(keyUsage[i])
						return false;
				}
				else
					return true;
			}
		}
		catch(Exception e)
		{
			return true;
		}

		return true;
	}
}
