/*
 * Wraps one alternative of the general-name CHOICE behind GeneralNameInterface and picks the
 * alternative by its tag. decode matches the next tag against choiceTags and builds the matching
 * name class, and encode looks up the tag from the held name's getType. A null nameValue stands
 * for a null name: it reports NullDN, encodes as a fixed byte sequence and prints as <NULL NAME>.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;

import java.net.InetAddress;
import java.net.URL;

/**
 * ASN1 General Name.
 *
 *<pre>
 * GeneralName ::= CHOICE {
 * otherName [0] OtherName,
 * rfc822Name [1] IA5String,
 * dNSName [2] IA5String,
 * x400Address [3] ORAddress,
 * directoryName [4] Name,
 * ediPartyName [5] EDIPartyName,
 * uniformResourceIdentifier [6] IA5String,
 * iPAddress [7] OCTET STRING,
 * registeredID [8] OBJECT IDENTIFIER}
 *</pre>
 *
 */
public class GeneralName implements ASN1Type
{
	public static final int otherName = 0;
	public static final int rfc822Name = 1;
	public static final int dNSName = 2;
	public static final int x400Address = 3;
	public static final int directoryName = 4;
	public static final int ediPartyName = 5;
	public static final int URI = 6;
	public static final int IP = 7;
	public static final int RID = 8;

	/**
	 * Type reported for a null name.
	 */
	public static final int NullDN = -1;
	private static final byte[] nullNameEncoding = { (byte)0xA4, (byte)0x02,
		(byte)0x30, (byte)0x00};
	/**
	 * Indexed by the type constants above, so choiceTags[type] is the tag for that alternative.
	 * The order must follow those constants.
	 */
	private static final int[] choiceTags = {
		160,
			129,
			130,
			163,
			164,
			165,
			134,
			135,
			136
	};

	GeneralNameInterface nameValue;

	public GeneralName() {
	}

	public GeneralName(GeneralNameInterface obj) {
		set(obj);
	}
	public GeneralName(String name) {
		setFromString(name);
	}

	public void decode(ASN1Decoder d) {
		// decodeChoice returns the matched tag from choiceTags in lastPos. nextIsImplicit then
		// lets each name class read its content under that tag instead of its own usual tag.
		int lastPos = d.decodeChoice(choiceTags);

		if (lastPos == choiceTags[otherName]) {
			d.nextIsImplicit(lastPos);
			nameValue = new AnotherName(d);
		} else if (lastPos == choiceTags[rfc822Name]) {
			d.nextIsImplicit(lastPos);
			nameValue = new RFC822Name(d);
		} else if (lastPos == choiceTags[dNSName]) {
			d.nextIsImplicit(lastPos);
			nameValue = new DNSName(d);
		} else if (lastPos == choiceTags[x400Address]) {
			d.nextIsImplicit(lastPos);
			nameValue = new X400Address(d);
		} else if (lastPos == choiceTags[directoryName]) {
			// Directory names are tagged explicitly, so the tag is opened and closed around
			// Name.decode. A null DN is stored as a null name, which encode writes back as
			// nullNameEncoding.
			Name name = new Name();
			lastPos = d.decodeExplicit(choiceTags[directoryName]);
			name.decode(d);
			d.endOf(lastPos);
			nameValue = name;
			if (name.isNullDN())
				nameValue = null;
		} else if (lastPos == choiceTags[ediPartyName]) {
			d.nextIsImplicit(lastPos);
			nameValue = new EDIPartyName(d);
		} else if (lastPos == choiceTags[URI]) {
			d.nextIsImplicit(lastPos);
			nameValue = new URIName(d);
		} else if (lastPos == choiceTags[IP]) {
			d.nextIsImplicit(lastPos);
			nameValue = new IPAddressName(d);
		} else if (lastPos == choiceTags[RID]) {
			d.nextIsImplicit(lastPos);
			nameValue = new OIDName(d);
		}
	}

	public void encode(ASN1Encoder e) {
		if (nameValue == null) {
			e.encodeAny(nullNameEncoding);
		} else if (nameValue.getType() == directoryName) {
			int lastPos = e.encodeExplicit(choiceTags[directoryName]);
			nameValue.encode(e);
			e.endOf(lastPos);
		} else {
			// getType must return a value from 0 to 8 for this lookup. Any other value fails with
			// ArrayIndexOutOfBoundsException.
			e.nextIsImplicit(choiceTags[nameValue.getType()]);
			nameValue.encode(e);
		}
	}

