package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;
import com.lordara.core.crypto.INISignature;
import com.lordara.x509.Certificates;
import com.lordara.x509.X509CertImpl;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
The OCSPRequest class was designed to provide an OCSP request.
Please note the instance from "new" function was initialized.
So, if you want to use this, call add() once at least
(the version is 1 by default).
If you have some signer, call sign(privKey, sigAlg, signer) )or nothing.

<pre>
OCSPRequest ::= SEQUENCE {
	tbsRequest			TBSRequest,
	optionalSignature	[0]	EXPLICIT Signature OPTIONAL }

TBSRequest 	::= SEQUENCE {
	version				[0]	EXPLICIT Version DEFAULT v1,
	requestorName		[1]	EXPLICIT GeneralName OPTIONAL,
	requestList					SEQUENCE OF Request,
	requestExtensions	[2]	EXPLICIT Extensions OPTIONAL }
Signature 	::= SEQUENCE {
	signatureAlgorithm		AlgorithmIdentifier,
	signature				BIT STRING,
	certs			[0]		EXPLICIT SEQUENCE OF Certificate OPTIONAL }
Version 	::= INTEGER {v1(1)}

Request ::= SEQUENCE {
	reqCert						CertID,
	singleRequestExtensions [0]	EXPLICIT Extensions OPTIONAL }

CertID ::= SEQUENCE {
	hashAlgorithm				AlgorithmIdentifier,
	issuerNameHash		 		OCTET STRING,
	issuerKeyHash 				OCTET STRING,
	serialNumber				CertificateSerialNumber }
</pre>

@see com.lordara.asn1.useful.ASN1Object
*/
public class OCSPRequest extends ASN1Object {
	/**
	 * Stored as the encoded INTEGER plus one, as in BasicResponse; 1 means v1 and is omitted when
	 * encoded.
	 */
	private int version = 1;
	/**
	 * Flags a changed TBSRequest field so getTBSRequest re-encodes. The inherited dirty flag
	 * covers the outer encoding.
	 */
	private boolean modified = false;
	private byte[] encodedTbsRequest = null;
	/**
	 * Set only by the five-argument sign with a certificate.
	 */
	public X509Certificate x509 = null;
	/**
	 * Hash algorithm name used by add(X509Certificate, X509Certificate). It is read when add runs,
	 * so later changes do not touch existing requests.
	 */
	private String hashAlg = "SHA256";
	private GeneralName requestorName = new GeneralName();
	private Vector requests = new Vector();
	private Extensions extensions = new Extensions();
	/**
	 * Null until signed or decoded with a signature; the sigAlg getters throw NullPointerException
	 * meanwhile.
	 */
	private AlgorithmID sigAlg = null;
	/**
	 * Starts non-null, but decoding an unsigned request sets it to null.
	 */
	private ASN1BitString signature = new ASN1BitString();
	private Certificates certs = new Certificates();
	
	/**
	Creates OCSP request.
	@see com.lordara.core.ocsp.OCSPRequest#OCSPRequest(byte[])
	*/
	public OCSPRequest() {
	}
	
	/**
	Creates OCSP request for one certificate.
	@param aReq X509Certificate of the issuer certificate
	@param aCert X509Certificate of the certificate
			for which the OCSP request will be made
	@exception OCSPException Raise when problems occured in CertID construction.
	@see com.lordara.x509.X509CertImpl
	*/
	public OCSPRequest(X509Certificate aReq, X509Certificate aCert)
	throws OCSPException {
		this();
		this.add(aReq, aCert);
	}
	
	/**
	Creates OCSP request with DER encoded OCSP request data.
	It parses byte array of OCSP request data.
	@param bytes byte array of DER encoded OCSP request data.
	@see com.lordara.core.ocsp.OCSPRequest#OCSPRequest()
	*/
	public OCSPRequest(byte[] bytes) {
		this();
		DERDecoder d = new DERDecoder(bytes);
		decode(d);
		// Keeps a copy of the input as the cached full encoding, so getEncoded returns these exact
		// bytes. getTBSRequest still re-encodes from fields, since its cache is empty.
		encoded = (byte[]) bytes.clone();
		dirty = false;
	}

	/**
	Add the ocsp request data.
	@param req the instance which want to add in this OCSP request.
	@see com.lordara.core.ocsp.Request
	*/
	public void add(Request req) {
		modified = true;
		requests.addElement(req);
	}

