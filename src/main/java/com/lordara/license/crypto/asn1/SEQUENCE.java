package com.lordara.license.crypto.asn1;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <b>SEQUENCE (Constructed type)</b>
 *
 * <p>
 * <b>Description </b>
 * <br>
 * Implementation of type SEQUENCE.
 */
public class SEQUENCE extends Constructed {

	/**
	 * default constructor
	 */
	public SEQUENCE() {
		type = ASN1Type.Sequence;
		constructed = true;
	}
	public SEQUENCE(Vector als) {
		this();
		ASN1Structure[] a = new ASN1Structure[als.size()];
		int i=0;
		for (Enumeration en = als.elements(); en.hasMoreElements(); i++) {
			a[i] = (ASN1Structure)en.nextElement();
		}
		if (a.length == 0) return;
		for (i=0 ; i<a.length; i++) {
			super.addComponent(a[i].toASN1());
		}
	}

	public SEQUENCE (boolean indefiniteLength) {
		this();
		this.indefiniteLength = indefiniteLength;
	}

	/**
	 * Constructor
	 *
	 * @param a an array of ASN1Structure to be constructed
	 */
	public SEQUENCE(ASN1Structure[] a) {
		this();

		if ((a == null) || (a.length == 0)) {
			return;
		}

		for (int i = 0; i < a.length; i++) {
			super.addComponent(a[i].toASN1());
		}
	}

	/**
	 * Decodes each component of the given ASN1 into a new instance
	 * of the given structure class.
	 *
	 * @param seq ASN1 data to parse
	 * @param structClass
	 *            structure class used to parse the components of <strong>seq</strong>.
	 * @return parsed structures
	 * @throws ASN1Exception
	 */
	public static ASN1Structure[] parse(ASN1 seq, Class structClass) throws ASN1Exception {
		int num = seq.countComponents();
		ASN1Structure[] res = (ASN1Structure[])Array.newInstance(structClass, num);
		for (int i=0; i<num; i++) {
			try  {
			res[i] = (ASN1Structure)structClass.newInstance();
			}
			catch (InstantiationException e) {
				throw new ASN1Exception (e.toString());
			}
			catch (IllegalAccessException e) {
				throw new ASN1Exception (e.toString());
			}
			res[i].decode(seq.getComponentAt(i));
		}
		return res;
	}

	/**
	 * ASN1 데이터에 대한 정보를 String 형태로 만들어서 반환한다.
	 *
	 * @return ASN1 데이터에 대한 정보를 담고있는 String
	 */
	public String toString() {
		return super.toString() + componentCount + " 개의 구성요소";
	}
}
