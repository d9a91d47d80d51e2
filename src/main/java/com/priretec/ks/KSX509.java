/*
 * Parses a DER-encoded X.509 certificate held in a byte array into the fields of a KSX509 object.
 * The byte-array constructor passes the buffer to CerificateStructure, which reads the outer
 * SEQUENCE header and then calls dTBSCertificate, dSignatureAlgorithm and dSignatureValue in that
 * order. dTBSCertificate in turn reads the to-be-signed fields in their fixed certificate order.
 * Each d-method takes the whole buffer plus a start offset and returns how many bytes it consumed,
 * and the caller adds that to its running offset, so each step starts where the previous one
 * ended. Tag and length decoding is delegated to the instance's KSDer.
 */
package com.priretec.ks;

public class KSX509
{
	/**
	 * Values stored in keyAlgorithm by dSubjectPublicKeyInfo; keyAlgorithm stays 0 until a key is
	 * parsed, and no method here assigns dsaEncryption.
	 */
	public static final int rsaEncryption = 1;
	
	public static final int dsaEncryption = 2;

	public static final int KCDSAEncryption = 3;

	
	public int version;							
	public int serialNumber;
	public byte[] serialNumberByte = null;
	public byte[] serialNumberDer = null;						
	public String signatureAlgorithm = "empty";			
	KSX501Name issuerName = null;
	KSX501Name subjectName = null;
	byte[] issuerNameDer = null;
	byte[] subjectNameDer = null;
	/**
	 * Hold only the content bytes of the two UTCTime values, without tag and length, as returned
	 * by dUTCTime.
	 */
	public byte[] notBefore = null;						
	public byte[] notAfter = null;						

	public byte[] subjectPublicKey = null;
	
	public int keyAlgorithm = 0;				
	public byte[] keyParam = null;				
	public byte[] issuerUniqueID = null;		
	public byte[] subjectUniqueID = null;		
	
	KSX509Extension extension = null;
	byte[] signatureValue = null;
	/**
	 * dSignature stores these static strings in signatureAlgorithm; the setters below replace them
	 * for every instance, so only certificates parsed afterwards see the new names.
	 */
	public static String SignatureAlgorithmMd5Rsa = "md5RSA";
	public static String SignatureAlgorithmShaRsa = "sha1RSA";
	public static String SignatureAlgorithmSha2 = "sha2";
	
	public KSDer der = new KSDer();
	
	public KSX509()
	{
		
	}
	
	/**
	 * Parses at once, so a malformed buffer makes construction fail with KSException.
	 */
	public KSX509(byte[] buffer) throws KSException
	{
		CerificateStructure(buffer);
	}

	private static void setMd5RsaAlgorithm(String alg)
	{
		SignatureAlgorithmMd5Rsa = alg;
	}

	/**
	 * Rejects any range that is negative or runs past the end of source. Comparing len with
	 * source.length - off instead of computing off + len keeps the test free of int overflow; for
	 * a 10-byte array, off 8 with len 3 fails because 3 exceeds 2.
	 */
	private static void checkRange(byte[] source, int off, int len) throws KSException
	{
		if(off < 0 || len < 0 || off > source.length || len > source.length - off)
		{
			throw new KSException("Invalid length");
		}
	}
	
	private static void setShaRsaAlgorithm(String alg)
	{
		SignatureAlgorithmShaRsa = alg;		
	}
	
	public void CerificateStructure(byte[] buffer) throws KSException
	{
		int cnt = 0;
		KSDerType source = der.dSEQUENCE(buffer, cnt);
		// Only the outer header (ret) is consumed here, so the offset lands on the TBSCertificate;
		// the three parts must be read in this order because each starts where the previous one
		// stopped.
		cnt = source.ret;
		cnt += dTBSCertificate(buffer, cnt);
		cnt += dSignatureAlgorithm(buffer, cnt);
		cnt += dSignatureValue(buffer, cnt);
	}
		
	public int dIssuer(byte[] source, int loc) throws KSException
	{
		int cnt = 0;
		// KSX501Name decodes the name; its reported length is range-checked before the raw encoded
		// bytes are copied, and that same length is the amount consumed.
		issuerName = new KSX501Name(source, loc+cnt);
		checkRange(source, loc+cnt, issuerName.getNameLen());
		issuerNameDer = new byte[issuerName.getNameLen()];
		System.arraycopy(source, loc+cnt, issuerNameDer, 0, issuerNameDer.length);
		cnt += issuerName.getNameLen();
		return cnt;
	}
	
