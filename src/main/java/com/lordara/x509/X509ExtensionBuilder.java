package com.lordara.x509;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.ExtensionBuilder;
import com.lordara.vendor.ms.MSEnrollCerttype;
import com.lordara.vendor.netscape.NetscapeBaseURL;
import com.lordara.vendor.netscape.NetscapeCAPolicyURL;
import com.lordara.vendor.netscape.NetscapeCARevocationURL;
import com.lordara.vendor.netscape.NetscapeCertRenewalURL;
import com.lordara.vendor.netscape.NetscapeCertType;
import com.lordara.vendor.netscape.NetscapeComment;
import com.lordara.vendor.netscape.NetscapeRevocationURL;
import com.lordara.vendor.netscape.NetscapeSSLServerName;
import com.lordara.x509.extensions.*;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

/**
 * Turns a plain Extension into the typed extension class registered for its OID. Each class has
 * a public OID constant and a constructor taking the OCTET STRING-wrapped value.
 */
public class X509ExtensionBuilder implements ExtensionBuilder {

	private static final Class[] classes = {
		AuthorityInfoAccess.class, AuthorityKeyIdentifier.class, BasicConstraints.class,
		CRLDistPoints.class, CRLNumber.class, CRLReason.class, CertificateIssuer.class,
		CertificatePolicies.class, DeltaCRLIndicator.class, ExtKeyUsage.class, FreshestCRL.class,
		HoldInstruction.class, InhibitAnyPolicy.class, InvalidityDate.class, IssuerAltName.class,
		IssuingDistPoint.class, KeyUsage.class, NameConstraints.class, PolicyConstraints.class,
		PolicyMappings.class, PrivKeyUsagePeriod.class, SubjectAltName.class,
		SubjectDirectoryAttributes.class, SubjectInfoAccess.class, SubjectKeyIdentifier.class,
		MSEnrollCerttype.class, NetscapeBaseURL.class, NetscapeCAPolicyURL.class,
		NetscapeCARevocationURL.class, NetscapeCertRenewalURL.class, NetscapeCertType.class,
		NetscapeComment.class, NetscapeRevocationURL.class, NetscapeSSLServerName.class
	};

	private static final Hashtable table = new Hashtable();

	static {
		for (int i = 0; i < classes.length; i++) {
			try {
				table.put(classes[i].getField("OID").get(null), classes[i]);
			} catch (Exception ignored) {
			}
		}
	}

	public Extension build(String oidstring, byte[] octetString) {
		return build(oidstring, false, octetString);
	}

	public Extension build(String oidstring, boolean critical, byte[] octetString) {
		Extension ext = make(oidstring, critical, octetString);
		if (ext == null) {
			ext = new Extension();
			ext.setExtensionID(oidstring);
			ext.setCritical(critical);
			ext.setExtension(octetString);
		}
		return ext;
	}

	public Extension build(ASN1OID oid, byte[] octetString) {
		return build(oid.get(), false, octetString);
	}

	public Extension build(ASN1OID oid, boolean critical, byte[] octetString) {
		return build(oid.get(), critical, octetString);
	}

	/**
	 * The typed extension, or obj itself when the OID is unknown or its value does not decode.
	 */
	public Extension build(Extension obj) {
		if (obj.getClass() != Extension.class)
			return obj;
		Extension ext = make(obj.getExtOID(), obj.isCritical(), obj.getExtValue());
		return ext != null ? ext : obj;
	}

	private Extension make(String oid, boolean critical, byte[] octetString) {
		Class c = (Class)table.get(oid);
		if (c == null || octetString == null)
			return null;
		try {
			Constructor ctor = c.getConstructor(new Class[] { byte[].class });
			Extension ext = (Extension)ctor.newInstance(new Object[] { octetString });
			ext.setCritical(critical);
			return ext;
		} catch (Exception e) {
			return null;
		}
	}
}
