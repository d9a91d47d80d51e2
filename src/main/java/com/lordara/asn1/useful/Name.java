package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;

import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * This class implements methods to operate Name as specified
 * in X.500 standards.
 * Name is a sequence/list of RDNs. The following sample
 * shows a name object.
 * <PRE>
 * Name {countryName=KR,commonName=Sample User,serialNumber=1234}
 * </PRE>
 * This class provides methods to set and retrieve RDN elements as
 * in the above example.
 * 
 * This class also contains some useful methods to compare names.
 * 
 * <pre>
 * Name ::= CHOICE { // only one possibility for now
 * rdnSequence  RDNSequence
 * }
 * </pre>
 *
 * <pre>
 * RDNSequence ::= SEQUENCE OF RelativeDistinguishedName
 * </pre>
 *
 * <pre>
 * RelativeDistinguishedName ::= SET OF AttributeTypeAndValue
 * </pre>
 *
 * <pre>
 * AttributeTypeAndValue ::= SEQUENCE {
 * type          AttributeType,
 * value         AttributeValue }
 * </pre>
 *
 * <pre>
 * AttributeType ::= OBJECT IDENTIFIER
 * </pre>
 *
 * <pre>
 * AttributeValue ::= ANY DEFINED BY AttributeType
 * </pre>
 *
 * <pre>
 * DirectoryString ::= CHOICE  {
 * teletexString           TeletexString   (SIZE (1..MAX)),
 * printableString         PrintableString (SIZE (1..MAX)),
 * universalString         UniversalString (SIZE (1..MAX)),
 * utf8String              UTF8String      (SIZE (1..MAX)),
 * bmpString               BMPString       (SIZE (1..MAX)) }
 * </pre>
 *
 * @see RDN
 */
public class Name implements ASN1Type, Principal, Cloneable, GeneralNameInterface {
    // attribute object logical name
    /**
     *  Common Name
     */
    final public static ASN1OID CN = new ASN1OID("2.5.4.3");

    /**
     *  Surname
     */
    final public static ASN1OID SURNAME = new ASN1OID("2.5.4.4");

    /**
     *  Serial Number
     */
    final public static ASN1OID SERIAL = new ASN1OID("2.5.4.5");

    /**
     *  Country Name
     */
    final public static ASN1OID C = new ASN1OID("2.5.4.6");

    /**
     *  Locality Name
     */
    final public static ASN1OID L = new ASN1OID("2.5.4.7");

    /**
     *  State or Province Name
     */
    final public static ASN1OID ST = new ASN1OID("2.5.4.8");

    /**
     *  Street Address
     */
    final public static ASN1OID STREET = new ASN1OID("2.5.4.9");

    /**
     *  Organization Name
     */
    final public static ASN1OID O = new ASN1OID("2.5.4.10");

    /**
     *  Organizational Unit Name
     */
    final public static ASN1OID OU = new ASN1OID("2.5.4.11");

    /**
     *  Title
     */
    final public static ASN1OID T = new ASN1OID("2.5.4.12");

    /**
     *  Given Name
     */
    final public static ASN1OID GIVENNAME = new ASN1OID("2.5.4.42");

    /**
     *  Initials
     */
    final public static ASN1OID INITIALS = new ASN1OID("2.5.4.43");

    /**
     *  Generation
     */
    final public static ASN1OID GENERATION = new ASN1OID("2.5.4.44");

    /**
     *  DN Qualifier
     */
    final public static ASN1OID DNQ = new ASN1OID("2.5.4.46");

    /**
     *  PKCS #9 e-mail address
     */
    final public static ASN1OID EMAIL = new ASN1OID("1.2.840.113549.1.9.1");

    /**
     *  User ID
     */
    final public static ASN1OID UID = new ASN1OID("0.9.2342.19200300.100.1.1");

    /**
     *  E-mail address
     */
    final public static ASN1OID MAIL = new ASN1OID("0.9.2342.19200300.100.1.3");

    /**
     *  domain component
     */
    final public static ASN1OID DC = new ASN1OID("0.9.2342.19200300.100.1.25");

