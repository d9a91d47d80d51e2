package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.GeneralName;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Authority information access (RFC 5280 4.2.2.1): a SEQUENCE OF AccessDescription like
 * SubjectInfoAccess, under its own OID.
 */
public class AuthorityInfoAccess extends SubjectInfoAccess {
    public final static String OID = "1.3.6.1.5.5.7.1.1";

	public AuthorityInfoAccess() {
		setExtensionID(OID);
	}


	public AuthorityInfoAccess(byte[] extVal) throws CloneNotSupportedException {
		this();
		extensionValue = (byte [])extVal.clone();
		stripHeader();
	}


	/**
	 * The locations of all access descriptions with the given method, in order.
	 */
	public GeneralName[] get(ASN1OID method) {
		Vector found = new Vector();
		for (Enumeration e = elements(); e.hasMoreElements(); ) {
			AccessDescription ad = (AccessDescription)e.nextElement();
			if (ad.getMethod().equals(method.get()))
				found.addElement(ad.getName());
		}
		GeneralName[] names = new GeneralName[found.size()];
		found.copyInto(names);
		return names;
	}

    @Override
    public void toString(StringBuffer sb, int indent) {
        StringBuffer own = new StringBuffer();
        super.toString(own, indent);
        sb.append(own.toString().replaceFirst("Subject Information", "Authority Information"));
    }

}
