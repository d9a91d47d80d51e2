/*
 * Stand-in for the certificate applet on a USIM or microSD secure element (a device that can't be
 * had here). It answers the APDUs that com.priretec.token.KSMain sends, from the state it keeps:
 * the PIN (8 characters, 3 tries), the token info (count and key type of the 3 rooms), and per room
 * the four files (0 key info, 1 private key parts, 2 certificate, 3 public key), the VID random and
 * the certificate length; it signs, decrypts and encrypts with the room's RSA key. Answers with data
 * come as 61xx and are fetched with GET RESPONSE (as T=0 cards do). Commands whose bytes are blanked
 * in the client (delete, random, reading lengths and lists, key generation) are not known to it.
 * The USIM reaches it through the SEIO service binder `seio`; the microSD driver stand-in through
 * com.tmonet.data.fnMicroSD.card.
 */
package stubs.usimcert;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;

import com.cysanix.seio.aidl.ISEIOService;

public class CertApplet {
	static final byte[] AID = { (byte) 0xD4, 0x10, 0x65, 0x09, (byte) 0x90, 0x00, 0x50 };
	static final int EF_SIZE = 2048;

	private byte[] pin;
	private int tries = 3;
	private boolean selected = false, verified = false;
	private final byte[] tokenInfo = new byte[5];
	private final byte[][][] files = new byte[3][4][EF_SIZE];
	private final byte[][] vidRandom = new byte[3][20];
	private final int[] certLength = new int[3];
	private int currentRoom = -1, currentType = -1;
	private byte[] pending = null;
	private int channel = 0;

	public CertApplet(String pin) {
		this.pin = pin.getBytes();
	}

	/** Puts a certificate and its key into a room, as an issuer's personalisation would. */
	public synchronized void load(int room, byte[] certDer, RSAPrivateCrtKey key) {
		int half = key.getModulus().bitLength() / 16;
		boolean big = half == 128;
		byte[] pub = concat(new byte[] { 0x01, (byte) (big ? 0x40 : 0x20) }, fixed(key.getModulus(), half * 2),
				fixed(key.getPublicExponent(), 4));
		byte[] prv = concat(new byte[] { 0x03, (byte) (big ? 0x40 : 0x20) }, fixed(key.getPrimeP(), half),
				fixed(key.getPrimeQ(), half), fixed(key.getPrimeExponentP(), half), fixed(key.getPrimeExponentQ(), half),
				fixed(key.getCrtCoefficient(), half));
		System.arraycopy(pub, 0, files[room][3], 0, pub.length);
		System.arraycopy(prv, 0, files[room][1], 0, prv.length);
		System.arraycopy(certDer, 0, files[room][2], 0, certDer.length);
		certLength[room] = certDer.length;
		tokenInfo[1 + room] = (byte) (big ? 2 : 1);
		tokenInfo[0]++;
	}

	public synchronized byte[] certificate(int room) {
		return Arrays.copyOf(files[room][2], certLength[room]);
	}

	public byte[] atr() {
		return new byte[] { 0x3B, (byte) 0x9F, (byte) 0x96, (byte) 0x80, 0x1F, (byte) 0xC7, (byte) 0x80, 0x31 };
	}

	public synchronized byte[] transmit(byte[] apdu) {
		if (apdu == null || apdu.length < 4)
			return sw(0x6700);
		int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
		int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0;
		if (apdu.length > 5 && apdu.length < 5 + lc)
			return sw(0x6700);
		byte[] data = Arrays.copyOfRange(apdu, Math.min(5, apdu.length), Math.min(5, apdu.length) + lc);
		int le = apdu.length == 5 ? (apdu[4] & 0xFF) : 0;
		if (ins == 0xC0)
			return getResponse(le == 0 ? 256 : le);
		pending = null;
		if (cla == 0x00 && ins == 0xA4 && p1 == 0x04) {
			selected = Arrays.equals(data, AID);
			verified = false;
			return sw(selected ? 0x9000 : 0x6A82);
		}
		if (!selected)
			return sw(0x6985);
		if (cla == 0x00 && ins == 0x20)
			return verify(data);
		if (cla == 0x90 && ins == 0x24) {
			if (!verified)
				return sw(0x6982);
			if (data.length != 8)
				return sw(0x6A80);
			pin = data;
			return sw(0x9000);
		}
		if (cla == 0x00 && ins == 0xCA && p1 == 0x01 && p2 == 0x91)
			return respond(tokenInfo.clone());
		if (cla == 0x00 && ins == 0xDA && p1 == 0x01)
			return putData(p2, data);
		if (cla == 0x00 && (ins == 0xB0 || ins == 0xD6))
			return binary(ins == 0xD6, p1, p2, ins == 0xD6 ? data : null, le == 0 ? 256 : le);
		if (cla == 0x90 && (ins == 0x2A || ins == 0x2E || ins == 0x30))
			return rsa(ins, p1, p2, data);
		return sw(0x6D00);
	}

	private byte[] verify(byte[] data) {
		if (tries == 0)
			return sw(0x6984);
		if (Arrays.equals(data, pin)) {
			tries = 3;
			verified = true;
			return sw(0x9000);
		}
		verified = false;
		return sw(0x63C0 + --tries);
	}

