/*
 * Models the subject alternative name extension as a GeneralNames list. Names come from the add
 * overloads, from loadExtension reading numbered properties, or from decodeContent reading
 * extensionValue. prepareEncode writes the list back into extensionValue, and skipEncoding reports
 * an empty list so the Extension base can leave it out. toString prints the names one indent level
 * below the header.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;
import com.lordara.asn1.useful.GeneralNames;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;

public class SubjectAltName extends Extension implements MultiValueExtension {

    public final static String OID = "2.5.29.17";

    private GeneralNames generalNames;

	public SubjectAltName() {
		setExtensionID(OID);
		setCritical(false);
		generalNames = new GeneralNames();
	}


	/**
	 * The given GeneralNames is stored as is, not copied, so later changes made through n also
	 * show up here.
	 */
	public SubjectAltName(GeneralNames n) {
		setExtensionID(OID);
		setCritical(false);
		generalNames = n;
	}


	public SubjectAltName(byte[] extVal) throws CloneNotSupportedException {
		this();
		extensionValue = (byte [])extVal.clone();
		stripHeader();
	}

	@Override
	protected void decodeContent() {
		DERDecoder decoder = new DERDecoder(extensionValue);
		generalNames.decode(decoder);
	}


	/**
	 * Each add overload sets dirty and then appends; no duplicate check is made.
	 */
	public void add(int choice, String value) {
		dirty = true;
		GeneralName gn = new GeneralName();
		gn.set(choice, value);
		generalNames.add(gn);
	}



	public void add(GeneralName gn) {
		dirty = true;
		generalNames.add(gn);
	}


	public void add(GeneralNameInterface gn){
		dirty = true;
		generalNames.add(new GeneralName(gn));
	}



	/**
	 * The text is parsed by GeneralName.setFromString before the name is appended.
	 */
	public void add(String strGn){
		dirty = true;
		GeneralName gn = new GeneralName();
		gn.setFromString(strGn);
		generalNames.add(gn);
	}

	@Override
	protected void prepareEncode() {
		DEREncoder encoder = new DEREncoder();
		generalNames.encode(encoder);
		extensionValue = encoder.toByteArray();
	}


	public void clear(){
		generalNames.clear();
	}


	public boolean contains(GeneralName gn){
		return generalNames.contains(gn);
	}

	public boolean contains(GeneralNameInterface gn){
		return generalNames.contains(gn);
	}

	@Override
	protected boolean skipEncoding() {
		if (generalNames.size() == 0)
			return true;
		else
			return false;
	}


	public GeneralName elementAt(int i){
		return generalNames.elementAt(i);
	}

	public Enumeration elements(){
		return generalNames.elements();
	}

	/**
	 * Reads prefix+"1", prefix+"2" and so on until a key is missing, and appends each parsed name
	 * to any names already held. A gap ends the scan, so with keys 1, 2 and 4 only two names are
	 * loaded. Returns true when at least one entry was read.
	 */
	@Override
	public boolean loadExtension(boolean isCritical, String pName,
								 X509Certificate issuer, String prefix, Properties props) {
        String subjectAlternativeName;
        int i = 1;
		this.setCritical(isCritical);
        while (true) {
            subjectAlternativeName = props.getProperty(prefix+i);
            if (subjectAlternativeName == null)
             break;
            GeneralName name = new GeneralName();
            name.setFromString(subjectAlternativeName);
            generalNames.add(name);
            i++;
        }
		return i > 1;
	}

	public int size(){
		return generalNames.size();
	}

    @Override
    public void toString(StringBuffer sb, int indent) {
        appendIndent(sb, indent);
        sb.append("X509v3 Subject Alternative Name:");
        if (critical)
            sb.append(" critical");
        sb.append('\n');

        if (skipEncoding() == true) {
            appendIndent(sb, indent+1);
            sb.append("<empty>\n");

        } else {
            generalNames.toString(sb, indent+1, true);

        }

    }

}
