/*
 * Holds one PKCS#7 SignerInfo: version, issuer and serial number, digest algorithm, optional
 * authenticated attributes, digest-encryption algorithm, signature bytes and optional
 * unauthenticated attributes. It reads and writes them as one DER SEQUENCE in that order. Both
 * attribute sets start null and are created on the first add, so null means the implicit [0] or
 * [1] field is absent on both encode and decode. Setters wrap a value as a DER attribute value
 * (octet string, OID or Time), and getters decode the first value back. It also derives a SEED key
 * and IV from an encoded date, to encrypt or decrypt attribute payloads.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Time;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.pki.util.Base64Util;

import java.security.MessageDigest;
import java.util.Date;
import java.util.Enumeration;

public class SignerInfo implements ASN1Type {
	/**
	 * Returns null when no contentType attribute exists; any decoding failure is rethrown as a
	 * PKCS7Exception carrying only the cause's text.
	 */
	protected   ASN1OID getContentType() throws PKCS7Exception {
		try {
			Attribute a;
			
			a =	getAuthenticatedAttribute("contentType");
			if (a == null) {
				return null;
			}
			// Only the first value is read; setAttrContentType stores the DER-encoded OID there.
			DERDecoder d= new DERDecoder(a.attributeAt(0));
			return d.decodeObjectIdentifier();
		} catch (Exception e) {
			throw new PKCS7Exception(e.toString());
		}
	}
	
	/**
	 * Creates the set lazily, so a SignerInfo that never gets an authenticated attribute encodes
	 * without the [0] field.
	 */
	public void addAuthenticatedAttribute(Attribute attr) {
		if (authenticatedAttributes == null ) {
			authenticatedAttributes = new Attributes();
		}
		authenticatedAttributes.add(attr);
	}
	
	public void addUnauthenticatedAttribute(Attribute attr) {
		if (unauthenticatedAttributes == null ) {
			unauthenticatedAttributes = new Attributes();
		}
		unauthenticatedAttributes.add(attr);
	}
	
	/**
	 * There is no null check here, so a missing messageDigest attribute surfaces as a
	 * PKCS7Exception from the catch rather than as null.
	 */
	protected byte[] getMessageDigest() throws PKCS7Exception {
		try {
			Attribute a;
			byte[] digest = null;
			
			a =	getAuthenticatedAttribute("messageDigest");
			
			DERDecoder d= new DERDecoder(a.attributeAt(0));
			digest = d.decodeOctetString();
			return digest;
		} catch (Exception e) {
			throw new PKCS7Exception(e.toString());
		}
	}
	
	/**
	 * Fields are read in the order encode writes them. Each optional set is left null when its tag
	 * is not next, so re-encoding does not add an empty field.
	 */
	public void decode(ASN1Decoder dec) {
		int seq = 0;
		
		seq = dec.decodeSequence();
		
		version = dec.decodeIntegerAsInt();
		
		issuerAndSerialNumber.decode(dec);
		
		digestAlgorithm.decode(dec);
		
		// A true result from nextIsOptional is treated as the [0] field being absent.
		if (dec.nextIsOptional(ASN1Tag.makeContextTag(0)) ) {
			authenticatedAttributes = null;
		}
		else {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			authenticatedAttributes = new Attributes();
			authenticatedAttributes.decode(dec);
		}
		
		digestEncryptionAlgorithm.decode(dec);
		
		encryptedDigest = dec.decodeOctetString();
		
		if (dec.nextIsOptional(ASN1Tag.makeContextTag(1)) ) {
			unauthenticatedAttributes = null;
		}
		else {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			unauthenticatedAttributes = new Attributes();
			unauthenticatedAttributes.decode(dec);
		}
		
		dec.endOf(seq);
	}
	
	
	public byte[] doCipherPrivatekeyRandom(Date t,byte[] input,int type,boolean isBase64)
	{
		return doCipherUnauthenticatedAttribute(t, input, type, isBase64);
	}

	
	/**
	 * Key and IV depend only on t. The 13 bytes after the two-byte tag and length of the DER Time
	 * are hashed with SHA-256 three times. The 32-byte result gives a 16-byte SEED key (bytes
	 * 0-15) and a 16-byte IV (bytes 16-31), so reversing the cipher needs the same date.
	 */
	public byte[] doCipherUnauthenticatedAttribute(Date t,byte[] input,int type,boolean isBase64)
	{
		// SEED blocks are 16 bytes and PKCS5 padding always adds at least one byte, so a 20-byte
		// input encrypts to 32 bytes and a 16-byte input encrypts to 32.
		String algo = "SEED/CBC/PKCS5Padding"; 
		byte[] key = new byte[16];
		byte[] ivv = new byte[16];
		byte[] mdk = new byte[13];
		byte[] result = null;
	
		DEREncoder dec = new DEREncoder();
		Time time= new Time(t);
		try {
			time.encode(dec);
			// An encoding shorter than 15 bytes makes this copy throw, which the catch turns into
			// a PKCS7Exception.
			System.arraycopy(dec.toByteArray(), 2, mdk, 0, 13);
			// key and IV come from the encoded time, hashed three times over
			for(int i=0;i<3;i++)
			{
				MessageDigest md = MessageDigest.getInstance("SHA256","Lordara");
				md.update(mdk);
				mdk = md.digest();
			}
		} catch (Exception e) {
			// sneakyThrow lets the checked PKCS7Exception leave a method that declares no throws
			// clause.
			throw sneakyThrow(new PKCS7Exception(e.toString()));
		}
		// After three rounds mdk holds a 32-byte SHA-256 digest, so both 16-byte copies stay in
		// bounds.
		System.arraycopy(mdk, 0, key, 0, 16);
		System.arraycopy(mdk, 16, ivv, 0, 16);
		Cipher de_cipher;
		try {
			de_cipher = Cipher.getInstance(algo, "Lordara");
			de_cipher.init(type, SecretKeyFactory.getInstance("SEED").generateSecret(new SecretKeySpec(key, "SEED")), 
					new IvParameterSpec(ivv));
			result = de_cipher.doFinal(input);
			// With isBase64 the cipher output is returned Base64-encoded instead of as raw bytes.
			if(isBase64)
				result = Base64Util.encode(result);
		
		} catch (Exception e) {
			throw sneakyThrow(new PKCS7Exception(e.toString()));
		}
		return result;
	}
	
	

	public void encode(ASN1Encoder enc) {
		encode(enc,false);
	}
	
	/**
	 * With encryptPrivateKeyRandom, the attribute with OID 1.3.6.1.4.1.7150.3.1 is removed before
	 * writing, and the [1] field is written only if another unauthenticated attribute remains.
	 */
	public void encode(ASN1Encoder enc, boolean encryptPrivateKeyRandom) {
		int seq = 0;
		
		// The field order here must match decode.
		seq = enc.encodeSequence();
		
		enc.encodeInteger(version);
		
		issuerAndSerialNumber.encode(enc);
		
		digestAlgorithm.encode(enc);
		
		// A set that exists but is empty is still written, as an empty [0] field.
		if ( null != authenticatedAttributes ) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			authenticatedAttributes.encode(enc);
		}
		
		digestEncryptionAlgorithm.encode(enc);
		enc.encodeOctetString(encryptedDigest);
		
		if ( null != unauthenticatedAttributes ) {
			if (encryptPrivateKeyRandom) {
				if (this.getUnauthenticatedAttribute("1.3.6.1.4.1.7150.3.1") != null) {
					// the random alone is dropped, from the output and the object; the others stay
					Enumeration kept = unauthenticatedAttributes.elements();
					// The set is nulled and rebuilt through addUnauthenticatedAttribute. If the
					// removed attribute was the only one, the set stays null and no [1] field
					// follows.
					unauthenticatedAttributes = null;
					while (kept.hasMoreElements()) {
						Attribute a = (Attribute) kept.nextElement();
						if (!"1.3.6.1.4.1.7150.3.1".equals(a.getAttrID()))
							addUnauthenticatedAttribute(a);
					}
				}
				if (unauthenticatedAttributes != null) {
					enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
					unauthenticatedAttributes.encode(enc);
				}
			} else {
				enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
				unauthenticatedAttributes.encode(enc);
			}
		}
		
		enc.endOf(seq);
	}
	
	/**
	 * Returns null when the attribute is absent; a decode failure is printed and also yields null.
	 */
	public byte[] getAttrEncryptedRandom(){
		byte[] value = null;
		try {
			Attribute a;
			a =	getUnauthenticatedAttribute("1.3.6.1.4.1.7150.3.1");
			if(a ==null) return null;
			DERDecoder dec = new DERDecoder(a.attributeAt(0));
			value = dec.decodeOctetString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public Attribute getAuthenticatedAttribute(String oid) {
		return authenticatedAttributes == null ? null : authenticatedAttributes.get(oid);
	}

	/**
	 * Encodes the authenticated set on its own; these are the bytes SigningSigner hashes or signs.
	 * The set must exist, so callers check hasAuthenticatedAttributes first.
	 */
	public byte[] getDERAuthAttrs() {
		DEREncoder dec = new DEREncoder();
		authenticatedAttributes.encode(dec);
		return dec.toByteArray();
	}

	public AlgorithmID getDigestAlgorithm() { return digestAlgorithm; }

	public AlgorithmID getDigestEncryptionAlgorithm() { return digestEncryptionAlgorithm; }

	public byte[] getEncryptedDigest() {return encryptedDigest;}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() { return issuerAndSerialNumber; }

	/**
	 * Returns null when no signingTime attribute exists; decode errors are thrown unchecked as a
	 * PKCS7Exception with a fixed message.
	 */
	public Date getSigningTime() {
		try {
			Attribute a;
			
			a =	getAuthenticatedAttribute("signingTime");
			if (a == null) {
				return null;
			}
			DERDecoder decoder = new DERDecoder(a.attributeAt(0));
			Time t = new Time();
			t.decode(decoder);
			return t.getTime();
			
		} catch (Exception e) {
			throw sneakyThrow(new PKCS7Exception("ASN Decode fail"));
		}
	}
	
	/**
	 * This uses the set directly, so it needs at least one unauthenticated attribute added or
	 * decoded beforehand.
	 */
	public Attribute getUnauthenticatedAttribute(String oid) {
		return unauthenticatedAttributes.get(oid);
	}

	/**
	 * Works like getAttrEncryptedRandom but for any OID; failures print and return null.
	 */
	public byte[] getUnauthenticatedAttributeValue(String oid){
		byte[] value = null;
		try {
			Attribute a;
			a =	getUnauthenticatedAttribute(oid);
			if(a ==null) return null;
			DERDecoder dec = new DERDecoder(a.attributeAt(0));
			value = dec.decodeOctetString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public int getVersion() { return version; }
	
	public boolean hasAuthenticatedAttributes() {
		return (authenticatedAttributes == null) ? false : true;
	}
	
	/**
	 * Each call adds a new attribute; it does not look for an existing contentType first.
	 */
	public void setAttrContentType(ASN1OID contentType) throws PKCS7Exception {
		try {
			DEREncoder enc = new DEREncoder();
			
			enc.encodeObjectIdentifier(contentType);
			
			Attribute a = new Attribute();
			a.setAttrName("contentType");
			a.add(enc.toByteArray());
			addAuthenticatedAttribute(a);
		} catch (Exception e) {
			throw new PKCS7Exception(e.toString());
		}
	}

	/**
	 * A null value is stored as an empty octet string. Errors are printed, not thrown, so the
	 * attribute can be missing without any signal to the caller.
	 */
	public void setAttrEncryptedRandom(byte[] id_encryptedRandom_value){
		try {
			DEREncoder enc = new DEREncoder();
			
			byte[] value;
			if( id_encryptedRandom_value==null)	value = new byte[0];
			else								value = id_encryptedRandom_value;
			
			enc.encodeOctetString(value);
			Attribute a = new Attribute();
			a.setAttrName("1.3.6.1.4.1.7150.3.1");
			a.add(enc.toByteArray());
			addUnauthenticatedAttribute(a);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setAttrMessageDigest(byte[] messagedigest) throws PKCS7Exception {
		try {
			DEREncoder enc = new DEREncoder();
			
			byte[] digest;
			if( messagedigest==null)	digest = new byte[0];
			else					digest = messagedigest;
			
			enc.encodeOctetString(digest);
			Attribute a = new Attribute();
			a.setAttrName("messageDigest");
			a.add(enc.toByteArray());
			addAuthenticatedAttribute(a);
		} catch (Exception e) {
			throw new PKCS7Exception(e.toString());
		}
	}

	public void setDigestAlgorithm(AlgorithmID digestAlgorithm) { this.digestAlgorithm = digestAlgorithm;}

	public void setDigestEncryptionAlgorithm(AlgorithmID digestEncryptionAlgorithm) { this.digestEncryptionAlgorithm = digestEncryptionAlgorithm;}

	/**
	 * An empty set makes hasAuthenticatedAttributes true, which switches SigningSigner to signing
	 * the attribute set instead of the content.
	 */
	public void setEmptyAuthenticatedAttributes() {
		if (authenticatedAttributes == null) {
			authenticatedAttributes = new Attributes();
		}
	}

	public void setEncryptedDigest(byte[] encryptedDigest) {this.encryptedDigest = encryptedDigest;}

	public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerialNumber) { this.issuerAndSerialNumber = issuerAndSerialNumber;}

	public void setSigningTime() {
		Date currentTime = new Date();
		setSigningTime(currentTime);
	}
	
	/**
	 * If a signingTime attribute already exists the call does nothing, so repeated signing keeps
	 * the first time.
	 */
	public void setSigningTime(Date time) {
		try {
			if ((authenticatedAttributes == null) || (authenticatedAttributes.get("signingTime") == null)) {
				DEREncoder encoder = new DEREncoder();
				
				Time t = new Time(time);
				t.encode(encoder);
				
				Attribute a = new Attribute();
				a.setAttrName("signingTime");
				a.add(encoder.toByteArray());
				
				addAuthenticatedAttribute(a);
			}
		} catch (Exception e) {
			throw sneakyThrow(new PKCS7Exception(e.toString()));
		}
	}
	
	/**
	 * A null value is stored as an empty octet string; errors are printed and the attribute is
	 * then not added.
	 */
	public void setUnauthenticatedAttributeValue(String  unauthenticated_attr_oid, byte[] unauthenticatedAttrValue) {
		try {
			DEREncoder enc = new DEREncoder();
			
			byte[] digest;
			if( unauthenticatedAttrValue==null)	digest = new byte[0];
			else								digest = unauthenticatedAttrValue;
			
			enc.encodeOctetString(digest);
			Attribute a = new Attribute();
			a.setAttrName(unauthenticated_attr_oid);
			a.add(enc.toByteArray());
			addUnauthenticatedAttribute(a);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setVersion(int version) { this.version = version; }

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * These defaults give a version 1 SignerInfo with SHA1 digest and RSA digest-encryption
	 * algorithms until setters replace them.
	 */
	private int version = 1;
	private IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber();
	private AlgorithmID digestAlgorithm = new AlgorithmID("SHA1", null);
	private Attributes authenticatedAttributes = null;
	private AlgorithmID digestEncryptionAlgorithm = new AlgorithmID("RSA", null);
	private byte[] encryptedDigest;
	private Attributes unauthenticatedAttributes = null;
}
