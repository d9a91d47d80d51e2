/*
 * Extracts the RSA modulus and public exponent from an X.509 certificate supplied as a stream or a
 * byte array. getPublicKey first parses the input as binary DER; if that throws, it resets to the
 * marked start and retries the same bytes as PEM text, Base64-decoding the block between the
 * certificate markers. The parsed key is kept in publicKey and returned directly on later calls.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1Util;
import com.lordara.license.crypto.asn1.Base64Exception;
import com.lordara.license.crypto.asn1.SimpleDERCoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class ServerPublicKeyReader
{
    private InputStream certStream;
    private boolean cacheEnabled = true;
    private RSAPublicKey publicKey = null;

    public ServerPublicKeyReader(InputStream certStream)
    {
        this.certStream = certStream;
    }

    public ServerPublicKeyReader(byte[] cert)
    {
        this(new ByteArrayInputStream(cert));
    }

    protected RSAPublicKey readPublicKey(InputStream in)
        throws IOException
    {
        SimpleDERCoder der = new SimpleDERCoder(in);

        // Enters the outer certificate SEQUENCE; a fresh coder then walks its contents, starting
        // with tbsCertificate.
        der.decodeTagAndLength();

        byte[] temp = (byte[]) der.getOctets();
        der = new SimpleDERCoder(temp);

        der.decodeTagAndLength();

        // Enter the version tag, then skip the fields up to the key info
        der.decodeTagAndLength();

        // The six skips pass the version integer, serial number, signature algorithm, issuer,
        // validity and subject in X.509 field order, which requires the explicit version field to
        // be present.
        der.skip();

        der.skip();

        der.skip();

        der.skip();

        der.skip();

        der.skip();

        // Key info
        der.decodeTagAndLength();

        // Skips the key's AlgorithmIdentifier, then enters the BIT STRING that holds the encoded
        // key.
        der.skip();

        der.decodeTagAndLength();

        // Masks clearing the unused bits of the bit string's last byte
        byte[] remainder = new byte[]
            {
                (byte) 0xff, (byte) 0xfe, (byte) 0xfc, (byte) 0xf8,
                (byte) 0xf0, (byte) 0xe0, (byte) 0xc0, (byte) 0x80, (byte) 0x00
            };

        // The first content byte of a BIT STRING counts the unused trailing bits and the rest is
        // the key; for rem = 3 the mask is 0xf8, which clears the low three bits of the last byte.
        int rem = (int) der.getOctet();

        temp = (byte[]) der.getOctets(der.getLength() - 1);

        if ((temp != null) && (rem > 0)) {
            temp[temp.length - 1] &= remainder[rem];
        }

        der = new SimpleDERCoder(temp);

        // Enters the RSAPublicKey SEQUENCE and then its first INTEGER.
        der.decodeTagAndLength();

        der.decodeTagAndLength();

        // BigInteger reads two's-complement bytes, and DER adds a leading zero byte when the top
        // bit is set, so the modulus stays positive.
        BigInteger modulus = new BigInteger(der.getOctets());
        der.decodeTagAndLength();

        BigInteger publicExponent = new BigInteger(der.getOctets());

        return new RSAPublicKey(modulus, publicExponent);
    }

    protected byte[] decodePem(String certHex)
        throws Base64Exception
    {
        String certBegin = "-----BEGIN CERTIFICATE-----";
        String certEnd = "-----END CERTIFICATE-----";

        int certS = certHex.indexOf(certBegin);
        certS += certBegin.length();
        // The end marker is searched for only after the begin marker, and the text between them is
        // the Base64 body.
        int certE = certHex.indexOf(certEnd, certS);
        return ASN1Util.decodeBase64(certHex.substring(certS, certE).getBytes());
    }

    /**
     * 이 인라인 사용자 인증서에 포함되어 있는 키를 추출하여 리턴한다.
     *
     * @return 이 인라인 사용자 인증서에 포함되어 있는 키를 추출하여 리턴한다.
     * @throws CryptoException CryptoException
     */
    public RSAPublicKey getPublicKey()
        throws CryptoException
    {
        try {
            if ((cacheEnabled) && (publicKey != null)) {
                return publicKey;
            } else {
                if (certStream == null) {
                    throw new CryptoException("Can't find certificate");
                }

                BufferedInputStream certRaw = new BufferedInputStream(
                        certStream);

                // Marks the stream start so that a failed DER attempt can reset there and retry as
                // PEM.
                certRaw.mark(0);

                try {
                    publicKey = readPublicKey(certRaw);
                } catch (Exception e) {
                    certRaw.reset();

                    try {
                        int available = certRaw.available();

                        if ((available > Integer.MAX_VALUE) ||
                                (available < Integer.MIN_VALUE)) {
                            throw new Exception();
                        }

                        // Reads what the stream reports as available into one buffer and treats it
                        // as PEM text in the platform charset.
                        byte[] temp = new byte[available];
                        certRaw.read(temp); // no care for return value
                        String certHex = new String(temp);
                        publicKey = readPublicKey(new ByteArrayInputStream(
                                    decodePem(certHex)));
                    } catch (Exception ex2) {
                        ex2.printStackTrace();

                        throw new CryptoException("Invalid X509Certificate format "
                            + ex2.toString());
                    }
                }

                return publicKey;
            }
        } catch (Exception e) {
            e.printStackTrace();

            throw new CryptoException(e.toString());
        }
    }
}
