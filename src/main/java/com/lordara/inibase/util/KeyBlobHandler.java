/*
 * Stores, finds and uses DESede and SEED secret keys on a PKCS#11 token, addressing each key by
 * its label. getInstance builds one shared instance and calls initialize, which loads the token
 * library, picks the token at the configured slot position, logs in on one session and opens a
 * second shared session, all kept in static fields. Key lookups go through loadDesKey or findKey,
 * which cache the last key object found per algorithm together with its label. The insert methods
 * destroy an existing key under a label, create a new token key and refresh that cache. Encrypt
 * and decrypt methods open their own session per call, pick a mechanism from the algorithm name
 * and report the outcome as a rescode string in a ResKeyBlob, "0000" on success, while cipherTest,
 * cipher_enc and cipher_dec run in software and never touch the token.
 */
package com.lordara.inibase.util;

import com.lordara.core.INISAFECore;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.pkcs.pkcs11.DefaultMutexMethod;
import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.Mechanism;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.Token;
import com.lordara.pkcs.pkcs11.objects.DESedeKey;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.SEEDKey;
import com.lordara.pkcs.pkcs11.objects.Storage;
import com.lordara.pki.util.ArrayComparator;
import com.lordara.pki.util.Hex;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * All connection settings, sessions and key caches are static, so every instance and every caller
 * shares one token login and one set of cached keys.
 */
public final class KeyBlobHandler {

	/**
	 * Slot position, library path and login password are written by the constructor and read only
	 * by initialize.
	 */
	private static int slotIndex;
	private static String libraryPath;
	private static String password;

	/**
	 * Both are set by initialize; the token opens the short-lived session that each encrypt or
	 * decrypt call uses.
	 */
	private static Token token;
	private static Device device;
	
	/**
	 * Session that carries the login; insertKeyBlob with an algorithm uses it to sweep out
	 * leftover keys, and getInstance reruns initialize when it is null.
	 */
	static Session loginSession;
	/**
	 * Shared session kept open for key searches, creation and destruction; unlike the per-call
	 * sessions it is never closed in this class.
	 */
	static Session session;

	/**
	 * Cache of the last DESede key object found or created and the label it belongs to;
	 * loadDesKey, findKey and the insert methods read and replace the pair together.
	 */
	private static DESedeKey desKey;
	private static String desKeyLabel;
	/**
	 * Same cache for SEED keys, filled by findKey with "SEED" and by the SEED insert paths.
	 */
	private static SEEDKey seedKey;
	private static String seedKeyLabel;

	/**
	 * Fixed 8-byte IV, one DESede block, used by every DES3_CBC operation in this class.
	 */
	public static final byte[] IV = Hex.parseHexaString("0000000000000000");
	/**
	 * 16-byte default IV, one SEED block, used by the SEED_CBC and SEED_CBC_PAD calls that take no
	 * IV argument; setIVParameter replaces it for all callers.
	 */
	public static byte[] IV_SPEC = "EXAMPLE PLUGIN..".getBytes();

	/**
	 * Guards every diagnostic print and log call; the parity checks inside those calls run only
	 * when it is true.
	 */
	protected boolean debugEnabled = false;

	/**
	 * Writes the arguments into the static fields, so building a second instance changes the
	 * settings the shared one uses on its next initialize.
	 */
	public KeyBlobHandler(final int slotIndex,
			final String libraryPath, final String password) {
		this.slotIndex = slotIndex;
		this.libraryPath = libraryPath;
		this.password = password;
	}

	/**
	 * Creates and initializes the shared instance on the first call; later calls ignore their
	 * arguments and only rerun initialize when either static session is null, for example after an
	 * initialize that threw partway, since the instance is stored before initialize runs.
	 */
	public static KeyBlobHandler getInstance(final int slotIndex,
			final String libraryPath, final String password)
			throws PKCS11Exception {

		if (SingletonHolder.instance == null) {
			SingletonHolder.instance = new KeyBlobHandler(slotIndex,
					libraryPath, password);
			SingletonHolder.instance.initialize();
		} else if (loginSession == null || session == null) {
			SingletonHolder.instance.initialize();
		}


		return SingletonHolder.instance;
	}

	/**
	 * Parity bit adjust (odd)
	 * 
	 * @param key
	 *            key bytes
	 * @return boolean result if key's parity bit(odd) adjusted return true.
	 *         Otherwise false.
	 */
	public static boolean isParityAdjusted(final byte[] key) {

		// Only the first 8 bytes, one DES key, are checked, so a 16- or 24-byte key passes
		// whenever its first 8 bytes have odd parity; null and shorter arrays are rejected.
		if (key == null) {
			throw new IllegalArgumentException("null key");
		}

		if (key.length < 8) {
			throw new IllegalArgumentException("Wrong key size");
		}

		// The masks cover the seven high bits; the low bit of each byte is the parity bit and is
		// compared separately below.
		final byte[] masks = { (byte) 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02 };

		for (int i = 0; i < 8; i++) {
			int count = 0;
			for (int j = 0; j < masks.length; j++) {
				if ((key[i] & masks[j]) == masks[j]) {
					count++;
				}
			}

			// Each byte needs an odd total of set bits: 0x02 has one high bit set and a low bit of
			// 0 and passes, while 0x03 has one high bit set and a low bit of 1 and fails.
			if ((count & 1) == 1) {
				if ((key[i] & 1) == 1)
					return false; // wrong parity, LSB should be 0
			} else {
				if ((key[i] & 1) != 1)
					return false; // wrong parity, LSB should be 1
			}
		}

		return true;
	}

