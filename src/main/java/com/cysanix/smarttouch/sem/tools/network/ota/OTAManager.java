package com.cysanix.smarttouch.sem.tools.network.ota;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.OpCodeEnum;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.CouponIssueData;
import com.cysanix.smarttouch.sem.tools.dao.MembershipIssueData;
import com.cysanix.smarttouch.sem.tools.dao.TicketIssueData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.BodyOfOta;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.DispData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.HeaderOfOta;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.IOTAProtocol;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.IssueData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.JobTitle;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OTAWorkerData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaBody;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaHeader;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.ParamData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.Rpdu;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.Network;
import com.cysanix.smarttouch.sem.tools.network.NetworkFeatures;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

/**
 * OTA client: relays an applet job between the OTA server and the USIM. It posts the job (msgType
 * START), sends each command of the server's apduList to the card, posts the answers back
 * (msgType RPDU) to the server's nextUrl, and so on until the server says END. The job succeeded
 * when the END answer carries result code "000". The server's display data goes to the listener
 * set for the running API. Applet jobs go to the OTA server, Mobile-Touch record jobs (coupon,
 * ticket, membership) to the coupon server.
 */
public class OTAManager {
	private static final String PATH = "/ota/request";
	private static final int MAX_EXCHANGES = 64;

	private static OTAManager instance = null;

	private final Context context;
	private final Gson gson = new Gson();
	private APITypeCode apiType = null;
	private AbstractWorker.OnWorkerListener listener = null;

	private OTAManager(Context context) {
		this.context = context;
	}

	public static synchronized OTAManager getInstance(Context context) {
		if (instance == null)
			instance = new OTAManager(context);
		return instance;
	}

	public void setOnWorkerListener(APITypeCode apiType, AbstractWorker.OnWorkerListener listener) {
		this.apiType = apiType;
		this.listener = listener;
	}

	public boolean requestIssueApplet(AbstractSmartcard sc, String iccid, String nopId, String compId, String tid, String aid, String param) {
		return run(sc, job(OpCodeEnum.ISSUE, iccid, nopId, compId, tid, aid, param), NetworkFeatures.OTA_DOMAIN_NAME_R);
	}

	public boolean enableApplet(AbstractSmartcard sc, String iccid, String nopId, String compId, String tid, String aid, String param) {
		return run(sc, job(OpCodeEnum.ENABLE, iccid, nopId, compId, tid, aid, param), NetworkFeatures.OTA_DOMAIN_NAME_R);
	}

	public boolean blockingApplet(AbstractSmartcard sc, String iccid, String nopId, String compId, String tid, String aid, String param) {
		return run(sc, job(OpCodeEnum.BLOCKING, iccid, nopId, compId, tid, aid, param), NetworkFeatures.OTA_DOMAIN_NAME_R);
	}

	public boolean requestDeleteApplet(AbstractSmartcard sc, String iccid, String nopId, String compId, String tid, String aid, String param) {
		return run(sc, job(OpCodeEnum.DELETE, iccid, nopId, compId, tid, aid, param), NetworkFeatures.OTA_DOMAIN_NAME_R);
	}

	public boolean lockApplet(AbstractSmartcard sc, String iccid, String nopId, String compId, String tid, String aid, String param) {
		return run(sc, job(OpCodeEnum.LOCK, iccid, nopId, compId, tid, aid, param), NetworkFeatures.OTA_DOMAIN_NAME_R);
	}

	public boolean lockTrans(AbstractSmartcard sc, String iccid, String nopId, String compId, String tid, String aid, String param) {
		return run(sc, job(OpCodeEnum.LOCK_TRANS, iccid, nopId, compId, tid, aid, param), NetworkFeatures.OTA_DOMAIN_NAME_R);
	}

	public boolean requestSetPpse(AbstractSmartcard sc, String iccid, String nopId, String compId, String tid, String aid, String param) {
		return run(sc, job(OpCodeEnum.SET_PPSE, iccid, nopId, compId, tid, aid, param), NetworkFeatures.OTA_DOMAIN_NAME_R);
	}

