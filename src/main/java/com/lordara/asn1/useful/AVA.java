/*
 * Holds one attribute type and value pair of a distinguished name: an ASN1OID type plus either a
 * text value or, when the value is not a string type, its raw encoded bytes. set parses text such
 * as "CN=Foo" or "OID.1.2.3=#0A1B" into these fields, and decode and encode move them to and from
 * an ASN.1 SEQUENCE. resolveStringTag picks the string tag lazily, from a per-OID table or from
 * the value itself, and both encode and the text renderings depend on it. toString,
 * toRFC2253String, toRFC1779String and toRFC2253CanonicalString render the pair, and equals and
 * hashCode compare through the canonical form.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1StringFactory;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.Properties;

/**
 * Cloneable through the overridden clone, which copies each array field so the copy shares no
 * mutable state with this instance.
 */
public class AVA extends ASN1Object implements Cloneable {
    /**
     * Shared by all instances and only read after the static block fills it; an OID missing from
     * it makes resolveStringTag pick a tag from the value text alone.
     */
    static Properties stringTypes = new Properties();

    /**
     * Attribute type; replaced whole by set and decode rather than mutated.
     */
    protected ASN1OID oid;
    /**
     * Text form of the value; null whenever rawValue holds a binary value.
     */
    protected String value;
    /**
     * Non-null only for a value that is not a string type; when set, encode writes these bytes
     * as-is and every text rendering falls back to hex.
     */
    protected byte[] rawValue;
    /**
     * One-element array holding the string tag, -1 until resolveStringTag or setEncodingRule fills
     * it; passed by reference to ASN1Any.decodeAsString.
     */
    protected int[] encodingTag;

    // String type used for each attribute type OID when encoding its value
    static {
        stringTypes.setProperty("2.5.4.3", "DIRECTORYSTRING");
        stringTypes.setProperty("2.5.4.4", "DIRECTORYSTRING");
        stringTypes.setProperty("2.5.4.5", "PRINTABLESTRING");
        stringTypes.setProperty("2.5.4.6", "PRINTABLESTRING");
        stringTypes.setProperty("2.5.4.7", "DIRECTORYSTRING");
        stringTypes.setProperty("2.5.4.8", "DIRECTORYSTRING");
        stringTypes.setProperty("2.5.4.9", "DIRECTORYSTRING");
        stringTypes.setProperty("2.5.4.10", "DIRECTORYSTRING");
        stringTypes.setProperty("2.5.4.11", "DIRECTORYSTRING");
        stringTypes.setProperty("2.5.4.12", "DIRECTORYSTRING");
        stringTypes.setProperty("2.5.4.42", "DIRECTORYSTRING");
        stringTypes.setProperty("2.5.4.43", "DIRECTORYSTRING");
        stringTypes.setProperty("2.5.4.44", "DIRECTORYSTRING");
        stringTypes.setProperty("2.5.4.46", "PRINTABLESTRING");
        stringTypes.setProperty("1.2.840.113549.1.9.1", "IA5STRING");
        stringTypes.setProperty("1.2.840.113549.1.9.2", "PKCS9STRING");
        stringTypes.setProperty("1.2.840.113549.1.9.8", "PKCS9DIRECTORYSTRING");
        stringTypes.setProperty("1.3.6.1.5.5.7.9.2", "PKCS9DIRECTORYSTRING");
        stringTypes.setProperty("1.3.6.1.5.5.7.9.3", "PRINTABLESTRING");
        stringTypes.setProperty("1.3.6.1.5.5.7.9.4", "PRINTABLESTRING");
        stringTypes.setProperty("1.3.6.1.5.5.7.9.5", "PRINTABLESTRING");
        stringTypes.setProperty("0.9.2342.19200300.100.1.1", "DIRECTORYSTRING");
        stringTypes.setProperty("0.9.2342.19200300.100.1.3", "IA5STRING");
        stringTypes.setProperty("0.9.2342.19200300.100.1.25", "IA5STRING");
    }

    /**
     * Starts with an empty OID, no value and an unresolved tag, so set or decode must run before
     * any rendering or encoding.
     */
    public AVA() {
        this.oid = new ASN1OID();
        this.value = null;
        this.encodingTag = new int[1];
        this.encodingTag[0] = -1;
        this.dirty = true;
    }

