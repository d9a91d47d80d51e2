/*
 * Starts a service from an intent built on a decoded action, with an integer extra of 2, and shows
 * a short toast. This happens only when the host reports that the service is not already running.
 */
package com.melvivio.nfilter;

import android.content.Intent;
import android.widget.Toast;

public class StartServiceTask implements Runnable {

	public final ServiceManager _host;

	public StartServiceTask(final ServiceManager host) {
		_host = host;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		if (!_host.isServiceRunning()) {
			final Intent msgIntent = new Intent(
					StringDecoder.decode(""));
			msgIntent.putExtra(ActivityHelper.decode(""),
					2);

			// Both the service start and the toast use the host's context; Toast needs a thread
			// with a Looper, such as the main thread.
			ServiceManager.contextOf(_host).startService(msgIntent);
			Toast.makeText(ServiceManager.contextOf(_host),
					StringDecoder.decode(""),
					Toast.LENGTH_SHORT).show();
		}
	}

}
