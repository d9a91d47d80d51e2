package com.lordara.pkix.cmp.info;

/**
 * The typed value of an InfoTypeAndValue (general message content).
 */
public interface InfoTypeAndValueContent
{
	/** The infoType OID in dotted form. */
	public String getOID();

	/** The DER encoding of the infoValue. */
	public byte[] getEncoded();
}
