/*
 * Models the subject directory attributes extension as a Vector of Attribute objects.
 * decodeContent rebuilds the Vector from the SEQUENCE OF in extensionValue. prepareEncode writes
 * each Attribute, in list order, into a new SEQUENCE OF and stores the bytes in extensionValue.
 * skipEncoding lets the Extension base leave out an empty list.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Extension;

import java.util.Enumeration;
import java.util.Vector;

public class SubjectDirectoryAttributes extends Extension {

    public final static String OID = "2.5.29.9";

    private Vector attributes;

	public SubjectDirectoryAttributes() {
		super();
		setExtensionID(OID);
		setCritical(false);
		attributes  = new Vector();
	}


	public SubjectDirectoryAttributes(byte[] extVal) throws CloneNotSupportedException {
		this();
		extensionValue = (byte [])extVal.clone();
		stripHeader();
	}


	@Override
	protected void decodeContent() {
		Attribute attribute = null;
		// The list is emptied first so a repeated decode does not duplicate entries.
		attributes.removeAllElements();

		BERDecoder decoder = new DERDecoder(extensionValue);

		// endOf is tested before each element, so an empty SEQUENCE OF adds nothing; each
		// Attribute decodes itself from the shared decoder.
		for (int seq = decoder.decodeSequenceOf(); decoder.endOf(seq) != true; ) {
			attribute = new Attribute();
			attribute.decode(decoder);
			attributes.addElement(attribute);
		}

	}


	/**
	 * An attribute already present, as judged by Vector.contains using equals, is ignored and
	 * leaves dirty unchanged.
	 */
	public void add(Attribute newAttribute) {
		if (attributes.contains(newAttribute) == false) {
			dirty = true;
			attributes.add(newAttribute);
		}
	}


	@Override
	protected void prepareEncode() {
		int seq = 0;
		DEREncoder dout = new DEREncoder();

		seq = dout.encodeSequenceOf();
		for (int i=0; i<attributes.size(); i++) {
			((Attribute)attributes.elementAt(i)).encode(dout);
		}
		dout.endOf(seq);

		extensionValue = dout.toByteArray();

	}

	public void clear(){
		attributes.removeAllElements();
	}

	public boolean contains(Attribute attr){
		return attributes.contains(attr);
	}

	@Override
	protected boolean skipEncoding() {
		if (attributes.size() == 0)
			return true;
		else
			return false;
	}


	/**
	 * An out-of-range index gives null instead of an exception.
	 */
	public Attribute elementAt(int i){
		if (i < 0 || i >= attributes.size())
			return null;
		else
			return (Attribute)attributes.elementAt(i);
	}


	public Enumeration elements(){
		return attributes.elements();
	}


	public int size(){
		return attributes.size();
	}


    @Override
    public void toString(StringBuffer sb, int indent) {

        appendIndent(sb, indent);
        sb.append("X509v3 Subject Directory Attributes:");
        if (critical)
            sb.append(" critical");
        sb.append('\n');


        if (skipEncoding() == true) {
            appendIndent(sb, indent+1);
            sb.append("<empty>\n");

        } else {
			Attribute attribute = null;

            for (int i = 0; i < attributes.size(); i++) {
				attribute = (Attribute)attributes.elementAt(i);
				appendIndent(sb, indent+1);
				sb.append("Attribute:\n");
				attribute.toString(sb, indent+2);
            }
        }

    }

}
