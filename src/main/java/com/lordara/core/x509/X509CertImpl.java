/*
 * Parses a DER-encoded certificate once at construction and keeps display-ready copies of its
 * fields: version, serial number, names, validity dates, key data, several extensions rendered as
 * text, a SHA1 thumbprint and a VID hash taken from a subjectAltName otherName. The constructor
 * hands the bytes to the superclass, then loadFromCertificate parses them again into a separate
 * parent instance and fills the private fields through the setters. The getters marked @Override
 * return these cached fields instead of the superclass values. toString joins the cached fields
 * into one CRLF-separated report.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AnotherName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.pki.util.Hex;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.SubjectAltName;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.Enumeration;

/**
 * Shares its simple name with its superclass, so the parent type is always written with its full
 * package name.
 */
public class X509CertImpl extends com.lordara.x509.X509CertImpl {

	private int version;
	private BigInteger serialNumber;
	private String subjectDn;
	private String issuerDn;
	private String sigAlgName;
	private Date notBefore;
	private Date notAfter;
	private String publicKeyAlgName;
	private byte[] publicKeyBytes;
	private String publicKeyAlgInfo;
	private String subjectKeyIdentifier;
	private String authorityKeyIdentifier;
	/**
	 * One name per set key usage bit, each followed by CRLF; stays null when the certificate has
	 * no key usage data.
	 */
	private String keyUsage;
	private String subjectAltNames;
	private String crlDistPoint;
	private String aia;
	private String policy;
	private byte[] thumbPrint;
	/**
	 * Stays null unless the subjectAltName holds an otherName with the OID matched in
	 * loadFromCertificate.
	 */
	private byte[] vid;

	public X509CertImpl(byte[] encodeCert) throws Exception {

		super(encodeCert);
		// Runs after the superclass has parsed the same bytes; any parsing or extension decoding
		// exception escapes the constructor.
		this.loadFromCertificate(encodeCert);
	}

