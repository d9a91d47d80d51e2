package com.lordara.pki.pkcs12;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.Attributes;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.x509.X509CRLImpl;
import com.lordara.x509.X509CertImpl;

/**
 * <pre>
 * SafeBag ::= SEQUENCE {
 *      bagId          BAG-TYPE.&amp;id,
 *      bagValue       [0] EXPLICIT BAG-TYPE.&amp;Type,
 *      bagAttributes  SET OF PKCS12Attribute OPTIONAL }
 * CertBag ::= SEQUENCE { certId, certValue [0] EXPLICIT OCTET STRING }   (CRLBag alike)
 * </pre>
 * The value is kept as an object: PrivateKeyInfo (keyBag), EncryptedPrivateKeyInfo
 * (pkcs8ShroudedKeyBag), X509CertImpl (certBag), X509CRLImpl (crlBag), else its DER bytes.
 */
public class SafeBag implements ASN1Type
{
	static final String BAGS = "1.2.840.113549.1.12.10.1.";
	static final String KEY_BAG = BAGS + "1";
	static final String SHROUDED_KEY_BAG = BAGS + "2";
	static final String CERT_BAG = BAGS + "3";
	static final String CRL_BAG = BAGS + "4";
	private static final String X509_CERTIFICATE = "1.2.840.113549.1.9.22.1";
	private static final String X509_CRL = "1.2.840.113549.1.9.23.1";

	private ASN1OID bagId = new ASN1OID();
	private Object bagValue;
	private Attributes bagAttr;

	public SafeBag()
	{
	}

	public SafeBag(String bagId, Object bagValue, Attributes bagAttr)
	{
		this.bagId = new ASN1OID(bagId);
		this.bagValue = bagValue;
		this.bagAttr = bagAttr;
	}

	public void decode(ASN1Decoder d)
	{
		int seq = d.decodeSequence();
		bagId = d.decodeObjectIdentifier();
		int explicit = d.decodeExplicit(0xA0);
		byte[] value = d.decodeAnyAsByteArray();
		d.endOf(explicit);
		bagAttr = null;
		if (!d.endOf(seq))
		{
			bagAttr = new Attributes();
			bagAttr.decode(d);
			d.endOf(seq);
		}
		try
		{
			String id = bagId.get();
			if (id.equals(KEY_BAG))
				bagValue = new PrivateKeyInfo(value);
			else if (id.equals(SHROUDED_KEY_BAG))
				bagValue = new EncryptedPrivateKeyInfo(value);
			else if (id.equals(CERT_BAG) || id.equals(CRL_BAG))
			{
				DERDecoder inner = new DERDecoder(value);
				int s = inner.decodeSequence();
				String type = inner.decodeObjectIdentifier().get();
				int e = inner.decodeExplicit(0xA0);
				byte[] der = inner.decodeOctetString();
				inner.endOf(e);
				inner.endOf(s);
				if (type.equals(X509_CERTIFICATE))
					bagValue = new X509CertImpl(der);
				else if (type.equals(X509_CRL))
					bagValue = new X509CRLImpl(der);
				else
					bagValue = value;
			}
			else
				bagValue = value;
		}
		catch (Exception e)
		{
			throw new com.lordara.asn1.ASN1Exception(e);
		}
	}

	public void encode(ASN1Encoder e)
	{
		int seq = e.encodeSequence();
		e.encodeObjectIdentifier(bagId);
		int explicit = e.encodeExplicit(0xA0);
		try
		{
			if (bagValue instanceof X509CertImpl || bagValue instanceof X509CRLImpl)
			{
				boolean cert = bagValue instanceof X509CertImpl;
				int s = e.encodeSequence();
				e.encodeObjectIdentifier(cert ? X509_CERTIFICATE : X509_CRL);
				int x = e.encodeExplicit(0xA0);
				e.encodeOctetString(cert ? ((X509CertImpl)bagValue).getEncoded()
						: ((X509CRLImpl)bagValue).getEncoded());
				e.endOf(x);
				e.endOf(s);
			}
			else if (bagValue instanceof ASN1Type)
				((ASN1Type)bagValue).encode(e);
			else
				e.encodeAny((byte[])bagValue);
		}
		catch (Exception ex)
		{
			throw new com.lordara.asn1.ASN1Exception(ex);
		}
		e.endOf(explicit);
		if (bagAttr != null && bagAttr.size() > 0)
			bagAttr.encode(e);
		e.endOf(seq);
	}

	public String getBagId()
	{
		return bagId.get();
	}

	public Object getBagValue()
	{
		return bagValue;
	}

	/** The bag's attributes, or null when it has none. */
	public Attributes getBagAttr()
	{
		return bagAttr;
	}
}
