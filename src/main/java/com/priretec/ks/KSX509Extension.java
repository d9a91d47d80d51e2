/*
 * Decodes the extensions block of an X.509 certificate, the SEQUENCE of Extension entries that
 * KSX509 finds behind context tag [3]. The constructor runs dExtensions and stores the total byte
 * count in consumed, which the certificate parser adds to its own offset. dExtensions walks the
 * entries through dExtension, which identifies each by comparing known KSOid constants with the
 * buffer, skips an optional critical BOOLEAN for most types, and keeps the OCTET STRING content in
 * the matching field or hands policies to KSCertificatePolicies. Unrecognised extensions are
 * skipped whole.
 */
package com.priretec.ks;

public class KSX509Extension
{
	KSCertificatePolicies certificatePolicies = null;

	/**
	 * Each field holds the raw OCTET STRING content of its extension, stays null when the
	 * certificate lacks it, and is overwritten if the extension repeats.
	 */
	public byte[] authorityKeyIdentifier = null;
	public byte[] subjectKeyIdentifier = null;
	public byte[] keyUsage = null;
	public byte[] subjectAltName = null;
	public byte[] issuerAltName = null;
	public byte[] crlDistributionPoint = null;
	public byte[] authorityInfoAccess = null;

	public KSDer der = new KSDer();
	
	/**
	 * Bytes taken by the whole Extensions SEQUENCE, header included; read by KSX509.dOptional.
	 */
	int consumed;
	
	public KSX509Extension(byte[] source, int loc) throws KSException
	{
		int cnt = dExtensions(source, loc);
		consumed = cnt;
	}

