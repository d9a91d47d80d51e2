/*
 * Encrypts and decrypts content under a symmetric key or a ready Cipher, and reads and writes it
 * as a SEQUENCE of a version INTEGER and an EncryptedContentInfo. The encrypt methods take their
 * input from getPlainContent, so content must be set first, and they end in the encrypted state.
 * The decrypt methods end in the plain state. Failures surface as a PKCS7Exception thrown without
 * a throws clause.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;

import javax.crypto.SecretKey;

public class EncryptedData extends PKCS7EncryptedType
{
    /**
     * Encoded as the first INTEGER of the sequence; it stays 0 unless decode read another value.
     */
    private int version = 0;

    public EncryptedData() { encryptedContentInfo = new EncryptedContentInfo(); }

    // Length of the tag and length octets in front of the encoded content
    private int headerLength(byte[] contents)
    {
        // A clear high bit in the second octet is the short length form, so the tag and length
        // take 2 octets. Otherwise its low 7 bits count the length octets that follow, so 0x82
        // gives 2 + 2 = 4. The array must hold at least 2 octets.
        if ((contents[1] == 128)
                || ((contents[1] & 0x80) == 0))
            return 2;
        return 2 + (contents[1] & 0x7F); // 0x7F mask out the high bit
    }

    @Override
    public void decode(ASN1Decoder decoder)
    {
        int seq = decoder.decodeSequence();
        version = decoder.decodeIntegerAsInt();
        encryptedContentInfo.decode(decoder);
        decoder.endOf(seq);
    }

    public void decrypt(Cipher cipher)
    {
        try
        {
            plainContent = encryptedContentInfo.decrypt(cipher);
            state = STAT_PLAIN_CONTENT;
        }
        catch (PKCS7Exception e) { throw rethrow(e); }
        catch (Exception e) { throw rethrow(new PKCS7Exception(e.toString())); }
    }

    public void decrypt(SecretKey key)
    {
        try
        {
            plainContent = encryptedContentInfo.decrypt(key);
            state = STAT_PLAIN_CONTENT;
        }
        catch (PKCS7Exception e) { throw rethrow(e); }
        catch (Exception e) { throw rethrow(new PKCS7Exception(e.toString())); }
    }

    @Override
    public void encode(ASN1Encoder encoder)
    {
        int seq = encoder.encodeSequence(true);
        encoder.encodeInteger(version);
        encryptedContentInfo.encode(encoder);
        encoder.endOf(seq);
    }

    public void encrypt(AlgorithmID encAlgId, Cipher cipher)
    {
        encryptedContentInfo.setContentEncryptionAlgorithm(encAlgId);
        try
        {
            // Unlike the SecretKey overload, non-Data content is passed whole, header included.
            encryptedContentInfo.encrypt(cipher, getPlainContent());
            state = STAT_ENCRYPTED_CONTENT;
        }
        catch (PKCS7Exception e) { throw rethrow(e); }
        catch (Exception e) { throw rethrow(new PKCS7Exception(e.toString())); }
    }

    public void encrypt(AlgorithmID encAlgId, SecretKey key)
    {
        encryptedContentInfo.setContentEncryptionAlgorithm(encAlgId);
        try
        {
            // only the content after the tag and length octets is encrypted (Data comes without them)
            byte[] contents = getPlainContent();
            // A non-Data buffer starting 0x30 0x05 has its first 2 octets skipped, and the rest is
            // encrypted.
            int headerLen = content instanceof Data ? 0 : headerLength(contents);
            encryptedContentInfo.encrypt(key, contents, headerLen, contents.length - headerLen);
            state = STAT_ENCRYPTED_CONTENT;
        }
        catch (PKCS7Exception e) { throw rethrow(e); }
        catch (Exception e) { throw rethrow(new PKCS7Exception(e.toString())); }
    }

    public AlgorithmID getContentEncryptionAlgorithm()
    {
        return encryptedContentInfo.getContentEncryptionAlgorithm();
    }

    @Override
    public ASN1OID getType() { return PKCS7Factory.encryptedData; }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast lets any Throwable escape undeclared. The return type only lets call
        // sites be written as throw rethrow(e).
        throw (T) thrown;
    }
}
