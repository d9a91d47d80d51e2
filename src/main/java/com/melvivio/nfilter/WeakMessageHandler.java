/*
 * Handler that passes each message to a MessageHandler held only weakly, so queued messages don't
 * keep it reachable. Messages are dropped once clearReference has run or the target has been
 * collected.
 */
package com.melvivio.nfilter;

import android.os.Handler;
import android.os.Message;

import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.util.NFilterLOG;

import java.lang.ref.WeakReference;

public class WeakMessageHandler extends Handler {

	public WeakReference<MessageHandler> reference = null;

	public WeakMessageHandler(MessageHandler obj) {
		reference = new WeakReference<MessageHandler>(obj);
	}

	public void clearReference() {
		reference = null;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// clearReference sets the reference itself to null, so it is checked before get; this case
		// is logged.
		if (reference == null) {
			NFilterLOG.i(NFilterTO.decode(""), ConfigBuilder.decode(""));
			return;
		}

		MessageHandler obj = reference.get();
		if (obj == null) {
			return;
		}

		obj.handleMessage(msg);
	}

}
