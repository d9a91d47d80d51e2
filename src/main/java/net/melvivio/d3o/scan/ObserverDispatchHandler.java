/*
 * Registers an EngineResultObserver with a BEngineHelper on this handler's looper, deferring while
 * BEngineHelper reports an async task running. Each deferral sleeps 200 ms and reposts the same
 * observer with what raised by one. A message whose what starts below 100 is therefore registered
 * once the async task stops or, at the latest, when its count reaches 100.
 */
package net.melvivio.d3o.scan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.engine.EngineResultObserver;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;
import net.melvivio.droidx3.provide.Const;

public class ObserverDispatchHandler extends Handler {
    public final BEngineHelper helper;

    public ObserverDispatchHandler(BEngineHelper helper, Looper looper) {
        super(looper);
        this.helper = helper;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 100 || !BEngineHelper.bRunningAsynctask) {
            EngineResultObserver observer = (EngineResultObserver) msg.obj;
            BEngineHelper.registerObserverFor(helper, observer);
            msg.what = 0;
        } else {
            DXLog.LOGD(BundleKeys.decode(""), Const.decode("") + msg.what + BundleKeys.decode(""));
            try {
                // The sleep blocks this handler's looper thread, so other messages queued on it
                // wait as well.
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Retry later while an async task is still running
            sendMessage(this.obtainMessage(msg.what + 1, msg.obj));
        }
    }
}
