package net.melvivio.droidx3.policy;

import android.os.Bundle;

import java.io.InputStream;

import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.library.commonlibrary.DroidXLibraryService;
import net.melvivio.droidx3.sharedpreferences.PolicySP;

/**
 * Loads the library's licence policy, then has the service go on with the update (action 3).
 * The licence is the vendor's: its default asset name is hidden, and its format and signing key are the vendor's,
 * which the program does not hold. So no licence is ever accepted: {@link #getPolicyResult()} tells why
 * (1 no licence found, 2 a licence that can't be verified), and the policy stays expired.
 */
public class PolicyManager {
	public static final int POLICY_NOT_FOUND = 1;
	public static final int POLICY_NOT_VERIFIED = 2;

	private final DroidXLibraryService service;
	private Policy policy = new Policy(null, 0);
	private int policyResult = POLICY_NOT_FOUND;

	public PolicyManager(DroidXLibraryService service) {
		this.service = service;
	}

	public void Load() {
		Load(PolicySP.decode(""));
	}

	public void Load(String resPath) {
		policy = new Policy(null, 0);
		try {
			InputStream in = DroidXLibraryService.getAppContext().getAssets().open(resPath);
			in.close();
			policyResult = POLICY_NOT_VERIFIED;
		} catch (Exception e) {
			DXLog.LOGE(PolicyManager.class.getSimpleName(), String.valueOf(e.getMessage()));
			policyResult = POLICY_NOT_FOUND;
		}
		Bundle bundle = new Bundle();
		bundle.putInt(Constants.DX_ACTION, 3);
		DroidXLibraryService.sendAction(service, bundle);
	}

	public int getPolicyResult() {
		return policyResult;
	}

	public Policy getPolicy() {
		return policy;
	}
}
