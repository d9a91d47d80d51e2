/*
 * Holds raw RC2 key bytes in a private copy, handed out only as fresh copies from getEncoded. The
 * key can be serialized through Externalizable, and zeroize overwrites its bytes in place.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Zeroizable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.crypto.SecretKey;

/**
 * Raw RC2 secret key.
 */
public class RC2Key implements Zeroizable, SecretKey, com.lordara.cryptox.SecretKey, Externalizable {
    private byte[] keyBytes;

    /** for externalizable */
    public RC2Key() {
    }

    /** Copies the given key bytes. */
    public RC2Key(byte[] key) {
        keyBytes = new byte[key.length];
        System.arraycopy(key,0,keyBytes,0,key.length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAlgorithm() {
        return "RC2";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getEncoded() {
        byte[] result = new byte[keyBytes.length];
        System.arraycopy(keyBytes,0,result,0,keyBytes.length);
        return result;
    }

    @Override
    public String getFormat() {
        return "RAW";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException {
        int length = in.read();
        keyBytes = new byte[length];
        in.readFully(keyBytes, 0, length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The length is written as one byte and read back with read(), which yields 0 to 255, so
        // this format carries keys of at most 255 bytes.
        out.write((byte)keyBytes.length);
        out.write(keyBytes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void zeroize() {
        // After zeroize, getEncoded returns zeros of the same length.
        for (int i=0; i < keyBytes.length; i++) {
            keyBytes[i] = 0x00;
        }
    }
}
