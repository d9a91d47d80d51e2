/*
 * Derives key material from a password and salt. The working buffer is a 64-byte diversifier block
 * filled with the id byte, followed by the salt and the password, each repeated to a whole number
 * of 64-byte blocks. Each output chunk hashes that buffer, rehashes the result iterationCount-1
 * times and appends it. Before the next chunk, every salt/password block is increased by the chunk
 * (repeated to 64 bytes) plus one, modulo 2^512. The working buffers and the password array are
 * zeroed before returning.
 */
package com.lordara.provider.crypto.pkcs12;

import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The <code>PBKDFForPKCS12</code> class implements the Password Based Key
 * Derivation function for PKCS12.
 */
public class PBKDFForPKCS12 extends PBKDF {
    /**
     * Diversifier values for the id argument; id fills every byte of the first 64-byte block, so
     * each purpose gives different output.
     */
    public static final byte KEY_MATERIAL = 1;

    public static final byte INITIAL_VECTOR = 2;

    public static final byte MAC_KEY_MATERIAL = 3;

    /**
     * Integer ceiling of x/y. For example, ceilDiv(20, 64) is 1, ceilDiv(128, 64) is 2 and
     * ceilDiv(0, 64) is 0.
     */
    private int ceilDiv(int x, int y) {
        int v = (x / y);

        if ((x % y) != 0)
            v++;

        return v;
    }

    /**
     * Fills I[start..start+len) with passBytes repeated cyclically; a 20-byte salt with len 64
     * gives three full copies and 4 bytes of a fourth. passBytes must be non-empty when len > 0.
     */
    public void genI(byte passBytes[], byte I[], int start, int len) {
        int i = 0, j = 0;

        for (j = start; j < len + start; j++) {
            I[j] = passBytes[i++];
            if (i >= passBytes.length)
                i = 0;
        }
    }

    /**
     * Not supported without key and parameters.
     *
     * @return always <code>null</code>.
     */
    @Override
    public byte[] process() {
        return null;
    }

    public byte[] process(PBEKey key, PBEParameterSpec param,
                          MessageDigest digest, int keySize, byte id) {
        setSalt(param.getSalt());
        setIterationCount(param.getIterationCount());
        setKeyLength(keySize);
        setKey(key);

        // Reads the inherited salt and password fields after the setters above.
        int p = salt.length;
        int s = password.length;
        int u = 20;
        int i = 0, j = 0, k = 0;

        //SHA-1, MD2, MD5
        if (digest.getAlgorithm().equals("SHA1")) {
            u = 20;
        } else if (digest.getAlgorithm().equals("MD5")) {
            u = 16;
        } else if (digest.getAlgorithm().equals("MD2")) {
            u = 16;
        } else {
            u = 20;
        }

        int v = 64;
        // Rounds each input up to whole 64-byte blocks: an 8-byte salt takes 64 bytes and a
        // 70-byte password 128. An empty salt gives 0, so genI copies nothing.
        int d = v * ceilDiv(p, v);
        int sl = v * ceilDiv(s, v);
        // diversifier block, then salt and password blocks
        byte ID[] = new byte[v + d + sl];

        for (i = 0; i < v; i++)
            ID[i] = id;

        genI(salt, ID, v, d);
        genI(password, ID, v + d, sl);

        byte Ai[] = null;
        byte Bp[] = new byte[v];
        int lenAi = ceilDiv(keyLength, u);
        // Number of 64-byte salt and password blocks after the diversifier.
        int iter = ceilDiv(p, v) + ceilDiv(s, v);
        BigInteger one = new BigInteger("1");
        BigInteger bigB = null;
        byte I[] = ID;

        byte finalKeyMat[] = new byte[keyLength];
        int tmpLen = 0, filled = 0;
        byte Ij[] = new byte[v];

        for (k = 0; k < lenAi; k++) {
            // The diversifier block is part of every hashed input.
            Ai = digest.digest(I);

            for (j = 1; j < iterationCount; j++) {
                Ai = digest.digest(Ai);
            }

            tmpLen = keyLength - filled;

            // The final chunk is cut to the bytes still needed.
            if (Ai.length > tmpLen) {
                System.arraycopy(Ai, 0, finalKeyMat, filled, tmpLen);
                filled += tmpLen;
            } else {
                System.arraycopy(Ai, 0, finalKeyMat, filled, Ai.length);
                filled += Ai.length;
            }

            if ((keyLength - filled) == 0) {
                break;
            }

            genI(Ai, Bp, 0, v);
            // B + 1, with B read as an unsigned 512-bit integer.
            bigB = (new BigInteger(1, Bp)).add(one);

            byte[] temp = null;

            for (i = 0; i < iter; i++) {
                //Set Ij
                System.arraycopy(I, v + (i * v), Ij, 0, v);

                BigInteger modifiedIj = (new BigInteger(1, Ij)).add(bigB);

                temp = modifiedIj.toByteArray();

                // toByteArray can return 65 bytes, from a carry past 512 bits or a leading sign
                // byte. Dropping the first byte keeps the low 64 bytes, which is reduction mod
                // 2^512.
                if (temp.length > v) {
                    System.arraycopy(temp, 1, I, v + (i * v), v);
                } else if (temp.length < v) {
                    // Shorter results are right-aligned and the leading bytes zeroed.
                    System.arraycopy(temp, 0, I, (v + (i * v)) + (v - temp.length), temp.length);

                    for (int t = 0; t < (v - temp.length); t++)
                        I[(v + (i * v)) + t] = (byte) 0;
                } else {
                    System.arraycopy(temp, 0, I, v + (i * v), v);
                }
            }
        }

        // Clears the derived buffers and the password array once the key is built.
        Arrays.fill(Ij, (byte) 0);
        Arrays.fill(I, (byte) 0);
        Arrays.fill(password, (byte) 0);

        return finalKeyMat;
    }

    public byte[] process(PBEKey key, javax.crypto.spec.PBEParameterSpec param,
                          MessageDigest digest, int keySize, byte id) {
        // Converts the JCE parameter spec with AutoJCE.toJCEX and delegates to the overload above.
        return process(key, (PBEParameterSpec) AutoJCE.toJCEX(param),
                digest, keySize, id);
    }

}
