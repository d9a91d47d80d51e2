package com.cysanix.smarttouch.sem.tools.smartcard;

import com.cysanix.seio.aidl.ISEIOService;

import kr.co.cymetor.utils.LOG;

/**
 * The USIM reached through the SEIO agent's SEIO service.
 */
public class SEIOSmartcard extends AbstractSmartcard {
	private final ISEIOService service;
	private int channel = 0;

	public SEIOSmartcard(ISEIOService service) {
		this.service = service;
	}

	@Override
	public synchronized int connect() {
		if (channel > 0)
			return channel;
		try {
			int handle = service.openChannel();
			channel = handle > 0 ? handle : 0;
			return handle;
		} catch (Exception e) {
			LOG.error(e);
			return -1;
		}
	}

	@Override
	public synchronized void disconnect() {
		if (channel <= 0)
			return;
		try {
			service.closeChannel(channel);
		} catch (Exception e) {
			LOG.error(e);
		}
		channel = 0;
	}

	@Override
	public synchronized int getChannel() {
		return channel;
	}

	@Override
	public synchronized byte[] transmitRaw(byte[] apdu) {
		if (channel <= 0)
			return null;
		try {
			return service.transmit(channel, apdu);
		} catch (Exception e) {
			LOG.error(e);
			return null;
		}
	}

	@Override
	public byte[] getATR() {
		try {
			return service.getATR();
		} catch (Exception e) {
			LOG.error(e);
			return null;
		}
	}
}
