/*
 * Contract for an object that takes a DroidX callback listener and receives messages as Bundles.
 */
package net.melvivio.d3o.library;

import android.os.Bundle;

import net.melvivio.droidx3.manager.DroidXCallbackListenerV2;

public interface ListenerBridge {

    void setDXCallbackListener(DroidXCallbackListenerV2 listener);

    void sendMessage(Bundle bundle);
}
