package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.core.crypto.INISignature;
import com.lordara.x509.Certificates;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

// BASIC RESPONSE TYPE
// OBJECT IDENTIFIER ::= { iso(1) identified-organization(3) 
//     dod(6) internet(1) security(5) mechanisms(5) pkix(7) 
//     ad(48) ocsp(1) basicResponse (1) }
	
//BasicOCSPResponse ::= SEQUENCE {
//    tbsResponseData      ResponseData,
//    signatureAlgorithm   AlgorithmIdentifier,
//    signature            BIT STRING,
//    certs                [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }

/**
Provides the basic response type of an OCSP response.

@see com.lordara.asn1.useful.ASN1Object
@see com.lordara.core.ocsp.OCSPResponseType
*/
public class BasicResponse extends ASN1Object implements OCSPResponseType {
	/**
	 * OID of the basic response type; getType returns it for every instance.
	 */
	private static final ASN1OID basicResponseOid = new ASN1OID("1.3.6.1.5.5.7.48.1.1");
	/**
	 * Stored as the encoded INTEGER plus one, so 1 means v1. Example: encoded INTEGER 0 is stored
	 * as 1, and setVersion(2) is written as INTEGER 1 under [0].
	 */
	private int version = 1;
	private ResponderID responderId = new ResponderID();
	private Date producedAt;
	/**
	 * SingleResponse entries, encoded in the order they were added or decoded.
	 */
	private Vector responses = new Vector(4);
	private Extensions extensions = new Extensions();
	private AlgorithmID sigAlg = new AlgorithmID();
	private ASN1BitString signature;
	private Certificates certs = new Certificates();
	/**
	 * Set by every mutator of a ResponseData field so getTBSResponse re-encodes instead of
	 * returning cached bytes.
	 */
	protected boolean modified;
	/**
	 * Cached DER of ResponseData. sign and verify both read it through getTBSResponse, so the
	 * signed bytes are exactly these.
	 */
	protected byte[] encodedTbsResponse;

	/**
	Add the OCSP status of the certificate in this BasicResponse.
	When there is no revoke date and update, and has no next update time,
	call this method. This method will call the 
	{@link #add(CertID, int, Date, Date, Date) add(CertID, int, Date, Date, Date)}
	with parameters null for revoke time and next update time.
	@param id CertID of OCSP request
	@param status integer value of OCSP status
	@param thisUpdateTime represents the latest time this status was updated.
	*/
	public void add(CertID id, int status, Date thisUpdateTime) {
		add(id, status, null, thisUpdateTime, null);
	}
	
	/**
	Add the OCSP status of the certificate in this BasicResponse.
	When there is no revoke date, call this method. 
	This method will call the 
	{@link #add(CertID, int, Date, Date, Date) add(CertID, int, Date, Date, Date)}
	with parameter null for revoke time.
	@param id CertID of OCSP request
	@param status integer value of OCSP status
	@param thisUpdateTime represents the latest time this status was updated.
	@param nextUpdateTime represents the next time this status will be updated.
	*/
	public void add(CertID id, int status, Date thisUpdateTime, Date nextUpdateTime) {
		add(id, status, null, thisUpdateTime, nextUpdateTime);
	}
	
	/**
	Adds the OCSP status of the certificate in this BasicResponse.
	When the certificate is revoked, the revoke time is needed.
	@param id CertID of OCSP request
	@param status integer value of OCSP status
	@param revokeTime shows the time the certificate was revoked, or null.
	@param thisUpdateTime represents the latest time this status was updated.
	@param nextUpdateTime represents the next time this status will be updated.
	*/
	public void add(CertID id, int status, Date revokeTime, Date thisUpdateTime, Date nextUpdateTime) {
		SingleResponse response = new SingleResponse();
		response.setCertID(id);
		response.setStatus(status);
		response.setThisUpdate(thisUpdateTime);
		// nextUpdate is optional; null leaves it unset on the entry.
		if (nextUpdateTime != null) {
			response.setNextUpdate(nextUpdateTime);
		}
		// Applied after setStatus, so whatever setStatusRevoked sets on the entry takes effect
		// last.
		if (revokeTime != null) {
			response.setStatusRevoked(revokeTime);
		}
		add(response);
	}
	
	/**
	Adds SingleResponse as parameter.
	Use this method to add one response of a certificate.
	
	@param response the SingleResponse object.
	@see com.lordara.core.ocsp.SingleResponse
	*/
	public void add(SingleResponse response) {
		modified = true;
		responses.addElement(response);
	}
	
