/*
 * Decrypts an RSA-wrapped session key with a private key that is held on a PKCS#11 token and found
 * by its label. Each instance only stores slot, library path, PIN and label. decrypt obtains the
 * shared InitializedPKCS11 singleton and copies its token and logged-in session into fields. It
 * then finds the key through that shared session with loadKeyBlob, and opens a short-lived session
 * of its own for the RSA decryption, which it closes afterwards. loadKeyBlob and encrypt read the
 * session and token fields, which only decrypt assigns, so decrypt must run first on the same
 * instance.
 */
package com.lordara.inibase.util;

import lombok.SneakyThrows;

import com.lordara.core.INISAFECore;
import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.Info;
import com.lordara.pkcs.pkcs11.Mechanism;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.SessionInfo;
import com.lordara.pkcs.pkcs11.Slot;
import com.lordara.pkcs.pkcs11.SlotInfo;
import com.lordara.pkcs.pkcs11.Token;
import com.lordara.pkcs.pkcs11.TokenInfo;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;
import com.lordara.pki.util.Base64Util;

import java.io.Serializable;

public class ReadKeyBlob implements Serializable {

	static {
		INISAFECore.CoreLogger(4, "[ReadKeyBlob] VERSION 2.3.1 DATE 2009/05/28");
	}
	private int slotNum = 0;
	private String libName = null;
	private String pinNum = null;
	/**
	 * This field is static and holds the key most recently loaded. Each decrypt looks up the key
	 * for its own instance's label.
	 */
	private static PrivateKey privateKey = null;
	private Token  token = null;
	private Session session = null;
	/**
	 * Never changed in this class, so every decrypt prints device, slot, token and session details
	 * to standard output before doing its work.
	 */
	private boolean debug = true;
	private String label;

	/**
	 * The label defaults to "lordara".
	 */
	public ReadKeyBlob(int slotNum, String libName, String pinNum) {
		this(slotNum,libName,pinNum,"lordara");
	}

	public ReadKeyBlob(int slotNum, String libName, String pinNum, String label) {
		INISAFECore.CoreLogger(4, "[ReadKeyBlob] VERSION 2.3.1 DATE 2009/05/28");
		INISAFECore.CoreLogger(4, "[ReadKeyBlob] ReadKeyBlob.constructor start : slotNum [" + slotNum + "], , libName [" 
				+ libName + "], , pinNum [****], , label [" + label + "]");
		try {
			this.label = label;
			this.slotNum = slotNum;
			this.libName = libName;
			this.pinNum = pinNum;
		} catch ( Exception e ) {
			e.printStackTrace();
			throw e;
		}
	}

