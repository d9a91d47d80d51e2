package com.lordara.pki.pkcs12;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.pkcs.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.pki.INISAFEPKI;
import com.lordara.pki.util.Hex;
import com.lordara.provider.crypto.spec.PBEKeySpec16;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.x509.X509CRLImpl;
import com.lordara.x509.X509CertImpl;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * 
 * Parses and writes PKCS#12 data.
 * 
 */
public class PKCS12
{
	/**
	 * Hashtable of key pairs which has CertificateAndPrivateKey type.
	 */
	private Hashtable keyPairs;

	/**
	 * Hashtable of Certificates(Root CA etc)
	 */
	private Hashtable certificates;

	/**
	 * Counter for generated certificate names, since certificates without a
	 * local key ID need a unique name.
	 */
	private int specialCounter;

	/**
	 * Path where a CRL found in the data is written.
	 */
	private String crlPath;
	
	/**
	 * Constructor without a CRL path.
	 */
	public PKCS12()
	{
		this(null);
	}

	/**
	 * Constructor. It basically initialize member hashtables.
	 * @param crlFile certificate revocation list path.
	 */
	public PKCS12(String crlFile)
	{
		keyPairs = new Hashtable();
		certificates = new Hashtable();
		specialCounter = 0;

		crlPath = crlFile;
	}

	/**
	 * Add certificate to local hashtable under a generated name.
	 * 
	 * @param certificate
	 *            Certificate to add
	 */
	public void addCertificate(Certificate certificate)
	{
		String name = "special" + Integer.toString(specialCounter++);
		certificates.put(name, certificate);
	}

	/**
	 * Add key pair to local hashtable.
	 * 
	 * @param alias
	 *            Key pair alias which can be used to retrieve key pair from
	 *            PKCS12 file.
	 * @param privatekey
	 *            Private key itself
	 * @param certificate
	 *            Certificate which contains public key.
	 */
	public void addKeyPair(String alias, PrivateKey privatekey,
			Certificate certificate)
	{
		keyPairs.put(alias, new CertificateAndPrivateKey(certificate,
				privatekey));
	}
	

	/**
	 * Get specific certificate stored in local hashtable.
	 * 
	 * @param aliasName
	 *            Certificate name
	 * @return Always null.
	 */
	public Certificate getCertificate(String aliasName)
	{
		return null;
	}

	/**
	 * Get all certificates stored in local hashtable
	 * 
	 * @return all certificates stored in local hashtable
	 */
	public Enumeration getCertificates()
	{
		return certificates.elements();
	}

	/**
	 * Get all key pairs stored in local hashtable.
	 * 
	 * @return all key pairs stored in local hashtable
	 */	
	public Enumeration getKeyPairs()
	{
		return keyPairs.elements();
	}

