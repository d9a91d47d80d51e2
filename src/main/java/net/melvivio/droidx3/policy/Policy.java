package net.melvivio.droidx3.policy;

import java.util.Date;

/**
 * The library's licence policy: until when it may scan, and which engine updates it may run. Only a licence that
 * {@link PolicyManager} accepts fills it; without one it is expired.
 */
public class Policy {
	private final Date expiry;
	private final int engineUpdate;

	Policy(Date expiry, int engineUpdate) {
		this.expiry = expiry;
		this.engineUpdate = engineUpdate;
	}

	public boolean getPolicyExpired() {
		return expiry == null || new Date().after(expiry);
	}

	public boolean getPolicyEngineUpdate(int type) {
		return (engineUpdate & type) != 0;
	}
}