	/**
	Use this method to create CertID of the user certificate 
	specified in parameter.
	@param hashAlg Algorithm used for CertID generation.
	@param issuer X509Certificate of the issuer certificate.
	@param cert X509Certificate of the certificate for which the OCSP request will be made.
	@exception OCSPException Raise when problems occured in CertID construction.
	@see com.lordara.x509.X509CertImpl
	*/
	public void add(String hashAlg, X509Certificate issuer,
	X509Certificate cert) throws OCSPException {
		modified = true;
		// The CertID for this request is built with the given hash algorithm name.
		Request newReq = new Request(hashAlg,issuer, cert);
		requests.addElement(newReq);
	}
	
	/**
	Use this method to create CertID of the user certificate 
	specified in parameter.
	The CertID uses the hash algorithm set by setHashAlg() (SHA256 by default).
	@param aReq X509Certificate of the issuer certificate.
	@param aCert X509Certificate of the certificate for which the OCSP request will be made.
	@exception OCSPException Raise when problems occured in CertID construction.
	@see com.lordara.x509.X509CertImpl
	*/
	public void add(X509Certificate aReq, X509Certificate aCert) throws OCSPException {
		this.add(hashAlg, aReq, aCert);
	}
	
	/**
	Use this method to add more extensions.
	@param anExtension ASN1Object extension which want to be added.
	@see com.lordara.asn1.useful.Extension
	@see java.security.cert.X509Extension
	*/
	public void addExtension(Extension anExtension) {
		modified = true;
		extensions.add(anExtension);
	}
	
	/**
	Removes all the extension in this class.
	*/
	public void clearExtensions() {
		modified = true;
		extensions.clear();
	}

	/**
	Parses DER encoded OCSP request data.
	@param aDec ASN1Decoder which parses the OCSP request data
	@see com.lordara.asn1.ASN1Decoder
	*/
	@Override
	public void decode(ASN1Decoder aDec) {
		int main = aDec.decodeSequence();
		int tbsRequest = aDec.decodeSequence();
		
		// An absent [0] means the DEFAULT v1.
		if (aDec.nextIsDefault(ASN1Tag.makeExplicitTag(0))) {
			version = 1;
		}
		else  {
			// This local shadows the field; the field is set through this.version.
			int version = aDec.decodeExplicit(ASN1Tag.makeContextTag(0));
			this.version = aDec.decodeIntegerAsInt();
			this.version++;
			aDec.endOf(version);
		}
		
		// A null name marks an absent requestorName, so getTBSRequest leaves it out.
		if (aDec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
			requestorName.setNull();
		}
		else {
			int requestor = aDec.decodeExplicit(ASN1Tag.makeContextTag(1));
			requestorName.decode(aDec);
			aDec.endOf(requestor);
		}
		
		// Cleared first so decoding replaces entries instead of appending to them.
		requests.clear();
		int requestList = aDec.decodeSequenceOf();
		while (!aDec.endOf(requestList)) {
			Request oneReq = new Request();
			oneReq.decode(aDec);
			requests.addElement(oneReq);
		}
		
		extensions.clear();
		// [2] request extensions are optional. The list is cleared first, so none survive from
		// earlier content.
		if (!aDec.nextIsOptional(ASN1Tag.makeExplicitTag(2))) {
			int singleExt = aDec.decodeExplicit(ASN1Tag.makeContextTag(2));
			extensions.decode(aDec);
			aDec.endOf(singleExt);
		}
		
		// TBSRequest must be closed before the optional signature, which belongs to the outer
		// sequence.
		aDec.endOf(tbsRequest);
		
		certs.clear();
		// The optional [0] signature wraps a SEQUENCE that has its own optional [0] certs.
		if (!aDec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			int sig = aDec.decodeExplicit(ASN1Tag.makeContextTag(0));
			int s = aDec.decodeSequence();

			// Reuses an existing AlgorithmID.
			if (sigAlg == null)
				sigAlg = new AlgorithmID();
			
			sigAlg.decode(aDec);
			signature = aDec.decodeBitString();
			
			if (!aDec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
				int sslCert = aDec.decodeExplicit(ASN1Tag.makeContextTag(0));
				certs.decode(aDec);
				aDec.endOf(sslCert);
			}
			aDec.endOf(s);
			aDec.endOf(sig);
		}
		else {
			// Unsigned input leaves both null, so encode omits the signature block.
			sigAlg = null;
			signature = null;
		}
		
		aDec.endOf(main);
	}

