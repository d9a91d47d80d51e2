package com.cysanix.smarttouch.sem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cysanix.seio.aidl.ISEIOAgentService;
import com.cysanix.seio.aidl.ISEIOConnection;
import com.cysanix.seio.aidl.ISEIOService;
import com.cysanix.smarttouch.sem.telco.SEUtility;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPartnerPermissionException;
import com.cysanix.smarttouch.sem.tools.dao.NRMSComponents;
import com.cysanix.smarttouch.sem.tools.dao.NRMSPartners;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.nrms.HeaderOfNrms;
import com.cysanix.smarttouch.sem.tools.dao.protocol.nrms.IGetPackageAllRight;
import com.cysanix.smarttouch.sem.tools.network.Network;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;
import com.cysanix.smarttouch.sem.tools.smartcard.SEIOSmartcard;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.cymetor.utils.LOG;

/**
 * Shared by the components: the host's rights from the NRMS server (getPackageAllRights), the
 * link to the SEIO agent and its SEIO service, and the smartcard over it. Each component is told
 * its state through NOPObserver.update: 50 once the rights allow it and the card is reachable,
 * or an SEMConstants error (-10 rights not granted, -20 component not in the rights, -30 agent
 * not bound, -40 SEIO service not bound).
 */
public class GlobalRepository implements SEMConstants {
	private static GlobalRepository instance = null;

	private final Context context;
	private final List<NOPObserver> observers = new CopyOnWriteArrayList<NOPObserver>();
	private final List<NOPObserver> waiting = new CopyOnWriteArrayList<NOPObserver>();
	private IGetPackageAllRight.ResBodyOfIGetPackageAllRight rights = null;
	private ISEIOAgentService agent = null;
	private AbstractSmartcard smartcard = null;
	private boolean binding = false;

	private final ISEIOConnection.Stub agentCallback = new ISEIOConnection.Stub() {
		@Override
		public void onStateChanged(int state) {
			LOG.info("++ seio state : [%s]", state);
			if (state != EVENT_STATE_CONNECTED)
				smartcard = null;
			tell(observers, state);
		}
	};

