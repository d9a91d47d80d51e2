package com.lordara.asn1;

import java.math.BigInteger;
import java.util.Date;

/**
 * Reads ASN.1 values. decodeSequence/SequenceOf/SetOf/Explicit enter a constructed value and
 * return a handle; endOf(handle) is true, and leaves the value, once all of it has been read.
 * nextIsOptional and nextIsDefault tell whether an element with the given tag is absent.
 */
public abstract class ASN1Decoder
{
	public abstract boolean IndefiniteLengthAllowed();

	public abstract void allowIndefiniteLength(boolean allow);

	public abstract ASN1Any decodeAny();

	public abstract byte[] decodeAnyAsByteArray();

	public abstract ASN1BitString decodeBitString();

	public abstract boolean decodeBoolean();

	public abstract int decodeChoice(int[] tags);

	public abstract int decodeExplicit(int tag);

	public abstract Date decodeGeneralizedTime();

	public abstract String decodeIA5String();

	public abstract BigInteger decodeInteger();

	public abstract int decodeIntegerAsInt();

	public abstract void decodeNull();

	public abstract ASN1OID decodeObjectIdentifier();

	public abstract byte[] decodeOctetString();

	public abstract String decodePrintableString();

	public abstract int decodeSequence();

	public abstract int decodeSequenceOf();

	public abstract int decodeSetOf();

	public abstract String decodeUTF8String();

	public abstract String decodeUTF8StringBadEncoding(String encoding);

	public abstract boolean endOf(int handle);

	public abstract void nextIsImplicit(int tag);

	public abstract boolean nextIsOptional(int tag);

	public abstract int peekNextTag();

	public abstract void skipNextTag();

	public abstract String decodeBMPString();

	public abstract int decodeEnumeration();

	public abstract boolean nextIsDefault(int tag);
}