	public int dIssuerUniqueID(byte[] source, int loc) throws KSException
	{
		int cnt = 0;
		KSDerType bitString = der.dBITSTRING(source, loc);
		cnt = bitString.ret;
		issuerUniqueID = new byte[bitString.len];
		System.arraycopy(bitString.dest, 0, issuerUniqueID, 0, bitString.len);
		return cnt;
	}
	
	public int dOptional(byte[] source, int loc) throws KSException
	{
		int cnt = 0;
		KSDerType tagOfType = null;
		tagOfType = der.dCONTEXTSPECIFIC(source, loc);
		cnt = tagOfType.ret;
		boolean isTransferOK = false;

		// The context tag number selects the field: [1] issuerUniqueID, [2] subjectUniqueID, [3]
		// extensions; any other number leaves isTransferOK false and throws. The result is the tag
		// header plus what the inner parser consumed.
		switch(tagOfType.spec)
		{
			case 1 :		
				loc += tagOfType.ret;
				cnt += dIssuerUniqueID(source, loc);
				isTransferOK = true;
				break;
			case 2 :	
				loc += tagOfType.ret;
				cnt += dSubjectUniqueID(source, loc);
				isTransferOK = true;
				break;
			case 3 :								
				loc += tagOfType.ret;
				// KSX509Extension parses the Extensions SEQUENCE behind the [3] header and reports
				// its size through consumed.
				extension = new KSX509Extension(source, loc);
				cnt += extension.consumed;
				isTransferOK = true;
				break;
		}
		
		if(isTransferOK == false)
		{
			throw new KSException("Invalid Tag");
		}
		
		return cnt;
	}
	
	public int dSerialNumber(byte[] source, int loc) 
			throws KSException
	{
		// serialNumber keeps the value as an int, while serialNumberDer copies ret bytes from loc,
		// so it relies on ret covering tag, length and content.
		KSDerType serialNumberDerType = der.dINTEGER(source, loc);
		serialNumberByte = serialNumberDerType.dest;
		serialNumber = serialNumberDerType.num;
		int cnt = serialNumberDerType.ret;
		serialNumberDer = new byte[cnt];
		System.arraycopy(source, loc, serialNumberDer, 0, cnt);
		return cnt;
	}
	
//        AlgorithmIdentifier ::= SEQUENCE {
//        algorithm               OBJECT IDENTIFIER,
//        parameters              ANY DEFINED BY algorithm OPTIONAL
//             }

	public int dSignature(byte[] source, int loc) throws KSException
	{
		int cnt = 0;
		// A known algorithm is matched by comparing a KSOid constant with the buffer at loc, and a
		// match advances by exactly that constant's length, so the constant must span the whole
		// encoded field for the next field to start correctly. Anything else is recorded as
		// Unknown and skipped as a SEQUENCE, header (ret) plus content (len).
		if(der.byteCompare(KSOid.SHA1WithRSAEncryption,
								0, 
								source, 
								loc + cnt, 
								KSOid.SHA1WithRSAEncryption.length
							) == 0)
		{
			signatureAlgorithm = SignatureAlgorithmShaRsa;
			cnt += KSOid.SHA1WithRSAEncryption.length;
		}
		else if(der.byteCompare(KSOid.MD5WithRSAEncryption,
								0, 
								source, 
								loc + cnt, 
								KSOid.MD5WithRSAEncryption.length
							) == 0)
		{
			signatureAlgorithm = SignatureAlgorithmMd5Rsa;
			cnt += KSOid.MD5WithRSAEncryption.length;
		}
		else if(der.byteCompare(KSOid.SHA2WithRSAEncryption,
								0, 
								source, 
								loc + cnt, 
								KSOid.SHA2WithRSAEncryption.length
							) == 0)
		{
			signatureAlgorithm = SignatureAlgorithmSha2;
			cnt += KSOid.SHA2WithRSAEncryption.length;
		}
		else
		{
			signatureAlgorithm = "Unknown";
			KSDerType sq = der.dSEQUENCE(source, loc + cnt);
			cnt = sq.ret + sq.len;
		}
		
		return cnt;	
	}