	/**
	Encode OCSP request data.
	@param e ASN1Encoder which can encode OCSP request data.
	@see com.lordara.asn1.ASN1Encoder
	*/
	@Override
	public void encode(ASN1Encoder e) {
		int seq = e.encodeSequence();
		
		// TBSRequest comes from its cache, so it matches the bytes that were signed.
		e.encodeAny(getTBSRequest());
		
		// The signature block is written only when both the algorithm and the value are present.
		if ((signature != null) && (sigAlg != null)) {
			int sig = e.encodeExplicit(ASN1Tag.makeContextTag(0));
			int s = e.encodeSequence();
			
			sigAlg.encode(e);
			e.encodeBitString(signature);
			
			if (certs.size() > 0) {
				int sslCert = e.encodeExplicit(ASN1Tag.makeContextTag(0));
				certs.encode(e);
				e.endOf(sslCert);
			}
			
			e.endOf(s);
			e.endOf(sig);
		}
		e.endOf(seq);
	}
	
	@Override
	public byte[] getEncoded() {
		// Re-encodes when TBSRequest changed, the outer encoding is dirty, or nothing is cached.
		// encode calls getTBSRequest, which clears modified.
		if (modified || dirty || encoded == null) {
			
			DEREncoder e = new DEREncoder();
			encode(e);
			
			encoded = e.toByteArray();
			e.finish();
			
			dirty = false;
		}
		
		return encoded;
	}

	/**
	Get the extension.
	@param oid String object of OID which is the identifier of extension.
	@return byte array of value of extension message.
	@see com.lordara.asn1.useful.Extension
	@see java.security.cert.X509Extension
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
	Get the Request instance in this OCSP request.
	@param idx the index number of the Request in this OCSP request.
	@return Request instance
	@see com.lordara.core.ocsp.Request
	*/
	public Request getRequestAt(int idx) {
		// An out-of-range index returns null instead of throwing.
		if ((idx < 0) || (idx > requests.size() - 1)) {
			return null;
		}
		return (Request) requests.elementAt(idx);
	}

	/**
	Get contained Request objects.
	*/
	public Enumeration getRequests() {
		return requests.elements();
	}
	
	/**
	Returns the algorithm name of the signature.
	@return String instance which has the algorithm name.
	*/
	public String getSigAlgName() {
		return sigAlg.getAlgName();
	}

	/**
	It's the data of the OIDs in the OCSP request.
	You can call this method. It calls signature object to get AlgorithmID
	in the OCSPRequest object.
	@return String which represents OID of signature algorithm
	@see com.lordara.asn1.useful.AlgorithmID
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
		return signature.getAsByteArray();
	}
	
	/**
	Returns a byte array of the encoded data of TBSRequest.
	*/
	public byte[] getTBSRequest() {
		// Reuses the cached TBSRequest unless a field was flagged as changed.
		if (!modified && (encodedTbsRequest != null)) {
			return encodedTbsRequest;
		}
		
		DEREncoder e = new DEREncoder();
		int seq = e.encodeSequence();
		
		// v1 is DEFAULT and left out; higher versions are written as the stored value minus one.
		if (version > 1) {
			int version = e.encodeExplicit(ASN1Tag.makeContextTag(0));
			e.encodeInteger(this.version - 1);
			e.endOf(version);
		}
		
		// requestorName is written only once sign or decode has set it.
		if (!requestorName.isNullName()) {
			int requestor = e.encodeExplicit(ASN1Tag.makeContextTag(1));
			requestorName.encode(e);
			e.endOf(requestor);
		}
		
		int reqList = e.encodeSequenceOf();
		for (int i = 0; i < requests.size(); i++) {
			Request req = (Request) requests.elementAt(i);
			req.encode(e);
		}
		e.endOf(reqList);
		
		// [2] extensions are written only when at least one exists.
		if (extensions.size() > 0) {
			int ext = e.encodeExplicit(ASN1Tag.makeContextTag(2));
			extensions.encode(e);
			e.endOf(ext);
		}
					
		e.endOf(seq);
		
		encodedTbsRequest = e.toByteArray();
		// Cleared after a complete encoding; an exception above leaves the cache marked stale.
		modified = false;
		
		return encodedTbsRequest;
	}
	
	/**
	Checks whether the OCSPRequest is signed.
	@return boolean value of whether the OCSPRequest is signed.
	*/
	public boolean isSigned() {
		return ((signature != null) && (signature.getAsByteArray().length > 0) && (sigAlg != null));
	}

	/**
	Removes an extension from OCSPRequest.
	@param oid String which represents the OID of Extension object.
	*/
	public void removeExtension(String oid) {
		modified = true;
		extensions.remove(oid);
	}