    /**
     * Parses s through set, which throws IllegalArgumentException on malformed input.
     */
    public AVA(String s) {
        this();
        this.set(s);
    }

    /**
     * The OID string is handed to ASN1OID as given; the tag stays unresolved until first needed.
     */
    public AVA(String OID, String value) {
        this.oid = new ASN1OID(OID);
        this.value = new String(value);
        this.encodingTag = new int[1];
        this.encodingTag[0] = -1;
        this.dirty = true;
    }

    /**
     * Renders typeName=value, used by both toRFC2253String and toString with different type names.
     */
    private String toKeyValueString(String typeName) {
        String result = null;
        StringBuffer buf = new StringBuffer(64);
        buf.append(typeName);
        buf.append('=');
        // A type name starting with a digit has no symbolic name, so the value is written as #
        // plus the hex of its DER string encoding, built here when no raw bytes exist.
        if (this.rawValue != null || '0' <= buf.charAt(0) && buf.charAt(0) <= '9') {
            byte[] encodedString = this.rawValue;
            if (encodedString == null) {
                DEREncoder d = new DEREncoder();
                try {
                    this.resolveStringTag();
                    ASN1Any.encodeAsString(d, this.value, this.encodingTag[0]);
                    encodedString = d.toByteArray();
                } catch (ASN1Exception e) {
                    // An encoding failure surfaces as an unchecked IllegalArgumentException naming
                    // the value.
                    throw new IllegalArgumentException(new StringBuffer().append("Failed to encode String : ").append(this.value).toString());
                }
            }
            buf.append('#');
            byte[] bytes = encodedString;
            int n = bytes.length;
            int n2 = 0;
            while (n2 < n) {
                byte b = bytes[n2];
                // The mask matters because b is sign-extended to int before the shift: for byte
                // 0xFF, b >>> 4 is 0x0FFFFFFF, and & 15 gives 15, so the pair prints "FF".
                buf.append("0123456789ABCDEF".charAt((b >>> 4) & 15));
                buf.append("0123456789ABCDEF".charAt( b & 15));
                ++n2;
            }
        } else {
            // Text path: start and end bound the span left after trimming carriage returns and
            // line feeds from both ends.
            char[] chars = this.value.toCharArray();
            int start = 0;
            while (start < chars.length && (chars[start] == '\n' || chars[start] == '\r')) {
                ++start;
            }
            int end = chars.length - 1;
            while (end >= 0 && (chars[end] == '\n' || chars[end] == '\r')) {
                --end;
            }
            // Only CR and LF fall outside start..end, so the unmasked shift stays in range: a line
            // feed (10) becomes "\0A".
            for (int i = 0; i < chars.length; i++) {
                // leading and trailing line breaks are written as hex escapes
                if (i < start || i > end) {
                    buf.append('\\');
                    buf.append("0123456789ABCDEF".charAt( chars[i] >>> 4));
                    buf.append("0123456789ABCDEF".charAt(chars[i] & 15));
                    continue;
                }
                // Characters from the special set inside the span get a preceding backslash, e.g.
                // "a,b" becomes "a\,b".
                if (",+=\n<>#;".indexOf(chars[i]) >= 0) {
                    buf.append('\\');
                }
                buf.append(chars[i]);
            }
        }
        result = new String(buf);
        return result;
    }

    /**
     * Fills the tag once: a value of 0 or -1 means unset, and a tag already set by decode, set or
     * setEncodingRule is kept as is.
     */
    private void resolveStringTag() {
        if (this.encodingTag[0] <= 0) {
            String alg = stringTypes.getProperty(this.oid.get());
            if (alg == null) {
                // With no table entry the factory chooses a tag from the value alone; otherwise
                // the table's type name guides the choice.
                this.encodingTag[0] = ASN1StringFactory.identifyStringTag(this.value);
            } else {
                this.encodingTag[0] = ASN1StringFactory.identifyStringTag(alg, this.value);
            }
        }
    }

    private String getOidName() {
        return this.oid.getName();
    }

