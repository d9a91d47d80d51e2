package com.lordara.pkix.cmp.client;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.EVID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.pkix.cmp.client.util.URI;
import com.lordara.x509.Certificates;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Hashtable;

/**
 * 클라이언트 환경 정보를 관리한다.
 */
public class CMPContext {
	public static final String ALLOW_SUSPEND = "allow_suspend";

	public static final String DIR_SERVER_ADDR = "dir_server_addr";

	public static final String KEY_SIZE = "key_size";

	public static final String KEY_UPDATE_DAY = "key_update_day";

	public static final String PASSWD_LEN = "passwd_len";

	public static final String PASSWD_NUM_LEN = "passwd_num_len";

	private String caAlias;

	private Certificates caCertificates;

	private int encCertReqID;

	private PublicKey encPubKey;

	private PrivateKey encPrivKey;

	private Certificate encCertificate;

	private AlgorithmID protectionAlgID;

	private byte[] authCode;

	private EVID evid;

	private String idn;

	private Certificate issuerEncCert;

	private Certificate issuerSignCert;

	private int keysize;

	private int genmType;

	private PublicKey oldEncPubKey;

	private PrivateKey oldEncPrivKey;

	private PublicKey oldSignPubKey;

	private PrivateKey oldSignPrivKey;

	private PrivateKey raPrivKey;

	private GeneralName recipient;

	private byte[] recipientNonce;

	private byte[] recipientKID;

	private byte[] senderNonce;

	private GeneralName sender;

	private byte[] senderKID;

	private SecureRandom secureRandom;

	private String signAlgorithm;

	private int signCertReqID;

	private PublicKey signPubKey;

	private PrivateKey signPrivKey;

	private Hashtable freeText;

	private int signPopMode;

	private Certificate signCertificate;

	private Certificate oldSignCertificate;

	private Certificate oldEncCertificate;

	private Certificate raCertificate;

	private URI uri;

	private String userAlias;

	private byte[] transactionID;

	/**
	 * 요청하는 인증서 발급 수
	 */
	private int requestCertNum;

	private int version;

	/**
	 * CMPContext를 생성한다.
	 */
	public CMPContext() {
		// The no-argument form fixes the message version at 2.
		this(2);
	}

	/**
	 * CMPContext를 생성한다.
	 * 
	 * @param version The version of cmp message.
	 */
	public CMPContext(int version) {
		// Sender and recipient start as empty GeneralName objects. This lets the type/value and DN
		// setters fill them without an earlier setSender or setRecipient call.
		sender = new GeneralName();
		senderKID = null;

		recipient = new GeneralName();
		recipientKID = null;
		// Each context owns its SecureRandom, which both the sender nonce and the transaction ID
		// draw from.
		secureRandom = new SecureRandom();

		freeText = new Hashtable();
		// Key size stays -1 until setKeysize is called.
		keysize = -1;

		// The algorithm name starts empty, not null, so getSignAlgorithm returns null only if null
		// is set explicitly.
		signAlgorithm = "";

		// Sign POP mode is 1 until setSignPopMode changes it.
		signPopMode = 1;
		evid = null;

		this.version = version;
	}

	/**
	 * PKIMessage 헤더의 SenderNonce를 생성한다.
	 * 
	 * @return SenderNonce
	 */
	public byte[] genSenderNonce() {

		// The 128-byte buffer is allocated once and refilled on every call. An array returned
		// earlier therefore changes along with the new nonce, so copy it if the previous value
		// must be kept. getSenderNonce returns null before the first call.
		if (senderNonce == null) {
			senderNonce = new byte[128];
		}
		secureRandom.nextBytes(senderNonce);

		return senderNonce;
	}

	/**
	 * PKIMessage 헤더의 transactionID를 생성한다.
	 * 
	 * @return transactionID;
	 */
	public byte[] genTransactionID() {

		// This follows the same reuse rule as the sender nonce. One 16-byte array is refilled each
		// call, and getTransactionID returns null before the first call.
		if (transactionID == null) {
			transactionID = new byte[16];
		}
		secureRandom.nextBytes(transactionID);

		return transactionID;
	}

	/**
	 * 인가코드를 얻는다.
	 * @return the authCode
	 */
	public byte[] getAuthCode() {
		return authCode;
	}