	public int dSignatureAlgorithm(byte[] source, int loc)
		throws KSException
	{
		int cnt = 0;
		// Same matching as dSignature but only for SHA-1 with RSA, and nothing is stored, so
		// signatureAlgorithm reflects the TBSCertificate's inner field.
		if(der.byteCompare(KSOid.SHA1WithRSAEncryption, 
								0, 
								source, 
								loc + cnt, 
								KSOid.SHA1WithRSAEncryption.length
							) == 0)
		{
			cnt += KSOid.SHA1WithRSAEncryption.length;
		}
		else
		{
			KSDerType sq = der.dSEQUENCE(source, loc + cnt);
			cnt = sq.ret + sq.len;			
		}
		return cnt;
	}
	
	public int dSignatureValue(byte[] source, int loc)
		throws KSException
	{
		int cnt = 0;
		KSDerType bitstring = der.dBITSTRING(source, loc);
		cnt = bitstring.ret;
		signatureValue = new byte[bitstring.len];
		System.arraycopy(bitstring.dest, 0, signatureValue, 0, bitstring.len);		
		return cnt;
	}
	
	public int dSubject(byte[] source, int loc) throws KSException
	{
		int cnt = 0;
		subjectName = new KSX501Name(source, loc+cnt);
		checkRange(source, loc+cnt, subjectName.getNameLen());
		subjectNameDer = new byte[subjectName.getNameLen()];
		System.arraycopy(source, loc+cnt, subjectNameDer, 0, subjectNameDer.length);
		cnt += subjectName.getNameLen();
		return cnt;
	}
	
	// Subject Public Key Info
	public int dSubjectPublicKeyInfo(byte[] source, int loc) 
		throws KSException
	{
		int cnt = 0;
		// Subject Public Key Info
		KSDerType subjectPublicKeyInfoSequence = der.dSEQUENCE(source, loc);
		cnt += subjectPublicKeyInfoSequence.ret;
		
		// Subject Public Key Info - Algorithm
		KSDerType subjectPublicKeyInfoAlgorithmIdentifierSequence = 
									der.dSEQUENCE(source, loc + cnt);
		cnt += subjectPublicKeyInfoAlgorithmIdentifierSequence.ret;
		// The byte after the OID tag is used as a single-byte length, so the OID element spans
		// that value plus two bytes for tag and length; both the header and the whole element are
		// range-checked before copying.
		checkRange(source, loc + cnt, 2);
		checkRange(source, loc + cnt, source[loc + cnt+1] + 2);
		byte[] algorithmSequenceByte = new byte[source[loc + cnt+1] + 2];
		System.arraycopy(source, loc + cnt, algorithmSequenceByte, 0, algorithmSequenceByte.length);
		if(der.byteCompare(KSOid.rsaEncryption, 0, source, loc + cnt, KSOid.rsaEncryption.length) == 0)
		{
			keyAlgorithm = rsaEncryption;
		}
		else if(der.byteCompare(KSOid.KCDSAEncryption, 0, source, loc + cnt, KSOid.KCDSAEncryption.length) == 0) 
		{
			keyAlgorithm = KCDSAEncryption;

			// KCDSA parameters are whatever follows the OID inside the AlgorithmIdentifier: with
			// 30 content bytes and an 8-byte OID, the OID element takes 10 and keyParam gets the
			// remaining 20.
			int keyParamSize = 
				subjectPublicKeyInfoAlgorithmIdentifierSequence.len - 2 - algorithmSequenceByte[1];
			checkRange(source, loc + cnt + 2 + algorithmSequenceByte[1], keyParamSize);
			keyParam = new byte[keyParamSize];
			System.arraycopy(source,
							loc + cnt + 2 + algorithmSequenceByte[1], 
							keyParam, 0, keyParamSize);

		}
		else
		{
			// Only RSA and KCDSA keys are accepted; any other OID aborts the whole parse.
			throw new KSException("Not supported oid");
		}
		
		// Skipping by the AlgorithmIdentifier content length passes over the OID and any
		// parameters in one step.
		cnt += subjectPublicKeyInfoAlgorithmIdentifierSequence.len;
		// Bit String
		KSDerType bitString = der.dBITSTRING(source, loc + cnt);
		cnt += bitString.ret;
		subjectPublicKey = new byte[bitString.len];
		System.arraycopy(bitString.dest, 0, subjectPublicKey, 0, bitString.len);		
		return cnt;
	}
	
