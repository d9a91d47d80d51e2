package net.melvivio.droidx3.moduleinterface;

import android.content.Context;
import android.os.Bundle;

/**
 * Holds the running service's callback, through which the receivers and the engine reach it.
 */
public final class ServiceCallbackController {
	public interface ServiceCallback {
		void onPackageInstallReceiverOnReceive(Context context, Bundle extras);

		void onSDCardMountedReceiverOnReceive(Context context, Bundle extras, String path);

		/** @return {host, id, port} of the engine update server, or null to keep the engine's own */
		String[] onBEngineHelperInitializeSetUrl();
	}

	private static ServiceCallback serviceCallback;

	public static ServiceCallback getServiceCallback() {
		return serviceCallback;
	}

	public static void setServiceCallback(ServiceCallback callback) {
		serviceCallback = callback;
	}
}