    /**
    Sets the hash algorithm used for the CertIDs created by add().
    Call it before add() for it to take effect.
    @param hashAlg String value to set hash algorithm.
    */
    public void setHashAlg(String hashAlg) {
    	// Affects only later add(X509Certificate, X509Certificate) calls.
    	this.hashAlg = hashAlg;
    }

	/**
	Signs the ocsp request with private key and algorithm ID.
	@param privKey PrivateKey instance to sign this ocsp request.
	@param sigAlg AlgorithmID instance of signature algorithm
	@exception OCSPException Raise when problems occured in signature process.
	@see java.security.PrivateKey
	@see com.lordara.asn1.useful.AlgorithmID
	@see com.lordara.core.ocsp.OCSPException
	*/
	public void sign(PrivateKey privKey, AlgorithmID sigAlg) throws OCSPException {
		sign(privKey, sigAlg, "Lordara");
	}	
	
	/**
	Signs the ocsp request with private key and algorithm ID.
	@param privKey PrivateKey instance to sign this ocsp request.
	@param sigAlg AlgorithmID instance of signature algorithm
	@param provider provider name of the user.
	@exception OCSPException Raise when problems occured in signature process.
	@see java.security.PrivateKey
	@see com.lordara.asn1.useful.AlgorithmID
	@see com.lordara.core.ocsp.OCSPException
	*/
	public void sign(PrivateKey privKey, AlgorithmID sigAlg, String provider) throws OCSPException {
		try {
			// Cloned so later changes to the caller's AlgorithmID do not alter the stored one.
			this.sigAlg = (AlgorithmID) sigAlg.clone();
			// Forces getTBSRequest to re-encode, so a requestorName set just before signing is
			// covered by the signature.
			modified = true;
			
			INISignature sig = new INISignature();
			byte[] sigBytes = sig.doSign(privKey,getTBSRequest(),sigAlg.getAlgName(),provider);
			if (signature == null)
				signature = new ASN1BitString();
			signature.setByteArray(sigBytes);
			dirty = true;
		}
		catch (Exception e) {
			throw new OCSPException(e);
		}
	}

	/**
	Signs the ocsp request with private key and algorithm name.
	@param privKey PrivateKey instance to sign this ocsp request.
	@param sigAlgName String instance of signature algorithm name
	@param sigAlg the AlgorithmID of signature algorithm
	@exception OCSPException Raise when problems occured in signature process.
	@see java.security.PrivateKey
	@see com.lordara.core.ocsp.OCSPException
	*/
	public void sign(PrivateKey privKey, String sigAlgName, Object sigAlg) throws OCSPException {
		sign(privKey, sigAlgName, sigAlg, "Lordara");
	}

	/**
	Signs the ocsp request with private key and algorithm name.
	@param privKey PrivateKey instance to sign this ocsp request.
	@param sigAlgName String instance of signature algorithm name
	@param sigAlg the AlgorithmID of signature algorithm
	@param provider provider name of the user.
	@exception OCSPException Raise when problems occured in signature process.
	@see java.security.PrivateKey
	@see com.lordara.core.ocsp.OCSPException
	*/
	public void sign(PrivateKey privKey, String sigAlgName, Object sigAlg, String provider) throws OCSPException {
		try {
			// Stored without cloning. A non-AlgorithmID argument throws ClassCastException, which
			// arrives as OCSPException.
			this.sigAlg = (AlgorithmID) sigAlg;
			modified = true;
			
			INISignature sig = new INISignature();
			// Signs with sigAlgName, but verify derives the hash from sigAlg's name, so both must
			// name the same algorithm.
			byte[] sigBytes = sig.doSign(privKey,getTBSRequest(),sigAlgName,provider);
			if (signature == null)
				signature = new ASN1BitString();
			signature.setByteArray(sigBytes);
			dirty = true;
		}
		catch (Exception e) {
			throw new OCSPException(e);
		}
	}

	/**
	Signs the ocsp request with private key, certificate and algorithm ID.
	@param aCert X509Certificate of the certificate that correspond to the private key.
	@param privKey PrivateKey instance to sign this ocsp request.
	@param sigAlg AlgorithmID instance of signature algorithm
	@exception OCSPException Raise when problems occured in signature process.
	@see java.security.PrivateKey
	@see java.security.cert.X509Certificate
	@see com.lordara.asn1.useful.AlgorithmID
	@see com.lordara.core.ocsp.OCSPException
	*/
	public void sign(X509Certificate aCert, PrivateKey privKey, AlgorithmID sigAlg) throws OCSPException {
		sign(aCert, privKey, sigAlg, "Lordara");
	}

