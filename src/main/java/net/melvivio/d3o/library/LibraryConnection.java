/*
 * Connects a DroidXLibraryManager to the service it binds to. When the connection comes up, the
 * binder is cast to ServiceBinder, and its ListenerBridge is stored on the manager and given the
 * manager's callback listener. An init message with action 1 is then sent. Failures and
 * disconnects are only logged.
 */
package net.melvivio.d3o.library;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.manager.library.DroidXLibraryManager;

/**
 * 서비스와 연결을 감지하고 처리할 class
 */
public class LibraryConnection implements ServiceConnection {

    public final DroidXLibraryManager manager;

    public LibraryConnection(DroidXLibraryManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        try {
            // The cast needs the binder to implement ServiceBinder; any other binder throws
            // ClassCastException, which the catch below logs.
            manager.listenerBridge = ((ServiceBinder) service).getService();

            if (manager.listenerBridge != null) {
                if (manager.callbackListener != null) {
                    // The listener is set before the init message is sent, so the bridge already
                    // holds it when initialization starts.
                    manager.listenerBridge.setDXCallbackListener(manager.callbackListener);
                }

                // 서비스 초기화
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.DX_ACTION, 1);
                manager.listenerBridge.sendMessage(bundle);
            } else {
                DXLog.LOGE(DroidXLibraryManager.TAG, StringDecoder.decode(""));
            }
        } catch (Exception e) {
            DXLog.LOGE(DroidXLibraryManager.TAG, StringDecoder.decode("") + e.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only logs; manager.listenerBridge keeps its last value.
        DXLog.LOGE(DroidXLibraryManager.TAG, StringDecoder.decode(""));
    }
}
