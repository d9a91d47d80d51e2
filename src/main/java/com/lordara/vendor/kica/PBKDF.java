/*
 * Stretches password and salt through a digest, then extends the output past one digest length by
 * hashing the bytes after splitLength once more. setDigest sets derivedKeyLength, defaulting to
 * one digest length when it is 0. process reads the password, salt and iteration count inherited
 * from PBKDF1.
 */
package com.lordara.vendor.kica;

import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF1;

import java.security.InvalidParameterException;
import java.security.MessageDigest;

public class PBKDF extends PBKDF1 {

    protected int splitLength = 0;

    public PBKDF(PBEKey pbeKey,
                 PBEParameterSpec po,
                 MessageDigest me,int splitLength) {

        super(pbeKey, po, me);
        this.splitLength = splitLength;
    }

    public PBKDF(PBEKey pbeKey,
                 PBEParameterSpec po,
                 MessageDigest me, int dkeyLength, int splitLength) {

        super(pbeKey, po, me, dkeyLength);
        this.splitLength = splitLength;
    }

    // messageDigest.getDigestLength() >= derivedKeyLength 일경우
    // messageDigest.getDigestLength()*2 >= derivedKeyLength 일경우 지원.
    protected void setDigest(MessageDigest me) {
        super.messageDigest = me;
        if( derivedKeyLength==0 ) {
            derivedKeyLength = messageDigest.getDigestLength();
        } else {
            // For SHA1 the limit is 40 bytes, while a requested length of 0 becomes 20.
            if( derivedKeyLength > messageDigest.getDigestLength()*2 ) {
                throw new InvalidParameterException(
                    "Derived Key length must be shorter than message "+
                    "digest algorithm output plus cipher keyLength");
            }
        }
    }

    public byte[] process() {
        messageDigest.update(password);
        messageDigest.update(salt);

        byte[] results = messageDigest.digest();

        for(int i=1; i<iterationCount; i++) results = messageDigest.digest(results);

        byte[] output = new byte[derivedKeyLength];

        // A1.
        System.arraycopy(results, 0, output, 0, splitLength);

        // A2.
        byte[] _results = new byte[messageDigest.getDigestLength()-splitLength];
        // A2 takes the digestLength-splitLength bytes after the split, so splitLength must not
        // exceed the digest length or the array size goes negative.
        System.arraycopy(results, splitLength, _results, 0, _results.length);

        _results = messageDigest.digest(_results);

        // B.
        System.arraycopy(_results,
                         0,
                         output,
                         splitLength,
                         derivedKeyLength-splitLength);

        int i;
        for(i=0; i<results.length; i++) results[i]=0;
        // The inherited password array is overwritten with zeros, so calling process again on the
        // same instance hashes a zeroed password.
        for(i=0; i<password.length; i++) password[i]=0;

        return output;
    }
}
