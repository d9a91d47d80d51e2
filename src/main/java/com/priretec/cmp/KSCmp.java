/*
 * Builds and parses CMP messages for certificate issue, renewal and recovery, and exchanges them
 * with a CA over a length-prefixed TCP stream while a card, reached through KSMain, generates the
 * key pair and signs. The flows issue, recover and updateCert check their arguments, store them in
 * fields and open the network. Each then creates a new card key pair and sends a general message,
 * then the actual request, and deletes the new pair if a KSException occurs. encPKIMessage sets
 * bodyType and builds the header, body and protection from the shared fields. decPKIMessage sets
 * the expected reply type and fills fields such as srvNonce, caCert, signCert, status and
 * freeText, which the next request and the flow read afterwards. Because der, network and ksMain
 * are only assigned by those flows, every encode and decode helper depends on one of them having
 * run first.
 */
package com.priretec.cmp;

import com.priretec.common.KSByteUtil;
import com.priretec.common.KSHex;
import com.priretec.ks.KSDer;
import com.priretec.ks.KSDerType;
import com.priretec.ks.KSDes;
import com.priretec.ks.KSException;
import com.priretec.ks.KSOid;
import com.priretec.ks.KSPkcs1;
import com.priretec.ks.KSPkcs7;
import com.priretec.ks.KSRand;
import com.priretec.ks.KSSha1;
import com.priretec.ks.KSSha2;
import com.priretec.ks.KSX509Util;
import com.priretec.net.Network;
import com.priretec.token.KSConst;
import com.priretec.token.KSMain;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Cmp 기본연산 클래스
 * 
 * 인증서 발급, 갱신, 복구 과정에서 필요한 CMP 메시지(Header, Body, Protection)를 구성하고 해석한다.
 */

public class KSCmp implements KSCmpConst {

	/**
	 * The cardType chosen here picks which KSMain call family every flow uses: 2 selects the MSD_
	 * calls and 1 the USIM_ calls, and any other value skips all card key generation, lookup and
	 * storage branches.
	 */
	public KSCmp(int cardType) {
		this.cardType = cardType;
	}

	/**
	 * Leaves cardType at its field default of 1.
	 */
	public KSCmp() {

	}

	/**
	 * Assigned by issue, recover or updateCert before any message work; every card call, including
	 * the signing APDU, goes through it.
	 */
	KSMain ksMain = null;

	/**
	 * refNum is sent as the [2] header field of most requests and is written with one-byte
	 * lengths, so it must be at most 125 characters; authCode is hashed into the password MAC key.
	 */
	public String refNum;
	public String authCode;
	/**
	 * msgType records the running flow (49 issue, 50 updateCert, 52 recover); bodyType is
	 * overwritten by every encPKIMessage and decPKIMessage call and again by PKIBody_IR.
	 */
	public int msgType;
	public int bodyType;
	public int caName;
	/**
	 * status holds the first content byte of the last decoded PKIStatus, and every check here
	 * treats 0 as success; failureInfo holds the last decoded failure bits.
	 */
	public int status;
	public int failureInfo;
	/**
	 * Filled from a CertifiedKeyPair: index 0 fills the sign fields and index 1 the km fields, and
	 * the matching encrypt flag is set when the value came under a tag other than [0].
	 */
	public byte[] signPri;
	public byte[] kmPri;
	public byte[] signCert;
	public byte[] kmCert;
	/**
	 * rootCert and caCert receive caPubs certificates, split by whether issuer and subject DN
	 * match; caCert also comes from a general reply unless caName is 100, and caKmCert only for
	 * caName 200 or 300.
	 */
	public byte[] rootCert;
	public byte[] caCert;
	public byte[] caKmCert;
	/**
	 * oldCert is read from card slot oldCertRoom by updateCert and supplies the header sender, the
	 * senderKID serial and the oldCertID control.
	 */
	public byte[] oldCert;
	public byte[] oldPrvKey;
	public byte[] kmPubKey;
	/**
	 * clntNonce is created by PKIHeader and must come back as the recipNonce of every reply while
	 * it is set; srvNonce is taken from a reply's senderNonce and echoed as recipNonce in later
	 * headers.
	 */
	public byte[] clntNonce;
	public byte[] srvNonce;
	/**
	 * sKey feeds the confirm MAC only for caName 400; freeText holds the last decoded status text,
	 * decoded as EUC-KR in error messages; random holds the card's VID random from the last
	 * encryptedVid call.
	 */
	public byte[] sKey;
	public byte[] passwd;
	public byte[] freeText;
	public byte[] random;

	/**
	 * Only ever set to 1 in this class, so a flag once set stays set for later messages on the
	 * same instance.
	 */
	public int encrypt_flag_of_signpri;
	public int encrypt_flag_of_kmpri;
	public int encrypt_flag_of_signcert;
	public int encrypt_flag_of_kmcert;

	/**
	 * Card handle of the newly generated pair; the signing APDU addresses it as keyPairHandle + 1,
	 * and issue and updateCert return it.
	 */
	int keyPairHandle = 0;
	/**
	 * Card slot of the certificate being renewed, checked to be 0 to 2 in updateCert; protection
	 * signatures address it as oldCertRoom + 1.
	 */
	int oldCertRoom = 0;
	/**
	 * Is 1 only while getPKCS1SignDataProtection runs, switching the signing key from the new pair
	 * to the old certificate's.
	 */
	int signProtectFlag = 0;
	/**
	 * Public key bytes read from the card after key generation; subjectPublicKeyInfo(0) wraps them
	 * in a BIT STRING for the template and the POP input.
	 */
	byte[] pubKeyEx = null;
	int cardType = 1;
	/**
	 * Created anew by each flow; every encode and decode helper dereferences it.
	 */
	KSDer der = null;
	KSDes des = null;
	/**
	 * Shared scratch result of the latest decode; each der decode call and each nested helper such
	 * as dPKIStatusInfo overwrites it, so ret, len, spec or dest must be read before the next
	 * decode.
	 */
	KSDerType derType = null;
	Network network = null;
	KSPkcs1 pkcs1 = null;
	/**
	 * Reassigned by PKIHeader, dCertificate, oldCertIdControl and encryptedVID; PKIHeader reads
	 * serialNumber from the instance it built from oldCert moments earlier in the same call.
	 */
	KSX509Util x509Util = null;
	/**
	 * 2 selects SHA-256 and the SHA-256 OIDs for the VID and POP, 1 selects SHA-1; changed only
	 * through setHashAlg.
	 */
	private int hashAlg = 2;

	// CMP 메시지의 body를 구성한다.
	public byte[] PKIBody() throws KSException {
		// Picks the builder by bodyType; 0 and 9 share the IR builder, which rewrites bodyType
		// from msgType. For 11 nothing is built and null is returned, and any unlisted value
		// throws.
		byte[] body = null; // CMP 메시지 body

		if (bodyType == 0 || bodyType == 9) {
			body = PKIBody_IR();
		} else if (bodyType == 7) {
			body = PKIBody_KUR();
		} else if (bodyType == 21) {
			body = PKIBody_GENM();
		} else if (bodyType == 19) {
			body = PKIBody_CONF();
		} else if (bodyType == 11) {
			// body 없음
		} else {
			throw new KSException("PKIBody error : bad bodyType");
		}
		return body;
	}

	// confirm 메시지 body를 구성한다.
	public byte[] PKIBody_CONF() {
		// Always the same four bytes in a new array, so callers may change the result; no field is
		// read.
		return new byte[] { (byte)0xb3, (byte)0x02, (byte)0x05, (byte)0x00 };
	}

	// general message body를 구성한다.
	public byte[] PKIBody_GENM() {
		// Scratch buffer of 20 bytes: for caName 400 the result needs SignGateGenm.length + 6
		// bytes, so the constant may be at most 14 bytes, and each length is written as a single
		// byte.
		byte[] body = new byte[20];
		int offset = 0;
		body[offset++] = (byte) 0xb5;

		// Both branches start with tag 0xb5 and nested SEQUENCE headers with short-form lengths;
		// for other CAs the whole body is the four bytes b5 02 30 00, an empty inner SEQUENCE.
		if (caName == 400) {
			body[offset++] = (byte) (KSCmpConst.SignGateGenm.length + 4);
			body[offset++] = (byte) 0x30;
			body[offset++] = (byte) (KSCmpConst.SignGateGenm.length + 2);
			body[offset++] = (byte) 0x30;
			body[offset++] = (byte) (KSCmpConst.SignGateGenm.length + 0);

			System.arraycopy(KSCmpConst.SignGateGenm, 0, body, offset, KSCmpConst.SignGateGenm.length);
			offset += KSCmpConst.SignGateGenm.length;
		} else {
			body[offset++] = (byte) 0x02;
			body[offset++] = (byte) 0x30;
			body[offset++] = (byte) 0x00;
		}

		// Trims the scratch buffer to the bytes actually written.
		byte[] reVal = new byte[offset];
		System.arraycopy(body, 0, reVal, 0, reVal.length);

		return reVal;
	}

	// IR에 대한 메시지 body를 구성한다.
	public byte[] PKIBody_IR() throws KSException {
		// Issue (msgType 49) tags the body 0, and recover (msgType 52, passing 9) keeps 9;
		// PKIProtection and tcpBasedSend then see this value, while PKIHeader has already used the
		// value passed to encPKIMessage.
		if (msgType == 49) {
			bodyType = 0;
		} else {
			bodyType = 9;
		}

		byte[] body = null;
		byte[] signCertReqMsg = null;
		byte[] kmCertReqMsg = null;
		// caName 400 asks for two certificates in one body, the signing key as certReqId 0 and the
		// km key as certReqId 1; other CAs send only index 0.
		if (caName == 400) {
			signCertReqMsg = certReqMsg(0);
			kmCertReqMsg = certReqMsg(1);

			body = new byte[signCertReqMsg.length + kmCertReqMsg.length];
			System.arraycopy(signCertReqMsg, 0, body, 0, signCertReqMsg.length);
			System.arraycopy(kmCertReqMsg, 0, body, 0 + signCertReqMsg.length, kmCertReqMsg.length);
		} else {
			body = certReqMsg(0);
		}

		// The request messages are wrapped in one SEQUENCE and then in a context tag whose number
		// is bodyType.
		body = der.SEQUENCE(body);
		body = der.CONTEXTSPECIFIC(body, (byte) bodyType);
		return body;
	}

