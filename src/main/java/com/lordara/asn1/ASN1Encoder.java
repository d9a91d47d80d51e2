package com.lordara.asn1;

import java.math.BigInteger;
import java.util.Date;

/**
 * Writes ASN.1 values. A constructed value is opened by an encodeSequence/Set/Explicit call,
 * which returns a handle, and closed by endOf(handle) after its elements are written.
 */
public abstract class ASN1Encoder
{
	public abstract void encodeAny(ASN1Any value);

	public abstract void encodeAny(byte[] bytes);

	public abstract void encodeAny(byte[] bytes, int offset, int length);

	public abstract void encodeBMPString(String s);

	public abstract void encodeBitString(ASN1BitString bs);

	public abstract void encodeBoolean(boolean b);

	public abstract void encodeChoice(int tag, int[] elements);

	public abstract boolean encodeDefault();

	public abstract void encodeEnumeration(int value);

	public abstract void encodeGeneralizedTime(Date date);

	public abstract void encodeGeneralizedTimeMillis(Date date);

	public abstract void encodeIA5String(String s);

	public abstract void encodeInteger(int value);

	public abstract void encodeInteger(long value);

	public abstract void encodeInteger(BigInteger value);

	public abstract void encodeNull();

	public abstract void encodeNumericString(String s);

	public abstract void encodeObjectIdentifier(ASN1OID oid);

	public abstract void encodeObjectIdentifier(String oid);

	public void encodeOctetString(byte[] bytes)
	{
		encodeOctetString(bytes, 0, bytes.length);
	}

	public abstract void encodeOctetString(byte[] bytes, int offset, int length);

	public abstract void encodePrintableString(String s);

	public abstract void encodeT61String(String s);

	public abstract void encodeUTCTime(Date date);

	public abstract void encodeUTF8String(String s);

	public abstract void encodeVisibleString(String s);

	public abstract void nextHasAlphabetConstraint(String alphabet);

	public abstract void nextHasSizeConstraints(long min, long max);

	public abstract void nextIsImplicit(int tag);

	public abstract int encodeConstructedString(int tag);

	public abstract int encodeExplicit(int tag);

	public abstract int encodeExplicit(int tag, boolean tagIt);

	public abstract int encodeSequence();

	public abstract int encodeSequence(boolean tagIt);

	public abstract int encodeSequenceOf();

	public abstract int encodeSequenceOf(boolean tagIt);

	public abstract int encodeSet();

	public abstract int encodeSet(boolean tagIt);

	public abstract int encodeSetOf();

	public abstract int encodeSetOf(boolean tagIt);

	public abstract void endOf(int handle);

	public abstract void finish();
}
