/*
 * Drives two secure-element tokens, a microSD element (deviceMode 2) and a USIM (deviceMode 1), by
 * building command APDUs and checking their status words. It stores RSA certificates and keys in
 * three rooms numbered 0 to 2 and signs, encrypts and decrypts with them. The public MSD_ and
 * USIM_ methods fix the device mode and take the static lock, then call private workers that check
 * PIN state, build APDUs and pass them through sendAPDU to the channel the mode selects. Each
 * device keeps a five-byte status record whose first byte counts used rooms and whose next three
 * bytes hold per-room status: 0 empty, 1 or 2 a certificate room, 3 or 4 a key-only room. The
 * store and delete methods keep that record, a per-room length record, a per-room random record
 * and the per-room files in step. A device must be initialized and its PIN verified before key
 * operations, and the certificate getters read whatever the last getCert parsed.
 */
package com.priretec.token;

import com.priretec.cmp.KSCmp;
import com.priretec.common.KSUtil;
import com.priretec.ks.KSException;
import com.priretec.ks.KSPkcs1;
import com.priretec.ks.KSPkcs1PrivateKey;
import com.priretec.ks.KSPkcs1PublicKey;
import com.priretec.ks.KSPkcs8Util;
import com.priretec.ks.KSPrivateKeyInfo;
import com.priretec.ks.KSX509Util;
import com.cysanix.smarttouch.sem.applet.SEIO;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.ParseException;

public class KSMain implements KSConst{
	/**
	 * Static, so every KSMain instance and both device modes share one monitor; APDU traffic, the
	 * chunked file reads and writes, and the public wrappers all synchronize on it. Java monitors
	 * are reentrant, so a wrapper that holds it can call readBinary, updateBinary, getCertLen and
	 * sendAPDU, which lock it again, without blocking.
	 */
	private static Object lock = new Object();

	/**
	 * Cached Class objects for the two RSA key spec types, filled lazily by the software
	 * key-generation fallback in generateKeyPair and shared by all instances.
	 */
	static Class rsaPublicKeySpecClass;
	static Class rsaPrivateCrtKeySpecClass;
	
	/**
	 * PIN last verified on either device; one field serves both modes. verifyPin sets it on
	 * success and clears it on failure, both logout methods clear it, and USIM_connect sends it
	 * again.
	 */
	private String currentPin = null;
	/**
	 * 1 once verifyPin succeeded for the microSD element, 0 otherwise; signing, encryption,
	 * decryption, PIN change, key generation and storing with deviceMode 2 refuse to run while it
	 * is 0. initializeDevice, finalizeDevice and MSD_logout reset it.
	 */
	private int microSdPinVerified = 0;
	/**
	 * Same flag for the USIM; USIM_disconnect leaves it set so that USIM_connect can verify the
	 * PIN again on the new connection.
	 */
	private int usimPinVerified = 0;
	/**
	 * While false, putCertAndKey first scans this device's certificate rooms and rejects a
	 * certificate already stored there.
	 */
	private boolean microSdAllowDuplicateCert = false;
	private boolean usimAllowDuplicateCert = false;
	/**
	 * Set by getApduPrivateKey to the instance that decrypted the last private key, so
	 * getKeyInfoRandom can read that key's random value afterwards.
	 */
	private KSPkcs8Util pkcs8Util = null;
	/**
	 * Parsed certificate behind the getCertInfo_ getters; null until getCert or getCertInfosInit
	 * runs, and replaced on each of those calls.
	 */
	private KSX509Util certInfo = null;

	/**
	 * Created on the first initializeDevice(2) and set to null by finalizeDevice(2); sendAPDU
	 * refuses mode 2 while it is null.
	 */
	MicroSdSeBridge microSdChannel;
	/**
	 * Set only by USIM_initialize and cleared by finalizeDevice(1); sendAPDU refuses mode 1 while
	 * it is null.
	 */
	SeioCardChannel usimChannel;


	
	/* Main Methods */
	private int generateKeyPair(int keyType, int exponent, int deviceMode) throws KSException {
		// Creates an RSA key pair in the first empty room and returns that room number. keyType 1
		// or 2 selects P2 0x11 or 0x12 in the command and room status 3 or 4 at the end. The
		// exponent is sent as the four bytes KSUtil.intToByte returns, and the PIN of the chosen
		// device must already be verified.
		int isEnoughRoom = -1;

		if ((keyType != 1) && (keyType != 2)) {
			throw new KSException("generateKeyPair error : mode is wrong");
		}

		if (exponent < 0) {
			throw new KSException("generateKeyPair error : invalid exponent");
		}

		if ((deviceMode == 2 && microSdPinVerified == 0)
				|| (deviceMode == 1 && usimPinVerified == 0)) {
			throw new KSException("generateKeyPair error : need verify PIN");
		}

		// Throws when the status record shows three used rooms; this one room is reused by every
		// later step, so the random record, the key files and the status all land in the same
		// room.
		isEnoughRoom = getEmptyRoomNum(deviceMode);

		// putVidRandom accepts exactly 20 bytes, so the device's random response must carry 20
		// data bytes ahead of its status word.
		putVidRandom(isEnoughRoom, generateRdn(deviceMode), deviceMode);

		byte[] apduData = null;

		if (keyType == 1 && exponent == 0) {
			apduData = new byte[] {};
		} else if (keyType == 1 && exponent > 0) {
			byte[] exponentBytes = KSUtil.intToByte(exponent);
			// Any encoding other than four bytes is rejected; both generateKeyPair1024 wrappers
			// pass 0x10001 (65537).
			if (exponentBytes.length != 4) {
				throw new KSException("generateKeyPair error : invalid public exponent.");
			}
			apduData = new byte[exponentBytes.length + 5];
			apduData[0] = (byte) 0x90;
			apduData[1] = (byte) 0x46;
			// P1 is the room plus one, so room 0 becomes 1 and room 2 becomes 3.
			apduData[2] = (byte) (isEnoughRoom + 1);
			apduData[3] = (byte) 0x11;
			apduData[4] = (byte) 0x04;
			System.arraycopy(exponentBytes, 0, apduData, 5, exponentBytes.length);
		} else if (keyType == 2 && exponent == 0) {
			apduData = new byte[] {};
		} else if (keyType == 2 && exponent > 0) {
			byte[] exponentBytes = KSUtil.intToByte(exponent);
			if (exponentBytes.length != 4) {
				throw new KSException("generateKeyPair error : invalid public exponent.");
			}
			apduData = new byte[exponentBytes.length + 5];
			apduData[0] = (byte) 0x90;
			apduData[1] = (byte) 0x46;
			apduData[2] = (byte) (isEnoughRoom + 1);
			apduData[3] = (byte) 0x12;
			apduData[4] = (byte) 0x04;
			System.arraycopy(exponentBytes, 0, apduData, 5, exponentBytes.length);
		} else {
			throw new KSException("generateKeyPair error : failed to make apdu");
		}

		byte[] resp = new byte[0];
		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			// Only the 6F 00 status word, taken from the last two response bytes, leads to the
			// software fallback; any other failure is rethrown with the generateKeyPair prefix.
			if (resp[(resp.length - 2)] == 0x6f && resp[(resp.length - 1)] == 0x00) {

				// The device reported it cannot generate the key, so generate it here and store it
				try {

					// KeyPairGenerator
					KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
					// The key size follows the P2 byte of the command that was sent: 0x11 (key
					// type 1) gives 1024 bits, anything else 2048.
					if (apduData[3] == (byte) 0x11) {
						g.initialize(1024);
					} else {
						g.initialize(2048);
					}
					KeyPair kp = g.generateKeyPair();

					// Public Key and Private Key specification
					PublicKey publicKey = kp.getPublic();
					PrivateKey privateKey = kp.getPrivate();

					KeyFactory kf = KeyFactory.getInstance("RSA");

					Class c = null;

					RSAPublicKeySpec publicKeySpec = null;

					// Class.forName runs only on the first fallback; a missing class becomes
					// NoClassDefFoundError, which the catch of Exception below does not intercept
					// because it is an Error.
					if (rsaPublicKeySpecClass == null) {
						try {
							rsaPublicKeySpecClass = Class.forName("java.security.spec.RSAPublicKeySpec");
						} catch (ClassNotFoundException e1) {
							throw new NoClassDefFoundError(e1.getMessage());
						}
					}
					c = rsaPublicKeySpecClass;

					publicKeySpec = (RSAPublicKeySpec) kf.getKeySpec(publicKey, c);

					RSAPrivateCrtKeySpec privateKeySpec = null;

					if (rsaPrivateCrtKeySpecClass == null) {
						try {
							rsaPrivateCrtKeySpecClass = Class.forName("java.security.spec.RSAPrivateCrtKeySpec");
						} catch (ClassNotFoundException e1) {
							throw new NoClassDefFoundError(e1.getMessage());
						}
					}
					c = rsaPrivateCrtKeySpecClass;

					privateKeySpec = (RSAPrivateCrtKeySpec) kf.getKeySpec(privateKey, c);

					// BigInteger.toByteArray is two's complement and adds a leading 0x00 when the
					// top bit is set, so a 1024-bit modulus usually arrives as 129 bytes;
					// putPublicKey and putPrivateKey strip that byte.
					byte[] modulus = publicKeySpec.getModulus().toByteArray();
					byte[] publicExponent = publicKeySpec.getPublicExponent().toByteArray();

					byte[] privateP = privateKeySpec.getPrimeP().toByteArray();
					byte[] privateQ = privateKeySpec.getPrimeQ().toByteArray();
					byte[] privateDp = privateKeySpec.getPrimeExponentP().toByteArray();
					byte[] privateDq = privateKeySpec.getPrimeExponentQ().toByteArray();
					byte[] privateQinv = privateKeySpec.getCrtCoefficient().toByteArray();

					// Public key goes to file type 3 and the CRT private key to file type 1 of the
					// same room; any failure during generation or storage is rethrown as
					// KSException with the generateKeyPair prefix.
					putPublicKey(isEnoughRoom, modulus, publicExponent, deviceMode);
					putPrivateKey(isEnoughRoom, privateP, privateQ, privateDp, privateDq, privateQinv, deviceMode);

				} catch (Exception e2) {
					throw new KSException("generateKeyPair error : " + e2.getMessage());
				}
			} else
				throw new KSException("generateKeyPair error : " + e.getMessage());
		}

		// Status 3 for key type 1 and 4 for key type 2; rooms in these states are listed by
		// getKeyOnlyList rather than getCertList.
		if (keyType == 1) {
			putCertInfo(isEnoughRoom, 3, deviceMode);
		} else {
			putCertInfo(isEnoughRoom, 4, deviceMode);
		}