	// KUR에 대한 메시지 body를 구성한다.
	public byte[] PKIBody_KUR() throws KSException {
		// Same layout as PKIBody_IR, but bodyType is used as passed, and certRequest adds the
		// oldCertID control because bodyType is 7.
		byte[] body = null;
		byte[] signCertReqMsg = null;
		byte[] kmCertReqMsg = null;
		if (caName == 400) {
			signCertReqMsg = certReqMsg(0);
			kmCertReqMsg = certReqMsg(1);

			body = new byte[signCertReqMsg.length + kmCertReqMsg.length];
			System.arraycopy(signCertReqMsg, 0, body, 0, signCertReqMsg.length);
			System.arraycopy(kmCertReqMsg, 0, body, 0 + signCertReqMsg.length, kmCertReqMsg.length);
		} else {
			body = certReqMsg(0);
		}

		body = der.SEQUENCE(body);

		body = der.CONTEXTSPECIFIC(body, (byte) bodyType);
		return body;
	}

	// free text 값을 구성하는 메소드
	public byte[] PKIFreeText(String serviceCode) {
		// Builds SEQUENCE { UTF8String } with one-byte lengths, so serviceCode must be at most 125
		// single-byte characters; "SF_STB_RENEW" (12 chars) yields 16 bytes: 30 0E 0C 0C followed
		// by the 12 text bytes.
		byte[] pkiFreeText = null;

		pkiFreeText = new byte[serviceCode.length() + 4];
		int offset = 0;

		pkiFreeText[offset++] = (byte) 0x30;
		pkiFreeText[offset++] = (byte) (serviceCode.length() + 2);
		pkiFreeText[offset++] = (byte) 0x0C;
		pkiFreeText[offset++] = (byte) serviceCode.length();

		System.arraycopy(serviceCode.getBytes(), 0, pkiFreeText, offset, serviceCode.length());

		return pkiFreeText;
	}

	// CMP 메시지의 Header를 구성한다.
	public byte[] PKIHeader() throws KSException {
		// Header fields are appended to a 512-byte buffer in ascending tag order, then trimmed and
		// wrapped in a SEQUENCE; all fields together must fit in the buffer.
		KSRand rand = new KSRand();
		byte[] header_temp = new byte[512];
		byte[] header = null;
		byte[] temp = null;
		int offset = 0;

		// The first element is INTEGER 0, which dPKIHeader also expects first.
		temp = der.INTEGER(0);
		System.arraycopy(temp, 0, header_temp, offset, temp.length);
		offset += temp.length;

		String strTemp;

		// Sender: for bodyType 11, 7, or updateCert's general message (msgType 50), the
		// certificate's subject DN goes under tag [4], from signCert for 11 and oldCert otherwise;
		// other requests send a short text in a primitive 0x81 field.
		if (bodyType == 11 || bodyType == 7 || (msgType == 50 && bodyType == 21)) {
			if (bodyType == 11) {
				x509Util = new KSX509Util(signCert);
			} else {
				x509Util = new KSX509Util(oldCert);
			}
			temp = der.CONTEXTSPECIFIC(x509Util.getSubjectDer(), (byte) 4);
			System.arraycopy(temp, 0, header_temp, offset, temp.length);
			offset += temp.length;
		} else {
			if (caName == 300) {
				strTemp = "SF_STB_NEW";
			} else {
				strTemp = " ";
			}
			// A single length byte, so the text stays under 128 characters; "SF_STB_NEW" gives 81
			// 0A followed by its 10 bytes.
			header_temp[offset++] = (byte) 0x81;
			header_temp[offset++] = (byte) strTemp.length();
			System.arraycopy(strTemp.getBytes(), 0, header_temp, offset, strTemp.length());
			offset += strTemp.length();
		}

		// Recipient, another primitive 0x81 field: caName 400 sends the single byte 0x20 and the
		// other CAs the three bytes "PKI".
		header_temp[offset++] = (byte) 0x81;

		if (caName == 400) {
			header_temp[offset++] = (byte) 0x01;
			header_temp[offset++] = (byte) 0x20;
		} else {
			header_temp[offset++] = (byte) 0x03;
			strTemp = "PKI";
			System.arraycopy(strTemp.getBytes(), 0, header_temp, offset, strTemp.length());
			offset += strTemp.length();
		}

		// messageTime [0] is added only to bodies 0, 19, 9 and 7; the local clock is shifted back
		// nine hours and formatted as 14 digits, and the trailing 'Z' (0x5a) makes the
		// GeneralizedTime 15 bytes (0x0f) inside a 17-byte (0x11) wrapper.
		if (bodyType == 0 || bodyType == 19 || bodyType == 9 || bodyType == 7) {
			SimpleDateFormat mDF = new SimpleDateFormat("yyyyMMddHHmmss");
			Calendar mCal = Calendar.getInstance();
			mCal.add(Calendar.HOUR, -9); // UTC 기준 시간
			strTemp = mDF.format(mCal.getTime());

			header_temp[offset++] = (byte) 0xa0; // messageTime
			header_temp[offset++] = (byte) 0x11; // 길이
			header_temp[offset++] = (byte) 0x18; // GeneralizedTime
			header_temp[offset++] = (byte) 0x0f; // 길이

			System.arraycopy(strTemp.getBytes(), 0, header_temp, offset, strTemp.length());
			offset += strTemp.length();

			header_temp[offset++] = (byte) 0x5a;
		}

		// senderKID [2]: updateCert's general message carries the old certificate's serial number
		// as decimal text, using the x509Util set from oldCert above; every other request except
		// 11 and 7 carries refNum.
		if (msgType == 50 && bodyType == 21) {
			temp = der.OCTETSTRING(Integer.toString(x509Util.serialNumber).getBytes());
			header_temp[offset++] = (byte) 0xa2;
			header_temp[offset++] = (byte) temp.length;
			System.arraycopy(temp, 0, header_temp, offset, temp.length);
			offset += temp.length;
		} else if (bodyType != 11 && bodyType != 7) {
			// Lengths are single bytes, so an 8-character refNum gives a2 0A 04 08 followed by its
			// 8 bytes.
			header_temp[offset++] = (byte) 0xa2;
			header_temp[offset++] = (byte) (refNum.length() + 2);
			header_temp[offset++] = (byte) 0x04;
			header_temp[offset++] = (byte) refNum.length();

			System.arraycopy(refNum.getBytes(), 0, header_temp, offset, refNum.length());
			offset += refNum.length();
		}

		// Only general messages to caName 100 carry recipKID [3], a fixed four-character value.
		if (caName == 100 && bodyType == 21) {
			header_temp[offset++] = (byte) 0xa3;
			header_temp[offset++] = (byte) 0x06;
			header_temp[offset++] = (byte) 0x04;
			header_temp[offset++] = (byte) 0x04;
			System.arraycopy("0000".getBytes(), 0, header_temp, offset, 4);
			offset += 4;
		}

		// senderNonce [5] is left out only for general messages to caName 200, 400 or 300. For
		// caName 400, 81 83 is the long-form length 131, the 3 header bytes 04 81 80 plus 128
		// nonce bytes; other CAs use 0x12 = 18 = 2 + 16.
		if (bodyType != 21 || (caName != 200 && caName != 400 && caName != 300)) {
			header_temp[offset++] = (byte) 0xa5;

			if (caName == 400) {
				header_temp[offset++] = (byte) 0x81;
				header_temp[offset++] = (byte) 0x83;
				header_temp[offset++] = (byte) 0x04;
				header_temp[offset++] = (byte) 0x81;
				header_temp[offset++] = (byte) 0x80;
			} else {
				header_temp[offset++] = (byte) 0x12;
				header_temp[offset++] = (byte) 0x04;
				header_temp[offset++] = (byte) 0x10;
			}

			// 새 nonce를 만들거나 이전 nonce를 다시 쓴다.
			if ((bodyType == 21 && caName == 100)
					|| ((bodyType == 0 || bodyType == 9 || bodyType == 7) && (caName == 200 || caName == 400 || caName == 300))
					|| bodyType == 11) {
				// A new nonce is drawn when the condition above holds, sized 128 or 16 bytes to
				// match the length bytes already written.
				if (caName == 400) {
					this.clntNonce = rand.getRandByte(128);
					System.arraycopy(this.clntNonce, 0, header_temp, offset, clntNonce.length);
				} else {
					this.clntNonce = rand.getRandByte(16);
					System.arraycopy(this.clntNonce, 0, header_temp, offset, clntNonce.length);
				}
			} else {
				// Reuse path, for example the confirm after an IR, or a caName 100 IR after its
				// general message; clntNonce must already be set by an earlier PKIHeader call with
				// the length written above.
				System.arraycopy(this.clntNonce, 0, header_temp, offset, clntNonce.length);
			}
			offset += clntNonce.length;
		}

		// recipNonce [6] echoes srvNonce from the preceding reply: every confirm, and caName 100
		// IR and KUR requests, carry it.
		if (((bodyType == 0 || bodyType == 7) && caName == 100) || (bodyType == 19)) {
			temp = der.OCTETSTRING(srvNonce);
			temp = der.CONTEXTSPECIFIC(temp, (byte) 0x06);
			System.arraycopy(temp, 0, header_temp, offset, temp.length);
			offset += temp.length;
		}

		// Only caName 300's updateCert general message carries freeText [7]; PKIFreeText returns
		// 16 bytes here, written as the single length byte after 0xa7.
		if (caName == 300 && msgType == 50 && bodyType == 21) {
			header_temp[offset++] = (byte) 0xa7;

			byte[] freetext = PKIFreeText("SF_STB_RENEW");
			header_temp[offset++] = (byte) freetext.length;
			System.arraycopy(freetext, 0, header_temp, offset, freetext.length);
			offset += freetext.length;

		}

		// Trims to the written length before wrapping everything in one SEQUENCE.
		header = new byte[offset];
		System.arraycopy(header_temp, 0, header, 0, header.length);

		header = der.SEQUENCE(header);

		return header;
	}

