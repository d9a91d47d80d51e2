/*
 * Stand-in for the native PKCS #11 (cryptoki) wrapper: a software token kept in memory. The
 * hardware module the code loads (an HSM library) cannot be had; this one slot / one token module
 * stores objects and keys by their attributes and encrypts, decrypts, digests, signs and
 * verifies with them through the Java providers (SEED through "Lordara").
 */
package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.pkcs.pkcs11.data.CK_INFO;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM_INFO;
import com.lordara.pkcs.pkcs11.data.CK_SESSION_INFO;
import com.lordara.pkcs.pkcs11.data.CK_SLOT_INFO;
import com.lordara.pkcs.pkcs11.data.CK_TOKEN_INFO;
import com.lordara.pkcs.pkcs11.data.CK_VERSION;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PKCS11 implements PKCS11Constants
{
	static final long CKA_MODULUS_BITS = 0x121L;
	static final long CKA_PRIME_1 = 0x124L;
	static final long CKM_RSA_PKCS_KEY_PAIR_GEN = 0x0L;
	static final long CKM_SHA1_RSA_PKCS = 0x6L;
	static final long CKM_SHA256_RSA_PKCS = 0x40L;
	static final long CKM_DES3_KEY_GEN = 0x131L;
	static final long CKM_MD5 = 0x210L;
	static final long CKM_SHA_1 = 0x220L;
	static final long CKM_SHA256 = 0x250L;
	static final long CKM_SEED_KEY_GEN = 0x650L;
	static final long[] MECHANISMS = { CKM_RSA_PKCS_KEY_PAIR_GEN, CKM_RSA_PKCS, CKM_SHA1_RSA_PKCS,
		CKM_SHA256_RSA_PKCS, CKM_DES3_KEY_GEN, CKM_DES3_ECB, CKM_DES3_CBC, CKM_MD5, CKM_SHA_1,
		CKM_SHA256, CKM_SEED_KEY_GEN, CKM_SEED_ECB, CKM_SEED_CBC, CKM_SEED_CBC_PAD };

	private static final Hashtable modules = new Hashtable();

	private final String library;
	private final SecureRandom random = new SecureRandom();
	private final Map objects = new HashMap();   // Long handle -> Map<Long type, Object value>
	private final Map sessions = new HashMap();  // Long handle -> TokenSession
	private long nextHandle = 1;
	private boolean initialized;
	private boolean loggedIn;
	private byte[] pin;
	private String label = "Software Token";

	/** One session's state and the operations running in it. */
	private static class TokenSession
	{
		long flags;
		List found;
		Cipher encrypt, decrypt;
		MessageDigest digest;
		Signature sign, verify;
	}

	private PKCS11(String library)
	{
		this.library = library;
	}

	/** The module of a library path; the same path gives the same token. */
	public static synchronized PKCS11 getInstance(String library)
	{
		PKCS11 module = (PKCS11)modules.get(library);
		if (module == null)
		{
			module = new PKCS11(library);
			modules.put(library, module);
		}
		return module;
	}

	public String toString()
	{
		return "software token module [" + library + "]";
	}

	// ---- module, slot and token

	public synchronized void C_Initialize(boolean osLocking)
	{
		initialized = true;
	}

	public synchronized void C_Finalize()
	{
		initialized = false;
		sessions.clear();
		loggedIn = false;
	}

	private static byte[] text(String s, int len)
	{
		byte[] b = new byte[len];
		Arrays.fill(b, (byte)' ');
		byte[] t = s.getBytes();
		System.arraycopy(t, 0, b, 0, Math.min(len, t.length));
		return b;
	}

	public CK_INFO C_GetInfo()
	{
		CK_INFO info = new CK_INFO();
		info.cryptokiVersion = new CK_VERSION(2, 20);
		info.manufacturerID = text("stand-in", 32);
		info.libraryDescription = text("software token", 32);
		info.libraryVersion = new CK_VERSION(1, 0);
		return info;
	}

	public long[] C_GetSlotList(boolean tokenPresent)
	{
		return new long[] { 0L };
	}

	private static void slot(long slotID)
	{
		if (slotID != 0L)
			throw new PKCS11Exception(CKR_SLOT_ID_INVALID);
	}

	public CK_SLOT_INFO C_GetSlotInfo(long slotID)
	{
		slot(slotID);
		CK_SLOT_INFO info = new CK_SLOT_INFO();
		info.slotDescription = text("software slot", 64);
		info.manufacturerID = text("stand-in", 32);
		info.flags = CKF_TOKEN_PRESENT;
		info.hardwareVersion = new CK_VERSION(1, 0);
		info.firmwareVersion = new CK_VERSION(1, 0);
		return info;
	}

	public synchronized CK_TOKEN_INFO C_GetTokenInfo(long slotID)
	{
		slot(slotID);
		CK_TOKEN_INFO info = new CK_TOKEN_INFO();
		info.label = text(label, 32);
		info.manufacturerID = text("stand-in", 32);
		info.model = text("software", 16);
		info.serialNumber = text(Integer.toHexString(System.identityHashCode(this)), 16);
		info.ulMaxSessionCount = Long.MAX_VALUE;
		info.ulMaxRwSessionCount = Long.MAX_VALUE;
		info.ulSessionCount = sessions.size();
		for (Iterator i = sessions.values().iterator(); i.hasNext(); )
			if ((((TokenSession)i.next()).flags & CKF_RW_SESSION) != 0)
				info.ulRwSessionCount++;
		info.ulMaxPinLen = 255;
		info.ulMinPinLen = 1;
		info.utcTime = text(new java.text.SimpleDateFormat("yyyyMMddHHmmss00").format(new java.util.Date()), 16);
		return info;
	}

	public long[] C_GetMechanismList(long slotID)
	{
		slot(slotID);
		return (long[])MECHANISMS.clone();
	}

	public CK_MECHANISM_INFO C_GetMechanismInfo(long slotID, long mechanism)
	{
		slot(slotID);
		for (int i = 0; i < MECHANISMS.length; i++)
		{
			if (MECHANISMS[i] == mechanism)
			{
				CK_MECHANISM_INFO info = new CK_MECHANISM_INFO();
				info.ulMinKeySize = mechanism <= CKM_SHA256_RSA_PKCS ? 512 : 128;
				info.ulMaxKeySize = mechanism <= CKM_SHA256_RSA_PKCS ? 4096 : 192;
				return info;
			}
		}
		throw new PKCS11Exception(CKR_MECHANISM_INVALID);
	}

	/** Clears the token and sets its label; the given PIN protects it from now on. */
	public synchronized void C_InitToken(long slotID, byte[] soPin, byte[] tokenLabel)
	{
		slot(slotID);
		objects.clear();
		pin = (byte[])soPin.clone();
		label = new String(tokenLabel).trim();
	}

	// ---- sessions

	public synchronized long C_OpenSession(long slotID, long flags, Object application, Object notify)
	{
		slot(slotID);
		TokenSession s = new TokenSession();
		s.flags = flags;
		long handle = nextHandle++;
		sessions.put(Long.valueOf(handle), s);
		return handle;
	}

	private synchronized TokenSession session(long handle)
	{
		TokenSession s = (TokenSession)sessions.get(Long.valueOf(handle));
		if (s == null)
			throw new PKCS11Exception(CKR_SESSION_HANDLE_INVALID);
		return s;
	}

	public synchronized void C_CloseSession(long handle)
	{
		session(handle);
		sessions.remove(Long.valueOf(handle));
		if (sessions.isEmpty())
			loggedIn = false;
	}

	public synchronized void C_CloseAllSessions(long slotID)
	{
		slot(slotID);
		sessions.clear();
		loggedIn = false;
	}

	public synchronized CK_SESSION_INFO C_GetSessionInfo(long handle)
	{
		TokenSession s = session(handle);
		CK_SESSION_INFO info = new CK_SESSION_INFO();
		info.slotID = 0L;
		info.flags = s.flags;
		boolean rw = (s.flags & CKF_RW_SESSION) != 0;
		info.state = loggedIn ? (rw ? CKS_RW_USER_FUNCTIONS : CKS_RO_USER_FUNCTIONS)
				: (rw ? CKS_RW_PUBLIC_SESSION : CKS_RO_PUBLIC_SESSION);
		return info;
	}

	/** Until C_InitToken has set a PIN, the first login sets it. */
	public synchronized void C_Login(long handle, long userType, byte[] userPin)
	{
		session(handle);
		if (pin == null)
			pin = (byte[])userPin.clone();
		else if (!Arrays.equals(pin, userPin))
			throw new PKCS11Exception(CKR_PIN_INCORRECT);
		loggedIn = true;
	}

	public synchronized void C_Logout(long handle)
	{
		session(handle);
		loggedIn = false;
	}

	public void C_GenerateRandom(long handle, byte[] buffer)
	{
		session(handle);
		random.nextBytes(buffer);
	}

	public void C_SeedRandom(long handle, byte[] seed)
	{
		session(handle);
		random.setSeed(seed);
	}

	// ---- objects

	private static Map attributes(CK_ATTRIBUTE[] template)
	{
		Map attrs = new HashMap();
		for (int i = 0; template != null && i < template.length; i++)
			if (template[i] != null)
				attrs.put(Long.valueOf(template[i].type), template[i].value);
		return attrs;
	}

	private static boolean flag(Map attrs, long type)
	{
		return Boolean.TRUE.equals(attrs.get(Long.valueOf(type)));
	}

	private synchronized Map object(long handle)
	{
		Map attrs = (Map)objects.get(Long.valueOf(handle));
		if (attrs == null || (flag(attrs, CKA_PRIVATE) && !loggedIn))
			throw new PKCS11Exception(CKR_OBJECT_HANDLE_INVALID);
		return attrs;
	}

	private synchronized long store(Map attrs)
	{
		if (flag(attrs, CKA_PRIVATE) && !loggedIn)
			throw new PKCS11Exception(CKR_USER_NOT_LOGGED_IN);
		long handle = nextHandle++;
		objects.put(Long.valueOf(handle), attrs);
		return handle;
	}

	public long C_CreateObject(long session, CK_ATTRIBUTE[] template)
	{
		session(session);
		return store(attributes(template));
	}

	public long C_CopyObject(long session, long source, CK_ATTRIBUTE[] template)
	{
		session(session);
		Map attrs = new HashMap(object(source));
		attrs.putAll(attributes(template));
		return store(attrs);
	}

	public synchronized void C_DestroyObject(long session, long handle)
	{
		session(session);
		object(handle);
		objects.remove(Long.valueOf(handle));
	}

	private static boolean secret(Map attrs, long type)
	{
		boolean keyMaterial = type == CKA_VALUE || (type >= CKA_PRIVATE_EXPONENT && type <= CKA_PRIME_1 + 4);
		Object cls = attrs.get(Long.valueOf(CKA_CLASS));
		boolean key = cls != null && (((Number)cls).longValue() == CKO_PRIVATE_KEY
				|| ((Number)cls).longValue() == CKO_SECRET_KEY);
		return keyMaterial && key && flag(attrs, CKA_SENSITIVE);
	}

	public CK_ATTRIBUTE[] C_GetAttributeValue(long session, long handle, long[] types)
	{
		session(session);
		Map attrs = object(handle);
		CK_ATTRIBUTE[] out = new CK_ATTRIBUTE[types.length];
		for (int i = 0; i < types.length; i++)
		{
			Long type = Long.valueOf(types[i]);
			if (!attrs.containsKey(type))
				throw new PKCS11Exception(CKR_ATTRIBUTE_TYPE_INVALID);
			if (secret(attrs, types[i]))
				throw new PKCS11Exception(CKR_ATTRIBUTE_SENSITIVE);
			out[i] = new CK_ATTRIBUTE(types[i], attrs.get(type));
		}
		return out;
	}

	public synchronized void C_SetAttributeValue(long session, long handle, CK_ATTRIBUTE[] template)
	{
		session(session);
		object(handle).putAll(attributes(template));
	}

	private static boolean same(Object a, Object b)
	{
		if (a instanceof byte[] && b instanceof byte[])
			return Arrays.equals((byte[])a, (byte[])b);
		if (a instanceof Number && b instanceof Number)
			return ((Number)a).longValue() == ((Number)b).longValue();
		return a != null && b != null && a.toString().equals(b.toString());
	}

	public synchronized void C_FindObjectsInit(long session, CK_ATTRIBUTE[] template)
	{
		TokenSession s = session(session);
		Map wanted = attributes(template);
		s.found = new ArrayList();
		for (Iterator i = objects.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry e = (Map.Entry)i.next();
			Map attrs = (Map)e.getValue();
			if (flag(attrs, CKA_PRIVATE) && !loggedIn)
				continue;
			boolean match = true;
			for (Iterator w = wanted.entrySet().iterator(); w.hasNext() && match; )
			{
				Map.Entry we = (Map.Entry)w.next();
				match = same(we.getValue(), attrs.get(we.getKey()));
			}
			if (match)
				s.found.add(e.getKey());
		}
	}

	public synchronized long[] C_FindObjects(long session, long maxCount)
	{
		TokenSession s = session(session);
		if (s.found == null)
			throw new PKCS11Exception(CKR_OPERATION_NOT_INITIALIZED);
		int n = (int)Math.min(maxCount, s.found.size());
		long[] out = new long[n];
		for (int i = 0; i < n; i++)
			out[i] = ((Long)s.found.remove(0)).longValue();
		return out;
	}

	public void C_FindObjectsFinal(long session)
	{
		session(session).found = null;
	}

	// ---- keys

	private static long number(Map attrs, long type)
	{
		Object v = attrs.get(Long.valueOf(type));
		return v == null ? -1L : ((Number)v).longValue();
	}

	private static BigInteger big(Map attrs, long type)
	{
		return new BigInteger(1, (byte[])attrs.get(Long.valueOf(type)));
	}

	/** A Java key for a key object. */
	private Key key(long handle)
	{
		Map attrs = object(handle);
		long cls = number(attrs, CKA_CLASS);
		long type = number(attrs, CKA_KEY_TYPE);
		try
		{
			if (cls == CKO_SECRET_KEY)
			{
				byte[] value = (byte[])attrs.get(Long.valueOf(CKA_VALUE));
				if (type == CKK_DES2)
				{
					byte[] k = new byte[24];
					System.arraycopy(value, 0, k, 0, 16);
					System.arraycopy(value, 0, k, 16, 8);
					value = k;
				}
				String alg = type == CKK_SEED ? "SEED" : type == CKK_DES ? "DES"
						: type == CKK_DES2 || type == CKK_DES3 ? "DESede" : "RAW";
				return new SecretKeySpec(value, alg);
			}
			KeyFactory kf = KeyFactory.getInstance("RSA");
			if (type == CKK_RSA && cls == CKO_PRIVATE_KEY)
				return kf.generatePrivate(new RSAPrivateKeySpec(big(attrs, CKA_MODULUS),
						big(attrs, CKA_PRIVATE_EXPONENT)));
			if (type == CKK_RSA && cls == CKO_PUBLIC_KEY)
				return kf.generatePublic(new RSAPublicKeySpec(big(attrs, CKA_MODULUS),
						big(attrs, CKA_PUBLIC_EXPONENT)));
		}
		catch (PKCS11Exception e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new PKCS11Exception(e.toString());
		}
		throw new PKCS11Exception(CKR_KEY_HANDLE_INVALID);
	}

	private static Cipher cipher(int mode, CK_MECHANISM mech, Key key) throws Exception
	{
		long m = mech.mechanism;
		String transform;
		String provider = null;
		if (m == CKM_RSA_PKCS)
			transform = "RSA/ECB/PKCS1Padding";
		else if (m == CKM_DES3_ECB)
			transform = "DESede/ECB/NoPadding";
		else if (m == CKM_DES3_CBC)
			transform = "DESede/CBC/NoPadding";
		else if (m == CKM_SEED_ECB || m == CKM_SEED_CBC || m == CKM_SEED_CBC_PAD)
		{
			transform = m == CKM_SEED_ECB ? "SEED/ECB/NoPadding"
					: m == CKM_SEED_CBC ? "SEED/CBC/NoPadding" : "SEED/CBC/PKCS5Padding";
			provider = "Lordara";
		}
		else
			throw new PKCS11Exception(CKR_MECHANISM_INVALID);
		Cipher c = provider == null ? Cipher.getInstance(transform) : Cipher.getInstance(transform, provider);
		if (mech.pParameter != null && transform.indexOf("/CBC/") > 0)
			c.init(mode, key, new IvParameterSpec(mech.pParameter));
		else
			c.init(mode, key);
		return c;
	}

	public synchronized long C_GenerateKey(long session, CK_MECHANISM mech, CK_ATTRIBUTE[] template)
	{
		session(session);
		Map attrs = attributes(template);
		byte[] value;
		long type;
		if (mech.mechanism == CKM_DES3_KEY_GEN)
		{
			value = new byte[24];
			type = CKK_DES3;
		}
		else if (mech.mechanism == CKM_SEED_KEY_GEN)
		{
			value = new byte[16];
			type = CKK_SEED;
		}
		else
			throw new PKCS11Exception(CKR_MECHANISM_INVALID);
		random.nextBytes(value);
		attrs.put(Long.valueOf(CKA_CLASS), Long.valueOf(CKO_SECRET_KEY));
		attrs.put(Long.valueOf(CKA_KEY_TYPE), Long.valueOf(type));
		attrs.put(Long.valueOf(CKA_VALUE), value);
		attrs.put(Long.valueOf(CKA_LOCAL), Boolean.TRUE);
		return store(attrs);
	}

	public synchronized long[] C_GenerateKeyPair(long session, CK_MECHANISM mech,
			CK_ATTRIBUTE[] publicTemplate, CK_ATTRIBUTE[] privateTemplate)
	{
		session(session);
		if (mech.mechanism != CKM_RSA_PKCS_KEY_PAIR_GEN)
			throw new PKCS11Exception(CKR_MECHANISM_INVALID);
		Map pub = attributes(publicTemplate);
		Map priv = attributes(privateTemplate);
		try
		{
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			long bits = number(pub, CKA_MODULUS_BITS);
			kpg.initialize(bits > 0 ? (int)bits : 1024, random);
			KeyPair kp = kpg.generateKeyPair();
			RSAPublicKey rpub = (RSAPublicKey)kp.getPublic();
			RSAPrivateCrtKey rpriv = (RSAPrivateCrtKey)kp.getPrivate();
			pub.put(Long.valueOf(CKA_CLASS), Long.valueOf(CKO_PUBLIC_KEY));
			pub.put(Long.valueOf(CKA_KEY_TYPE), Long.valueOf(CKK_RSA));
			pub.put(Long.valueOf(CKA_MODULUS), unsigned(rpub.getModulus()));
			pub.put(Long.valueOf(CKA_PUBLIC_EXPONENT), unsigned(rpub.getPublicExponent()));
			priv.put(Long.valueOf(CKA_CLASS), Long.valueOf(CKO_PRIVATE_KEY));
			priv.put(Long.valueOf(CKA_KEY_TYPE), Long.valueOf(CKK_RSA));
			priv.put(Long.valueOf(CKA_MODULUS), unsigned(rpriv.getModulus()));
			priv.put(Long.valueOf(CKA_PUBLIC_EXPONENT), unsigned(rpriv.getPublicExponent()));
			priv.put(Long.valueOf(CKA_PRIVATE_EXPONENT), unsigned(rpriv.getPrivateExponent()));
			pub.put(Long.valueOf(CKA_LOCAL), Boolean.TRUE);
			priv.put(Long.valueOf(CKA_LOCAL), Boolean.TRUE);
		}
		catch (Exception e)
		{
			throw new PKCS11Exception(e.toString());
		}
		return new long[] { store(pub), store(priv) };
	}

	private static byte[] unsigned(BigInteger v)
	{
		byte[] b = v.toByteArray();
		return b[0] == 0 && b.length > 1 ? Arrays.copyOfRange(b, 1, b.length) : b;
	}

	public byte[] C_WrapKey(long session, CK_MECHANISM mech, long wrappingKey, long keyHandle)
	{
		session(session);
		Map attrs = object(keyHandle);
		if (Boolean.FALSE.equals(attrs.get(Long.valueOf(CKA_EXTRACTABLE))))
			throw new PKCS11Exception(CKR_KEY_NOT_WRAPPABLE);
		try
		{
			return cipher(Cipher.ENCRYPT_MODE, mech, key(wrappingKey))
					.doFinal((byte[])attrs.get(Long.valueOf(CKA_VALUE)));
		}
		catch (PKCS11Exception e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new PKCS11Exception(e.toString());
		}
	}

	public long C_UnwrapKey(long session, CK_MECHANISM mech, long unwrappingKey, byte[] wrapped,
			int offset, int length, CK_ATTRIBUTE[] template)
	{
		session(session);
		Map attrs = attributes(template);
		try
		{
			byte[] value = cipher(Cipher.DECRYPT_MODE, mech, key(unwrappingKey))
					.doFinal(wrapped, offset, length);
			attrs.put(Long.valueOf(CKA_CLASS), Long.valueOf(CKO_SECRET_KEY));
			attrs.put(Long.valueOf(CKA_VALUE), value);
		}
		catch (PKCS11Exception e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new PKCS11Exception(CKR_ENCRYPTED_DATA_INVALID);
		}
		return store(attrs);
	}

	// ---- encrypt / decrypt

	private static PKCS11Exception failed(Exception e)
	{
		return e instanceof PKCS11Exception ? (PKCS11Exception)e : new PKCS11Exception(e.toString());
	}

	private static long copy(byte[] out, byte[] to, int toOffset)
	{
		System.arraycopy(out, 0, to, toOffset, out.length);
		return out.length;
	}

	private static Cipher op(Cipher c)
	{
		if (c == null)
			throw new PKCS11Exception(CKR_OPERATION_NOT_INITIALIZED);
		return c;
	}

	public void C_EncryptInit(long session, CK_MECHANISM mech, long key)
	{
		try { session(session).encrypt = cipher(Cipher.ENCRYPT_MODE, mech, key(key)); }
		catch (Exception e) { throw failed(e); }
	}

	public byte[] C_Encrypt(long session, byte[] in, int off, int len)
	{
		TokenSession s = session(session);
		try { return op(s.encrypt).doFinal(in, off, len); }
		catch (Exception e) { throw failed(e); }
		finally { s.encrypt = null; }
	}

	public long C_Encrypt(long session, byte[] in, int off, int len, byte[] out, int outOff)
	{
		return copy(C_Encrypt(session, in, off, len), out, outOff);
	}

	public byte[] C_EncryptUpdate(long session, byte[] in, int off, int len)
	{
		byte[] out = op(session(session).encrypt).update(in, off, len);
		return out == null ? new byte[0] : out;
	}

	public long C_EncryptUpdate(long session, byte[] in, int off, int len, byte[] out, int outOff)
	{
		return copy(C_EncryptUpdate(session, in, off, len), out, outOff);
	}

	public byte[] C_EncryptFinal(long session)
	{
		return C_Encrypt(session, new byte[0], 0, 0);
	}

	public long C_EncryptFinal(long session, byte[] out, int outOff)
	{
		return copy(C_EncryptFinal(session), out, outOff);
	}

	public void C_DecryptInit(long session, CK_MECHANISM mech, long key)
	{
		try { session(session).decrypt = cipher(Cipher.DECRYPT_MODE, mech, key(key)); }
		catch (Exception e) { throw failed(e); }
	}

	public byte[] C_Decrypt(long session, byte[] in, int off, int len)
	{
		TokenSession s = session(session);
		try { return op(s.decrypt).doFinal(in, off, len); }
		catch (PKCS11Exception e) { throw e; }
		catch (Exception e) { throw new PKCS11Exception(CKR_ENCRYPTED_DATA_INVALID); }
		finally { s.decrypt = null; }
	}

	public long C_Decrypt(long session, byte[] in, int off, int len, byte[] out, int outOff)
	{
		return copy(C_Decrypt(session, in, off, len), out, outOff);
	}

	public byte[] C_DecryptUpdate(long session, byte[] in, int off, int len)
	{
		byte[] out = op(session(session).decrypt).update(in, off, len);
		return out == null ? new byte[0] : out;
	}

	public long C_DecryptUpdate(long session, byte[] in, int off, int len, byte[] out, int outOff)
	{
		return copy(C_DecryptUpdate(session, in, off, len), out, outOff);
	}

	/** Ends a decryption; after a single-part C_Decrypt there is nothing left. */
	public byte[] C_DecryptFinal(long session)
	{
		TokenSession s = session(session);
		if (s.decrypt == null)
			return new byte[0];
		return C_Decrypt(session, new byte[0], 0, 0);
	}

	public long C_DecryptFinal(long session, byte[] out, int outOff)
	{
		return copy(C_DecryptFinal(session), out, outOff);
	}

	// ---- digest

	public void C_DigestInit(long session, CK_MECHANISM mech)
	{
		String alg = mech.mechanism == CKM_SHA_1 ? "SHA-1" : mech.mechanism == CKM_SHA256 ? "SHA-256"
				: mech.mechanism == CKM_MD5 ? "MD5" : null;
		if (alg == null)
			throw new PKCS11Exception(CKR_MECHANISM_INVALID);
		try { session(session).digest = MessageDigest.getInstance(alg); }
		catch (Exception e) { throw failed(e); }
	}

	private MessageDigest digest(long session)
	{
		MessageDigest md = session(session).digest;
		if (md == null)
			throw new PKCS11Exception(CKR_OPERATION_NOT_INITIALIZED);
		return md;
	}

	public byte[] C_Digest(long session, byte[] in, int off, int len)
	{
		digest(session).update(in, off, len);
		return C_DigestFinal(session);
	}

	public void C_DigestUpdate(long session, byte[] in, int off, int len)
	{
		digest(session).update(in, off, len);
	}

	public byte[] C_DigestFinal(long session)
	{
		byte[] out = digest(session).digest();
		session(session).digest = null;
		return out;
	}

	// ---- sign / verify

	private Signature signature(CK_MECHANISM mech) throws Exception
	{
		long m = mech.mechanism;
		if (m == CKM_RSA_PKCS)
			return Signature.getInstance("NONEwithRSA");
		if (m == CKM_SHA1_RSA_PKCS)
			return Signature.getInstance("SHA1withRSA");
		if (m == CKM_SHA256_RSA_PKCS)
			return Signature.getInstance("SHA256withRSA");
		throw new PKCS11Exception(CKR_MECHANISM_INVALID);
	}

	public void C_SignInit(long session, CK_MECHANISM mech, long key)
	{
		try
		{
			Signature sig = signature(mech);
			sig.initSign((java.security.PrivateKey)key(key));
			session(session).sign = sig;
		}
		catch (Exception e) { throw failed(e); }
	}

	private Signature signing(long session)
	{
		Signature sig = session(session).sign;
		if (sig == null)
			throw new PKCS11Exception(CKR_OPERATION_NOT_INITIALIZED);
		return sig;
	}

	public byte[] C_Sign(long session, byte[] data, int off, int len)
	{
		C_SignUpdate(session, data, off, len);
		return C_SignFinal(session);
	}

	public void C_SignUpdate(long session, byte[] data, int off, int len)
	{
		try { signing(session).update(data, off, len); }
		catch (Exception e) { throw failed(e); }
	}

	public byte[] C_SignFinal(long session)
	{
		try { return signing(session).sign(); }
		catch (Exception e) { throw failed(e); }
		finally { session(session).sign = null; }
	}

	public void C_VerifyInit(long session, CK_MECHANISM mech, long key)
	{
		try
		{
			Signature sig = signature(mech);
			sig.initVerify((java.security.PublicKey)key(key));
			session(session).verify = sig;
		}
		catch (Exception e) { throw failed(e); }
	}

	private Signature verifying(long session)
	{
		Signature sig = session(session).verify;
		if (sig == null)
			throw new PKCS11Exception(CKR_OPERATION_NOT_INITIALIZED);
		return sig;
	}

	public boolean C_Verify(long session, byte[] data, int off, int len, byte[] sig, int sigOff, int sigLen)
	{
		C_VerifyUpdate(session, data, off, len);
		return C_VerifyFinal(session, sig, sigOff, sigLen);
	}

	public void C_VerifyUpdate(long session, byte[] data, int off, int len)
	{
		try { verifying(session).update(data, off, len); }
		catch (Exception e) { throw failed(e); }
	}

	public boolean C_VerifyFinal(long session, byte[] sig, int off, int len)
	{
		try { return verifying(session).verify(sig, off, len); }
		catch (Exception e) { return false; }
		finally { session(session).verify = null; }
	}
}
