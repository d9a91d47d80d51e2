package com.lordara.pki.pkcs12;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.Data;
import com.lordara.provider.crypto.cipher.PKCS5KeyFactory;
import com.lordara.provider.crypto.pkcs12.PBKDFForPKCS12;
import com.lordara.provider.crypto.spec.PBEKeySpec16;
import com.lordara.provider.pkcs.pkcs5.PBEKey;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <pre>
 * PFX ::= SEQUENCE {
 *      version   INTEGER {v3(3)},
 *      authSafe  ContentInfo,            -- Data holding AuthenticatedSafe
 *      macData   MacData OPTIONAL }
 * AuthenticatedSafe ::= SEQUENCE OF ContentInfo
 * MacData ::= SEQUENCE { mac DigestInfo, macSalt OCTET STRING, iterations INTEGER DEFAULT 1 }
 * </pre>
 * The MAC is HMAC over the AuthenticatedSafe octets, keyed by the PKCS #12 key derivation
 * (id 3) of the password.
 */
public class PFX implements ASN1Type
{
	private int version = 3;
	private Vector safeContents = new Vector();
	private byte[] authSafe;
	private String macAlg;
	private byte[] macValue;
	private byte[] macSalt;
	private int macIterations = 1;

	public PFX()
	{
	}

	public void addSafeContents(SafeContents sc)
	{
		safeContents.addElement(sc);
		authSafe = null;
	}

	/** The SafeContents of the authenticated safe, in order. */
	public Enumeration elements()
	{
		return safeContents.elements();
	}

	public void setMacParameter(String digestAlg, int iterations, byte[] salt)
	{
		macAlg = digestAlg;
		macIterations = iterations;
		macSalt = salt;
	}

	private byte[] computeMac(char[] password) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance(macAlg);
		PBEKey key = new PBEKey(PKCS5KeyFactory.getPBEKey16(new PBEKeySpec16(password)));
		byte[] macKey = new PBKDFForPKCS12().process(key, new PBEParameterSpec(macSalt,
				macIterations), md, md.getDigestLength(), PBKDFForPKCS12.MAC_KEY_MATERIAL);
		String hmac = "Hmac" + macAlg.replace("-", "");
		Mac mac = Mac.getInstance(hmac);
		mac.init(new SecretKeySpec(macKey, hmac));
		return mac.doFinal(authSafe);
	}

	/**
	 * Builds the authenticated safe (encrypting the SafeContents that ask for it) and its MAC.
	 */
	public void mac(char[] password) throws Exception
	{
		DEREncoder e = new DEREncoder();
		int seq = e.encodeSequenceOf();
		for (int i = 0; i < safeContents.size(); i++)
			((SafeContents)safeContents.elementAt(i)).toContentInfo(password).encode(e);
		e.endOf(seq);
		authSafe = e.toByteArray();
		macValue = computeMac(password);
	}

	/** True when the file carries a MAC and it matches the password. */
	public boolean verify(char[] password) throws Exception
	{
		if (macValue == null || authSafe == null)
			return false;
		return Arrays.equals(macValue, computeMac(password));
	}

	public void decode(ASN1Decoder d)
	{
		int seq = d.decodeSequence();
		version = d.decodeIntegerAsInt();
		ContentInfo ci = new ContentInfo();
		ci.decode(d);
		authSafe = ((Data)ci.getContent()).getRawContent();
		macValue = null;
		if (!d.endOf(seq))
		{
			int mac = d.decodeSequence();
			int digestInfo = d.decodeSequence();
			AlgorithmID alg = new AlgorithmID();
			alg.decode(d);
			macAlg = alg.getAlgName();
			macValue = d.decodeOctetString();
			d.endOf(digestInfo);
			macSalt = d.decodeOctetString();
			macIterations = d.endOf(mac) ? 1 : d.decodeIntegerAsInt();
			d.endOf(mac);
		}
		d.endOf(seq);

		safeContents.removeAllElements();
		BERDecoder in = new BERDecoder(authSafe);
		int list = in.decodeSequenceOf();
		while (!in.endOf(list))
		{
			ContentInfo part = new ContentInfo();
			part.decode(in);
			safeContents.addElement(new SafeContents(part));
		}
	}

	public void encode(ASN1Encoder e)
	{
		if (authSafe == null)
			throw new IllegalStateException("mac(password) must run before encode");
		int seq = e.encodeSequence();
		e.encodeInteger(version);
		Data data = new Data();
		data.setContent(authSafe);
		ContentInfo ci = new ContentInfo();
		ci.setContent(data);
		ci.encode(e);
		if (macValue != null)
		{
			int mac = e.encodeSequence();
			int digestInfo = e.encodeSequence();
			new AlgorithmID(macAlg, null).encode(e);
			e.encodeOctetString(macValue);
			e.endOf(digestInfo);
			e.encodeOctetString(macSalt);
			e.encodeInteger(macIterations);
			e.endOf(mac);
		}
		e.endOf(seq);
	}
}