	// CMP 메시지의 protection 필드를 구성한다.
	public byte[] PKIProtection(byte[] prtctdPart) throws KSException {
		// General messages (21) get no protection: null is returned and encPKIMessage then leaves
		// the field out.
		byte[] protection = null;
		byte[] temp = null;

		if (bodyType == 21) {
			return protection;
		}

		// The protected part is header plus body in one SEQUENCE; bodies 0, 19 and 9 use the
		// password MAC, all others (7 and 11 in these flows) a card signature with the old
		// certificate's key.
		prtctdPart = der.SEQUENCE(prtctdPart);
		if (bodyType == 0 || bodyType == 19 || bodyType == 9) {
			protection = PasswordBasedMac(prtctdPart);
		} else {
			protection = getPKCS1SignDataProtection(prtctdPart);
		}

		// The MAC or signature becomes a BIT STRING with zero unused bits inside context tag [0].
		temp = der.BITSTRING(protection, (byte) 0);
		protection = der.CONTEXTSPECIFIC(temp, (byte) 0);
		return protection;
	}

	// ProofOfPossession필드를 구성하기 위한 데이터를 구성한다.
	public byte[] POPOSigningKeyInput(int idx) {
		// Returns, without an outer SEQUENCE, a [0] holding a primitive 0x81 sender of one space
		// character, followed by SEQUENCE(subjectPublicKeyInfo(idx)); proofOfPossession wraps it
		// before signing.
		byte[] sender = null;

		// Exactly 3 bytes: tag, length 1 and the single character.
		byte[] temp = new byte[3];
		int offset = 0;

		temp[offset++] = (byte) 0x81;
		temp[offset++] = (byte) 1;

		System.arraycopy(" ".getBytes(), 0, temp, offset, 1);
		temp = der.CONTEXTSPECIFIC(temp, (byte) 0x00);

		sender = subjectPublicKeyInfo(idx);
		sender = der.SEQUENCE(sender);

		byte[] retVal = new byte[temp.length + sender.length];
		System.arraycopy(temp, 0, retVal, 0, temp.length);
		System.arraycopy(sender, 0, retVal, 0 + temp.length, sender.length);

		return retVal;
	}

	// Password Based MAC
	public byte[] PasswordBasedMac(byte[] prtctdPrt) {
		// The MAC key is SHA-1 applied twice to the fixed salt followed by authCode, giving 20
		// bytes; an 8-character authCode makes an 18-byte first input.
		String salt = "aaaaabbbbb";
		byte[] baseKey = null;
		byte[] mac = null;
		int remainder = prtctdPrt.length % 8;
		int temp_len;

		temp_len = salt.getBytes().length + authCode.length();
		baseKey = new byte[temp_len];

		System.arraycopy(salt.getBytes(), 0, baseKey, 0, salt.getBytes().length);
		System.arraycopy(authCode.getBytes(), 0, baseKey, salt.getBytes().length, authCode.length());
		temp_len = authCode.length();
		for (int i = 0; i < 2; ++i) {
			baseKey = SHA1(baseKey);
		}

		// caName 400 confirms rework the 20-byte key in place: salt over bytes 0-9, lowercase hex
		// of sKey from byte 10 (this fits only if sKey is at most 5 bytes), then two more SHA-1
		// rounds, each 20-byte digest replacing the whole array.
		if (caName == 400) {
			if (bodyType == 19) {
				System.arraycopy(salt.getBytes(), 0, baseKey, 0, salt.getBytes().length);

				temp_len = KSHex.encodeLower(sKey).getBytes().length;
				System.arraycopy(KSHex.encodeLower(sKey).getBytes(), 0, baseKey, salt.getBytes().length, temp_len);

				for (int i = 0; i < 2; ++i) {
					byte[] temp = SHA1(baseKey);
					System.arraycopy(temp, 0, baseKey, 0, temp.length);
				}
			}
		}

		// Pads with zeros to a multiple of 8: 100 bytes become 104. When the length is already a
		// multiple of 8, both branches append a full 8-byte block, so 96 bytes also become 104.
		if ((remainder == 0) && ((caName == 200) || (caName == 300))) {
			byte[] temp = new byte[prtctdPrt.length + 8];

			System.arraycopy(prtctdPrt, 0, temp, 0, prtctdPrt.length);
			prtctdPrt = temp;
		} else {
			byte[] temp = new byte[prtctdPrt.length + 8 - remainder];
			System.arraycopy(prtctdPrt, 0, temp, 0, prtctdPrt.length);
			prtctdPrt = temp;
		}

		// The padded copy, an 8-byte IV array and the derived key go to KSDes for a CBC MAC; the
		// caller's array stays unchanged because padding builds a copy.
		des = new KSDes();
		byte[] iv = new byte[8];

		mac = des.CBCDesMac(prtctdPrt, iv, baseKey);

		return mac;
	}

	// SHA1 다이제스트
	public byte[] SHA1(byte[] msg) {
		// A new digest object per call, so no state carries between messages; the output is always
		// 20 bytes.
		byte[] digest = new byte[20];

		KSSha1 sha1 = new KSSha1();
		sha1.update(msg, 0, msg.length);
		sha1.doFinal(digest, 0);

		return digest;
	}

	// SHA-256 다이제스트
	public byte[] SHA2(byte[] msg) {
		// A new digest object per call; the output is always 32 bytes.
		byte[] digest = new byte[32];

		KSSha2 sha2 = new KSSha2();
		sha2.update(msg, 0, msg.length);
		sha2.doFinal(digest, 0);

		return digest;
	}

	// VID암호화를 위한 VIDEncryptionAlgorithm메소드
	public byte[] VIDEncryptionAlgorithm() {
		// Wraps an OID constant in tag [2] with a one-byte length; caName 400 picks the SHA-1 or
		// SHA-256 with RSA constant by hashAlg, other CAs always the plain RSA constant.
		byte[] input = null;

		if (caName == 400) {
			if (hashAlg == 1) {
				input = new byte[KSOid.SHA1WithRSAEncryption.length + 2];
				input[0] = (byte) 0xa2;
				input[1] = (byte) (KSOid.SHA1WithRSAEncryption.length);
				System.arraycopy(KSOid.SHA1WithRSAEncryption, 0, input, 2,
						KSOid.SHA1WithRSAEncryption.length);
			} else {
				input = new byte[KSOid.SHA2WithRSAEncryption.length + 2];
				input[0] = (byte) 0xa2;
				input[1] = (byte) (KSOid.SHA2WithRSAEncryption.length);
				System.arraycopy(KSOid.SHA2WithRSAEncryption, 0, input, 2, KSOid.SHA2WithRSAEncryption.length);
			}
		} else {
			input = new byte[KSOid.RSAEncryption.length + 2];
			input[0] = (byte) 0xa2;
			input[1] = (byte) KSOid.RSAEncryption.length;
			System.arraycopy(KSOid.RSAEncryption, 0, input, 2,
					KSOid.RSAEncryption.length);
		}

		return input;
	}

	// VIDHashAlgorithm
	public byte[] VIDHashAlgorithm() {
		byte[] input;

		// Same pattern under tag [1]: hashAlg 2 picks the SHA-256 constant, any other value the
		// default one; encryptedVID places this element first.
		if (hashAlg == 2) {
			input = new byte[KSCmpConst.VIDHashAlgorithmSha256.length + 2];

			input[0] = (byte) 0xa1;
			input[1] = (byte) (KSCmpConst.VIDHashAlgorithmSha256.length);
			System.arraycopy(KSCmpConst.VIDHashAlgorithmSha256, 0, input, 2, KSCmpConst.VIDHashAlgorithmSha256.length);
		} else {
			input = new byte[KSCmpConst.VIDHashAlgorithm.length + 2];
			input[0] = (byte) 0xa1;
			input[1] = (byte) KSCmpConst.VIDHashAlgorithm.length;
			System.arraycopy(KSCmpConst.VIDHashAlgorithm, 0, input, 2,
					KSCmpConst.VIDHashAlgorithm.length);
		}
		return input;
	}

	// BER형태로의 디버깅을 위한 메소드
	public void berDebug(String title, byte[] data) {
		// Prints each byte as a Java literal such as (byte)0x0A, comma separated, with a line
		// break after every 100 bytes, to standard output only.
		int i = 0;
		char highDigit, lowDigit;
		byte lsB, msB;

		System.out.println("[" + title + "] " + data.length + "바이트");

		while (i < data.length) {
			lsB = (byte) (data[i]);
			// The shift extends the sign, so the & 0xF mask is what keeps the high digit within
			// 0-F.
			msB = (byte) (lsB >> 4);
			highDigit = Character.forDigit(msB & 0xF, 16);
			lsB = (byte) (data[i]);
			lowDigit = Character.forDigit(lsB & 0xF, 16);

			System.out.print("(byte)0x" + Character.toUpperCase(highDigit)
					+ Character.toUpperCase(lowDigit));
			i++;
			if (i != data.length) {
				System.out.print(", ");
			}
			if (i % 100 == 0) {
				System.out.println();
			}
		}
		System.out.println();
	}