	/**
	Adds the X509 certificate for signature verification of response.
	@param aCert the X509 certification
	*/
	public void addCert(X509Certificate aCert) {
		certs.add(aCert);
		// Certificates sit outside ResponseData, so only the outer encoding is marked dirty and an
		// existing signature still covers the same bytes.
		dirty = true;
	}
	
	/**
	Adds an extension to the BasicResponse.
	@param anExtension the extension to add
	*/
	public void addExtension(Extension anExtension) {
		// Extensions are inside ResponseData, so the cached signed bytes must be rebuilt.
		modified = true;
		extensions.add(anExtension);
	}
	
	/**
	Removes extensions of this response.
	*/
	public void clearExtensions() {
		modified = true;
		extensions.clear();
	}
	
	/**
	Parses the OCSP response.
	@param d ASN1Decoder parse the encoded OCSP response data
	@see com.lordara.asn1.ASN1Decoder
	*/
	@Override
	public void decode(ASN1Decoder d) {
		// Outer BasicOCSPResponse sequence first, then the tbsResponseData sequence inside it.
		int seq = d.decodeSequence();
		int seq2 = d.decodeSequence();
		modified = true;
		
		// An absent [0] means the DEFAULT v1.
		if (d.nextIsDefault(ASN1Tag.makeExplicitTag(0))) {
			version = 1;
		}
		else {
			int main = d.decodeExplicit(ASN1Tag.makeContextTag(0));
			version = d.decodeIntegerAsInt();
			// Shift to the stored form: encoded 1 (v2) becomes 2.
			version++;
			d.endOf(main);
		}
		
		responderId.decode(d);
		producedAt = d.decodeGeneralizedTime();
		
		// Cleared first so decoding into a reused instance replaces the entries instead of
		// appending to them. An empty SEQUENCE OF leaves the list empty.
		responses.clear();
		int resp = d.decodeSequenceOf();
		while (!d.endOf(resp)) {
			SingleResponse oneResponse = new SingleResponse();
			oneResponse.decode(d);
			responses.addElement(oneResponse);
		}
		
		// extension
		extensions.clear();
		// [1] extensions are optional. The list is cleared first, so their absence leaves no
		// extensions from earlier content.
		if (!d.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
			int ext = d.decodeExplicit(ASN1Tag.makeContextTag(1));
			extensions.decode(d);
			d.endOf(ext);
		}
		
		// ResponseData must be closed before signatureAlgorithm, which belongs to the outer
		// sequence.
		d.endOf(seq2);
		
		sigAlg.decode(d);
		signature = d.decodeBitString();
		
		// certs
		certs.clear();
		// [0] certs are optional; the list is cleared above for the same reason as the extensions.
		if (!d.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			int sslCert = d.decodeExplicit(ASN1Tag.makeContextTag(0));
			certs.decode(d);
			d.endOf(sslCert);
		}
		
		d.endOf(seq);			
	}
	
	/**
	Encodes the basic response.
	@param e ASN1Encoder which can encode the response data.
	@see com.lordara.asn1.ASN1Encoder
	*/
	@Override
	public void encode(ASN1Encoder e) {
		int seq = e.encodeSequence();

		// Writes the cached ResponseData DER, so the outer encoding carries the same bytes the
		// signature covers.
		e.encodeAny(getTBSResponse());
		sigAlg.encode(e);
		e.encodeBitString(signature);
		
		// An empty certs list is left out entirely, as the OPTIONAL field allows.
		if (certs.size() > 0) {
			int main = e.encodeExplicit(ASN1Tag.makeContextTag(0));
			certs.encode(e);
			e.endOf(main);
		}
		
		e.endOf(seq);
	}
	
	/**
	Returns X509 certificates sent from the responder.
	@return X509 certificates
	@see java.security.cert.X509Certificate
	*/
	@Override
	public java.security.cert.X509Certificate[] getCerts() {
		return certs.getCertificates();
	}
	
	/**
	Returns the Extension of BasicRespons.
	@param oid String which represents the OID of Extension object.
	@return Value of the Extension.
	*/
	public byte[] getExtensionValue(String oid) {
		Extension e = extensions.getExtension(oid);
		if (e != null) {
			return e.getExtValue();
		}
		else {
			return null;
		}
	}
	
	/**
	Returns OCSP response sending time.
	@return Date object which represents OCSP sending time
	*/
	public Date getProducedAt() {
		// Returns a copy. Throws NullPointerException if producedAt has not been set, decoded or
		// filled in by encoding.
		return new Date(producedAt.getTime());
	}
	
