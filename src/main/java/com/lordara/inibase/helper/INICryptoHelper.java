/*
 * Loads X.509 certificates and password-protected PKCS#8 private keys, and runs SEED in CBC mode
 * with PKCS#5 padding. The byte-array certificate loader strips PEM armor and Base64-decodes
 * before handing off to the stream loader. seedEncrypt and seedDecrypt differ only in the cipher
 * mode they pass to runSeedCipher. The class keeps no state, so calls can come in any order.
 */
package com.lordara.inibase.helper;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.SneakyThrows;

/**
 * Static helpers for certificate loading, PKCS#8 key loading and SEED encryption through the
 * "Lordara" provider. If that provider is not registered, NoSuchProviderException is thrown.
 */
public final class INICryptoHelper {

	/**
	 * loadCertificate(byte[]) uses the two markers to detect PEM text and cut out the Base64 body.
	 */
	public static final String PEM_BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";

	public static final String PEM_END_CERTIFICATE = "-----END CERTIFICATE-----";

	@SneakyThrows
	private static byte[] runSeedCipher(final int mode, final byte[] key, final byte[] iv, final byte[] text)
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {

		SecretKeyFactory keyFac = SecretKeyFactory.getInstance("SEED", "Lordara");
		SecretKey skey = keyFac.generateSecret(new SecretKeySpec(key, "SEED"));
		Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Lordara");
		cipher.init(mode, skey, new IvParameterSpec(iv));
		return cipher.doFinal(text);
	}

	public static X509Certificate loadCertificate(final InputStream input) throws NoSuchProviderException,
			CertificateException {

		CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
		return (X509Certificate)cf.generateCertificate(input);
	}

	@SneakyThrows
	public static X509Certificate loadCertificate(final byte[] encoded) throws NoSuchProviderException,
			CertificateException {

		byte[] der = encoded;
		String pem = new String(der);

		if (pem.startsWith(PEM_BEGIN_CERTIFICATE)) {
			// Skips the BEGIN marker plus one line-break character and stops one character before
			// the END marker, dropping the break that precedes it. Text without the marker is
			// taken as DER as it stands, and the bytes are read as text in the platform's default
			// charset.
			pem = pem.substring(PEM_BEGIN_CERTIFICATE.length() + 1, pem.indexOf(PEM_END_CERTIFICATE) - 1);
			der = Base64Util.decode(pem.getBytes());
		}

		return INICryptoHelper.loadCertificate(new ByteArrayInputStream(der));
	}

	public static PrivateKey loadPrivateKey(final String path, final String pass) throws IOException {

		FileInputStream fis = null;
		DataInputStream dis = null;
		PrivateKey key = null;

		try {

			File f = new File(path);

			if (!f.exists()) {
				throw new FileNotFoundException(path);
			}

			// A null pass throws NullPointerException here, before the file is opened.
			char[] password = pass.toCharArray();
			fis = new FileInputStream(path);
			dis = new DataInputStream(fis);
			// The buffer size comes from available(), read once before readFully fills the buffer.
			int fileLen = dis.available();

			if ((fileLen > (Integer.MAX_VALUE)) || (fileLen < Integer.MIN_VALUE)) {
				throw new IOException();
			}

			byte[] pkcs8 = new byte[fileLen];
			dis.readFully(pkcs8);
			EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(pkcs8);
			// Padding and block-size errors are rethrown as IOException. Other failures
			// propagate to the caller.
			key = decrypt(epki, new PBEKeySpec(password));

		} catch (NoSuchPaddingException nspe) {

			throw new IOException(nspe);

		} catch (IllegalBlockSizeException ibse) {

			throw new IOException(ibse);

		} catch (BadPaddingException bpe) {

			throw new IOException(bpe);

		} finally {
			// Closing the FileInputStream releases the file handle that the DataInputStream wraps,
			// on success or failure.
			if (fis != null) {
				fis.close();
			}
		}

		return key;
	}

	/** EncryptedPrivateKeyInfo.decrypt throws these without declaring them. */
	private static PrivateKey decrypt(EncryptedPrivateKeyInfo epki, PBEKeySpec spec)
			throws NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		// Declaring the three exceptions here lets loadPrivateKey catch them, since Java rejects a
		// catch of a checked exception that its try block cannot throw.
		return epki.decrypt(spec);
	}

	/**
	 * For SEED the key is 16 bytes, and in CBC the IV is one 16-byte block. This reverses
	 * seedEncrypt output made with the same key and IV.
	 */
	public static byte[] seedDecrypt(final byte[] key, final byte[] iv, final byte[] text)
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {

		// 2 = decrypt mode
		return runSeedCipher(2, key, iv, text);
	}

	/**
	 * Output is the padded ciphertext, 1 to 16 bytes longer than text; an empty text gives one
	 * 16-byte block.
	 */
	public static byte[] seedEncrypt(final byte[] key, final byte[] iv, final byte[] text)
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {

		// 1 = encrypt mode
		return runSeedCipher(1, key, iv, text);
	}
}
