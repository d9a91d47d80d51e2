package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;
import com.lordara.x509.X509CertImpl;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** EncryptedValue structure of CRMF.
    <pre>
          EncryptedValue ::= SEQUENCE {
              intendedAlg    [0] AlgorithmIdentifier  OPTIONAL,
              -- the intended algorithm for which the value will be used
              symmAlg        [1] AlgorithmIdentifier  OPTIONAL,
              -- the symmetric algorithm used to encrypt the value
              encSymmKey     [2] BIT STRING           OPTIONAL,
              -- the (encrypted) symmetric key used to encrypt the value
              keyAlg         [3] AlgorithmIdentifier  OPTIONAL,
              -- algorithm used to encrypt the symmetric key
              valueHint      [4] OCTET STRING         OPTIONAL,
              -- a brief description or identifier of the encValue content
              -- (may be meaningful only to the sending entity, and used only
              -- if EncryptedValue might be re-examined by the sending entity
              -- in the future)
              encValue       BIT STRING }
              -- the encrypted value itself
    </pre> 
*/
public class EncryptedValue extends ASN1Object {

    private String padding = "PKCS1Padding";
    private String hashAlg = "SHA1";
    private byte[] seed = null;

    private AlgorithmID intendedAlg;
    private AlgorithmID symmAlg;
    private ASN1BitString encSymmKey;
    private AlgorithmID keyAlg;
    private byte[] valueHint;
    private ASN1BitString encValue;

    /**
     * Constructor to make a new EncryptedValue.
     */
    public EncryptedValue()
    {
        intendedAlg = null;
        symmAlg = null;
        encSymmKey = null;
        keyAlg = null;
        valueHint = null;
        encValue = null;
    }

    /**
     * Constructor with der-encoded bytes.
     * @param p12 the der-encoded bytes
     */
    public EncryptedValue(byte[] p12)
    {
        this.decode(new DERDecoder(p12));
        encoded = (byte[]) p12.clone();
        dirty = false;
    }

