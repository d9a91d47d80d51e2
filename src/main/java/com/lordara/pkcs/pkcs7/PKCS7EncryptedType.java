/*
 * Holds one piece of content in one of three forms, tracked by state: a parsed PKCS7Type, its
 * plaintext bytes, or ciphertext inside encryptedContentInfo. getContent parses bytes into an
 * object and getPlainContent encodes an object back to bytes, and each switches the state.
 * Subclasses move between the plain and encrypted forms. A new instance starts at STAT_NONE, the
 * int default, where neither getter works.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;

import java.io.ByteArrayInputStream;

public abstract class PKCS7EncryptedType implements PKCS7Type
{
    public static final int STAT_NONE = 0;
    public static final int STAT_PKCS7_TYPE = 1;
    public static final int STAT_PLAIN_CONTENT = 2;
    public static final int STAT_ENCRYPTED_CONTENT = 3;
    protected EncryptedContentInfo encryptedContentInfo;
    protected byte[] plainContent;
    protected PKCS7Type content;
    protected int state;

    @Override
    public PKCS7Type getContent()
        throws PKCS7Exception
    {
        if (state == STAT_PKCS7_TYPE) return content;
        if (state == STAT_NONE) throw new PKCS7Exception();

        // In the encrypted state getPlainContent throws, so the content must be decrypted first.
        byte[] bytes = getPlainContent();
        ASN1OID type = getContentType();
        ASN1Decoder decoder = new BERDecoder(new ByteArrayInputStream(bytes));

        // The factory picks the class from the stored content type, and Data takes the bytes as
        // they are.
        this.content = PKCS7Factory.getInstance(type);
        try
        {
            // Data is encrypted as its raw octets, without the OCTET STRING header
            if (content instanceof Data) ((Data)content).setContent(bytes);
            else content.decode(decoder);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new PKCS7Exception(e.toString());
        }

        state = STAT_PKCS7_TYPE;
        return content;
    }
    
    @Override
    public ASN1OID getContentType() { return encryptedContentInfo.getContentType(); }

    public byte[] getEncryptedContent() throws PKCS7Exception
    {
        if (state != STAT_ENCRYPTED_CONTENT)
            throw new PKCS7Exception("not enveloped for plain content");
        return encryptedContentInfo.getEncryptedContent();
    }

    public byte[] getPlainContent()
        throws PKCS7Exception
    {
        if (state == STAT_PLAIN_CONTENT) return plainContent;
        if (state != STAT_PKCS7_TYPE) throw new PKCS7Exception("not opened for encrypted content");

        DEREncoder encoder = new DEREncoder();
        try
        {
            content.encode(encoder);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new PKCS7Exception(e.toString());
        }
        // From here on, getContent decodes plainContent into a fresh object rather than returning
        // the one just encoded.
        state = STAT_PLAIN_CONTENT;
        try
        {
            plainContent = encoder.toByteArray();
            // Data is encrypted as its raw octets, without the OCTET STRING header
            if (content instanceof Data) plainContent = ((Data)content).getRawContent();
        }
        catch(Exception e)
        {
            throw new PKCS7Exception("encoding error");
        }
        return plainContent;
    }

    @Override
    public void setContent(PKCS7Type content)
    {
        // A null content keeps the previous content type, so setPlainContent and
        // setEncryptedContent can clear content without losing it.
        if (content != null)
            encryptedContentInfo.setContentType(content.getType());
        this.content = content;
        state = STAT_PKCS7_TYPE;
    }

    public void setEncryptedContent(byte[] encryptedContent)
    {
        // Clears both the parsed content and the plaintext before storing the ciphertext.
        setPlainContent(null);
        encryptedContentInfo.setEncryptedContent(encryptedContent);
        state = STAT_ENCRYPTED_CONTENT;
    }

    public void setPlainContent(byte[] plainContent)
    {
        setContent(null);
        this.plainContent = plainContent;
        state = STAT_PLAIN_CONTENT;
    }
}
