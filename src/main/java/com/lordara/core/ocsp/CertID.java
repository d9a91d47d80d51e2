package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.pki.util.Hex;
import com.lordara.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
	Provides the CertID type in OCSP.
	This class can be compared with other CertID to check if the two CertID
	is the same and can be set by {@link java.security.cert.X509Certificate}.

    @see com.lordara.asn1.useful.ASN1Object
*/
public class CertID extends ASN1Object {
	/**
	 * All fields are null after the default constructor until decode or set runs; encode, equals,
	 * the getters and toString need them.
	 */
	protected AlgorithmID hashAlg;
	protected byte[] issuerDnHash;
	protected byte[] issuerKeyHash;
	protected BigInteger serialNumber;

	/**
		Constructs CertID object with default constructor.
	*/
	public CertID() {
		hashAlg = null;
		issuerDnHash = null;
		issuerKeyHash = null;
		serialNumber = null;
	}

	/**
		Constructs CertID object with hash algorithm, issuer's DN,
		public key of issuer and serial number of subject certificate.
		@param hashAlg hash algorithm used to generate the CertID.
		@param issuerDn DN in GeneralName of the issuer certificate.
		@param issuerKey PublicKey of the issuer, who issued subject certificate.
		@param cert the subject certificate, which provides the serial number
		@see com.lordara.asn1.useful.AlgorithmID
		@see com.lordara.asn1.useful.Name
		@see java.security.PublicKey
		@see java.security.cert.X509Certificate
	*/
	public CertID(AlgorithmID hashAlg, Name issuerDn, PublicKey issuerKey,
	X509Certificate cert) throws OCSPException {
		// Starts from the all-null state; set fills every field or throws.
		this();
		try {
			set(hashAlg, issuerDn, issuerKey, cert.getSerialNumber());
		}
		catch (Exception e) {
			throw new OCSPException(e);
		}
	}
	
	/**
	Use this method to create CertID of the user certificate 
	specified in parameter.
	@param hashAlg Algorithm used for CertID generation.
	@param issuer X509Certificate of the issuer certificate.
	@param cert X509Certificate of the certificate for 
	    which the OCSP request will be made.
	@exception OCSPException Raise when problems occured 
	    in CertID construction.
	@see com.lordara.asn1.useful.AlgorithmID
	@see java.security.cert.X509Certificate
	*/
	public CertID(AlgorithmID hashAlg, X509Certificate issuer, X509Certificate cert)
	throws OCSPException {
		try {
			X509CertImpl issuerCert;
			// An X509CertImpl is used directly. Any other implementation is re-parsed from its DER
			// so its subject can be taken as a Name. The issuer's subject DN and public key are
			// hashed, and the subject certificate supplies only the serial.
			if (issuer instanceof X509CertImpl) {
				issuerCert = (X509CertImpl) issuer;
			}
			else {
				issuerCert = new X509CertImpl(issuer.getEncoded());
			}
			set(hashAlg, (Name) issuerCert.getSubjectDN(), issuerCert.getPublicKey(),
			cert.getSerialNumber());
		}
		catch (Exception e) {
			// Parsing, cast and hashing failures all surface as OCSPException.
			throw new OCSPException(e);
		}
	}

	/**
		Constructs CertID object with the SHA1 hash algorithm, issuer's DN,
		public key of issuer and serial number of subject certificate.
		@param issuerDn DN in GeneralName of the issuer certificate.
		@param issuerKey PublicKey of the issuer, who issued subject certificate.
		@param cert the subject certificate, which provides the serial number.
		@see com.lordara.asn1.useful.Name
		@see java.security.PublicKey
		@see java.security.cert.X509Certificate
	*/
	public CertID(Name issuerDn, PublicKey issuerKey, X509Certificate cert)
	 throws OCSPException {
	 	this();
		// The hash algorithm is fixed to SHA1 here.
		try {
			set(AlgorithmID.SHA1, issuerDn, issuerKey, cert.getSerialNumber());
		}
		catch (Exception e) {
			throw new OCSPException(e);
		}
	}

	/**
	Use this method to create CertID of the user certificate 
	specified in parameter.
	The hash algorithm is SHA1.<br>
	
	@param issuer X509Certificate of the issuer certificate.
	@param cert X509Certificate of the certificate for 
	    which the OCSP request will be made.
	@exception OCSPException Raise when problems occured 
	    in CertID construction.
	@see java.security.cert.X509Certificate
	*/
	public CertID(X509Certificate issuer, X509Certificate cert)
	throws OCSPException {
		// Delegates with SHA1 as the hash algorithm.
		this(AlgorithmID.SHA1, issuer, cert);
	}	
	
	// compare 2 byte arrays and return boolean value of the comparision.
	protected static boolean bytesEqual(byte[] bytes1, byte[] bytes2) {
	
		// Both arrays must be non-null, otherwise NullPointerException. Differing lengths return
		// false before any byte is compared.
		if (bytes1.length != bytes2.length) { return false; }
		for (int i = 0; i < bytes1.length; i++) {
			if (bytes1[i] != bytes2[i]) { return false; }
		}
		return true;
	}

	/**
		Parses the CertID object.
		@param d the ASN1Decoder which can parse DER encoded CertID.
		@see com.lordara.asn1.ASN1Decoder
	*/
	@Override
	public void decode(ASN1Decoder d) {
		int seq = d.decodeSequence();
		
		// Reuses an existing AlgorithmID when decoding into a prepared instance.
		if (hashAlg == null) {
			hashAlg = new AlgorithmID();
		}
		hashAlg.decode(d);
		
		// Hashes are kept as read; nothing is recomputed or checked against a certificate.
		issuerDnHash = d.decodeOctetString();
		issuerKeyHash = d.decodeOctetString();
		serialNumber = d.decodeInteger();
		
		d.endOf(seq);
	}

