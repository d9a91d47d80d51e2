package com.selvetra.ks;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * X.509 인증서에서 저장 경로와 VID 검증에 필요한 값을 읽는다.
 */
public class KSX509Util {
	/** 주체 이름 식별 데이터 (KISA identifyData, subjectAltName 의 otherName) */
	private static final String OID_IDENTIFY_DATA = "1.2.410.200004.10.1.1";
	/** GPKI 인증기관의 O 값 */
	private static final String[] GPKI_ORGS = { "Government of Korea", "Republic of Korea", "Public of Korea",
			"Private of Korea" };

	public final CertInfo certInfo = new CertInfo();
	private final X509Certificate cert;

	public KSX509Util(byte[] der) throws KSException {
		try {
			cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception e) {
			throw new KSException("invalid certificate: " + e.getMessage());
		}
	}

	public boolean isGpki() {
		String org = certInfo.getIssuerOrganization();
		for (String gpki : GPKI_ORGS) {
			if (gpki.equals(org)) return true;
		}
		return false;
	}

	public String getSubjectDn() {
		return cert.getSubjectX500Principal().getName(X500Principal.RFC2253);
	}

	public KSPkcs1PublicKey getPublicKey() {
		return new KSPkcs1PublicKey(cert.getPublicKey());
	}

	/**
	 * "sha1RSA", "sha256RSA" (상수 문자열이다), 그 밖에는 알고리즘 이름.
	 */
	public String getSignatureAlgorithm() {
		if ("1.2.840.113549.1.1.5".equals(cert.getSigAlgOID())) return "sha1RSA";
		if ("1.2.840.113549.1.1.11".equals(cert.getSigAlgOID())) return "sha256RSA";
		return cert.getSigAlgName();
	}

	/**
	 * 주체 대체 이름의 식별 데이터(otherName 1.2.410.200004.10.1.1)에 든 VID 해시값(virtualID).
	 */
	public byte[] getVidMsg() throws KSException {
		try {
			Collection<List<?>> names = cert.getSubjectAlternativeNames();
			if (names != null) {
				for (List<?> name : names) {
					if (((Integer) name.get(0)).intValue() != 0) continue;
					// the platform hands the whole GeneralName: [0] IMPLICIT OtherName
					ASN1Sequence other = ASN1Sequence.getInstance((ASN1TaggedObject) ASN1Primitive.fromByteArray((byte[]) name.get(1)), false);
					if (!OID_IDENTIFY_DATA.equals(ASN1ObjectIdentifier.getInstance(other.getObjectAt(0)).getId())) continue;
					byte[] vid = findOctets(other.getObjectAt(1));
					if (vid != null) return vid;
				}
			}
		} catch (Exception e) {
			throw new KSException("invalid identify data: " + e.getMessage());
		}
		throw new KSException("no VID in certificate");
	}

	private static byte[] findOctets(ASN1Encodable obj) {
		if (obj instanceof ASN1OctetString) return ((ASN1OctetString) obj).getOctets();
		if (obj instanceof ASN1TaggedObject) return findOctets(((ASN1TaggedObject) obj).getBaseObject());
		if (obj instanceof ASN1Sequence) {
			for (ASN1Encodable child : (ASN1Sequence) obj) {
				byte[] found = findOctets(child);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static String attribute(X500Principal principal, ASN1ObjectIdentifier type) {
		RDN[] rdns = X500Name.getInstance(principal.getEncoded()).getRDNs(type);
		return (rdns.length == 0) ? "" : IETFUtils.valueToString(rdns[0].getFirst().getValue());
	}

	public class CertInfo {

		/** 발급기관의 O (yessign, SignKorea ...), 인증서 저장 디렉터리 이름이 된다 */
		public String getIssuerOrganization() {
			return attribute(cert.getIssuerX500Principal(), BCStyle.O);
		}

		/** GPKI 인증서 파일 이름: 주체의 CN */
		public String getCertFileName() {
			return attribute(cert.getSubjectX500Principal(), BCStyle.CN);
		}
	}
}