	// CertReqMsg 구성하는 메소드
	public byte[] certReqMsg(int idx) throws KSException {
		// certRequest and proofOfPossession are built for the same index, so the POP signs the key
		// named in the template; only index 0 gets regInfo, which needs the card VID random and
		// the CA certificate from the general reply.
		byte[] certReq = certRequest(idx);
		byte[] pop = proofOfPossession(idx);
		byte[] regInfo = null;

		byte[] certReqMsg = null;

		if (idx == 0) {
			// certReqMsge_signCert
			regInfo = regInfo();
			certReqMsg = new byte[certReq.length + pop.length + regInfo.length];
			System.arraycopy(certReq, 0, certReqMsg, 0, certReq.length);
			System.arraycopy(pop, 0, certReqMsg, certReq.length, pop.length);
			System.arraycopy(regInfo, 0, certReqMsg, certReq.length + pop.length, regInfo.length);
		} else {
			// certReqMsge_kmCert
			certReqMsg = new byte[certReq.length + pop.length];
			System.arraycopy(certReq, 0, certReqMsg, 0, certReq.length);
			System.arraycopy(pop, 0, certReqMsg, certReq.length, pop.length);
		}

		certReqMsg = der.SEQUENCE(certReqMsg);

		return certReqMsg;
	}

	/**
	 * Builds SEQUENCE(certReqId = idx, certTemplate, controls); dCertResponse later requires the
	 * reply's id to equal the same idx, and controls with oldCertID are added only when bodyType
	 * is 7.
	 */
	public byte[] certRequest(int idx) throws KSException {
		byte[] certReq;

		byte[] certReqId = der.INTEGER(idx);
		byte[] certTemplate = certTemplatePublicKey(idx);
		byte[] controls;
		if (bodyType == 7) {
			controls = oldCertIdControl();
			certReq = new byte[certReqId.length + certTemplate.length + controls.length];
			System.arraycopy(certReqId, 0, certReq, 0, certReqId.length);
			System.arraycopy(certTemplate, 0, certReq, certReqId.length, certTemplate.length);
			System.arraycopy(controls, 0, certReq, certReqId.length + certTemplate.length, controls.length);
		} else {
			certReq = new byte[certReqId.length + certTemplate.length];
			System.arraycopy(certReqId, 0, certReq, 0, certReqId.length);
			System.arraycopy(certTemplate, 0, certReq, certReqId.length, certTemplate.length);
		}

		return der.SEQUENCE(certReq);
	}

	/**
	 * The template holds only the public key, under context tag [6], inside a SEQUENCE.
	 */
	public byte[] certTemplatePublicKey(int idx) {
		byte[] template = subjectPublicKeyInfo(idx);
		template = der.CONTEXTSPECIFIC(template, (byte) 0x06);
		return der.SEQUENCE(template);
	}

	// CertRepMessage decoding
	// CAPubs decoding
	public int dCAPubs(byte[] data) throws KSException {
		// Parses a context-tagged SEQUENCE of certificates, passing each to dCertificate, which
		// sorts it into rootCert or caCert; returns the bytes consumed so callers can advance
		// their own offset.
		int offset = 0;
		int len;

		derType = der.dCONTEXTSPECIFIC(data, offset);
		offset += derType.ret;
		len = derType.len;

		derType = der.dSEQUENCE(data, offset);
		offset += derType.ret;

		// caName 400 replies may put two zero bytes before the first certificate; these are
		// skipped.
		if (caName == 400 && data[offset] == 0 && data[offset + 1] == 0) {
			offset += 2;
		}

		// Each pass copies the rest of the input and advances by the full TLV length that
		// dCertificate returns, until offset reaches the outer tag's content length.
		while (offset < len) {
			byte[] temp = new byte[data.length - offset];
			System.arraycopy(data, offset, temp, 0, temp.length);

			offset += dCertificate(temp);
		}
		return offset;
	}

	// EncryptedValue decoding (지원하지 않아 null을 반환한다)
	public byte[] dEncryptedValue(byte[] data) {
		byte[] encValue = null;

		return encValue;
	}

	// CertOrEncCert decoding
	public void dCertOrEncCert(byte[] data, int idx) throws KSException {
		// Tag [0] holds a plain certificate, copied raw into signCert or kmCert by idx; any other
		// tag goes to dEncryptedValue, whose null result replaces the certificate while the
		// encrypt flag is set.
		int offset = 0;

		derType = der.dCONTEXTSPECIFIC(data, offset);
		offset += derType.ret;
		if (derType.spec == 0x00) {

			if (idx == 0) {
				signCert = new byte[derType.len];
				System.arraycopy(data, offset, signCert, 0, signCert.length);
				offset += signCert.length;
			} else {
				kmCert = new byte[derType.len];
				System.arraycopy(data, offset, kmCert, 0, kmCert.length);
				offset += kmCert.length;
			}
		} else {
			if (idx == 0) {
				byte[] temp = new byte[derType.len];
				System.arraycopy(data, offset, temp, 0, temp.length);
				signCert = dEncryptedValue(temp);
				encrypt_flag_of_signcert = 1;
			} else {
				byte[] temp = new byte[derType.len];
				System.arraycopy(data, offset, temp, 0, temp.length);
				kmCert = dEncryptedValue(temp);
				encrypt_flag_of_kmcert = 1;
			}
		}
	}

	// CertResponse decoding
	public int dCertResponse(byte[] data, int idx) throws KSException {
		int offset = 0;
		int len;

		derType = der.dSEQUENCE(data, offset);
		offset += derType.ret;
		len = derType.len;
		// end marks the close of this CertResponse and bounds the optional key pair parse.
		int end = offset + len;

		// 인증서 요청 아이디
		derType = der.dINTEGER(data, offset);
		offset += derType.ret;

		// The id must equal the index the request used: 0 for the first response and 1 for the
		// second.
		if (derType.num != idx) {
			throw new KSException("dCertResponse error : ERR_CMP_INVALID_CERTREQID");
		}

		// PKI Status info
		byte[] temp = new byte[data.length - offset];
		System.arraycopy(data, offset, temp, 0, temp.length);
		offset += dPKIStatusInfo(temp);

		// On status 0 a key pair is parsed only if bytes remain and the next byte is not an OCTET
		// STRING tag (0x04); otherwise the response carries a status only.
		if (status == 0) {
			if (offset < end && data[offset] != (byte) 0x04) {
				temp = new byte[end - offset];
				System.arraycopy(data, offset, temp, 0, temp.length);
				offset += temp.length;
				dCertifiedKeyPair(temp, idx);
			}
		} else {
			// Any non-zero status ends the flow with the server's freeText decoded as EUC-KR; the
			// flow's catch then deletes the new key pair.
			String errorMessage;
			try {
				errorMessage = new String(freeText, "EUC-KR");
			} catch (UnsupportedEncodingException e) {
				throw new KSException(e.getMessage());
			}
			throw new KSException("에러발생 : " + errorMessage);
		}
		return offset;
	}

	// Certificate decoding
	public int dCertificate(byte[] data) throws KSException {
		int offset = 0;

		// The copy spans the whole certificate TLV, header length ret plus content len. A
		// self-issued certificate (issuer DN equals subject DN) goes to rootCert and any other to
		// caCert, each later one replacing the earlier.
		derType = der.dSEQUENCE(data, offset);

		byte[] cert = new byte[derType.len + derType.ret];
		System.arraycopy(data, 0, cert, 0, cert.length);
		offset += cert.length;

		x509Util = new KSX509Util(cert);

		try {
			if (x509Util.getIssuerDn().equals(x509Util.getSubjectDn())) {
				rootCert = new byte[cert.length];
				System.arraycopy(cert, 0, rootCert, 0, cert.length);
			} else {
				caCert = new byte[cert.length];
				System.arraycopy(cert, 0, caCert, 0, cert.length);
			}
		} catch (UnsupportedEncodingException e) {
			throw new KSException(e.getMessage());
		}

		return offset;
	}

	// CertifiedKeyPair decoding
	public int dCertifiedKeyPair(byte[] data, int idx) throws KSException {
		int offset = 0;
		byte[] temp = null;
		int len = data.length;

		// 인증서
		derType = der.dSEQUENCE(data, offset);
		offset += derType.ret;
		temp = new byte[derType.len];
		System.arraycopy(data, offset, temp, 0, temp.length);
		offset += temp.length;
		dCertOrEncCert(temp, idx);

		// 개인키 값
		if (len <= offset) {
			return offset;
		}

		// Private key content is copied as is into signPri or kmPri by idx; a tag other than [0]
		// also sets the encrypt flag.
		derType = der.dCONTEXTSPECIFIC(data, offset);
		offset += derType.ret;

		if (derType.spec == 0x00) {
			if (idx == 0) {
				signPri = new byte[derType.len];
				System.arraycopy(data, offset, signPri, 0, signPri.length);
				offset += signPri.length;
			} else {
				kmPri = new byte[derType.len];
				System.arraycopy(data, offset, kmPri, 0, kmPri.length);
				offset += kmPri.length;
			}
		} else {
			if (idx == 0) {
				signPri = new byte[derType.len];
				System.arraycopy(data, offset, signPri, 0, signPri.length);
				offset += signPri.length;
				encrypt_flag_of_signpri = 1;
			} else {
				kmPri = new byte[derType.len];
				System.arraycopy(data, offset, kmPri, 0, kmPri.length);
				offset += kmPri.length;
				encrypt_flag_of_kmpri = 1;
			}
		}

		return offset;
	}