    // encoding rule
    final public static String RFC1779 = "RFC1779";
    final public static String RFC2253 = "RFC2253";
    final public static String WHOLE_TO_UTF8 = "WHOLE_TO_UTF8";
    final public static String CANONICAL = "CANONICAL";
    final public static String DIRECTORY_STRING_TO_UTF8 = "DIRECTORY_STRING_TO_UTF8";

    // Variable Declarations
    Vector rdns;

    /**
     * Each cached string has a dirty flag. A cache is reused only when its flag is clear and the
     * string is non-null, so a fresh object (flags false, strings null) still builds it on first
     * call. Every method that changes rdns must call invalidateCaches().
     */
    boolean stringDirty;
    String cachedString;

    boolean rfc1779Dirty;
    String cachedRFC1779Name;

    boolean rfc2253Dirty;
    String cachedRFC2253Name;

    boolean canonicalDirty;
    String cachedCanonicalName;

    /**
     * Constructs Name object using Distinguished Name (DN)
     * information from ASN.1 encoding.<br>
     * For speed efficiency, the bit-string encoding is passed
     * rather than ASN1Type object.
     * @param array bit-string encoding of DN item
     */
    public Name(byte array[]) {
	rdns = new Vector(8);
	decode(new DERDecoder(array));
    }

    /**
     * Constructs Name object using an empty RDNs.
     */
    public Name() {
	rdns = new Vector(8);
    }

    /**
     * Constructs Name object using String format of DN.
     * @param dn  DN 
     */
    public Name(String dn) {
	// A malformed or null dn makes set() throw IllegalArgumentException, so construction fails.
	rdns = new Vector(8);
	set(dn);
    }

    /**
     * Sets every dirty flag so that each string form is rebuilt on its next request.
     */
    private void invalidateCaches() {
	stringDirty = true;
	rfc1779Dirty = true;
	rfc2253Dirty = true;
	canonicalDirty = true;
    }

    /**
     * Appends the RDN to this Name.
     * @param rdn an RDN to append
     */
    public void add(RDN rdn) {
	rdns.addElement(rdn);
	invalidateCaches();
    }

    /**
     * Removes all RDNs from this Name.
     */
    public void clear() {
	rdns.removeAllElements();
	invalidateCaches();
    }

    /**
     * Creates and returns a copy of this object.
     */
    public Object clone() {
	// Each RDN is cloned into the copy rather than shared.
	Name o = new Name();
	for (int i = 0; i < rdns.size(); i++) {
	    o.add((RDN) (((RDN) rdns.elementAt(i)).clone()));
	}
	return o;
    }

    /**
     * Returns the closest parent of the two subject names.
     * If the two names have no common ancestor, this method
     *  returns null.
     * @param  subjectName the other subject name
     */
    public Name commonAncestor(Name subjectName) {
	// rdns is stored most significant first, so matching runs from index 0. Example:
	// [C=KR,O=A,CN=x] and [C=KR,O=A,OU=y] differ at index 2, giving prefix [C=KR,O=A]. A mismatch
	// at index 0 returns null. If one name is a prefix of the other, the shorter name is returned
	// whole.
	Name result;
	// error check
	if (subjectName == null || subjectName.isNullDN() || isNullDN())
	    return null;
	int thisDN = size();
	int otherDN = subjectName.size();
	// check null
	if (thisDN == 0 || otherDN == 0)
	    return null;
	int pos = otherDN;
	if (thisDN < pos)
	    pos = thisDN;
	// find common ancestor
	int i = 0;
	while (i < pos) {
	    if (get(i).equals(subjectName.get(i))) {
		i++;
		// catch position
	    } else {
		if (i == 0)
		    return null;
		break;
	    }
	}

	// i lies within 0..min(size), so getPrefix does not throw here; the catch returns null anyway.
	try {
	    result = getPrefix(i);
	} catch (Exception ex) {
	    return null;
	}
	return result;
    }

