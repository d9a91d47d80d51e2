/*
 * Sends APDUs to a secure element through an SEIO component and gathers chained replies into one
 * array. The constructor and connect both require the component to report state 50; connect
 * fetches a channel handle, and sendApdu reads the current channel again before each exchange.
 * sendApdu is synchronized, so exchanges on the shared component and channel field do not
 * interleave, and any KSException it raises first disconnects the component.
 */
package com.priretec.token;

import com.priretec.ks.KSException;
import com.cysanix.smarttouch.sem.applet.SEIO;

class SeioCardChannel implements KSConst {

    private int channel = 0;

    private SEIO seio = null;

    SeioCardChannel(SEIO seio) throws KSException {
        if (seio == null)
            throw new KSException("SEIO is null");

        this.seio = seio;
        checkConnected();
    }

    /**
     * Maps the negative codes -1 to -8 returned by SEIO calls to names; any other value gives "not
     * error code[n]".
     */
    private String errorMessage(int error) {
        String errorMsg = "";
        switch (error) {
            case -1:
                errorMsg = "SMARTCARD_IO_ERROR_OPEN_CHANNEL";
                break;
            case -2:
                errorMsg = "SMARTCARD_IO_ALREADY_CONNECTED";
                break;
            case -3:
                errorMsg = "SMARTCARD_IO_ERROR_NOT_CONNECT";
                break;
            case -4:
                errorMsg = "SMARTCARD_IO_ERROR_TRANSMIT_BUFFER";
                break;
            case -5:
                errorMsg = "SMARTCARD_IO_ERROR_RESPONSE_BUFFER";
                break;
            case -6:
                errorMsg = "SMARTCARD_IO_ERROR_ATR_BUFFER";
                break;
            case -7:
                errorMsg = "SMARTCARD_IO_CARD_NOT_EXIST";
                break;
            case -8:
                errorMsg = "SMARTCARD_IO_ERROR_UNKNOWN";
                break;
            default:
                errorMsg = "not error code[" + error + "]";
                break;
        }
        return errorMsg;
    }

    private void checkConnected() throws KSException {
        if (seio == null)
            throw new KSException("SEIO is null");

        // 50: connected state of the SE component
        if (seio.getState() != 50)
            throw new KSException("SEIO component is not connected state");
    }

    /**
     * A handle of 0 or below counts as failure. The handle is kept in channel, though sendApdu
     * refreshes it from getChannel.
     */
    void connect() throws KSException {
        if (seio == null)
            throw new KSException("connect error : SEIO is null");

        checkConnected();
        channel = seio.connect();
        if (channel <= 0) {
            throw new KSException("connect error : hnd[" + channel + "]");
        }
    }

    synchronized byte[] sendApdu(byte[] apdu) throws KSException {
        byte[] rlt = null;
        byte[] reApdu = null;
        // 260 bytes hold 256 data bytes plus the 2-byte status word, with 2 bytes to spare.
        byte[] buf = new byte[260];
        int returnLen = -8;
        int reLen = 0;
        try {
            channel = seio.getChannel();
            if (channel <= 0) {
                throw new KSException("sendAPDU error : not connected [channel : " + channel + "]", -0x1389);
            }
            returnLen = seio.transmit(apdu, buf);
            if (returnLen <= 0) {
                throw new KSException("sendAPDU error : transmit(apdu) returned : " + errorMessage(returnLen));
            }

            // SW1 0x61 means more data is waiting on the card, which is fetched below with copies
            // of GETRESPONSE_APDU.
            if (buf[returnLen - 2] == (byte) 0x61) {
                if (buf[returnLen - 1] == 0x00) {
                    // SW2 00 means 256 bytes. Two 128-byte GET RESPONSE replies fill rlt, the
                    // first copied without its status word and the second with it: 128 + 130 =
                    // 258.
                    rlt = new byte[(256 + 2)];
                    reApdu = new byte[KSConst.GETRESPONSE_APDU.length];
                    System.arraycopy(KSConst.GETRESPONSE_APDU, 0, reApdu, 0, KSConst.GETRESPONSE_APDU.length);
                    returnLen = seio.transmit(reApdu, buf);
                    if (returnLen <= 0) {
                        throw new KSException("sendAPDU error : transmit(reApdu1) returned : " + errorMessage(returnLen));
                    }

                    reLen += returnLen - 2;
                    System.arraycopy(buf, 0, rlt, 0, reLen);
                    reApdu = new byte[KSConst.GETRESPONSE_APDU.length];
                    System.arraycopy(KSConst.GETRESPONSE_APDU, 0, reApdu, 0, KSConst.GETRESPONSE_APDU.length);
                    returnLen = seio.transmit(reApdu, buf);
                    if (returnLen <= 0) {
                        throw new KSException("sendAPDU error : transmit(reApdu1 second) returned : " + errorMessage(returnLen));
                    }
                    System.arraycopy(buf, 0, rlt, reLen, returnLen);
                } else {
                    // SW2 is a signed byte, so adding 256 and taking % 256 recovers its unsigned
                    // count: 0x1A gives 26 + 2 = 28 bytes, and 0xF0 (-16) gives 240 + 2 = 242. The
                    // same SW2 becomes the Le of the request.
                    rlt = new byte[(256 + buf[returnLen - 1]) % 256 + 2];
                    reApdu = new byte[KSConst.GETRESPONSE_APDU.length];
                    System.arraycopy(KSConst.GETRESPONSE_APDU, 0, reApdu, 0, KSConst.GETRESPONSE_APDU.length);
                    reApdu[KSConst.GETRESPONSE_APDU.length - 1] = buf[returnLen - 1];
                    returnLen = seio.transmit(reApdu, buf);
                    if (returnLen <= 0) {
                        throw new KSException("sendAPDU error : transmit(reApdu2) returned : " + errorMessage(returnLen));
                    }

                    System.arraycopy(buf, 0, rlt, 0, returnLen);
                }

            } else {
                rlt = new byte[returnLen];
                System.arraycopy(buf, 0, rlt, 0, returnLen);
            }

        } catch (KSException e) {
            disconnect();
            throw e;
        }
        return rlt;
    }

    void disconnect() {
        if (seio != null)
            seio.disconnect();
    }

    /**
     * getATR fills the 50-byte buffer, and its return value sets the length of the copy handed
     * back.
     */
    byte[] getAtr() throws KSException {
        checkConnected();
        byte[] buf = new byte[50];
        byte[] atr = null;
        atr = new byte[seio.getATR(buf)];
        System.arraycopy(buf, 0, atr, 0, atr.length);
        return atr;
    }
}
