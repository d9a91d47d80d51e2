/*
 * Models a CRMF publication request: an action flag and an optional list of SinglePubInfo entries,
 * read from and written to DER. Each add method also switches the action to PLZ_PUBLISH. Encoding
 * writes the list only when the action is not DONT_PUBLISH and the list is non-empty.
 */
package com.lordara.pkix.cmp.crmf.control;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.util.Enumeration;
import java.util.Vector;

/**
 * PKIPublicationInfo ::= SEQUENCE { <p> action INTEGER { <p> dontPublish (0), <p>
 * pleasePublish (1) }, <p> pubInfos SEQUENCE SIZE (1..MAX) OF SinglePubInfo OPTIONAL }
 */
public class PKIPublicationInfo extends ASN1Object implements PKIXControl {
	public static final int DONT_PUBLISH = 0;
	public static final int PLZ_PUBLISH = 1;

	/**
	 * Starts at DONT_PUBLISH, so a fresh object encodes as the integer alone.
	 */
	private int action = DONT_PUBLISH;
	private Vector pubInfos;

	public PKIPublicationInfo() {
		pubInfos = new Vector(4);
	}

	public PKIPublicationInfo(byte[] val) {
		pubInfos = new Vector(4);
		decode(new DERDecoder(val));
		encoded = (byte[]) val.clone();
		dirty = false;
	}

	public void add(int info) {
		dirty = true;
		action = PLZ_PUBLISH;
		pubInfos.addElement(new SinglePubInfo(info));
	}

	public void add(int title, String loc) {
		dirty = true;
		action = PLZ_PUBLISH;
		pubInfos.addElement(new SinglePubInfo(title, loc));
	}

	public void add(SinglePubInfo spi) {
		dirty = true;
		action = PLZ_PUBLISH;
		pubInfos.addElement(spi);
	}

	/**
	 * Leaves the action unchanged. With PLZ_PUBLISH and an empty list, encode writes only the
	 * integer.
	 */
	public void clear() {
		dirty = true;
		pubInfos.removeAllElements();
	}

	@Override
	public void decode(ASN1Decoder dec) {
		int seq = dec.decodeSequence();
		action = dec.decodeIntegerAsInt();

		// 16 is the SEQUENCE tag of the optional pubInfos
		if (dec.nextIsOptional(16)) {
			pubInfos.removeAllElements();
		} else {
			pubInfos.removeAllElements();
			int sof = dec.decodeSequenceOf();
			// Reads one SinglePubInfo per pass until the inner SEQUENCE OF ends.
			while (!dec.endOf(sof)) {
				SinglePubInfo spi = new SinglePubInfo();
				spi.decode(dec);
				pubInfos.addElement(spi);
			}
		}
		dec.endOf(seq);
	}

	public Enumeration elements() {
		return pubInfos.elements();
	}

	@Override
	public void encode(ASN1Encoder enc) {
		int seq = enc.encodeSequence();
		enc.encodeInteger(action);

		// When the action is DONT_PUBLISH, any entries are left out of the output even if the list
		// holds some.
		if (action != DONT_PUBLISH) {
			if (pubInfos.size() > 0) {
				int sof = enc.encodeSequenceOf();
				for (int i = 0;i < pubInfos.size();i++) {
					SinglePubInfo spi =
						(SinglePubInfo) pubInfos
							.elementAt(i);
					// Writes each entry's own getEncoded bytes as they are, rather than
					// re-encoding through enc.
					enc.encodeAny(spi.getEncoded());
				}
				enc.endOf(sof);
			}
		}
		enc.endOf(seq);
	}

	public int getAction() {
		return action;
	}

	public SinglePubInfo getPubInfo(int index) {
		// Returns null instead of throwing when the index is out of range. For example, with size
		// 2, index 2 or -1 gives null.
		if ((index < 0) || (index > (pubInfos.size() - 1)))
			return null;
		return (SinglePubInfo) pubInfos.elementAt(index);
	}

	/**
	 * Changes only the flag. Entries added earlier stay in the list.
	 */
	public void setAction(int action) {
		dirty = true;
		this.action = action;
	}

	public int size() {
		return pubInfos.size();
	}
}
