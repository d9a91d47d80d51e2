/*
 * Holds a set of EncryptedPrivateKeyInfo entries in a map keyed by the hex SHA256 digest of each
 * entry's encoding, filled by adding entries or by decoding a sequence. Encoding writes the
 * entries back as one sequence in the map's iteration order, which need not match the order they
 * were decoded in. Lookups take that digest id and return the entry, or parse its algorithm
 * parameters as PEOBE data to give key factor IDs and object names.
 */
package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.cipher.PEOBEParameterData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The <code>EncryptedPrivateKeyInfos</code> class represents a collection of encrypted private key information.
 */
public class EncryptedPrivateKeyInfos extends ASN1Object {
	private HashMap infos;
	
	public EncryptedPrivateKeyInfos() {
		infos = new HashMap();
	}
	
	public EncryptedPrivateKeyInfos(byte[] data) throws Exception {
		this();
		
		try{
			decode(new BERDecoder(data));
			// Set only after decode returns, so a failed decode leaves no stored encoding; the
			// array is kept as given, not copied.
			encoded = data;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("EncryptedPrivateKeyInfo decode fail");
		}
	}
	
	private String computeDigestHex(byte[] data) throws NoSuchAlgorithmException, NoSuchProviderException {
		MessageDigest sha = MessageDigest.getInstance("SHA256", LordaraProvider.NAME);
		sha.update(data);
		return Hex.dumpHex(sha.digest());
	}
	
	/**
	 * Adding, removing, encoding and listing object names lock this instance; the other methods do not.
	 */
	public synchronized void addEncryptedPrivateKeyInfo(EncryptedPrivateKeyInfo epki) throws NoSuchAlgorithmException, NoSuchProviderException {
		// The id depends only on the encoding, so adding an entry with the same bytes again
		// replaces the earlier one instead of adding a second.
		String id = computeDigestHex(epki.getEncoded()); 
		infos.put(id, epki);
	}
	
	/**
	 * Decodes a sequence of EncryptedPrivateKeyInfo entries, each keyed by
	 * the hex SHA256 digest of its encoding.
	 * @param als the ASN.1 object structure decoder.
	 */
	@Override
	public void decode(ASN1Decoder als){
		int dec = als.decodeSequence();
		
		// endOf serves as the loop test, and each pass decodes exactly one EncryptedPrivateKeyInfo
		// from the sequence.
		while (!als.endOf(dec)) {
			EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo();
			epki.decode(als);
			
			try {
				// If the digest cannot be computed, the error is printed and this entry is dropped
				// while decoding goes on with the next one.
				String id = computeDigestHex(epki.getEncoded());
				infos.put(id, epki);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		als.endOf(dec);
	}

	/**
	 * Encodes the collected private key infos as an ASN.1 sequence.
	 * @param aes the ASN.1 object structure encoder.
	 */
	@Override
	public synchronized void encode(ASN1Encoder aes){
		int enc = aes.encodeSequence();
		
		Iterator iterator = infos.keySet().iterator();
		while (iterator.hasNext()) {
			String id = (String)iterator.next();
			
			EncryptedPrivateKeyInfo epki = (EncryptedPrivateKeyInfo)infos.get(id);
			epki.encode(aes);
		}

		aes.endOf(enc);
	}
	
	public EncryptedPrivateKeyInfo getEncryptedPrivateKeyInfo(String id) {
		return (EncryptedPrivateKeyInfo)infos.get(id);
	}
	
	/**
	 * objectName is the same digest id used as the map key. This returns null when the id is
	 * unknown or the parameters do not parse as PEOBE data.
	 */
	public String[] getKeyFactorIDs(String objectName) {
		EncryptedPrivateKeyInfo epki = (EncryptedPrivateKeyInfo)infos.get(objectName);
		
		if (epki != null) {
			AlgorithmID provateKeySchemeName = epki.getAlgorithmID();
			byte algorithmParam[] = provateKeySchemeName.getParameter();

			try {
				PEOBEParameterData peobeData = new PEOBEParameterData(algorithmParam);
				String keyFactorIDs[] = peobeData.getKeyFactorID();
				
				return keyFactorIDs;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
	
	/**
	 * Maps each digest id to its object name; entries whose parameters fail to parse are printed
	 * and left out of the result.
	 */
	public synchronized HashMap getObjectNames() {
		HashMap map = new HashMap();
		Iterator iterator = infos.keySet().iterator();
		while (iterator.hasNext()) {
			String id = (String)iterator.next();
			EncryptedPrivateKeyInfo epki = (EncryptedPrivateKeyInfo)infos.get(id);			
			AlgorithmID provateKeySchemeName = epki.getAlgorithmID();
			
			byte algorithmParam[] = provateKeySchemeName.getParameter();
			String privateKeyObjectName = null;
			
			try {
				PEOBEParameterData peobeData = new PEOBEParameterData(algorithmParam);
				privateKeyObjectName = peobeData.getObjectName();
				
				map.put(id, privateKeyObjectName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	
	public synchronized void removeEncryptedPrivateKeyInfo(String id) {
		infos.remove(id);
	}
	
}//End of EncryptedPrivateKeyInfos