    /**
     * Seven attribute types have short names here; any other OID falls through to the prefixed
     * dotted form.
     */
    private String getRFC1779TypeName() {
        if (this.oid.equals(Name.CN)) {
            return "CN";
        }
        if (this.oid.equals(Name.L)) {
            return "L";
        }
        if (this.oid.equals(Name.ST)) {
            return "ST";
        }
        if (this.oid.equals(Name.O)) {
            return "O";
        }
        if (this.oid.equals(Name.OU)) {
            return "OU";
        }
        if (this.oid.equals(Name.C)) {
            return "C";
        }
        if (this.oid.equals(Name.STREET)) {
            return "STREET";
        }
        // The "OID." prefix is what makes toRFC1779String switch to the hex form.
        return new StringBuffer().append("OID.").append( this.oid.get()).toString();
    }

    /**
     * Same as getRFC1779TypeName but also knows DC and UID, and returns a bare dotted OID for the
     * rest, whose leading digit triggers hex output in the callers.
     */
    private String getRFC2253TypeName() {
        if (this.oid.equals(Name.CN)) {
            return "CN";
        }
        if (this.oid.equals(Name.L)) {
            return "L";
        }
        if (this.oid.equals(Name.ST)) {
            return "ST";
        }
        if (this.oid.equals(Name.O)) {
            return "O";
        }
        if (this.oid.equals(Name.OU)) {
            return "OU";
        }
        if (this.oid.equals(Name.C)) {
            return "C";
        }
        if (this.oid.equals(Name.STREET)) {
            return "STREET";
        }
        if (this.oid.equals(Name.DC)) {
            return "DC";
        }
        if (this.oid.equals(Name.UID)) {
            return "UID";
        }
        // A bare dotted string such as "1.2.3" begins with a digit, which the callers test for.
        return this.oid.get();
    }

    /**
     * Deep copy: the OID, the tag array and both byte arrays are cloned, so changing the copy
     * never affects this instance.
     */
    @Override
    public Object clone() {
        try {
            // The copy keeps dirty true from the constructor, so its copied encoded bytes are
            // rebuilt on its first getEncoded call.
            AVA copy = new AVA();
            copy.oid = (ASN1OID) this.oid.clone();
            copy.value = this.value != null ? new String(this.value) : null;
            copy.encodingTag = (int[]) this.encodingTag.clone();
            copy.rawValue = this.rawValue != null ? (byte[]) this.rawValue.clone() : null;
            copy.encoded = this.encoded != null ? (byte[]) this.encoded.clone() : null;
            return copy;
        }
        catch (Throwable t) {
            // sneakyThrow rethrows any failure unchanged without declaring a checked exception.
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads a SEQUENCE holding an OID and one value; offset marks the sequence start so endOf can
     * close it.
     */
    @Override
    public void decode(ASN1Decoder dec) {
        int offset = dec.decodeSequence();
        this.oid = dec.decodeObjectIdentifier();
        // The next tag decides the form: string tags are decoded to text with the tag kept in
        // encodingTag, and anything else is kept as raw bytes; exactly one of value and rawValue
        // is left non-null.
        if (ASN1StringFactory.isString(dec.peekNextTag())) {
            this.value = ASN1Any.decodeAsString(dec, this.encodingTag);
            this.rawValue = null;
        } else {
            this.rawValue = dec.decodeAnyAsByteArray();
            this.value = null;
        }
        dec.endOf(offset);
    }

    /**
     * Writes the mirror of decode: SEQUENCE of OID then value.
     */
    @Override
    public void encode(ASN1Encoder enc) {
        int offset = enc.encodeSequence();
        enc.encodeObjectIdentifier(this.oid);
        // Raw bytes win over text, so a binary value is re-encoded exactly as it was read or
        // parsed.
        if (this.rawValue != null) {
            enc.encodeAny(this.rawValue);
        } else {
            // The tag must be resolved before encoding, since encodingTag may still be -1 after
            // construction or set.
            this.resolveStringTag();
            ASN1Any.encodeAsString(enc, this.value, this.encodingTag[0]);
        }
        enc.endOf(offset);
    }

    /**
     * Two AVAs are equal when their canonical strings match, so case, whitespace runs and trimmed
     * ends do not matter; "CN=Foo  Bar" equals "cn=foo bar".
     */
    public boolean equals(AVA ava) {
        if (ava == null) {
            return false;
        }
        return this.toRFC2253CanonicalString().equals(ava.toRFC2253CanonicalString());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AVA)) {
            return false;
        }
        return this.equals((AVA) o);
    }

