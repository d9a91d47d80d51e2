package com.lordara.license.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.ASN1Util;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.Attribute;
import com.lordara.license.crypto.asn1.DERCoder;
import com.lordara.license.crypto.asn1.DERInputStream;
import com.lordara.license.crypto.asn1.ObjectID;

/**
 * PKCS#8 PrivateKeyInfo ::= SEQUENCE { version INTEGER, privateKeyAlgorithm AlgorithmIdentifier,
 *     privateKey OCTET STRING, attributes [0] IMPLICIT SET OF Attribute OPTIONAL }.
 * 하위 클래스가 privateKey 안의 키 구조를 decode(byte[]) / getEncoded() 로 다룬다.
 */
public abstract class PKCS8PrivateKeyInfo
{
	protected AlgorithmID algorithmId;
	private Attribute[] attributes;
	private byte[] encoded;

	protected PKCS8PrivateKeyInfo()
	{
	}

	public PKCS8PrivateKeyInfo(ASN1 value) throws CryptoException
	{
		this(new DERCoder().encode(value));
	}

	public PKCS8PrivateKeyInfo(InputStream in) throws CryptoException, IOException
	{
		this(readAll(in));
	}

	public PKCS8PrivateKeyInfo(byte[] der) throws CryptoException
	{
		try {
			DERInputStream seq = new DERInputStream(new ByteArrayInputStream(der)).readSequence();
			seq.readInteger();
			DERInputStream alg = seq.readSequence();
			ObjectID oid = alg.readOid();
			while (alg.available() > 0)
				alg.skipObjects(1);
			algorithmId = AlgorithmID.rsaEncryption.getAlgorithm().equals(oid) ? (AlgorithmID) AlgorithmID.rsaEncryption.clone()
					: new AlgorithmID(oid);
			byte[] key = seq.readOctetStringByteArray();
			decode(key);
			encoded = (byte[]) der.clone();
		} catch (IOException e) {
			throw new CryptoException("PKCS#8 개인키 정보가 아닙니다: " + e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	protected abstract void decode(byte[] privateKey) throws CryptoException;

	protected abstract byte[] getEncoded();

	public abstract String getAlgorithm();

	public Attribute[] getAttributes()
	{
		return attributes;
	}

	/** PrivateKeyInfo 부호를 다시 만든다. */
	protected void encode()
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] version = new BigInteger("0").toByteArray();
		tlv(body, 0x02, version);
		byte[] alg = new DERCoder().encode(algorithmId.toASN1());
		body.write(alg, 0, alg.length);
		tlv(body, 0x04, getEncoded());
		if (attributes != null && attributes.length > 0) {
			ByteArrayOutputStream set = new ByteArrayOutputStream();
			for (int i = 0; i < attributes.length; i++) {
				byte[] a = new DERCoder().encode(attributes[i].toASN1());
				set.write(a, 0, a.length);
			}
			tlv(body, 0xa0, set.toByteArray());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		tlv(out, 0x30, body.toByteArray());
		encoded = out.toByteArray();
	}

	private static void tlv(ByteArrayOutputStream out, int tag, byte[] value)
	{
		out.write(tag);
		int len = value.length;
		if (len < 128) {
			out.write(len);
		} else {
			byte[] l = BigInteger.valueOf(len).toByteArray();
			int off = l[0] == 0 ? 1 : 0;
			out.write(0x80 | (l.length - off));
			out.write(l, off, l.length - off);
		}
		out.write(value, 0, value.length);
	}
}
