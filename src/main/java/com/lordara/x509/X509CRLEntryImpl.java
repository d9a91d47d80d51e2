package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.Time;
import com.lordara.cryptox.util.StringUtil;
import com.lordara.x509.extensions.CRLReason;

import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

/**
 * One revokedCertificates element: serial number, revocation date and optional extensions. The DER
 * form is cached in encoded, and every setter sets dirty so the next getEncoded rebuilds it.
 */
public class X509CRLEntryImpl extends X509CRLEntry implements ASN1Type
{
	private BigInteger serialNumber 	= null;
	private Time revocationDate 		= new Time();
	private Extensions extensions		= new Extensions();
  protected byte[] encoded 							= null;
  protected boolean dirty 							= true;

	public X509CRLEntryImpl() {}
	
	public X509CRLEntryImpl(BigInteger serial, Date revDate)
	{
		this();
		serialNumber = serial;
		revocationDate.setTime(revDate);
		dirty = true;
	}

	/**
	 * This reconstitutes a CRLEntry from an ASN1EncodedBytes. It can
	 * be used to Clone a CRLEntry from getEncoded()
	 *
	 * @param   encodedCRL  A DER encoded CRLEntry.
	 */
	public X509CRLEntryImpl(byte[] encodedCRL) throws CloneNotSupportedException
	{
		this();
		BERDecoder d = new DERDecoder(encodedCRL);
		decode(d);
	  // The input is cloned, so later changes to the caller's array cannot alter the cached
	  // encoding. Until a setter runs, getEncoded returns exactly these bytes.
	  encoded = (byte[])encodedCRL.clone();
	  dirty = false;
	}

	public void addExtension(Extension e)
	{
		dirty = true;
		extensions.add(e);
	}

	public void clearExtension()
	{
		dirty = true;
		extensions.clear();
	}

	public void decode(ASN1Decoder d)
	{
		int end = d.decodeSequence();

		serialNumber = d.decodeInteger();
		revocationDate.decode(d);

		// Extensions are cleared first so that decoding into a reused object does not keep the old
		// ones.
		extensions.clear();
		// Tag 48 is a universal constructed SEQUENCE (0x30). The optional extensions are read only
		// when one follows.
		if(!d.nextIsOptional(48))
			extensions.decode(d);

		d.endOf(end);
	}

	public void encode(ASN1Encoder e)
	{
		int start = e.encodeSequence();
		e.encodeInteger(serialNumber);
		revocationDate.encode(e);
		// An empty extension list is left out entirely because the field is OPTIONAL.
		if(extensions.size() > 0)
		  e.encodeAny(extensions.getEncoded());
		e.endOf(start);
	}

	/**
	 * Equality compares DER bytes, so any encoding failure on either side counts as not equal.
	 */
	public boolean equals(Object obj)
	{
		byte[] encoded0;
		byte[] encoded1;

		if(!(obj instanceof X509CRLEntry))
			return false;

		try {
			encoded0 = getEncoded();
			encoded1 = ((X509CRLEntry)obj).getEncoded();
		} catch(Exception e) {
			return false;
		}

		if(encoded0.length != encoded1.length)
			return false;

		for(int i = 0; i < encoded0.length; i++)
		{
			if(encoded0[i] != encoded1[i])
				return false;
		}

		return true;
	}

	/**
	 * Get a set of the OID of the critical extensions for this
	 * CRLEntry.
	 *
	 * @return	A Set containing the OIDs of the critical extensions.
	 */
	public Set getCriticalExtensionOIDs()
	{
		return extensions.getCriticalOIDs();
	}

	public byte[] getEncoded() throws CRLException
	{
    try {
      // The encoding is rebuilt only when a setter has marked it dirty or nothing is cached yet.
      if(dirty || encoded == null) {
        DEREncoder e = new DEREncoder();
        encode(e);
        encoded = e.toByteArray();
        dirty = false;
      }
    } catch(ASN1Exception e) {
      throw new CRLException(e.toString());
    }
    return encoded;
	}

	public Extension getExtension(String oid)
	{
		return extensions.getExtension(oid);
	}

	public byte[] getExtensionValue(String oid)
	{
		return extensions.getExtensionValue(oid);
	}

	/**
	 * Get a set of the OID of the non-critical extensions for this
	 * CRLEntry.
	 *
	 * @return	A Set containing the OIDs of the non-critical extensions.
	 */
	public Set getNonCriticalExtensionOIDs()
	{
		return extensions.getNonCriticalOIDs();
	}
	
	public Date getRevocationDate()
	{
		return revocationDate.getTime();
	}

	public BigInteger getSerialNumber()
	{
		return serialNumber;
	}

	public boolean hasExtensions()
	{
		return extensions.size() > 0;
	}

	/**
	 * Returns true IFF this CRLEntry has a critical extension that we
	 * can't handle, thus it should be rejected.
	 *
	 * @return	true if there are critical extensions that we can't decode.
	 */
	public boolean hasUnsupportedCriticalExtension()
	{
		return extensions.hasUnsupportedCritical(new X509ExtensionBuilder());
	}

	public void removeExtension(String oid)
	{
		dirty = true;
		extensions.remove(oid);
	}

	/**
	 * Add a CRLReason extension to this CRLEntry.
	 *
	 * @param	reason	the Reason for revocation, as an int
	 */
	public void setReason(int reason)
	{
		// This goes through addExtension so the cached encoding is marked dirty.
		addExtension(new CRLReason(reason));
	}

	public void setRevDate(Date d)
	{
		dirty = true;
		revocationDate.setTime(d);
	}

	public void setSerial(BigInteger newSerial)
	{
		dirty = true;
		serialNumber = newSerial;
	}

	public String toString()
	{
		return toString(0);
	}

	/**
	 * Like X509CRL.toString, this can print out a fairly readable
	 * representation of this CRL entry.
	 *
	 * @param	indentSize		how many levels of indentation to start this entry.
	 * @return a String containing a formatted representation of this object.
	 */
	public String toString(int indentSize)
	{
		StringBuffer sb = new StringBuffer(64);
		toString(sb, indentSize);
		return new String(sb);
	}

	public void toString(StringBuffer sb, int indentSize)
	{
		StringUtil.indent(sb, indentSize);
		sb.append("Serial : 0x");
		// The serial is printed in hex, so serial 255 prints "Serial : 0xff".
		sb.append(serialNumber.toString(16));
		sb.append('\n');

		StringUtil.indent(sb, indentSize);
		sb.append("Revoked At : ");
		sb.append(revocationDate.getTime());
		sb.append('\n');

		if(extensions.size() > 0) {
			X509ExtensionBuilder xeb = new X509ExtensionBuilder();
			StringUtil.indent(sb, indentSize);
			sb.append("X509v3 Extensions :");
			sb.append('\n');
			for(int i=0; i<extensions.size(); i++)
			{
				Extension e = (Extension)extensions.elementAt(i);
				// Extensions print one indentation level deeper than the entry's own lines.
				xeb.build(e).toString(sb, indentSize + 1);
			}
		}
	}
}
