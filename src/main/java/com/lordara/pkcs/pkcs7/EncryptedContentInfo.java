package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.spec.IvParameterSpec;

import javax.crypto.SecretKey;

/**
 * <pre>
 * EncryptedContentInfo ::= SEQUENCE {
 *      contentType                 ContentType,
 *      contentEncryptionAlgorithm  ContentEncryptionAlgorithmIdentifier,
 *      encryptedContent            [0] IMPLICIT EncryptedContent OPTIONAL }
 * </pre>
 * The cipher is the "Lordara" one named by the algorithm, with PKCS #5 padding; its IV, when
 * not given, is the algorithm parameter (an OCTET STRING).
 */
public class EncryptedContentInfo implements ASN1Type
{
    private static final int ENCRYPT = 1;
    private static final int DECRYPT = 2;

    private ASN1OID contentType = PKCS7Factory.data;
    private AlgorithmID contentEncryptionAlgorithm = new AlgorithmID();
    private byte[] encryptedContent;

    public EncryptedContentInfo() { }

    public void decode(ASN1Decoder decoder)
    {
        int seq = decoder.decodeSequence();
        contentType = decoder.decodeObjectIdentifier();
        contentEncryptionAlgorithm = new AlgorithmID();
        contentEncryptionAlgorithm.decode(decoder);
        encryptedContent = null;
        // 0x80: [0] primitive, 0xA0: [0] constructed (BER segmented)
        if (!decoder.nextIsOptional(0x80))
        {
            decoder.nextIsImplicit(0x80);
            encryptedContent = decoder.decodeOctetString();
        }
        else if (!decoder.nextIsOptional(0xA0))
        {
            decoder.nextIsImplicit(0xA0);
            encryptedContent = decoder.decodeOctetString();
        }
        decoder.endOf(seq);
    }

    public void encode(ASN1Encoder encoder)
    {
        int seq = encoder.encodeSequence();
        encoder.encodeObjectIdentifier(contentType);
        contentEncryptionAlgorithm.encode(encoder);
        if (encryptedContent != null)
        {
            encoder.nextIsImplicit(0x80);
            encoder.encodeOctetString(encryptedContent);
        }
        encoder.endOf(seq);
    }

    public ASN1OID getContentType() { return contentType; }

    public void setContentType(ASN1OID contentType) { this.contentType = contentType; }

    public AlgorithmID getContentEncryptionAlgorithm() { return contentEncryptionAlgorithm; }

    public void setContentEncryptionAlgorithm(AlgorithmID alg) { this.contentEncryptionAlgorithm = alg; }

    public byte[] getEncryptedContent() { return encryptedContent; }

    public void setEncryptedContent(byte[] encryptedContent) { this.encryptedContent = encryptedContent; }

    private Cipher cipher(int mode, SecretKey key, IvParameterSpec iv) throws Exception
    {
        // CMS content is padded as in PKCS #5
        Cipher c = Cipher.getInstance(contentEncryptionAlgorithm.getAlgName() + "/PKCS5Padding",
            "Lordara");
        if (iv == null)
        {
            byte[] param = contentEncryptionAlgorithm.getParameter();
            if (param != null && param.length > 0 && param[0] == 0x04)
                iv = new IvParameterSpec(new DERDecoder(param).decodeOctetString());
        }
        if (iv != null) c.init(mode, key, iv);
        else c.init(mode, key);
        return c;
    }

    public void encrypt(SecretKey key, byte[] content) throws Exception
    {
        encrypt(key, content, 0, content.length);
    }

    public void encrypt(SecretKey key, byte[] content, int offset, int length) throws Exception
    {
        encryptedContent = cipher(ENCRYPT, key, null).doFinal(content, offset, length);
    }

    public void encrypt(SecretKey key, IvParameterSpec iv, byte[] content) throws Exception
    {
        encryptedContent = cipher(ENCRYPT, key, iv).doFinal(content);
    }

    /** The cipher is used as it was initialised by the caller. */
    public void encrypt(Cipher cipher, byte[] content) throws Exception
    {
        encryptedContent = cipher.doFinal(content);
    }

    public byte[] decrypt(SecretKey key) throws Exception
    {
        return cipher(DECRYPT, key, null).doFinal(encryptedContent);
    }

    public byte[] decrypt(SecretKey key, IvParameterSpec iv) throws Exception
    {
        return cipher(DECRYPT, key, iv).doFinal(encryptedContent);
    }

    public byte[] decrypt(Cipher cipher) throws Exception
    {
        return cipher.doFinal(encryptedContent);
    }
}