	/**
	 * Returns the cached DESede key when the label matches; otherwise searches the shared session
	 * for a DESede key with that label and caches the first of up to 10 matches.
	 */
	protected final DESedeKey loadDesKey(final String label) {

		if (desKey != null && label.equals(desKeyLabel)) {
			return desKey;
		}

		final DESedeKey storageKey = new DESedeKey();
		storageKey.setLabel(label);

		PKCS11Object[] objects;

		try {

			// findObjectsInit, findObjects and findObjectsFinal must run in this order on one
			// session, and the final call ends the search so that session can start another.
			session.findObjectsInit(storageKey);
			objects = session.findObjects(10);
			session.findObjectsFinal();

			// With no match objects[0] throws, and the catch turns that into a null return, which
			// decryptAndInsertKeyBlob reports as 1003 and insertKeyBlob treats as nothing to
			// destroy.
			desKey = (DESedeKey) objects[0];
			desKeyLabel = label;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return desKey;
	}

	/**
	 * Looks up a key by label, using a DESede template when algorithm is "DESede" and a SEED
	 * template for any other name, and returns the first of up to 10 matches or null.
	 */
	protected final PKCS11Object findKey(final String label,
			final String algorithm) {

		Storage storageKey = null;

		if ("DESede".equals(algorithm)) {
			if (desKey != null && label.equals(desKeyLabel))
				return desKey;

			storageKey = new DESedeKey();
		} else {
			// every other algorithm name uses a SEED key
			if (seedKey != null && label.equals(seedKeyLabel))
				return seedKey;

			storageKey = new SEEDKey();
		}

		PKCS11Object[] objects;
		storageKey.setLabel(label);
		PKCS11Object loadKey = null;
		try {

			session.findObjectsInit(storageKey);
			objects = session.findObjects(10);
			session.findObjectsFinal();
			// An empty search returns null without touching either cache.
			if (objects.length <= 0) {
				return null;
			}

			loadKey = objects[0];

			// Only the exact names "DESede" and "SEED" refresh a cache, so a key found for
			// "SEED_CBC" or "SEED_CBC_PAD" is returned but not stored, while the check above still
			// returns a cached SEED key under those names.
			if ("DESede".equals(algorithm)) {
				desKey = (DESedeKey) loadKey;
				desKeyLabel = label;
			} else if ("SEED".equals(algorithm)) {
				seedKey = (SEEDKey) loadKey;
				seedKeyLabel = label;
			}

		} catch (Exception e) {
			// A search failure or a failed cast is printed and yields null, or the found object
			// when only the caching step failed.
			e.printStackTrace();
		}

		return loadKey;

	}

	/**
	 * Encrypts data with a software DESede cipher and decrypts the result to check that the round
	 * trip returns the input; the outcome shows only in debug output and nothing is returned.
	 */
	public final void cipherTest(byte[] keyBytes, byte[] data) {
		byte[] encOutput;
		byte[] decOutput;

		try {
			Cipher cipher;
			if (debugEnabled)
				System.out.println("  [cipherTest] parity bit check ["
						+ isParityAdjusted(keyBytes) + "]");

			if (debugEnabled)
				System.out.println("  [cipherTest] data [" + new String(data)
						+ "]");

			cipher = Cipher.getInstance("DESede");

			// The key bytes become a key object through the imported factory; bytes it rejects
			// land in the catch and are only printed.
			final SecretKeyFactory factory = SecretKeyFactory
					.getInstance("DESede");
			final SecretKey sk1 = factory.generateSecret(new SecretKeySpec(
					keyBytes, "DESede"));

			cipher.init(Cipher.ENCRYPT_MODE, sk1);
			encOutput = cipher.doFinal(data);

			if (debugEnabled)
				System.out.println("  [cipherTest] test enc output : "
						+ Hex.dumpHex(encOutput));

			cipher.init(Cipher.DECRYPT_MODE, sk1);
			decOutput = cipher.doFinal(encOutput);

			// Comparing input with decrypted output chooses between the OK and the
			// wrong-decryption messages.
			if (ArrayComparator.equals(data, decOutput)) {
				if (debugEnabled)
					System.out.println("  [cipherTest] cipherTest is ...  - OK - ");
			} else {
				if (debugEnabled)
					System.out
							.println("  [cipherTest] cipherTest is ...   >>> Wrong decryption!! <<<       ");
				if (debugEnabled)
					System.out.println("  [cipherTest] test dec outuput : "
							+ Hex.dumpHex(decOutput));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decrypts with SEED in ECB mode without padding in software, so encryptData must be a
	 * multiple of the 16-byte SEED block; any failure is printed and null is returned.
	 */
	public final byte[] cipher_dec(byte[] keyBytes, byte[] encryptData) {
		byte[] result = null;

		try {
			Cipher cipher;
			cipher = Cipher.getInstance("SEED/ECB/NoPadding", "Lordara");

			final SecretKeyFactory factory = SecretKeyFactory
					.getInstance("SEED");
			final SecretKey sk1 = factory.generateSecret(new SecretKeySpec(
					keyBytes, "SEED"));

			cipher.init(Cipher.DECRYPT_MODE, sk1);
			result = cipher.doFinal(encryptData);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Software SEED encryption, the counterpart of cipher_dec, with the same 16-byte length rule
	 * for decryptData and null on failure.
	 */
	public final byte[] cipher_enc(byte[] keyBytes, byte[] decryptData) {
		byte[] result = null;

		try {
			Cipher cipher;

			cipher = Cipher.getInstance("SEED/ECB/NoPadding", "Lordara");

			final SecretKeyFactory factory = SecretKeyFactory
					.getInstance("SEED");
			final SecretKey sk1 = factory.generateSecret(new SecretKeySpec(
					keyBytes, "SEED"));

			cipher.init(Cipher.ENCRYPT_MODE, sk1);

			result = cipher.doFinal(decryptData);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Unwraps an encrypted key with the stored DESede key inkey_label using DES3_ECB on the token,
	 * widens a short result to three-key form and stores it as outkey_label through insertKeyBlob.
	 * Rescodes: 1003 when the unwrap key is missing, 1000 when the token decrypt fails, otherwise
	 * insertKeyBlob's code; resdata carries the unwrapped key bytes.
	 */
	public final ResKeyBlob decryptAndInsertKeyBlob(byte[] encryptData,
			String inkey_label, String outkey_label) {

		byte[] result;
		// This local session shadows the shared static one, so the finally below closes only the
		// session opened for this call.
		Session session = null;
		ResKeyBlob resKeyBlob = new ResKeyBlob();

		DESedeKey key;
		try {
			key = loadDesKey(inkey_label);
			if (key == null) {
				resKeyBlob.setRescode("1003");
				return resKeyBlob;
			}

		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("1003");
			return resKeyBlob;
		}

		try {
			try {
				session = token.openSession(true, false);
				session.decryptInit(Mechanism.DES3_ECB, key);

				if (debugEnabled)
					INISAFECore.CoreLogger(4,
							"[decryptAndInsertKeyBlob] before decrypted HEX key ["
									+ Hex.dumpHex(encryptData) + "], bytes length ["
									+ encryptData.length + "]");

				if (debugEnabled)
					INISAFECore
							.CoreLogger(
									4,
									"[decryptAndInsertKeyBlob] before parity bit check ["
											+ isParityAdjusted(encryptData) + "]");

				result = session.decrypt(encryptData);

				if (debugEnabled)
					INISAFECore.CoreLogger(4,
							"[decryptAndInsertKeyBlob] after decrypted key, bytes length ["
									+ result.length + "]");

				if (debugEnabled)
					INISAFECore
							.CoreLogger(
									4,
									"[decryptAndInsertKeyBlob] after parity bit check ["
											+ isParityAdjusted(result) + "]");

			} catch (PKCS11Exception e) {
				e.printStackTrace();
				resKeyBlob.setRescode("1000");
				return resKeyBlob;
			}

			// A 16-byte result K1||K2 becomes K1||K2||K1: its 32-character hex string gets its
			// first 16 characters appended, giving 48 characters and so 24 bytes.
			if (result.length <= 16) {

				final String key16hexadecimal = Hex.dumpHex(result);

				final StringBuilder sb = new StringBuilder();
				sb.append(key16hexadecimal).append(
						key16hexadecimal.substring(0, key16hexadecimal.length() / 2));
				result = Hex.parseHexaString(sb.toString());

				if (debugEnabled)
					INISAFECore.CoreLogger(4,
							"[decryptAndInsertKeyBlob] Modified KEY, bytes length ["
									+ result.length + "]");

				if (debugEnabled)
					INISAFECore.CoreLogger(4,
							"[decryptAndInsertKeyBlob] parity bit check ["
									+ isParityAdjusted(result) + "]");
			}

			if (debugEnabled)
				INISAFECore.CoreLogger(4,
						"[decryptAndInsertKeyBlob] after decrypt, start insert!!!!");

			// insertKeyBlob destroys any DESede key already under outkey_label before creating the
			// new one.
			final ResKeyBlob resKeyBlob2 = insertKeyBlob(result, outkey_label);

			resKeyBlob.setRescode(resKeyBlob2.getRescode());
			resKeyBlob.setResdata(result);

			return resKeyBlob;
		} finally {
			if (session != null) {
				try {
					session.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stores the caller's array itself, not a copy, so later changes to that array affect every
	 * SEED_CBC and SEED_CBC_PAD call made without an IV argument.
	 */
	public final byte[] setIVParameter(final byte[] uniqueIV) {
		IV_SPEC = uniqueIV;
		return IV_SPEC;
	}

	/**
	 * Decrypts with the stored DESede key keylabel under DES3_CBC and the fixed IV in a per-call
	 * session. Rescodes: 4001 when the key lookup throws, 4002 when no session opens, 4000 when
	 * the token decrypt fails, and 0000 with the plaintext in resdata.
	 */
	public final ResKeyBlob decryptData(byte[] encrypted, final String keylabel) {

		byte[] result = null;
		Session session = null;
		ResKeyBlob resKeyBlob = new ResKeyBlob();

		DESedeKey key = null;
		try {
			// loadDesKey reports a missing key by returning null rather than throwing, so this
			// catch does not see that case.
			key = loadDesKey(keylabel);
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("4001");
			return resKeyBlob;
		}

		try {

			session = token.openSession(true, false);

		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("4002");
			return resKeyBlob;
		}

		try {
			final Mechanism mech = Mechanism.DES3_CBC;
			mech.setParameter(IV);

			session.decryptInit(mech, key);
			result = session.decrypt(encrypted);

			resKeyBlob.setResdata(result);
			resKeyBlob.setRescode("0000");

		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("4000");
			return resKeyBlob;
		} finally {
			if (session != null) {
				try {
					session.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return resKeyBlob;
	}

	/**
	 * Decrypts with the key found under keylabel, choosing the mechanism by name: "DESede" gives
	 * DES3_CBC with the fixed IV, "SEED" gives SEED_ECB, and "SEED_CBC" or "SEED_CBC_PAD" use the
	 * shared IV_SPEC. The first two names must match case exactly, the CBC names in any case;
	 * rescodes follow the two-argument decryptData.
	 */
	public final ResKeyBlob decryptData(byte[] encrypted, final String keylabel,
			final String algorithm) {

		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		ResKeyBlob resKeyBlob = new ResKeyBlob();

		Session session = null;
		PKCS11Object key = null;
		try {
			key = findKey(keylabel, algorithm);
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("4001");
			return resKeyBlob;
		}

		try {

			session = token.openSession(true, false);

		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("4002");
			return resKeyBlob;
		}

		try {
			if ("DESede".equals(algorithm)) {
				final Mechanism mech = Mechanism.DES3_CBC;
				mech.setParameter(IV);

				session.decryptInit(mech, (DESedeKey) key);

			} else if ("SEED".equals(algorithm)) {

				final Mechanism mech = Mechanism.SEED_ECB;
				session.decryptInit(mech, (SEEDKey) key);

			} else if ("SEED_CBC".equalsIgnoreCase(algorithm)) {
				final Mechanism mech = Mechanism.SEED_CBC;
				mech.setParameter(IV_SPEC);
				session.decryptInit(mech, (SEEDKey) key);
			} else if ("SEED_CBC_PAD".equalsIgnoreCase(algorithm)) {
				final Mechanism mech = Mechanism.SEED_CBC_PAD;
				mech.setParameter(IV_SPEC);
				session.decryptInit(mech, (SEEDKey) key);
			}

			final byte[] result = session.decrypt(encrypted);
			resKeyBlob.setResdata(result);
			resKeyBlob.setRescode("0000");

		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("4000");
			return resKeyBlob;
		} finally {
			if (session != null) {
				try {
					session.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return resKeyBlob;
	}

	/**
	 * Same as the three-argument decryptData except that the SEED CBC mechanisms take uniqueIV,
	 * leaving the shared IV_SPEC untouched; DESede still uses the fixed IV.
	 */
	public final ResKeyBlob decryptData(byte[] encrypted, final byte[] uniqueIV, final String keylabel,
			final String algorithm) {

		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		ResKeyBlob resKeyBlob = new ResKeyBlob();

		Session session = null;


		PKCS11Object key = null;
		try {
			key = findKey(keylabel, algorithm);
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("4001");
			return resKeyBlob;
		}

		try {

			session = token.openSession(true, false);

		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("4002");
			return resKeyBlob;
		}

		try {
			if ("DESede".equals(algorithm)) {
				final Mechanism mech = Mechanism.DES3_CBC;
				mech.setParameter(IV);

				session.decryptInit(mech, (DESedeKey) key);

			} else if ("SEED".equals(algorithm)) {

				final Mechanism mech = Mechanism.SEED_ECB;
				session.decryptInit(mech, (SEEDKey) key);

			} else if ("SEED_CBC".equalsIgnoreCase(algorithm)) {
				final Mechanism mech = Mechanism.SEED_CBC;
				mech.setParameter(uniqueIV);
				session.decryptInit(mech, (SEEDKey) key);
			} else if ("SEED_CBC_PAD".equalsIgnoreCase(algorithm)) {
				final Mechanism mech = Mechanism.SEED_CBC_PAD;
				mech.setParameter(uniqueIV);
				session.decryptInit(mech, (SEEDKey) key);
			}

			final byte[] result = session.decrypt(encrypted);
			resKeyBlob.setResdata(result);
			resKeyBlob.setRescode("0000");

		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("4000");
			return resKeyBlob;
		} finally {
			if (session != null) {
				try {
					session.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return resKeyBlob;
	}

	/**
	 * Encrypts with the stored DESede key keylabel under DES3_CBC and the fixed IV in one call.
	 * Rescodes: 3001 when the key lookup throws, 3002 when no session opens, 3000 when the token
	 * encrypt fails, and 0000 with the ciphertext in resdata.
	 */
	public final ResKeyBlob encryptData(byte[] data, final String keylabel) {

		byte[] result;

		ResKeyBlob resKeyBlob = new ResKeyBlob();
		Session session = null;

		DESedeKey key = null;
		try {
			key = loadDesKey(keylabel);

		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("3001");
			return resKeyBlob;
		}

		try {
			session = token.openSession(true, false);
		} catch (Exception e) {
			e.printStackTrace();

			resKeyBlob.setRescode("3002");
			return resKeyBlob;
		}

		try {

			final Mechanism mechanism = Mechanism.DES3_CBC;
			mechanism.setParameter(IV);

			session.encryptInit(mechanism, key);

			result = session.encrypt(data);

			resKeyBlob.setRescode("0000");
			resKeyBlob.setResdata(result);

		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("3000");
			return resKeyBlob;
		} finally {
			if (session != null) {
				try {
					session.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return resKeyBlob;
	}

	/**
	 * Encrypts with the key found under keylabel, choosing the mechanism by name as the matching
	 * decryptData does, except that "SEED" here matches in any case. Input of up to 16 bytes goes
	 * through one encrypt call; longer input is streamed through encryptUpdate and encryptFinal
	 * and the pieces are joined in outputStream. Rescodes follow the two-argument encryptData.
	 */
	public final ResKeyBlob encryptData(byte[] data, final String keylabel,
			final String algorithm) {

		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		ResKeyBlob resKeyBlob = new ResKeyBlob();
		Session session = null;

		PKCS11Object key = null;

		try {
			key = findKey(keylabel, algorithm);
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("3001");
			return resKeyBlob;
		}

		try {
			session = token.openSession(true, false);
		} catch (Exception e) {
			e.printStackTrace();

			resKeyBlob.setRescode("3002");
			return resKeyBlob;
		}

		Mechanism mechanism = null;
		byte[] result = null;
		byte[] temp = null;

		int srcPos = 0;
		int blockSize = 0;

		try {

			if ("DESede".equals(algorithm)) {
				mechanism = Mechanism.DES3_CBC;
				mechanism.setParameter(IV);
				session.encryptInit(mechanism, (DESedeKey) key);

				// blockSize is the chunk length fed to encryptUpdate: 8 bytes for DESede, 16 for
				// the SEED mechanisms.
				blockSize = 8;

			} else {

				if ("SEED".equalsIgnoreCase(algorithm)) {
					mechanism = Mechanism.SEED_ECB;
					session.encryptInit(mechanism, (SEEDKey) key);

				} else if ("SEED_CBC".equalsIgnoreCase(algorithm)) {
					mechanism = Mechanism.SEED_CBC;
					mechanism.setParameter(IV_SPEC);
					session.encryptInit(mechanism, (SEEDKey) key);

				} else if ("SEED_CBC_PAD".equalsIgnoreCase(algorithm)) {
					mechanism = Mechanism.SEED_CBC_PAD;
					mechanism.setParameter(IV_SPEC);
					session.encryptInit(mechanism, (SEEDKey) key);

				}

				blockSize = 16;

			}

			// short input is encrypted in a single call
			if (data.length <= 16) {
				result = session.encrypt(data);

				resKeyBlob.setRescode("0000");
				resKeyBlob.setResdata(result);
				return resKeyBlob;
			}

			// longer input is encrypted block by block, the tail goes to encryptFinal
			while (true) {
				// Full chunks are sent while at least 16 bytes remain, whatever the block size.
				// SEED with 40 bytes sends 16 at 0 and 16 at 16, then the last 8 at 32 before
				// encryptFinal; DESede with 20 bytes sends 8 at 0, then the last 12 at 8.
				if (srcPos >= data.length || data.length - srcPos < 16) {

					// Output from encryptUpdate and encryptFinal is written only when non-null,
					// and the pieces are appended in call order so the joined ciphertext stays in
					// sequence.
					temp = session.encryptUpdate(data, srcPos, (data.length - srcPos));
					if (temp != null) {
						outputStream.write(temp, 0, temp.length);
					}

					temp = session.encryptFinal();
					if (temp != null) {
						// The try exists because OutputStream.write(byte[]) declares IOException,
						// while the three-argument write of ByteArrayOutputStream above does not.
						try {
							outputStream.write(temp);
						} catch (Exception e) {
						}
					}

					resKeyBlob.setRescode("0000");
					resKeyBlob.setResdata(outputStream.toByteArray());

					return resKeyBlob;

				} else {
					temp = session.encryptUpdate(data, srcPos, blockSize);
					if (temp != null && temp.length > 0) {
						try {
							// An IOException here ends the method with null instead of a
							// ResKeyBlob.
							outputStream.write(temp);
						} catch (Exception e) {
							return null;
						}
					}

					srcPos += blockSize;
				}
			}

		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("3000");
			return resKeyBlob;

		} finally {
			if (session != null) {
				try {
					session.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same as the three-argument encryptData except that the SEED CBC mechanisms take uniqueIV
	 * rather than the shared IV_SPEC; DESede still uses the fixed IV and "SEED" uses SEED_ECB with
	 * no IV.
	 */
	public final ResKeyBlob encryptData(byte[] data, final byte[] uniqueIV, final String keylabel,
			final String algorithm) {

		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		ResKeyBlob resKeyBlob = new ResKeyBlob();
		Session session = null;


		PKCS11Object key = null;
		try {
			key = findKey(keylabel, algorithm);
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("3001");
			return resKeyBlob;
		}

		try {
			session = token.openSession(true, false);
		} catch (Exception e) {
			e.printStackTrace();

			resKeyBlob.setRescode("3002");
			return resKeyBlob;
		}

		Mechanism mechanism = null;
		byte[] result = null;
		byte[] temp = null;

		int srcPos = 0;
		int blockSize = 0;

		try {

			if ("DESede".equals(algorithm)) {
				mechanism = Mechanism.DES3_CBC;
				mechanism.setParameter(IV);
				session.encryptInit(mechanism, (DESedeKey) key);

				blockSize = 8;

			} else {

				if ("SEED".equalsIgnoreCase(algorithm)) {
					session.encryptInit(Mechanism.SEED_ECB, (SEEDKey) key);

				} else {

					if ("SEED_CBC".equalsIgnoreCase(algorithm)) {
						mechanism = Mechanism.SEED_CBC;
						mechanism.setParameter(uniqueIV);
						session.encryptInit(mechanism, (SEEDKey) key);

					} else if ("SEED_CBC_PAD".equalsIgnoreCase(algorithm)) {
						mechanism = Mechanism.SEED_CBC_PAD;
						mechanism.setParameter(uniqueIV);
						session.encryptInit(mechanism, (SEEDKey) key);

					}

				}

				blockSize = 16;

			}

			// short input is encrypted in a single call
			if (data.length <= 16) {
				result = session.encrypt(data);

				resKeyBlob.setRescode("0000");
				resKeyBlob.setResdata(result);
				return resKeyBlob;
			}


			// longer input is encrypted block by block, the tail goes to encryptFinal
			while (true) {
				// Chunking follows the three-argument encryptData: full chunks while 16 or more
				// bytes remain, then the tail and encryptFinal.
				if (srcPos >= data.length || data.length - srcPos < 16) {

					temp = session.encryptUpdate(data, srcPos, (data.length - srcPos));
					if (temp != null) {
						outputStream.write(temp, 0, temp.length);
					}

					temp = session.encryptFinal();
					if (temp != null) {
						try {
							outputStream.write(temp);
						} catch (Exception e) {
						}
					}

					resKeyBlob.setRescode("0000");
					resKeyBlob.setResdata(outputStream.toByteArray());

					return resKeyBlob;

				} else {
					temp = session.encryptUpdate(data, srcPos, blockSize);
					if (temp != null && temp.length > 0) {
						try {
							outputStream.write(temp);
						} catch (Exception e) {
							return null;
						}
					}

					srcPos += blockSize;
				}
			}

		} catch (PKCS11Exception e) {
			e.printStackTrace();
			resKeyBlob.setRescode("3000");
			return resKeyBlob;

		} finally {
			if (session != null) {
				try {
					session.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sets the library mutex method before the device is loaded, initializes the device, takes the
	 * token at position slotIndex in the slot list, logs in on loginSession and only then opens
	 * the shared session. Any exception from device.initialize is ignored so setup continues, and
	 * a slotIndex past the end of the list throws ArrayIndexOutOfBoundsException.
	 */
	public final void initialize() throws PKCS11Exception {
		Device.setMutexMethod(new DefaultMutexMethod());
		device = Device.getInstance(libraryPath);

		try {
			device.initialize(true);
		} catch (Exception e) {
		}

		token = device.getSlotList(true)[slotIndex].getToken();

		loginSession = token.openSession(true, true);

		// Under PKCS#11 a login holds for every session the application has open with the token,
		// so the shared session and the per-call sessions can reach the private keys this class
		// creates; the password bytes use the platform default charset.
		loginSession.login(1L, password.getBytes());

		session = token.openSession(true, false);
	}
	
	
	/**
	 * Replaces the DESede key under keylabel: an existing one, cached or found, is destroyed on
	 * the shared session, then the raw bytes become a DESede key created as a private token object
	 * allowed to encrypt and decrypt, and the cache points to it. Rescodes: 2001 when removing the
	 * old key fails, 2002 or 2003 when the bytes are rejected as a key or key spec, 5001 when
	 * DESede is unavailable, 2000 when the token refuses the object, 0000 on success.
	 */
	public final ResKeyBlob insertKeyBlob(byte[] key, final String keylabel) {

		ResKeyBlob resKeyBlob = new ResKeyBlob();
		String rescode = "2001";

		DESedeKey prev_key = null;
		try {
			prev_key = loadDesKey(keylabel);
			if (prev_key != null) {
				session.destroyObject(prev_key);
			}
		} catch (Exception e) {
			resKeyBlob.setRescode(rescode);
			return resKeyBlob;
		}

		try {

			final SecretKeyFactory secretKeyFactory = SecretKeyFactory
					.getInstance("DESede");
			final SecretKey secretKey = secretKeyFactory
					.generateSecret(new SecretKeySpec(key, "DESede"));

			DESedeKey storageKey = new DESedeKey(secretKey);

			// A token object persists on the token beyond the session that made it, and a private
			// object is reachable only after login.
			storageKey.setTokenObject(true);
			storageKey.setLabel(keylabel);
			storageKey.setEncrypt(true);
			storageKey.setDecrypt(true);
			storageKey.setPrivateObject(true);
			storageKey.setKeyType(21L);

			desKey = (DESedeKey) session.createObject(storageKey);
			desKeyLabel = keylabel;

			if (debugEnabled) {
				INISAFECore.CoreLogger(4, "\n  [insertKeyBlob]");
				INISAFECore.CoreLogger(4,
						"  ##########################################");
				INISAFECore.CoreLogger(4,
						"            HELLO! HSM!  :-)                ");
				INISAFECore.CoreLogger(4,
						"            DES3 KEY LOAD BLOB SUCCESS!!    ");
				INISAFECore.CoreLogger(4,
						"  ##########################################");
				INISAFECore.CoreLogger(4, "\n");
			}

			resKeyBlob.setRescode("0000");

			return resKeyBlob;

		} catch (InvalidKeyException e) {
			e.printStackTrace();
			rescode = "2002";

		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			rescode = "2003";

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			rescode = "5001";

		} catch (PKCS11Exception e) {
			e.printStackTrace();
			rescode = "2000";

		}

		resKeyBlob.setRescode(rescode);

		return resKeyBlob;
	}

	/**
	 * Replaces the key under keylabel, DESede for "DESede" and SEED for any other name. When a key
	 * is found it is destroyed, then loginSession searches for up to 10 remaining decrypt-capable
	 * keys of that type with the label and destroys each; with no key found the sweep is skipped.
	 * The new key is created as in the two-argument insertKeyBlob, with the same rescodes, and
	 * refreshes the matching cache.
	 */
	public final ResKeyBlob insertKeyBlob(byte[] key, final String keylabel,
			final String algorithm) {

		ResKeyBlob resKeyBlob = new ResKeyBlob();
		String rescode = "2001";

		try {

			PKCS11Object destroyKey = findKey(keylabel, algorithm);
			if (destroyKey != null) {
				session.destroyObject(destroyKey);

				com.lordara.pkcs.pkcs11.objects.SecretKey template;
				if ("DESede".equals(algorithm)) {
					template = new DESedeKey();
					// The new template doubles as the search template through destroyKey, which
					// later holds each match in turn.
					destroyKey = template;
					template.setLabel(keylabel);
					template.setDecrypt(true);
				} else {
					template = new SEEDKey();
					destroyKey = template;
					template.setLabel(keylabel);
					template.setDecrypt(true);
				}

				loginSession.findObjectsInit(destroyKey);
				PKCS11Object destroyObjs[] = loginSession.findObjects(10);

				loginSession.findObjectsFinal();

				for (int i = 0; i < destroyObjs.length; i++) {
					destroyKey = destroyObjs[i];
					loginSession.destroyObject(destroyKey);
				}
			}

		} catch (Exception e) {
			resKeyBlob.setRescode(rescode);
			return resKeyBlob;
		}

		try {

			// A DESede factory is created only for DESede; SEED keys use a factory from the named
			// provider below.
			final SecretKeyFactory secretKeyFactory = "DESede".equals(algorithm) ? SecretKeyFactory
					.getInstance("DESede") : null;
					final SecretKey secretKey;
					com.lordara.pkcs.pkcs11.objects.SecretKey storageKey = null;

					if ("DESede".equals(algorithm)) {
						secretKey = secretKeyFactory.generateSecret(new SecretKeySpec(
								key, "DESede"));

						storageKey = new DESedeKey(secretKey);
						storageKey.setTokenObject(true);
						storageKey.setLabel(keylabel);
						storageKey.setEncrypt(true);
						storageKey.setDecrypt(true);
						storageKey.setPrivateObject(true);

					} else {

						SecretKeyFactory secretKeyFactory_SEED = null;
						try {
							secretKeyFactory_SEED = SecretKeyFactory
									.getInstance("SEED", "Lordara");
						} catch (NoSuchProviderException e) {
							e.printStackTrace();
						}
						secretKey = secretKeyFactory_SEED
								.generateSecret(new SecretKeySpec(key, "SEED"));

						storageKey = new SEEDKey(secretKey);
						storageKey.setTokenObject(true);
						storageKey.setLabel(keylabel);
						storageKey.setEncrypt(true);
						storageKey.setDecrypt(true);
						storageKey.setPrivateObject(true);
					}

					// The key type is set per algorithm just before createObject, and the cache of
					// the matching algorithm takes the created object.
					if ("DESede".equals(algorithm)) {
						((DESedeKey) storageKey).setKeyType(21L);
						desKey = (DESedeKey) session.createObject(storageKey);
						desKeyLabel = keylabel;

					} else {

						((SEEDKey) storageKey).setKeyType(3728959909L);
						seedKey = (SEEDKey) session.createObject(storageKey);
						seedKeyLabel = keylabel;
					}

					if (debugEnabled) {
						INISAFECore.CoreLogger(4, "\n  [insertKeyBlob]");
						INISAFECore.CoreLogger(4,
								"  ##########################################");
						INISAFECore.CoreLogger(4,
								"            HELLO! HSM!  :-)                ");
						INISAFECore.CoreLogger(4,
								"            " + algorithm
								+ " KEY LOAD BLOB SUCCESS!!    ");
						INISAFECore.CoreLogger(4,
								"  ##########################################");
						INISAFECore.CoreLogger(4, "\n");
					}

					resKeyBlob.setRescode("0000");

					return resKeyBlob;

		} catch (InvalidKeyException e) {
			e.printStackTrace();
			rescode = "2002";

		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			rescode = "2003";

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			rescode = "5001";

		} catch (PKCS11Exception e) {
			e.printStackTrace();
			rescode = "2000";
		}

		resKeyBlob.setRescode(rescode);

		return resKeyBlob;
	}

	/**
	 * Replaces the SEED key under keylabel with the raw key bytes, using the default SEED factory
	 * rather than a named provider. Rescodes match insertKeyBlob, except that any other exception
	 * during creation returns null instead of a ResKeyBlob.
	 */
	public final ResKeyBlob insertSEEDKeyBlob(final String keylabel, byte[] key) {

		new SEEDKey();

		ResKeyBlob resKeyBlob = new ResKeyBlob();
		String rescode = "2001";

		SEEDKey destroyInsertedKey;
		// Any exception while finding or destroying the previous key stops here with 2001, before
		// a new key is created.
		try {
			destroyInsertedKey = (SEEDKey) findKey(keylabel, "SEED");
			session.destroyObject(destroyInsertedKey);
		} catch (Exception e) {
			resKeyBlob.setRescode(rescode);
			return resKeyBlob;
		}

		try {

			final SecretKeyFactory secretKeyFactory = SecretKeyFactory
					.getInstance("SEED");
			final SecretKey secretKey = secretKeyFactory
					.generateSecret(new SecretKeySpec(key, "SEED"));
			SEEDKey storageKey = new SEEDKey(secretKey);

			storageKey.setTokenObject(true);
			storageKey.setLabel(keylabel);
			storageKey.setEncrypt(true);
			storageKey.setDecrypt(true);
			storageKey.setPrivateObject(true);
			storageKey.setKeyType(3728959909L);

			seedKey = (SEEDKey) session.createObject(storageKey);
			seedKeyLabel = keylabel;

			resKeyBlob.setRescode("0000");

			return resKeyBlob;

		} catch (InvalidKeyException e) {
			e.printStackTrace();
			rescode = "2002";

		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			rescode = "2003";

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			rescode = "5001";

		} catch (PKCS11Exception e) {
			e.printStackTrace();
			rescode = "2000";

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		resKeyBlob.setRescode(rescode);

		return resKeyBlob;
	}

	/**
	 * Holds the shared instance in a plain static field that getInstance sets; loading this class
	 * does not create it.
	 */
	static final class SingletonHolder {
		static KeyBlobHandler instance;
	}
	
}