	private final ServiceConnection agentConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			agent = ISEIOAgentService.Stub.asInterface(service);
			try {
				agent.registerCallback(agentCallback);
				if (!agent.bindToSEIO())
					throw new Exception("***** bindToSEIO refused");
				if (!context.bindService(serviceIntent(ISEIOService.class), seioConnection, Context.BIND_AUTO_CREATE))
					throw new Exception("***** SEIO service not found");
			} catch (Exception e) {
				LOG.error(e);
				bound(EVENT_STATE_SEIO_BIND_FAIL_ERROR);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			agent = null;
			smartcard = null;
			tell(observers, EVENT_STATE_SEIOAGENT_BIND_FAIL_ERROR);
		}
	};

	private final ServiceConnection seioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			smartcard = new SEIOSmartcard(ISEIOService.Stub.asInterface(service));
			bound(EVENT_STATE_CONNECTED);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			smartcard = null;
			tell(observers, EVENT_STATE_SEIO_BIND_FAIL_ERROR);
		}
	};

	private GlobalRepository(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized GlobalRepository getInstance(Context context) {
		if (instance == null)
			instance = new GlobalRepository(context);
		return instance;
	}

	/** Loads the host's rights for serviceId, then (when the component is granted) binds the card. */
	public void requestRightCheck(final NOPObserver observer, final String serviceId, SEManagerConnection connection) {
		LOG.info(">> requestRightCheck()");
		new Thread(new Runnable() {
			@Override
			public void run() {
				int state = loadRights(serviceId);
				if (state == EVENT_STATE_NONE && observer instanceof AbstractSEM) {
					try {
						checkPermissionComponents(((AbstractSEM) observer).getCompID());
					} catch (STIllegarCompPermissionException e) {
						LOG.error(e);
						state = EVENT_STATE_COMPONENT_PERMISSION_ERROR;
					}
				}
				if (state == EVENT_STATE_NONE)
					bind(observer);
				else
					observer.update(state);
			}
		}, "nrms").start();
	}

	/** Binds the card without asking for rights. */
	public void requestBindWithoutRight(NOPObserver observer, String serviceId, SEManagerConnection connection) {
		LOG.info(">> requestBindWithoutRight()");
		bind(observer);
	}

	public AbstractSmartcard getISmartcard() {
		return smartcard;
	}

	/** Drops a component; the agent is let go with the last one. */
	public synchronized void finalize(AbstractSEM sem) {
		observers.remove(sem);
		waiting.remove(sem);
		if (observers.isEmpty() && waiting.isEmpty() && (agent != null || smartcard != null)) {
			try {
				if (agent != null) {
					agent.unregisterCallback(agentCallback);
					agent.unBindToSEIO();
				}
				context.unbindService(seioConnection);
				context.unbindService(agentConnection);
			} catch (Exception e) {
				LOG.error(e);
			}
			agent = null;
			smartcard = null;
		}
	}

	public void checkPermissionComponents(String compId) throws STIllegarCompPermissionException {
		List<NRMSComponents> components = rights == null ? null : rights.getComponents();
		if (components != null)
			for (NRMSComponents c : components)
				if (c.getCompId() != null && c.getCompId().equals(compId) && !expired(c.getExpireDate()))
					return;
		throw new STIllegarCompPermissionException("***** component permission denied : " + compId);
	}

	/** service is "CPN" or "TKT"; partnerCode the partner's hex code or ptcode. */
	public void checkPermissionPartners(String service, String partnerCode) throws STIllegarPartnerPermissionException {
		List<NRMSPartners> partners = rights == null ? null : rights.getPartners();
		if (partners != null)
			for (NRMSPartners p : partners)
				if (service.equalsIgnoreCase(p.getPartnerType()) && partnerCode != null
						&& partnerCode.equalsIgnoreCase(p.getPartnerCd()) && !expired(p.getExpireDate()))
					return;
		throw new STIllegarPartnerPermissionException("***** partner permission denied : " + service + "/" + partnerCode);
	}

	public SEMAppInfo getAppInfo(String compId) throws STIllegarAidPermissionException {
		if (rights == null || rights.getPkgName() == null)
			throw new STIllegarAidPermissionException("***** no rights loaded for " + compId);
		return new SEMAppInfo(rights.getPkgName());
	}

	private int loadRights(String serviceId) {
		try {
			IGetPackageAllRight.Request request = new IGetPackageAllRight.Request();
			HeaderOfNrms header = new HeaderOfNrms();
			header.setClientType("ANDROID");
			header.setClientId(context.getPackageName());
			IGetPackageAllRight.ReqBodyOfIGetPackageAllRight body = new IGetPackageAllRight.ReqBodyOfIGetPackageAllRight();
			body.setStId(serviceId);
			body.setPkgName(context.getPackageName());
			request.setHeader(header);
			request.setBody(body);
			Gson gson = new Gson();
			String json = Network.getServerMessage(request.generateUrl(), null, gson.toJson(request), "POST");
			LOG.info("++ nrms : [%s]", json);
			IGetPackageAllRight.Response response = gson.fromJson(json, IGetPackageAllRight.Response.class);
			if (response == null || response.getHeader() == null || !"000".equals(response.getHeader().getResultCode())
					|| response.getBody() == null)
				return EVENT_STATE_GET_PERMISSION_ERROR;
			rights = response.getBody();
			return EVENT_STATE_NONE;
		} catch (Exception e) {
			LOG.error(e);
			return EVENT_STATE_GET_PERMISSION_ERROR;
		}
	}

	private static boolean expired(String expireDate) {
		try {
			Date end = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(expireDate);
			return end.before(new Date());
		} catch (Exception e) {
			return true;
		}
	}

	private synchronized void bind(NOPObserver observer) {
		if (smartcard != null) {
			if (!observers.contains(observer))
				observers.add(observer);
			observer.update(EVENT_STATE_CONNECTED);
			return;
		}
		waiting.add(observer);
		if (binding)
			return;
		binding = true;
		if (!context.bindService(serviceIntent(ISEIOAgentService.class), agentConnection, Context.BIND_AUTO_CREATE))
			bound(EVENT_STATE_SEIOAGENT_BIND_FAIL_ERROR);
	}

	private synchronized void bound(int state) {
		binding = false;
		for (NOPObserver o : waiting)
			if (state == EVENT_STATE_CONNECTED && !observers.contains(o))
				observers.add(o);
		List<NOPObserver> told = new CopyOnWriteArrayList<NOPObserver>(waiting);
		waiting.clear();
		tell(told, state);
	}

	private static void tell(List<NOPObserver> list, int state) {
		for (NOPObserver o : list)
			o.update(state);
	}

	private static Intent serviceIntent(Class<?> aidl) {
		return new Intent(aidl.getName()).setPackage(SEUtility.SEIO_AGENT_PACKAGE);
	}
}
