package com.lordara.asn1;

/**
 * A BIT STRING: the data bytes, first bit in the high bit of the first byte, and the count of
 * unused bits at the end of the last byte.
 */
public class ASN1BitString
{
	private byte[] bytes;
	private int unusedBits;

	public ASN1BitString()
	{
		bytes = new byte[0];
	}

	public ASN1BitString(int unusedBits, byte[] bytes)
	{
		setByteArray(bytes);
		setUnusedBits(unusedBits);
	}

	/**
	 * @param trim drop trailing false bits, as DER requires for a named bit list
	 */
	public ASN1BitString(boolean[] bits, boolean trim)
	{
		setFromBooleanArray(bits, trim);
	}

	public boolean[] getAsBooleanArray()
	{
		boolean[] bits = new boolean[bytes.length * 8 - unusedBits];
		for (int i = 0; i < bits.length; i++)
			bits[i] = (bytes[i / 8] & (0x80 >>> (i % 8))) != 0;
		return bits;
	}

	public byte[] getAsByteArray()
	{
		return (byte[]) bytes.clone();
	}

	public int getUnusedBits()
	{
		return unusedBits;
	}

	public void setByteArray(byte[] bytes)
	{
		this.bytes = bytes == null ? new byte[0] : (byte[]) bytes.clone();
	}

	public void setFromBooleanArray(boolean[] bits, boolean trim)
	{
		int n = bits.length;
		if (trim)
			while (n > 0 && !bits[n - 1])
				n--;
		bytes = new byte[(n + 7) / 8];
		for (int i = 0; i < n; i++)
			if (bits[i])
				bytes[i / 8] |= (byte) (0x80 >>> (i % 8));
		unusedBits = bytes.length * 8 - n;
	}

	public void setUnusedBits(int unusedBits)
	{
		if (unusedBits < 0 || unusedBits > 7 || (bytes.length == 0 && unusedBits != 0))
			throw new ASN1Exception("Invalid number of unused bits: " + unusedBits);
		this.unusedBits = unusedBits;
	}
}