	/**
	 * Fields for absent extensions are left null; the thumbprint and the basic fields are always
	 * set.
	 */
	private void loadFromCertificate(byte[] encodedCert) throws Exception {

		// Values are read from this separate instance because reading them through this would
		// reach the overridden getters, which still return the empty fields.
		com.lordara.x509.X509CertImpl certImpl = new com.lordara.x509.X509CertImpl(
				encodedCert);
		this.setVersion(certImpl.getVersion());

		this.setSerialNumber(certImpl.getSerialNumber());


		this.setSubjectDN(certImpl.getSubjectDN().toString());

		this.setIssuerDN(certImpl.getIssuerDN().getName());

		this.setSigAlgName(certImpl.getSigAlgName());

		this.setNotBefore(certImpl.getNotBefore());

		this.setNotAfter(certImpl.getNotAfter());

		this.setPublicKeyAlgName(certImpl.getPublicKey().getAlgorithm());

		this.setPublicKey(certImpl.getPublicKey().getEncoded());

		String algInfo;
		// Case-insensitive substring test, so any algorithm name containing "RSA" takes this
		// branch and the key is then cast to RSAPublicKey. Example: an "RSA" key with a 2048-bit
		// modulus gives "RSA(2048 bits)"; other keys get the bare algorithm name.
		if (certImpl.getPublicKey().getAlgorithm().toUpperCase()
				.indexOf("RSA") != -1) {
			algInfo = certImpl.getPublicKey().getAlgorithm()
					+ "("
					+ (((RSAPublicKey) certImpl.getPublicKey()).getModulus())
							.bitLength() + " bits)";
		} else {
			algInfo = certImpl.getPublicKey().getAlgorithm();
		}
		this.setPublicKeyAlgInfo(algInfo);

		byte[] subjectKeyIdEncoded = certImpl
				.getExtensionValue("2.5.29.14");
		if (subjectKeyIdEncoded != null) {
			SubjectKeyIdentifier subjectKeyId = new SubjectKeyIdentifier(
					subjectKeyIdEncoded);

			this.setSubjectKeyIndent(subjectKeyId.toString());
		}

		byte[] authorityKeyIdEncoded = certImpl
				.getExtensionValue(new ASN1OID("2.5.29.35"));

		if (authorityKeyIdEncoded != null) {
			AuthorityKeyIdentifier autoKeyId = null;
			autoKeyId = new AuthorityKeyIdentifier(authorityKeyIdEncoded);

			this.setAuthorityKey(autoKeyId.toString());
		}

		boolean[] bKeyUsage = certImpl.getKeyUsage();

		if (bKeyUsage != null) {
			String[] keyUsageNames = { "Digital Signature", "Non-Repudiation",
					"KeyEncipherment", "DataEncipherment", "KeyAgreement",
					"KeyCertSign", "CRLSign", "EncipherOnly", "DecipherOnly" };

			// Index i is the key usage bit position matched to the names array, so the loop
			// expects at most nine entries. Example: bits 0 and 5 set give "Digital
			// Signature\r\nKeyCertSign\r\n"; an all-false array gives an empty string, not null.
			String keyUse = "";
			for (int i = 0; i < bKeyUsage.length; i++) {
				if (bKeyUsage[i]) {
					keyUse += keyUsageNames[i] + "\r\n";
				}
			}
			this.setKeyUsage(keyUse);
		}

		// Stays null when no matching otherName is found, and setVid ignores null, so the field
		// keeps its null value.
		byte[] vid = null;
		byte[] subjectAltNameEncoded = certImpl
				.getExtensionValue("2.5.29.17");
		if (subjectAltNameEncoded != null) {
			if (subjectAltNameEncoded != null) {
				// The encoded bytes fetched above only test for presence; the names themselves
				// come from the parsed SubjectAltName.
				SubjectAltName subjectAltName = certImpl.getSubjectAltName();
				for (Enumeration e = subjectAltName.elements(); e
						.hasMoreElements();) {
					GeneralName generalName = (GeneralName) e.nextElement();
					// type 0 is otherName
					if (generalName.getType() == 0) {
						AnotherName ia = (AnotherName) generalName
								.getGeneralNameInterface();
						// Only otherName entries with this exact OID are decoded; all other names
						// are skipped.
						if (ia.getOID().equals("1.2.410.200004.10.1.1")) {
							byte[] idenAsn = ia.getBytes();

							IdentifyData identifyData = new IdentifyData();

							try {
								// Decoding failures are rethrown as a plain Exception that keeps
								// the ASN1Exception as its cause.
								identifyData.decode(idenAsn);
							} catch (ASN1Exception e2) {
								throw new Exception(
										"ASN1 Decode exception occured", e2);
							}
							// A decode that yields a null user info or VID is also
							// reported as an Exception.
							VIDUserInfo viduserinfo = identifyData
									.getUserInfo();
							if (viduserinfo == null) {
								throw new Exception(
										"ASN1 Decode exception occured");
							} else {
								VID asnVid = viduserinfo.getVID();
								if (asnVid == null) {
									throw new Exception(
											"ASN1 Decode exception occured");
								}
								// The break stops at the first matching entry, so any later entry
								// with the same OID is ignored.
								vid = asnVid.getHashedData();
								break;
							}
						}
					}
				}

				// The full subjectAltName text is stored whether or not a VID was found.
				this.setVid(vid);
				this.setSubjectAltName(certImpl.getSubjectAltName().toString());
			}
		}

		byte[] crlDistPointsEncoded = certImpl
				.getExtensionValue("2.5.29.31");
		if (crlDistPointsEncoded != null) {
			CRLDistPoints crlDistPoints = new CRLDistPoints(
					crlDistPointsEncoded);

			this.setCrlDistPoint(crlDistPoints.toString());
		}

		byte[] authorityInfoAccessEncoded = certImpl
				.getExtensionValue("1.3.6.1.5.5.7.1.1");
		if (authorityInfoAccessEncoded != null) {
			AuthorityInfoAccess authorityIfoAccess = new AuthorityInfoAccess(
					authorityInfoAccessEncoded);

			this.setAia(authorityIfoAccess.toString());
		}

		byte[] certPoliciesEncoded = certImpl
				.getExtensionValue("2.5.29.32");
		if (certPoliciesEncoded != null) {
			CertificatePolicies certPolicies = new CertificatePolicies(
					certPoliciesEncoded);

			this.setPolicy(certPolicies.toString());

		}
		// SHA1 over the complete encoded certificate, computed for every certificate.
		this.setThumbPrint((new INIMessageDigest()).doDigest(certImpl
				.getEncoded(), "SHA1"));

	}

	public String getAia() {
		return (this.aia);
	}

	public String getAuthorityKey() {
		return (this.authorityKeyIdentifier);
	}

	public String getCrlDistPoint() {
		return (this.crlDistPoint);
	}

	public String getIssuerDn() {
		return (this.issuerDn);
	}

	public String getKeyUsages() {
		return (this.keyUsage);
	}


	@Override
	public Date getNotAfter() {
		return (this.notAfter);
	}

	@Override
	public Date getNotBefore() {
		return (this.notBefore);
	}

	public String getPolicy() {
		return (this.policy);
	}

	public String getPublicKeyAlgInfo() {
		return (this.publicKeyAlgInfo);
	}

	public String getPublicKeyAlgName() {
		return (this.publicKeyAlgName);
	}

	/**
	 * Returns the stored array itself; only the setter makes a copy.
	 */
	public byte[] getPublicKeyByte() {
		return (this.publicKeyBytes);
	}

	@Override
	public BigInteger getSerialNumber() {
		return (this.serialNumber);
	}

	@Override
	public String getSigAlgName() {
		return (this.sigAlgName);
	}

	public String getSubjectAltNames() {
		return (this.subjectAltNames);
	}

