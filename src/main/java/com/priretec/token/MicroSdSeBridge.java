/*
 * Drives a secure element through the fnMicroSD API and turns every nonzero native return code
 * into a KSException that carries the code in uppercase hex. The calls build on shared state in a
 * fixed order. getDriveList fills driveList, which sdControl, readSdInfo and connectSe check.
 * readSdInfo extracts seIdBytes for connectSe, connectSe stores seHandle for openSession and
 * disconnectSe, and openSession stores sessionHandle for transmitApdu and closeSession.
 * closeSession and disconnectSe reset their handle to 0 only after the native call succeeds.
 */
package com.priretec.token;

import com.priretec.ks.KSException;
import com.tmonet.data.clsSDControl;
import com.tmonet.data.clsSDGetInfo;
import com.tmonet.data.clsSDGetList;
import com.tmonet.data.clsSDSECloseSession;
import com.tmonet.data.clsSDSEConnect;
import com.tmonet.data.clsSDSEDisconnect;
import com.tmonet.data.clsSDSEOpenSession;
import com.tmonet.data.clsSDSETransmit;
import com.tmonet.data.fnMicroSD;

import java.util.Arrays;
import java.util.Locale;

class MicroSdSeBridge {

    private clsSDGetList driveList;

    private clsSDGetInfo sdInfo;

    private byte[] seIdBytes;

    private long seHandle = 0;

    private long sessionHandle = 0;

    private clsSDControl controlResult;

    private clsSDSEConnect seConnectResult;

    private clsSDSEDisconnect seDisconnectResult;

    private clsSDSEOpenSession openSessionResult;

    private clsSDSECloseSession closeSessionResult;

    private clsSDSETransmit transmitResult;

    fnMicroSD sdDevice = null;

    int connectMode = 2;

    /**
     * The field initializer runs first, so sdDevice is null here and each bridge gets its own
     * fnMicroSD instance.
     */
    MicroSdSeBridge() {
        if (sdDevice == null) {
            sdDevice = new fnMicroSD();
        }
    }

    /**
     * Needs a drive list from getDriveList and only reports success or failure; the SDControl
     * result object stays in controlResult.
     */
    void sdControl() throws KSException {

        if (driveList == null || driveList.getpszDrives() == null) {
            throw new KSException("SDControl error : [SDControl]szDrives is null");
        }

        byte mode[] = {0x04};
        controlResult = sdDevice.SDControl(driveList.getpszDrives(), (byte) 0x01, mode, 1, 512);

        if (controlResult.getReturn() != 0) {
            throw new KSException("SDControl error : " + Long.toHexString(controlResult.getReturn()).toUpperCase(Locale.KOREAN));
        }
    }

    /**
     * Sends one APDU on the open session. A status starting with 0x61 triggers GET RESPONSE
     * requests (INS 0xC0), and the result joins the first fetched data, without its status word,
     * to the whole last reply, with its status word.
     */
    byte[] transmitApdu(byte[] apdu) throws KSException {
        transmitResult = sdDevice.SDSETransmit(sessionHandle, apdu, apdu.length, 512);

        if (transmitResult.getReturn() != 0) {
            throw new KSException("SDSETransmit error : " + Long.toHexString(transmitResult.getReturn()).toUpperCase(Locale.KOREAN));
        } else if (transmitResult.getpbOutData()[transmitResult.getpusOutDataLen() - 2] == 0x61) {
            byte[] proApdu;
            byte[] first = new byte[0];
            // With SW2 00 the same 128-byte request is sent here and again below, because proApdu
            // is reused: two 130-byte replies give 128 + 130 = 258 returned bytes.
            if (transmitResult.getpbOutData()[transmitResult.getpusOutDataLen() - 1] == 0) {
                proApdu = new byte[5];
                proApdu[1] = (byte) 0xC0;
                proApdu[4] = (byte) 0x80;
                transmitResult = sdDevice.SDSETransmit(sessionHandle, proApdu, proApdu.length, 512);

                if (transmitResult.getReturn() != 0) {
                    throw new KSException("SDSETransmit error : " + Long.toHexString(transmitResult.getReturn()).toUpperCase(Locale.KOREAN));
                }
                // SW2 00 means 256 bytes in two 128-byte replies: the first is kept without its status word.
                first = Arrays.copyOf(transmitResult.getpbOutData(), transmitResult.getpusOutDataLen() - 2);
            } else {
                // Otherwise SW2 becomes Le. A status of 61 1A requests 0x1A = 26 bytes, first
                // stays empty, and the single reply is returned with its status word.
                proApdu = new byte[5];
                proApdu[1] = (byte) 0xC0;
                proApdu[4] = (byte) (transmitResult.getpbOutData()[transmitResult.getpusOutDataLen() - 1] & 255);
            }
            transmitResult = sdDevice.SDSETransmit(sessionHandle, proApdu, proApdu.length, 512);

            if (transmitResult.getReturn() != 0) {
                throw new KSException("SDSETransmit error : " + Long.toHexString(transmitResult.getReturn()).toUpperCase(Locale.KOREAN));
            }
            byte[] all = Arrays.copyOf(first, first.length + transmitResult.getpusOutDataLen());
            System.arraycopy(transmitResult.getpbOutData(), 0, all, first.length, transmitResult.getpusOutDataLen());
            return all;
        }
        // Without 0x61, the library's output array is returned directly and is not trimmed to
        // getpusOutDataLen.
        return transmitResult.getpbOutData();
    }