	// CMP message decoding
	// PKIBody decoding
	public void dPKIBody(byte[] data) throws KSException {
		byte[] body = null;
		int offset = 0;

		// The outer tag number picks the parser: 1 and 8 share the IP parser (the issue reply and
		// the updateCert reply), 10 goes to the recovery reply parser and 22 to the general reply
		// parser.
		derType = der.dCONTEXTSPECIFIC(data, offset);
		offset += derType.ret;
		body = new byte[derType.len];
		System.arraycopy(data, offset, body, 0, body.length);

		if (derType.spec == 1 || derType.spec == 8) {
			dPKIBody_IP(body);
		} else if (derType.spec == 10) {
			dPKIBody_KRP(body);
		} else if (derType.spec == 22) {
			dPKIBody_GENP(body);
		} else if (derType.spec == 12) {
			throw new KSException("dPKIBody CMP_BODYTYPE_RP : not suppoted.");
		} else {
			// An error body (23) throws its own message when its status is non-zero; otherwise,
			// and for every other unknown tag, the fixed -1011 exception is thrown, so this branch
			// always ends in an exception.
			if (derType.spec == 23) {
				dPKIBody_ERROR(body);
			}
			throw new KSException("dPKIHeader error : _ERR_CMP_MSG_NOT_SUPPORTED ", -1011);
		}

	}

