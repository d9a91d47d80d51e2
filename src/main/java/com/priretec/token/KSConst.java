/*
 * Collects the fixed values the token code shares: offsets of the header fields in a command APDU
 * array, two-byte status words, prebuilt command APDUs, class and instruction byte pairs for card
 * commands, key, slot and certificate type codes, and numeric result codes for smart card I/O. It
 * keeps no state, and SeioCardChannel implements the interface and reads GETRESPONSE_APDU from it.
 * The arrays are static final, but their contents can still be written, so sendApdu copies
 * GETRESPONSE_APDU before changing its last byte and the shared array stays as declared.
 */
package com.priretec.token;

public interface KSConst {

    /**
     * Indexes follow the ISO 7816 command layout: CLA at 0, INS at 1, P1 and P2 at 2 and 3, Lc at
     * 4, and command data from 5 onward.
     */
    public static final int APDU_CLS = 0;
    public static final int APDU_INS = 1;
    public static final int APDU_P1 = 2;
    public static final int APDU_P2 = 3;
    public static final int APDU_Lc = 4;
    public static final int APDU_DATA = 5;

    /**
     * Each status word holds SW1 then SW2, the ERRORCODE_LENGTH of 2 bytes found at the end of a
     * card reply.
     */
    public static final byte[] RESPONSE_NOTSUPPORT_FORMAT = {(byte) 0x62, (byte) 0x84};
    public static final byte[] RESPONSE_NONEXISTENT_FILE = {(byte) 0x6A, (byte) 0x82};
    public static final byte[] RESPONSE_INVALIDE_PARAM = {(byte) 0x6A, (byte) 0x86};
    public static final byte[] RESPONSE_UNCONFORMABLE_LC = {(byte) 0x6A, (byte) 0x87};
    public static final byte[] RESPONSE_NOTSUPPORT_CLA = {(byte) 0x6E, (byte) 0x00};

    public static final int DEVICE_MODE_USIM = 0x01;
    public static final int DEVICE_MODE_MICROSD = 0x02;

    public static final int ERRORCODE_LENGTH = 2;

    public static final String SERVER_IP = "192.168.1.7";
    public static final int SERVER_PORT = 9511;
    public static final int WAITRESPONSETIME = 2000;

    public static final int roomNumMax = 2;