	/**
	 * Equality means constrains returns 0, and an UnsupportedOperationException counts as unequal.
	 * For example, two GeneralNames holding EDIPartyName objects with the same strings are
	 * unequal, because EDIPartyName.constrains throws for that pair. Only the same GeneralName
	 * instance matches in that case.
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj instanceof GeneralName) {
			GeneralName gn = (GeneralName)obj;

			if (nameValue == null) {
				return (gn.nameValue == null);
			} else if (gn.nameValue == null) {
				return false;
			}
			try {
				if (nameValue.constrains(gn.nameValue) == 0) {
					return true;
				} else {
					return false;
				}
			} catch(UnsupportedOperationException ok) {
				/* unsupported comparisons count as not equal */
			}
		} else if (obj instanceof GeneralNameInterface) {
			GeneralNameInterface gn = (GeneralNameInterface)obj;

			if (nameValue == null) {
				return (gn == null);
			} else if (gn == null) {
				return false;
			}
			try {
				if (nameValue.constrains(gn) == 0) {
					return true;
				} else {
					return false;
				}
			} catch(UnsupportedOperationException ok) {
				/* unsupported comparisons count as not equal */
			}
		}
		return false;
	}

	public GeneralNameInterface getGeneralNameInterface() {
		return nameValue;
	}

	public int getType() {
		return (nameValue != null) ? nameValue.getType():NullDN;
	}

	public int hashCode() {
		if (nameValue == null)
			return 0;
		return nameValue.hashCode();
	}

	public boolean isNullName() {
		return (nameValue == null);
	}

	/**
	 * Only types 1, 2, 4, 6, 7 and 8 can be built from a string. Types 0, 3 and 5, and any other
	 * value, throw IllegalArgumentException.
	 */
	public void set(int type, final String name) {
		switch (type) {
		case rfc822Name :
			nameValue = new RFC822Name(name);
			break;
		case dNSName :
			nameValue = new DNSName(name);
			break;
		case directoryName :
			nameValue = new Name(name);
			break;
		case URI :
			nameValue = new URIName(name);
			break;
		case IP :
			nameValue = new IPAddressName(name);
			break;
		case RID :
			nameValue = new OIDName(name);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void set(final ASN1OID oid) {
		nameValue = new OIDName(oid);
	}

	public void set(GeneralNameInterface name) {
		nameValue = name;
	}

	public void set(InetAddress ipaddress) {
		nameValue = new IPAddressName(ipaddress);
	}

	/**
	 * Stores the URL's toString form as a URI name.
	 */
	public void set(URL url) {
		nameValue = new URIName(url.toString());
	}

	/**
	 * Prefixes are matched case-sensitively after trimming, and the rest is trimmed again, so "
	 * DNS: host  " builds a DNSName from "host". A blank string or an unknown prefix throws
	 * IllegalArgumentException and keeps the previous value.
	 */
	public void setFromString(final String name) {

		GeneralNameInterface gi;
		String tempstr = name.trim();
		String subname;

		if (tempstr.length() == 0) {
			throw new IllegalArgumentException("Zero length string");
		}
		if (tempstr.startsWith("MAIL:")) {
			subname = tempstr.substring(tempstr.indexOf("MAIL:") + 5).trim();
			gi = new RFC822Name(subname);
		} else if (tempstr.startsWith("URI:")) {
			subname = tempstr.substring(tempstr.indexOf("URI:") + 4).trim();
			gi = new URIName(subname);
		} else if (tempstr.startsWith("DN:")) {
			subname = tempstr.substring(tempstr.indexOf("DN:") + 3).trim();
			gi = new Name(subname);
		} else if (tempstr.startsWith("IP:")) {
			subname = tempstr.substring(tempstr.indexOf("IP:") + 3).trim();
			gi = new IPAddressName(subname);
		} else if (tempstr.startsWith("DNS:")) {
			subname = tempstr.substring(tempstr.indexOf("DNS:") + 4).trim();
			gi = new DNSName(subname);
		} else if (tempstr.startsWith("RID:")) {
			subname = tempstr.substring(tempstr.indexOf("RID:") + 4).trim();
			gi = new OIDName(subname);
		} else {
			throw new IllegalArgumentException(
					"Unsupported GeneralName type & value : " + tempstr);
		}
		nameValue = gi;
	}

	public void setNull() {
		nameValue = null;
	}

	public String toString() {
		return toString(false);
	}

	public String toString(boolean wantMultipleLines) {
		return toString(wantMultipleLines, false);
	}

	public String toString(boolean wantMultipleLines, boolean decodeOctets) {
		if (nameValue == null)
			return "<NULL NAME>";
		return nameValue.toString(wantMultipleLines, decodeOctets);
	}
}