	/**
	Returns SingleResponse in the index specified by parameter.
	@param idx int value which represents the index of SingleResponse
	@return SingleResponse object
	@see com.lordara.core.ocsp.SingleResponse	
	*/
	public SingleResponse getResponseAt(int idx) {
		// An out-of-range index returns null instead of throwing. With size 3, only indexes 0 to 2
		// succeed.
		if ((idx < 0) || (idx > responses.size() - 1)) {
			return null;
		}
		return (SingleResponse) responses.elementAt(idx);
	}

	/**
	Returns SingleResponse objects. The return object type is Enumeration,
	so the caller can iterate to search the SingleResponse.
	@return Enumeration object
	@see com.lordara.core.ocsp.SingleResponse
	*/
	@Override
	public Enumeration getResponses() {
		// Enumerates the live list; entries added meanwhile affect the enumeration.
		return responses.elements();
	}	
	
	/**
	Returns algorithm name of signature.
	*/
	public String getSigAlgName() {
		return sigAlg.getAlgName();
	}

	/**
	Returns algorithm OID of signature.
	@see com.lordara.asn1.useful.AlgorithmID
	@return String which represents OID of signature algorithm
	*/
	public String getSigAlgOID() {
		return sigAlg.getAlg();
	}

	/**
	Returns the parameters of signature algorithm. 
	@return byte array of parameters data for algorithm
	*/
	public byte[] getSigAlgParams() {
		return sigAlg.getParameter();
	}
	
	/**
	Returns signature data.<br>
	@return byte array of signature data
	*/
	public byte[] getSignature() {
		// Throws NullPointerException while no signature has been set, signed or decoded.
		return signature.getAsByteArray();
	}
	
	/**
	Returns a byte array of the encoded ResponseData (the signed part of the response).
	*/
	public byte[] getTBSResponse() {
		// Reuses the cache unless a ResponseData field was flagged as changed.
		if (modified || encodedTbsResponse == null) {
		
			DEREncoder e = new DEREncoder();
			int seq = e.encodeSequence();
		
			// v1 is DEFAULT and is left out of the DER. Higher versions are written as the stored
			// value minus one.
			if (version > 1) {
				int main = e.encodeExplicit(ASN1Tag.makeContextTag(0));
				e.encodeInteger(version - 1);
				e.endOf(main);
			}
		
			e.encodeAny(responderId.getEncoded());
		
			// A missing producedAt is filled with the current time on first encoding and then
			// kept, so later encodings reuse the same time.
			if (producedAt == null) {
				producedAt = new Date();
			}
			e.encodeGeneralizedTime(producedAt);
		 
			int resp = e.encodeSequenceOf();		 
			for (int i = 0; i < responses.size(); i++) {
				SingleResponse oneResponse = (SingleResponse) responses.elementAt(i);
				oneResponse.encode(e);
			}
			e.endOf(resp);
		
			// [1] extensions are written only when at least one exists.
			if (extensions.size() > 0) {
				int main = e.encodeExplicit(ASN1Tag.makeContextTag(1));
				extensions.encode(e);		
				e.endOf(main);	
			}
		
			e.endOf(seq);
		
			// Bytes are taken before finish() releases the encoder.
			encodedTbsResponse = e.toByteArray();
			e.finish();
			// Cleared only after a complete encoding, so an exception above leaves the cache
			// marked stale.
			modified = false;
		}
		
		return encodedTbsResponse;
	}
	
	/**
	Returns the type of response. It can be only {@link BasicResponse}.
	*/
	@Override
	public ASN1OID getType() {
		return BasicResponse.basicResponseOid;
	}

	/**
	Returns version number of response.
	@return version number(default value is 1)
	*/
	public int getVersion() {
		return version;
	}
	
	/**
	Checks whether the BasicResponse is signed.
	@return boolean value of whether the BasicResponse is signed.
	*/
	public boolean isSigned() {
		// sigAlg starts non-null, so in practice this reports whether a signature value is
		// present.
		return ((sigAlg != null) && (signature != null));
	}
	
	/**
	Removes an extension from BasicResponse.
	@param oid String which represents the OID of Extension object.
	*/
	public void removeExtension(String oid) {
		modified = true;
		extensions.remove(oid);
	}

	/**
	Decodes the OCSP response.
    @param t response type OID; not used to set up data
    @param data OCSP response data in byte array
	*/
	@Override
	public void set(ASN1OID t, byte[] data) {
		DERDecoder d = new DERDecoder(data);
		decode(d);
		// Forces ResponseData to be re-encoded from the decoded fields. Verification then checks
		// re-encoded DER, not the received bytes as such.
		modified = true;
		dirty = true;
	}
	
