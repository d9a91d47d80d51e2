package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.pkix.cmp.crmf.EncryptedValue;
import com.lordara.pkix.cmp.crmf.control.PKIPublicationInfo;
import com.lordara.x509.X509CertImpl;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Holds one certificate, either in clear ([0]) or as an EncryptedValue ([1]), then an optional
 * encrypted private key [0] and optional publication info [1]. choiceIndex records which
 * certificate form is current. -1 means none has been set or decoded, and encode then fails.
 */
public class CertifiedKeyPair implements ASN1Type {
	// Explicit context tags [0] and [1]
	private static int[] sCHOICES = { 160, 161 };

	private X509Certificate certificate;
	private EncryptedValue encryptedCert;
	private EncryptedValue encryptedPrivKey;
	private PKIPublicationInfo publicationInfo;

	private int choiceIndex = -1;

	/**
	 * Used for decoding
	 */
	public CertifiedKeyPair() {}

	/**
	 * Decode from binary data.
	 * 
	 * @param d
	 *            Decoder
	 */
	public void decode(ASN1Decoder d) {
		try {
			int pos = d.decodeSequence();

			// idx is the matched tag value from sCHOICES, not its position. 0 means the next
			// element is neither [0] nor [1].
			final int idx = d.decodeChoice(sCHOICES);
			if (idx == 0)
				throw new ASN1Exception("Invalid CertifiedKeyPair");

			int pos0 = d.decodeExplicit(idx);

			// Decoding the clear form drops any encrypted certificate. Decoding the encrypted form
			// reuses an existing EncryptedValue and drops the clear certificate, so only the
			// decoded choice remains.
			if (idx == sCHOICES[0]) {
				X509CertImpl cert = new X509CertImpl();
				cert.decode(d);

				choiceIndex = 0;
				certificate = cert;
				encryptedCert = null;
			} else {
				if (encryptedCert == null)
					encryptedCert = new EncryptedValue();
				encryptedCert.decode(d);

				certificate = null;
				choiceIndex = 1;
			}

			d.endOf(pos0);

			// nextIsOptional returns true when the tagged field is absent. The field is then
			// nulled so a reused instance keeps nothing from an earlier decode.
			if (d.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
				encryptedPrivKey = null;
			} else {
				pos0 = d.decodeExplicit(ASN1Tag.makeContextTag(0));

				if (encryptedPrivKey == null)
					encryptedPrivKey = new EncryptedValue();
				encryptedPrivKey.decode(d);

				d.endOf(pos0);
			}

			if (d.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
				publicationInfo = null;
			} else {
				pos0 = d.decodeExplicit(ASN1Tag.makeContextTag(1));

				if (publicationInfo == null)
					publicationInfo = new PKIPublicationInfo();
				publicationInfo.decode(d);

				d.endOf(pos0);
			}

			d.endOf(pos);
		} catch (Throwable t) {
			// Checked exceptions from the decoder pass through unchanged without widening the
			// ASN1Type signature.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Encode to binary data.
	 * 
	 * @param e
	 *            Encoder
	 */
	public void encode(ASN1Encoder e) {
		try {
			try {
				int cur0 = e.encodeSequence();
				// The context tag number equals choiceIndex, so 0 writes [0] and 1 writes [1]. Any
				// other value reaches the default branch after the explicit header has been
				// opened.
				int cur1 = e.encodeExplicit(ASN1Tag.makeContextTag(choiceIndex));

				switch (choiceIndex) {
				case 0:
					// The certificate's own DER encoding is inserted as it is.
					e.encodeAny(certificate.getEncoded());
					break;

				case 1:
					encryptedCert.encode(e);
					break;

				default:
					throw new ASN1Exception("Illegal state in CertifiedKeyPair");
				}

				e.endOf(cur1);

				// Optional fields are written only when set, in the order [0] private key then [1]
				// publication info, matching decode.
				if (encryptedPrivKey != null) {
					cur1 = e.encodeExplicit(ASN1Tag.makeContextTag(0));
					encryptedPrivKey.encode(e);
					e.endOf(cur1);
				}

				if (publicationInfo != null) {
					cur1 = e.encodeExplicit(ASN1Tag.makeContextTag(1));
					publicationInfo.encode(e);
					e.endOf(cur1);
				}

				e.endOf(cur0);
			} catch (CertificateEncodingException ex) {
				// Wrapped so callers see the same exception type as for other encoding faults.
				throw new ASN1Exception(ex);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Get x509 certificate in raw format.
	 * 
	 * @return X509 certificate without any encryption. null value is returned when no certificate is available,
	 *         especially when <code>hasEncryptedCert()</code> returns true.
	 */
	public X509CertImpl getCertificate() {
		// Returns null while the encrypted form is current, even if getCertificate(PrivateKey) has
		// cached a decrypted copy.
		if (choiceIndex == 0 && certificate != null)
			return (X509CertImpl) certificate;
		return null;
	}

	/**
	 * Get X509 certificate.
	 * 
	 * @param privKey
	 *            Private key to decrypt encrypted certificate
	 * @return X509 certificate
	 * @throws InvalidKeyException
	 */
	public X509CertImpl getCertificate(PrivateKey privKey)
			throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, CertificateException, InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// Any clear certificate already held, from setCertificate, decode or an earlier
		// decryption, is returned without decrypting, whatever choiceIndex is.
		if (certificate != null)
			return (X509CertImpl) certificate;

		if (choiceIndex == 1 && encryptedCert != null) {
			// The decrypted certificate is cached in certificate. choiceIndex stays 1, so encode
			// still writes the encrypted form.
			certificate = encryptedCert.getCertificate(privKey);
			return (X509CertImpl) certificate;
		}

		return null;
	}

	/**
	 * Get EncryptedValue holding encrypted certificate.
	 * 
	 * @return EncryptedValue holding encrypted certificate
	 */
	public EncryptedValue getEncryptedCert() {
		return encryptedCert;
	}

	/**
	 * Get EncryptedValue holding encrypted private key.
	 * 
	 * @return EncryptedValue holding encrypted private key
	 */
	public EncryptedValue getEncryptedPrivKey() {
		return encryptedPrivKey;
	}

	/**
	 * Get clear private key.
	 * 
	 * @param KEK
	 *            Key Encrypting Key or shared secret to decrypt EncryptedValue
	 * @return Clear private key
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeySpecException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IOException
	 */
	public PrivateKey getPrivateKey(PrivateKey KEK)
			throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		if (encryptedPrivKey == null)
			return null;

		return encryptedPrivKey.getPrivateKey(KEK);
	}

	/**
	 * Test if encrypted or clear certificate is non-null
	 * 
	 * @return true if certificate exist, false otherwise
	 */
	public boolean hasCertificate() {
		// True with either form set. A clear certificate cached from decryption also counts.
		return choiceIndex >= 0 && (certificate != null || encryptedCert != null);
	}

	/**
	 * Test if encrypted certificate is non-null.
	 * 
	 * @return true if the field exists, false otherwise
	 */
	public boolean hasEncryptedCert() {
		return choiceIndex == 1 && encryptedCert != null;
	}

	/**
	 * Test if encryptedPrivKey field is non-null.
	 * 
	 * @return true if EncryptedValue holding encrypted private key exist, false otherwise
	 */
	public boolean hasPrivateKey() {
		return encryptedPrivKey != null;
	}

	/**
	 * Test if publicationInfo field is non-null.
	 * 
	 * @return true if publicationInfo field is non-null, false otherwise.
	 */
	public boolean hasPublicationInfo() {
		return publicationInfo != null;
	}

	/**
	 * Set CertOrEncCert field to clear certificate
	 * 
	 * @param cert
	 *            Clear certificate
	 */
	public void setCertificate(X509Certificate cert) {
		// encryptedCert is left in place, but encode and hasEncryptedCert ignore it while
		// choiceIndex is 0. Another kind of certificate is kept as an X509CertImpl of its encoding.
		choiceIndex = 0;
		try {
			certificate = cert == null || cert instanceof X509CertImpl ? cert : new X509CertImpl(cert.getEncoded());
		} catch (CertificateException ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Set CertOrEncCert field to encrypted certificate with specified algorithm.
	 * 
	 * @param algorithm
	 *            Symmetric encryption algorithm to encrypt certificate
	 * @param cert
	 *            Certificate to wrap
	 * @throws CertificateEncodingException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws NoSuchPaddingException 
	 */
	public void setEncryptedCert(ASN1OID algorithm, X509Certificate cert)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, CertificateEncodingException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		if (encryptedCert == null)
			encryptedCert = new EncryptedValue();

		encryptedCert.setCertificate(algorithm, cert);
		// Any clear certificate is dropped, so getCertificate(PrivateKey) decrypts the new value.
		certificate = null;
		choiceIndex = 1;
	}

	/**
	 * Set CertOrEncCert field to encrypted certificate. Triple des CBC encryption algorithm is used.
	 * 
	 * @param cert
	 *            Certificate to wrap
	 * @throws CertificateEncodingException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws NoSuchPaddingException 
	 */
	public void setEncryptedCert(X509Certificate cert)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, CertificateEncodingException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		setEncryptedCert(new ASN1OID("1.2.840.113549.3.7"), cert);
	}

	/**
	 * Set PrivateKey field to encrypted private key.
	 * 
	 * @param algorithm
	 *            Encryption algorithm for private key
	 * @param KEK
	 *            Key Encrypting Key to encrypt private key
	 * @param prvKey
	 *            Private key to wrap
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 */
	public void setPrivateKey(ASN1OID algorithm, PublicKey KEK, PrivateKey prvKey)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Reuses any existing EncryptedValue and replaces its contents.
		if (encryptedPrivKey == null)
			encryptedPrivKey = new EncryptedValue();
		encryptedPrivKey.setPrivateKey(algorithm, KEK, prvKey);
	}

	/**
	 * Set PrivateKey field to encrypted private key. Triple DES CBC encryption algorithm is used.
	 * 
	 * @param KEK
	 *            Key Encrypting Key to encrypt private key
	 * @param prvKey
	 *            Private key to wrap
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 * @throws NoSuchPaddingException 
	 */
	public void setPrivateKey(PublicKey KEK, PrivateKey prvKey)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		setPrivateKey(new ASN1OID("1.2.840.113549.3.7"), KEK, prvKey);
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast to T is unchecked at run time, so t is thrown as it is. The RuntimeException
		// return type lets callers write throw sneakyThrow(t), so the compiler treats the call as
		// ending the method.
		throw (T) t;
	}
}
