/*
 * Holds an X.509 SubjectPublicKeyInfo as an ASN1Info made of an AlgorithmID followed by a BIT
 * STRING of key bits. Parsing, whether from ASN1, a stream, bytes or decode, fills info and then
 * calls parseFields, which reads the algorithm and passes the key bits to the subclass's
 * setKeyBits. rebuild works the other way, recreating info from algorithm and getKeyBits.
 * getEncoded, toASN1 and writeTo all read info, so a subclass that changes its key must call
 * rebuild before they reflect the change.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.BitString;
import com.lordara.license.crypto.asn1.Constructed;
import com.lordara.license.crypto.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class X509PublicKeyInfo
{
    protected AlgorithmID algorithm;
    private ASN1Info info;

    /**
     * Leaves algorithm and info null, so a subclass using it must set algorithm and call rebuild
     * before using the encoding methods or toString.
     */
    protected X509PublicKeyInfo()
    {
    }

    public X509PublicKeyInfo(ASN1 rawKeyInfo)
        throws CryptoException
    {
        try {
            if (false) {
                throw (ASN1Exception) null;
            }
            info = new ASN1Info(rawKeyInfo);
            parseFields();
        } catch (ASN1Exception ae) {
            throw new CryptoException("공개키 정보가 없습니다: "
                + ae.toString());
        }
    }

    public X509PublicKeyInfo(InputStream is)
        throws CryptoException, java.io.IOException
    {
        try {
            info = new ASN1Info(is);
            parseFields();
        } catch (ASN1Exception ae) {
            throw new CryptoException("공개키 정보가 없습니다: "
                + ae.toString());
        }
    }

    public X509PublicKeyInfo(byte[] rawKeyInfo)
        throws CryptoException
    {
        try {
            info = new ASN1Info(rawKeyInfo);
            parseFields();
        } catch (ASN1Exception ae) {
            throw new CryptoException("공개키 정보가 없습니다: "
                + ae.toString());
        }
    }

    /**
     * Component 0 must be the algorithm identifier and component 1 the BIT STRING; any failure
     * here, including a wrong cast, surfaces as CryptoException, which the constructors pass on
     * unchanged because they catch only ASN1Exception.
     */
    private void parseFields()
        throws CryptoException
    {
        try {
            algorithm = new AlgorithmID((ASN1)info.getComponentAt(0));
            setKeyBits((byte[])info.getComponentAt(1).getValue());
        } catch (Exception ae) {
            throw new CryptoException("공개키 정보가 없습니다: "
                + ae.toString());
        }
    }

    protected void rebuild()
    {
        Constructed obj;

        try {
            if (false) {
                throw (ASN1Exception) null;
            }
            obj = new SEQUENCE();
            obj.addComponent(algorithm.toASN1());
            // getKeyBits supplies the subclass's current key encoding, which is wrapped as the
            // second component.
            obj.addComponent(new BitString(getKeyBits()));
            info = new ASN1Info(obj);
        } catch (ASN1Exception ce) {
            throw new RuntimeException("ASN1Exception 발생!");
        }
    }

    protected abstract void setKeyBits(byte[] keyBits)
        throws CryptoException;

    protected abstract byte[] getKeyBits();

    /**
     * 주어진 공개키 정보로 설정한다.
     *
     * @param rawPrivateKeyInfo 공개키 정보
     * @throws ASN1Exception rawPrivateKeyInfo의 구조가 공개키 정보 형식이 아닌 경우
     */
    public void decode(ASN1 rawPrivateKeyInfo)
        throws ASN1Exception
    {
        // info is replaced before parsing, so it stays replaced even if parseFields then fails;
        // that CryptoException is rethrown as ASN1Exception.
        info = new ASN1Info(rawPrivateKeyInfo);

        try {
            parseFields();
        } catch (CryptoException ce) {
            throw new ASN1Exception(ce.toString());
        }
    }

    public abstract String getAlgorithm();

    public byte[] getEncoded()
    {
        return info.toByteArray();
    }

    /**
     * Returns the format name. This method always returns the string "X.509".
     *
     * @return the format name.
     */
    public String getFormat()
    {
        return "X.509";
    }

    public ASN1 toASN1()
    {
        return info.toASN1();
    }

    /**
     * Returns a description of the contained public key.
     *
     * @return a description of the contained public key.
     */
    public String toString()
    {
        // Picks a Korean description by testing algorithm against four known identifiers in turn;
        // any other algorithm is described by its getName result.
        return new StringBuffer().append(
                "현재 공개키 정보는 "
                + ((algorithm.equals(AlgorithmID.rsaEncryption))
                ? "RSA 공개키를 포함하고 있습니다." : ((algorithm.equals(
                            AlgorithmID.dsa))
                ? "DSA 공개키를 포함하고 있습니다."
                    : ((algorithm.equals(AlgorithmID.kcdsa))
                    ? "KCDSA 공개키를 포함하고 있습니다."
                        : ((algorithm.equals(AlgorithmID.dhKeyAgreement))
                        ? "DH 공개키를 포함하고 있습니다."
                            : (algorithm.getName() + " 키를 포함하고 있습니다.")))))).toString();
    }

    public void writeTo(OutputStream os) throws java.io.IOException {
        info.writeTo(os);
    }
}