	@SneakyThrows
	public byte[] decrypt(byte[] encSessionKey) throws PKCS11Exception {
		INISAFECore.CoreLogger(4, "[ReadKeyBlob] ReadKeyBlob.decrypt start_____!!");
		INISAFECore.CoreLogger(4, "[ReadKeyBlob] encrypt session-key parameter [" + new String(Base64Util.encode(encSessionKey)) + "]");
		// This object's slot, library and PIN take effect only if no singleton exists yet;
		// otherwise the first creator's settings are used and these values are ignored.
		InitializedPKCS11 iToken = InitializedPKCS11.getInstance(libName, slotNum, pinNum);
		Device device = iToken.getDevice();
		if(debug){
			Info deviceInfo = device.getInfo();
			System.out.println("\tDeviceInfo ManufacturerID=" + deviceInfo.getManufacturerID() + ", Description=" + deviceInfo.getDescription() + ", toString=[" + deviceInfo.toString() + "]");
		}  
		Slot slots[] = iToken.getSlots();
		if(debug){
			for(int i = 0; i < slots.length; i++) {
				SlotInfo slotInfo = slots[i].getSlotInfo();
				System.out.println("\tSlotInfo SlotID=" + slots[i].getSlotID() + ", Flags=" + slotInfo.getFlags() + ", ManufacturerID=" + slotInfo.getManufacturerID() + ", Description=" + slotInfo.getSlotDescription() + ", isHardwareSlot=" + slotInfo.isHardwareSlot() + ", isTokenPresent=" + slotInfo.isRemovable() + ( slotInfo.isTokenPresent() ) + ", toString=" +  slotInfo.toString());
			}
		}
		// token and session are stored in fields here because loadKeyBlob and encrypt read them
		// from these fields rather than from the singleton.
		token = iToken.getToken();
		if(debug){
			TokenInfo tokenInfo = token.getTokenInfo();
			System.out.println("\tTokenInfo Label=" + tokenInfo.getLabel() + ", ManufacturerID=" + tokenInfo.getManufacturerID() + ", MaxPINLen=" + tokenInfo.getMaxPINLen()
					+ ", MaxRWSessionCount=" + tokenInfo.getMaxRWSessionCount() + ", MaxSessionCount=" + tokenInfo.getMaxSessionCount() + ", MinPINLen=" + tokenInfo.getMinPINLen() + ", Model=" + tokenInfo.getModel()
					+ ", RWSessionCount=" + tokenInfo.getRWSessionCount() + ", SerialNumber=" + tokenInfo.getSerialNumber() + ", SessionCount=" + tokenInfo.getSessionCount() + ", UTCTime=" + tokenInfo.getUTCTime());
		} 
		session = iToken.getSession();
		if(debug){
			SessionInfo sessionInfo = session.getSessionInfo();
			System.out.println("\tSessionInfo DeviceError=" + sessionInfo.getDeviceError() + ", Flags=" + sessionInfo.getFlags() + ", SlotID=" + sessionInfo.getSlotID() + ", State=" + sessionInfo.getState());
		}

		INISAFECore.CoreLogger(4, "\tFindPrivateKey loadKeyBlob ... ");
		// The key is looked up on every call for this instance's label.
		PrivateKey labelKey = loadKeyBlob(label);
		// Only the static copy is shared between instances; decryptInit below uses the local
		// labelKey from this call's own lookup.
		privateKey = labelKey;
		INISAFECore.CoreLogger(4, "[ReadKeyBlob] ReadKeyBlob.constructor end\n");

		Session ownSession = null; 
		byte[] decSessionKey = null;
		try {
			INISAFECore.CoreLogger(4, "\ttoken.opendSession ... start");
			// The new session is on the same token, so it shares the login made through the
			// singleton's session and can use the private key found through that session.
			ownSession = token.openSession(true, true);
			INISAFECore.CoreLogger(4, "\tsession.decryptInit ... start");
			// RSA_PKCS is PKCS#1 v1.5 padding, so encSessionKey must be exactly one modulus long;
			// for example, a 2048-bit key needs a 256-byte input, and the result is the unpadded
			// key bytes.
			ownSession.decryptInit(Mechanism.RSA_PKCS, labelKey);
			INISAFECore.CoreLogger(4, "\tsession.decrypt ... start");
			decSessionKey = ownSession.decrypt(encSessionKey);
			INISAFECore.CoreLogger(4, "[ReadKeyBlob] ReadKeyBlob.decrypt end");
			INISAFECore.CoreLogger(4, "[ReadKeyBlob] decSessionKey :: " + decSessionKey);
		} catch ( PKCS11Exception ee ) {
			ee.printStackTrace();
			// The exception is printed and rethrown, and the finally block still closes
			// ownSession.
			throw ee;
		} finally {
			if ( ownSession != null ) {
				try {
					// A failure to close is only printed, so it does not replace the decrypted
					// result or the exception already in flight.
					ownSession.close();
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		}

		return decSessionKey;
	}

	/**
	 * Needs token to have been set by an earlier decrypt on this instance. The session opened here
	 * is closed in finally whether encrypt returns or throws.
	 */
	public byte[] encrypt(byte[] ee) throws PKCS11Exception {

		Session ownSession = null;
		try {
			ownSession = token.openSession(true, true);
			return ownSession.encrypt(ee);
		} catch ( PKCS11Exception ee1 ) {
			ee1.printStackTrace();
			throw ee1;
		} finally {
			if ( ownSession != null ) {
				try {
					ownSession.close();
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uses the fixed default label, not this instance's label field.
	 */
	public PrivateKey loadKeyBlob() throws PKCS11Exception    {
		return loadKeyBlob("lordara");
	}   

	/**
	 * The search appends a carriage return to the label, so "lordara" is matched as "lordara\r".
	 * Only private objects match, at most 50 are fetched, and the first one returned is used.
	 */
	public PrivateKey loadKeyBlob(String label) throws PKCS11Exception    {
		INISAFECore.CoreLogger(4, "[ReadKeyBlob] ReadKeyBlob.loadKeyBlob start");
		INISAFECore.CoreLogger(4, "[ReadKeyBlob] ReadKeyBlob.loadKeyBlob label: " + (label+"\r"));
		try {
			PrivateKey template1 = new PrivateKey();
			template1.setLabel(label+"\r");
			
			template1.setPrivateObject(true);
			INISAFECore.CoreLogger(4, "\tReadKeyBlob.loadKeyBlob :: PrivateKey create ok");

			// Find the object
			INISAFECore.CoreLogger(4, "\tReadKeyBlob.loadKeyBlob :: Session finding start");
			INISAFECore.CoreLogger(4, "\tsession :: " + session);
			// Uses the shared logged-in session that decrypt assigned. Private objects are only
			// visible to a session after login, which the InitializedPKCS11 constructor performs.
			session.findObjectsInit(template1);
			PKCS11Object[] privKeys = session.findObjects(50L);
			// Init, find and Final must run in this order on one session, and no other search can
			// start on the shared session until Final ends this one.
			session.findObjectsFinal();
			INISAFECore.CoreLogger(4, "\tReadKeyBlob.loadKeyBlob :: Session finding end");

			// An empty result becomes IllegalStateException, which is not a PKCS11Exception, so
			// the catch below does not print it and it passes straight to the caller.
			if (privKeys == null || privKeys.length == 0) {
				throw new IllegalStateException("No private key found for label [" + label + "]");
			}
			// When several objects match, the first one in the returned array is used and any
			// others are ignored.
			PrivateKey rsaPrivateKey =(PrivateKey) privKeys[0];
			INISAFECore.CoreLogger(4, "PrivateKey : " + rsaPrivateKey);

			INISAFECore.CoreLogger(4, "[ReadKeyBlob] ReadKeyBlob.loadKeyBlob end\n");

			return rsaPrivateKey;

		} catch ( PKCS11Exception ee ) {
			ee.printStackTrace();
			throw ee;
		}
	}
}