    /**
     * Returns a integer value that indicates how the name constrains.
     * @return a integer
     * <pre>
     * 0 indicates that name is the same with this object
     * 1 indicates that this object begins with the RDNs of name
     * 2 indicates that name begins with the RDNs of this object
     * 3 indicates that neither name begins with this object nor the other way round
     * -1 indicates the name couldn't be compared to this object
     * </pre>
     * @param   name   <code>Name</code> object to compare
     */
    public int constrains(GeneralNameInterface name) {
	if (name == null)
	    return -1;
	// Type 4 is what Name.getType() returns, so the cast is to this class.
	if (name.getType() == 4) {
	    Name inputName = (Name) name;
	    if (inputName.equals(this))
		return 0;
	    // Returns 2 when this name is a prefix of the argument and 1 when the argument is a prefix
	    // of this name.
	    return inputName.startsWith(this) ? 2
		    : startsWith(inputName) ? 1
			    : 3;
	} else if (name.getType() == 1) {
	    // For type 1, only the first PKCS #9 e-mail attribute (the same OID as EMAIL) is compared,
	    // through RFC822Name. A value RFC822Name rejects gives -1, and so does a name with no such
	    // attribute.
	    String[] toSearch = get("1.2.840.113549.1.9.1");
	    if (toSearch.length > 0) {
		RFC822Name searchEmail;
		try {
		    searchEmail = new RFC822Name(toSearch[0]);
		} catch (IllegalArgumentException e) {
		    return -1;
		}
		return searchEmail.constrains((RFC822Name) name);
	    }
	}
	return -1;
    }

    /**
     * Decodes a DN item from ASN.1 encoding.
     * @param decoder DER decoder object
     */
    public void decode(ASN1Decoder decoder) {
	// clear contents
	rdns.removeAllElements();
	// decode DN
	int seqLen = decoder.decodeSequenceOf();
	// decode() removes existing RDNs first, so it replaces the contents instead of appending. RDNs
	// keep their encoded order.
	while (!decoder.endOf(seqLen)) {
	    RDN rdn = new RDN();
	    rdn.decode(decoder);
	    rdns.addElement(rdn);
	}
	invalidateCaches();
    }

    /**
     * Returns an enumeration of the RDNs in this name
     */
    public Enumeration elements() {
	return rdns.elements();
    }

    /**
     * Encodes a DN item into ASN.1 encoding.
     * @param encoder DER encoder object
     */
    public void encode(ASN1Encoder encoder) {
	// RDNs are written in stored order, index 0 first.
	int seqLen = encoder.encodeSequenceOf();
	Enumeration e = rdns.elements();
	while (e.hasMoreElements())
	    ((RDN) e.nextElement()).encode(encoder);
	encoder.endOf(seqLen);
    }

