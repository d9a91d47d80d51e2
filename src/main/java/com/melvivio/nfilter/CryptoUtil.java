/*
 * Lazily created shared helper for hex-encoded message digests, byte-wise AND/OR/XOR mixing, a
 * keyed hash built from those pieces, and symmetric encryption and decryption with hex conversion.
 * keyedHash drives the mixing path: it XORs the input's bytes with the input's digest hex, XORs
 * that with the digest of the input's eight-character blocks folded together by combineBlocks,
 * XORs in the key, and digests the result. Algorithm and transformation names come from decoder
 * calls at each use. The only shared state is the static instance, which reset clears.
 */
package com.melvivio.nfilter;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil { 
    
    private static CryptoUtil instance = null;
    
    /**
     * Creates the instance on the first call, or the first call after reset, and returns that same
     * object afterwards.
     */
    public static CryptoUtil getInstance() {
        if (instance == null) {
            instance = new CryptoUtil();
        }
        
        return instance;
    }
    
    /**
     * The result is as long as the shorter of the input's bytes and the digest hex's bytes,
     * because xorBytes truncates to the shorter array.
     */
    private byte[] xorWithHash(String str) {
        String hexaString = hashHex(str);
        byte[] hexaArray = hexaString.getBytes();
        byte[] strArray = str.getBytes();
        
        return xorBytes(hexaArray, strArray);
    }
    
    /**
     * Needs at least 72 characters, since splitBlocks cuts nine eight-character blocks; the folded
     * bytes are digested and the hex text's bytes returned.
     */
    private byte[] hashBlocks(String str) {
        String[] blockArray = splitBlocks(str);
        byte[] blocks = combineBlocks(blockArray);
        
        return digestHex(blocks).getBytes();
    }
    
    public String hashHex(String str) {
        StringBuffer buffer = null;
        
        try {
            java.security.MessageDigest msgDigest = java.security.MessageDigest.getInstance(ConstantDecoder.decode(""));
            msgDigest.update(str.getBytes());
            
            byte[] bytes = msgDigest.digest();
            buffer = new StringBuffer();
            
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits so substring(1) always leaves two: byte
                // 0x0A gives 266, "10a", then "0a".
                String hexa = Integer.toString((0xFF & bytes[i]) + 0x100, 16);
                
                buffer.append(hexa.substring(1));
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
        return buffer.toString();
    }
    
    /**
     * Every xorBytes step shortens to the shorter operand, so the digested bytes are as long as
     * the shortest of the input, the two digest hex strings and the key.
     */
    public String keyedHash(String key, String str) {
        byte[] xor = xorWithHash(str);
        byte[] blocks = hashBlocks(str);
        byte[] b3 = xorBytes(xor, blocks);
        byte[] b5 = xorBytes(b3, key.getBytes());
        
        return digestHex(b5);
    }
    
    public String digestHex(byte[] xorWithKey) {
        StringBuffer buffer = null;
        
        try {
            java.security.MessageDigest msgDigest = java.security.MessageDigest.getInstance(AlgorithmDecoder.decode(""));
            msgDigest.update(xorWithKey);
            
            byte[] bytes = msgDigest.digest();
            buffer = new StringBuffer();
            
            for (int i = 0; i < bytes.length; i++) {
                String hexa = Integer.toString((0xFF & bytes[i]) + 0x100, 16);
                
                buffer.append(hexa.substring(1));
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
        return buffer.toString();
    }
    
    public String encryptAes(byte[] key, byte[] strArray) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Builds the key spec and cipher from decoded names and encrypts the whole input in one
        // doFinal; the ciphertext comes back as lowercase hex through toHex.
        SecretKeySpec skey = new SecretKeySpec(key, AlgorithmDecoder.decode(""));
        Cipher c = Cipher.getInstance(ConstantDecoder.decode(""));
        c.init(Cipher.ENCRYPT_MODE, skey);
        byte[] temp = c.doFinal(strArray);
        
        return toHex(temp);
    }
    
    public void reset() {
        // Only clears the static reference; objects already handed out stay usable, and the next
        // getInstance builds a new one.
        instance = null;
    }
    
    public byte[] bitwiseAnd(byte[] data1, byte[] data2) {
        // The result takes the longer length but only the overlapping prefix is ANDed, so lengths
        // 3 and 5 give a 5-byte array whose last two bytes are 0.
        int size = (data1.length < data2.length) ? data2.length : data1.length;
        byte[] returns = new byte[size];
        int i = 0;
        
        while ((i < data1.length) && (i < data2.length)) {
            returns[i] = ((byte) (data1[i] & data2[i]));
            ++i;
        }
        
        return returns;
    }
    
    public byte[] combineBlocks(String[] s) {
        byte[] b1 = null;
        byte[] b2 = null;
        byte[] b3 = null;
        byte[] b4 = null;

        // Blocks 0/1 and 2/3 are ANDed, blocks 4/5 and 6/7 are ORed
        for (int i = 0; i < s.length; i++) {
            // Each even case also reads the following element, so s needs at least eight elements
            // and all of b1 to b4 must be set before the combining below; odd indices match no
            // case.
            switch (i) {
                case 0:
                    byte[] value1 = s[i].getBytes();
                    byte[] value2 = s[i + 1].getBytes();
                    b1 = bitwiseAnd(value1, value2);
                    break;
                case 2:
                    
                    byte[] value3 = s[i].getBytes();
                    byte[] value4 = s[i + 1].getBytes();
                    b2 = bitwiseAnd(value3, value4);
                    break;
                case 4:
                    byte[] value5 = s[i].getBytes();
                    byte[] value6 = s[i + 1].getBytes();
                    b3 = bitwiseOr(value5, value6);
                    break;
                case 6:
                    byte[] value7 = s[i].getBytes();
                    byte[] value8 = s[i + 1].getBytes();
                    b4 = bitwiseOr(value7, value8);
            }
        }
        
        // b and b_ each take the longer length of their pair, and the final XOR cuts the result to
        // the shorter of those two.
        byte[] b = bitwiseAnd(b1, b2);
        byte[] b_ = bitwiseOr(b3, b4);
        
        return xorBytes(b, b_);
    }
    
    public String[] splitBlocks(String str) {
        String[] blocks = new String[9];
        String rest = str;
        
        for (int i = 0; i < blocks.length; i++) {
            // Each pass drops eight characters; a string under 72 characters throws
            // StringIndexOutOfBoundsException before all nine blocks are filled, and characters
            // past 72 are not kept.
            blocks[i] = rest.substring(0, 8);
            rest = rest.substring(8);
        }
        
        return blocks;
    }
    
    public byte[] xorBytes(byte[] data1, byte[] data2) {
        // Unlike bitwiseAnd and bitwiseOr, the size is the shorter length, so no padding bytes
        // appear: lengths 3 and 5 give 3 bytes.
        int size = (data1.length > data2.length) ? data2.length : data1.length;
        byte[] returns = new byte[size];
        int i = 0;
        
        while ((i < data1.length) && (i < data2.length)) {
            returns[i] = ((byte) (data1[i] ^ data2[i]));
            ++i;
        }
        
        return returns;
    }
    
    public String toHex(byte[] encoding) {
        // Null or empty input yields null rather than an empty string.
        if ((encoding == null) || (encoding.length == 0)) {
            return null;
        }
        
        StringBuffer hex = new StringBuffer(encoding.length * 2);
        int i = 0;
        
        while (i < encoding.length) {
            // Integer.toHexString gives one or two lowercase digits; keeping the last two
            // characters of prefix plus digits makes each byte add two characters, the prefix
            // supplying one when the value is below 0x10.
            String code = ConstantDecoder.decode("") + Integer.toHexString(0xFF & encoding[i]);
            hex.append(code.substring(code.length() - 2));
            i++;
        }
        
        return hex.toString();
    }
    
    public String decryptAes(byte[] key, byte[] cipherArray) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skey = new SecretKeySpec(key, ConstantDecoder.decode(""));
        Cipher c = Cipher.getInstance(AlgorithmDecoder.decode(""));
        c.init(Cipher.DECRYPT_MODE, skey);
        // The ciphertext bytes are read as hex text and decoded by fromHex before decrypting,
        // matching encryptAes's hex output; the plaintext is rebuilt with the platform default
        // charset.
        byte[] temp = c.doFinal(fromHex(new String(cipherArray)));
        
        return new String(temp);
    }
    
    public byte[] fromHex(String hex) {
        if ((hex == null) || (hex.length() == 0)) {
            return null;
        }
        
        // Integer division halves the length, so a trailing odd character is ignored: "a1f" gives
        // one byte 0xA1; a non-hex pair throws NumberFormatException.
        byte[] encoding = new byte[hex.length() / 2];
        int i = 0;
        
        while (i < encoding.length) {
            encoding[i] = ((byte) Integer.parseInt(hex.substring(i * 2, (i * 2) + 2), 16));
            i++;
        }
        
        return encoding;
    }
    
    public byte[] bitwiseOr(byte[] data1, byte[] data2) {
        // Same sizing as bitwiseAnd: the longer length, with bytes past the shorter input left
        // zero.
        int size = (data1.length < data2.length) ? data2.length : data1.length;
        byte[] returns = new byte[size];
        int i = 0;
        
        while ((i < data1.length) && (i < data2.length)) {
            returns[i] = ((byte) (data1[i] | data2[i]));
            
            ++i;
        }
        
        return returns;
    }
}
