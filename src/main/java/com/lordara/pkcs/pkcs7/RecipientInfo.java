package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;

/**
 * <pre>
 * RecipientInfo ::= SEQUENCE {
 *      version                 Version,
 *      issuerAndSerialNumber   IssuerAndSerialNumber,
 *      keyEncryptionAlgorithm  KeyEncryptionAlgorithmIdentifier,
 *      encryptedKey            EncryptedKey }
 * </pre>
 * rawKey holds the content-encryption key once it has been decrypted; it is never encoded.
 */
public class RecipientInfo implements ASN1Type
{
    private int version = 0;
    private IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber();
    private AlgorithmID keyEncryptionAlgorithm = new AlgorithmID();
    private byte[] encryptedKey;
    private byte[] rawKey;

    public RecipientInfo() { }

    public RecipientInfo(IssuerAndSerialNumber isn, AlgorithmID keyEncryptionAlgorithm, byte[] encryptedKey)
    {
        this.issuerAndSerialNumber = isn;
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
        this.encryptedKey = encryptedKey;
    }

    public void decode(ASN1Decoder decoder)
    {
        int seq = decoder.decodeSequence();
        version = decoder.decodeIntegerAsInt();
        issuerAndSerialNumber = new IssuerAndSerialNumber();
        issuerAndSerialNumber.decode(decoder);
        keyEncryptionAlgorithm = new AlgorithmID();
        keyEncryptionAlgorithm.decode(decoder);
        encryptedKey = decoder.decodeOctetString();
        decoder.endOf(seq);
    }

    public void encode(ASN1Encoder encoder)
    {
        int seq = encoder.encodeSequence();
        encoder.encodeInteger(version);
        issuerAndSerialNumber.encode(encoder);
        keyEncryptionAlgorithm.encode(encoder);
        encoder.encodeOctetString(encryptedKey);
        encoder.endOf(seq);
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() { return issuerAndSerialNumber; }

    public AlgorithmID getKeyEncryptionAlgorithm() { return keyEncryptionAlgorithm; }

    public byte[] getEncryptedKey() { return encryptedKey; }

    public byte[] getRawKey() { return rawKey; }

    public void setRawKey(byte[] rawKey) { this.rawKey = rawKey; }
}
