package com.cysanix.smarttouch.sem;

import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;

/**
 * The host's callbacks, run on the thread that built the component: connection state (50 is
 * connected, the SEMConstants error codes otherwise), progress and results of asynchronous APIs.
 */
public interface SEManagerConnection {
	void onServiceConnected(String compId);

	void onServiceDisconnected(String compId, int state);

	void onDispatchAPI(SEMDispatchData data);

	void onResultAPI(SEMResultData data);
}