	/**
	Signs the ocsp request with private key, certificate and algorithm ID.
	@param aCert X509Certificate of the certificate that correspond to the private key.
	@param privKey PrivateKey instance to sign this ocsp request.
	@param sigAlg AlgorithmID instance of signature algorithm
	@param provider provider name of the user.
	@exception OCSPException Raise when problems occured in signature process.
	@see java.security.PrivateKey
	@see java.security.cert.X509Certificate
	@see com.lordara.asn1.useful.AlgorithmID
	@see com.lordara.core.ocsp.OCSPException
	*/
	public void sign(X509Certificate aCert, PrivateKey privKey, AlgorithmID sigAlg, String provider) throws OCSPException {
		if (aCert instanceof X509CertImpl) {
			// An X509CertImpl subject is used as a GeneralName directly. Other implementations use
			// the subject DN string under GeneralName choice 4, directoryName.
			requestorName.set((GeneralNameInterface)((X509CertImpl) aCert).getSubjectDN());
		}
		else {
			requestorName.set(4, aCert.getSubjectDN().toString());
		}
		// Each call appends the certificate again; earlier ones stay.
		certs.add(aCert);
		// requestorName is set before signing so the re-encoded TBSRequest includes it.
		sign(privKey, sigAlg, provider);
	}

	/**
	Signs the ocsp request with private key, certificate, algorithm name and algorithm ID.
	@param aCert X509Certificate of the certificate that correspond to the private key.
	@param privKey PrivateKey instance to sign this ocsp request.
	@param sigAlgName String instance of signature algorithm name
	@param sigAlg the AlgorithmID of signature algorithm
	@param provider provider name of the user.
	@exception OCSPException Raise when problems occured in signature process.
	@see java.security.PrivateKey
	@see java.security.cert.X509Certificate
	@see com.lordara.core.ocsp.OCSPException
	*/
	public void sign(X509Certificate aCert, PrivateKey privKey, String sigAlgName, Object sigAlg, String provider) throws OCSPException {
		if (aCert instanceof X509CertImpl) {
			requestorName.set((GeneralNameInterface)((X509CertImpl) aCert).getSubjectDN());
		}
		else {
			requestorName.set(4, aCert.getSubjectDN().toString());
		}
		certs.add(aCert);

		// Only this overload records the signer certificate in x509.
		x509=aCert;
		sign(privKey, sigAlgName, sigAlg, provider);
	}

	/**
	Returns size of Request.
	As Sequence of Request
	is represented as "Sequence of" in ASN.1, the size can
	be any during parsing and encoding.
	@return the size number of Request in OCSPRequest
	*/
    public int size() {
        return requests.size();
    }
    
	/**
	Verifies signature of OCSP request with signer's public key information.
	@param pubKey PublicKey instance to verify signature of this ocsp request.
	@exception OCSPException The user processing OCSPRequest have to check the method exception.
	When it raises exception, the method is to prevent invalid signature data.
	@see java.security.PublicKey
	@see com.lordara.core.ocsp.OCSPException
	*/
	public void verify(PublicKey pubKey) throws OCSPException {
		verify(pubKey, "Lordara");
	}
	
	/**
	Verifies signature of OCSP request with signer's public key information.
	@param pubKey PublicKey instance to verify signature of this ocsp request.
	@param provider provider name of the user; not passed to the signature engine.
	@exception OCSPException The user processing OCSPRequest have to check the method exception.
	When it raises exception, the method is to prevent invalid signature data.
	@see java.security.PublicKey
	@see com.lordara.core.ocsp.OCSPException
	*/
	public void verify(PublicKey pubKey, String provider) throws OCSPException {
		boolean verified;
		try {
			String sigAlgName = getSigAlgName();
			// Takes the digest name from the "XwithY" form. Example: "SHA256withRSA" gives
			// "SHA256", and a name without "with" falls back to "SHA1".
			int idx = sigAlgName.indexOf("with");
			
			String hashAlg = "SHA1";
			if (idx >= 0) {
				hashAlg = getSigAlgName().substring(0, idx);
			}
	
			INISignature sig = new INISignature();
			// Verifies against TBSRequest, re-encoded from the fields when no cached bytes exist,
			// for example after parsing.
			verified = sig.doVerify(pubKey, getTBSRequest(), getSignature(),
			hashAlg);
		} catch (Exception e) {
			throw new OCSPException(e);
		}
		// A false result is reported separately from exceptions raised while verifying.
		if (!verified) {
			throw new OCSPException("Bad Signature");
		}
	}
	
}