    /**
     * rawValue is set only for binary values, so call this when isBinary returns true.
     */
    public byte[] getBinaryValue() throws CloneNotSupportedException {
        return (byte[]) this.rawValue.clone();
    }

    public String getType() {
        return this.oid.get();
    }

    public String getTypeName() {
        return this.oid.getName();
    }

    /**
     * Returns a copy of the text; value is null for binary AVAs, see isBinary.
     */
    public String getValue() {
        return new String(this.value);
    }

    /**
     * Hashes the same canonical string equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return this.toRFC2253CanonicalString().hashCode();
    }

    public boolean isBinary() {
        return this.rawValue != null;
    }

    /**
     * Parses TYPE=VALUE. The type is read up to the first '=', mapped from a keyword or dotted
     * OID, then the value is read as hex (#...), as a quoted string, or as plain text up to a
     * separator; dirty is set once parsing finishes.
     */
    public void set(String str) {
        boolean quoted;

        try {
            StringReader in = new StringReader(str);
            StringBuffer oidStr = new StringBuffer(str.length());
            // Runs only until the first '='; every path that finds it ends in a break, and
            // reaching end of input first throws.
            while (true) {
                int read = in.read();
                if (read == -1) {
                    throw new IllegalArgumentException("Incorrect Value");
                }
                if ((char) read != '=') {
                    oidStr.append( (char) read);
                    continue;
                }
                ASN1OID oid = null;
                // Keywords match case-insensitively with surrounding spaces ignored, so " cn "
                // maps to Name.CN.
                String strOID = oidStr.toString().toUpperCase().trim();
                if (strOID.equals("CN")) {
                    oid = Name.CN;
                } else if (strOID.equals("OU")) {
                    oid = Name.OU;
                } else if (strOID.equals("O")) {
                    oid = Name.O;
                } else if (strOID.equals("C")) {
                    oid = Name.C;
                } else if (strOID.equals("DC")) {
                    oid = Name.DC;
                } else if (strOID.equals("SERIAL") || strOID.equals("SERIALNUMBER")) {
                    oid = Name.SERIAL;
                } else if (strOID.equals("UID")) {
                    oid = Name.UID;
                } else if (strOID.equals("L")) {
                    oid = Name.L;
                } else if (strOID.equals("S") || strOID.equals("ST")) {
                    oid = Name.ST;
                } else if (strOID.equals("STREET")) {
                    oid = Name.STREET;
                } else if (strOID.equals("T")) {
                    oid = Name.T;
                } else if (strOID.equals("GIVENNAME")) {
                    oid = Name.GIVENNAME;
                } else if (strOID.equals("INITIALS")) {
                    oid = Name.INITIALS;
                } else if (strOID.equals("GENERATION")) {
                    oid = Name.GENERATION;
                } else if (strOID.equals("DNQ") || strOID.equals("DNQUALIFIER")) {
                    oid = Name.DNQ;
                } else if (strOID.equals("SURNAME") || strOID.equals("SN")) {
                    oid = Name.SURNAME;
                } else if (strOID.equals("MAIL")) {
                    oid = Name.MAIL;
                } else if (strOID.equals("EMAILADDRESS") || strOID.equals("EMAIL")) {
                    oid = Name.EMAIL;
                } else {
                    if (strOID.startsWith("OID.")) {
                        strOID = strOID.substring(4);
                    }
                    if (!ASN1OID.isOID(strOID)) {
                        String oidByName = OIDDictionary.getOIDbyName(strOID);
                        if (oidByName == null) {
                            throw new IllegalArgumentException( new StringBuffer().append("Invalid OID : ").append(strOID).toString());
                        }
                        strOID = oidByName;
                    }
                    oid = new ASN1OID(strOID);
                }
                this.oid = oid;
                StringBuffer valueStr = new StringBuffer();
                char ch;
                // Skips spaces and line feeds after '='.
                do {
                    ch = (char) in.read();
                } while (ch == ' ' || ch == '\n') ;
                if (ch == '\uffff') {
                    throw new IllegalArgumentException("Incorrect AVA");
                }
                quoted = ch == '\"';
                // Hex form: digits are consumed up to the end or a '+', ',', ';' or '>' separator,
                // and input past the separator is ignored.
                if (ch == '#') {
                    ByteArrayOutputStream hexstr = new ByteArrayOutputStream();
                    int digitCount = 0;
                    byte current = 0;
                    String hex = "0123456789ABCDEF";
                    int hexRead;
                    while ((hexRead = in.read()) != -1 && (char) hexRead != '+' && (char) hexRead != ',' && (char) hexRead != ';' && (char) hexRead != '>') {
                        int result = hex.indexOf(Character.toUpperCase((char) hexRead));
                        if (result == -1) {
                            throw new IllegalArgumentException(new StringBuffer().append("Invalid Hexa Digit : ").append((char) hexRead).toString());
                        }
                        // Each odd-numbered digit completes a byte: "#0A1B" gives 0x0A then 0x1B.
                        if (digitCount % 2 == 1) {
                            current = (byte) (current * 16 + (byte) result);
                            hexstr.write(current);
                        } else {
                            current = (byte) result;
                        }
                        ++digitCount;
                    }
                    // Empty or odd-length hex is rejected before any bytes are used.
                    if (digitCount == 0) {
                        throw new IllegalArgumentException("Zero hex digits");
                    }
                    if (digitCount % 2 == 1) {
                        throw new IllegalArgumentException("Odd number of hex digits");
                    }
                    this.rawValue = hexstr.toByteArray();
                    // If the bytes decode as a string the AVA becomes a text value; otherwise it
                    // stays binary with value null.
                    try {
                        this.value = ASN1Any.decodeAsString(new BERDecoder(this.rawValue), this.encodingTag);
                        this.rawValue = null;
                    } catch (ASN1Exception e) {
                        this.value = null;
                    }
                    break;
                }
                String vv;
                // Quoted form: characters are collected up to the closing quote, and reaching end
                // of input first throws.
                if (quoted) {
                    int next = in.read();
                    ch = (char) next;
                    if (next == -1) {
                        throw new IllegalArgumentException("String did not end in Quote");
                    }
                    // After a backslash, a quote, backslash or special character is taken
                    // literally; anything else must start two hex digits, so \41 becomes (4 * 16 +
                    // 1) = 65, the character 'A'.
                    while (ch != '\"') {
                        if (ch == '\\') {
                            int escaped = in.read();
                            ch = (char) escaped;
                            if (escaped == -1) {
                                throw new IllegalArgumentException("Quoted string did not end in quote");
                            }
                            // anything but a quote, backslash or special character is a two-digit hex escape
                            if (ch != '\\' && ch != '\"' && ",+=\n<>#;".indexOf(ch) < 0) {
                                char high = Character.toUpperCase(ch);
                                if ("0123456789ABCDEF".indexOf(high) < 0) {
                                    throw new IllegalArgumentException("Invalid escaped character");
                                }
                                int lowRead = in.read();
                                if (lowRead == -1) {
                                    throw new IllegalArgumentException("Quoted string did not end in quote");
                                }
                                char low = Character.toUpperCase((char) lowRead);
                                if ("0123456789ABCDEF".indexOf(low) < 0) {
                                    throw new IllegalArgumentException("Invalid escaped character");
                                }
                                ch = (char) ("0123456789ABCDEF".indexOf(high) * 16 + "0123456789ABCDEF".indexOf(low));
                            }
                        }
                        valueStr.append(ch);
                        next = in.read();
                        ch = (char) next;
                        if (next == -1) {
                            throw new IllegalArgumentException("String did not end in Quote");
                        }
                    }
                    // Only spaces and line feeds may follow the closing quote; any other
                    // character, even a separator, throws.
                    int trailing;
                    do {
                        trailing = in.read();
                    } while (trailing != -1 && ((char) trailing == '\n' || (char) trailing == ' '));
                    if (trailing != -1) {
                        throw new IllegalArgumentException("AVA had characters other than white space after terminating quote");
                    }
                    this.rawValue = null;
                    vv = valueStr.toString();
                } else {
                    // Unquoted form: same escapes as the quoted form, read until end of input or
                    // the first '+', ';', ',' or '>'; that separator is consumed and the rest of
                    // the input ignored.
                    while (true) {
                        if (ch == '\\') {
                            int escaped = in.read();
                            ch = (char) escaped;
                            if (escaped == -1) {
                                throw new IllegalArgumentException("Invalid escape character");
                            }
                            if (ch != '\\' && ch != '\"' && ",+=\n<>#;".indexOf(ch) < 0) {
                                char high = Character.toUpperCase(ch);
                                if ("0123456789ABCDEF".indexOf(high) < 0) {
                                    throw new IllegalArgumentException("Invalid escaped character");
                                }
                                int lowRead = in.read();
                                if (lowRead == -1) {
                                    throw new IllegalArgumentException("Invalid escaped character");
                                }
                                char low = Character.toUpperCase((char) lowRead);
                                if ("0123456789ABCDEF".indexOf(low) < 0) {
                                    throw new IllegalArgumentException("Invalid escaped character");
                                }
                                ch = (char) ("0123456789ABCDEF".indexOf(high) * 16 + "0123456789ABCDEF".indexOf(low));
                            }
                        }
                        valueStr = valueStr.append(ch);
                        int next = in.read();
                        ch = (char) next;
                        if (next == -1 || ch == '+' || ch == ';' || ch == ',' || ch == '>') {
                            this.rawValue = null;
                            vv = valueStr.toString();
                            break;
                        }
                    }
                }
                // Both text forms are trimmed, so leading and trailing spaces inside quotes are
                // also dropped.
                this.value = vv.trim();
                break;
            }
        }
        catch (IOException e) {
            throw new IllegalArgumentException(new StringBuffer().append("Illegal AVA : ").append(str).toString());
        }
        // Marks the cached encoding stale for getEncoded.
        this.dirty = true;
    }