	// ERROR decoding
	public void dPKIBody_ERROR(byte[] data) throws KSException {
		int offset = 0;
		byte[] temp;

		// Reads the error body's PKIStatusInfo; status 0 returns quietly, and any other status
		// throws with the EUC-KR freeText.
		derType = der.dSEQUENCE(data, offset);
		offset += derType.ret;
		temp = new byte[derType.len];
		System.arraycopy(data, offset, temp, 0, temp.length);

		dPKIStatusInfo(temp);

		if (status == 0) {
			return;
		}

		String errorMessage;
		try {
			errorMessage = new String(freeText, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			throw new KSException(e.getMessage());
		}
		throw new KSException("에러발생 : " + errorMessage);
	}

	// GENP decoding
	public void dPKIBody_GENP(byte[] data) throws KSException {
		int offset = 0;
		int certLen;

		// Skips the outer SEQUENCE and the first InfoTypeAndValue SEQUENCE header; the extra +1
		// passes the OID's tag byte.
		derType = der.dSEQUENCE(data, offset);
		offset += derType.ret;

		derType = der.dSEQUENCE(data, offset);
		offset += derType.ret + 1;

		// Skips the OID's one-byte length and its content (the byte is read signed, so it must be
		// under 128), then reads the certificate's length after its tag; certLen adds that tag
		// byte back, so the copy holds the full certificate TLV.
		offset += 1 + data[offset];
		derType = der.getLen(data, offset + 1);

		certLen = derType.len + derType.ret + 1;

		// caName 100 leaves caCert untouched and skips the next two SEQUENCEs whole; caName 400
		// stops after caCert.
		if (caName != 100) {
			caCert = new byte[certLen];
			System.arraycopy(data, offset, caCert, 0, caCert.length);
		}
		offset += certLen;

		if (caName == 100) {
			derType = der.dSEQUENCE(data, offset);
			offset += derType.ret;
			offset += derType.len;
		}

		if (caName == 100) {
			derType = der.dSEQUENCE(data, offset);
			offset += derType.ret;
			offset += derType.len;
		}

		// caName 200 and 300 parse the second entry the same way, tag, OID and then the full
		// certificate TLV, into caKmCert, which encryptedVID encrypts to for these CAs.
		if (caName == 200 || caName == 300) {
			derType = der.dSEQUENCE(data, offset);
			offset += derType.ret + 1;

			offset += 1 + data[offset];

			derType = der.getLen(data, offset + 1);

			certLen = derType.len + derType.ret + 1;

			caKmCert = new byte[certLen];
			System.arraycopy(data, offset, caKmCert, 0, caKmCert.length);
		}

	}

	// IP decoding
	public void dPKIBody_IP(byte[] data) throws KSException {
		int offset = 0;
		byte[] temp = null;

		derType = der.dSEQUENCE(data, offset);
		offset += derType.ret;
		// temp holds the content of the outer SEQUENCE.
		temp = new byte[derType.len];
		System.arraycopy(data, offset, temp, 0, temp.length);

		// A first byte with high nibble 3 (0x30, a SEQUENCE) means the response list starts at
		// once; any other byte, such as a constructed context tag, is read as caPubs first, and
		// only the remaining bytes go on to dresponse.
		byte msB = (byte) (temp[0] >> 4);
		if (msB != 3) { // caPub 추출
			offset += dCAPubs(temp);
			temp = new byte[data.length - offset];
			System.arraycopy(data, offset, temp, 0, temp.length);
		}

		dresponse(temp);
	}

	// KRP decoding
	public void dPKIBody_KRP(byte[] data) throws KSException {
		byte[] temp = null;
		int offset = 0;

		derType = der.dSEQUENCE(data, offset);
		offset += derType.ret;
		temp = new byte[derType.len];
		System.arraycopy(data, offset, temp, 0, temp.length);
		// The status info comes first; on status 0 the next context tag's content is copied raw
		// into signCert.
		offset += dPKIStatusInfo(temp);

		if (status == 0) {
			derType = der.dCONTEXTSPECIFIC(data, offset);
			offset += derType.ret;

			signCert = new byte[derType.len];
			System.arraycopy(data, offset, signCert, 0, signCert.length);
			offset += signCert.length;

			if (offset >= data.length)
				return;

			// Remaining tags: [1] is caPubs, and any other is a key pair parsed as index 1, so
			// kmCert and kmPri may be filled.
			while (offset < data.length) {
				derType = der.dCONTEXTSPECIFIC(data, offset);
				offset += derType.ret;

				if (derType.spec == 1) { // caPubs
					temp = new byte[derType.len];
					System.arraycopy(data, offset, temp, 0, temp.length);
					offset += dCAPubs(temp);
				} else {
					derType = der.dSEQUENCE(data, offset);
					offset += derType.ret;

					temp = new byte[derType.len];
					System.arraycopy(data, offset, temp, 0, temp.length);
					offset += dCertifiedKeyPair(temp, 1);
				}
			}

		} else {
			String errorMessage;
			try {
				errorMessage = new String(freeText, "EUC-KR");
			} catch (UnsupportedEncodingException e) {
				throw new KSException(e.getMessage());
			}
			throw new KSException("에러발생 : " + errorMessage);
		}

	}

	// PKIFailureInfo decoding
	public int dPKIFailureInfo(byte[] data) throws KSException {
		int offset = 0;
		int temp;

		// Reads one or two content bytes big-endian and drops the unused bits: one byte 0x80 with
		// 7 unused bits gives failureInfo 1, and two bytes 0x01 0x00 with none unused give 256.
		derType = der.dBITSTRING(data, offset);
		offset += derType.ret;
		temp = 0;
		if (derType.len == 2) {
			temp = ((derType.dest[0] & 0xFF) * 256) + (derType.dest[1] & 0xFF);
		} else {
			temp = derType.dest[0] & 0xFF;
		}
		failureInfo = (temp >> derType.unusedBit);
		return offset;
	}

	// PKIHeader decoding
	public void dPKIHeader(byte[] data) throws KSException {
		byte[] temp = null;
		int offset = 0;
		int len = 0;

		derType = der.dSEQUENCE(data, offset);
		offset += derType.ret;
		// len is the content length of the header SEQUENCE and bounds the loop below.
		len = derType.len;

		derType = der.dINTEGER(data, offset);
		offset += derType.ret;

		// Sender and recipient are each skipped as one tag byte plus a one-byte length, so each
		// must be shorter than 128 bytes.
		offset += 1; // sender tag
		offset += 1 + data[offset]; // sender
		offset += 1; // recipient tag
		offset += 1 + data[offset]; // recipient

		// Every optional field is a context tag; a tag number above 7 throws -1008.
		while (offset < len) {
			derType = der.dCONTEXTSPECIFIC(data, offset);
			offset += derType.ret;

			switch (derType.spec) {
			case 0x00: // messageTime
				temp = new byte[derType.len];
				System.arraycopy(data, offset, temp, 0, temp.length);
				offset += temp.length;
				break;

			case 0x01: // protectionAlg
				derType = der.dSEQUENCE(data, offset);
				offset += derType.ret;
				temp = new byte[derType.len];
				System.arraycopy(data, offset, temp, 0, temp.length);
				offset += temp.length;
				break;

			case 0x02: // senderKID
			case 0x04: // transactionID
				break;

			case 0x03: // recipKID
				derType = der.dOCTETSTRING(data, offset);
				temp = new byte[derType.len];
				System.arraycopy(derType.dest, 0, temp, 0, temp.length);
				offset += derType.ret;
				break;

			case 0x05: // senderNonce
				derType = der.dOCTETSTRING(data, offset);
				temp = new byte[derType.len];
				System.arraycopy(derType.dest, 0, temp, 0, temp.length);
				offset += derType.ret;

				// The general reply (22), and the IP reply (1) for caName 200, 400 or 300, record
				// the server nonce for the next request's recipNonce. A caName 100 IP reply must
				// repeat the nonce from its general reply or -1007 is thrown, and other bodyTypes
				// neither store nor check it.
				if (bodyType == 22 || (bodyType == 1 && (caName == 200 || caName == 400 || caName == 300))) {
					srvNonce = new byte[derType.len];
					System.arraycopy(temp, 0, srvNonce, 0, srvNonce.length);
				} else if (bodyType == 1 && caName == 100 && !KSByteUtil.bytesCmp(srvNonce, temp)) {
					throw new KSException("dPKIHeader error : _ERR_CMP_SRVRNONCE_MISMATCH ", -1007);
				}
				break;

			case 0x06: // recipNonce
				derType = der.dOCTETSTRING(data, offset);
				temp = new byte[derType.len];
				System.arraycopy(derType.dest, 0, temp, 0, temp.length);
				offset += derType.ret;

				// Once clntNonce is set, every reply must echo it exactly, or -1007 is thrown.
				if (clntNonce != null && (!KSByteUtil.bytesCmp(clntNonce, temp))) {
					throw new KSException("dPKIHeader error : code is ", -1007);
				}
				break;

			case 0x07: // freeText
				// The header's freeText is read past but not stored.
				derType = der.dPKIFreeText(data, offset);
				temp = new byte[derType.len];
				System.arraycopy(derType.dest, 0, temp, 0, temp.length);
				offset += derType.ret;
				break;

			default:
				throw new KSException("dPKIHeader error : _ERR_CMP_INVALID_CONTEXT ", -1008);
			}
		}
	}

	// PKIProtection decoding
	public void dPKIProtection() {
		// protection 검증은 수행하지 않는다.
	}

	// PKIStatus decoding
	public int dPKIStatus(byte[] data) throws KSException {
		int offset = 0;

		// status takes only the first content byte of the INTEGER as a signed byte, so values 0 to
		// 127 map directly.
		derType = der.dINTEGER(data, offset);
		offset += derType.ret;
		status = derType.dest[0];
		return offset;
	}

	// PKIStatusInfo decoding
	public int dPKIStatusInfo(byte[] data) throws KSException {
		byte[] temp = null;
		int offset = 0;
		int len;

		derType = der.dSEQUENCE(data, offset);
		offset += derType.ret;
		len = derType.len;
		// end bounds the optional parts: statusString, then failInfo, each parsed only while bytes
		// remain; freeText keeps its previous value when the string is absent.
		int end = offset + len;

		// dPKIStatus reads the INTEGER from the start of this content copy; the returned offset
		// counts the SEQUENCE header too.
		temp = new byte[len];
		System.arraycopy(data, offset, temp, 0, temp.length);
		offset += dPKIStatus(temp);

		if (offset < end) {
			derType = der.dPKIFreeText(data, offset);
			freeText = new byte[derType.len];
			System.arraycopy(derType.dest, 0, freeText, 0, freeText.length);
			offset += derType.ret;
		}

		if (offset < end) {
			temp = new byte[data.length - offset];
			System.arraycopy(data, offset, temp, 0, temp.length);
			offset += dPKIFailureInfo(temp);
		}
		return offset;
	}

	// CMP message decoding main method!
	public void decPKIMessage(int bodyType, byte[] data_input) throws KSException {
		// bodyType here is the reply type expected, and dPKIHeader's nonce rules read it; the
		// header is decoded before the body, so a nonce mismatch throws before any certificate
		// field is filled.
		this.bodyType = bodyType;

		KSPKIType pkiType = new KSPKIType();
		// KSPKI splits the raw reply into the header and body parts decoded below.
		pkiType = (new KSPKI()).dPKIMessage(data_input);

		dPKIHeader(pkiType.header);
		dPKIBody(pkiType.body);
		dPKIProtection();
	}

	// 인증서 관련 데이터 추출
	public void dresponse(byte[] data) throws KSException {
		int offset = 0;
		int len;
		byte[] temp = null;

		// The response SEQUENCE holds one or two CertResponses; the second, with id 1, answers
		// caName 400's km request and is parsed only if bytes remain within len.
		derType = der.dSEQUENCE(data, offset);
		offset += derType.ret;
		len = derType.len;

		temp = new byte[data.length - offset];
		System.arraycopy(data, offset, temp, 0, temp.length);
		offset += dCertResponse(temp, 0);

		if (offset < len) {
			temp = new byte[data.length - offset];
			System.arraycopy(data, offset, temp, 0, temp.length);
			offset += dCertResponse(temp, 1);
		}
	}

	// CMP message encoding main method!
	public byte[] encPKIMessage(int bodyType) throws KSException {
		// The header is built before the body because PKIBody_IR rewrites bodyType, so the header
		// sees the passed value and the protection sees the rewritten one.
		this.bodyType = bodyType;

		byte[] header = null;
		byte[] body = null;
		byte[] protection = null;
		byte[] temp = null;

		header = PKIHeader();
		body = PKIBody();
		// The protection input is header plus body only; PKIProtection wraps it in its own
		// SEQUENCE.
		temp = new byte[header.length + body.length];

		System.arraycopy(header, 0, temp, 0, header.length);
		System.arraycopy(body, 0, temp, 0 + header.length, body.length);

		protection = PKIProtection(temp);

		if (protection != null) {
			temp = new byte[header.length + body.length + protection.length];

			System.arraycopy(header, 0, temp, 0, header.length);
			System.arraycopy(body, 0, temp, 0 + header.length, body.length);
			System.arraycopy(protection, 0, temp, 0 + header.length + body.length, protection.length);
		} else {
			temp = new byte[header.length + body.length];

			System.arraycopy(header, 0, temp, 0, header.length);
			System.arraycopy(body, 0, temp, 0 + header.length, body.length);
		}
		// The final message is SEQUENCE(header, body, optional protection).
		temp = der.SEQUENCE(temp);

		return temp;
	}

	// regInfo의 encryptedVID를 구성하는 메소드
	public byte[] encodeEncryptedVID(KSX509Util x509Util) throws KSException {
		// The RSA-encrypted VID goes in an OCTET STRING under context tag [4].
		byte[] vid = encryptedVid(x509Util);
		vid = der.OCTETSTRING(vid);
		vid = der.CONTEXTSPECIFIC(vid, (byte) 0x04);

		return vid;
	}

	// VID생성 암호화
	public byte[] encryptedVID() throws KSException {
		// Assembles [1] hash algorithm, [2] encryption algorithm, [3] issuer and serial of the CA
		// certificate, and [4] the encrypted VID into one SEQUENCE.
		byte[] pbkdf = VIDHashAlgorithm();
		byte[] encrypt = VIDEncryptionAlgorithm();

		// caName 400 encrypts to caCert and other CAs to caKmCert; both come from the general
		// reply, so this must run after decPKIMessage(22).
		x509Util = ((caName == 400) ? new KSX509Util(caCert) : new KSX509Util(caKmCert));

		byte[] sender = issuerAndSerialNumber(x509Util);
		byte[] vid = encodeEncryptedVID(x509Util);

		byte[] temp = new byte[pbkdf.length + encrypt.length + sender.length + vid.length];
		System.arraycopy(pbkdf, 0, temp, 0, pbkdf.length);
		System.arraycopy(encrypt, 0, temp, 0 + pbkdf.length, encrypt.length);
		System.arraycopy(sender, 0, temp, 0 + pbkdf.length + encrypt.length, sender.length);
		System.arraycopy(vid, 0, temp, 0 + pbkdf.length + encrypt.length + sender.length, vid.length);

		temp = der.SEQUENCE(temp);
		return temp;
	}

	// VID생성 encryptedVID
	public byte[] encryptedVid(KSX509Util x509Util) throws KSException {
		// pinfo is a fixed PrintableString chosen by caName, and together with the card random it
		// forms the VID input.
		byte[] pinfo = ((caName == 400) ? der.PRINTABLESTRING("1234561234563")
				: der.PRINTABLESTRING("1234561234567"));

		// random
		if (cardType == 2) {
			random = ksMain.MSD_getVidRandom(keyPairHandle);
		} else if (cardType == 1) {
			random = ksMain.USIM_getVidRandom(keyPairHandle);
		}
		byte[] rand = der.BITSTRING(random, (byte) 0);

		byte[] temp = new byte[pinfo.length + rand.length];
		System.arraycopy(pinfo, 0, temp, 0, pinfo.length);
		System.arraycopy(rand, 0, temp, 0 + pinfo.length, rand.length);

		temp = der.SEQUENCE(temp);

		// The digest is the chosen hash applied twice to SEQUENCE(pinfo, BIT STRING random): 20
		// bytes for SHA-1 and 32 for SHA-256.
		byte[] vidDigestValue;
		if (hashAlg == 1) {
			vidDigestValue = SHA1(temp);
			vidDigestValue = SHA1(vidDigestValue);
		} else {
			vidDigestValue = SHA2(temp);
			vidDigestValue = SHA2(vidDigestValue);
		}

		vidDigestValue = der.CONTEXTSPECIFIC(der.OCTETSTRING(vidDigestValue), (byte) 0x00);

		// The [0] digest follows the hash algorithm constant for hashAlg in a SEQUENCE; that
		// SEQUENCE and the random BIT STRING are then wrapped together and encrypted with
		// RSAES-PKCS1-v1_5 under the CA certificate's public key.
		byte[] vid = null;
		if (hashAlg == 2) {
			vid = new byte[VIDHashAlgorithmSha256.length + vidDigestValue.length];
			System.arraycopy(VIDHashAlgorithmSha256, 0, vid, 0, VIDHashAlgorithmSha256.length);
			System.arraycopy(vidDigestValue, 0, vid, 0 + VIDHashAlgorithmSha256.length, vidDigestValue.length);
		} else {
			vid = new byte[VIDHashAlgorithm.length + vidDigestValue.length];
			System.arraycopy(VIDHashAlgorithm, 0, vid, 0, VIDHashAlgorithm.length);
			System.arraycopy(vidDigestValue, 0, vid, 0 + VIDHashAlgorithm.length, vidDigestValue.length);
		}

		vid = der.SEQUENCE(vid);

		temp = new byte[vid.length + rand.length];
		System.arraycopy(vid, 0, temp, 0, vid.length);
		System.arraycopy(rand, 0, temp, 0 + vid.length, rand.length);

		pkcs1 = new KSPkcs1();
		vid = pkcs1.RsaesPkcs1V15Encrypt(x509Util.getPkcs1PublicKey(), der.SEQUENCE(temp));

		return vid;
	}

	public byte[] getPKCS1SignData(byte[] input) throws KSException {
		// Signs on the card with one APDU and returns the raw signature without its status word.
		byte[] sw = new byte[2];

		KSPkcs1 pkcs1 = new KSPkcs1();

		// KSPkcs7's static hash setting is switched to SHA-1 before encoding; this class's hashAlg
		// is not consulted here.
		new KSPkcs7();
		KSPkcs7.setHashAlgSha1();
		// The encoded block is 127 bytes and is placed after one leading zero byte, filling 128
		// bytes to match the 1024-bit pairs the flows generate.
		byte[] da = pkcs1.EmsaPkcs1V15Encode(input, 0x7f);

		byte[] data = new byte[0x80];
		System.arraycopy(da, 0, data, 1, da.length);

		// The command is 5 header bytes plus the 128 data bytes: two fixed bytes, the key
		// reference, a zero byte and the data length 0x80.
		byte[] sig = new byte[data.length + 5];
		sig[0] = (byte) 0x90;
		sig[1] = (byte) 0x2a;

		// Protection signatures use the old certificate's slot and POP signatures the new pair;
		// both numbers are sent one higher than stored.
		if (signProtectFlag == 1) {
			sig[2] = (byte) (oldCertRoom + 1);
		} else {
			sig[2] = (byte) (keyPairHandle + 1);
		}
		sig[3] = (byte) 0;
		sig[4] = (byte) data.length;

		System.arraycopy(data, 0, sig, 5, data.length);

		sig = ksMain.sendAPDU(sig, cardType);

		// The last two response bytes are the status word; a mismatch throws with it as an
		// unsigned 16-bit code, so 0x12 0x34 gives 4660.
		System.arraycopy(sig, sig.length - 2, sw, 0, 2);

		if (!KSByteUtil.bytesCmpIgnoreCase(KSConst.RESPONSE_SUCESS, sw)) {
			String err = KSByteUtil.errorMsg(sw);
			throw new KSException("sign error " + err, (int) ((sw[0] + 256) % 256) * 256 + (int) ((sw[1] + 256) % 256));
		}

		// Drops the status word from the returned signature.
		data = new byte[sig.length - 2];
		System.arraycopy(sig, 0, data, 0, data.length);
		sig = data;
		return sig;
	}

	// 기존 인증서 키로 서명하는 protection용
	public byte[] getPKCS1SignDataProtection(byte[] input) throws KSException {
		// The flag is set only around this call, so getPKCS1SignData picks oldCertRoom instead of
		// the new pair.
		signProtectFlag = 1;
		byte[] sig = getPKCS1SignData(input);
		signProtectFlag = 0;
		return sig;
	}

	// 발급
	public int issue(KSMain ksMain, int caName, String ip, int portNo, String refNum, String authCode) throws KSException {
		// Inputs are checked before any field, network or card change; portNo is not checked.
		if (ksMain == null) {
			throw new KSException("issue error : KSMain is null.");
		}

		if (ip == null || ip.length() == 0) {
			throw new KSException("issue error : IP is null.");
		}

		if (refNum == null || refNum.length() == 0) {
			throw new KSException("issue error : reference number is null.");
		}

		if (authCode == null || authCode.length() == 0) {
			throw new KSException("issue error : auth code is null.");
		}

		this.ksMain = ksMain;
		this.caName = caName;
		this.refNum = refNum;
		this.authCode = authCode;
		// 49 makes PKIBody_IR tag the request as 0.
		this.msgType = 49;

		der = new KSDer();
		network = new Network();

		// The connection is opened before the key pair exists, so a network failure here leaves
		// the card untouched.
		network.netOpen(ip, portNo);

		// A 1024-bit pair is generated on the card and its public key read for the request.
		if (cardType == 2) {
			keyPairHandle = ksMain.MSD_generateKeyPair1024();
		} else if (cardType == 1) {
			keyPairHandle = ksMain.USIM_generateKeyPair1024();
		}

		if (cardType == 2) {
			pubKeyEx = ksMain.MSD_getPubKeyEX(keyPairHandle);
		} else if (cardType == 1) {
			pubKeyEx = ksMain.USIM_getPubKeyEX(keyPairHandle);
		}

		try {
			byte[] msg = null;

			// Two round trips: a general message to get the CA certificate and server nonce, then
			// the IR whose reply fills signCert; any KSException in between deletes the new pair
			// and is rethrown with its message only.
			msg = encPKIMessage(21);
			tcpBasedSend(msg);
			byte[] recMsg = tcpBasedRecv(); // genp
			decPKIMessage(22, recMsg);

			msg = encPKIMessage(0);
			tcpBasedSend(msg);
			recMsg = tcpBasedRecv();// ip
			decPKIMessage(1, recMsg);

		} catch (KSException ace) {
			if (cardType == 2) {
				ksMain.MSD_deleteCertAndKey(keyPairHandle);
			} else if (cardType == 1) {
				ksMain.USIM_deleteCertAndKey(keyPairHandle);
			}
			throw new KSException(ace.getMessage());
		}

		// The certificate is stored only after a successful reply, and a confirm follows; no reply
		// to the confirm is read.
		if (cardType == 2) {
			ksMain.MSD_putCert(signCert, keyPairHandle);
		} else if (cardType == 1) {
			ksMain.USIM_putCert(signCert, keyPairHandle);
		}

		byte[] msg = encPKIMessage(19);
		tcpBasedSend(msg);

		return keyPairHandle;
	}

	public int issue(KSMain ksMain, int caName, String ip, int portNo, String refNum, String authCode, int hashAlg) throws KSException {
		// hashAlg stays set on this instance for later calls.
		setHashAlg(hashAlg);
		return issue(ksMain, caName, ip, portNo, refNum, authCode);
	}

	// IssuerAndSerialNumber 구성
	public byte[] issuerAndSerialNumber(KSX509Util x509Util) {
		// Builds [3] SEQUENCE(issuer DN, serial number) from the given certificate.
		byte[] issuer = x509Util.getIssuerDer();
		byte[] serialNumber = x509Util.getSerialNumberDer();

		byte[] retVal = new byte[issuer.length + serialNumber.length];
		System.arraycopy(issuer, 0, retVal, 0, issuer.length);
		System.arraycopy(serialNumber, 0, retVal, 0 + issuer.length, serialNumber.length);

		retVal = der.SEQUENCE(retVal);
		retVal = der.CONTEXTSPECIFIC(retVal, (byte) 3);

		return retVal;
	}

	// oldCertID control 구성
	public byte[] oldCertIdControl() throws KSException {
		// The control is this OID followed by SEQUENCE([4] issuer of oldCert, serial number); the
		// double SEQUENCE gives a control list with one entry.
		byte[] oldCertIdOid = { (byte) 0x06, (byte) 0x09, (byte) 0x2b, (byte) 0x06, (byte) 0x01, (byte) 0x05,
				(byte) 0x05, (byte) 0x07, (byte) 0x05, (byte) 0x01, (byte) 0x05 };

		x509Util = new KSX509Util(oldCert);

		byte[] issuer = der.CONTEXTSPECIFIC(x509Util.getIssuerDer(), (byte) 4);
		byte[] serialNumber = x509Util.serialNumberDer;

		byte[] certId = new byte[issuer.length + serialNumber.length];
		System.arraycopy(issuer, 0, certId, 0, issuer.length);
		System.arraycopy(serialNumber, 0, certId, 0 + issuer.length, serialNumber.length);

		certId = der.SEQUENCE(certId);

		byte[] retVal = new byte[oldCertIdOid.length + certId.length];
		System.arraycopy(oldCertIdOid, 0, retVal, 0, oldCertIdOid.length);
		System.arraycopy(certId, 0, retVal, 0 + oldCertIdOid.length, certId.length);

		retVal = der.SEQUENCE(retVal);

		retVal = der.SEQUENCE(retVal);

		return retVal;
	}

	// Proof Of Possession
	public byte[] proofOfPossession(int certReqIdx) throws KSException {
		// The signature covers SEQUENCE(poposkInput) and is made with the new key pair, since
		// signProtectFlag is 0 here.
		byte[] poposkInput = POPOSigningKeyInput(certReqIdx);
		byte[] poposkInputCs = der.CONTEXTSPECIFIC(poposkInput, (byte) 0x00);

		byte[] temp;

		// caName 400 gets a four-byte algorithm SEQUENCE holding an empty OID; other CAs get the
		// SHA-1 or SHA-256 with RSA constant picked by hashAlg.
		if (caName == 400) {
			temp = new byte[poposkInputCs.length + 0x04];
			System.arraycopy(poposkInputCs, 0, temp, 0, poposkInputCs.length);
			temp[poposkInputCs.length + 0] = 0x30; // SEQUENCE
			temp[poposkInputCs.length + 1] = 0x02; // 길이
			temp[poposkInputCs.length + 2] = 0x06; // OID
			temp[poposkInputCs.length + 3] = 0x00; // 길이
		} else {
			byte[] sweder;
			if (hashAlg == 1) {
				sweder = KSOid.SHA1WithRSAEncryption;
			} else {
				sweder = KSOid.SHA2WithRSAEncryption;
			}

			temp = new byte[poposkInputCs.length + sweder.length];

			System.arraycopy(poposkInputCs, 0, temp, 0, poposkInputCs.length);

			System.arraycopy(sweder, 0, temp, poposkInputCs.length, sweder.length);
		}

		byte[] proofOfPosession = getPKCS1SignData(der.SEQUENCE(poposkInput));
		proofOfPosession = der.BITSTRING(proofOfPosession, (byte) 0);

		// Result: [1] wrapping the [0] input, the algorithm and the signature as a BIT STRING.
		byte[] temp1 = new byte[temp.length + proofOfPosession.length];
		System.arraycopy(temp, 0, temp1, 0, temp.length);
		System.arraycopy(proofOfPosession, 0, temp1, temp.length, proofOfPosession.length);

		temp1 = der.CONTEXTSPECIFIC(temp1, (byte) 1);

		return temp1;
	}

	// 인증서 복구
	public void recover(KSMain ksMain, int caName, String ip, int portNo, String refNum, String authCode) throws KSException {
		// Inputs are checked before any field, network or card change.
		if (ksMain == null) {
			throw new KSException("recover error : KSMain is null.");
		}

		if (ip == null || ip.length() == 0) {
			throw new KSException("recover error : IP is null.");
		}

		if (refNum == null || refNum.length() == 0) {
			throw new KSException("recover error : reference number is null.");
		}

		if (authCode == null || authCode.length() == 0) {
			throw new KSException("recover error : auth code is null.");
		}

		this.ksMain = ksMain;
		this.caName = caName;
		this.refNum = refNum;
		this.authCode = authCode;
		// 52 makes PKIBody_IR tag the request as 9.
		this.msgType = 52;

		der = new KSDer();
		network = new Network();

		try {
			// Any exception from netOpen is rethrown as a KSException with the same message.
			network.netOpen(ip, portNo);
		} catch (Exception ex) {
			throw new KSException(ex.getMessage());
		}

		if (cardType == 2) {
			keyPairHandle = ksMain.MSD_generateKeyPair1024();
		} else if (cardType == 1) {
			keyPairHandle = ksMain.USIM_generateKeyPair1024();
		}

		if (cardType == 2) {
			pubKeyEx = ksMain.MSD_getPubKeyEX(keyPairHandle);
		} else if (cardType == 1) {
			pubKeyEx = ksMain.USIM_getPubKeyEX(keyPairHandle);
		}

		try {
			// A general message, then the recovery request; the reply is decoded as bodyType 10
			// through dPKIBody_KRP, and no confirm is sent.
			byte[] msg = encPKIMessage(21);
			tcpBasedSend(msg);

			byte[] recMsg = tcpBasedRecv(); // genp
			decPKIMessage(22, recMsg);

			msg = encPKIMessage(9);
			tcpBasedSend(msg);

			byte[] recvMsg = tcpBasedRecv();
			decPKIMessage(10, recvMsg);
		} catch (KSException ace) {
			if (cardType == 2) {
				ksMain.MSD_deleteCertAndKey(keyPairHandle);
			} else if (cardType == 1) {
				ksMain.USIM_deleteCertAndKey(keyPairHandle);
			}
			throw new KSException(ace.getMessage());
		}

		// The recovered signCert is stored under the new pair's handle.
		if (cardType == 2) {
			ksMain.MSD_putCert(signCert, keyPairHandle);
		} else if (cardType == 1) {
			ksMain.USIM_putCert(signCert, keyPairHandle);
		}
	}

	// regInfo 구성 메소드 ContentInfo + Authentication Information
	public byte[] regInfo() throws KSException {
		// Result: SEQUENCE(SEQUENCE(encryptedVID constant, encrypted VID block),
		// SEQUENCE(idKisaHSM)); only index 0 requests carry it.
		byte[] encVID = encryptedVID();
		byte[] contentInfo = new byte[encryptedVID.length + encVID.length];
		System.arraycopy(encryptedVID, 0, contentInfo, 0, encryptedVID.length);
		System.arraycopy(encVID, 0, contentInfo, 0 + encryptedVID.length, encVID.length);
		contentInfo = der.SEQUENCE(contentInfo);

		byte[] temp = null;
		temp = der.SEQUENCE(idKisaHSM);
		byte[] retVal = new byte[contentInfo.length + temp.length];
		System.arraycopy(contentInfo, 0, retVal, 0, contentInfo.length);
		System.arraycopy(temp, 0, retVal, 0 + contentInfo.length, temp.length);
		return der.SEQUENCE(retVal);
	}

	// 2이면 SHA-256, 그 외에는 SHA-1
	public void setHashAlg(int mode) {
		// Any value other than 2, including 0, gives SHA-1.
		if (mode == 2) {
			hashAlg = 2;
		} else {
			hashAlg = 1;
		}
	}

	// AlgorithmIdentifier subjectPublicKeyInfo
	public byte[] subjectPublicKeyInfo(int idx) {
		// Index 0 uses the new card key and any other index kmPubKey, which must be set before a
		// caName 400 request; the result is the RSA OID constant followed by the BIT STRING, and
		// callers add the SEQUENCE.
		byte[] bitsPubkey = null;

		if (idx == 0) {
			bitsPubkey = der.BITSTRING(pubKeyEx, (byte) 0);
		} else {
			bitsPubkey = der.BITSTRING(kmPubKey, (byte) 0);
		}

		byte[] retVal = new byte[KSOid.RSAEncryption.length + bitsPubkey.length];
		System.arraycopy(KSOid.RSAEncryption, 0, retVal, 0, KSOid.RSAEncryption.length);

		System.arraycopy(bitsPubkey, 0, retVal, 0 + KSOid.RSAEncryption.length, bitsPubkey.length);

		return retVal;
	}

	// CMP메시지 수신
	public byte[] tcpBasedRecv() throws KSException {
		byte[] length = new byte[4];
		int recvLen = 0;
		byte[] recvData;

		// Mirrors tcpBasedSend: the first four prefix bytes give a length that also counts the
		// prefix bytes after them. For caName 200, 300 and 400 the prefix is 5 bytes, so a length
		// of 301 means 300 message bytes; other CAs use a 7-byte prefix and subtract 3.
		if (caName == 200 || caName == 400 || caName == 300) {
			try {
				recvData = network.read(5);
			} catch (Exception ex) {
				throw new KSException(ex.getMessage());
			}

			System.arraycopy(recvData, 0, length, 0, length.length);
			recvLen = KSByteUtil.toInt(length);

			recvLen -= 1;
		} else {
			try {
				recvData = network.read(7);
			} catch (Exception ex) {
				throw new KSException(ex.getMessage());
			}

			System.arraycopy(recvData, 0, length, 0, length.length);
			recvLen = KSByteUtil.toInt(length);

			recvLen -= 3;
		}

		// The whole message is then read in one call of recvLen bytes.
		recvData = null;
		try {
			recvData = network.read(recvLen);
		} catch (Exception ex) {
			throw new KSException(ex.getMessage());
		}
		return recvData;
	}

	// CMP메시지 전송
	public void tcpBasedSend(byte[] data) throws KSException {
		byte[] newData = null;
		byte[] length;

		// The prefix is the length bytes, then flag bytes counted in that length: one zero byte
		// for caName 200, 300 and 400 (a 300-byte message gets 301), otherwise three bytes (data +
		// 3), the last 0x05 for a confirm.
		if (caName == 200 || caName == 400 || caName == 300) {

			length = KSByteUtil.toBytes(data.length + 1);

			newData = new byte[length.length + 1];
			System.arraycopy(length, 0, newData, 0, length.length);
			newData[length.length + 0] = (byte) 0x00;

		} else {

			length = KSByteUtil.toBytes(data.length + 3);

			newData = new byte[length.length + 3];
			System.arraycopy(length, 0, newData, 0, length.length);
			newData[length.length + 0] = (byte) 0x0A;
			newData[length.length + 1] = (byte) 0x00;
			newData[length.length + 2] = (byte) ((bodyType == 19) ? 0x05 : 0x00);
		}
		try {
			// Prefix and message are written in two separate calls.
			network.write(newData);
			network.write(data);
		} catch (Exception ex) {
			throw new KSException(ex.getMessage());
		}
	}

	// 인증서 갱신
	public int updateCert(KSMain ksMain, int oldCertRoom, int caName, String ip, int portNo) throws KSException {
		// Inputs are checked before any field, network or card change; only slots 0 to 2 are
		// accepted.
		if (ksMain == null) {
			throw new KSException("updateCert error : KSMain is null");
		} else if (oldCertRoom < 0 || oldCertRoom > 2) {
			throw new KSException("updateCert error : oldCert room number is wrong");
		} else if (ip == null || ip.length() == 0) {
			throw new KSException("updateCert error : IP is null");
		}

		this.ksMain = ksMain;
		this.caName = caName;
		// 50 makes the headers use the old certificate's subject and serial, and the KUR
		// protection is signed with the old key.
		this.msgType = 50;

		this.oldCertRoom = oldCertRoom;

		der = new KSDer();
		network = new Network();

		network.netOpen(ip, portNo);

		// The old certificate is loaded before the new pair is generated, because the header and
		// the oldCertID control need it.
		if (cardType == 2) {
			oldCert = ksMain.MSD_getCert(this.oldCertRoom);
		} else if (cardType == 1) {
			oldCert = ksMain.USIM_getCert(this.oldCertRoom);
		}

		if (cardType == 2) {
			keyPairHandle = ksMain.MSD_generateKeyPair1024();
		} else if (cardType == 1) {
			keyPairHandle = ksMain.USIM_generateKeyPair1024();
		}

		if (cardType == 2) {
			pubKeyEx = ksMain.MSD_getPubKeyEX(keyPairHandle);
		} else if (cardType == 1) {
			pubKeyEx = ksMain.USIM_getPubKeyEX(keyPairHandle);
		}

		try {
			// A general message, then the KUR; the reply is decoded as bodyType 8 through the IP
			// parser.
			byte[] msg = encPKIMessage(21);
			tcpBasedSend(msg);
			byte[] recMsg = tcpBasedRecv(); // genp
			decPKIMessage(22, recMsg);

			msg = encPKIMessage(7);
			tcpBasedSend(msg);
			recMsg = tcpBasedRecv();// kup
			decPKIMessage(8, recMsg);
		} catch (KSException ace) {
			if (cardType == 2) {
				ksMain.MSD_deleteCertAndKey(keyPairHandle);
			} else if (cardType == 1) {
				ksMain.USIM_deleteCertAndKey(keyPairHandle);
			}
			throw new KSException(ace.getMessage());
		}

		// Only after a successful reply is the old slot's certificate and key deleted, and then
		// the new certificate is stored.
		if (cardType == 2) {
			ksMain.MSD_deleteCertAndKey(oldCertRoom);
		} else if (cardType == 1) {
			ksMain.USIM_deleteCertAndKey(oldCertRoom);
		}

		if (cardType == 2) {
			ksMain.MSD_putCert(signCert, keyPairHandle);
		} else if (cardType == 1) {
			ksMain.USIM_putCert(signCert, keyPairHandle);
		}

		return keyPairHandle;
	}

}