	/**
	 * @return the caAlias
	 */
	public String getCAAlias() {
		return caAlias;
	}

	/**
	 * index번째 CA인증서를 돌려준다.
	 * 
	 * @param index The index
	 */
	public Certificate getCACertAt(int index) {
		// Throws NullPointerException until setCACertificates has been called.
		return caCertificates.elementAt(index);
	}

	/**
	 * @return the caCertificates
	 */
	public Certificates getCACertificates() {
		return caCertificates;
	}

	/**
	 * @return evid
	 */
	public EVID getEVID() {
		return evid;
	}

	/**
	 * EVID를 인코딩하여 돌려준다.
	 * @return evid(byte[])
	 */
	public byte[] getEVIDBytes() {
		// Null comes back both when no EVID is set and when encoding throws. Callers cannot tell
		// the two cases apart, and the exception is only printed.
		try {
			if (evid == null)
				return null;
			else
				return evid.getEncoded();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * @return the encCertReqID
	 */
	public int getEncCertReqID() {
		return encCertReqID;
	}

	/**
	 * 암호용 인증서를 리턴한다.
	 * @return 인증서
	 */
	public Certificate getEncCertificate() {
		return encCertificate;
	}

	/**
	 * @return the encPrivKey
	 */
	public PrivateKey getEncPrivKey() {
		return encPrivKey;
	}

	/**
	 * @return the encPubKey
	 */
	public PublicKey getEncPubKey() {
		return encPubKey;
	}

	public Hashtable getFreeText() {
		return freeText;
	}

	public int getGENMType() {
		return genmType;
	}

	/**
	 * @return the idn
	 */
	public String getIdn() {
		return idn;
	}

	public Certificate getIssuerEncCert() {
		return issuerEncCert;
	}

	public Certificate getIssuerSignCert() {
		return issuerSignCert;
	}

	public int getKeysize() {
		return keysize;
	}

	/**
	 * @return the oldEncCertificate
	 */
	public Certificate getOldEncCertificate() {
		return oldEncCertificate;
	}

	/**
	 * @return the oldEncPrivKey
	 */
	public PrivateKey getOldEncPrivKey() {
		return oldEncPrivKey;
	}

	/**
	 * @return the oldEncPubKey
	 */
	public PublicKey getOldEncPubKey() {
		return oldEncPubKey;
	}

	/**
	 * @return the oldSignCertificate
	 */
	public Certificate getOldSignCertificate() {
		return oldSignCertificate;
	}

	/**
	 * @return the oldSignPrivKey
	 */
	public PrivateKey getOldSignPrivKey() {
		return oldSignPrivKey;
	}

	/**
	 * @return the oldSignPubKey
	 */
	public PublicKey getOldSignPubKey() {
		return oldSignPubKey;
	}

	/**
	 * @return the protectionAlgID
	 */
	public AlgorithmID getProtectionAlgID() {
		return protectionAlgID;
	}

	/**
	 * RA 인증서를 리턴한다.
	 * @return the raCertificate
	 */
	public Certificate getRACertificate() {
		return raCertificate;
	}

	/**
	 * @return the raPrivKey
	 */
	public PrivateKey getRAPrivKey() {
		return raPrivKey;
	}

	/**
	 * @return the recipient
	 */
	public GeneralName getRecipient() {
		return recipient;
	}

	/**
	 * @return the recipientKID
	 */
	public byte[] getRecipientKID() {
		return recipientKID;
	}

	/**
	 * @return the recipientNonce
	 */
	public byte[] getRecipientNonce() {
		return recipientNonce;
	}

	public int getRequestCertNum() {
		return requestCertNum;
	}

	/**
	 * @return the sender
	 */
	public GeneralName getSender() {
		return sender;
	}

	/**
	 * @return the senderKID
	 */
	public byte[] getSenderKID() {
		return senderKID;
	}

	/**
	 * @return the senderNonce
	 */
	public byte[] getSenderNonce() {
		return senderNonce;
	}

	/**
	 * @return the signAlgorithm
	 */
	public String getSignAlgorithm() {
		return signAlgorithm;
	}

	/**
	 * @return the signCertReqID
	 */
	public int getSignCertReqID() {
		return signCertReqID;
	}

	/**
	 * 서명용 인증서를 돌려준다.
	 * @return the signCertificate
	 */
	public Certificate getSignCertificate() {
		return signCertificate;
	}

	/**
	 * @return the signPopMode
	 */
	public int getSignPopMode() {
		return signPopMode;
	}

	/**
	 * 서명용 개인키를 돌려준다.
	 * @return the signPrivKey
	 */
	public PrivateKey getSignPrivKey() {
		return signPrivKey;
	}

	/**
	 * 서명용 공개키를 돌려준다.
	 * @return the signPubKey
	 */
	public PublicKey getSignPubKey() {
		return signPubKey;
	}

	/**
	 * @return the transactionID
	 */
	public byte[] getTransactionID() {
		return transactionID;
	}

	/**
	 * @return the uri
	 */
	public URI getURI() {
		return uri;
	}

	/**
	 * @return the userAlias
	 */
	public String getUserAlias() {
		return userAlias;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * CA 인증서 수
	 */
	public int nOfCACerts() {
		// Like getCACertAt, this throws NullPointerException until setCACertificates has been
		// called.
		return caCertificates.size();
	}

	/**
	 * @param authCode the authCode to set
	 */
	public void setAuthCode(byte[] authCode) {
		this.authCode = authCode;
	}

	/**
	 * @param caAlias the caAlias to set
	 */
	public void setCAAlias(String caAlias) {
		this.caAlias = caAlias;
	}

	/**
	 * @param caCertificates the Certificates to set
	 */
	public void setCACertificates(Certificates caCertificates) {
		this.caCertificates = caCertificates;
	}

	public void setEVID(EVID evid) {
		this.evid = evid;
	}

	/**
	 * @param evid the encoded EVID to set
	 */
	public void setEVID(byte[] evid) {
		// The bytes are decoded at once and the field is assigned only after decode returns. If
		// decoding throws, the previous EVID is kept.
		EVID evidty = new EVID();
		DERDecoder dec = new DERDecoder(evid);
		evidty.decode(dec);
		this.evid = evidty;
	}

	/**
	 * @param encCertReqID the encCertReqID to set
	 */
	public void setEncCertReqID(int encCertReqID) {
		this.encCertReqID = encCertReqID;
	}

	/**
	 * @param encCertificate the encCertificate to set
	 */
	public void setEncCertificate(Certificate encCertificate) {
		this.encCertificate = encCertificate;
	}

	/**
	 * @param encPrivKey the encPrivKey to set
	 */
	public void setEncPrivKey(PrivateKey encPrivKey) {
		this.encPrivKey = encPrivKey;
	}

	/**
	 * @param encPubKey the encPubKey to set
	 */
	public void setEncPubKey(PublicKey encPubKey) {
		this.encPubKey = encPubKey;
	}

	/**
	 * The table is stored by reference, and getFreeText hands back that same object, so changes
	 * through either side are shared. The constructor supplies an empty table, so it is non-null
	 * unless null is set here.
	 */
	public void setFreeText(Hashtable freeText) {
		this.freeText = freeText;
	}

	public void setGENMType(int type) {
		this.genmType = type;
	}

	public void setIdn(String idn) {
		this.idn = idn;
	}

	public void setIssuerEncCert(Certificate cert) {
		this.issuerEncCert = cert;
	}

	public void setIssuerSignCert(Certificate cert) {
		this.issuerSignCert = cert;
	}

	/**
	 * @param keysize The keysize to set
	 */
	public void setKeysize(int keysize) {
		this.keysize = keysize;
	}

	/**
	 * @param oldEncCertificate the oldEncCertificate to set
	 */
	public void setOldEncCertificate(Certificate oldEncCertificate) {
		this.oldEncCertificate = oldEncCertificate;
	}

	/**
	 * @param oldEncPrivKey the oldEncPrivKey to set
	 */
	public void setOldEncPrivKey(PrivateKey oldEncPrivKey) {
		this.oldEncPrivKey = oldEncPrivKey;
	}

	/**
	 * @param oldEncPubKey the oldEncPubKey to set
	 */
	public void setOldEncPubKey(PublicKey oldEncPubKey) {
		this.oldEncPubKey = oldEncPubKey;
	}

	/**
	 * @param oldSignCertificate the oldSignCertificate to set
	 */
	public void setOldSignCertificate(Certificate oldSignCertificate) {
		this.oldSignCertificate = oldSignCertificate;
	}

	/**
	 * @param oldSignPrivKey the oldSignPrivKey to set
	 */
	public void setOldSignPrivKey(PrivateKey oldSignPrivKey) {
		this.oldSignPrivKey = oldSignPrivKey;
	}

	/**
	 * @param oldSignPubKey the oldSignPubKey to set
	 */
	public void setOldSignPubKey(PublicKey oldSignPubKey) {
		this.oldSignPubKey = oldSignPubKey;
	}

	/**
	 * @param algid the protectionAlgID to set
	 */
	public void setProtectionAlgID(AlgorithmID algid) {
		this.protectionAlgID = algid;
	}

	/**
	 * @param raCertificate the raCertificate to set
	 */
	public void setRACertificate(Certificate raCertificate) {
		this.raCertificate = raCertificate;
	}

	/**
	 * @param raPrivKey the raPrivKey to set
	 */
	public void setRAPrivKey(PrivateKey raPrivKey) {
		this.raPrivKey = raPrivKey;
	}

	/**
	 * @param type
	 * @param value the recipient to set
	 */
	public void setRecipient(int type, String value) {
		// This writes into the current GeneralName in place, so a name passed earlier to
		// setRecipient(GeneralName) is altered too. After setRecipient(null) this throws
		// NullPointerException.
		this.recipient.set(type, value);
	}

	/**
	 * @param recipient the recipient to set
	 */
	public void setRecipient(GeneralName recipient) {
		this.recipient = null;
		this.recipient = recipient;
	}

	/**
	 * @param value the recipient's DN to set
	 */
	public void setRecipientDN(String value) {
		// Type 4 is the tag that setSender documents as a DN.
		this.recipient.set(4, value);
	}

	/**
	 * @param recipientKID the recipientKID to set
	 */
	public void setRecipientKID(byte[] recipientKID) {
		this.recipientKID = recipientKID;
	}

	/**
	 * @param recipientNonce The recipientNonce to set
	 */
	public void setRecipientNonce(byte[] recipientNonce) {
		this.recipientNonce = recipientNonce;
	}

	public void setRequestCertNum(int requestCertNum) {
		this.requestCertNum = requestCertNum;
	}

	/**
	 * @param type
	 * @param value the sender to set(if type is 4, then value is DN)
	 */
	public void setSender(int type, String value) {
		// This changes the current sender object in place, so a GeneralName passed to
		// setSender(GeneralName) is modified too. After setSender(null) it throws
		// NullPointerException.
		this.sender.set(type, value);
	}

	/**
	 * @param sender the sender to set
	 */
	public void setSender(GeneralName sender) {
		this.sender = null;
		this.sender = sender;
	}

	/**
	 * @param value the sender's DN to set
	 */
	public void setSenderDN(String value) {
		// Uses type 4, the DN tag, and changes the current sender object in place.
		this.sender.set(4, value);
	}

	/**
	 * @param senderKID The senderKID to set
	 */
	public void setSenderKID(byte[] senderKID) {
		this.senderKID = senderKID;
	}

	/**
	 * @param signAlgorithm The signAlgorithm to set
	 */
	public void setSignAlgorithm(String signAlgorithm) {
		this.signAlgorithm = signAlgorithm;
	}

	/**
	 * @param signCertReqID the signCertReqID to set
	 */
	public void setSignCertReqID(int signCertReqID) {
		this.signCertReqID = signCertReqID;
	}

	/**
	 * @param signCertificate the signCertificate to set
	 */
	public void setSignCertificate(Certificate signCertificate) {
		this.signCertificate = signCertificate;
	}

	/**
	 * @param signPopMode the signPopMode to set
	 */
	public void setSignPopMode(int signPopMode) {
		this.signPopMode = signPopMode;
	}

	/**
	 * @param signPrivKey the signPrivKey to set
	 */
	public void setSignPrivKey(PrivateKey signPrivKey) {
		this.signPrivKey = signPrivKey;
	}

	/**
	 * @param signPubKey the signPubKey to set
	 */
	public void setSignPubKey(PublicKey signPubKey) {
		this.signPubKey = signPubKey;
	}

	/**
	 * @param uri the uri to set
	 */
	public void setURI(URI uri) {
		this.uri = uri;
	}

	/**
	 * @param userAlias the userAlias to set
	 */
	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}

}