    /**
     * Finds a -1 (0xFF) byte followed by 114 (0x72), walks on to the next -62 (0xC2), reads the
     * byte after it as a length, and copies that many following bytes into seIdBytes; for example,
     * FF 72 .. C2 03 A1 A2 A3 yields A1 A2 A3. The scan covers the whole array, so the last match
     * wins, and without a match seIdBytes keeps its old value.
     */
    void readSdInfo() throws KSException {
        if (driveList == null || driveList.getpszDrives() == null) {
            throw new KSException("SDGetInfo error : [SDGetInfo]szDrives is null");
        }
        sdInfo = sdDevice.SDGetInfo(driveList.getpszDrives(), 512);
        if (sdInfo.getReturn() != 0) {
            throw new KSException("SDGetInfo error : " + Long.toHexString(sdInfo.getReturn()).toUpperCase(Locale.KOREAN));
        }

        for (int i = 0; i < sdInfo.getpbSDInfo().length; i++) {
            if (sdInfo.getpbSDInfo()[i] == -1 && sdInfo.getpbSDInfo()[i + 1] == 114) {
                int j = 0;
                for (; sdInfo.getpbSDInfo()[i + j] != -62; j++);
                byte seIdLength = sdInfo.getpbSDInfo()[i + j + 1];
                seIdBytes = new byte[seIdLength];
                System.arraycopy(sdInfo.getpbSDInfo(), i + j + 2, seIdBytes, 0, seIdLength);
            }
        }
    }

    void getDriveList() throws KSException {
        driveList = sdDevice.SDGetList(512);
        if (driveList.getReturn() != 0) {
            throw new KSException("SDGetList error : " + Long.toHexString(driveList.getReturn()).toUpperCase(Locale.KOREAN));
        }
    }

    void closeSession() throws KSException {
        closeSessionResult = sdDevice.SDSECloseSession(sessionHandle);
        if (closeSessionResult.getReturn() != 0) {
            throw new KSException("SDSECloseSession error : " + Long.toHexString(closeSessionResult.getReturn()).toUpperCase(Locale.KOREAN));
        }
        sessionHandle = 0;
    }

    /**
     * Builds the connect target as the drive bytes without their last byte, followed by seIdBytes,
     * so readSdInfo must have found an id first. With a 4-byte drive entry whose getpszDrivesLen
     * is also 4 and a 3-byte id, the buffer holds 3 + 3 = 6 bytes.
     */
    void connectSe() throws KSException {
        if (driveList == null || driveList.getpszDrives() == null) {
            throw new KSException("SDSEConnect error : [SDSEConnect]szDrives is null");
        }

        byte[] drveAndsdseid = new byte[driveList.getpszDrivesLen() - 1 + seIdBytes.length];
        System.arraycopy(driveList.getpszDrives(), 0, drveAndsdseid, 0, driveList.getpszDrives().length - 1);
        System.arraycopy(seIdBytes, 0, drveAndsdseid, (driveList.getpszDrives().length - 1), seIdBytes.length);
        seConnectResult = sdDevice.SDSEConnect(drveAndsdseid, connectMode);
        if (seConnectResult.getReturn() != 0) {
            throw new KSException("SDSEConnect error : " + Long.toHexString(seConnectResult.getReturn()).toUpperCase(Locale.KOREAN));
        } else {
            seHandle = seConnectResult.getphSDSE();
        }
    }

    void disconnectSe() throws KSException {
        seDisconnectResult = sdDevice.SDSEDisconnect(seHandle);
        if (seDisconnectResult.getResult() != 0) {
            throw new KSException("SDSEDisconnect error : " + Long.toHexString(seDisconnectResult.getResult()).toUpperCase(Locale.KOREAN));
        }
        seHandle = 0;
    }

    void openSession() throws KSException {
        openSessionResult = sdDevice.SDSEOpenSession(seHandle);

        if (openSessionResult.getReturn() != 0) {
            throw new KSException("SDSEOpenSession error : " + Long.toHexString(openSessionResult.getReturn()).toUpperCase(Locale.KOREAN));
        } else {
            sessionHandle = openSessionResult.getphSession();
        }
    }

}
