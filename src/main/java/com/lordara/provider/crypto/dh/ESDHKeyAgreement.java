/*
 * Derives a symmetric key of keyLength bytes from the Diffie-Hellman shared secret Z that the
 * superclass produces. For each 20-byte block it takes a SHA-1 hash of Z followed by a DER-encoded
 * OtherInfo. Each block's OtherInfo carries the target algorithm's OID, a 4-byte counter starting
 * at 1, the optional user keying material and the key size in bits. engineInit must be given an
 * ESDHParameter. Its algorithm name, key length and UKM stay in fields and are read again by every
 * engineGenerateSecret call.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.OIDDictionary;
import com.lordara.provider.crypto.spec.ESDHParameter;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class ESDHKeyAgreement extends DHKeyAgreement {

    private String algorithmName;
    private byte[] userKeyingMaterial;
    private int keyLength = 24;

	/**
	 * default constructor.
	 */
    public ESDHKeyAgreement() {

    }


    /**
     * key agreement 를 통해 secret 를 생성하고, 이를 바탕으로 키를 생성한다.
     */
    protected byte[] engineGenerateSecret() {
        byte[] Z = super.engineGenerateSecret();

        // The name is resolved to an OID only here, so an unknown name passes init and fails later
        // with IllegalStateException.
        String oid = OIDDictionary.getOIDbyName(algorithmName);
        if (oid == null) {
            throw new IllegalStateException("a OID of this algorithm is not founded");
        }
        // The output has keyReps - 1 blocks of up to 20 bytes each. For example, a keyLength of 40
        // gives keyReps 3, which yields 2 blocks and 40 bytes.
        int keyReps = (keyLength + 19) / 20 + 1;
        byte output[] = new byte[keyLength];
        for (int counter = 1; counter < keyReps; ++counter) {
            KeySpecificInfo keyInfo = new KeySpecificInfo();
            keyInfo.setAlgorithm(oid);
            keyInfo.setCounter(new BigInteger(Integer.toString(counter)));

            OtherInfo info = new OtherInfo();
            info.setKeyInfo(keyInfo);
            if (userKeyingMaterial != null)
                info.setPartyAInfo(userKeyingMaterial);
            BigInteger keySize = new BigInteger(Integer.toString(keyLength * 8));
            info.setSuppPubInfo(keySize);

            byte[] Hash = null;
            try {
                byte[] otherInfo = info.getEncoded();
                MessageDigest md =
                    MessageDigest.getInstance("SHA1", "Lordara");
                md.update(Z);
                md.update(otherInfo);
                Hash = md.digest();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Each block contributes at most 20 bytes. With the default keyLength of 24, counter 1
            // copies 20 bytes to offset 0 and counter 2 copies min(20, 4) = 4 bytes to offset 20.
            System.arraycopy(Hash, 0, output, (counter - 1) * 20,
                    Math.min(20, keyLength - (counter - 1) * 20));
        }
        return output;
    }

    // see KeyAgreementSpi
    protected void engineInit(Key key, AlgorithmParameterSpec params,
            SecureRandom random)
            throws InvalidAlgorithmParameterException, InvalidKeyException {

        // A null params also fails this test, so every accepted call carries an ESDHParameter.
        if (!(params instanceof ESDHParameter)) {
            throw new InvalidAlgorithmParameterException(
                            "params is not ESDHParameter");
        }

        if (params != null) {
            ESDHParameter param = (ESDHParameter)params;

            algorithmName = param.getAlgorithm();
            keyLength = param.getKeyLength();

            // A UKM is replaced when one is given, and a UKM from an earlier init is cleared
            // otherwise.
            if (param.getUKM() != null) {
                userKeyingMaterial = param.getUKM();
            } else {
                userKeyingMaterial = null;
            }
        }

        // Only the key and the random source go to the superclass. The ESDH values set above stay
        // in this class.
        super.engineInit(key, random);
    }
}