	/**
	Sets producedAt field.
	@param producedAt time of sending response
	*/
	public void setProducedAt(Date producedAt) {
		modified = true;
		// Copies the caller's Date so later changes to it cannot reach the cached encoding. A null
		// argument throws NullPointerException.
		this.producedAt = new Date(producedAt.getTime());
	}
	
	/**
	Sets ResponderID.
	@param responderId ResponderID object. This object is created with
	    X509 certificate.
	@see com.lordara.core.ocsp.ResponderID
	*/
	public void setResponderID(ResponderID responderId) {
		// Stores the caller's object, not a copy; later changes to it appear in the next
		// re-encoding.
		this.responderId = responderId;
		modified = true;
	}
	
	/**
	Sets signature algorithm.
	@param sigAlg algorithm identifier of signature algorithm
	@see com.lordara.asn1.useful.AlgorithmID 
	*/
	public void setSigAlg(AlgorithmID sigAlg) {
		// The algorithm lies outside ResponseData, so the ResponseData cache is left as it is.
		this.sigAlg = sigAlg;
	}	
	
	/**
	Sets signature.
	@param sigData byte array of signature data<br>
	*/
	public void setSignature(byte[] sigData) {
		// Reuses an existing bit string instead of replacing it.
		if (signature == null) {
			signature = new ASN1BitString();
		}
		signature.setByteArray(sigData);
		dirty = true;
	}
	
	/**
	Sets version of response.
	@param version version number(default value is 1)
	*/
	public void setVersion(int version) {
		modified = true;
		this.version = version;
	}
	
	/**
	Signs the OCSP response with the signer's private key.
	@param key private key of the signer
	@param alg AlgorithmID of signature algorithm
	@see com.lordara.asn1.useful.AlgorithmID
	*/
	public void sign(PrivateKey key, AlgorithmID alg) throws OCSPException {
		// Delegates with the default provider name.
		sign(key, alg, "Lordara");
	}
	
	/**
	Signs the OCSP response with signer's private key.
	@param key private key of the signer
	@param alg algorithm identifier of signature algorithm
	@param provider provider name of the user; not passed to the signature engine.
	@see com.lordara.asn1.useful.AlgorithmID
	*/
	public void sign(PrivateKey key, AlgorithmID alg, String provider)
	throws OCSPException {
		try {
			// Cloned so later changes to the caller's AlgorithmID do not alter the stored one.
			sigAlg = (AlgorithmID) alg.clone();
			// Forces getTBSResponse below to re-encode, so the signature covers the current field
			// values.
			modified = true;
			if (signature == null) {
				signature = new ASN1BitString();
			}
			
			INISignature sig = new INISignature();
			// The signature covers only the DER of ResponseData, using alg's name.
			byte[] sigBytes = sig.doSign(key, getTBSResponse(), alg.getAlgName());
			signature.setByteArray(sigBytes);
			dirty = true;
		}
		catch (Exception e) {
			// Every failure becomes an OCSPException. By then sigAlg may already have been
			// replaced.
			throw new OCSPException(e);
		}
	}
	
    /**
    Returns size of SingleReponse. As Sequence of SingleReponse
    is represented as "Sequence of" in ASN.1, the size can
    be any during parsing and encoding.
	@return the size number of SingleResponse in BasicResponse
	*/
    public int size() {
        return responses.size();
    }
	
	/**
	Verifies signature of OCSP response with signer's public key information.
	@param key public key of the signer
	@exception OCSPException raised when verifying failed.
	@see java.security.PublicKey
	@see com.lordara.core.ocsp.OCSPException
	*/
	@Override
	public void verify(PublicKey key)
	throws OCSPException {
		verify(key, "Lordara");
	}
	
	/**
	Verifies signature of OCSP response with signer's public key.
	@param publicKey public key of the signer
	@param provider provider name of the user; not passed to the signature engine.
	@exception OCSPException raised when verifying failed.
	@see java.security.PublicKey
	@see com.lordara.core.ocsp.OCSPException
	*/
	public void verify(PublicKey publicKey, String provider)
	throws OCSPException {
		boolean verified;
		try { 
			INISignature sig = new INISignature();
			// Checked against getTBSResponse. After set(), that is ResponseData re-encoded from
			// the decoded fields.
			verified = sig.doVerify(publicKey, getTBSResponse(), getSignature(),
			getSigAlgName());
        }
        catch (Exception e) {
            throw new OCSPException(e);
        }
		// A false result is reported separately from exceptions raised while verifying.
		if (!verified) {
			throw new OCSPException("Bad Signature");
		}
	}
}