    /**
     * Decode this object using the decoder provided.
     * @param dec the decoder to use
     */
    @Override
    public void decode(ASN1Decoder dec)
    {
        int where = dec.decodeSequence();

        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
            intendedAlg = null;
        else
        {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
            if (intendedAlg == null)
                intendedAlg = new AlgorithmID();
            intendedAlg.decode(dec);
        }

        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(1)))
            symmAlg = null;
        else
        {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
            if (symmAlg == null)
                symmAlg = new AlgorithmID();
            symmAlg.decode(dec);
        }

        if (dec.nextIsOptional(ASN1Tag.makeContextTag(2)))
            encSymmKey = null;
        else
        {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(2));
            encSymmKey = dec.decodeBitString();
        }

        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(3)))
            keyAlg = null;
        else
        {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(3));
            if (keyAlg == null)
                keyAlg = new AlgorithmID();
            keyAlg.decode(dec);
        }

        if (dec.nextIsOptional(ASN1Tag.makeContextTag(4)))
            valueHint = null;
        else
        {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(4));
            valueHint = dec.decodeOctetString();
        }

        encValue = dec.decodeBitString();

        dec.endOf(where);
    }

    /**
     * Encode this object using the encoder provided.
     * @param enc the encoder to use
     */
    @Override
    public void encode(ASN1Encoder enc)
    {
        int where = enc.encodeSequence();

        if (intendedAlg != null)
        {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
            intendedAlg.encode(enc);
        }

        if (symmAlg != null)
        {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
            symmAlg.encode(enc);
        }

        if (encSymmKey != null)
        {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(2));
            enc.encodeBitString(encSymmKey);
        }

        if (keyAlg != null)
        {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(3));
            keyAlg.encode(enc);
        }

        if (valueHint != null)
        {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(4));
            enc.encodeOctetString(valueHint);
        }
        enc.encodeBitString(encValue);

        enc.endOf(where);
    }

    /**
     * Returns the X509Cert inside of encValue using PrivKey of encSymmKey.
     * @param prvKey the private key used to decrypt encSymmKey
     * @return the X509Certificate instance.
     * @exception java.io.IOException
     * @exception InvalidAlgorithmParameterException
     * @exception InvalidKeyException
     * @exception NoSuchAlgorithmException 
     * @exception NoSuchProviderException 
     * @exception CertificateException 
     * @exception InvalidKeySpecException 
     * @exception BadPaddingException 
     * @exception IllegalBlockSizeException 
     * @exception NoSuchPaddingException 
     */
    public X509CertImpl getCertificate(PrivateKey prvKey)
    throws java.io.IOException, InvalidAlgorithmParameterException,
    InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
    CertificateException, InvalidKeySpecException, BadPaddingException,
    IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] enc = getData(prvKey);

        return new X509CertImpl(enc);
    }

    /**
     * Returns the X509Cert inside of encValue.
     * The PrivKey is used to agree on a symmetric key with the public key of pubKey.
     * This only works if the keys support key agreement.
     * @param prvKey the private key used to agree on the symmetric key
     * @param pubKey the certificate whose key is agreed with prvKey
     * @return the X509Certificate instance.
     * @exception java.io.IOException when I/O error occurs
     * @exception InvalidAlgorithmParameterException when algorithm parameter is invalid
     * @exception InvalidKeyException when key is invalid
     * @exception NoSuchAlgorithmException when there is no required algorithm
     * @exception NoSuchProviderException when there is no proper provider
     * @exception CertificateException when it has any certificate problem
     * @exception BadPaddingException when padding error occurs
     * @exception IllegalBlockSizeException when block size is illegal
     * @exception NoSuchPaddingException when there is no proper padding
     */
    public X509CertImpl getCertificate(PrivateKey prvKey, X509Certificate pubKey)
    throws java.io.IOException, InvalidAlgorithmParameterException,
    InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
    CertificateException, BadPaddingException,
    IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] enc = getData(prvKey, pubKey);

        return new X509CertImpl(enc);
    }

    /**
     * Returns the data inside of encValue using PrivKey of encSymmKey.
     * @param prvKey the private key used to decrypt encSymmKey
     * @return a byte[] containing the decrypted value
     * @exception java.io.IOException
     * @exception InvalidAlgorithmParameterException
     * @exception InvalidKeyException
     * @exception NoSuchAlgorithmException 
     * @exception NoSuchProviderException 
     * @exception InvalidKeySpecException 
     * @exception BadPaddingException 
     * @exception IllegalBlockSizeException 
     * @exception NoSuchPaddingException 
     */
    public byte[] getData(PrivateKey prvKey)
    throws java.io.IOException, InvalidAlgorithmParameterException,
    InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
    InvalidKeySpecException, BadPaddingException,
    IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] buf = encSymmKey.getAsByteArray();

        Cipher cip = Cipher.getInstance(prvKey.getAlgorithm() + "/ECB/"
                + padding, "Lordara");

        if (padding.indexOf("OAEP") >= 0)
            cip.init(Cipher.DECRYPT_MODE, prvKey, new RSAOAEPParameterSpec(hashAlg, seed));
        else
            cip.init(Cipher.DECRYPT_MODE, prvKey);

        buf = cip.doFinal(buf);

        return getData(buf);
    }

    /**
     * Returns the data inside of encValue. The prvKey and pubKey agree on a 
     * symmetric key. Both keys(private and public) can be used in ExchangePhase together
     * @param prvKey the private key used to agree on symmetric key with pubKey
     * @param pubKey the certificate whose public key is used to agree on symmetric key with prvKey
     * @return a byte[] containing the decrypted value
     * @exception java.io.IOException
     * @exception InvalidAlgorithmParameterException
     * @exception InvalidKeyException
     * @exception NoSuchAlgorithmException 
     * @exception NoSuchProviderException 
     * @exception BadPaddingException 
     * @exception IllegalBlockSizeException 
     * @exception NoSuchPaddingException 
     */
    public byte[] getData(PrivateKey prvKey, X509Certificate pubKey)
    throws java.io.IOException, InvalidAlgorithmParameterException,
    InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // check key usage to confirm the key could be used for key agreement and decryption
        PublicKey pub = pubKey.getPublicKey();
        boolean[] keyUsage = pubKey.getKeyUsage();
        if ( keyUsage != null ) 
        {
            if ( keyUsage.length < 5 || !keyUsage[4] ) // 4 = keyAgreement
            {
                throw new InvalidKeyException("Key can't be used in KeyAgreement process");
            }
            if ( keyUsage.length > 9 && !keyUsage[8] ) // 8 = decipherOnly
            {
                throw new InvalidKeyException("Key can't be used in decryption");
            }
        }

        KeyAgreement ka;
        try
        {
            ka = KeyAgreement.getInstance(prvKey.getAlgorithm(),
                    "Lordara");
        }
        catch (NoSuchProviderException ex)
        {
            ka = KeyAgreement.getInstance(prvKey.getAlgorithm(), "LORDARA");
        }
        ka.init(prvKey);
        ka.doPhase(pub, true);

        String algName = symmAlg.getAlgName();
        SecretKey encKey = ka.generateSecret(algName);
        byte[] encoded = symmAlg.getParameter();
        AlgorithmParameters params;
        if (encoded == null)
            params = null;
        else
        {
            params = AlgorithmParameters.getInstance(algName);
            params.init(encoded);
        }

        byte[] buf = encValue.getAsByteArray();
        Cipher cip = Cipher.getInstance(algName);
        cip.init(Cipher.DECRYPT_MODE, encKey, params);
        buf = cip.doFinal(buf);

        return buf;
    }

    /**
     * Returns the decrypted data.
     * @param encKey the symmetric key used to encrypt data
     * @return a byte[] containing the decrypted value
     * @exception java.io.IOException
     * @exception InvalidAlgorithmParameterException
     * @exception InvalidKeyException
     * @exception NoSuchAlgorithmException 
     * @exception NoSuchProviderException 
     * @exception InvalidKeySpecException 
     * @exception BadPaddingException 
     * @exception IllegalBlockSizeException 
     * @exception NoSuchPaddingException 
     */
    public byte[] getData(byte[] encKey)
    throws java.io.IOException, InvalidAlgorithmParameterException,
    InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
    InvalidKeySpecException, BadPaddingException,
    IllegalBlockSizeException, NoSuchPaddingException
    {
        String algName = symmAlg.getAlgName();
        String name;

        if (algName.startsWith("SEED"))
            name = "SEED";
        else if (algName.startsWith("DES"))
            name = "DES";
        else
            name = algName;

        SecretKey ss = SecretKeyFactory
        .getInstance(algName, "Lordara")
        .generateSecret(new SecretKeySpec(encKey, name));

        byte[] encoded = symmAlg.getParameter();
        AlgorithmParameters params;
        if (encoded == null)
            params = null;
        else
        {
            params = AlgorithmParameters.getInstance(name);
            params.init(encoded);
        }
        byte[] buf = encValue.getAsByteArray();
        Cipher cip;
        if (name.equals("DES"))
        {
            // SunJCE is used unless running on an Android runtime
            String runtime = System.getProperty("java.runtime.name");
            String provName;
            if (runtime != null && runtime.toLowerCase().indexOf("android") != -1)
                provName = "Lordara";
            else
                provName = "SunJCE";
            cip = Cipher.getInstance("DES/CBC/PKCS5Padding", provName);
        }
        else
            cip = Cipher.getInstance(algName, "Lordara"); // the provider's CBC ciphers pad with PKCS#5
        cip.init(Cipher.DECRYPT_MODE, ss, params);
        buf = cip.doFinal(buf);

        return buf;
    }

    /** Returns the encrypted symmetric key
     * @return encrypted symmetric key
     */
    public byte[] getEncryptedSymmKey()
    {
        return encSymmKey.getAsByteArray();
    }

    /** Returns the encrypted value.
     * @return the encrypted value bytes
     */
    public byte[] getEncryptedValue()
    {
        if (encValue != null)
            return encValue.getAsByteArray();
        return null;
    }

    /** Returns the algorithm used to encrypt encSymmKey.
     * @return the algorithm used to encrypt encSymmKey
     */
    public AlgorithmID getKeyAlg()
    {
        return keyAlg;
    }

    /** Returns the actual private key enclosed in encValue.
     * @param prvKey the private key to be used for decryption
     * @return the private key enclosed in encValue
     * @exception java.io.IOException
     * @exception InvalidAlgorithmParameterException
     * @exception InvalidKeyException
     * @exception NoSuchAlgorithmException 
     * @exception NoSuchProviderException 
     * @exception InvalidKeySpecException 
     * @exception BadPaddingException 
     * @exception IllegalBlockSizeException 
     * @exception NoSuchPaddingException 
     */
    public PrivateKey getPrivateKey(PrivateKey prvKey)
    throws java.io.IOException, InvalidAlgorithmParameterException,
    InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
    InvalidKeySpecException, BadPaddingException,
    IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] buf = getData(prvKey);

        EnhancedPKCS8EncodedKeySpec spec = new EnhancedPKCS8EncodedKeySpec(buf);
        return spec.getKeyFactory().generatePrivate(spec);
    }

    /** Returns the actual private key which is used to agree on a symmetric key and 
     *   enclosed in encValue.
     * @param prvKey the private key to be used for generating secretkey
     * @param pubKey the certificate whose public key is used for generating secretkey
     * @return the private key enclosed in encValue
     * @exception java.io.IOException
     * @exception InvalidAlgorithmParameterException
     * @exception InvalidKeyException
     * @exception NoSuchAlgorithmException 
     * @exception NoSuchProviderException 
     * @exception InvalidKeySpecException 
     * @exception BadPaddingException 
     * @exception IllegalBlockSizeException 
     * @exception NoSuchPaddingException 
     */
    public PrivateKey getPrivateKey(PrivateKey prvKey, X509Certificate pubKey)
    throws java.io.IOException, InvalidAlgorithmParameterException,
    InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
    InvalidKeySpecException, BadPaddingException,
    IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] buf = getData(prvKey, pubKey);

        EnhancedPKCS8EncodedKeySpec spec = new EnhancedPKCS8EncodedKeySpec(buf);
        return spec.getKeyFactory().generatePrivate(spec);
    }

    /** Returns the algorithm used to encrypt value inside encValue.
     * @return the algorithm used to encrypt encValue
     */
    public AlgorithmID getSymmAlg()
    {
        return symmAlg;
    }

    /** Returns the hint about the encoded value.
     * @return the hint
     */
    public byte[] getValueHint()
    {
        if (valueHint != null)
            return (byte[]) valueHint.clone();
        return null;
    }

    /** Sets a X509Certificate into encValue.
     * @param oid the OID of algorithm to encrypt the certificate
     * @param cert the X509Certificate to be encrypted
     * @exception InvalidAlgorithmParameterException
     * @exception InvalidKeyException
     * @exception NoSuchAlgorithmException 
     * @exception NoSuchProviderException 
     * @exception CertificateEncodingException 
     * @exception BadPaddingException 
     * @exception IllegalBlockSizeException 
     * @exception NoSuchPaddingException 
     */
    public void setCertificate(ASN1OID oid, X509Certificate cert)
    throws InvalidAlgorithmParameterException,
    InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
    CertificateEncodingException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        setData(oid, cert.getPublicKey(), cert.getEncoded());
    }

    /** Sets the provided data into encValue and encSymmKey.
     * @param oid the OID of algorithm to encrypt the data
     * @param key the PublicKey used to encrypt symmetric key
     * @param buf the data to be encrypted
     * @exception InvalidAlgorithmParameterException
     * @exception InvalidKeyException
     * @exception NoSuchAlgorithmException 
     * @exception NoSuchProviderException 
     * @exception BadPaddingException 
     * @exception IllegalBlockSizeException 
     * @exception NoSuchPaddingException 
     */
    public void setData(ASN1OID oid, PublicKey key, byte[] buf)
    throws InvalidAlgorithmParameterException,
    InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        String algName = oid.getName();

        KeyGenerator kgen = KeyGenerator.getInstance(algName);
        SecretKey k = kgen.generateKey();

        SecureRandom rand = new SecureRandom();
        byte[] ivBuf = new byte[10];

        rand.nextBytes(ivBuf);
        // DER OCTET STRING header (tag 4, length 8) followed by the 8-byte IV
        ivBuf[0] = 4;
        ivBuf[1] = 8;
        IvParameterSpec ivSpec = new IvParameterSpec(ivBuf, 2, 8);

        // encrypt with symmetric key
        Cipher cip;
        cip = Cipher.getInstance(algName);
        cip.init(Cipher.ENCRYPT_MODE, k, ivSpec);
        if (encValue == null)
            encValue = new ASN1BitString();
        encValue.setByteArray(cip.doFinal(buf));
        if (symmAlg == null)
            symmAlg = new AlgorithmID();
        symmAlg.setAlgorithm(oid);
        symmAlg.setParameter(ivBuf);

        // encrypt with public key
        cip = Cipher.getInstance(key.getAlgorithm() + "/ECB/"
                + padding, LordaraProvider.NAME);
        if(padding.indexOf("OAEP")>=0)
            cip.init(Cipher.ENCRYPT_MODE, key, new RSAOAEPParameterSpec(hashAlg, seed));
        else
            cip.init(Cipher.ENCRYPT_MODE, key);
        if (encSymmKey == null)
            encSymmKey = new ASN1BitString();
        encSymmKey.setByteArray(cip.doFinal(k.getEncoded()));
        if (keyAlg == null)
            keyAlg = AlgorithmID.rsaEncryption;
    }

    /**
     * Set hash algorithm utilized to encrypt symmetric key by asymmetric key.
     * @param hashAlg name of hash algorithm to be used.
     */
    public void setHashAlg(String hashAlg)
    {
        this.hashAlg = hashAlg;
    }

    /** Set algorithm used to encrypt symmetric key.
     * @param keyAlg the algorithm
     */
    public void setKeyAlg(AlgorithmID keyAlg)
    {
        if (this.keyAlg == null)
            this.keyAlg = keyAlg;
    }

    /**
     * Set padding mode utilized to encrypt symmetric key by asymmetric key.
     * @param padding the padding name, e.g. PKCS1Padding or an OAEP padding.
     */
    public void setPadding(String padding)
    {
        this.padding = padding;
    }

    /** Sets a PrivateKey into encValue.
     * @param oid the OID of algorithm to encrypt the PrivateKey
     * @param key the PublicKey used to encrypt symmetric key
     * @param privKey the PrivateKey to be encrypted
     * @exception NoSuchProviderException 
     * @exception NoSuchAlgorithmException 
     * @exception InvalidAlgorithmParameterException
     * @exception InvalidKeyException
     * @exception BadPaddingException 
     * @exception IllegalBlockSizeException 
     * @exception NoSuchPaddingException 
     */
    public void setPrivateKey(ASN1OID oid, PublicKey key, PrivateKey privKey)
    throws NoSuchProviderException, InvalidAlgorithmParameterException, 
    InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
    IllegalBlockSizeException, NoSuchPaddingException
    {
        setData(oid, key, privKey.getEncoded());
    }

    /**
     * Set seeding information of RSAOAEPParameterSpec for OAEP padding mode.
     * @param seed to be used in RSAOAEPParameterSpec instance.
     */
    public void setSeed(byte[] seed)
    {
        this.seed = seed;
    }

    /** Set algorithm used to encrypt data.
     * @param symmAlg the algorithm
     */
    public void setSymmAlg(AlgorithmID symmAlg)
    {
        if (this.symmAlg == null)
            this.symmAlg = symmAlg;
    }

    /** Set hint about the encoded value.
     * @param valueHint the hint
     */
    public void setValueHint(byte[] valueHint)
    {
        dirty = true;
        this.valueHint = (byte[]) valueHint.clone();
    }
}
