/*
 * Computes an HMAC over KSSha1 with a 64-byte block: the constructor starts the inner digest with
 * the key XOR 0x36, update feeds message bytes into it, and doFinal finishes it into 20 bytes,
 * then hashes the key XOR 0x5C followed by that result. Call the constructor, update as needed,
 * then doFinal.
 */
package com.priretec.ks;

public class KSHmacSha {
    public static final int HMACSHA_MAXCBLOCK = 64;
        public byte[] mKey = new byte[HMACSHA_MAXCBLOCK];
        public int mKeyLen;
        KSSha1 innerDigest;

        public byte[] doFinal() {
            byte[] outerDigest = new byte[20];
            innerDigest.doFinal(outerDigest, 0);
            byte[] pad = new byte[HMACSHA_MAXCBLOCK];


            for(int i = 0; i < HMACSHA_MAXCBLOCK; i++){
                pad[i] = (byte)(mKey[i] ^ 0x5C);
            }

            KSSha1 sha1 = new KSSha1();
            sha1.update(pad, 0, pad.length);
            sha1.update(outerDigest, 0, outerDigest.length);
            byte[] outerMac = new byte[20];
            sha1.doFinal(outerMac, 0);

            return outerMac;
        }

        public void update(byte[] pbBuf) {
            innerDigest.update(pbBuf, 0, pbBuf.length);
        }

        public KSHmacSha(byte[] pbKey) {

            // Keys longer than a block are replaced by their 20-byte digest; mKey starts
            // zero-filled, so shorter keys are padded with zeros to 64 bytes.
            if (pbKey.length > HMACSHA_MAXCBLOCK) {
                KSSha1 keyDigest = new KSSha1();
                keyDigest.update(pbKey, 0, pbKey.length);
                keyDigest.doFinal(this.mKey, 0);
                this.mKeyLen = 20;
            } else {
                this.mKeyLen = pbKey.length;
                System.arraycopy(pbKey, 0, this.mKey, 0, this.mKeyLen);
            }
            byte[] pad = new byte[HMACSHA_MAXCBLOCK];
            for(int i = 0; i < HMACSHA_MAXCBLOCK; i++){
                pad[i] = (byte)(mKey[i] ^ 0x36);
            }
            innerDigest = new KSSha1();
            innerDigest.update(pad, 0, pad.length);
        }
}