    /**
     * Compares with a Name.
     *
     * @return true if names match
     * @param obj a name to compare
     */
    synchronized public boolean equals(Name obj) {
	// An empty name equals only another empty name. Otherwise RDNs are compared position by
	// position, so the same RDNs in a different order are not equal.
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	// case of null
	if (rdns.size() == 0) {
	    if (obj.isNullDN()) {
		return true;
	    } else {
		return false;
	    }
	}

	// compare name
	if (rdns.size() != obj.size()) {
	    return false;
	}

	for (int i = 0; i < rdns.size(); i++) {
	    if (((RDN) rdns.elementAt(i)).equals(obj.get(i)) == false) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Compares with an object.
     *
     * @return true if names match
     * @param obj a name to compare
     */
    public boolean equals(Object obj) {
	// Strings and other Principals are parsed through set(). Text that fails to parse gives false
	// rather than an exception. A GeneralName matches only when it wraps type 4.
	Name target;
	if (obj instanceof Name) {
	    target = (Name) obj;
	} else if (obj instanceof String) {
	    try {
		return equals(new Name((String) obj));
	    } catch (Exception e) {
		return false;
	    }
	} else if (obj instanceof Principal) {
	    try {
		return equals(new Name(((Principal) obj).toString()));
	    } catch (Exception e) {
		return false;
	    }
	} else if (obj instanceof GeneralName) {
	    GeneralName generalName = (GeneralName) obj;
	    if (generalName.getType() != 4) {
		return false;
	    } else {
		obj = generalName.getGeneralNameInterface();
	    }
	    target = (Name) obj;
	} else {
	    return false;
	}
	return equals(target);
    }

    /**
     * Returns an RDN object specified by the index,
     * where the index starts from 0.
     * @param index an int
     */
    public RDN get(int index) {
	return (RDN) rdns.elementAt(index);
    }

    /**
     * Returns an AVA value list specified by the id
     * from this Name object. The id identifies RDN objects
     * in the Name.
     * <PRE>
     * For example:
     * <BR>Name{countryName=KR, organizationName=Example, countryName=US}
     * <BR>get("countryName"); // returns {"KR", "US"}
     * </PRE>
     * @param type attribute OID or attribute name
     */
    public String[] get(String type) {
	// Returns null when type is neither an OID nor a name known to OIDDictionary. Returns an empty
	// array when nothing matches. Values come in stored order, which is the reverse of the text
	// order, and every matching AVA of a multi-valued RDN is included.
	Vector stringValues = new Vector(2);
	String attId;

	// initialize to null string
	String res = null;

	// check if oid input or long name
	if (!ASN1OID.isOID(type))
	    attId = OIDDictionary.getOIDbyName(type);
	else
	    attId = type;

	if (attId == null)
	    return null;

	Enumeration rdnEnum = rdns.elements();
	while (rdnEnum.hasMoreElements()) {
	    RDN rdn = (RDN) rdnEnum.nextElement();
	    Enumeration avaEnum = rdn.elements();
	    while (avaEnum.hasMoreElements()) {
		AVA curAva = (AVA) avaEnum.nextElement();
		if (attId.equals(curAva.getType())) {
		    stringValues.addElement(curAva.getValue());
		}
	    }
	}

	// A known type with no match yields an empty array, never null.
	if (stringValues.size() == 0) {
	    res = "";
	} else {
	    res = null;
	}
	if (res != null) {
	    String[] ret = new String[0];
	    return ret;
	}

	String[] result = new String[stringValues.size()];
	for (int i = stringValues.size() - 1; i >= 0; i--) {
	    result[i] = (String) stringValues.elementAt(i);
	}
	return result;
    }

    /**
     * Returns an encoded form of this object.
     */
    public byte[] getEncoded() {
	// Returns null when encoding throws ASN1Exception.
	byte[] result = null;
	try {
	    DEREncoder encoder = new DEREncoder();
	    encode(encoder);
	    result = encoder.toByteArray();
	} catch (ASN1Exception ex) {
	}
	return result;
    }

    /**
     * Returns the last RDN of this Name.
     * Its semantics is like a getLocalName in DN.
     * @return RDN of last position
     */
    public RDN getLastRDN() {
	// The last stored RDN is the leftmost component of the string form. Vector.lastElement()
	// throws NoSuchElementException on an empty name.
	return (RDN) rdns.lastElement();
    }

    /**
     * Returns this Name in String format.
     */
    public String getName() {
	return this.toString();
    }

    /**
     * Returns the parent of this name.
     * @return parent name
     */
    public Name getParent() {
	// A single-RDN name has no parent and returns null. An empty name yields an empty Name.
	// Otherwise the result is a copy without the last RDN, e.g. [C=KR,O=A,CN=x] gives [C=KR,O=A].
	Name result = new Name();
	if (rdns.size() == 1)
	    return null;
	for (int i = 0; i < rdns.size() - 1; i++) {
	    result.add((RDN) (((RDN) rdns.elementAt(i)).clone()));
	}
	return result;
    }

    /**
     * @return Name constructed from the first 'length' RDNs of this Name
     */
    public Name getPrefix(int length) {

	// length may equal size(), which returns a full copy; 0 returns an empty Name.
	if (length < 0 || length > rdns.size())
	    throw new ArrayIndexOutOfBoundsException();

	Name name = new Name();

	for (int i = 0; i < length; i++)
	    name.add((RDN) (((RDN) rdns.elementAt(i)).clone()));

	return name;
    }

    /**
     * Returns a String form of this name according to
     * the RFC 1779.
     */
    public String getRFC1779Name() {
	// RDNs are joined in reverse stored order with ','. For an empty name the flag is left set, so
	// "" is rebuilt on each call.
	if (!rfc1779Dirty && cachedRFC1779Name != null)
	    return cachedRFC1779Name;

	if (rdns.size() == 0) {
	    cachedRFC1779Name = "";
	} else {
	    StringBuffer dnStr = new StringBuffer(80);
	    for (int i = rdns.size() - 1; i >= 0; i--) {
		dnStr.append(((RDN) rdns.elementAt(i)).toRFC1779String());
		if (i > 0)
		    dnStr.append(',');
	    }
	    cachedRFC1779Name = new String(dnStr);
	    rfc1779Dirty = false;
	}
	return cachedRFC1779Name;
    }

    /**
     * Returns a String form of this name which can be used
     * as canonical names according to RFC 2253.
     * RFC 2253 doesn't make any difference between RFC 2253
     * DN format and a Canonical DN format. It simply defines that
     * Canonical DN is built by converting upper case Latin to
     * lower case. 
     */
    public String getRFC2253CanonicalName() {
	// Built the same way as getRFC2253Name(), then lowercased. hashCode() depends on this string.
	if (!canonicalDirty && cachedCanonicalName != null)
	    return cachedCanonicalName;

	if (rdns.size() == 0) {
	    cachedCanonicalName = "";
	} else {
	    StringBuffer dnStr = new StringBuffer(80);
	    for (int i = rdns.size() - 1; i >= 0; i--) {
		dnStr.append(((RDN) rdns.elementAt(i)).toRFC2253String());
		if (i > 0)
		    dnStr.append(',');
	    }
	    cachedCanonicalName = new String(dnStr).toLowerCase(Locale.ENGLISH);
	    canonicalDirty = false;
	}
	return cachedCanonicalName;
    }

    /**
     * Returns a String form of this name according to
     * the RFC 2253.
     */
    public String getRFC2253Name() {
	if (!rfc2253Dirty && cachedRFC2253Name != null)
	    return cachedRFC2253Name;

	if (rdns.size() == 0) {
	    cachedRFC2253Name = "";
	} else {
	    StringBuffer dnStr = new StringBuffer(80);
	    for (int i = rdns.size() - 1; i >= 0; i--) {
		dnStr.append(((RDN) rdns.elementAt(i)).toRFC2253String());
		if (i > 0)
		    dnStr.append(',');
	    }
	    cachedRFC2253Name = new String(dnStr);
	    rfc2253Dirty = false;
	}
	return cachedRFC2253Name;
    }

    /**
     * @return Name constructed from RDNs of this Name starting
     *     with the 'start' RDNs from this Name
     * @param start<br>
     *     indicates the starting position for the new Name, from 0
     *     (inclusive). rdns[start] is included
     */
    public Name getSuffix(int start) {

	// start equal to size() yields an empty Name.
	if (start < 0 || start > rdns.size())
	    throw new ArrayIndexOutOfBoundsException();

	Name name = new Name();

	for (int j = start; j < rdns.size(); j++)
	    name.add((RDN) (((RDN) rdns.elementAt(j)).clone()));

	return name;
    }

    /**
     * Returns the type of this name.
     */
    public int getType() {
	// 4 is the directoryName alternative of the X.509 GeneralName CHOICE; constrains() and
	// GeneralName checks rely on it.
	return 4;
    }

    /**
     * Returns the hash code of the canonical RFC 2253 form.
     */
    public int hashCode() {
	return getRFC2253CanonicalName().hashCode();
    }

    /**
     * Checks if this Name is NULL
     * @return <code>true</code> if Name is NULL
     *         <code>false</code> otherwise
     */
    public boolean isNullDN() {
	return (rdns.size() > 0) ? false : true;
    }

    /** 
     * Checks whether this name begins with the RDNs of the given name.
     * @param obj
     * @return boolean
     */
    private synchronized boolean startsWith(Name obj) {

	// An empty name is a prefix of every name. An empty name starts only with another empty name.
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	// case when obj is a null DN
	if (obj.isNullDN())
	    return true;
	if (isNullDN())
	    return false;
	if (size() < obj.size())
	    return false;
	for (int i = 0; i < obj.size(); i++) {
	    RDN rdn = obj.get(i);
	    if ((get(i)).equals(rdn) == false) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Sets the Name object using the DNstring format.
     * @param dn DN text string
     */
    public void set(String dn) {
	// Splits on ',' or ';' outside double quotes. A backslash protects the next character.
	Vector rdnStr = new Vector(8);
	try {
	    boolean between = false;
	    int pos = 0;

	    for (int i = 0; i < dn.length(); i++) {
		// Skipping the escaped character keeps an escaped separator or quote inside the value.
		if (dn.charAt(i) == '\\') {
		    i++;
		} else if (dn.charAt(i) == '"') {
		    between = !between;
		} else if ((dn.charAt(i) == ',' || dn.charAt(i) == ';')
					&& between == false) {
		    String tmpstr = dn.substring(pos, i).trim();
		    if (tmpstr.length() == 0)
			throw new IOException(
					"There's empty RDN in \"" + dn + "\"");
		    rdnStr.addElement(new RDN(tmpstr));
		    pos = i + 1;
		}
	    }

	    // A trailing separator leaves pos equal to the length, so no empty RDN is added. An empty
	    // dn yields no RDNs.
	    if (pos < dn.length()) {
		String substr = dn.substring(pos).trim();
		if (substr.length() == 0)
		    throw new IOException(
				    "There's empty RDN in \"" + dn + "\"");
		rdnStr.addElement(new RDN(substr));
	    }

	    // Parsed order is reversed. "CN=a,O=b,C=KR" is stored as [C=KR,O=b,CN=a]. rdns is replaced
	    // only after the whole string parses, so a failed set() leaves the old contents.
	    rdns = new Vector(rdnStr.size() + 2);
	    for (int i = rdnStr.size() - 1; i >= 0; i--) {
		RDN rdn = (RDN) rdnStr.elementAt(i);
		rdns.addElement(rdn);
	    }
	    invalidateCaches();
	} catch (Exception ex) {
	    // Every parse failure, including a null dn, surfaces as IllegalArgumentException.
	    throw new IllegalArgumentException(ex.toString());
	}
    }

    /**
     * Sets forcely all the DDString encoding rule.
     * RFC 1779 or RFC 2253
     * @param rule encoding rule
     */
    public void setEncodingRule(String rule) {

	int i;

	// The rule is handed to every RDN. Caches are cleared because the string forms depend on it.
	for (i = 0; i < rdns.size(); i++) {
	    ((RDN) rdns.elementAt(i)).setEncodingRule(rule);
	}
	invalidateCaches();
    }

    /**
     * Returns the number of RDNs in Name.
     */
    public int size() {
	return rdns.size();
    }

    /**
     * 
     * @see com.lordara.asn1.useful.GeneralNameInterface#subtreeDepth()
     */
    public int subtreeDepth() {
	// An empty name has depth 0; otherwise the depth is the RDN count.
	return (isNullDN()) ? 0 : size();
    }

    /**
     * Returns this Name in String format.
     */
    public String toString() {
	if (!stringDirty && cachedString != null)
	    return cachedString;

	if (rdns.size() == 0) {
	    cachedString = "";
	} else {
	    StringBuffer dnStr = new StringBuffer(80);
	    for (int i = rdns.size() - 1; i >= 0; i--) {
		dnStr.append(((RDN) rdns.elementAt(i)).toString());
		if (i > 0)
		    dnStr.append(',');
	    }
	    cachedString = new String(dnStr);
	    stringDirty = false;
	}
	return cachedString;
    }

    /**
     * @param canonical whether the name should be formatted using the canonical format defined by RFC2253
     */
    public String toString(boolean canonical) {
        return toString(canonical, false);
    }
    
    /**
     * @see com.lordara.asn1.useful.GeneralNameInterface#toString(boolean, boolean)
     */
    public String toString(boolean canonical, boolean prefix) {
        String name = canonical ? getRFC2253CanonicalName() : toString();
        // The "DirectoryName: " prefix marks the GeneralName alternative.
        return prefix ? "DirectoryName: " + name : name;
    }

}
