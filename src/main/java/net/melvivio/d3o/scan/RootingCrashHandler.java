/*
 * On each message, tells every observer held by BEngineHelper that the rooting scan completed with
 * a single result of type -1, the same type RootCheckTask gives to a generic failure.
 */
package net.melvivio.d3o.scan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import net.melvivio.droidx3.engine.EngineResultObserver;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;

public class RootingCrashHandler extends Handler {
    public final CrashGuard owner;

    public RootingCrashHandler(CrashGuard owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A new list is built for each message, and every observer in that delivery receives the
        // same list instance.
        ArrayList<RootingResult> results = new ArrayList<RootingResult>();
        RootingResult result = new RootingResult();
        result.setType(-1);
        results.add(result);
        for (EngineResultObserver observer : BEngineHelper.getObservers()) {
            observer.onRootingScanComplete(results);
        }
    }
}