	/**
		Encodes the CertID object with the encoder.
		@param e encoder of the CertID object.
		@see com.lordara.asn1.ASN1Encoder
	*/
	@Override
	public void encode(ASN1Encoder e) {
		int seq = e.encodeSequence();
		
		hashAlg.encode(e);
		e.encodeOctetString(issuerDnHash);
		e.encodeOctetString(issuerKeyHash);		
		e.encodeInteger(serialNumber);
		
		e.endOf(seq);
	}

	/**
		Compare two CertID objects whether both CertIDs point to the same 
		subject certificate generated by the same hash algorithm and 
		issuer certificate.
		@return true when both objects point to the same subject certificate
		@param another the CertID object to compare
	*/
	@Override
	public boolean equals(Object another) {
		// null and non-CertID objects are unequal.
		if (!(another instanceof CertID)) {
			return false;
		}
		
		CertID anotherId = (CertID) another;
		// Hash OIDs must match. The same certificate hashed with SHA1 and with SHA256 gives
		// unequal CertIDs.
		if (!(getHashAlg().equals(anotherId.getHashAlg()))) {
			return false;
		}

		if (!bytesEqual(issuerDnHash, anotherId.issuerDnHash)) {
			return false;
		}
		
		if (!bytesEqual(issuerKeyHash, anotherId.issuerKeyHash)) {
			return false;
		}

		// Compared by BigInteger value, so encoding width does not matter.
		return serialNumber.equals(anotherId.serialNumber);
	}

	/**
		Returns specific value of this field.
		@return OID string of hash algorithm for signature
	*/
	public String getHashAlg() {
		// Throws NullPointerException while hashAlg is unset.
		return hashAlg.getAlg();
	}

	/**
		Returns specific value of this field.
		@return name string of hash algorithm
	*/	
	public String getHashAlgName() {
		return hashAlg.getAlgName();
	}

	/**
		Returns specific value of this field.
		@return the byte array of DN value of issuer certificate.
	*/
	public byte[] getIssuerDNhash() {
		if (issuerDnHash != null) {
			// Returns a copy so callers cannot change the stored hash.
			return (byte[]) issuerDnHash.clone();
		}
		else {
			return null;
		}
	}

	/**
		Returns specific value of this field.
		@return the byte array of public key value of issuer certificate.
	*/
	public byte[] getIssuerKeyhash() {
		if (issuerKeyHash != null) {
			return (byte[]) issuerKeyHash.clone();
		}
		else {
			return null;
		}
	}
	
	/**
		Returns specific value of this field.
		@return the BigInteger object of serial number of subject certificate
	*/
	public java.math.BigInteger getSerialNumber() {
		// BigInteger is immutable, so the stored instance is returned without copying.
		return serialNumber;
	}

	/**
		Checks whether this CertID is the same as given certId.
		This method is same as <code>equals(Object certId)</code>.
		@param certId the CertID to compare with this CertID.
		@return true if both CertIDs are the same.
	*/
	public boolean isMatched(CertID certId) {
		return this.equals(certId);
	}

	/**
		Sets the value of hash algorithm, issuer's DN,
		public key of issuer and serial number of subject certificate.
		@param hashAlg hash algorithm used to generate the CertID.
		@param issuerDn DN in GeneralName of the issuer certificate.
		@param issuerKey PublicKey of the issuer, who issued subject certificate.
		@param serialNumber the serial number of subject certificate
		@see com.lordara.asn1.useful.AlgorithmID
		@see com.lordara.asn1.useful.Name
		@see java.security.PublicKey
		@see java.math.BigInteger
	*/
	public void set(AlgorithmID hashAlg, Name issuerDn, PublicKey issuerKey,
	BigInteger serialNumber) throws OCSPException {
		try {
			// Cloned so later changes to the caller's AlgorithmID do not affect this CertID.
			this.hashAlg = (AlgorithmID) hashAlg.clone();
		
			INIMessageDigest md = new INIMessageDigest();
			// The name hash covers the DER encoding of the issuer DN.
			issuerDnHash = md.doDigest(issuerDn.getEncoded(), hashAlg.getAlgName());
		
			// The key hash covers the bytes from getPublicKeyAsByteArray, not the issuer key
			// object as given.
			PublicKeyInfo publicKeyInfo = new PublicKeyInfo(issuerKey);
			byte[] keyBytes = publicKeyInfo.getPublicKeyAsByteArray();
			
			// A fresh digest instance, so no state carries over from the name hash.
			md = new INIMessageDigest();
			issuerKeyHash = md.doDigest(keyBytes, hashAlg.getAlgName());
		
			this.serialNumber = serialNumber;
		}
		catch (Exception e) {
			throw new OCSPException(e);
		}
	}

	/**
		Returns the string that represents the CertID.
		@return the string that represents the CertID.
	*/
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(80);
		sb.append("[CertID/Hash : ");
		sb.append(hashAlg.getAlgName());
		sb.append(", Issuer DN Hash : ");
		sb.append(Hex.dumpHex(issuerDnHash));
		sb.append(", Issuer Key Hash : ");
		sb.append(Hex.dumpHex(issuerKeyHash));
		sb.append(", Serial : 0x");
		// Serial in hex without padding: 255 prints as 0xff.
		sb.append(serialNumber.toString(16));
		sb.append(']');
		
		return new String (sb);
	}
}
