/*
 * Sends each SEMS request for a card or applet and hands back the typed, checked response. Callers
 * get the one instance through getInstance with a Context, which must happen before any request,
 * since generateNopAgent reads that static Context to get the device MDN. Two values are shared by
 * every caller: the last Context passed in and the stagingYn flag. That flag is passed into the
 * URL of the install, delete, lock, unlock, version, installable, perso, config and PPSE requests,
 * but not into the lookup requests. Requests that change state pass PUT, POST or DELETE to
 * Network, while lookups use its two-argument form.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.google.gson.Gson;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.CGErrorData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.HeaderOfSems;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device.IAvailable;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.device.ISKTUser;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.profile.IUsimInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IApplets;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IBlocking;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IDelete;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IEnable;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IInstall;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IInstallable;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ILock;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ILockTrans;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IPerso;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ISetConfigDF;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.ISetPPSE;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IStatus;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IUnlock;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim.IVersion;
import com.cysanix.smarttouch.sem.tools.network.Network;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Telephone;

/**
 * Singleton client for SEMS requests. Every public request method follows the same steps: build
 * the URL with a NOPAgent, send it with the token, parse the JSON with Gson, run verifyResponse,
 * then require a non-null body. STOpProcException covers an empty or unparseable response,
 * "system" error data, a missing header, a result code other than "000", and a missing body.
 * STSEMSProcException covers "nfc" error data. Log labels differ from parameter names: mbrType is
 * logged as pkgName, corpId as compId, and cpf_id mostly as iccid.
 */
public class SEMSManager {
	/**
	 * Lazily created singleton. It is set only by getInstance, which is the only caller of the
	 * private constructor.
	 */
	private static SEMSManager instance = null;

	/**
	 * Static, so it is shared by all callers and outlives the instance. It stays null until the
	 * first getInstance call, and generateNopAgent passes it to Telephone.getMdn on every request.
	 */
	private static Context context = null;

	/**
	 * Per-instance state, but since there is one instance it acts as global. It starts as "N", and
	 * setStagingYn replaces it for every later request from any caller. It is read when each URL
	 * is built, not captured when the request starts.
	 */
	private String stagingYn = "N";

	/**
	 * Builds the URL from the mdn argument and the agent, without stagingYn. The mdn here is the
	 * one the caller supplies. The MDN inside the agent comes separately from the device through
	 * the static context, so the two can differ.
	 */
	public IAvailable.Response authNfcYn(String token, String nopId, String mbrType, String corpId, String mdn) throws STOpProcException, STSEMSProcException {
		LOG.info(">> authNfcYn()");
		LOG.info("++ mdn : [%s]", mdn);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);

		// A new Gson per call keeps the methods free of shared parser state. The same instance
		// both serializes any request body and parses the reply.
		Gson gson = new Gson();

		IAvailable.Request request = new IAvailable.Request();
		String url = request.generateUrl(mdn, generateNopAgent(nopId, mbrType, corpId));