    /**
     * Only sets the tag; unknown rule names and OIDs without a DIRECTORYSTRING or
     * PKCS9DIRECTORYSTRING entry leave it as it was.
     */
    public void setEncodingRule(String rule) {
        if (rule.equals("WHOLE_TO_UTF8")) {
            this.encodingTag[0] = 12;
        } else if (rule.equals("DIRECTORY_STRING_TO_UTF8")) {
            // The rule applies only when the OID's table entry is one of the two directory string
            // types; for others, such as PRINTABLESTRING, the tag stays as it was.
            String tmp = stringTypes.getProperty(this.oid.get());
            if (tmp != null) {
                if (tmp.equals("DIRECTORYSTRING")) {
                    this.encodingTag[0] = 12;
                } else if (tmp.equals("PKCS9DIRECTORYSTRING")) {
                    this.encodingTag[0] = 12;
                }
            }
        }
    }

    /**
     * Renders for RFC 1779: types without a short name get hex values, other text is quoted when
     * needed and backslash-escaped.
     */
    public String toRFC1779String() {
        boolean prefix=false;
        boolean needsQuotes = false;
        int index = 0;
        StringBuffer buf = new StringBuffer(64);
        String typeName = this.getRFC1779TypeName();
        if (typeName.startsWith("OID.")) {
            prefix = true;
        }
        buf.append(typeName);
        buf.append('=');
         // The hex form is used for binary values and for "OID." types; a text value under an
         // "OID." type is first DER-encoded with its resolved tag.
         if (this.rawValue != null || prefix) {
            byte[] encodedString = this.rawValue;
            buf.append('#');
            if (prefix) {
                DEREncoder d = new DEREncoder();
                try {
                    this.resolveStringTag();
                    ASN1Any.encodeAsString(d, this.value, this.encodingTag[0]);
                    encodedString = d.toByteArray();
                } catch (ASN1Exception e) {
                    throw new IllegalArgumentException(new StringBuffer().append("Failed to encode String : ").append(this.value).toString());
                }
            }
            byte bytes[] =encodedString;
            int n2 = bytes.length;
            for (index = 0; index < n2; index++) {
                byte b = bytes[index];
                buf.append("0123456789ABCDEF".charAt((b >>> 4) & 15));
                buf.append("0123456789ABCDEF".charAt(b & 15));
            }
        } else {
            int i;
            char[] chars = this.value.toCharArray();
            // Checks each of the eight special characters; any one present forces quoting.
            for (i = 0; i < 8; i++) {
                if (this.value.indexOf(",+=\n<>#;".charAt(i)) < 0) continue;
                needsQuotes = true;
                break;
            }
            i = this.value.length() - 1;
            // A value starting or ending with a space or line feed is also quoted so those
            // characters survive, e.g. " x" becomes "\" x\"".
            if (!needsQuotes && (this.value.charAt( 0) == ' ' || this.value.charAt(0) == '\n' || this.value.charAt(i) == ' ' || this.value.charAt(i) == '\n')) {
                needsQuotes = true;
            }
            if (needsQuotes) {
                buf.append('\"');
            }
            // index is still 0 here, so the whole value is copied, with only backslash and double
            // quote escaped.
            for (i = index; i < this.value.length(); i++) {
                char ch = this.value.charAt(i);
                if (ch == '\\' || ch == '\"') {
                    buf.append('\\');
                }
                buf.append(ch);
            }
            if (needsQuotes) {
                buf.append('\"');
            }
        }
        return new String(buf);
    }