	public boolean requestSetConfigDF(AbstractSmartcard sc, String iccid, String nopId, String compId, String tid, String aid, String param,
			ConfigDFParamData data) {
		OTAWorkerData job = job(OpCodeEnum.SET_CONFIGDF, iccid, nopId, compId, tid, aid, param);
		job.setParamData(convert(data, ParamData.class));
		return run(sc, job, NetworkFeatures.OTA_DOMAIN_NAME_R);
	}

	public boolean requestDeleteCoupon(AbstractSmartcard sc, String iccid, String nopId, String compId, String aid, String param, byte recordIdx) {
		return deleteRecord(OpCodeEnum.DELETE_COUPON, sc, iccid, nopId, compId, aid, param, recordIdx);
	}

	public boolean requestDeleteTicket(AbstractSmartcard sc, String iccid, String nopId, String compId, String aid, String param, byte recordIdx) {
		return deleteRecord(OpCodeEnum.DELETE_TICKET, sc, iccid, nopId, compId, aid, param, recordIdx);
	}

	public boolean requestDeleteMembership(AbstractSmartcard sc, String iccid, String nopId, String compId, String aid, String param, byte recordIdx) {
		return deleteRecord(OpCodeEnum.DELETE_MEMBERSHIP, sc, iccid, nopId, compId, aid, param, recordIdx);
	}

	public boolean requestIsuueCoupon(AbstractSmartcard sc, String iccid, String nopId, String compId, String aid, String param, CouponIssueData data) {
		return issueRecord(OpCodeEnum.ISSUE_COUPON, sc, iccid, nopId, compId, aid, param, data);
	}

	public boolean requestIsuueTicket(AbstractSmartcard sc, String iccid, String nopId, String compId, String aid, String param, TicketIssueData data) {
		return issueRecord(OpCodeEnum.ISSUE_TICKET, sc, iccid, nopId, compId, aid, param, data);
	}

	public boolean requestIsuueMembership(AbstractSmartcard sc, String iccid, String nopId, String compId, String aid, String param,
			MembershipIssueData data) {
		return issueRecord(OpCodeEnum.ISSUE_MEMBERSHIP, sc, iccid, nopId, compId, aid, param, data);
	}

	private boolean issueRecord(OpCodeEnum op, AbstractSmartcard sc, String iccid, String nopId, String compId, String aid, String param,
			Object data) {
		OTAWorkerData job = job(op, iccid, nopId, compId, null, aid, param);
		job.setIssueType(op.name());
		job.setIssueData(convert(data, IssueData.class));
		return run(sc, job, NetworkFeatures.COUPON_DOMAIN_NAME_R);
	}

	private boolean deleteRecord(OpCodeEnum op, AbstractSmartcard sc, String iccid, String nopId, String compId, String aid, String param,
			byte recordIdx) {
		OTAWorkerData job = job(op, iccid, nopId, compId, null, aid, param);
		job.setIssueType(op.name());
		job.setIssueDel(BinaryUtil.toHexString(recordIdx));
		return run(sc, job, NetworkFeatures.COUPON_DOMAIN_NAME_R);
	}

	private OTAWorkerData job(OpCodeEnum op, String iccid, String nopId, String compId, String tid, String aid, String param) {
		OTAWorkerData job = new OTAWorkerData();
		job.setOpCode(op);
		job.setIccid(iccid);
		job.setNopId(nopId);
		job.setCompId(compId);
		job.setTid(tid);
		job.setInstanceAid(aid);
		job.setAppletVersion(param);
		return job;
	}

