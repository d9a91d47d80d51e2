package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Encoder;

/**
 * One alternative of a GeneralName. getType() gives its GeneralName type, 0 to 8.
 */
public interface GeneralNameInterface
{
	/**
	 * Compares this name, as a name constraint, with another name.
	 * 
	 * @return -1 if the other name is null or of another type, 0 if the names are the same, 1 if
	 *         this name is narrower, 2 if it is wider and 3 if they are different
	 */
	public int constrains(GeneralNameInterface name);

	public void encode(ASN1Encoder encoder);

	public int getType();

	public String toString(boolean a, boolean b);
}
