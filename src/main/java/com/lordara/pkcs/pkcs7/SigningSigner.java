/*
 * Produces the signature for one SignerInfo and stores it through setEncryptedDigest. Callers set
 * the key, certificate, digest algorithm, content type and attributes, then call one of the sign
 * methods. When the SignerInfo has authenticated attributes, the attribute-aware sign paths first
 * add contentType (if set) and messageDigest. Some also add signingTime. They then sign the DER
 * attribute set or its hash instead of the content. Schemes are picked by name from the Lordara
 * provider. Unauthenticated attributes can hold values encrypted with a date-derived key via
 * SignerInfo.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.rsa.RSAPSSSignature;
import com.lordara.provider.crypto.spec.NonHashedSignatureSpec;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.SecretKey;

public class SigningSigner {

	/**
	 * Signs the raw data with <digest>withRSA, which hashes inside the Signature. Authenticated
	 * attributes are neither added nor consulted.
	 */
	public void Simple_sign(byte[] data)
	throws PKCS7Exception {
		Signature sig;
		
		try {
			sig = Signature.getInstance(this.signerInfo.getDigestAlgorithm().getAlgName() + "withRSA", "Lordara");
			sig.initSign(this.signingKey);
			sig.update(data);
			byte[] sigbytes = sig.sign();
			this.signerInfo.setEncryptedDigest(sigbytes);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PKCS7Exception(e.toString());
		}
	}
	
	/**
	 * The scheme name is matched ignoring case. Unknown names fall back to NonHashedRSASignature,
	 * with the digest algorithm name as its parameter. A null scheme ends as a PKCS7Exception.
	 */
	public void Simple_sign(byte[] data, String signatureScheme)
	throws PKCS7Exception {
		Signature sig;
		
		try {
			
			if(signatureScheme.equalsIgnoreCase("RSA15")) {
				sig = Signature.getInstance(this.signerInfo.getDigestAlgorithm().getAlgName() + "withRSA", "Lordara");
				sig.initSign(this.signingKey);
				sig.update(data);
			}
			else if(signatureScheme.equalsIgnoreCase("PSS")) {
				// PSS is built directly as an RSAPSSSignature instead of being looked up through
				// the provider.
				sig = new RSAPSSSignature(this.signerInfo.getDigestAlgorithm().getAlgName());
				sig.setParameter(new RSAPSSParameterSpec(new byte[20]));
				sig.initSign(this.signingKey);
				sig.update(data);
			}
			else if(signatureScheme.equalsIgnoreCase("KCDSA")) {
				sig = Signature.getInstance(this.signerInfo.getDigestAlgorithm().getAlgName() + "withKCDSA", "Lordara");
				sig.initSign(this.signingKey);
				sig.update(data);
			}
			else {
				sig = Signature.getInstance("NonHashedRSASignature", "Lordara");
				NonHashedSignatureSpec nhspec = new NonHashedSignatureSpec(this.signerInfo.getDigestAlgorithm().getAlgName());
				sig.setParameter(nhspec);
				sig.initSign(this.signingKey);
				sig.update(data);
			}
			
			byte[] sigbytes = sig.sign();
			this.signerInfo.setEncryptedDigest(sigbytes);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PKCS7Exception(e.toString());
		}
	}
	
	protected X509Certificate getCertificate() { return certificate;}

	public void addAuthenticatedAttribute(Attribute attr) {
		signerInfo.addAuthenticatedAttribute(attr);
	}
	
	public void addUnauthenticatedAttribute(Attribute attr) {
		signerInfo.addUnauthenticatedAttribute(attr);
	}

	protected AlgorithmID getDigestAlgorithm() { return signerInfo.getDigestAlgorithm(); }
	
	/**
	 * Builds digestInfoPrefix followed by a hash and encrypts it with the RSA private key. It then
	 * encrypts that result again with the symmetric key under keyEncAlg. With authenticated
	 * attributes, the hash is taken over the DER attribute set after contentType and messageDigest
	 * are added; otherwise digest is used directly. No signingTime is added here.
	 */
	public void encryptAndSign(byte[] digest, SecretKey key, AlgorithmID keyEncAlg)
	throws PKCS7Exception {
		try {
			byte[] allBytes = new byte[digest.length + digestInfoPrefix.length];
			byte[] encDigest;
			
			System.arraycopy(digestInfoPrefix, 0, allBytes, 0, digestInfoPrefix.length);
			System.arraycopy(digest, 0, allBytes, digestInfoPrefix.length, digest.length);
			
			if (signerInfo.hasAuthenticatedAttributes()) {
				
				
				// The contentType attribute is added only when the held OID returns a non-null
				// value, i.e. after setContentType.
				if (contentType.get() != null) {
					signerInfo.setAttrContentType(this.contentType);
				}
				signerInfo.setAttrMessageDigest(digest);
				
				Cipher crypt = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Lordara");
				// mode 1: encrypt
				crypt.init(1, signingKey);
				
				MessageDigest attrDigester = MessageDigest.getInstance(signerInfo.getDigestAlgorithm().getAlgName(), "Lordara");
				// The hash is taken after setAttrMessageDigest, so the messageDigest attribute is
				// part of the signed bytes.
				byte[] attrHash = attrDigester.digest(signerInfo.getDERAuthAttrs());
				byte[] dropped = new byte[digestInfoPrefix.length + attrHash.length];
				System.arraycopy(digestInfoPrefix, 0, dropped, 0, digestInfoPrefix.length);
				System.arraycopy(attrHash, 0, dropped, digestInfoPrefix.length, attrHash.length);
				
				byte[] temp1bytes = crypt.doFinal(dropped);
				
				Cipher sigCipher = Cipher.getInstance(keyEncAlg.getAlgName(), "Lordara");
				
				if (keyEncAlg.getParameter() != null) {
					byte[] iv = new DERDecoder(keyEncAlg.getParameter()).decodeOctetString();
					sigCipher.init(1, key, new IvParameterSpec(iv));
				} else {
					sigCipher.init(1, key);
				}
				// The stored value is symmetric ciphertext of the RSA output, not a bare RSA
				// signature.
				encDigest = sigCipher.doFinal(temp1bytes);
				
			} else {
				Cipher crypt = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Lordara");
				crypt.init(1, signingKey);
				byte[] temp1bytes = crypt.doFinal(allBytes);
				
				Cipher sigCipher = Cipher.getInstance(keyEncAlg.getAlgName(), "Lordara");
				
				if (keyEncAlg.getParameter() != null) {
					// the parameter holds the IV as a DER octet string
					byte[] iv = new DERDecoder(keyEncAlg.getParameter()).decodeOctetString();
					sigCipher.init(1, key, new IvParameterSpec(iv));
				} else {
					sigCipher.init(1, key);
				}
				encDigest = sigCipher.doFinal(temp1bytes);
			}

			signerInfo.setEncryptedDigest(encDigest);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PKCS7Exception(e.toString());
		}
	}

	public ASN1OID getContentType() { return contentType; }

	public byte[] getEncryptedDigest() { return signerInfo.getEncryptedDigest(); }

	public SignerInfo getSignerInfo() { return signerInfo; }
	
	/**
	 * Also refreshes issuerAndSerialNumber from the certificate, so the SignerInfo names this
	 * certificate.
	 */
	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
		signerInfo.getIssuerAndSerialNumber().set(this.certificate);
	}

	public void setContentType(ASN1OID contentType) { this.contentType = contentType;	}
	
	public void setDigestAlgorithm(AlgorithmID alg) { signerInfo.setDigestAlgorithm(alg); }
	
	public void setDigestEncryptionAlgorithm(AlgorithmID alg) { signerInfo.setDigestEncryptionAlgorithm(alg); }

	public void setEmptyAuthenticatedAttributes() { signerInfo.setEmptyAuthenticatedAttributes(); }

	/**
	 * This and setEncrytpedRandom differ only in the OID that holds the encrypted value.
	 */
	public void setEncryptedDeviceInfo(byte[] DeviceInfo, Date t)
	{
		setEncrytedUnauthenticatedAttribute("1.3.6.1.4.1.7150.3.2",DeviceInfo,t);
	}

	public void setEncryptedDigest(byte[] digest) {	signerInfo.setEncryptedDigest(digest); }
	
	
	/**
	 * Encrypts with the SEED key derived from t and stores the raw ciphertext as an octet-string
	 * unauthenticated attribute under oid. Reading it back needs the same t.
	 */
	public void setEncrytedUnauthenticatedAttribute(String oid, byte[] encryptedValue,Date t)
	{
		byte[] CipherRandom = null;
		// mode 1: encrypt
		CipherRandom = signerInfo.doCipherPrivatekeyRandom(t,encryptedValue,1, false);
		
		if(CipherRandom !=null){
			signerInfo.setUnauthenticatedAttributeValue(oid,CipherRandom);
		}
	}

	public void setEncrytpedRandom(byte[] Random_value, Date t) {
		setEncrytedUnauthenticatedAttribute("1.3.6.1.4.1.7150.3.1",Random_value, t); 
	}

	public void setIssuerAndSerialNumber(IssuerAndSerialNumber iAndSN) { signerInfo.setIssuerAndSerialNumber(iAndSN); }

	public void setSignerInfo(SignerInfo signerInfo) { this.signerInfo = signerInfo; }
	
	/**
	 * Stores the key, sets issuer and serial from signingCert, and replaces the digest-encryption
	 * algorithm with the key's own algorithm read from its PKCS#8 encoding. If that encoding
	 * cannot be parsed, the error is printed and the previous algorithm is kept.
	 */
	public void setSigningKey(PrivateKey signingKey, X509Certificate signingCert) {
		this.signingKey = signingKey;
		signerInfo.getIssuerAndSerialNumber().set(signingCert);
		
		PrivateKeyInfo ki;
		try {
			ki = new PrivateKeyInfo(signingKey.getEncoded());
		} catch (ASN1Exception e) {
			e.printStackTrace();
			ki = null;
		}
		if (ki != null) {
			AlgorithmID keyEncryptionAlgID = new AlgorithmID(ki.getAlgorithm(), null);
			signerInfo.setDigestEncryptionAlgorithm(keyEncryptionAlgID);
		}
		// The certificate is stored here as well, so a separate setCertificate call is not needed.
		certificate = signingCert;
	}

	public void setSigningTime() { signerInfo.setSigningTime(); }
	
	public void setSigningTime(Date time) { signerInfo.setSigningTime(time);	}
	
	public void setVersion(int version) { signerInfo.setVersion(version); }

	/**
	 * Signing is delegated to sAdapter. Only with encryptionMode 1 and authenticated attributes is
	 * the content hashed here and its digest and a signing time added; the adapter then receives
	 * the DER attribute set instead of the content.
	 */
	public void sign(int encryptionMode, byte[] object, PKCS7SignAdapter sAdapter)
	throws PKCS7Exception {
		String digestAlgName = this.signerInfo.getDigestAlgorithm().getAlgName();
		
		try {
			byte[] object_digest;
			if (encryptionMode == 1 && signerInfo.hasAuthenticatedAttributes()) {
				if (contentType.get() != null) {
					signerInfo.setAttrContentType(this.contentType);
				}
				MessageDigest md = MessageDigest.getInstance(digestAlgName, "Lordara");
				md.update(object);
				byte[] digestbytes = md.digest();
				
				signerInfo.setAttrMessageDigest(digestbytes);
				// Added before getDERAuthAttrs so the time is inside the bytes given to the
				// adapter.
				setSigningTime();
				
				byte[] passbytes = signerInfo.getDERAuthAttrs();
				object = passbytes;
				
				object_digest = sAdapter.getSignature(object);
				
			} else {
				object_digest = sAdapter.getSignature(object);
			}
			
			signerInfo.setEncryptedDigest(object_digest);
			
		} catch (Exception e) {
			throw new PKCS7Exception(e.toString());
		}
	}
	
	/**
	 * object is used as the already computed content digest. Without attributes it is passed
	 * straight to NonHashedRSASignature. With attributes it becomes the messageDigest value, and
	 * the hash of the DER attribute set is signed instead.
	 */
	public void sign(byte[] object)
	throws PKCS7Exception {

		Signature sig;
		try {
			if (!signerInfo.hasAuthenticatedAttributes()) {
				sig = Signature.getInstance("NonHashedRSASignature", "Lordara");
				NonHashedSignatureSpec nhspec = new NonHashedSignatureSpec(this.signerInfo.getDigestAlgorithm().getAlgName());
				
				sig.setParameter(nhspec);
				sig.initSign(this.signingKey);
				sig.update(object);
			} else {
				if (contentType.get() != null) {
					signerInfo.setAttrContentType(this.contentType);
				}
				signerInfo.setAttrMessageDigest(object);
				setSigningTime();
				
				sig = Signature.getInstance("NonHashedRSASignature", "Lordara");
				NonHashedSignatureSpec nhspec = new NonHashedSignatureSpec(this.signerInfo.getDigestAlgorithm().getAlgName());
				sig.setParameter(nhspec);
				
				MessageDigest digester = MessageDigest.getInstance(this.signerInfo.getDigestAlgorithm().getAlgName(), "Lordara");
				digester.update(this.signerInfo.getDERAuthAttrs());
				byte[] passbytes = digester.digest();
				
				sig.initSign(this.signingKey);
				sig.update(passbytes);
			}
			byte[] sigbytes = sig.sign();
			this.signerInfo.setEncryptedDigest(sigbytes);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PKCS7Exception(e.toString());
		}
	}

	/**
	 * Follows the same two paths as sign(byte[]) with a chosen scheme. In the attribute path,
	 * RSA15 and the fallback sign the hash of the attributes, while PSS and KCDSA receive the DER
	 * attributes themselves and hash inside the Signature.
	 */
	public void sign(byte[] object, String signatureScheme)
	throws PKCS7Exception {
		Signature sig;
		try {
			byte[] sigbytes;
			
			if (!signerInfo.hasAuthenticatedAttributes()) {
				if(signatureScheme.equalsIgnoreCase("RSA15")) {
					sig = Signature.getInstance("NonHashedRSASignature", "Lordara");
					NonHashedSignatureSpec nhspec = new NonHashedSignatureSpec(this.signerInfo.getDigestAlgorithm().getAlgName());
					sig.setParameter(nhspec);
					sig.initSign(this.signingKey);
					sig.update(object);
				}
				else if(signatureScheme.equalsIgnoreCase("PSS")) {
					sig = new RSAPSSSignature(this.signerInfo.getDigestAlgorithm().getAlgName());
					sig.setParameter(new RSAPSSParameterSpec(new byte[20]));
					sig.initSign(this.signingKey);
					sig.update(object);
				}
				else if(signatureScheme.equalsIgnoreCase("KCDSA")) {
					sig = Signature.getInstance(this.signerInfo.getDigestAlgorithm().getAlgName() + "withKCDSA", "Lordara");
					sig.initSign(this.signingKey);
					sig.update(object);
				}
				else {
					sig = Signature.getInstance("NonHashedRSASignature", "Lordara"); 
					NonHashedSignatureSpec nhspec = new NonHashedSignatureSpec(this.signerInfo.getDigestAlgorithm().getAlgName());
					sig.setParameter(nhspec);
					sig.initSign(this.signingKey);
					sig.update(object);
				}
				sigbytes = sig.sign();
			} else {
				if (contentType.get() != null) {
					signerInfo.setAttrContentType(this.contentType);
				}
				signerInfo.setAttrMessageDigest(object);
				setSigningTime();
				
				MessageDigest digester = MessageDigest.getInstance(this.signerInfo.getDigestAlgorithm().getAlgName(), "Lordara");
				digester.update(this.signerInfo.getDERAuthAttrs());
				byte[] passbytes = digester.digest();
				
				if(signatureScheme.equalsIgnoreCase("RSA15")) {
					sig = Signature.getInstance("NonHashedRSASignature", "Lordara");
					NonHashedSignatureSpec nhspec = new NonHashedSignatureSpec(this.signerInfo.getDigestAlgorithm().getAlgName());
					sig.setParameter(nhspec);
					sig.initSign(this.signingKey);
					sig.update(passbytes);
				}
				else if(signatureScheme.equalsIgnoreCase("PSS")) {
					sig = new RSAPSSSignature(this.signerInfo.getDigestAlgorithm().getAlgName());
					sig.setParameter(new RSAPSSParameterSpec(new byte[20]));
					sig.initSign(this.signingKey);
					sig.update(this.signerInfo.getDERAuthAttrs());
				}
				else if(signatureScheme.equalsIgnoreCase("KCDSA")) {
					sig = Signature.getInstance(this.signerInfo.getDigestAlgorithm().getAlgName() + "withKCDSA", "Lordara");
					sig.initSign(this.signingKey);
					sig.update(this.signerInfo.getDERAuthAttrs());
				}
				else {
					sig = Signature.getInstance("NonHashedRSASignature", "Lordara");
					NonHashedSignatureSpec nhspec = new NonHashedSignatureSpec(this.signerInfo.getDigestAlgorithm().getAlgName());
					sig.setParameter(nhspec);
					sig.initSign(this.signingKey);
					sig.update(passbytes);
				}
				sigbytes = sig.sign();
			}
			
			this.signerInfo.setEncryptedDigest(sigbytes);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PKCS7Exception(e.toString());
		}
	}

	/**
	 * Fixed bytes placed before the digest in encryptAndSign ahead of RSA encryption; the same
	 * bytes are used whatever digest algorithm is configured.
	 */
	static byte[] digestInfoPrefix = {
		(byte) 0x30, (byte) 0x21, (byte) 0x30, (byte) 0x09,
		(byte) 0x06, (byte) 0x05, (byte) 0x2B, (byte) 0x0E,
		(byte) 0x03, (byte) 0x02, (byte) 0x1A, (byte) 0x05,
		(byte) 0x00, (byte) 0x04, (byte) 0x14
	};

	private X509Certificate certificate;
	/**
	 * Each SigningSigner starts with its own SignerInfo; setSignerInfo replaces it, and the
	 * delegating setters then act on the new one.
	 */
	private SignerInfo signerInfo = new SignerInfo();
	private ASN1OID contentType = new ASN1OID();
	/**
	 * Null until setSigningKey; every Signature and Cipher path here needs it set first.
	 */
	private PrivateKey signingKey = null;
}
