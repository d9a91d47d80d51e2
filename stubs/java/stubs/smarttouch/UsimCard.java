/*
 * Stand-in for the USIM (a device that can't be had here): an in-process card that answers the
 * APDUs the smarttouch SDK and its OTA server send, from state it keeps: the ICCID file (EF 2FE2),
 * the applets installed and their life cycle (GlobalPlatform INSTALL / DELETE / SET STATUS), the
 * transit purses (balance, purse log records), the post-pay ADF list, the Mobile-Touch records
 * (coupons SFI 2, tickets SFI 5, memberships SFI 1) with their search command, and the PPSE choice.
 * SELECT answers with 61xx, the rest of the answer comes with GET RESPONSE (as T=0 cards do).
 */
package stubs.smarttouch;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UsimCard {
	public static final String TMONEY = "D4100000030001";
	public static final String CASHBEE = "D4100000140001";
	public static final String POSTPAY = "A0000004520001";
	public static final String SMARTPAY = "D4100000200001";
	static final byte SELECTABLE = 0x07, LOCKED = (byte) 0x83;
	private static final Map<Integer, Integer> RECORD_SIZE = Map.of(1, 0x2C, 2, 0x45, 5, 0x5E);
	private static final Map<Integer, Integer> STATUS_AT = Map.of(1, 22, 2, 62, 5, 92);
	private static final int RECORDS = 10;

	static class Applet {
		byte state = SELECTABLE;
		long balance;
		final List<byte[]> purseLog = new ArrayList<byte[]>();
	}

	private final byte[] iccidFile;
	private final Map<String, Applet> applets = new LinkedHashMap<String, Applet>();
	private final Map<Integer, byte[][]> records = new HashMap<Integer, byte[][]>();
	private final List<String> postPayAdfs = new ArrayList<String>();
	private final Map<Integer, String> selected = new HashMap<Integer, String>();
	private final Map<Integer, byte[]> pending = new HashMap<Integer, byte[]>();
	private int nextChannel = 1;

	/** A card with T-money (balance), the post-pay applet and the Mobile-Touch applet installed. */
	public UsimCard(String iccid, long tmoneyBalance) {
		iccidFile = new byte[10];
		for (int i = 0; i < 10; i++)
			iccidFile[i] = (byte) Integer.parseInt(new StringBuilder(iccid.substring(i * 2, i * 2 + 2)).reverse().toString(), 16);
		Applet tmoney = new Applet();
		applets.put(TMONEY, tmoney);
		load(tmoney, tmoneyBalance);
		applets.put(POSTPAY, new Applet());
		applets.put(SMARTPAY, new Applet());
		postPayAdfs.add(TMONEY);
		for (int sfi : RECORD_SIZE.keySet()) {
			byte[][] slots = new byte[RECORDS][RECORD_SIZE.get(sfi)];
			for (byte[] slot : slots)
				Arrays.fill(slot, (byte) 0xFF);
			records.put(sfi, slots);
		}
	}

	/** Charges the purse and logs it: type 02, amount and balance after, 4 bytes each. */
	public synchronized void load(Applet purse, long amount) {
		purse.balance += amount;
		byte[] log = new byte[26];
		log[0] = 0x02;
		put(log, 1, amount);
		put(log, 5, purse.balance);
		purse.purseLog.add(0, log);
	}

	public synchronized boolean isInstalled(String aid) {
		return applets.containsKey(aid);
	}

	public byte[] atr() {
		return hex("3B9F96801FC78031E073FE211B63004C830090004C");
	}

	public synchronized int open() {
		int channel = nextChannel++;
		selected.put(channel, null);
		return channel;
	}

	public synchronized void close(int channel) {
		selected.remove(channel);
		pending.remove(channel);
	}

	public synchronized byte[] transmit(int channel, byte[] apdu) {
		if (!selected.containsKey(channel))
			return sw(0x6881);
		if (apdu == null || apdu.length < 4)
			return sw(0x6700);
		int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
		byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
		String sel = selected.get(channel);
		Applet app = sel == null ? null : applets.get(sel);
		if (ins == 0xC0) {
			byte[] rest = pending.remove(channel);
			return rest == null ? sw(0x6985) : ok(rest);
		}
		pending.remove(channel);
		if (cla == 0x00 && ins == 0xA4 && p1 == 0x00) {
			selected.put(channel, "EF" + hex(data));
			return sw(0x9000);
		}
		if (cla == 0x00 && ins == 0xA4 && p1 == 0x04) {
			String aid = hex(data);
			Applet a = applets.get(aid);
			if (a == null)
				return sw(0x6A82);
			if (a.state == LOCKED)
				return sw(0x6999);
			selected.put(channel, aid);
			byte[] fci = fci(aid);
			pending.put(channel, fci);
			return sw(0x6100 | fci.length);
		}
		if (cla == 0x00 && ins == 0xB0)
			return "EF2FE2".equals(sel) ? ok(iccidFile) : sw(0x6986);
		if (cla == 0x00 && ins == 0x70)
			return sw(0x9000);
		if (cla == 0x90 && ins == 0x4C && (TMONEY.equals(sel) || CASHBEE.equals(sel))) {
			byte[] b = new byte[4];
			put(b, 0, app.balance);
			return ok(b);
		}
		if (cla == 0x00 && ins == 0xB2 && app != null)
			return readRecord(sel, app, p1, p2 >> 3);
		if (SMARTPAY.equals(sel)) {
			if (cla == 0xA0 && ins == 0xA2)
				return search(p1, p2, Arrays.copyOfRange(apdu, 4, apdu.length));
			if (cla == 0x00 && ins == 0xE2)
				return append(p2 >> 3, data);
			if (cla == 0x00 && ins == 0xDC)
				return update(p1, p2 >> 3, data);
		}
		if (POSTPAY.equals(sel) && cla == 0x80 && ins == 0x42) {
			ByteArrayOutputStream list = new ByteArrayOutputStream();
			for (String adf : postPayAdfs) {
				list.write(0x4F);
				list.write(adf.length() / 2);
				list.writeBytes(hex(adf));
			}
			return apdu.length == 4 ? sw(0x6C00 | list.size()) : ok(list.toByteArray());
		}
		if (POSTPAY.equals(sel) && cla == 0x80 && ins == 0x48) {
			String adf = hex(data);
			postPayAdfs.remove(adf);
			postPayAdfs.add(0, adf);
			return sw(0x9000);
		}
		if (cla == 0x80)
			return cardManager(ins, p2, data);
		return sw(0x6D00);
	}

	/** GlobalPlatform commands: 80 E6 install, 80 E4 delete, 80 F0 set status, 80 E2 PPSE choice. */
	private byte[] cardManager(int ins, int p2, byte[] data) {
		if (ins == 0xE6) {
			String aid = hex(Arrays.copyOfRange(data, 1, 1 + data[0]));
			if (applets.containsKey(aid))
				return sw(0x6985);
			applets.put(aid, new Applet());
			return sw(0x9000);
		}
		if (ins == 0xE4) {
			String aid = hex(Arrays.copyOfRange(data, 2, 2 + data[1]));
			postPayAdfs.remove(aid);
			return applets.remove(aid) == null ? sw(0x6A88) : sw(0x9000);
		}
		if (ins == 0xF0) {
			Applet a = applets.get(hex(data));
			if (a == null)
				return sw(0x6A88);
			a.state = (byte) p2;
			return sw(0x9000);
		}
		if (ins == 0xE2) {
			if (!applets.containsKey(hex(data)))
				return sw(0x6A88);
			return sw(0x9000);
		}
		return sw(0x6D00);
	}

	private byte[] readRecord(String aid, Applet app, int rec, int sfi) {
		if (sfi == 4 && (TMONEY.equals(aid) || CASHBEE.equals(aid)))
			return rec >= 1 && rec <= app.purseLog.size() ? ok(app.purseLog.get(rec - 1)) : sw(0x6A83);
		byte[][] slots = SMARTPAY.equals(aid) ? records.get(sfi) : null;
		if (slots == null)
			return sw(0x6A82);
		return rec >= 1 && rec <= RECORDS ? ok(slots[rec - 1]) : sw(0x6A83);
	}

	/**
	 * A0 A2 sfi mode [n filter]: the numbers of the matching records. Mode 0 lists every slot (FF
	 * for an empty one); 1 partner, 2 status, 3 partner+status, 4 partner+affiliate,
	 * 5 partner+affiliate+status.
	 */
	private byte[] search(int sfi, int mode, byte[] rest) {
		byte[][] slots = records.get(sfi);
		if (slots == null || mode > 5)
			return sw(0x6A86);
		byte[] f = rest.length > 1 ? Arrays.copyOfRange(rest, 1, rest.length) : new byte[0];
		int at = STATUS_AT.get(sfi);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < RECORDS; i++) {
			byte[] r = slots[i];
			boolean empty = r[0] == (byte) 0xFF;
			if (mode == 0) {
				out.write(empty ? 0xFF : i + 1);
				continue;
			}
			boolean match = !empty;
			if (mode == 1 || mode >= 3)
				match &= r[0] == f[0];
			if (mode == 2)
				match &= r[at] == f[0];
			if (mode == 3)
				match &= r[at] == f[1];
			if (mode >= 4)
				match &= r[1] == f[1];
			if (mode == 5)
				match &= r[at] == f[2];
			if (match)
				out.write(i + 1);
		}
		return ok(out.toByteArray());
	}

	private byte[] append(int sfi, byte[] data) {
		byte[][] slots = records.get(sfi);
		if (slots == null)
			return sw(0x6A82);
		for (byte[] slot : slots)
			if (slot[0] == (byte) 0xFF) {
				Arrays.fill(slot, (byte) 0);
				System.arraycopy(data, 0, slot, 0, Math.min(data.length, slot.length));
				return sw(0x9000);
			}
		return sw(0x6A84);
	}

	private byte[] update(int rec, int sfi, byte[] data) {
		byte[][] slots = records.get(sfi);
		if (slots == null || rec < 1 || rec > RECORDS)
			return sw(0x6A83);
		Arrays.fill(slots[rec - 1], data.length > 0 && data[0] == (byte) 0xFF ? (byte) 0xFF : 0);
		System.arraycopy(data, 0, slots[rec - 1], 0, Math.min(data.length, slots[rec - 1].length));
		return sw(0x9000);
	}

	/** FCI: 6F { 84 AID, A5 { 50 label, 4F main ADF (post-pay only) } }. */
	private byte[] fci(String aid) {
		ByteArrayOutputStream prop = new ByteArrayOutputStream();
		prop.writeBytes(hex("500101"));
		if (POSTPAY.equals(aid) && !postPayAdfs.isEmpty()) {
			prop.write(0x4F);
			prop.write(postPayAdfs.get(0).length() / 2);
			prop.writeBytes(hex(postPayAdfs.get(0)));
		}
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		in.write(0x84);
		in.write(aid.length() / 2);
		in.writeBytes(hex(aid));
		in.write(0xA5);
		in.write(prop.size());
		in.writeBytes(prop.toByteArray());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x6F);
		out.write(in.size());
		out.writeBytes(in.toByteArray());
		return out.toByteArray();
	}

	private static void put(byte[] b, int off, long v) {
		for (int i = 3; i >= 0; i--, v >>= 8)
			b[off + i] = (byte) v;
	}

	private static byte[] ok(byte[] data) {
		byte[] r = Arrays.copyOf(data, data.length + 2);
		r[data.length] = (byte) 0x90;
		return r;
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x));
		return sb.toString();
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		return b;
	}
}