	public String getSubjectDn() {
		return (this.subjectDn);
	}

	public String getSubjectKeyIndent() {
		return (this.subjectKeyIdentifier);
	}

	/**
	 * Returns the stored array itself, as getPublicKeyByte does.
	 */
	public byte[] getThumbPrint() {
		return this.thumbPrint;
	}

	@Override
	public int getVersion() {
		return (this.version);
	}

	public byte[] getVid() {
		return (vid);
	}

	public void setAia(String aia) {
		this.aia = aia;
	}

	public void setAuthorityKey(String authorityKeyID) {
		this.authorityKeyIdentifier = authorityKeyID;
	}

	public void setCrlDistPoint(String crlDistPoint) {
		this.crlDistPoint = crlDistPoint;
	}

	@Override
	public void setIssuerDN(String issuerDn) {
		this.issuerDn = issuerDn;
	}

	public void setKeyUsage(String keyUsage) {
		this.keyUsage = keyUsage;
	}

	@Override
	public void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}

	@Override
	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	/**
	 * Copies into a new array, so later changes to the caller's array do not reach this field; a
	 * null argument throws NullPointerException.
	 */
	public void setPublicKey(byte[] publicBytes) {
		this.publicKeyBytes = new byte[publicBytes.length];
		System.arraycopy(publicBytes, 0, this.publicKeyBytes, 0,
				publicBytes.length);
	}

	public void setPublicKeyAlgInfo(String publicKeyAlgInfo) {
		this.publicKeyAlgInfo = publicKeyAlgInfo;
	}

	public void setPublicKeyAlgName(String publicKeyAlgName) {
		this.publicKeyAlgName = publicKeyAlgName;
	}

	@Override
	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSigAlgName(String sigAlgName) {
		this.sigAlgName = sigAlgName;
	}


	public void setSubjectAltName(String subjectAltNames) {
		this.subjectAltNames = subjectAltNames;
	}

	@Override
	public void setSubjectDN(String subjectDn) {
		this.subjectDn = subjectDn;
	}

	public void setSubjectKeyIndent(String subjectKeyIdentifier) {
		this.subjectKeyIdentifier = subjectKeyIdentifier;
	}



	public void setThumbPrint(byte[] thumbPrint) {
		this.thumbPrint = new byte[thumbPrint.length];
		System.arraycopy(thumbPrint, 0, this.thumbPrint, 0, thumbPrint.length);
	}

	public void setVersion(int ver) {
		this.version = ver;
	}

	/**
	 * A null argument leaves the current value unchanged rather than clearing it.
	 */
	public void setVid(byte[] vid) {
		if (vid != null) {
			this.vid = new byte[vid.length];
			System.arraycopy(vid, 0, this.vid, 0, vid.length);
		}
	}

	/**
	 * serialNumber, notBefore and notAfter are dereferenced and must be set; the extension strings
	 * are concatenated, so absent ones print as "null".
	 */
	@Override
	public String toString() {

		StringBuffer result = new StringBuffer();
		result.append("Version : " + this.version + "\r\n");
		result.append("SerialNumber : " + this.serialNumber.toString() + "\r\n");
		result.append("SubjectDN : " + this.subjectDn + "\r\n");

		result.append("IssuerDN : " + this.issuerDn + "\r\n");
		result.append("SignatureAlgorithmName : " + sigAlgName + "\r\n");
		result.append("Validity :" + "\r\n");
		result.append("    NotBefore : " + this.notBefore.toString() + "\r\n");
		result.append("    NotAfter : " + this.notAfter.toString() + "\r\n");
		result.append("PublicKeyAlgorithmName : " + this.publicKeyAlgName
				+ "\r\n");
		result
				.append("PublicKey : "
						+ (this.publicKeyBytes != null ? Hex
								.dumpHex(this.publicKeyBytes)
								: "<null>") + "\r\n");
		result.append("PublicKeyAlgorithmInfo : " + this.publicKeyAlgInfo
				+ "\r\n");
		// Extension texts are appended without labels, exactly as their toString produced them.
		result.append(this.subjectKeyIdentifier + "\r\n");
		result.append(this.authorityKeyIdentifier + "\r\n");
		// keyUsage already ends each name with CRLF, so a blank line follows the list.
		result.append("KeyUsage : " + "\r\n" + this.keyUsage + "\r\n");
		result.append(this.subjectAltNames + "\r\n");
		result.append(this.crlDistPoint + "\r\n");
		result.append(this.aia + "\r\n");
		result.append(this.policy + "\r\n");
		result.append("ThumbPrint : "
				+ (this.thumbPrint != null ? Hex.dumpHex(this.thumbPrint)
						: "<null>") + "\r\n");
		result.append("VID : "
				+ (this.vid != null ? Hex.dumpHex(this.vid) : "<null>")
				+ "\r\n");

		return result.toString();
	}

}
