package com.lordara.pki.pkcs12;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attributes;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.Data;
import com.lordara.pkcs.pkcs7.EncryptedData;
import com.lordara.pkcs.pkcs7.PKCS7Type;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.provider.crypto.spec.PBEKeySpec16;
import com.lordara.x509.X509CertImpl;

import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.spec.PBEParameterSpec;

/**
 * SafeContents ::= SEQUENCE OF SafeBag, carried in the authenticated safe either as Data
 * (mode 1) or as password-encrypted EncryptedData (mode 2).
 */
public class SafeContents
{
	public static final int PLAIN = 1;
	public static final int PASSWORD_ENCRYPTED = 2;

	private Vector bags = new Vector();
	private int mode = PLAIN;
	private String algorithm;
	private EncryptedData encrypted;

	public SafeContents()
	{
	}

	/** Takes one ContentInfo of an authenticated safe. */
	SafeContents(ContentInfo ci)
	{
		PKCS7Type content = ci.getContent();
		if (content instanceof EncryptedData)
		{
			mode = PASSWORD_ENCRYPTED;
			encrypted = (EncryptedData)content;
		}
		else
			decodeBags(((Data)content).getRawContent());
	}

	public int getMode()
	{
		return mode;
	}

	/** The PBE algorithm that encrypts these contents when stored. */
	public void setAlgorithm(String algorithm)
	{
		this.algorithm = algorithm;
		mode = algorithm == null ? PLAIN : PASSWORD_ENCRYPTED;
	}

	public void addCertificate(Certificate cert, Attributes attrs) throws Exception
	{
		X509CertImpl impl = cert instanceof X509CertImpl ? (X509CertImpl)cert
				: new X509CertImpl(cert.getEncoded());
		bags.addElement(new SafeBag(SafeBag.CERT_BAG, impl, attrs));
	}

	public void addEncryptedPrivateKey(EncryptedPrivateKeyInfo key, Attributes attrs)
	{
		bags.addElement(new SafeBag(SafeBag.SHROUDED_KEY_BAG, key, attrs));
	}

	public Enumeration elements()
	{
		return bags.elements();
	}

	private static Cipher cipher(int mode, String alg, char[] password, byte[] salt, int iter)
			throws Exception
	{
		SecretKeyFactory skf = SecretKeyFactory.getInstance(alg);
		SecretKey key = skf.generateSecret(new PBEKeySpec16(password));
		Cipher c = Cipher.getInstance(alg);
		c.init(mode, key, new PBEParameterSpec(salt, iter));
		return c;
	}

	/** Decrypts password-encrypted contents and reads their bags. */
	public void decrypt(char[] password) throws Exception
	{
		if (encrypted == null)
			return;
		AlgorithmID alg = encrypted.getContentEncryptionAlgorithm();
		BERDecoder d = new DERDecoder(alg.getParameter());
		int seq = d.decodeSequence();
		byte[] salt = d.decodeOctetString();
		int iter = d.decodeIntegerAsInt();
		d.endOf(seq);
		encrypted.decrypt(cipher(2, alg.getAlgName(), password, salt, iter));
		decodeBags(encrypted.getPlainContent());
		encrypted = null;
	}

	private void decodeBags(byte[] der)
	{
		bags.removeAllElements();
		BERDecoder d = new BERDecoder(der);
		int seq = d.decodeSequenceOf();
		while (!d.endOf(seq))
		{
			SafeBag bag = new SafeBag();
			bag.decode(d);
			bags.addElement(bag);
		}
	}

	/** This SafeContents as a ContentInfo of the authenticated safe. */
	ContentInfo toContentInfo(char[] password) throws Exception
	{
		DEREncoder e = new DEREncoder();
		int seq = e.encodeSequenceOf();
		for (int i = 0; i < bags.size(); i++)
			((SafeBag)bags.elementAt(i)).encode(e);
		e.endOf(seq);
		byte[] der = e.toByteArray();

		ContentInfo ci = new ContentInfo();
		if (mode == PASSWORD_ENCRYPTED)
		{
			byte[] salt = new byte[8];
			new SecureRandom().nextBytes(salt);
			int iter = 2048;
			DEREncoder p = new DEREncoder();
			int ps = p.encodeSequence();
			p.encodeOctetString(salt);
			p.encodeInteger(iter);
			p.endOf(ps);
			EncryptedData ed = new EncryptedData();
			ed.setPlainContent(der);
			ed.encrypt(new AlgorithmID(algorithm, p.toByteArray()),
					cipher(1, algorithm, password, salt, iter));
			ci.setContent(ed);
		}
		else
		{
			Data data = new Data();
			data.setContent(der);
			ci.setContent(data);
		}
		return ci;
	}
}