		// Two-argument form: no request body and no method name is passed, unlike the
		// state-changing requests further down.
		String jsonOfResponse = Network.getServerMessage(url, token);
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		IAvailable.Response jsonResponse = null;
		// A parse failure is only logged here and leaves jsonResponse null. verifyResponse then
		// turns that null into an exception, so the method never returns an unparsed result.
		try {
			jsonResponse = gson.fromJson(jsonOfResponse,
					IAvailable.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		// This is checked after verifyResponse, so a response with a "000" header but no body
		// still fails, with a different message from the header failures.
		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Sends lock_instance_aid twice: once as a JSON body field and once as a URL argument next to
	 * cpf_id and stagingYn. Unlike most request methods, it does not log nopId.
	 */
	public IBlocking.Response blocking(String token, String nopId, String cpf_id, String mbrType, String corpId, String mdn, String lock_instance_aid) throws STOpProcException, STSEMSProcException {
		LOG.info(">> blocking()");
		LOG.info("++ iccid : [%s]", cpf_id);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);
		LOG.info("++ mdn : [%s]", mdn);
		LOG.info("++ aid : [%s]", lock_instance_aid);

		Gson gson = new Gson();

		IBlocking.Request request = new IBlocking.Request();
		// The body object belongs to the request. It must be filled before toJson runs below,
		// because serialization takes a snapshot of the field values at that moment.
		IBlocking.Request.Body body = request.body;
		body.lock_instance_aid = lock_instance_aid;

		String jsonOfRequestBody = gson.toJson(body);

		String url = request.generateUrl(stagingYn, cpf_id, lock_instance_aid, generateNopAgent(nopId, mbrType, corpId));
		// PUT carrying the serialized body, for example {"lock_instance_aid":"<aid>"} if the Body
		// has no other non-null fields.
		String jsonOfResponse = Network.getServerMessage(url, token,
				jsonOfRequestBody, "PUT");
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		IBlocking.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse,
					IBlocking.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Sends DELETE with a null body. The target is named only by cpf_id and aid in the URL, along
	 * with stagingYn. The mdn argument is only logged.
	 */
	public IDelete.Response delete(String token, String nopId, String cpf_id, String mbrType, String corpId, String aid, String mdn) throws STOpProcException, STSEMSProcException {
		LOG.info(">> delete()");
		LOG.info("++ iccid : [%s]", cpf_id);
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);
		LOG.info("++ mdn : [%s]", mdn);

		Gson gson = new Gson();

		IDelete.Request request = new IDelete.Request();

		// stagingYn is read here at call time, so a setStagingYn made by another caller just
		// before this line changes the URL.
		String url = request.generateUrl(stagingYn, cpf_id, aid, generateNopAgent(nopId, mbrType, corpId));
		String jsonOfResponse = Network.getServerMessage(url, token, null,
				"DELETE");
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		IDelete.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse,
					IDelete.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Follows the same path as blocking: lock_instance_aid goes into both the body and the URL,
	 * and the request is sent with PUT. Only the request and response types differ.
	 */
	public IEnable.Response enable(String token, String nopId, String cpf_id, String mbrType, String corpId, String mdn, String lock_instance_aid) throws STOpProcException, STSEMSProcException {
		LOG.info(">> enable()");
		LOG.info("++ iccid : [%s]", cpf_id);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);
		LOG.info("++ mdn : [%s]", mdn);
		LOG.info("++ aid : [%s]", lock_instance_aid);

		Gson gson = new Gson();

		IEnable.Request request = new IEnable.Request();
		// As in blocking, the body field is set before serialization so that the PUT body carries
		// the AID.
		IEnable.Request.Body body = request.body;
		body.lock_instance_aid = lock_instance_aid;

		String jsonOfRequestBody = gson.toJson(body);

		String url = request.generateUrl(stagingYn, cpf_id, lock_instance_aid, generateNopAgent(nopId, mbrType, corpId));
		String jsonOfResponse = Network.getServerMessage(url, token,
				jsonOfRequestBody, "PUT");
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		IEnable.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse, IEnable.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Looks up an applet by aid alone: no cpf_id and no stagingYn go into the URL. It is one of
	 * the few methods that logs nopId.
	 */
	public IAppletInfo.Response getAppletInfo(String token, String nopId, String mbrType, String corpId, String aid) throws STOpProcException, STSEMSProcException {
		LOG.info(">> getAppletInfo()");
		// This logs a fixed mask rather than any argument. The method has no appKey parameter.
		LOG.info("++ appKey : [%s]", "****");
		LOG.info("++ nopId : [%s]", nopId);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);
		LOG.info("++ aid : [%s]", aid);

		Gson gson = new Gson();

		IAppletInfo.Request request = new IAppletInfo.Request();
		String url = request.generateUrl(aid, generateNopAgent(nopId, mbrType, corpId));

		String jsonOfResponse = Network.getServerMessage(url, token);
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		IAppletInfo.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse, IAppletInfo.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Reads an applet's lifecycle state by cpf_id and aid. It uses the no-body form and leaves
	 * stagingYn out of the URL.
	 */
	public IStatus.Response getAppletLifeCycle(String token, String nopId, String cpf_id, String mbrType, String corpId, String aid) throws STOpProcException, STSEMSProcException {
		LOG.info(">> getAppletLifeCycle()");
		LOG.info("++ iccid : [%s]", cpf_id);
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);

		Gson gson = new Gson();

		IStatus.Request request = new IStatus.Request();

		String url = request.generateUrl(cpf_id, aid, generateNopAgent(nopId, mbrType, corpId));
		String jsonOfResponse = Network.getServerMessage(url, token);
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		IStatus.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse,
					IStatus.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Uses the two-argument generateUrl. requestTransportationList uses the same request and
	 * response types, adding a third "TRANS" argument.
	 */
	public IApplets.Response getAppletListByAll(String token, String nopId, String cpf_id, String mbrType, String corpId) throws STOpProcException, STSEMSProcException {
		LOG.info(">> getAppletListByAll()");
		LOG.info("++ iccid : [%s]", cpf_id);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);

		Gson gson = new Gson();

		IApplets.Request request = new IApplets.Request();

		String url = request.generateUrl(cpf_id, generateNopAgent(nopId, mbrType, corpId));

		String jsonOfResponse = Network.getServerMessage(url, token);
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		IApplets.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse,
					IApplets.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Unlike getAppletLifeCycle, which also takes cpf_id and aid, this lookup includes stagingYn
	 * in its URL.
	 */
	public IVersion.Response getAppletVersion(String token, String nopId, String cpf_id, String mbrType, String corpId, String aid) throws STOpProcException, STSEMSProcException {
		LOG.info(">> getAppletVersion()");
		LOG.info("++ iccid : [%s]", cpf_id);
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);

		Gson gson = new Gson();

		IVersion.Request request = new IVersion.Request();

		String url = request.generateUrl(stagingYn, cpf_id, aid, generateNopAgent(nopId, mbrType, corpId));
		String jsonOfResponse = Network.getServerMessage(url, token);
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		IVersion.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse,
					IVersion.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Same shape as getAppletVersion: it includes stagingYn in the URL and uses the no-body form,
	 * with only the types differing.
	 */
	public IInstallable.Response getInstallableYn(String token, String nopId, String cpf_id, String mbrType, String corpId, String aid) throws STOpProcException, STSEMSProcException {
		LOG.info(">> getInstallableYn()");
		LOG.info("++ iccid : [%s]", cpf_id);
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);

		Gson gson = new Gson();

		IInstallable.Request request = new IInstallable.Request();

		String url = request.generateUrl(stagingYn, cpf_id, aid, generateNopAgent(nopId, mbrType, corpId));
		String jsonOfResponse = Network.getServerMessage(url, token);
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		IInstallable.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse,
					IInstallable.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * The jumin value is placed into the URL through generateUrl but is never logged in clear. mdn
	 * and jumin are both URL arguments here, and stagingYn is not.
	 */
	public ISKTUser.Response getSktUserYn(String token,
										  String nopId, String mbrType, String corpId, String mdn, String jumin) throws STOpProcException, STSEMSProcException {
		LOG.info(">> getSktUserYn()");
		LOG.info("++ mdn : [%s]", mdn);
		// A fixed mask is logged instead of the jumin argument, so the value does not appear in
		// the log even though it is sent.
		LOG.info("++ jumin : [%s]", "****");
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);

		Gson gson = new Gson();

		ISKTUser.Request request = new ISKTUser.Request();

		String url = request.generateUrl(mdn, jumin, generateNopAgent(nopId, mbrType, corpId));
		String jsonOfResponse = Network.getServerMessage(url, token);
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		ISKTUser.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse,
					ISKTUser.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Returns the current shared flag, which is "N" unless setStagingYn has changed it.
	 */
	public String getStagingYn() {
		LOG.info(">> getStagingYn()");

		LOG.info("-- returned : [%s]", stagingYn);
		return stagingYn;
	}

	/**
	 * Here cpf_id comes last in the parameter list and is logged under its own name rather than as
	 * iccid. The URL takes cpf_id and the agent, with no stagingYn.
	 */
	public IUsimInfo.Response getUsimInfo(String token,
										  String nopId, String mbrType, String corpId, String cpf_id) throws STOpProcException, STSEMSProcException {
		LOG.info(">> getUsimInfo()");
		LOG.info("++ cpf_id : [%s]", cpf_id);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);

		Gson gson = new Gson();

		IUsimInfo.Request request = new IUsimInfo.Request();

		String url = request.generateUrl(cpf_id, generateNopAgent(nopId, mbrType, corpId));
		String jsonOfResponse = Network.getServerMessage(url, token);
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		IUsimInfo.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse,
					IUsimInfo.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Sends POST with a null body. Everything the server needs goes into the URL: stagingYn,
	 * cpf_id, aid and the agent.
	 */
	public IInstall.Response install(String token, String nopId, String cpf_id, String mbrType, String corpId, String aid, String mdn) throws STOpProcException, STSEMSProcException {
		LOG.info(">> install()");
		LOG.info("++ iccid : [%s]", cpf_id);
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);
		LOG.info("++ mdn : [%s]", mdn);

		Gson gson = new Gson();

		IInstall.Request request = new IInstall.Request();

		String url = request.generateUrl(stagingYn, cpf_id, aid, generateNopAgent(nopId, mbrType, corpId));
		// POST with no payload. A non-null body would need a Body object serialized first, as in
		// blocking.
		String jsonOfResponse = Network.getServerMessage(url, token, null,
				"POST");
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		IInstall.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse,
					IInstall.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Sends PUT with a null body. The URL carries stagingYn, cpf_id and aid, and the mdn argument
	 * is not passed on.
	 */
	public ILock.Response lock(String token, String nopId, String cpf_id, String mbrType, String corpId, String aid, String mdn) throws STOpProcException, STSEMSProcException {
		LOG.info(">> lock()");
		LOG.info("++ iccid : [%s]", cpf_id);
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);

		Gson gson = new Gson();

		ILock.Request request = new ILock.Request();

		String url = request.generateUrl(stagingYn, cpf_id, aid, generateNopAgent(nopId, mbrType, corpId));
		String jsonOfResponse = Network.getServerMessage(url, token, null,
				"PUT");
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		ILock.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse, ILock.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Same path as lock, including the null-body PUT, but with ILockTrans request and response
	 * types.
	 */
	public ILockTrans.Response lockTrans(String token, String nopId, String cpf_id, String mbrType, String corpId, String aid, String mdn) throws STOpProcException, STSEMSProcException {
		LOG.info(">> lockTrans()");
		LOG.info("++ iccid : [%s]", cpf_id);
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);

		Gson gson = new Gson();

		ILockTrans.Request request = new ILockTrans.Request();

		String url = request.generateUrl(stagingYn, cpf_id, aid, generateNopAgent(nopId, mbrType, corpId));
		String jsonOfResponse = Network.getServerMessage(url, token, null,
				"PUT");
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		ILockTrans.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse,
					ILockTrans.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Sends POST with a null body. Its URL arguments match install's: stagingYn, cpf_id, aid and
	 * the agent.
	 */
	public IPerso.Response postSecondPersoResult(String token,
												 String nopId, String cpf_id, String mbrType, String corpId, String aid) throws STOpProcException, STSEMSProcException {
		LOG.info(">> postSecondPersoResult()");
		LOG.info("++ iccid : [%s]", cpf_id);
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);

		Gson gson = new Gson();

		IPerso.Request request = new IPerso.Request();

		String url = request.generateUrl(stagingYn, cpf_id, aid, generateNopAgent(nopId, mbrType, corpId));
		String jsonOfResponse = Network.getServerMessage(url, token, null,
				"POST");
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		IPerso.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse, IPerso.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * The only difference from getAppletListByAll is the extra "TRANS" argument to generateUrl.
	 * Both parse into IApplets.Response, so callers receive the same type.
	 */
	public IApplets.Response requestTransportationList(String token,
													   String nopId, String cpf_id, String mbrType, String corpId) throws STOpProcException, STSEMSProcException {
		LOG.info(">> requestTransportationList()");
		LOG.info("++ iccid : [%s]", cpf_id);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);

		Gson gson = new Gson();

		IApplets.Request request = new IApplets.Request();

		// The literal is passed straight to generateUrl, and its effect on the URL is decided
		// there.
		String url = request.generateUrl(cpf_id, generateNopAgent(nopId, mbrType, corpId), "TRANS");

		String jsonOfResponse = Network.getServerMessage(url, token);
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		IApplets.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse,
					IApplets.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Sends PUT with a null body and includes stagingYn in the URL. Its entry log label spells the
	 * name as setConfigDf.
	 */
	public ISetConfigDF.Response setConfigDF(String token,
											 String nopId, String cpf_id, String mbrType, String corpId, String aid)
			throws STOpProcException, STSEMSProcException {
		LOG.info(">> setConfigDf()");
		LOG.info("++ iccid : [%s]", cpf_id);
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);

		Gson gson = new Gson();

		ISetConfigDF.Request request = new ISetConfigDF.Request();

		String url = request.generateUrl(stagingYn, cpf_id, aid, generateNopAgent(nopId, mbrType, corpId));
		String jsonOfResponse = Network.getServerMessage(url, token, null,
				"PUT");
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		ISetConfigDF.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse,
					ISetConfigDF.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Same null-body PUT path as setConfigDF, but with ISetPPSE request and response types.
	 */
	public ISetPPSE.Response setPpse(String token,
									 String nopId, String cpf_id, String mbrType, String corpId, String aid)
			throws STOpProcException, STSEMSProcException {
		LOG.info(">> setPpse()");
		LOG.info("++ iccid : [%s]", cpf_id);
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);

		Gson gson = new Gson();

		ISetPPSE.Request request = new ISetPPSE.Request();

		String url = request.generateUrl(stagingYn, cpf_id, aid, generateNopAgent(nopId, mbrType, corpId));
		String jsonOfResponse = Network.getServerMessage(url, token, null,
				"PUT");
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		ISetPPSE.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse,
					ISetPPSE.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Stores any string without checking it, including null. For example, after setStagingYn("Y")
	 * a later install passes "Y" as the first generateUrl argument for every caller.
	 */
	public void setStagingYn(String yn) {
		LOG.info(">> setStagingYn()");
		LOG.info("++ yn : [%s]", yn);

		this.stagingYn = yn;
	}

	/**
	 * Sends PUT with a null body, like lock, with stagingYn, cpf_id and aid in the URL. The mdn
	 * argument is not forwarded.
	 */
	public IUnlock.Response unlock(String token,
								   String nopId, String cpf_id, String mbrType, String corpId, String aid, String mdn) throws STOpProcException, STSEMSProcException {
		LOG.info(">> unlock()");
		LOG.info("++ iccid : [%s]", cpf_id);
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);

		Gson gson = new Gson();

		IUnlock.Request request = new IUnlock.Request();

		String url = request.generateUrl(stagingYn, cpf_id, aid, generateNopAgent(nopId, mbrType, corpId));
		String jsonOfResponse = Network.getServerMessage(url, token, null,
				"PUT");
		LOG.info("++ jsonOfResponse : [%s]", jsonOfResponse);

		IUnlock.Response jsonResponse = null;
		try {
			jsonResponse = gson.fromJson(jsonOfResponse, IUnlock.Response.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		verifyResponse(jsonResponse);

		if (jsonResponse.getBody() == null) {
			throw new STOpProcException("***** body is empty");
		}

		return jsonResponse;
	}

	/**
	 * Private, so getInstance is the only way to get an instance. The entry log label differs from
	 * the class name.
	 */
	private SEMSManager() {
		LOG.info(">> NetworkManager()");
	}

	/**
	 * Builds the agent passed into every URL. The arguments go to NOPAgent in this order: agent
	 * type, device MDN from the static context, mbrType, corpId, nopId. Each call builds a new
	 * agent, so the emulator check and the MDN lookup run on every request.
	 */
	private NOPAgent generateNopAgent(String nopId, String mbrType, String corpId) {
		LOG.info(">> generateNopAgent()");
		LOG.info("++ nopId : [%s]", nopId);
		LOG.info("++ pkgName : [%s]", mbrType);
		LOG.info("++ compId : [%s]", corpId);

		// The empty start value never survives, because both branches below overwrite it.
		String agentType = "";
		// Picks "EMUL" when Telephone reports an emulator and "PHONE" otherwise. No other agent
		// type is produced.
		if(Telephone.isEmulator()){
			agentType = "EMUL";
		}else{
			agentType = "PHONE";
		}
		// Reads the static context at this moment. If getInstance was never called, context is
		// null here.
		NOPAgent nopAgent = new NOPAgent(agentType, Telephone.getMdn(context),
				mbrType, corpId, nopId);

		return nopAgent;
	}

	// Throws unless the response carries no error data and a header with result code "000".
	private void verifyResponse(AbstractSemsResponse response)
			throws STOpProcException, STSEMSProcException {
		LOG.info(">> verifyResponse()");
		LOG.info("++ response : [%s]", response);

		// Covers both a Gson parse exception caught by the caller and Gson returning null for null
		// or empty input. So an empty server reply ends here too, not with a NullPointerException
		// further on.
		if (response == null) {
			throw new STOpProcException("***** response is empty");
		}

		// Error data is checked before the header, so a reply that carries error data fails even
		// if its header says "000".
		CGErrorData errorData = response.getSemsErrorData();

		// Only the categories "system" and "nfc" throw here, and the comparison is case-sensitive.
		// Any other category, or a null one, falls through to the header checks. For example,
		// category "other" with header "000" passes.
		if (errorData != null) {
			if ("system".equals(errorData.getCategory())) {
				throw new STOpProcException("***** op system error !!", errorData.getCode());
			}

			if ("nfc".equals(errorData.getCategory())) {
				throw new STSEMSProcException("***** sems system error !!", errorData.getCode());
			}
		}

		HeaderOfSems header = response.getHeader();

		if (header == null) {
			throw new STOpProcException("***** response header is empty");
		}

		// The comparison ignores case and is made on the literal, so a null result code counts as
		// a failure instead of throwing a NullPointerException. Values such as "0" or "0000" also
		// fail, and the received code is carried in the exception.
		if ("000".equalsIgnoreCase(header.getResultCode()) == false) {
			throw new STOpProcException("***** header.result_code is not '000'", header.getResultCode());
		}
	}

	/**
	 * Must be called with a Context before any request method. Callers that pass null later leave
	 * the next requests with a null context for the MDN lookup.
	 */
	public static SEMSManager getInstance(Context c) {
		LOG.info(">> getInstance()");
		// The static context is overwritten on every call, even when the instance already exists.
		// generateNopAgent reads it at request time, so the MDN in later requests comes from
		// whichever caller called getInstance last.
		context = c;
		// Lazy creation on the first call. Later calls return the same instance, while the context
		// is still replaced each time.
		if (instance == null) {
			instance = new SEMSManager();
		}
		return instance;
	}

}
