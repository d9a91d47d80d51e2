package com.priretec.cmp;

public interface KSCmpConst {

	// CMP type
	public final static byte CMP_MSGTYPE_IRP = (byte) '1';  // CMP Initial Response
	public final static byte CMP_MSGTYPE_KURP = (byte) '2';  // CMP Key Update Response
	public final static byte CMP_MSGTYPE_RRP = (byte) '3';  // CMP Revocation Response
	public final static byte CMP_MSGTYPE_KRRP = (byte) '4';  // CMP Key Recovery Response
	
	// CMP type
	public final static int CMP_BODYTYPE_IR = 0;  // CMP Initial Request
	public final static int CMP_BODYTYPE_IP = 1;  // CMP Initial Response
	public final static int CMP_BODYTYPE_KUR = 7;  // CMP Key Update Request
	public final static int CMP_BODYTYPE_KUP = 8;  // CMP Key Update Response
	public final static int CMP_BODYTYPE_KRR = 9;  // CMP Key Recovery Request
	public final static int CMP_BODYTYPE_KRP = 10;  // CMP Key Recovery Response
	public final static int CMP_BODYTYPE_RR = 11;  // CMP Revocation Request
	public final static int CMP_BODYTYPE_RP = 12;  // CMP Revocation Response
	public final static int CMP_BODYTYPE_CONF = 19;  // CMP Certification Request Conf
	public final static int CMP_BODYTYPE_GENM = 21;  // CMP Genm
	public final static int CMP_BODYTYPE_GENP = 22;  // CMP Genp
	public final static int CMP_BODYTYPE_ERROR = 23;  // CMP Error
	
	// CA type
	public final static int CMP_CA_XECURE = 100;
	public final static int CMP_CA_YESSIGN = 200;
	public final static int CMP_CA_SIGNKOREA = 300;
	public final static int CMP_CA_SIGNGATE = 400;
	
	// CERTIFICATE
	public final static String _CMP_STR_CLNTNAME_SIGNKOREA = "";  // CMP Client Name for SignKorea
	public final static String _CMP_STR_CLNTNAME = " ";  // CMP Client Name for YessignCA
	public final static String _CMP_STR_SRVRNAME = "";  // CMP Server Name for YessignCA
	public final static String _CMP_STR_CLASS_ID = "0000";  // CMP CLASS ID
	
	public final static String _CMP_STR_FIXED_IDN_SIGNGATE = "1234561234563";  // CMP Fixed IdN for SignGATE
	public final static String _CMP_STR_FIXED_IDN = "1234561234567"; // CMP Fixed IdN
    
	public final static int CERT_NEW = 1;  // CMP Issue New Certificate Operation
	public final static int CERT_RECOVER = 2;  // CMP Recover Certificate Operation
	
	public final static int HASHALG_SHA1 = 1;  // HASH Certificate SHA1 Algorithm
	public final static int HASHALG_SHA256 = 2;  // HASH Certificate SHA256 Algorithm