    public static final int PIN_LENGTH = 8;
    public static final byte[] SELECT_APDU = {(byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00, (byte) 0x07, (byte) 0xD4, (byte) 0x10,
            (byte) 0x65, (byte) 0x09, (byte) 0x90, (byte) 0x00, (byte) 0x50};
    /**
     * The final byte, an Lc of 0x08, equals PIN_LENGTH, so the PIN data appended after this header
     * has to be exactly 8 bytes.
     */
    public static final byte[] VERIFY_APDU = {(byte) 0x00, (byte) 0x20, (byte) 0x00, (byte) 0x01, (byte) 0x08};
    public static final byte[] SELECTICCID_APDU = {(byte) 0x00, (byte) 0xA4, (byte) 0x00, (byte) 0x0C, (byte) 0x02, (byte) 0x2F, (byte) 0xE2};
    public static final byte[] GETICCID_APDU = {(byte) 0x00, (byte) 0xB0, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x0A};
    /**
     * Its last byte is Le, 0x80 or 128 bytes. SeioCardChannel.sendApdu sends a copy unchanged when
     * the card reports 256 waiting bytes, and otherwise overwrites the last byte of the copy with
     * the card's SW2.
     */
    public static final byte[] GETRESPONSE_APDU = {(byte) 0x00, (byte) 0xC0, (byte) 0x00, (byte) 0x00, (byte) 0x80};
    public static final byte[] RESPONSE_SUCESS = {(byte) 0x90, (byte) 0x00};

    // 생성되는 키길이 선지정
    public static final int GENERATEKEY1024 = 3;
    public static final int GENERATEKEY2048 = 4;
    public static final byte KEYLENGTH_1024 = 0x20;
    public static final byte KEYLENGTH_2048 = 0x40;
    public static final byte KEYTYPE_PUBLICKEY = 0x01;
    public static final byte KEYTYPE_PRIVATEKEY = 0x02;
    public static final byte KEYTYPE_PRIVATECRTKEY = 0x03;

    public static final byte GENERATEKEYPAIR_CLS = (byte) 0x90;
    public static final byte GENERATEKEYPAIR_INS = (byte) 0x46;

    public static final byte GENERATE_1024 = 0x11;
    public static final byte GENERATE_2048 = 0x12;

    public static final byte CHANGEPIN_CLS = (byte) 0x90;
    public static final byte CHANGEPIN_INS = (byte) 0x24;

    public static final byte UNBLOCKPIN_CLS = (byte) 0x90;
    public static final byte UNBLOCKPIN_INS = (byte) 0x14;

    public static final byte SIGN_CLS = (byte) 0x90;
    public static final byte SIGN_INS = (byte) 0x2a;

    public static final byte DECODE_CLS = (byte) 0x90;
    public static final byte DECODE_INS = (byte) 0x2e;

    public static final byte PUBENCODE_CLS = (byte) 0x90;
    public static final byte PUBENCODE_INS = (byte) 0x30;

    public static final byte UPDATEBINARY_CLS = (byte) 0x00;
    public static final byte UPDATEBINARY_INS = (byte) 0xd6;

    public static final byte READBINARY_CLS = (byte) 0x00;
    public static final byte READBINARY_INS = (byte) 0xb0;

    public static final byte GETRESPONSE_CLS = (byte) 0x00;
    public static final byte GETRESPONSE_INS = (byte) 0xc0;

    public static final byte GETDATA_CLS = (byte) 0x00;
    public static final byte GETDATA_INS = (byte) 0xca;

    public static final byte PUTDATA_CLS = (byte) 0x00;
    public static final byte PUTDATA_INS = (byte) 0xda;

    public static final byte DELETECERT_CLS = (byte) 0x90;
    public static final byte DELETECERT_INS = (byte) 0x0C;

    public static final int DF_KEYINFO = 0;
    public static final int DF_PRIVATEKEY = 1;
    public static final int DF_CERT = 2;
    public static final int DF_PUBLICKEY = 3;

    public static final byte GENERATERDN_INS = (byte) 0x84;
    public static final byte GENERATERDN_CLS = (byte) 0x00;

    public static final byte ROOMTYPE_EMPTY = 0;
    public static final byte ROOMTYPE_CERT1024 = 1;
    public static final byte ROOMTYPE_CERT2048 = 2;
    public static final byte ROOMTYPE_KEY1024 = 3;
    public static final byte ROOMTYPE_KEY2048 = 4;

    /**
     * INSERTCERT1024 and INSERTCERT2048 carry the same values, 1 and 2, as ROOMTYPE_CERT1024 and
     * ROOMTYPE_CERT2048. GENERATEKEY1024 and GENERATEKEY2048 above likewise repeat
     * ROOMTYPE_KEY1024 and ROOMTYPE_KEY2048 as 3 and 4, so changing one member of a pair breaks
     * that match.
     */
    public static final int INSERTCERT1024 = 1;
    public static final int INSERTCERT2048 = 2;
    public static final int DELETECERT = -1;

    public static final int READ_LENGTH = 240;
    public static final int UPDATE_LENGTH = 240;

    /**
     * SeioCardChannel.errorMessage turns the same numbers, -1 to -7, into text of its own and adds
     * -8, which has no constant here. It does not read these fields, so a value changed here has
     * to be changed there as well.
     */
    public static final int SMARTCARD_IO_SUCCESS = 0;
    public static final int SMARTCARD_IO_ERROR_OPEN_CHANNEL = -1;            /* CHANNEL이 없을때 */
    public static final int SMARTCARD_IO_FULL_CONNECTED = -2;                /* 리소스가 다 차서 안열릴때 */
    public static final int SMARTCARD_IO_ERROR_NOT_CONNECT = -3;            /* Channel Open되지 않은 상태에서 전송시 */
    public static final int SMARTCARD_IO_TRANSMIT_BUFFER = -4;                /* 전송 APDU 길이 에러 */
    public static final int SMARTCARD_IO_RESPONSE_BUFFER = -5;                /* 리턴 APDU 길이 오류 */
    public static final int SMARTCARD_IO_ERROR_ATR_BUFFER = -6;                /* ATR 길이 오류 */
    public static final int SMARTCARD_IO_CARD_NOT_FOUND = -7;                /* 카드 미삽입 상태 */

    static final int CMP_CA_XECURE = 100;
    static final int CMP_CA_YESSIGN = 200;
    static final int CMP_CA_SIGNKOREA = 300;
    static final int CMP_CA_SIGNGATE = 400;

    public static final String SMART_MX_ID = "android.nfc.smart_mx.ID";
    public static final String UICC_ID = "android.nfc.uicc.ID";
    public static final String EXTRA_ID = "android.nfc.extra.ID";

    public static final int  LOGOUT = 0;
    public static final int  LOGIN = 1;

    public static final int CERT_LIST_COUNT = 4;
}
