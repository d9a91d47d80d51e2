/*
 * Stand-in for the SDK's servers (they can't be had here): SEMS (REST, applet list and status,
 * install / perso / delete / enable / blocking / lock / unlock / setConfigDF / setPpse, USIM and
 * device checks), the NRMS rights list (a licence check: it always refuses), and the OTA and
 * coupon servers (jobs relayed as APDU lists to the card and back). JSON over HTTP on loopback;
 * port from the first argument or -Dsmarttouch.port (default 8095). A SEMS request that changes an
 * applet opens an OTA job under a tid; the applet's state changes once the card has answered the
 * job's commands with 90 00. Per ICCID it starts from the applets that UsimCard starts with.
 */
package stubs.smarttouch;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SmartTouchServer {
	/** aid -> name, type, version. */
	static final Map<String, String[]> CATALOGUE = new LinkedHashMap<String, String[]>();
	static {
		CATALOGUE.put(UsimCard.TMONEY, new String[] { "T-money", "TRANS", "1.2" });
		CATALOGUE.put(UsimCard.CASHBEE, new String[] { "Cashbee", "TRANS", "1.1" });
		CATALOGUE.put(UsimCard.POSTPAY, new String[] { "Post-pay transit", "TRANS", "1.0" });
		CATALOGUE.put(UsimCard.SMARTPAY, new String[] { "Mobile-Touch", "MTOUCH", "2.0" });
	}
	static final String INSTALLED = "07", PERSONALIZED = "0F", LOCKED = "83";

	static class Job {
		String op, iccid, aid;
		List<String> apdus;
		int seq;
	}

	private final HttpServer http;
	private final Gson gson = new Gson();
	private final Map<String, Map<String, String>> usims = new ConcurrentHashMap<String, Map<String, String>>();
	private final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();
	private final AtomicInteger tids = new AtomicInteger(1000);

	public SmartTouchServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("smarttouch.port", "8095"));
		new SmartTouchServer(port).start();
		System.out.println("smarttouch stand-in on http://127.0.0.1:" + port);
	}

	/** The server's view of an ICCID's applets: aid -> life cycle. */
	public synchronized Map<String, String> usim(String iccid) {
		return usims.computeIfAbsent(iccid, k -> {
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (String aid : new String[] { UsimCard.TMONEY, UsimCard.POSTPAY, UsimCard.SMARTPAY })
				m.put(aid, PERSONALIZED);
			return m;
		});
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		if (ex.getRequestURI().getRawQuery() != null)
			for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
				String[] p = kv.split("=", 2);
				query.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
			}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonObject answer;
		try {
			if (path.equals("/nrms/getPackageAllRights"))
				answer = nrms();
			else if (path.equals("/ota/request"))
				answer = ota(JsonParser.parseString(body).getAsJsonObject());
			else
				answer = sems(ex.getRequestMethod(), path.split("/"), query);
		} catch (RuntimeException e) {
			answer = semsError("system", "E500", String.valueOf(e));
		}
		byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** The rights list: no package has rights here, so every request is refused. */
	private JsonObject nrms() {
		JsonObject header = new JsonObject();
		header.addProperty("resultCode", "403");
		header.addProperty("resultMsg", "no rights are granted to this package");
		JsonObject r = new JsonObject();
		r.add("header", header);
		return r;
	}

	private JsonObject sems(String method, String[] p, Map<String, String> q) {
		// p: "", "nfc", kind, id, [sub, [aid, action]]
		if (p.length < 5 || !"nfc".equals(p[1]))
			return semsError("nfc", "E404", "unknown request");
		JsonObject b = new JsonObject();
		b.addProperty("tid", String.valueOf(tids.incrementAndGet()));
		String[] agent = q.getOrDefault("nopAgent", "").split(",", -1);
		if (p[2].equals("devices") && p[4].equals("available")) {
			boolean ok = agent.length > 1 && !agent[1].isEmpty();
			b.addProperty("resultYn", ok ? "Y" : "N");
			b.addProperty("resultMsg", ok ? "NFC service available" : "no MDN");
		} else if (p[2].equals("devices") && p[4].equals("sktuser")) {
			boolean ok = validResidentNumber(q.get("jumin"));
			b.addProperty("resultYn", ok ? "Y" : "N");
			b.addProperty("resultMsg", ok ? "subscriber confirmed" : "not a subscriber");
		} else if (p[2].equals("profiles")) {
			b.addProperty("cpfId", p[3]);
			b.addProperty("totalMemorySpace", "262144");
			b.addProperty("freeMemorySpace", String.valueOf(262144 - 16384 * usim(p[3]).size()));
			b.addProperty("cardVendorName", "Stand-in");
			b.addProperty("cardModelName", "USIM-ST");
		} else if (p[2].equals("applets")) {
			String[] c = CATALOGUE.get(p[3]);
			if (c == null)
				return semsError("nfc", "E201", "unknown applet");
			b.addProperty("appletId", p[3]);
			b.addProperty("appletName", c[0]);
			b.addProperty("appletVersion", c[2]);
			b.addProperty("instanceAid", p[3]);
			b.addProperty("appletAid", p[3]);
			b.addProperty("persoInfoYn", "Y");
		} else if (p[2].equals("usim") && p.length == 5) {
			JsonArray list = new JsonArray();
			for (Map.Entry<String, String[]> e : CATALOGUE.entrySet())
				if (!q.containsKey("appletType") || q.get("appletType").equals(e.getValue()[1]))
					list.add(info(p[3], e.getKey()));
			b.add("list", list);
		} else if (p[2].equals("usim") && p.length == 7) {
			return applet(method, p[3], p[5], p[6], b);
		} else {
			return semsError("nfc", "E404", "unknown request");
		}
		return ok(b);
	}

	private JsonObject applet(String method, String iccid, String aid, String action, JsonObject b) {
		String[] c = CATALOGUE.get(aid);
		if (c == null)
			return semsError("nfc", "E201", "unknown applet " + aid);
		String state = usim(iccid).get(aid);
		switch (action) {
		case "status":
			b.addProperty("appletLifeCycle", state == null ? "00" : state);
			b.addProperty("installedYn", yn(state != null));
			b.addProperty("deletableYn", yn(state != null));
			b.addProperty("lockableYn", yn(state != null && !LOCKED.equals(state)));
			b.addProperty("unlockableYn", yn(LOCKED.equals(state)));
			return ok(b);
		case "version":
			b.addProperty("installedAppletVersion", state == null ? null : c[2]);
			b.addProperty("installableAppletVersion", c[2]);
			return ok(b);
		case "installable":
			b.addProperty("installableYn", yn(state == null));
			return ok(b);
		case "perso":
			if (state == null)
				return semsError("nfc", "E202", "applet not installed");
			usim(iccid).put(aid, PERSONALIZED);
			return ok(b);
		}
		String op = Map.of("install", "ISSUE", "delete", "DELETE", "enable", "ENABLE", "unlock", "ENABLE", "blocking", "BLOCKING",
				"lock", "LOCK", "lockTrans", "LOCK_TRANS", "setConfigDF", "SET_CONFIGDF", "setPpse", "SET_PPSE").get(action);
		if (op == null)
			return semsError("nfc", "E404", "unknown action " + action);
		if ((state == null) != op.equals("ISSUE"))
			return semsError("nfc", "E203", state == null ? "applet not installed" : "applet already installed");
		Job job = new Job();
		job.op = op;
		job.iccid = iccid;
		job.aid = aid;
		jobs.put(b.get("tid").getAsString(), job);
		return ok(b);
	}

	private JsonObject info(String iccid, String aid) {
		String state = usim(iccid).get(aid);
		JsonObject a = new JsonObject();
		a.addProperty("instanceAid", aid);
		a.addProperty("appletName", CATALOGUE.get(aid)[0]);
		a.addProperty("appletLifeCycleCd", state == null ? "00" : state);
		a.addProperty("installableYn", yn(state == null));
		a.addProperty("deletableYn", yn(state != null));
		a.addProperty("lockableYn", yn(state != null && !LOCKED.equals(state)));
		a.addProperty("unlockableYn", yn(LOCKED.equals(state)));
		return a;
	}

	/**
	 * One OTA exchange. START opens the job (a SEMS tid, or a new one for a Mobile-Touch record
	 * job) and answers its commands; RPDU takes the card's answers and ends the job: "000" and the
	 * new state when every answer is 90 00, "900" otherwise.
	 */
	private JsonObject ota(JsonObject req) {
		JsonObject body = req.getAsJsonObject("body");
		JsonObject otaHeader = body.getAsJsonObject("otaHeader");
		JsonObject otaBody = body.has("otaBody") ? body.getAsJsonObject("otaBody") : new JsonObject();
		String msgType = otaHeader.get("msgType").getAsString();
		String tid = body.has("tid") ? body.get("tid").getAsString() : null;
		Job job = tid == null ? null : jobs.get(tid);
		if ("START".equals(msgType)) {
			JsonObject title = otaHeader.getAsJsonObject("jobTitle");
			String op = title.get("opCode").getAsString();
			if (job == null && tid == null && (op.endsWith("_COUPON") || op.endsWith("_TICKET") || op.endsWith("_MEMBERSHIP"))) {
				job = new Job();
				job.op = op;
				job.iccid = otaHeader.get("iccid").getAsString();
				job.aid = title.get("instanceAid").getAsString();
				tid = String.valueOf(tids.incrementAndGet());
				jobs.put(tid, job);
			}
			if (job == null || !job.op.equals(op))
				return otaEnd(tid, "901", "no such job");
			job.apdus = commands(job, otaBody);
			if (job.apdus == null) {
				jobs.remove(tid);
				return otaEnd(tid, "902", "job data invalid");
			}
			JsonObject r = otaAnswer(tid, "APDU", "000", "running " + op, "PROGRESS");
			r.getAsJsonObject("body").getAsJsonObject("otaHeader").addProperty("seqNum", String.valueOf(++job.seq));
			JsonArray apdus = new JsonArray();
			job.apdus.forEach(apdus::add);
			r.getAsJsonObject("body").getAsJsonObject("otaBody").add("apduList", apdus);
			return r;
		}
		if (job == null)
			return otaEnd(tid, "901", "no such job");
		jobs.remove(tid);
		JsonArray rpdus = otaBody.has("rpduList") ? otaBody.getAsJsonArray("rpduList") : new JsonArray();
		boolean ok = rpdus.size() == job.apdus.size();
		for (JsonElement e : rpdus)
			ok &= "9000".equals(e.getAsJsonObject().get("respCode").getAsString());
		if (!ok)
			return otaEnd(tid, "900", "card refused the job");
		Map<String, String> applets = usim(job.iccid);
		switch (job.op) {
		case "ISSUE": applets.put(job.aid, INSTALLED); break;
		case "DELETE": applets.remove(job.aid); break;
		case "ENABLE": applets.put(job.aid, PERSONALIZED); break;
		case "BLOCKING": case "LOCK": case "LOCK_TRANS": applets.put(job.aid, LOCKED); break;
		default: break;
		}
		return otaEnd(tid, "000", job.op + " done");
	}

	private List<String> commands(Job job, JsonObject otaBody) {
		String aid = job.aid, lc = lc(aid);
		String select = "00A40400" + lc + aid + "00";
		JsonObject issue = otaBody.has("issueData") ? otaBody.getAsJsonObject("issueData") : null;
		String del = otaBody.has("issueDel") ? otaBody.get("issueDel").getAsString() : null;
		switch (job.op) {
		case "ISSUE": return List.of("80E60C00" + lc(lc + aid) + lc + aid);
		case "DELETE": return List.of("80E40000" + lc("4F" + lc + aid) + "4F" + lc + aid);
		case "ENABLE": return List.of("80F04007" + lc + aid);
		case "BLOCKING": case "LOCK": case "LOCK_TRANS": return List.of("80F04083" + lc + aid);
		case "SET_PPSE": return List.of("80E20000" + lc + aid);
		case "SET_CONFIGDF":
			JsonObject param = otaBody.has("paramData") ? otaBody.getAsJsonObject("paramData") : new JsonObject();
			String adf = param.has("ADFAID") ? param.get("ADFAID").getAsString() : aid;
			return List.of("00A40400" + lc(UsimCard.POSTPAY) + UsimCard.POSTPAY + "00", "80480000" + lc(adf) + adf);
		case "ISSUE_COUPON": return issue == null ? null : List.of(select, "00E20014" + record(coupon(issue)));
		case "ISSUE_TICKET": return issue == null ? null : List.of(select, "00E2002C" + record(ticket(issue)));
		case "ISSUE_MEMBERSHIP": return issue == null ? null : List.of(select, "00E2000C" + record(membership(issue)));
		case "DELETE_COUPON": return del == null ? null : List.of(select, "00DC" + del + "1401FF");
		case "DELETE_TICKET": return del == null ? null : List.of(select, "00DC" + del + "2C01FF");
		case "DELETE_MEMBERSHIP": return del == null ? null : List.of(select, "00DC" + del + "0C01FF");
		}
		return null;
	}

	/** Coupon record (69 bytes), laid out as the SDK's MobileTouchCoupon reads it. */
	static byte[] coupon(JsonObject d) {
		byte[] r = new byte[0x45];
		r[0] = (byte) Integer.parseInt(s(d, "ptcode"), 16);
		bcd(r, 12, s(d, "cpid"), 10);
		r[22] = (byte) (s(d, "property").isEmpty() ? 'T' : s(d, "property").charAt(0));
		String now = new SimpleDateFormat("yyMMddHH").format(new Date());
		bcd(r, 24, now, 4);
		bcd(r, 28, s(d, "validdate").length() >= 10 ? s(d, "validdate").substring(2, 10) : now, 4);
		text(r, 32, s(d, "cpname"), 20, (byte) ' ');
		bcd(r, 52, String.valueOf(d.get("dcamount").getAsInt()), 3);
		bcd(r, 58, String.valueOf(d.get("guideamount").getAsInt()), 4);
		r[62] = (byte) (s(d, "status").isEmpty() ? 0 : Integer.parseInt(s(d, "status")));
		r[63] = (byte) d.get("availablecnt").getAsInt();
		bcd(r, 64, s(d, "verifycode"), 3);
		return r;
	}

	/** Ticket record (94 bytes), laid out as MobileTouchTicket reads it. */
	static byte[] ticket(JsonObject d) {
		byte[] r = new byte[0x5E];
		r[0] = (byte) Integer.parseInt(s(d, "ptcode"), 16);
		text(r, 12, s(d, "bookingno"), 6, (byte) 0);
		text(r, 18, s(d, "title"), 40, (byte) 0);
		text(r, 58, s(d, "pavilion"), 4, (byte) 0);
		String time = s(d, "runningtime").replaceAll("[^0-9]", "");
		bcd(r, 62, time.length() >= 12 ? time.substring(2, 12) : "0001010000", 5);
		r[67] = (byte) (s(d, "type").startsWith("3") ? 3 : 2);
		text(r, 68, s(d, "seatno"), 8, (byte) 0);
		bcd(r, 76, s(d, "ticketid"), 8);
		text(r, 84, s(d, "authcode"), 8, (byte) 0);
		r[92] = (byte) (s(d, "status").isEmpty() ? 0 : Integer.parseInt(s(d, "status")));
		return r;
	}

	/** Membership record (44 bytes): partner, affiliate, track 2 (BCD), status, name. */
	static byte[] membership(JsonObject d) {
		byte[] r = new byte[0x2C];
		r[0] = (byte) Integer.parseInt(s(d, "ptcode"), 16);
		bcd(r, 2, s(d, "trackinfo"), 20);
		r[22] = (byte) (s(d, "status").isEmpty() ? 0 : Integer.parseInt(s(d, "status")));
		text(r, 23, s(d, "msname"), 20, (byte) ' ');
		return r;
	}

	private static String s(JsonObject d, String key) {
		return d.has(key) && !d.get(key).isJsonNull() ? d.get(key).getAsString() : "";
	}

	/** Hex digits right-aligned in n bytes, zero-filled on the left. */
	private static void bcd(byte[] r, int off, String digits, int n) {
		String v = digits.replaceAll("[^0-9a-fA-F]", "");
		v = v.length() > n * 2 ? v.substring(v.length() - n * 2) : "0".repeat(n * 2 - v.length()) + v;
		System.arraycopy(UsimCard.hex(v), 0, r, off, n);
	}

	private static void text(byte[] r, int off, String s, int n, byte pad) {
		byte[] b = s.getBytes(Charset.forName("EUC-KR"));
		Arrays.fill(r, off, off + n, pad);
		System.arraycopy(b, 0, r, off, Math.min(n, b.length));
	}

	private static String record(byte[] r) {
		return lc(UsimCard.hex(r)) + UsimCard.hex(r);
	}

	private static String lc(String hex) {
		return String.format("%02X", hex.length() / 2);
	}

	/** Korean resident registration number: 13 digits whose last is the weighted check digit. */
	static boolean validResidentNumber(String jumin) {
		if (jumin == null || !jumin.matches("\\d{13}"))
			return false;
		int[] w = { 2, 3, 4, 5, 6, 7, 8, 9, 2, 3, 4, 5 };
		int sum = 0;
		for (int i = 0; i < 12; i++)
			sum += (jumin.charAt(i) - '0') * w[i];
		return (11 - sum % 11) % 10 == jumin.charAt(12) - '0';
	}

	private static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	private JsonObject ok(JsonObject body) {
		JsonObject header = new JsonObject();
		header.addProperty("clientType", "SEMS");
		header.addProperty("resultCode", "000");
		header.addProperty("resultMsg", "OK");
		JsonObject r = new JsonObject();
		r.add("header", header);
		r.add("body", body);
		return r;
	}

	private JsonObject semsError(String category, String code, String message) {
		JsonObject err = new JsonObject();
		err.addProperty("category", category);
		err.addProperty("code", code);
		err.addProperty("message", message);
		JsonObject r = ok(new JsonObject());
		r.add("semsErrorData", err);
		return r;
	}

	private JsonObject otaAnswer(String tid, String msgType, String code, String msg, String stat) {
		JsonObject header = new JsonObject();
		header.addProperty("resultCode", code);
		header.addProperty("resultMsg", msg);
		JsonObject otaHeader = new JsonObject();
		otaHeader.addProperty("msgType", msgType);
		otaHeader.addProperty("nextUrl", "http://127.0.0.1:" + getPort() + "/ota/request");
		JsonObject disp = new JsonObject();
		disp.addProperty("dispMsg", msg);
		disp.addProperty("dispStat", stat);
		disp.addProperty("dispYn", "Y");
		JsonObject otaBody = new JsonObject();
		otaBody.add("dispData", disp);
		JsonObject body = new JsonObject();
		body.addProperty("tid", tid);
		body.add("otaHeader", otaHeader);
		body.add("otaBody", otaBody);
		JsonObject r = new JsonObject();
		r.add("header", header);
		r.add("body", body);
		return r;
	}

	private JsonObject otaEnd(String tid, String code, String msg) {
		return otaAnswer(tid, "END", code, msg, "END");
	}
}