	public int dSubjectUniqueID(byte[] source, int loc) throws KSException
	{
		int cnt = 0;
		KSDerType bitString = der.dBITSTRING(source, loc);
		cnt = bitString.ret;
		subjectUniqueID = new byte[bitString.len];
		System.arraycopy(bitString.dest, 0, subjectUniqueID, 0, bitString.len);
		return cnt;
	}
	
	public int dTBSCertificate(byte[] source, int loc) throws KSException
	{
		int cnt = 0;
		KSDerType tBSCertificate = der.dSEQUENCE(source, loc + cnt);
		// The mandatory fields are read in fixed order; dVersion throws when the explicit [0]
		// version is absent.
		cnt += tBSCertificate.ret;
		int tBSCertificateSize = tBSCertificate.len;

		cnt += dVersion(source, loc + cnt);
		cnt += dSerialNumber(source, loc + cnt);
		cnt += dSignature(source, loc + cnt);
		cnt += dIssuer(source, loc + cnt);
		cnt += dValidity(source, loc + cnt);
		cnt += dSubject(source, loc + cnt);
		cnt += dSubjectPublicKeyInfo(source, loc + cnt);
		// Up to three optional fields follow, each tried only while cnt is below the
		// TBSCertificate length; three attempts cover the [1], [2] and [3] fields, and dOptional
		// throws on any other tag.
		if(cnt < tBSCertificateSize)
		{
			cnt += dOptional(source, loc + cnt);
		}
		if(cnt < tBSCertificateSize)
		{
			cnt += dOptional(source, loc + cnt);
		}
		if(cnt < tBSCertificateSize)
		{
			cnt += dOptional(source, loc + cnt);
		}
		return cnt;
	}

	public byte[] dUTCTime(byte[] source, int loc) throws KSException
	{
		int cnt = 0;
		byte[] date = null;
		checkRange(source, loc, 2);
		// 0x17 is the universal UTCTime tag; any other tag throws. The next byte is a short-form
		// length and only the content is returned, so callers add 2 for tag and length.
		if(source[loc+cnt] == 0x17)
		{
			cnt++;
			checkRange(source, cnt+loc+1, source[loc+cnt]);
			date = new byte[source[loc+cnt]];
			System.arraycopy(source, cnt+loc+1, date, 0, date.length);
		}
		else
		{
			throw new KSException("Tag is not UTCTime");
		}
		
		return date;
	}
	
	// Validity
	public int dValidity(byte[] source, int loc) throws KSException
	{
		int cnt = 0;
		KSDerType validity = der.dSEQUENCE(source, loc + cnt);
		cnt += validity.ret;
		// Each time consumes its content plus two header bytes: a 13-byte value such as
		// YYMMDDhhmmssZ advances the offset by 15.
		this.notBefore = dUTCTime(source, loc + cnt);
		cnt += this.notBefore.length + 2;
		this.notAfter = dUTCTime(source, loc + cnt);
		cnt += this.notAfter.length + 2;
		return cnt;
	}
	
	public int dVersion(byte[] source, int loc) throws KSException
	{
		int cnt = 0;
		// The version must sit inside context tag [0]; its INTEGER is stored plus one, so an
		// encoded 2 becomes version 3.
		KSDerType tagOfType = der.dCONTEXTSPECIFIC(source, loc + cnt);
		if(tagOfType.spec != 0)
		{
			throw new KSException("Tag is not constructed type");
		}
		cnt = tagOfType.ret;
		
		KSDerType int_version = der.dINTEGER(source, loc + cnt);
		version = int_version.num + 1;
		cnt += int_version.ret;
	
		return cnt;
	}

	/**
	 * These instance methods change the shared static names, so they affect every KSX509 parsed
	 * afterwards.
	 */
	public void setSignatureAlgorithmMd5RsaString(String alg) {
		setMd5RsaAlgorithm(alg);
	}
	
	public void setSignatureAlgorithmShaRsaString(String alg) {
		setShaRsaAlgorithm(alg);
	}
}