	public int dExtension(byte[] source, int loc) throws KSException
	{
		int cnt = 0;
		KSDerType extension = der.dSEQUENCE(source, loc + cnt);
		cnt += extension.ret;

		// A matched OID advances by the constant's length, leaving the offset on the next element.
		// The two key identifier branches read the OCTET STRING directly, with no check for a
		// critical flag.
		if(der.byteCompare(KSOid.authorityKeyIdentifier, 
						0, 
						source, 
						loc + cnt,
						KSOid.authorityKeyIdentifier.length) == 0)
		{
			cnt += KSOid.authorityKeyIdentifier.length;
			KSDerType authorityKeyIdentifier = der.dOCTETSTRING(source, loc + cnt);
			cnt += authorityKeyIdentifier.ret;
			this.authorityKeyIdentifier = new byte[authorityKeyIdentifier.dest.length];
			System.arraycopy(authorityKeyIdentifier.dest, 0, this.authorityKeyIdentifier, 0,
					authorityKeyIdentifier.dest.length);
			
		}
		else if(der.byteCompare(KSOid.subjectKeyIdentifier,
						 	0, 
							source, 
							loc + cnt,
							KSOid.subjectKeyIdentifier.length) == 0) 
		{
			cnt += KSOid.subjectKeyIdentifier.length;
			KSDerType subjectKeyIdentifier = der.dOCTETSTRING(source, loc + cnt);
			cnt += subjectKeyIdentifier.ret;
			this.subjectKeyIdentifier = new byte[subjectKeyIdentifier.dest.length];
			System.arraycopy(subjectKeyIdentifier.dest, 0, this.subjectKeyIdentifier, 0,
					subjectKeyIdentifier.dest.length);
		}
		else if(der.byteCompare(KSOid.keyUsage, 
								0, 
								source,
								loc + cnt,
								KSOid.keyUsage.length) == 0)
		{
			cnt += KSOid.keyUsage.length;
			// 0x01 is the BOOLEAN tag: when present it is the critical flag and is consumed so the
			// OCTET STRING after it can be read; its value is not stored.
			if(source[loc + cnt] == 0x01)
			{
				KSDerType critical = der.dBOOLEAN(source, loc + cnt);
				boolean isCritical = critical.bool;		
				cnt += critical.ret;
			}
			
			KSDerType keyUsage = der.dOCTETSTRING(source, loc + cnt);
			cnt += keyUsage.ret;
			this.keyUsage = new byte[keyUsage.dest.length];
			System.arraycopy(keyUsage.dest, 0, this.keyUsage, 0,
					keyUsage.dest.length);
		}
		else if(der.byteCompare(KSOid.certificatePolicies, 
								0, 
								source,
								loc + cnt,
								KSOid.certificatePolicies.length) == 0)
		{
			cnt += KSOid.certificatePolicies.length;			
			if(source[loc + cnt] == 0x01)
			{
				KSDerType critical = der.dBOOLEAN(source, loc + cnt);
				boolean isCritical = critical.bool;		
				cnt += critical.ret;
			}
			
			KSDerType certificatePolicies = der.dOCTETSTRING(source, loc + cnt);
			cnt += certificatePolicies.ret;	
			// Policies are decoded by KSCertificatePolicies rather than kept as raw bytes.
			this.certificatePolicies = new KSCertificatePolicies(certificatePolicies.dest);
		}
		else if(der.byteCompare(KSOid.subjectAltName, 
				0, 
				source,
				loc + cnt,
				KSOid.subjectAltName.length) == 0)
		{
			cnt += KSOid.subjectAltName.length;
			if(source[loc + cnt] == 0x01)
			{
				KSDerType critical = der.dBOOLEAN(source, loc + cnt);
				cnt += critical.ret;
			}

			KSDerType subjectAltName = der.dOCTETSTRING(source, loc + cnt);
			cnt += subjectAltName.ret;
			this.subjectAltName = new byte[subjectAltName.dest.length];
			System.arraycopy(subjectAltName.dest, 0, this.subjectAltName, 0,
					subjectAltName.dest.length);
		}
		else if(der.byteCompare(KSOid.issuerAltName, 
				0, 
				source,
				loc + cnt,
				KSOid.issuerAltName.length) == 0)
		{
			cnt += KSOid.issuerAltName.length;		
			if(source[loc + cnt] == 0x01)
			{
				KSDerType critical = der.dBOOLEAN(source, loc + cnt);
				cnt += critical.ret;
			}
			
			KSDerType issuerAltName = der.dOCTETSTRING(source, loc + cnt);
			cnt += issuerAltName.ret;
			this.issuerAltName = new byte[issuerAltName.dest.length];
			System.arraycopy(issuerAltName.dest, 0, this.issuerAltName, 0,
					issuerAltName.dest.length);
		}
		else if(der.byteCompare(KSOid.crlDistributionPoint, 
				0, 
				source,
				loc + cnt,
				KSOid.crlDistributionPoint.length) == 0)
		{
			cnt += KSOid.crlDistributionPoint.length;		
			if(source[loc + cnt] == 0x01)
			{
				KSDerType critical = der.dBOOLEAN(source, loc + cnt);
				cnt += critical.ret;
			}
			KSDerType crlDistributionPoints = der.dOCTETSTRING(source, loc + cnt);
			cnt += crlDistributionPoints.ret;
			this.crlDistributionPoint = new byte[crlDistributionPoints.dest.length];
			System.arraycopy(crlDistributionPoints.dest, 0, this.crlDistributionPoint, 0,
					crlDistributionPoints.dest.length);
		}
		else if(der.byteCompare(KSOid.authorityInfoAccess, 
				0, 
				source,
				loc + cnt,
				KSOid.authorityInfoAccess.length) == 0)
		{
			cnt += KSOid.authorityInfoAccess.length;		
			if(source[loc + cnt] == 0x01)
			{
				KSDerType critical = der.dBOOLEAN(source, loc + cnt);
				cnt += critical.ret;
			}
			
			KSDerType authorityInfoAccess = der.dOCTETSTRING(source, loc+cnt);
			cnt += authorityInfoAccess.ret;
			this.authorityInfoAccess = new byte[authorityInfoAccess.dest.length];
			System.arraycopy(authorityInfoAccess.dest, 0, this.authorityInfoAccess, 0,
					authorityInfoAccess.dest.length);
		}
		else
		{
			// Unknown extension: skip the whole sequence
			cnt = extension.ret + extension.len;
		}
		// For known extensions the count is the sum of the elements read (header, OID, optional
		// flag, OCTET STRING), so it equals the SEQUENCE size only when those elements fill it
		// exactly.
		return cnt;
	}
	
	public int dExtensions(byte[] source, int loc) throws KSException
	{
		int cnt = 0;
		// ret is the header size and len the content size, so the loop runs until cnt reaches
		// their sum: with a 2-byte header and 40 content bytes it stops once 42 bytes are
		// consumed. The do-while always parses at least one extension.
		KSDerType extensions = der.dSEQUENCE(source, loc + cnt);
		int extensionSize = extensions.len;
		cnt = extensions.ret;

		int recnt = 0;
		do
		{
			recnt = dExtension(source, loc + cnt);
			cnt += recnt;
			// A negative offset means the running sum overflowed int, so parsing stops instead of
			// reading from a wrapped position.
			if(loc + cnt < 0)
			{
				throw new KSException("Invalid parse");
			}
		}while(cnt < extensions.ret + extensionSize);

		return cnt;
	}
}