		return isEnoughRoom;
	}

	/**
	 * Returns -1 when the lengths differ; otherwise 0 when every byte matches, or the index of the
	 * first differing byte. Null or empty input on either side throws instead of comparing.
	 */
	private int compareByteArrays(byte[] a, byte[] b) throws KSException {
		int diff = -1;

		if (a == null || a.length == 0) {
			throw new KSException("compareByteArr error : input a is null");
		}
		if (b == null || b.length == 0) {
			throw new KSException("compareByteArr error : input b is null");
		}

		if (a.length == b.length) {
			diff = 0;
			for (int i = 0; i < a.length; i++)
				if (a[i] != b[i]) {
					diff = i;
					break;
				}
		}

		return diff;
	}

	/**
	 * Stores a DER certificate and its encrypted PKCS#8 private key in the first empty room and
	 * returns that room. The key is decrypted with pwd before the PIN check, so a wrong password
	 * fails even while the PIN is unverified.
	 */
	private int putCertAndKey(byte[] certDer, byte[] privateKey, String pwd, int deviceMode) throws KSException {
		int isEnoughRoom = -1;

		if (certDer == null || certDer.length == 0) {
			throw new KSException("putCert error : cert is null");
		}

		if (privateKey == null || privateKey.length == 0) {
			throw new KSException("putCert error : private key is null");
		}

		if (pwd == null) {
			throw new KSException("putCert error : password is null");
		}

		// Also replaces pkcs8Util with the instance that decrypted this key; resetVidRandom below
		// reads the key's random value from it, so this call must come first.
		byte[] apduPrivateKey = getApduPrivateKey(privateKey, pwd);

		if ((deviceMode == 2 && microSdPinVerified == 0)
				|| (deviceMode == 1 && usimPinVerified == 0)) {
			throw new KSException("putCert error : need verify PIN");
		}

		// The duplicate scan runs only while duplicates are prohibited for this device. A room is
		// read back and compared only when its stored length equals certDer.length, so rooms of
		// other sizes cost one length query each.
		if ((!microSdAllowDuplicateCert && deviceMode == 2)
				|| (!usimAllowDuplicateCert && deviceMode == 1)) {
			try {
				int[] certList = getCertList(deviceMode);

				for (int i = 0; i < certList.length; i++) {

					int targetCertLen = getCertLen(certList[i], deviceMode);
					if (certDer.length == targetCertLen) {

						// A zero result from compareByteArrays counts as the same certificate; the
						// error carries code -4001 and the room number in its message.
						if (compareByteArrays(certDer, readBinary(2, certList[i], targetCertLen, deviceMode)) == 0)
							throw new KSException(
									"putCert error : already exist cert. room number is " + certList[i] + ".",
									-4001);

					}
				}
			} catch (KSException e) {
				// The catch sees both the duplicate error and getCertList failures; only
				// getCertList's exact empty-token message is swallowed. If that message text
				// changes in getCertList, storing into an empty token would fail here.
				if (!e.getMessage().equals("getCertList error : No room have a Cert.")) {
					throw e;
				}
			}
		}

		// Chosen after the duplicate scan; throws when all three rooms are in use.
		isEnoughRoom = getEmptyRoomNum(deviceMode);

		// Write order for the room: certificate (file type 2), its length record, public key (file
		// type 3) taken from the certificate, private key (file type 1), random record, then the
		// status record. The room is marked as used only after every file has been written.
		updateBinary(2, isEnoughRoom, certDer, deviceMode);

		setCertLength(isEnoughRoom, certDer.length, deviceMode);

		updateBinary(3, isEnoughRoom, getApduPublicKey(certDer), deviceMode);

		updateBinary(1, isEnoughRoom, apduPrivateKey, deviceMode);

		resetVidRandom(isEnoughRoom, deviceMode);

		// 322 bytes is the two-byte header plus five 64-byte CRT parts, the size getApduPrivateKey
		// builds for a 1024-bit key, which gives status 1; any other length gives status 2.
		if (apduPrivateKey.length == 322) {
			putCertInfo(isEnoughRoom, 1, deviceMode);
		} else {
			putCertInfo(isEnoughRoom, 2, deviceMode);
		}

		return isEnoughRoom;
	}

	/**
	 * Closes one device's channel and drops it, so that device must be initialized again, and the
	 * USIM needs USIM_initialize with an SEIO. The verified flag is cleared before the null check,
	 * so even a failing call leaves the PIN unverified. Modes other than 1 and 2 do nothing.
	 */
	private void finalizeDevice(int deviceMode) throws KSException {
		if (deviceMode == 2) {
			microSdPinVerified = 0;
			if (microSdChannel == null) {
				throw new KSException("finalize error : Micro SD is not initialized");
			}
			
			// Session is closed before the element is disconnected, the reverse of the order in
			// which initializeDevice connects and opens them.
			microSdChannel.closeSession();
			
			microSdChannel.disconnectSe();
			microSdChannel = null;
			
		} else if (deviceMode == 1) {
			usimPinVerified = 0;
			if (usimChannel == null) {
				throw new KSException("finalize error : USIM is not initialized");
			}
			
			usimChannel.disconnect();
			usimChannel = null;
		}
	}

	/**
	 * Empties one room of 0 to 2 with the PIN verified. After the device accepts the delete
	 * command, the room's random record is zeroed, its status byte set to 0 and its length record
	 * set to 0, in that order.
	 */
	private void deleteCertAndKey(int roomNumber, int deviceMode) throws KSException {

		if (roomNumber < 0 || roomNumber > 2) {
			throw new KSException("deleteCertAndKey error : room number is wrong");
		}

		if ((deviceMode == 2 && microSdPinVerified == 0)
				|| (deviceMode == 1 && usimPinVerified == 0)) {
			throw new KSException("deleteCertAndKey error : need verify PIN");
		}

		byte[] apduData = new byte[] {};
		byte[] resp = new byte[] {};

		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("deleteCertAndKey error : " + e.getMessage());
		}
		deleteVidRandom(roomNumber, deviceMode);

		// Any certInfo outside 1 to 4 writes status 0, and putCertInfo recounts the used rooms
		// into the count byte.
		putCertInfo(roomNumber, -1, deviceMode);

		setCertLength(roomNumber, 0, deviceMode);
	}

	/**
	 * Writes binaryData to one room's file as 240-byte commands followed by one shorter command
	 * for the rest. File types 1, 2 and 3 hold the private key, certificate and public key in the
	 * callers shown, and the room must not exceed 2. Every command must return a good status,
	 * otherwise the write stops with an exception and the chunks already sent stay written.
	 */
	private void updateBinary(int fileType, int roomNumber, byte[] binaryData, int deviceMode) throws KSException {
		synchronized (lock) {

			if (fileType != 0 && fileType != 1 && fileType != 2 && fileType != 3) {
				throw new KSException("updateBinary error : invalid type");
			}

			if (roomNumber > 2) {
				throw new KSException("updateBinary error : invalid room number");
			}

			if (binaryData == null || binaryData.length == 0) {
				throw new KSException("updateBinary error : input is null");
			}

			byte[] apduData = null;
			byte[] resp = null;

			int defaultUnitLen = 240;
			int unitLen, privateKeyRemainder = 0, offset = 0, i = 0;

			// Example: a 262-byte public key gives one full 240-byte chunk and a 22-byte
			// remainder; an exact multiple of 240 sends no remainder command.
			unitLen = (int) (binaryData.length / defaultUnitLen);
			privateKeyRemainder = (int) (binaryData.length % defaultUnitLen);

			while ((unitLen > 0)) {
				apduData = new byte[defaultUnitLen + 5];
				apduData[0] = (byte) 0x00;
				apduData[1] = (byte) 0xD6;
				// The first command addresses the file through selectFileId, with offset 0 in P2.
				apduData[2] = (byte) selectFileId(fileType, roomNumber);
				apduData[3] = (byte) 0x00;
				apduData[4] = (byte) defaultUnitLen;

				System.arraycopy(binaryData, offset, apduData, 5, defaultUnitLen);

				// Chunks after the first carry the offset in P1/P2
				if (offset > 0) {
					byte[] offsetBytes = KSUtil.intToByte(offset);
					// Only bytes 2 and 3 of the four-byte offset fit into P1 and P2, so an offset
					// whose byte 0 or 1 is positive is rejected rather than truncated.
					if (offsetBytes[0] > 0 || offsetBytes[1] > 0) {
						throw new KSException("updateBinary error : input is too long");
					}
					apduData[2] = offsetBytes[2];
					apduData[3] = offsetBytes[3];
				}

				resp = sendAPDU(apduData, deviceMode);
				try {
					KSErrorCase.checkResponseCode(resp);
				} catch (KSException e1) {
					throw new KSException("updateBinary error : " + e1.getMessage());
				}

				// offset advances by the full chunk size, so after the loop it equals the number
				// of bytes already written and marks where the remainder starts.
				offset += defaultUnitLen;
				unitLen--;
			}

			int remainder = privateKeyRemainder;

			if (remainder > 0) {
				apduData = new byte[remainder + 5];
				apduData[0] = (byte) 0x00;
				apduData[1] = (byte) 0xD6;
				apduData[2] = (byte) selectFileId(fileType, roomNumber);
				apduData[3] = (byte) 0x00;
				apduData[4] = (byte) remainder;

				// i is still 0, so the remainder is copied directly after the five header bytes.
				System.arraycopy(binaryData, offset, apduData, (i + 5), remainder);

				if (offset > 0) {
					byte[] offsetBytes = KSUtil.intToByte(offset);
					if (offsetBytes[0] > 0 || offsetBytes[1] > 0) {
						throw new KSException("updateBinary error : input is too long");
					}
					apduData[2] = offsetBytes[2];
					apduData[3] = offsetBytes[3];
				}

				resp = sendAPDU(apduData, deviceMode);
				try {
					KSErrorCase.checkResponseCode(resp);
				} catch (KSException e1) {
					throw new KSException("updateBinary error : " + e1.getMessage());
				}
			}
		}

	}

	/**
	 * Writes the two-byte certificate length into a record whose P2 is the room plus 81, so 81, 82
	 * or 83 for rooms 0 to 2. getCert treats a length of 0 from getCertLen as an empty room.
	 */
	private void putCertLength(int roomNumber, byte[] inputCertLen, int deviceMode) throws KSException {

		if (roomNumber < 0 || roomNumber > 2) {
			throw new KSException("putCertLen error : room number is wrong");
		}

		if (inputCertLen == null || inputCertLen.length != 2) {
			throw new KSException("putCertLen error : cert length is wrong");
		}

		byte[] apduData = new byte[inputCertLen.length + 5];
		byte[] resp = null;

		apduData[0] = (byte) 0x00;
		apduData[1] = (byte) 0xDA;
		apduData[2] = (byte) 0x01;
		apduData[3] = (byte) (roomNumber + 80 + 0x01);
		apduData[4] = (byte) 2;

		System.arraycopy(inputCertLen, 0, apduData, 5, inputCertLen.length);

		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("putCertLen error : " + e.getMessage());
		}
	}

	/**
	 * Builds the stored public-key layout 0x01, size byte, modulus, four-byte exponent from
	 * BigInteger bytes and writes it to file type 3. Example, 1024-bit key with exponent 65537:
	 * the 129-byte modulus loses its 0x00, the 3-byte exponent 01 00 01 gains one, and 2 + 128 + 4
	 * = 134 bytes are written with size byte 0x20.
	 */
	private void putPublicKey(int roomNumber, byte[] nArr, byte[] eArr, int deviceMode) throws KSException {
		// Sized for the unstripped modulus plus a four-byte exponent; publicKeyArrInitOffset
		// tracks how much is really filled, and only that much is copied out.
		byte[] publicKeyArr = new byte[(2 + nArr.length + 4)];
		int publicKeyArrInitOffset = 0;

		// Drops the sign byte that BigInteger adds; a modulus without it is copied whole.
		if (nArr[0] == 0x00) {
			System.arraycopy(nArr, 1, publicKeyArr, publicKeyArrInitOffset, (nArr.length - 1));
			publicKeyArrInitOffset += (nArr.length - 1);
		} else {
			System.arraycopy(nArr, publicKeyArrInitOffset, publicKeyArr, publicKeyArrInitOffset, nArr.length);
			publicKeyArrInitOffset += nArr.length;
		}

		// Exponents of three or four bytes are accepted; a three-byte one is left-padded with 0x00
		// so the exponent always takes the four bytes that getPubKeyEx reads back.
		if (eArr.length == 4) {
			System.arraycopy(eArr, 0, publicKeyArr, publicKeyArrInitOffset, eArr.length);
			publicKeyArrInitOffset += eArr.length;
		} else if (eArr.length == 3) {
			publicKeyArr[publicKeyArrInitOffset++] = 0x00;
			System.arraycopy(eArr, 0, publicKeyArr, publicKeyArrInitOffset, eArr.length);
			publicKeyArrInitOffset += eArr.length;
		} else {
			throw new KSException("putPubKey error : not suppoed public exponent");
		}

		byte[] pubKeyUpdateData = new byte[publicKeyArrInitOffset + 2];
		pubKeyUpdateData[0] = (byte) 0x01;
		// The size byte tests the unstripped length: 129 bytes (1024-bit) gives 0x20 and 257 bytes
		// (2048-bit) gives 0x40, the same codes getApduPublicKey and getPubKey use for 128 and
		// 256-byte moduli.
		pubKeyUpdateData[1] = (nArr.length < 130) ? (byte) 0x20 : (byte) 0x40;
		System.arraycopy(publicKeyArr, 0, pubKeyUpdateData, 2, (pubKeyUpdateData.length - 2));

		updateBinary(3, roomNumber, pubKeyUpdateData, deviceMode);
	}

	/**
	 * Concatenates the CRT parts p, q, dP, dQ and qInv, each with a leading sign byte removed,
	 * behind the header 0x03 and a size byte, and writes the result to file type 1. The size byte
	 * is 0x20 when p had fewer than 66 bytes, as a 1024-bit key's 64 or 65-byte prime does, and
	 * 0x40 otherwise.
	 */
	private void putPrivateKey(int roomNumber, byte[] privateP, byte[] privateQ, byte[] privateDp, byte[] privateDq,
			byte[] privateQinv, int deviceMode) throws KSException {
		// The buffer allows two bytes beyond the raw parts; privateKeyArrInitOffset counts what
		// was actually filled, and only that many bytes go into updateBinaryData.
		byte[] returnData = new byte[2 + privateP.length + privateQ.length + privateDp.length + privateDq.length
				+ privateQinv.length];
		int privateKeyArrInitOffset = 0;

		if (privateP[0] == 0x00) {
			System.arraycopy(privateP, 1, returnData, privateKeyArrInitOffset, (privateP.length - 1));
			privateKeyArrInitOffset += (privateP.length - 1);
		} else {
			System.arraycopy(privateP, 0, returnData, privateKeyArrInitOffset, (privateP.length));
			privateKeyArrInitOffset += privateP.length;
		}

		if (privateQ[0] == 0x00) {
			System.arraycopy(privateQ, 1, returnData, privateKeyArrInitOffset, (privateQ.length - 1));
			privateKeyArrInitOffset += (privateQ.length - 1);
		} else {
			System.arraycopy(privateQ, 0, returnData, privateKeyArrInitOffset, (privateQ.length));
			privateKeyArrInitOffset += privateQ.length;
		}

		if (privateDp[0] == 0x00) {
			System.arraycopy(privateDp, 1, returnData, privateKeyArrInitOffset, (privateDp.length - 1));
			privateKeyArrInitOffset += (privateDp.length - 1);
		} else {
			System.arraycopy(privateDp, 0, returnData, privateKeyArrInitOffset, (privateDp.length));
			privateKeyArrInitOffset += privateDp.length;
		}

		if (privateDq[0] == 0x00) {
			System.arraycopy(privateDq, 1, returnData, privateKeyArrInitOffset, (privateDq.length - 1));
			privateKeyArrInitOffset += (privateDq.length - 1);
		} else {
			System.arraycopy(privateDq, 0, returnData, privateKeyArrInitOffset, (privateDq.length));
			privateKeyArrInitOffset += privateDq.length;
		}

		if (privateQinv[0] == 0x00) {
			System.arraycopy(privateQinv, 1, returnData, privateKeyArrInitOffset, (privateQinv.length - 1));
			privateKeyArrInitOffset += (privateQinv.length - 1);
		} else {
			System.arraycopy(privateQinv, 0, returnData, privateKeyArrInitOffset, (privateQinv.length));
			privateKeyArrInitOffset += privateQinv.length;
		}

		byte[] updateBinaryData = new byte[privateKeyArrInitOffset + 2];
		updateBinaryData[0] = (byte) 0x03;

		if (privateP.length < 66) {
			updateBinaryData[1] = (byte) 0x20;
		} else {
			updateBinaryData[1] = (byte) 0x40;
		}
		System.arraycopy(returnData, 0, updateBinaryData, 2, (updateBinaryData.length - 2));

		updateBinary(1, roomNumber, updateBinaryData, deviceMode);

	}

	/**
	 * Changes the PIN of the selected device; the new PIN must be exactly 8 characters and the
	 * current one verified. The bytes come from String.getBytes in the platform default charset,
	 * and the first 8 are sent after a header whose Lc is 8. A malformed new PIN raises code -3000
	 * before anything is sent.
	 */
	private void changePin(String newPin, int deviceMode) throws KSException {
		if (newPin == null || newPin.length() != 8) {
			throw new KSException("changePin error : invalid new PIN", -3000);
		}

		if ((deviceMode == 2 && microSdPinVerified == 0)
				|| (deviceMode == 1 && usimPinVerified == 0)) {
			throw new KSException("changePin error : need verify PIN");
		}
		byte[] apduData = new byte[newPin.length() + 5];
		apduData[0] = (byte) 0x90;
		apduData[1] = (byte) 0x24;
		apduData[2] = (byte) 0x01;
		apduData[3] = (byte) 0x01;
		apduData[4] = (byte) newPin.length();

		System.arraycopy(newPin.getBytes(), 0, apduData, 5, newPin.length());

		byte[] resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("changePin error : " + e.getMessage());
		}

	}

	/**
	 * Returns the random value in pkcs8Util's private-key info. After getApduPrivateKey it belongs
	 * to the key just decrypted; if pkcs8Util is still null, a new KSPkcs8Util is created and
	 * asked instead.
	 */
	private byte[] getKeyInfoRandom() throws KSException {
		byte[] keyInfoRandomBytes = null;

		if (pkcs8Util == null) {
			pkcs8Util = new KSPkcs8Util();
		}

		KSPrivateKeyInfo privateKeyInfo = pkcs8Util.GetPrivateKeyInfo();

		keyInfoRandomBytes = privateKeyInfo.getRandom();

		return keyInfoRandomBytes;
	}

	/**
	 * Reads readBinaryLen bytes from one room's file with the same 240-byte chunking and offset
	 * rules as updateBinary and returns them in one array. The data of each response, everything
	 * except its two-byte status word, is copied in at the running offset.
	 */
	private byte[] readBinary(int fileType, int roomNumber, int readBinaryLen, int deviceMode) throws KSException {
		synchronized (lock) {

			if ((fileType != 0 && fileType != 1 && fileType != 2 && fileType != 3)) {
				throw new KSException("readBinary error : invalid type");
			}

			if (roomNumber > 2) {
				throw new KSException("readBinary error : invalid room number");
			}

			if (readBinaryLen <= 0) {
				throw new KSException("readBinary error : invalid read length");
			}

			int defaultUnitLen = 240;
			int unitLen, remainder = 0, offset = 0, i = 0;

			// 0xF0 is 240, the length asked for by each full chunk; the last command asks only for
			// the remainder, so getPubKey's 262 bytes take one 240-byte and one 22-byte read.
			byte READ_BINARY_MAX_LEN = (byte) 0xF0;
			byte[] apduData = null;
			byte[] resp = null;

			byte[] returnBytes = new byte[readBinaryLen];

			unitLen = (int) (readBinaryLen / defaultUnitLen);
			remainder = (int) (readBinaryLen % defaultUnitLen);

			while ((unitLen > 0)) {
				apduData = new byte[] { (byte) 0x00, (byte) 0xB0, (byte) selectFileId(fileType, roomNumber),
						(byte) 0x00, READ_BINARY_MAX_LEN };
				// Chunks after the first carry the offset in P1/P2
				if (offset > 0) {
					byte[] offsetBytes = KSUtil.intToByte(offset);
					if (offsetBytes[0] > 0 || offsetBytes[1] > 0) {
						throw new KSException("readBinary error : input is too long");
					}
					apduData[2] = offsetBytes[2];
					apduData[3] = offsetBytes[3];
				}

				resp = sendAPDU(apduData, deviceMode);
				try {
					KSErrorCase.checkResponseCode(resp);
				} catch (KSException e1) {
					throw new KSException("readBinary error : " + e1.getMessage());
				}

				// i stays 0, so the data is taken from the first response byte.
				System.arraycopy(resp, i, returnBytes, offset, resp.length - 2);

				offset += defaultUnitLen;
				unitLen--;
			}

			if (remainder > 0) {
				apduData = new byte[] { (byte) 0x00, (byte) 0xB0, (byte) selectFileId(fileType, roomNumber), (byte) 0x00,
						(byte) remainder };
				if (offset > 0) {
					byte[] offsetBytes = KSUtil.intToByte(offset);
					if (offsetBytes[0] > 0 || offsetBytes[1] > 0) {
						throw new KSException("readBinary error : input is too long");
					}
					apduData[2] = offsetBytes[2];
					apduData[3] = offsetBytes[3];
				}

				resp = sendAPDU(apduData, deviceMode);
				try {
					KSErrorCase.checkResponseCode(resp);
				} catch (KSException e1) {
					throw new KSException("readBinary error : " + e1.getMessage());
				}

				System.arraycopy(resp, i, returnBytes, offset, (resp.length - 2));
			}

			return returnBytes;
		}
	}

	/**
	 * Extracts n and e from a DER certificate and lays them out as 0x01, size byte, n, e, the
	 * layout putPublicKey also writes. n must be 128 or 256 bytes and e exactly four, so the
	 * result is 134 or 262 bytes; putCert takes 262 to mean a 2048-bit key.
	 */
	private byte[] getApduPublicKey(byte[] certDer) throws KSException {
		KSX509Util x509Util = new KSX509Util(certDer);
		KSPkcs1PublicKey pkcs1PubKey = x509Util.getPkcs1PublicKey();

		// intArrayToBytes yields four bytes per int, so these lengths are always multiples of 4.
		byte[] nArr = intArrayToBytes(pkcs1PubKey.n);
		int nLen = nArr.length;
		byte[] eArr = intArrayToBytes(pkcs1PubKey.e);
		int eLen = eArr.length;

		byte type;
		if (nLen == 256) {
			type = (byte) 0x40;
		} else if (nLen == 128) {
			type = (byte) 0x20;
		} else {
			throw new KSException("getApduPubKey error : invalid public key modulus");
		}

		if (eLen != 4) {
			throw new KSException("getApduPubKey error : invalid public key exponent");
		}

		byte[] apduPubKey = new byte[2 + nLen + eLen];
		apduPubKey[0] = 0x01;
		apduPubKey[1] = type;
		System.arraycopy(nArr, 0, apduPubKey, 2, nLen);
		System.arraycopy(eArr, 0, apduPubKey, (2 + nLen), eLen);
		return apduPubKey;
	}

	/**
	 * Signs src_bytes with the room's private key: EMSA-PKCS1-v1_5 encoding happens here and the
	 * raw RSA operation on the device. The key size k, 128 or 256 bytes, comes from the modulus
	 * stored in the room, and the signature is the response without its status word.
	 */
	private byte[] pkcs1Sign(byte[] src_bytes, int roomNumber, int deviceMode) throws KSException {
		if (src_bytes == null || src_bytes.length == 0) {
			throw new KSException("pkcs1Sign error : src is null");
		}

		if (roomNumber > 2) {
			throw new KSException("pkcs1Sign error : invalid room number");
		}

		if ((deviceMode == 2 && microSdPinVerified == 0)
				|| (deviceMode == 1 && usimPinVerified == 0)) {
			throw new KSException("pkcs1Sign error : need verify PIN");
		}

		KSPkcs1 pkcs1Dec = new KSPkcs1();

		int n_length = 0;

		byte readKeyBuffer[] = getPubKey(roomNumber, deviceMode);

		n_length = readKeyBuffer.length;

		if (n_length != 256 && n_length != 128) {
			throw new KSException("pkcs1Sign error : invalid public key length");
		}

		// Encoded to k - 1 bytes and placed after one leading zero byte, so paddedData is the full
		// k-byte block.
		byte encodedData[] = pkcs1Dec.EmsaPkcs1V15Encode(src_bytes, (n_length - 1));

		byte paddedData[] = new byte[(n_length - 0)];
		System.arraycopy(encodedData, 0, paddedData, 1, encodedData.length);

		byte[] apduData;
		byte[] resp;

		// A 256-byte block does not fit a one-byte Lc, so its first byte, the leading 0x00,
		// travels in P2 and the other 255 bytes as data; P1 is room + 17 for these keys and room +
		// 1 for 1024-bit ones. Example: room 1 with a 2048-bit key gives P1 18, P2 0x00, Lc 0xFF.
		if (n_length == 256) {
			apduData = new byte[5 + (paddedData.length - 1)];
			apduData[0] = (byte) 0x90;
			apduData[1] = (byte) 0x2A;
			apduData[2] = (byte) (roomNumber + 1 + 16);
			apduData[3] = (byte) paddedData[0];
			apduData[4] = (byte) (paddedData.length - 1);	// 0xff (255)
			System.arraycopy(paddedData, 1, apduData, 5, (paddedData.length - 1));
		} else if (n_length == 128) {
			apduData = new byte[5 + paddedData.length];
			apduData[0] = (byte) 0x90;
			apduData[1] = (byte) 0x2A;
			apduData[2] = (byte) (roomNumber + 1);
			apduData[3] = (byte) 0x00;						// 0x00
			apduData[4] = (byte) (paddedData.length);			// 0x80 (128)
			System.arraycopy(paddedData, 0, apduData, 5, (paddedData.length - 0));
		} else {
			throw new KSException("pkcs1Sign error : invalid n length.");
		}

		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("pkcs1Sign error : " + e.getMessage());
		}

		byte[] sigDataBytes = new byte[resp.length - 2];
		System.arraycopy(resp, 0, sigDataBytes, 0, (resp.length - 2));

		return sigDataBytes;
	}

	/**
	 * Decrypts an encrypted PKCS#8 key with pwd, parses the RSA key and returns the device layout
	 * 0x03, size byte, p, q, dP, dQ, qInv. Unlike in putPrivateKey, the parts keep the widths
	 * intArrayToBytes gives, and nothing is stripped. A null decryption result is reported as a
	 * wrong password.
	 */
	private byte[] getApduPrivateKey(byte[] privateKeyInfo, String pwd) throws KSException {
		// Replaces the shared pkcs8Util on every call; resetVidRandom later takes its random value
		// from this instance.
		pkcs8Util = new KSPkcs8Util();
		byte[] rdn = pkcs8Util.GetDecryptedPrivateKey(privateKeyInfo, pwd);
		if (rdn == null)
			throw new KSException("getApduPrvKey error : passwd is wrong");

		KSPkcs1PrivateKey priKey = new KSPkcs1PrivateKey();
		priKey.getKeyFromDer(rdn);

		int nLen = intArrayToBytes(priKey.n).length;
		int eLen = intArrayToBytes(priKey.e).length;
		byte[] privateP = intArrayToBytes(priKey.p);
		int pLen = privateP.length;
		byte[] privateQ = intArrayToBytes(priKey.q);
		int qLen = privateQ.length;
		byte[] privateDp = intArrayToBytes(priKey.dP);
		int dpLen = privateDp.length;
		byte[] privateDq = intArrayToBytes(priKey.dQ);
		int dqLen = privateDq.length;
		byte[] privateQInv = intArrayToBytes(priKey.qInv);
		int qInvLen = privateQInv.length;

		byte type;
		// A 256-byte modulus gives 0x40 and a 128-byte one 0x20; any other size, and any exponent
		// that is not exactly four bytes, is rejected.
		if (nLen == 256) {
			type = (byte) 0x40;
		} else if (nLen == 128) {
			type = (byte) 0x20;
		} else {
			throw new KSException("getApduPrvKey error : invalid private key modulus");
		}

		if (eLen != 4) {
			throw new KSException("getApduPrvKey error : invalid private key exponent");
		}

		byte[] apduPrivateKey = new byte[2 + pLen + qLen + dpLen + dqLen + qInvLen];
		apduPrivateKey[0] = 0x03;
		apduPrivateKey[1] = type;
		System.arraycopy(privateP, 0, apduPrivateKey, 2, pLen);
		System.arraycopy(privateQ, 0, apduPrivateKey, 2 + pLen, qLen);
		System.arraycopy(privateDp, 0, apduPrivateKey, 2 + pLen + qLen, dpLen);
		System.arraycopy(privateDq, 0, apduPrivateKey, 2 + pLen + qLen + dpLen, dqLen);
		System.arraycopy(privateQInv, 0, apduPrivateKey, 2 + pLen + qLen + dpLen + dqLen, qInvLen);

		return apduPrivateKey;
	}

	/**
	 * Turns a key integer held as an int array into an octet string of four bytes per element
	 * using KSPkcs1.I2OSP; a 32-element array gives 128 bytes.
	 */
	private byte[] intArrayToBytes(int[] intArr) {
		return KSPkcs1.I2OSP(intArr, intArr.length * 4);
	}

	/**
	 * Overwrites a room's 20-byte random record with zeros, using the same command and P2 (room +
	 * 65) as putVidRandom; Java zero-fills new arrays, so no bytes need setting.
	 */
	private void deleteVidRandom(int roomNumber, int deviceMode) throws KSException {
		if (roomNumber < 0 || roomNumber > 2) {
			throw new KSException("deleteVidRandom error : room number is wrong");
		}
		byte VID_RANDOM_LEN = 20;

		byte[] vidRandomBytes = new byte[VID_RANDOM_LEN];
		byte[] apduData = new byte[VID_RANDOM_LEN + 5];
		byte[] resp = null;

		apduData[0] = (byte) 0x00;
		apduData[1] = (byte) 0xDA;
		apduData[2] = (byte) 0x01;
		apduData[3] = (byte) (roomNumber + 64 + 0x01);
		apduData[4] = (byte) VID_RANDOM_LEN;

		System.arraycopy(vidRandomBytes, 0, apduData, 5, vidRandomBytes.length);

		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("deleteVidRandom error : " + e.getMessage());
		}
	}

	/**
	 * Changes one room's byte in the five-byte status record by reading the record, patching it
	 * and writing it back. The count byte is recomputed from the nonzero room bytes, so it matches
	 * them whatever it held before. Example: room bytes 1, 0, 0 and putCertInfo(2, 3) give room
	 * bytes 1, 0, 3 and count 2.
	 */
	private void putCertInfo(int roomNumber, int certInfo, int deviceMode) throws KSException {

		if (roomNumber < 0 || roomNumber > 2) {
			throw new KSException("putCertInfo error : room number is wrong");
		}

		byte[] apduData = null;
		byte[] resp = null;

		apduData = new byte[] { (byte) 0x00, (byte) 0xCA, (byte) 0x01, (byte) 0x91, (byte) 0x05 };
		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("putCertInfo error : " + e.getMessage());
		}

		byte token_info_apdu_len = 6;
		byte[] tokenInfoApdu = new byte[5 + token_info_apdu_len];

		tokenInfoApdu[0] = (byte) 0x00;
		tokenInfoApdu[1] = (byte) 0xDA;
		tokenInfoApdu[2] = (byte) (0x01);
		tokenInfoApdu[3] = (byte) 0x91;
		tokenInfoApdu[4] = (byte) 0x05;

		// The record's data bytes, everything but the status word, become the command body from
		// index 5, so index 5 is the count and indexes 6 to 8 are rooms 0 to 2.
		System.arraycopy(resp, 0, tokenInfoApdu, 5, (resp.length - 2));

		if (certInfo == 1) {
			tokenInfoApdu[1 + 5 + roomNumber] = (byte) 0x01;
		} else if (certInfo == 2) {
			tokenInfoApdu[1 + 5 + roomNumber] = (byte) 0x02;
		} else if (certInfo == 3) {
			tokenInfoApdu[1 + 5 + roomNumber] = (byte) 0x03;
		} else if (certInfo == 4) {
			tokenInfoApdu[1 + 5 + roomNumber] = (byte) 0x04;
		} else { // Default
			tokenInfoApdu[1 + 5 + roomNumber] = (byte) 0x00;
		}

		// Key-only rooms also count as used, which is why getEmptyRoomNum and getEmptyRoomCount
		// treat a count of 3 as full.
		int onlyCertCnt = 0;

		// Count the rooms that are in use
		for (int i = 0; i < 3; i++) {
			if (tokenInfoApdu[5 + 1 + i] != 0x00) {
				onlyCertCnt++;
			}
		}

		tokenInfoApdu[5] = (byte) onlyCertCnt;

		resp = sendAPDU(tokenInfoApdu, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("putCertInfo error : " + e.getMessage());
		}

	}

	/**
	 * Writes a 20-byte random value into the room's random record, whose P2 is the room plus 65
	 * (65, 66 or 67), and rejects other lengths. generateKeyPair stores the device's own random
	 * value here, and putCertAndKey the one from the decrypted key info.
	 */
	private void putVidRandom(int roomNumber, byte[] vidRandomBytes, int deviceMode) throws KSException {

		if (roomNumber < 0 || roomNumber > 2) {
			throw new KSException("putVidRandom error : room number is wrong");
		}

		if (vidRandomBytes.length != 20) {
			throw new KSException("putVidRandom error : vid random length is not 20");
		}

		byte[] apduData = new byte[5 + vidRandomBytes.length];
		byte[] resp = null;

		apduData[0] = (byte) 0x00;
		apduData[1] = (byte) 0xDA;
		apduData[2] = (byte) 0x01;
		apduData[3] = (byte) (roomNumber + 64 + 0x01);
		apduData[4] = (byte) vidRandomBytes.length;

		System.arraycopy(vidRandomBytes, 0, apduData, 5, vidRandomBytes.length);

		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("putVidRandom error : " + e.getMessage());
		}
	}

	/**
	 * Sends VERIFY_APDU from KSConst followed by the PIN bytes and records the outcome in the
	 * device's flag and in currentPin. The PIN must be exactly 8 characters; that check raises
	 * code -3000 without contacting the device.
	 */
	private void verifyPin(String pin, int deviceMode) throws KSException {
		if (pin == null || pin.length() != 8) {
			throw new KSException("verifyPin error : invalid PIN", -3000);
		}
		byte verifyPinApduData[] = new byte[VERIFY_APDU.length + pin.getBytes().length];

		System.arraycopy(VERIFY_APDU, 0, verifyPinApduData, 0, VERIFY_APDU.length);
		System.arraycopy(pin.getBytes(), 0, verifyPinApduData, VERIFY_APDU.length, pin.getBytes().length);

		byte[] resp = sendAPDU(verifyPinApduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			// A rejected PIN clears both the flag and the shared currentPin, and the exception
			// carries the error code KSErrorCase derives from the response.
			if (deviceMode == 2) {
				microSdPinVerified = 0;
				currentPin = null;
			} else if (deviceMode == 1) {
				usimPinVerified = 0;
				currentPin = null;
			}
			throw new KSException("verifyPin error : " + e.getMessage(), KSErrorCase.getErrorCode(resp));
		}

		// Success marks only the selected device as verified, but currentPin is shared and now
		// holds this PIN for either device.
		if (deviceMode == 2) {
			microSdPinVerified = 1;
			currentPin = pin;

		} else if (deviceMode == 1) {
			usimPinVerified = 1;
			currentPin = pin;
		}

	}

	/**
	 * Returns the response's data, everything before its two status bytes.
	 */
	private byte[] generateRdn(int deviceMode) throws KSException {
		byte[] apduData = new byte[] {};
		byte[] resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("generateRdn error : " + e.getMessage());
		}

		byte[] rdnBytes = new byte[resp.length - 2];
		System.arraycopy(resp, 0, rdnBytes, 0, (resp.length - 2));

		return rdnBytes;

	}

	/**
	 * Signs a T that the caller has already encoded: the type 1 padding is built here instead of
	 * by the KSPkcs1 encoder, and the block is then sent the same way as in pkcs1Sign.
	 */
	private byte[] pkcs1SignEx(byte[] src_bytes, int roomNumber, int deviceMode) throws KSException {

		if (src_bytes == null || src_bytes.length == 0) {
			throw new KSException("pkcs1SignEx error : T is null");
		}

		if (roomNumber > 2) {
			throw new KSException("pkcs1SignEx error : invalid room number");
		}

		if ((deviceMode == 2 && microSdPinVerified == 0)
				|| (deviceMode == 1 && usimPinVerified == 0)) {
			throw new KSException("pkcs1SignEx error : need verify PIN");
		}

		int nLen = getPubKey(roomNumber, deviceMode).length;
		int pkcs1HeaderSize = 1;

		if (nLen != 256 && nLen != 128) {
			throw new KSException("pkcs1SignEx error : invalid public key length");
		}

		// PKCS#1 v1.5 type 1 padding: 00 01 FF .. FF 00 T
		byte[] paddedData = new byte[nLen];
		paddedData[0] = (byte) 0x00;
		paddedData[1] = (byte) 0x01;

		int i;
		// Example for a 128-byte key and a 35-byte T: 0xFF fills indexes 2 to 91, index 92 gets
		// 0x00 and T occupies 93 to 127.
		for (i = 2; i < (paddedData.length - (src_bytes.length + pkcs1HeaderSize)); i++) {
			paddedData[i] = (byte) 0xff;
		}

		paddedData[i] = (byte) 0x00;
		System.arraycopy(src_bytes, 0, paddedData, (i + 1), src_bytes.length);

		byte[] apduData;
		byte[] resp;

		// Same split as pkcs1Sign: for 256 bytes the leading 0x00 goes in P2 and the remaining 255
		// bytes in the body.
		if (nLen == 256) { // RSA_2048_KEY_SIZE
			apduData = new byte[5 + (paddedData.length - 1)];
			apduData[0] = (byte) 0x90;
			apduData[1] = (byte) 0x2A;
			apduData[2] = (byte) (roomNumber + 1 + 16);
			apduData[3] = (byte) paddedData[0];
			apduData[4] = (byte) (paddedData.length - 1);
			System.arraycopy(paddedData, 1, apduData, 5, (paddedData.length - 1));
		} else if (nLen == 128) { // RSA_1024_KEY_SIZE
			apduData = new byte[5 + paddedData.length];
			apduData[0] = (byte) 0x90;
			apduData[1] = (byte) 0x2A;
			apduData[2] = (byte) (roomNumber + 1);
			apduData[3] = (byte) 0x00;
			apduData[4] = (byte) (paddedData.length);
			System.arraycopy(paddedData, 0, apduData, 5, (paddedData.length - 0));
		} else {
			throw new KSException("pkcs1SignEx error : invalid n length.");
		}

		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("pkcs1SignEx error : " + e.getMessage());
		}

		byte[] sigDataBytes = new byte[resp.length - 2];
		System.arraycopy(resp, 0, sigDataBytes, 0, (resp.length - 2));

		return sigDataBytes;
	}

	/**
	 * Splits a non-negative length into a high and a low byte for putCertLength, so 1202 becomes
	 * 0x04, 0xB2. putCertAndKey and putCert store the certificate size this way, and
	 * deleteCertAndKey stores 0.
	 */
	private void setCertLength(int roomNumber, int inputCertLen, int deviceMode) throws KSException {

		if (roomNumber < 0 || roomNumber > 2) {
			throw new KSException("putCertLen error : room number is wrong");
		}

		if (inputCertLen < 0) {
			throw new KSException("putCertLen error : cert length is less than zero");
		}

		byte[] certLenBytes = new byte[] { (byte) (inputCertLen / 256), (byte) (inputCertLen % 256) };

		putCertLength(roomNumber, certLenBytes, deviceMode);
	}

	/**
	 * Reads a room's certificate using the length from getCertLen; a length of 0 means the room
	 * holds no certificate. As a side effect, certInfo is replaced with this certificate, so the
	 * getCertInfo_ getters describe it.
	 */
	private byte[] getCert(int roomNumber, int deviceMode) throws KSException {
		if (roomNumber < 0 || roomNumber > 2) {
			throw new KSException("getCert error : room number is wrong");
		}

		int nCertLen = getCertLen(roomNumber, deviceMode);

		if (nCertLen == 0) {
			throw new KSException("getCert error : " + roomNumber + "'th room have no cert");
		}

		byte[] targetCert = readBinary(2, roomNumber, nCertLen, deviceMode);
		getCertInfosInit(targetCert);
		return targetCert;
	}

	/**
	 * Decrypts a 128 or 256-byte RSA block with the room's private key on the device and removes
	 * the EME-PKCS1-v1_5 padding here. The input length selects the command form, with the same P2
	 * split for 256 bytes as in pkcs1Sign.
	 */
	private byte[] prvDecode(byte[] src_bytes, int roomNumber, int deviceMode) throws KSException {

		if (src_bytes == null || src_bytes.length == 0) {
			throw new KSException("prvDecode error : src is null.");
		}

		if (src_bytes.length != 128 && src_bytes.length != 256) {
			throw new KSException("prvDecode error : invalid input src.");
		}

		if ((deviceMode == 2 && microSdPinVerified == 0)
				|| (deviceMode == 1 && usimPinVerified == 0)) {
			throw new KSException("prvDecode error : need verify PIN");
		}

		byte[] apduData;
		byte[] resp;

		if (src_bytes.length == 256) {
			apduData = new byte[5 + (src_bytes.length - 1)];
			apduData[0] = (byte) 0x90;
			apduData[1] = (byte) 0x2E;
			apduData[2] = (byte) (roomNumber + 16 + 1);
			apduData[3] = (byte) src_bytes[0];
			apduData[4] = (byte) (src_bytes.length - 1);
			System.arraycopy(src_bytes, 1, apduData, 5, (src_bytes.length - 1));
		} else {
			apduData = new byte[5 + (src_bytes.length)];
			apduData[0] = (byte) 0x90;
			apduData[1] = (byte) 0x2E;
			apduData[2] = (byte) (roomNumber + 1);
			apduData[3] = (byte) 0x00;
			apduData[4] = (byte) (src_bytes.length);
			System.arraycopy(src_bytes, 0, apduData, 5, src_bytes.length);
		}

		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("prvDecode error : " + e.getMessage());
		}

		// Skips the first response byte and the two status bytes, so a 130-byte response for a
		// 1024-bit key leaves 127 bytes, the k - 1 length the KSPkcs1 encoders also produce.
		byte[] packetToken = new byte[resp.length - 3];
		System.arraycopy(resp, 1, packetToken, 0, (resp.length - 3));

		KSPkcs1 pkcs1Dec = new KSPkcs1();

		return pkcs1Dec.EmePkcs1V15Decode(packetToken);
	}

	/**
	 * Returns the rooms whose status byte is 1 or 2, in ascending order. When the count byte is 0,
	 * or no room has those values, it throws with the exact message that putCertAndKey matches.
	 */
	private int[] getCertList(int deviceMode) throws KSException {
		byte[] resp;

		byte[] apduData = new byte[] {};
		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("getCertList error : " + e.getMessage());
		}

		int[] tempCertList = null;
		// The count byte also covers key-only rooms, so it is an upper bound on certificate rooms,
		// and the result is trimmed to realCertCnt.
		int tempCertCnt = resp[0];
		int realCertCnt = 0;

		if (tempCertCnt == 0) {
			throw new KSException("getCertList error : No room have a Cert.");
		} else {
			tempCertList = new int[tempCertCnt];
			for (int i = 0; i < 3; i++) {
				if ((resp[1 + i] == 1) || (resp[1 + i] == 2)) {
					tempCertList[realCertCnt++] = i;
				}
			}
			if (realCertCnt == 0) {
				throw new KSException("getCertList error : No room have a Cert.");
			}
		}

		int certList[] = new int[realCertCnt];
		System.arraycopy(tempCertList, 0, certList, 0, realCertCnt);

		return certList;
	}

	/**
	 * Counts the rooms with status 1 or 2 in the status record, returning 0 rather than throwing
	 * when there are none.
	 */
	private int getCertListCount(int deviceMode) throws KSException {
		byte[] resp;
		int realCertCnt = 0;
		
		byte[] apduData = new byte[] {(byte) 0x00, (byte) 0xCA, (byte) 0x01, (byte) 0x91, (byte) 0x05 };
		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("getCertList error : " + e.getMessage());
		}
		
		if(resp[0]==0){
			realCertCnt = 0;
		} else {
			for (int i = 0; i < 3; i++) {
				if ((resp[1 + i] == 1) || (resp[1 + i] == 2)) {
					realCertCnt++;
				}
			}
			if (realCertCnt == 0) {
				realCertCnt = 0;
			}
			
		}
		return realCertCnt;
	}

	/**
	 * Returns only the modulus from a room's public-key file: 128 bytes when the size byte is
	 * 0x20, 256 otherwise. 262 bytes, the 2048-bit layout size, are always read, and a first byte
	 * other than 0x01 means the room has no key.
	 */
	private byte[] getPubKey(int roomNumber, int deviceMode) throws KSException {
		if (roomNumber < 0 || roomNumber > 2) {
			throw new KSException("getPubKey error : room number is wrong");
		}

		int publicKeyLen = 262;
		int publicKeyOffset = 0;

		byte[] tokenBytes = readBinary(3, roomNumber, publicKeyLen, deviceMode);
		byte[] returnPublicKeyBytes = null;

		if (tokenBytes[0] != 0x01) {
			throw new KSException("getPubKey error : " + roomNumber + "'th room have no key");
		}

		if (tokenBytes[1] == (byte) 0x20) {
			returnPublicKeyBytes = new byte[128];
			System.arraycopy(tokenBytes, 2, returnPublicKeyBytes, publicKeyOffset, 128);
		} else {
			returnPublicKeyBytes = new byte[256];
			System.arraycopy(tokenBytes, 2, returnPublicKeyBytes, publicKeyOffset, 256);
		}

		return returnPublicKeyBytes;
	}

	/**
	 * Encrypts src_bytes with the room's public key: EME-PKCS1-v1_5 padding is built here to k - 1
	 * bytes, a leading zero completes the k-byte block, and the device performs the RSA operation.
	 * The result is the response without its status word.
	 */
	private byte[] pubEncode(byte[] src_bytes, int roomNumber, int deviceMode) throws KSException {
		if (src_bytes == null || src_bytes.length == 0) {
			throw new KSException("pubEncode error : src is null.");
		}

		if (roomNumber < 0 || roomNumber > 2) {
			throw new KSException("pubEncode error : invalid room number.");
		}

		if ((deviceMode == 2 && microSdPinVerified == 0)
				|| (deviceMode == 1 && usimPinVerified == 0)) {
			throw new KSException("pubEncode error : need verify PIN");
		}

		KSPkcs1 pkcs1Enc = new KSPkcs1();

		byte readKeyBuffer[] = getPubKey(roomNumber, deviceMode);

		byte encodedData[] = pkcs1Enc.EmePkcs1V15Encode(src_bytes, (readKeyBuffer.length - 0 - 1));

		byte paddedData[] = new byte[(readKeyBuffer.length - 0)];
		System.arraycopy(encodedData, 0, paddedData, (0 + 1), encodedData.length);

		byte[] apduData;
		byte[] resp;

		// 2048-bit blocks are split as in pkcs1Sign: the leading 0x00 goes in P2, the remaining
		// 255 bytes in the body.
		if (readKeyBuffer.length == 256) { // RSA_2048_KEY_SIZE
			apduData = new byte[5 + (paddedData.length - 1)];
			apduData[0] = (byte) 0x90;
			apduData[1] = (byte) 0x30;
			apduData[2] = (byte) (roomNumber + 1 + 16);
			apduData[3] = (byte) paddedData[0];
			apduData[4] = (byte) (paddedData.length - 1);
			System.arraycopy(paddedData, 1, apduData, 5, (paddedData.length - 1));
		} else if (readKeyBuffer.length == 128) { // RSA_1024_KEY_SIZE
			apduData = new byte[5 + paddedData.length];
			apduData[0] = (byte) 0x90;
			apduData[1] = (byte) 0x30;
			apduData[2] = (byte) (roomNumber + 1);
			apduData[3] = (byte) 0x00;
			apduData[4] = (byte) (paddedData.length);
			System.arraycopy(paddedData, 0, apduData, 5, (paddedData.length - 0));
		} else {
			throw new KSException("pubEncode error : invalid n length.");
		}

		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("pubEncode error : " + e.getMessage());
		}

		byte[] returnData = new byte[resp.length - 2];
		System.arraycopy(resp, 0, returnData, 0, resp.length - 2);

		return returnData;
	}

	/**
	 * Counts the room bytes equal to 0 in the status record; a count byte of 3 short-cuts to 0.
	 */
	private int getEmptyRoomCount(int deviceMode) throws KSException {
		byte[] resp;

		byte[] apduData = new byte[] { (byte) 0x00, (byte) 0xCA, (byte) 0x01, (byte) 0x91, (byte) 0x05 };
		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("getEmptyRoomCount error : " + e.getMessage());
		}

		int emptyRoomCnt = 0;

		if (resp[0] == 3) {
			emptyRoomCnt = 0;
		} else {
			for (int i = 0; i <= 2; i++) {
				if (resp[1 + i] == 0) {
					emptyRoomCnt++;
				}
			}
		}

		return emptyRoomCnt;
	}

	/**
	 * Stores only a certificate and its length in the given room, without touching the key files
	 * or the random record. It then sets the room status from the certificate's key: 2 for a
	 * 262-byte (2048-bit) public-key layout, 1 otherwise. The PIN must be verified.
	 */
	private void putCert(byte[] certDer, int roomNo, int deviceMode) throws KSException {
		if (certDer == null || certDer.length == 0) {
			throw new KSException("putCert error : cert is null");
		}

		if ((deviceMode == 2 && microSdPinVerified == 0)
				|| (deviceMode == 1 && usimPinVerified == 0)) {
			throw new KSException("putCert error : need verify PIN");
		}

		updateBinary(2, roomNo, certDer, deviceMode);

		setCertLength(roomNo, certDer.length, deviceMode);

		byte[] apduPublicKey = getApduPublicKey(certDer);
		if (apduPublicKey.length == 262) {
			putCertInfo(roomNo, 2, deviceMode);
		} else {
			putCertInfo(roomNo, 1, deviceMode);
		}
	}

	/**
	 * Returns the room's public key as a DER RSAPublicKey built around the stored modulus and
	 * exponent. The modulus always gets a leading 0x00 so it stays positive, and the exponent is
	 * always encoded as three bytes, the low three of its four stored bytes.
	 */
	private byte[] getPubKeyEx(int roomNumber, int deviceMode) throws KSException {

		if (roomNumber < 0 || roomNumber > 2) {
			throw new KSException("getPubKeyEX error : room number is wrong");
		}

		int publicKeyLen = 262;

		byte[] tokenBytes = readBinary(3, roomNumber, publicKeyLen, deviceMode);
		byte[] returnPublicKeyBytes = null;

		if (tokenBytes[0] != 0x01) {
			throw new KSException("getPubKeyEX error : " + roomNumber + "'th room have no key");
		}

		// DER RSAPublicKey: SEQUENCE { INTEGER n, INTEGER e (last 3 bytes of the stored exponent) }
		if (tokenBytes[1] == (byte) 0x20) { // RSA_1024_KEY_SIZE
			// INTEGER n is 02 81 81 plus 129 content bytes (132 bytes) and INTEGER e is 02 03 plus
			// 3 (5 bytes), so the SEQUENCE content is 137 = 0x89 and the whole key is 3 + 137 =
			// 140 bytes. The stored e starts at 2 + 128 = 130, so 131 to 133 are its low three
			// bytes.
			returnPublicKeyBytes = new byte[140];
			returnPublicKeyBytes[0] = (byte) 0x30;
			returnPublicKeyBytes[1] = (byte) 0x81;
			returnPublicKeyBytes[2] = (byte) 0x89;
			returnPublicKeyBytes[3] = (byte) 0x02;
			returnPublicKeyBytes[4] = (byte) 0x81;
			returnPublicKeyBytes[5] = (byte) 0x81;
			returnPublicKeyBytes[6] = (byte) 0x00;
			System.arraycopy(tokenBytes, 2, returnPublicKeyBytes, 7, 128);
			returnPublicKeyBytes[135] = (byte) 0x02;
			returnPublicKeyBytes[136] = (byte) 0x03;
			System.arraycopy(tokenBytes, 131, returnPublicKeyBytes, 137, 0x03);

		} else { // RSA_2048_KEY_SIZE
			// The same arithmetic for 2048 bits: 4 + 257 for n plus 5 for e gives 266 = 0x010A,
			// the whole key is 4 + 266 = 270 bytes, and e's low three bytes sit at 259 to 261,
			// after the 2-byte header and the 256-byte modulus.
			returnPublicKeyBytes = new byte[270];
			returnPublicKeyBytes[0] = (byte) 0x30;
			returnPublicKeyBytes[1] = (byte) 0x82;
			returnPublicKeyBytes[2] = (byte) 0x01;
			returnPublicKeyBytes[3] = (byte) 0x0A;
			returnPublicKeyBytes[4] = (byte) 0x02;
			returnPublicKeyBytes[5] = (byte) 0x82;
			returnPublicKeyBytes[6] = (byte) 0x01;
			returnPublicKeyBytes[7] = (byte) 0x01;
			returnPublicKeyBytes[8] = (byte) 0x00;
			System.arraycopy(tokenBytes, 2, returnPublicKeyBytes, 9, 256);
			returnPublicKeyBytes[265] = (byte) 0x02;
			returnPublicKeyBytes[266] = (byte) 0x03;
			System.arraycopy(tokenBytes, 259, returnPublicKeyBytes, 267, 3);
		}

		return returnPublicKeyBytes;
	}

	/**
	 * Returns the lowest room whose status byte is 0; a count byte of 3 means every room is in
	 * use, and the method throws.
	 */
	private int getEmptyRoomNum(int deviceMode) throws KSException {
		byte[] resp;

		byte[] apduData = new byte[] { (byte) 0x00, (byte) 0xCA, (byte) 0x01, (byte) 0x91, (byte) 0x04 };
		// Le ends up as 0x05, the same five-byte status-record read that putCertInfo and the count
		// methods use.
		apduData[4] = (byte) 0x05;

		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("getEmptyRoomNum error : " + e.getMessage());
		}

		if (resp[0] == 0x03) {
			throw new KSException("getEmptyRoomNum error : No empty room.");
		} else {
			for (int i = 0; i < 3; i++) {
				if (resp[1 + i] == 0) {
					return i;
				}
			}
			return 0;
		}
	}

	/**
	 * Returns the 20 data bytes of the device's response; any other data length throws before
	 * copying.
	 */
	private byte[] getVidRandom(int roomNumber, int deviceMode) throws KSException {

		if (roomNumber < 0 || roomNumber > 2) {
			throw new KSException("getVidRandom error : room number is wrong");
		}

		byte[] apduData = new byte[] {};
		byte[] resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("getVidRandom error : " + e.getMessage());
		}

		byte[] vidRandomBytes = new byte[resp.length - 2];

		if (vidRandomBytes.length != 20) {
			throw new KSException("getVidRandom error : Vid Random length is not 20");
		}

		System.arraycopy(resp, 0, vidRandomBytes, 0, (vidRandomBytes.length));
		return vidRandomBytes;
	}

	/**
	 * Replaces a room's random record with the random value of the most recently decrypted key
	 * info, so it must follow getApduPrivateKey for the same key.
	 */
	private void resetVidRandom(int roomNumber, int deviceMode) throws KSException {
		if (roomNumber < 0 || roomNumber > 2) {
			throw new KSException("putVidRandom error : room number is wrong");
		}
		putVidRandom(roomNumber, getKeyInfoRandom(), deviceMode);
	}

	/**
	 * Like getCertList but for status 3 or 4, the states generateKeyPair leaves; throws when the
	 * count byte is 0 or no room matches.
	 */
	private int[] getKeyOnlyList(int deviceMode) throws KSException {
		byte[] resp;

		byte[] apduData = new byte[] { (byte) 0x00, (byte) 0xCA, (byte) 0x01, (byte) 0x91, (byte) 0x04 };
		apduData[4] = (byte) 0x05;

		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("getKeyOnlyList error : " + e.getMessage());
		}

		int[] tmpKeyOnlyList = null;
		int tmpKeyOnlyCnt = resp[0];
		int realKeyOnlyCnt = 0;

		if (tmpKeyOnlyCnt == 0) {
			throw new KSException("getKeyOnlyList error : All room is empty");
		} else {
			tmpKeyOnlyList = new int[tmpKeyOnlyCnt];
			for (int i = 0; i < 3; i++) {
				if ((resp[1 + i] == 3) || (resp[1 + i] == 4)) {
					tmpKeyOnlyList[realKeyOnlyCnt++] = i;
				}
			}
			if (realKeyOnlyCnt == 0) {
				throw new KSException("getKeyOnlyList error : No room have only Key");
			}
		}

		int[] KeyOnlyList = new int[realKeyOnlyCnt];
		System.arraycopy(tmpKeyOnlyList, 0, KeyOnlyList, 0, realKeyOnlyCnt);
		return KeyOnlyList;
	}

	/**
	 * Maps a room and file type to the one-byte identifier that the first read or write command
	 * carries in P1, taking the row by room and the column by fileType.
	 */
	private byte selectFileId(int fileType, int roomNumber) throws KSException {
		if ((fileType != 0 && fileType != 1 && fileType != 2 && fileType != 3)) {
			throw new KSException("selectFileID error : invalid type");
		}

		if (roomNumber > 2) {
			throw new KSException("selectFileID error : invalid room number");
		}

		byte f[][] = {
				{ (byte) 0x81, (byte) 0x82, (byte) 0x83, (byte) 0x84 },
				{ (byte) 0x85, (byte) 0x86, (byte) 0x87, (byte) 0x88 },
				{ (byte) 0x89, (byte) 0x8A, (byte) 0x8B, (byte) 0x8C },
				{ (byte) 0x8D, (byte) 0x8E, (byte) 0x8F, (byte) 0x90 },
				{ (byte) 0x91, (byte) 0x92, (byte) 0x93, (byte) 0x94 },
				{ (byte) 0x95, (byte) 0x96, (byte) 0x97, (byte) 0x98 },
				{ (byte) 0x99, (byte) 0x9A, (byte) 0x9B, (byte) 0x9C },
				{ (byte) 0x9D, (byte) 0x9E, (byte) 0x9F, (byte) 0xA0 },
				{ (byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4 },
				{ (byte) 0xA5, (byte) 0xA6, (byte) 0xA7, (byte) 0xA8 } };

		return f[roomNumber][fileType];
	}

	/**
	 * Counts the rooms with status 3 or 4, returning 0 instead of throwing when there are none;
	 * its error messages reuse the getKeyOnlyList prefix.
	 */
	private int getKeyOnlyListCount(int deviceMode) throws KSException {
		byte[] resp;

		byte[] apduData = new byte[] { (byte) 0x00, (byte) 0xCA, (byte) 0x01, (byte) 0x91, (byte) 0x04 };
		apduData[4] = (byte) 0x05;

		resp = sendAPDU(apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("getKeyOnlyList error : " + e.getMessage());
		}

		
		int realKeyOnlyCnt = 0;

		if (resp[0] == 0) {
			realKeyOnlyCnt = 0;
		} else {
			for (int i = 0; i < 3; i++) {
				if ((resp[1 + i] == 3) || (resp[1 + i] == 4)) {
					realKeyOnlyCnt++;
				}
			}
		}

		return realKeyOnlyCnt;
	}

	/**
	 * For the microSD element, creates the bridge once and then runs drive listing, SD info read,
	 * SD control, element connection, session opening and DF selection in that order, ending with
	 * the PIN unverified. For the USIM it only checks that USIM_initialize supplied a channel
	 * (code -1002 otherwise) and clears the flag.
	 */
	private void initializeDevice(int deviceMode) throws KSException {
		if (deviceMode == 2) {
			if (microSdChannel == null) {
				microSdChannel = new MicroSdSeBridge();
			}
			
			
			microSdChannel.getDriveList();
			
			
			microSdChannel.readSdInfo();
			microSdChannel.sdControl();
			microSdChannel.connectSe();
	
		
			microSdChannel.openSession();
			// selectDf is the first command sent through the bridge once the session is open.
			selectDf(2);
			microSdPinVerified = 0;
		} else if (deviceMode == 1) {
			if (usimChannel == null) {
				throw new KSException("initialize error : usim is not created", -1002);
			}
			usimPinVerified = 0;
		}
	}

	/**
	 * Sends SELECT_APDU from KSConst; a failure carries the error code KSErrorCase derives from
	 * the response.
	 */
	private void selectDf(int deviceMode) throws KSException {
		byte[] resp = sendAPDU(SELECT_APDU, deviceMode);

		try {
			KSErrorCase.checkResponseCode(resp);
		} catch (KSException e) {
			throw new KSException("selectDF error : " + e.getMessage(), KSErrorCase.getErrorCode(resp));
		}
	}

	/**
	 * Builds the unblock command from a value RSA-decrypted with a private key recovered from
	 * encrypted PKCS#8 data held in this method, and sends it as 90 14 00 00 with Lc equal to that
	 * value's length.
	 */
	private void unblockPinWithKey(int deviceMode) throws KSException {
		// Encrypted PKCS#8 private key used to decrypt the unblock code (placeholder)
		byte[] kat_privateKey = new byte[724];
		byte[] kat_decryptPin = new byte[] {};
		KSPrivateKeyInfo kat_privateKeyInfo = new KSPkcs8Util().dEncryptedPrivateKeyInfo(kat_privateKey,
				"PLACEHOLDER_PASSWORD".getBytes());
		KSPkcs1PrivateKey kat_rsaPrivateKey = new KSPkcs1PrivateKey(kat_privateKeyInfo.getDerPrivateKey());
		byte[] kat_binaryPin = new KSPkcs1().RsaesPkcs1V15Decrypt(kat_rsaPrivateKey, kat_decryptPin);
		byte[] kat_apduData = new byte[5 + kat_binaryPin.length];

		kat_apduData[0] = (byte) 0x90;
		kat_apduData[1] = (byte) 0x14;
		kat_apduData[2] = (byte) 0x00;
		kat_apduData[3] = (byte) 0x00;
		kat_apduData[4] = (byte) (kat_binaryPin.length);
		System.arraycopy(kat_binaryPin, 0, kat_apduData, 5, (kat_binaryPin.length));
		byte[] kat_resp = sendAPDU(kat_apduData, deviceMode);

		try {
			KSErrorCase.checkResponseCode(kat_resp);
		} catch (KSException e) {
			throw new KSException("unblockPin error : " + e.getMessage());
		}
	}

	/**
	 * MSD_ wrappers fix deviceMode 2 and hold the static lock for the whole operation, so their
	 * APDU sequences are not interleaved with another locked caller's.
	 */
	public void MSD_changePin(String newPin) throws KSException {
		synchronized(lock){changePin(newPin, 2);}		
	}

	public void MSD_deleteCertAndKey(int roomNumber) throws KSException {
		synchronized(lock){deleteCertAndKey(roomNumber, 2);}		
	}

	public void MSD_finalize() throws KSException {
		synchronized(lock){finalizeDevice(2);}		
	}

	/**
	 * 0x10001 is 65537; key type 1, so the room ends with status 3.
	 */
	public int MSD_generateKeyPair1024() throws KSException {		
		synchronized(lock){return generateKeyPair(1, 0x10001, 2);}
	}

	public byte[] MSD_getCert(int roomNumber) throws KSException {		
		synchronized(lock){return getCert(roomNumber, 2);}
		
	}

	public int[] MSD_getCertList() throws KSException {
		synchronized(lock){return getCertList(2);}
	}

	public int[] MSD_getKeyOnlyList() throws KSException {
		synchronized(lock){return getKeyOnlyList(2);}	
	}

	/**
	 * Returns the DER RSAPublicKey form of the room's key rather than the raw modulus.
	 */
	public byte[] MSD_getPubKeyEX(int roomNumber) throws KSException {
		synchronized(lock){return getPubKeyEx(roomNumber, 2);}
	}

	public byte[] MSD_getVidRandom(int roomNumber) throws KSException {		
		synchronized(lock){return getVidRandom(roomNumber, 2);}
	}

	public void MSD_initialize() throws KSException {
		synchronized(lock){initializeDevice(2);}		
	}

	/**
	 * Hands certificate issuance to KSCmp for the microSD mode and passes this object to it; the
	 * static lock is held throughout and, being reentrant, does not block calls from the same
	 * thread back into this object.
	 */
	public int MSD_issueCert(int policyID_etri, String ldapServerURL, int ldapServerPort,
			String userNameForAuthor, String pwdOrTransferPwd, int hashAlg) throws KSException {
		synchronized(lock){
			KSCmp cmp = new KSCmp(2);
			cmp.setHashAlg(hashAlg);
			return cmp.issue(this, policyID_etri, ldapServerURL, ldapServerPort, userNameForAuthor, pwdOrTransferPwd);
		}
	}

	/**
	 * Clears only the microSD flag, but also the shared currentPin, so a later USIM_connect no
	 * longer verifies the USIM PIN again.
	 */
	public void MSD_logout() {
		synchronized(lock){
			microSdPinVerified = 0;
			currentPin = null;
			}		
	}

	public byte[] MSD_pkcs1Sign(byte[] data, int roomNumber) throws KSException {
		synchronized(lock){return pkcs1Sign(data, roomNumber, 2);}
	}

	public byte[] MSD_pkcs1SignEx(byte[] data, int roomNumber) throws KSException {		
		synchronized(lock){return pkcs1SignEx(data, roomNumber, 2);}
	}

	public byte[] MSD_prvDecode(byte[] data, int roomNumber) throws KSException {		
		synchronized(lock){return prvDecode(data, roomNumber, 2);}
	}

	public byte[] MSD_pubEncode(byte[] data, int roomNumber) throws KSException {		
		synchronized(lock){return pubEncode(data, roomNumber, 2);}
	}

	public void MSD_putCert(byte[] certDer, int roomNumber) throws KSException {		
		synchronized(lock){putCert(certDer, roomNumber, 2);}
	}

	/**
	 * Returns the room in which the certificate and key were stored.
	 */
	public int MSD_putCertAndKey(byte[] certDer, byte[] privateKeyInfo, String pwd) throws KSException {
		synchronized(lock){return putCertAndKey(certDer, privateKeyInfo, pwd, 2);}
	}

	public void MSD_putVidRandom(int roomNumber, byte[] responseBytes) throws KSException {		
		synchronized(lock){putVidRandom(roomNumber, responseBytes, 2);}
	}

	/**
	 * Not synchronized; putCertAndKey reads the flag on its next call.
	 */
	public void MSD_setAllowDuplicateCert() {
		microSdAllowDuplicateCert = true;		
	}

	public void MSD_setProhibitDuplicateCert() {
		microSdAllowDuplicateCert = false;		
	}

	public void MSD_unblockPin() throws KSException {		
		synchronized(lock){unblockPinWithKey(2);}
	}

	/**
	 * Passes the room, policy and server settings to KSCmp.updateCert together with this object
	 * and the chosen hash algorithm.
	 */
	public int MSD_updateCert(int roomNumber, int policyID_etri, String ldapServerURL, int ldapServerPort,
			String pwdOrTransferPwd, int hashAlg) throws KSException {
		synchronized(lock){
		KSCmp cmp = new KSCmp(2);
		cmp.setHashAlg(hashAlg);
		return cmp.updateCert(this, roomNumber, policyID_etri, ldapServerURL, ldapServerPort);
		}
	}

	public void MSD_verifyPin(String pin) throws KSException {		
		synchronized(lock){verifyPin(pin, 2);}
	}

	/********************************************************************************************/
	public byte[] USIM_TEST_readBinary(int readBinaryLen) throws KSException {
		// Reads readBinaryLen bytes of room 0's certificate file on the USIM; readBinary takes the
		// lock itself.
		return readBinary(2, 0, readBinaryLen, 1);
	}

	/**
	 * Writes to room 0's certificate file on the USIM without updating its length or status
	 * records.
	 */
	public void USIM_TEST_updateBinary(byte[] responseBytes) throws KSException {
		updateBinary(2, 0, responseBytes, 1);
	}

	/**
	 * USIM_ wrappers mirror the MSD_ ones with deviceMode 1.
	 */
	public void USIM_changePin(String newPin) throws KSException {
		synchronized(lock){changePin(newPin, 1);}
	}

	/**
	 * Reopens the USIM channel and selects the DF again; when the USIM was verified and a PIN is
	 * remembered, that PIN is verified on the new connection, and a rejection there clears both
	 * through verifyPin.
	 */
	public void USIM_connect() throws KSException {
		synchronized(lock){
		if (usimChannel == null){
			throw new KSException("usim is null-1002");
		}
			
		usimChannel.connect();
		selectDf(1);			
		if (usimPinVerified == 1 && currentPin != null) {
			verifyPin(currentPin, 1);
		}
		}
	}

	public void USIM_deleteCertAndKey(int roomNumber) throws KSException {
		synchronized(lock){deleteCertAndKey(roomNumber, 1);}		
	}

	/**
	 * Closes the channel but keeps usimChannel and usimPinVerified, so USIM_connect can reconnect
	 * and verify again; finalize drops the channel instead.
	 */
	public void USIM_disconnect() throws KSException {
		synchronized(lock){
		if (usimChannel == null){
			throw new KSException("usim is null-1002");
		}
		
		usimChannel.disconnect();
		}	
	}

	public void USIM_finalize() throws KSException {
		synchronized(lock){finalizeDevice(1);};		
	}

	public int USIM_generateKeyPair1024() throws KSException {
		synchronized(lock){return generateKeyPair(1, 0x10001, 1);}
	}

	public byte[] USIM_getCert(int roomNumber) throws KSException {
		synchronized(lock){return getCert(roomNumber, 1);}
	}

	public int[] USIM_getCertList() throws KSException {
		synchronized(lock){return getCertList(1);}
	}

	/**
	 * The count variants return 0 where the list variants throw.
	 */
	public int USIM_getCertListCount() throws KSException {
		synchronized(lock){return getCertListCount(1);}
	}

	public int USIM_getEmptyRoomCount() throws KSException {
		synchronized(lock){return getEmptyRoomCount(1);}
	}

	public int[] USIM_getKeyOnlyList() throws KSException {
		synchronized(lock){return getKeyOnlyList(1);}
	}

	public int USIM_getKeyOnlyListCount() throws KSException {
		synchronized(lock){return getKeyOnlyListCount(1);}
	}

	public byte[] USIM_getPubKey(int roomNumber) throws KSException {
		synchronized(lock){return getPubKey(roomNumber, 1);}
	}

	public byte[] USIM_getPubKeyEX(int roomNumber) throws KSException {
		synchronized(lock){return getPubKeyEx(roomNumber, 1);}
	}

	public byte[] USIM_getVidRandom(int roomNumber) throws KSException {
		synchronized(lock){return getVidRandom(roomNumber, 1);}
	}

	/**
	 * Wraps the given SEIO in a new SeioCardChannel, replacing any earlier channel, and clears the
	 * USIM's PIN state; a null SEIO raises code -1001.
	 */
	public void USIM_initialize(SEIO seio) throws KSException {
		synchronized(lock){
		if (seio == null){
			throw new KSException("seio is null", -1001);
		}
		usimChannel = new SeioCardChannel(seio);
		initializeDevice(1);
		}
	}

	public int USIM_issueCert(int policyID_etri, String ldapServerURL, int ldapServerPort,
			String userNameForAuthor, String pwdOrTransferPwd, int hashAlg) throws KSException {
		synchronized(lock){
			KSCmp cmp = new KSCmp(1);
			cmp.setHashAlg(hashAlg);
			return cmp.issue(this, policyID_etri, ldapServerURL, ldapServerPort, userNameForAuthor, pwdOrTransferPwd);
			}
	}

	/**
	 * Clears the USIM flag and the shared currentPin, which the microSD side also uses.
	 */
	public void USIM_logout() {
		synchronized(lock){
			usimPinVerified = 0;
			currentPin = null;
			}
	}

	public byte[] USIM_pkcs1Sign(byte[] data, int roomNumber) throws KSException {
		synchronized(lock){return pkcs1Sign(data, roomNumber, 1);}
	}

	public byte[] USIM_pkcs1SignEx(byte[] data, int roomNumber) throws KSException {
		synchronized(lock){return pkcs1SignEx(data, roomNumber, 1);}
	}

	public byte[] USIM_prvDecode(byte[] data, int roomNumber) throws KSException {
		synchronized(lock){return prvDecode(data, roomNumber, 1);}
	}

	public void USIM_putCert(byte[] certDer, int roomNumber) throws KSException {
		synchronized(lock){putCert(certDer, roomNumber, 1);}
	}

	public int USIM_putCertAndKey(byte[] certDer, byte[] privateKeyInfo, String pwd) throws KSException {
		synchronized(lock){return putCertAndKey(certDer, privateKeyInfo, pwd, 1);}
	}

	public void USIM_putVidRandom(int roomNumber, byte[] vidRandom) throws KSException {
		synchronized(lock){putVidRandom(roomNumber, vidRandom, 1);}
	}

	public void USIM_setAllowDuplicateCert() {
		usimAllowDuplicateCert = true;
	}

	public void USIM_setProhibitDuplicateCert() {
		usimAllowDuplicateCert = false;		
	}

	public void USIM_unblockPin() throws KSException {
		synchronized(lock){unblockPinWithKey(1);}
	}

	public int USIM_updateCert(int roomNumber, int policyID_etri, String ldapServerURL, int ldapServerPort,
			String pwdOrTransferPwd, int hashAlg) throws KSException {
		synchronized(lock){
		KSCmp cmp = new KSCmp(1);
		cmp.setHashAlg(hashAlg);
		return cmp.updateCert(this, roomNumber, policyID_etri, ldapServerURL, ldapServerPort);
		}
	}

	public void USIM_verifyPin(String pin) throws KSException {
		synchronized(lock){verifyPin(pin, 1);}
	}
	
	/**
	 * Returns the USIM channel's answer-to-reset without taking the lock.
	 */
	public byte[] getAtr() throws KSException{		
		return usimChannel.getAtr();
		
	}
	
	/**
	 * These getters describe certInfo, the certificate from the last getCert or getCertInfosInit;
	 * checked parsing exceptions are rethrown as KSException named after the getter.
	 */
	public String getCertInfo_IssuerDn() throws KSException {
		try {
			return certInfo.getIssuerDn();
		} catch (UnsupportedEncodingException e) {
			throw new KSException("getCertInfo_IssuerDn error : " + e.getMessage());
		}
	}

	public String getCertInfo_NotAfter() throws KSException {
		try {
			return certInfo.getNotAfter();
		} catch (ParseException e) {
			throw new KSException("getCertInfo_NotAfter error : " + e.getMessage());
		}
	}

	public String getCertInfo_NotBefore() throws KSException {
		try {
			return certInfo.getNotBefore();
		} catch (ParseException e) {
			throw new KSException("getCertInfo_NotBefore error : " + e.getMessage());
		}
	}

	public String getCertInfo_SerialNumber() {
		return certInfo.getSerialNumberInt();
	}

	public String getCertInfo_SignatureAlgorithm() {
		return certInfo.getSignatureAlgorithm();
	}

	public String getCertInfo_SubjectDn() throws KSException {
		try {
			return certInfo.getSubjectDn();
		} catch (UnsupportedEncodingException e) {
			throw new KSException("getCertInfo_SubjectDn error : " + e.getMessage());
		}
	}

	public String getCertInfo_Version() {
		return certInfo.getVersion();
	}

	/**
	 * Parses cert into certInfo; getCert calls this on every read.
	 */
	public void getCertInfosInit(byte[] cert) throws KSException {
		certInfo = new KSX509Util(cert);
	}

	/**
	 * Public and lock-holding; returns the first two response bytes as an unsigned big-endian
	 * number. (b + 256) % 256 turns a signed byte into 0 to 255, so 0x04, 0xB2 gives 4 * 256 + 178
	 * = 1202.
	 */
	public int getCertLen(int roomNumber, int deviceMode) throws KSException {
		synchronized (lock) {
			if (roomNumber < 0 || roomNumber > 2) {
				throw new KSException("getCertLen error : room number is wrong");
			}

			byte[] apduData = new byte[] {};
			byte[] resp = null;

			resp = sendAPDU(apduData, deviceMode);

			try {
				KSErrorCase.checkResponseCode(resp);
			} catch (KSException e) {
				throw new KSException("getCertLen error : " + e.getMessage());
			}

			return ((resp[0] + 256) % 256) * 256 + ((resp[1] + 256) % 256);
		}
	}

	public String getVersion() {
		return KSVersion.getVersion();
	}

	/**
	 * Routes a command to the microSD bridge for mode 2 or to the USIM channel for mode 1 and
	 * returns the raw response with its status word. Any other mode throws, as does a mode whose
	 * channel is null. The status is not checked here, so callers run
	 * KSErrorCase.checkResponseCode themselves.
	 */
	public byte[] sendAPDU(byte[] apduData, int deviceMode) throws KSException {
		
		synchronized(lock){
		byte[] resp = null;
		if (deviceMode == 2) {
			if (microSdChannel == null) {
				throw new KSException("sendAPDU error : MicroSD is not initialized");
			}
			
			resp = microSdChannel.transmitApdu(apduData);
		} else if (deviceMode == 1) {
			if (usimChannel == null) {
				throw new KSException("sendAPDU error : USIM is not initialized");
			}
			resp = usimChannel.sendApdu(apduData);
		} else {
			throw new KSException("sendAPDU error : deviceMode must be DEVICE_MODE_MICROSD(1) or DEVICE_MODE_USIM(2)");
		}
		return resp;
		}
	}
}