	// CMP error
	public final static int CMPERR = 1000;  // CMP operation
	public final static int _ERR_CMP_INVALID_TYPE = -CMPERR-1;  // CMP invalid message type   
	public final static int _ERR_CMP_ERRBUF_OVERFLOW = -CMPERR-2;  // CMP error buffer overflow
	public final static int _ERR_CMP_INVALID_TAG = -CMPERR-3;   // CMP invalid tag
	public final static int _ERR_CMP_INVALID_LENGTH = -CMPERR-4;  // CMP invalid length
	public final static int _ERR_CMP_SIGN_FAILED = -CMPERR-5; // CMP signing operation failed
	public final static int _ERR_CMP_CLNTNONCE_MISMATCH = -CMPERR-6; // CMP client nonce mismatched
	public final static int _ERR_CMP_SRVRNONCE_MISMATCH = -CMPERR-7; // CMP sevrer nonce mismatched
	public final static int _ERR_CMP_INVALID_CONTEXT = -CMPERR-8;  // CMP invalid context
	public final static int _ERR_CMP_INVALID_CERTMEM = -CMPERR-9; // CMP invalid collected cert
	public final static int _ERR_CMP_INVALID_CERTREQID = -CMPERR-10;  // CMP invalid cert req ID
	public final static int _ERR_CMP_MSG_NOT_SUPPORTED = -CMPERR-11; // CMP message not supported
	public final static int _ERR_CMP_INVALID_STATUS = -CMPERR-13; // CMP invalid status
	public final static int _ERR_CMP_CONNECT_FAIL = -CMPERR-14; // CMP network connect failure
	public final static int _ERR_CMP_SEND_FAIL = -CMPERR-15; // CMP message send failure
	public final static int _ERR_CMP_RECV_FAIL = -CMPERR-16; // CMP message receive failure
	public final static int _ERR_CMP_KEYGENERATE_FAIL = -CMPERR-17; // CMP key pair generation failure
	public final static int _ERR_CMP_PUBKEYENCODE_FAIL = -CMPERR-18; // CMP public key encoding failure
	public final static int _ERR_CMP_PUBKEYDECODE_FAIL = -CMPERR-19; // CMP public key decoding failure
	public final static int _ERR_CMP_PRIKEYENCODE_FAIL = -CMPERR-20; // CMP private key encoding failure
	public final static int _ERR_CMP_EME_ENCRYPT_FAIL = -CMPERR-21; // CMP emroll message encryption failure
	public final static int _ERR_CMP_TBSCERTDECODE_FAIL = -CMPERR-22; // CMP certificate decoding failure
	public final static int _ERR_CMP_USERCERTOPEN_FAIL = -CMPERR-23; // CMP user certificate loading failure
	public final static int _ERR_CMP_CACERTOPEN_FAIL = -CMPERR-24; // CMP CA certificate loading failure
	public final static int _ERR_CMP_PRIKEYDECODE_FAIL = -CMPERR-25; // CMP private key decoding failure
	public final static int _ERR_CMP_SIGN_FAIL = -CMPERR-26; // CMP signing failrue
	public final static int _ERR_CMP_DESCBC_FAIL = -CMPERR-27;
	public final static int _ERR_CMP_INVALID_OPTMSG = -CMPERR-28; // CMP pkiMessage option field not allowed
	public final static int _ERR_CMP_INVALID_OPTVAL = -CMPERR-29; // CMP pkiMessage option field different value
	public final static int _ERR_CMP_BLOCKENCRYPT_FAIL = -CMPERR-30; // CMP block encryption failure
	public final static int _ERR_CMP_BLOCKDECRYPT_FAIL = -CMPERR-31; // CMP block decryption failure
	public final static int _ERR_CMP_CIPHERINIT_FAIL = -CMPERR-32; // CMP cipher module initialization
	public final static int _ERR_CMP_CIPHERUPDATE_FAIL = -CMPERR-33; // CMP cipher update
	public final static int _ERR_CMP_CIPHERFINAL_FAIL = -CMPERR-34; // CMP cipher final
	public final static int _ERR_CMP_PKIERROR = -CMPERR-100; // CMP pkiMessage error body
	
	public final static int CMP_SIZE_RANDLENGTH = 16; // nonce random length for cmp message
	public final static int CMP_SIZE_CBCDESMAC = 8; // MacValue size by CBCDESMAC
	public final static int CMP_SIZE_HASH = 20; // MacValue size by Hashed Message
	public final static int CMP_SIZE64 = 64;
    public final static int CMP_SIZE32 = 32;
    public final static int CMP_SIZE128 = 128;
    public final static int CMP_SIZE256 = 256;
    public final static int CMP_SIZE512 = 512;
    public final static int CMP_SIZE1K = 1024;
    public final static int CMP_SIZE2K = 2048;
    public final static int CMP_SIZE6K = 1024*6;
    
    public final static byte[] idKisaHSM = new byte[] {0x06, 0x09, 0x2A, (byte) 0x83, 0x1A, (byte) 0x8C, (byte) 0x9A, 0x44, 0x0A, 0x01, 0x02, 0x05, 0x00, };
    
    public final static byte[] encryptedVID = new byte[] {    }; 
    
    public final static byte[] VIDHashAlgorithm = new byte[] {    };
    
    public final static byte[] VIDHashAlgorithmSha256 = new byte[] {    };
    
    public final static byte[] SignGateGenm = new byte[] {    };
    

    //
    // TCP flag type
    //
    public final static byte CMP_TCPFLAG_PKIMSG = (byte)0x00;
    public final static byte CMP_TCPFLAG_POLLREP = (byte)0x01;
    public final static byte CMP_TCPFLAG_POLLREQ = (byte)0x02;
    public final static byte CMP_TCPFLAG_NEGPOLLREP = (byte)0x03;
    public final static byte CMP_TCPFLAG_PARTIALMSGREP = (byte)0x04;
    public final static byte CMP_TCPFLAG_FINALMSGREP = (byte)0x05;
    public final static byte CMP_TCPFLAG_ERRORMSGREP = (byte)0x06;

    //
    // TCP message type
    //
    public final static byte CMP_TCPTYPE_PKIREQ = (byte)0x00;
    public final static byte CMP_TCPTYPE_POLLREP = (byte)0x01;
    public final static byte CMP_TCPTYPE_POLLREQ = (byte)0x02;
    public final static byte CMP_TCPTYPE_FINREP = (byte)0x03;
    public final static byte CMP_TCPTYPE_PKIREP = (byte)0x05;
    public final static byte CMP_TCPTYPE_ERRORMSGREP = (byte)0x06;

}
