package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Authority information access (RFC 5280 4.2.2.1); the value is a SEQUENCE OF AccessDescription.
 */
public class AuthorityInfoAccess extends Extension implements MultiValueExtension {
    public final static String OID = "1.3.6.1.5.5.7.1.1";




    private Vector accessDescriptions;

	public AuthorityInfoAccess() {
		super();
		setExtensionID(OID);
		setCritical(false);
		accessDescriptions = new Vector();
	}


	public AuthorityInfoAccess(byte[] extVal) throws CloneNotSupportedException {
		this();
		extensionValue = (byte [])extVal.clone();
		stripHeader();
	}


	@Override
	protected void decodeContent() {
		AccessDescription accessDescription = null;
		// The list is cleared before decoding so that a second decode does not add duplicates.
		accessDescriptions.removeAllElements();

		BERDecoder decoder = new DERDecoder(extensionValue);

		for (int seq = decoder.decodeSequenceOf(); decoder.endOf(seq) != true; ) {
			accessDescription = new AccessDescription();
			accessDescription.decode(decoder);
			accessDescriptions.addElement(accessDescription);
		}

	}



	public void add(AccessDescription ad) {
		dirty = true;
		accessDescriptions.addElement(ad);
	}

	@Override
	protected void prepareEncode() {
		int seq = 0;
		DEREncoder dout = new DEREncoder();

		seq = dout.encodeSequenceOf();
		for (int i=0; i<accessDescriptions.size(); i++) {
			((AccessDescription)accessDescriptions.elementAt(i)).encode(dout);
		}
		dout.endOf(seq);

		extensionValue = dout.toByteArray();

	}

	@Override
	protected boolean skipEncoding() {
		if (accessDescriptions.size() == 0)
			return true;
		else
			return false;
	}


	public Enumeration elements(){
		return accessDescriptions.elements();
	}

	@Override
	public boolean loadExtension(boolean isCritical, String pName,
								 X509Certificate issuer, String prefix, Properties props) {
		// Loading replaces any existing entries.
		accessDescriptions.removeAllElements();
		this.setCritical(isCritical);

        String accessDescriptionEntry=null;
        int i=1;

        while (true) {
            // Keys prefix+1, prefix+2 and so on are read until the first missing one.
            accessDescriptionEntry = props.getProperty(prefix+i);
        	if (accessDescriptionEntry == null)
             break;
        	// entry format: "<access method>,<general name>"
        	String accMeth = accessDescriptionEntry.substring(0, accessDescriptionEntry.indexOf(',')).trim();
        	// Only the first comma splits the entry, and later commas stay in the general name
        	// string. An entry with no comma makes the substring above throw
        	// StringIndexOutOfBoundsException.
        	String genStr = accessDescriptionEntry.substring(accessDescriptionEntry.indexOf(',')+1).trim();
			GeneralName name = new GeneralName();
			name.setFromString(genStr);
			// add marks the extension as modified.
			this.add(new AccessDescription(accMeth, name));

        	i++;
        }
		// Returns true only if at least one entry was read.
		return i > 1;
	}


	/**
	 * The locations of all access descriptions with the given method, in order.
	 */
	public GeneralName[] get(ASN1OID method) {
		Vector found = new Vector();
		for (int i = 0; i < accessDescriptions.size(); i++) {
			AccessDescription ad = (AccessDescription)accessDescriptions.elementAt(i);
			if (ad.getMethod().equals(method.get()))
				found.addElement(ad.getName());
		}
		GeneralName[] names = new GeneralName[found.size()];
		found.copyInto(names);
		return names;
	}

    @Override
    public void toString(StringBuffer sb, int indent) {

        appendIndent(sb, indent);
        sb.append("X509v3 Authority Information Access:");
        if (critical)
            sb.append(" critical");
        sb.append('\n');

        if (skipEncoding() == true) {
            appendIndent(sb, indent+1);
            sb.append("<empty>\n");

        } else {
			AccessDescription accessDescription = null;

            for (int i = 0; i < accessDescriptions.size(); i++) {
				accessDescription = (AccessDescription)accessDescriptions.elementAt(i);
				appendIndent(sb, indent+1);
				sb.append(accessDescription);
				sb.append('\n');
            }
        }
    }

}