	private byte[] putData(int tag, byte[] data) {
		if (!verified)
			return sw(0x6982);
		if (tag == 0x91 && data.length >= 5)
			System.arraycopy(data, 0, tokenInfo, 0, 5);
		else if (tag >= 0x41 && tag <= 0x43 && data.length == 20)
			vidRandom[tag - 0x41] = data;
		else if (tag >= 0x51 && tag <= 0x53 && data.length == 2)
			certLength[tag - 0x51] = (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
		else
			return sw(0x6A80);
		return sw(0x9000);
	}

	/** READ / UPDATE BINARY: P1 80|SFI selects a room's file from offset 0; otherwise P1P2 is an offset in the current one. */
	private byte[] binary(boolean write, int p1, int p2, byte[] data, int le) {
		int offset = 0;
		if ((p1 & 0x80) != 0) {
			int sfi = (p1 & 0x7F) - 1;
			if (sfi < 0 || sfi >= 12)
				return sw(0x6A82);
			currentRoom = sfi / 4;
			currentType = sfi % 4;
		} else {
			if (currentRoom < 0)
				return sw(0x6986);
			offset = p1 << 8 | p2;
		}
		byte[] file = files[currentRoom][currentType];
		int len = write ? data.length : le;
		if (offset + len > file.length)
			return sw(0x6B00);
		if (write) {
			if (!verified)
				return sw(0x6982);
			System.arraycopy(data, 0, file, offset, len);
			return sw(0x9000);
		}
		if (currentType == 1)
			return sw(0x6982);
		return respond(Arrays.copyOfRange(file, offset, offset + len));
	}

	/** 2A sign and 2E decrypt with the private key, 30 encrypt with the public key; P1 is room+1 (+0x10 for 2048 bits). */
	private byte[] rsa(int ins, int p1, int p2, byte[] data) {
		if (!verified)
			return sw(0x6982);
		boolean big = (p1 & 0x10) != 0;
		int room = (p1 & 0x0F) - 1;
		if (room < 0 || room > 2 || tokenInfo[1 + room] == 0)
			return sw(0x6A88);
		int k = big ? 256 : 128;
		byte[] block = big ? concat(new byte[] { (byte) p2 }, data) : data;
		byte[] pub = files[room][3];
		if (block.length != k || (pub[1] == 0x40) != big)
			return sw(0x6700);
		BigInteger n = new BigInteger(1, Arrays.copyOfRange(pub, 2, 2 + k));
		BigInteger x = new BigInteger(1, block);
		if (x.compareTo(n) >= 0)
			return sw(0x6A80);
		BigInteger y;
		if (ins == 0x30) {
			y = x.modPow(new BigInteger(1, Arrays.copyOfRange(pub, 2 + k, 6 + k)), n);
		} else {
			byte[] prv = files[room][1];
			int h = k / 2;
			BigInteger p = part(prv, 0, h), q = part(prv, 1, h);
			BigInteger m1 = x.modPow(part(prv, 2, h), p), m2 = x.modPow(part(prv, 3, h), q);
			y = m2.add(part(prv, 4, h).multiply(m1.subtract(m2)).mod(p).multiply(q));
		}
		return respond(fixed(y, k));
	}

	private static BigInteger part(byte[] prv, int index, int h) {
		return new BigInteger(1, Arrays.copyOfRange(prv, 2 + index * h, 2 + (index + 1) * h));
	}

	private byte[] respond(byte[] out) {
		pending = out;
		return sw(0x6100 | (out.length & 0xFF));
	}

	private byte[] getResponse(int le) {
		if (pending == null)
			return sw(0x6985);
		int n = Math.min(le, pending.length);
		byte[] part = Arrays.copyOf(pending, n);
		pending = n < pending.length ? Arrays.copyOfRange(pending, n, pending.length) : null;
		return concat(part, pending == null ? sw(0x9000) : sw(0x6100 | (pending.length & 0xFF)));
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	static byte[] fixed(BigInteger v, int len) {
		byte[] b = v.toByteArray();
		byte[] out = new byte[len];
		int n = Math.min(b.length, len);
		System.arraycopy(b, b.length - n, out, len - n, n);
		return out;
	}

	static byte[] concat(byte[]... parts) {
		int len = 0;
		for (byte[] p : parts)
			len += p.length;
		byte[] out = new byte[len];
		int at = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, out, at, p.length);
			at += p.length;
		}
		return out;
	}

	/** The SEIO agent's APDU service for this applet: one logical channel at a time. */
	public final ISEIOService.Stub seio = new ISEIOService.Stub() {
		@Override
		public int openChannel() {
			synchronized (CertApplet.this) {
				return channel = 1;
			}
		}

		@Override
		public byte[] transmit(int ch, byte[] apdu) {
			return ch == channel && ch > 0 ? CertApplet.this.transmit(apdu) : new byte[] { 0x68, (byte) 0x81 };
		}

		@Override
		public void closeChannel(int ch) {
			synchronized (CertApplet.this) {
				if (ch == channel)
					channel = 0;
			}
		}

		@Override
		public byte[] getATR() {
			return atr();
		}
	};
}