	/**
	 * Get specific private key stored in local hashtable.
	 * 
	 * @param aliasName
	 *            Private key name
	 * @return Always null.
	 */
	public PrivateKey getPrivateKey(String aliasName)
	{
		return null;
	}

	
	/**
	 * Load PKCS#12 file to local hashtables.
	 * 
	 * @param p12Password
	 * @param is
	 * @return result of verifying the PFX with the password
	 * @throws IOException
	 */
	public boolean load(char[] p12Password, InputStream is) throws IOException
	{
		boolean result = false;

		PBEKeySpec passwordSpec = null;

		try
		{
			PFX pfx = new PFX();

			BERDecoder derDecoder = new BERDecoder(is);

			pfx.decode(derDecoder);

			result = pfx.verify(p12Password);

			Enumeration e = pfx.elements();

			Hashtable cryptoKeys = new Hashtable();

			while (e.hasMoreElements())
			{
				SafeContents sc = (SafeContents) e.nextElement();

				int mode = sc.getMode();

				if (mode == 1)
				{
					// no encryption is performed.
				}
				else if (mode == 2)
				{
					// password-encrypted contents
					sc.decrypt(p12Password);
				}

				Enumeration content = sc.elements();

				while (content.hasMoreElements())
				{
					SafeBag sb = (SafeBag) content.nextElement();

					Object oo = sb.getBagValue();

					if (oo instanceof X509Certificate
							|| oo instanceof X509CertImpl)
					{
						String name = null;
						Attributes attr = sb.getBagAttr();

						if (attr != null)
						{
							Enumeration as = attr.elements();

							while (as.hasMoreElements())
							{
								Attribute at = (Attribute) as.nextElement();

								if (at.getAttrName().equals("localKeyId"))
								{
									byte[] local = at.attributeAt(0);

									ByteArrayInputStream bais = new ByteArrayInputStream(
											local);
									BERDecoder der = new BERDecoder(bais);
									name = Hex.dumpHex(der.decodeOctetString());
								}
								else if (name == null)
								{
									name = "special"
											+ Integer.toString(specialCounter++);
								}
							}
							if (name == null)
							{
								name = "special"
										+ Integer.toString(specialCounter++);
							}
						}
						else
						{
							name = "special"
									+ Integer.toString(specialCounter++);
						}

						X509Certificate cert = (X509Certificate) oo;

						certificates.put(name, cert);
					}
					else if (oo instanceof PrivateKeyInfo)
					{
						String name = "";
						Attributes attr = sb.getBagAttr();

						if (attr != null)
						{
							Enumeration as = attr.elements();

							while (as.hasMoreElements())
							{
								Attribute at = (Attribute) as.nextElement();

								if (at.getAttrName().equals("localKeyId"))
								{
									byte[] local = at.attributeAt(0);

									ByteArrayInputStream bais = new ByteArrayInputStream(
											local);

									BERDecoder der = new BERDecoder(bais);

									name = Hex.dumpHex(der.decodeOctetString());
								}
							}
						}

						PrivateKeyInfo pki = (PrivateKeyInfo) oo;

						EnhancedPKCS8EncodedKeySpec spec = new EnhancedPKCS8EncodedKeySpec(pki.getEncoded());

						PrivateKey pk = spec.getKeyFactory()
								.generatePrivate(spec);

						cryptoKeys.put(name, pk);
					}
					else if (oo instanceof EncryptedPrivateKeyInfo)
					{
						String name = "";
						Attributes attr = sb.getBagAttr();

						if (attr != null)
						{
							Enumeration as = attr.elements();

							while (as.hasMoreElements())
							{
								Attribute at = (Attribute) as.nextElement();

								if (at.getAttrName().equals("localKeyId"))
								{
									byte[] local = at.attributeAt(0);

									ByteArrayInputStream bais = new ByteArrayInputStream(
											local);

									BERDecoder der = new BERDecoder(bais);

									name = Hex.dumpHex(der.decodeOctetString());
								}
							}
						}

						EncryptedPrivateKeyInfo enc = (EncryptedPrivateKeyInfo) oo;

						AlgorithmID pbeParam = enc.getAlgorithmID();

						String algid = pbeParam.getAlgName();

						// Algorithm parameter is SEQUENCE { salt, iterations };
						// decode it with DERDecoder.
						byte[] param = pbeParam.getParameter();

						BERDecoder decoder = new DERDecoder(param);

						int size = decoder.decodeSequence();

						byte[] salt = decoder.decodeOctetString();

						int iter = decoder.decodeIntegerAsInt();

						decoder.endOf(size);

						passwordSpec = new PBEKeySpec16(p12Password);

						SecretKeyFactory skf = SecretKeyFactory
								.getInstance(algid);

						SecretKey secrert = skf.generateSecret(passwordSpec);

						PBEParameterSpec spec = new PBEParameterSpec(salt, iter);

						Cipher c = Cipher.getInstance(algid);

						// 2: decrypt mode
						c.init(2, secrert, spec);

						byte[] pki = c.doFinal(enc.getEncryptedData());

						((PBEKey) secrert).zeroize();

						EnhancedPKCS8EncodedKeySpec spec2 = new EnhancedPKCS8EncodedKeySpec(pki);

						PrivateKey pk = spec2.getKeyFactory().generatePrivate(spec2);

						cryptoKeys.put(name, pk);
					}
					else if (oo instanceof CRL)
					{
						if (crlPath == null)
						{
							continue;
						}

						X509CRLImpl crl = (X509CRLImpl) oo;

						FileOutputStream fos = new FileOutputStream(crlPath);
						fos.write(crl.getEncoded());
						fos.close();

						crl.getEncoded();
					}
					else
					{
						if (INISAFEPKI.getInstance().isPrint)
						{
							System.out.println("Unknown: " + sb.getBagId());
						}
					}
				}
			}

			Enumeration pk = cryptoKeys.keys();

			while (pk.hasMoreElements())
			{
				String alias = (String) pk.nextElement();

				if (alias.equals("") || certificates.get(alias) == null)
				{
					continue;
				}

				Certificate cert = (Certificate) certificates.remove(alias);

				PrivateKey key = (PrivateKey) cryptoKeys.remove(alias);

				CertificateAndPrivateKey certAndKey = new CertificateAndPrivateKey(
						cert, key);

				keyPairs.put(alias, certAndKey);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			throw new IOException(ex.toString());
		}
		finally
		{
			// We do not need password anymore. so secure it.
			if (passwordSpec != null)
			{
				passwordSpec.clearPassword();
			}

		}

		return result;
	}

	
	public void store(char[] p12Password,  OutputStream os) throws IOException
	{
		PBEKeySpec passwordSpec = null;
		PBEKeySpec16 spec16 = null;
		
		try
		{
			SafeContents pkcs12 = new SafeContents();
			SafeContents certificate = new SafeContents();

			passwordSpec = new PBEKeySpec(p12Password);

			SecureRandom random = new SecureRandom();
			
			Enumeration ekeys = keyPairs.keys();

			while (ekeys.hasMoreElements())
			{
				String key = (String) ekeys.nextElement();
				
				CertificateAndPrivateKey certAndKey = (CertificateAndPrivateKey) keyPairs.get(key);

				PrivateKey pk = certAndKey.getPrivateKey();
				
				// Random salt.
				byte[] s = new byte[8];
				random.nextBytes(s);
				
				int pbeIterationCount = 2048;

				// Encode PBE parameters: SEQUENCE { salt, iterations }.
				DEREncoder e2 = new DEREncoder();
				
				{
					int size = e2.encodeSequence();
					e2.encodeOctetString(s);
					e2.encodeInteger(pbeIterationCount);
					e2.endOf(size);
				}

				// Get PrivateKeyInfo bytes.
				byte[] vB = pk.getEncoded();

				String algID = "PBEWithSHAAnd3KeyTripleDES";

				// Generate password based secret key.
				spec16 = new PBEKeySpec16(p12Password);

				SecretKeyFactory skf = SecretKeyFactory.getInstance(algID);

				SecretKey secret = skf.generateSecret(spec16);

				AlgorithmID aid = new AlgorithmID(algID, e2.toByteArray());

				PBEParameterSpec spec = new PBEParameterSpec(s, pbeIterationCount);

				Cipher c = Cipher.getInstance(algID);

				// 1: encrypt mode
				c.init(1, secret, spec);

				byte[] encrypted = c.doFinal(vB);

				((PBEKey) secret).zeroize();

				EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = new EncryptedPrivateKeyInfo();
				encryptedPrivateKeyInfo.setEncryptedData(encrypted);
				encryptedPrivateKeyInfo.setAlgorithmID(aid);

				// Mark key and certificate with the same local key ID.
				DEREncoder e3 = new DEREncoder();
				e3.encodeOctetString(key.getBytes());
				Attribute attr = new Attribute("localKeyId");
				attr.add(e3.toByteArray());
				Attributes attrs = new Attributes();
				attrs.add(attr);

				pkcs12.addEncryptedPrivateKey(encryptedPrivateKeyInfo, attrs);
				certificate.addCertificate(certAndKey.getCertificate(), attrs);
			}

			Enumeration e = certificates.elements();

			while (e.hasMoreElements())
			{
				certificate.addCertificate(((Certificate) e.nextElement()), null);
			}

			certificate.setAlgorithm("PBEWithSHAAnd40BitRC2");

			PFX pfx = new PFX();
			pfx.addSafeContents(pkcs12);
			pfx.addSafeContents(certificate);
			byte[] macSalt = new byte[8];
			random.nextBytes(macSalt);
			pfx.setMacParameter("SHA1", 2048, macSalt);
			pfx.mac(p12Password);

			DEREncoder e2 = new DEREncoder();
			pfx.encode(e2);

			os.write(e2.toByteArray());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new IOException(ex.toString());
		}
		finally
		{
			if (passwordSpec != null)
			{
				passwordSpec.clearPassword();
			}
			if (spec16 != null)
			{
				spec16.clearPassword();
			}
		}
	}
}