    /**
     * Builds the comparison key for equals and hashCode: RFC 2253 type name, then either hex of
     * the encoded value or normalized text, all folded to lower case.
     */
    public String toRFC2253CanonicalString() {
        StringBuffer buf = new StringBuffer(64);
        buf.append(this.getRFC2253TypeName());
        buf.append('=');
        // Same hex rule as toKeyValueString: binary values and unnamed types both end up as # plus
        // hex digits.
        if (this.rawValue != null || '0' <= buf.charAt(0) && buf.charAt(0) <= '9') {
            byte[] encodedString = this.rawValue;
            if (encodedString == null) {
                DEREncoder d = new DEREncoder();
                try {
                    this.resolveStringTag();
                    ASN1Any.encodeAsString(d, this.value, this.encodingTag[0]);
                    encodedString = d.toByteArray();
                } catch (ASN1Exception e) {
                    throw new IllegalArgumentException(new StringBuffer().append("Failed to encode String : ").append(this.value).toString());
                }
            }
            buf.append('#');
            byte bytes[] = encodedString;
            for (int i = 0; i < bytes.length; i++) {
                byte b = bytes[i];
                buf.append("0123456789ABCDEF".charAt((b >>> 4) & 15));
                buf.append("0123456789ABCDEF".charAt( b & 15));
            }
        } else {
            char[] chars = this.value.toCharArray();
            int start = 0;
            int inSpace = 0;
            // Unlike toKeyValueString this trims any Character.isWhitespace, not just CR and LF.
            while (start < chars.length && Character.isWhitespace(chars[start])) {
                ++start;
            }
            int end = chars.length - 1;
            while (end >= 0 && Character.isWhitespace(chars[end])) {
                --end;
            }
            // runs of inner whitespace collapse to their first character
            for (int i = start; i <= end; ++i) {
                char ch = chars[i];
                if (Character.isWhitespace(ch)) {
                    if (inSpace != 0) continue;
                    buf.append(ch);
                    inSpace = 1;
                    continue;
                }
                if (",+=\n<>#;".indexOf(ch) >= 0) {
                    buf.append('\\');
                }
                buf.append(ch);
                inSpace = 0;
            }
        }
        // Folding to upper then lower case under Locale.US keeps the result independent of the
        // default locale.
        return buf.toString().toUpperCase(Locale.US).toLowerCase(Locale.US);
    }

    /**
     * Type names here are short names or bare dotted OIDs, so unnamed types get hex values.
     */
    public String toRFC2253String() {
        return this.toKeyValueString(this.getRFC2253TypeName());
    }

    /**
     * Uses the OID's own name as the type; if that name begins with a digit the value is shown in
     * hex.
     */
    @Override
    public String toString() {
        return this.toKeyValueString(this.getOidName());
    }

    /**
     * The cast to T is unchecked, which lets a checked Throwable propagate from a method that
     * declares none; the declared return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