	/** Copies the fields of src into a new dst object, matching the field names in any case. */
	private <T> T convert(Object src, Class<T> dst) {
		if (src == null)
			return null;
		JsonObject in = gson.toJsonTree(src).getAsJsonObject(), out = new JsonObject();
		for (Map.Entry<String, JsonElement> e : in.entrySet())
			for (Class<?> c = dst; c != Object.class; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (f.getName().equalsIgnoreCase(e.getKey()))
						out.add(f.getName(), e.getValue());
		return gson.fromJson(out, dst);
	}

	private boolean run(AbstractSmartcard sc, OTAWorkerData job, String domain) {
		LOG.info(">> ota job : [%s]", job);
		if (sc == null || sc.connect() <= 0) {
			LOG.error("***** smartcard is not available");
			return false;
		}
		try {
			IOTAProtocol.Request request = new IOTAProtocol.Request();
			HeaderOfOta header = new HeaderOfOta();
			header.setClientType("ANDROID");
			header.setClientId(job.getIccid());
			header.setPackageName(context == null ? null : context.getPackageName());
			header.setComponentId(job.getCompId());
			header.setNopId(job.getNopId());
			request.setHeader(header);

			JobTitle title = new JobTitle();
			title.setInstanceAid(job.getInstanceAid());
			title.setAppletVersion(job.getAppletVersion());
			title.setOpCode(job.getOpCode().name());
			OtaHeader otaHeader = new OtaHeader();
			otaHeader.setMsgType("START");
			otaHeader.setIccid(job.getIccid());
			otaHeader.setBuffSize("255");
			otaHeader.setJobTitle(title);
			otaHeader.setSeqNum("0");
			OtaBody otaBody = new OtaBody();
			otaBody.setIssueType(job.getIssueType());
			otaBody.setIssueDel(job.getIssueDel());
			otaBody.setIssueData(job.getIssueData());
			otaBody.setParamData(job.getParamData());
			BodyOfOta body = new BodyOfOta();
			body.setTid(job.getTid());
			body.setOtaHeader(otaHeader);
			body.setOtaBody(otaBody);
			request.setBody(body);

			String url = domain + PATH;
			for (int i = 0; i < MAX_EXCHANGES; i++) {
				String json = Network.getServerMessage(url, null, gson.toJson(request), "POST");
				IOTAProtocol.Response response = json == null ? null : gson.fromJson(json, IOTAProtocol.Response.class);
				if (response == null || response.getHeader() == null || response.getBody() == null
						|| response.getBody().getOtaHeader() == null)
					throw new Exception("***** invalid ota response : " + json);
				OtaHeader answerHeader = response.getBody().getOtaHeader();
				OtaBody answer = response.getBody().getOtaBody();
				dispatch(answer == null ? null : answer.getDispData());

				List<String> apdus = answer == null ? null : answer.getApduList();
				if ("END".equals(answerHeader.getMsgType()) || apdus == null || apdus.isEmpty()) {
					LOG.info("++ ota result : [%s] %s", response.getHeader().getResultCode(), response.getHeader().getResultMsg());
					return "000".equals(response.getHeader().getResultCode());
				}

				List<Rpdu> rpdus = new ArrayList<Rpdu>();
				for (String apdu : apdus) {
					byte[] rsp = sc.transmit(BinaryUtil.parseHexString(apdu));
					if (rsp == null || rsp.length < 2)
						throw new Exception("***** smartcard transmit failed");
					Rpdu rpdu = new Rpdu();
					rpdu.setRespCode(BinaryUtil.toHexString(rsp, rsp.length - 2, 2));
					rpdu.setRpduString(BinaryUtil.toHexString(rsp));
					rpdus.add(rpdu);
				}
				otaHeader.setMsgType("RPDU");
				otaHeader.setSeqNum(answerHeader.getSeqNum());
				body.setTid(response.getBody().getTid());
				otaBody = new OtaBody();
				otaBody.setRpduList(rpdus);
				body.setOtaBody(otaBody);
				if (answerHeader.getNextUrl() != null)
					url = answerHeader.getNextUrl();
			}
			throw new Exception("***** too many ota exchanges");
		} catch (Exception e) {
			LOG.error(e);
			return false;
		} finally {
			sc.disconnect();
		}
	}

	private void dispatch(DispData disp) {
		if (disp != null && listener != null && !"N".equals(disp.getDispYn()))
			listener.onDispatchFromWorker(apiType, disp.getDispStat(), disp.getDispMsg());
	}
}
