/*
 * Builds a length-prefixed byte message from three parts: a vid, a salt and an optional text that
 * codec XORs against a 16-byte table. The overloads differ in where vid and salt come from, a
 * KSX509Util's getVidMsg or a KSPrivateKeyInfo's getRandom, and all end in getIdvMsg(byte[],
 * byte[], String).
 */
package com.priretec.ks;

public class KSIdv {
    public byte[] codec(byte[] data) {

        int k = 0;
        // placeholder key
        byte[] keyTable = new byte[] {
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };
        byte[] encData = new byte[data.length];

        // k wraps to 0 every 16 bytes so the table repeats over longer input; applying codec twice
        // returns the original bytes.
        for (int i = 0; i < data.length; i++, k++) {
            if (k >= keyTable.length)
                k = 0;
            encData[i] = (byte) (data[i] ^ keyTable[k]);
        }
        return encData;
    }

    public byte[] getIdvMsg(KSX509Util clientCert, byte[] vid, String text) {
        // The certificate's getVidMsg result fills the vid slot, and the vid argument fills the
        // salt slot.
        return getIdvMsg(clientCert.getVidMsg(), vid, text);
    }

    public byte[] getIdvMsg(byte[] clientCertBuf, KSPrivateKeyInfo rsaKey)
            throws KSException {
        return getIdvMsg(clientCertBuf, rsaKey, null);
    }

    public byte[] getIdvMsg(byte[] clientCertBuf, KSPrivateKeyInfo rsaKey,
                            String text) throws KSException {
        KSX509Util x509 = new KSX509Util(clientCertBuf);
        byte[] vid = x509.getVidMsg();
        byte[] salt = rsaKey.getRandom();

        return getIdvMsg(vid, salt, text);
    }

    public byte[] getIdvMsg(byte[] vid, byte[] salt, String text) {

        int cnt = 0;

        // Three extra bytes hold one length byte per part; text.getBytes() uses the platform
        // default charset and gives the same count here and below.
        byte[] vidMsg = new byte[3+vid.length+salt.length+ (text != null ? text.getBytes().length : 0)];

        // Each length is one byte, so only its low 8 bits are kept: a 300-byte part would be
        // recorded as 44.
        vidMsg[cnt++] = (byte) (vid.length & 0xFF);

        System.arraycopy(vid, 0, vidMsg, cnt, vid.length);
        cnt += vid.length;

        vidMsg[cnt++] = (byte) salt.length;

        System.arraycopy(salt, 0, vidMsg, cnt, salt.length);
        cnt += salt.length;

        if(text != null){
            byte[] string = codec(text.getBytes());
            vidMsg[cnt++] = (byte) (string.length & 0xFF);
            System.arraycopy(string, 0, vidMsg, cnt, string.length);
            cnt += string.length;
        }else{
            // A null text still writes a zero length byte, so the message always ends with a text
            // length.
            vidMsg[cnt++] = (byte) 0;
        }

        return vidMsg;
    }
}
