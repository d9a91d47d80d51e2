package net.melvivio.d3o.scan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import net.melvivio.droidx3.engine.EngineResultObserver;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;

/**
 * Hands the results of a {@link RootCheckTask} to every observer on the handler's thread.
 */
public class RootingResultHandler extends Handler {
	public final RootCheckTask task;
	private final ArrayList<RootingResult> results;

	public RootingResultHandler(RootCheckTask task, Looper looper, ArrayList<RootingResult> results) {
		super(looper);
		this.task = task;
		this.results = results;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		for (EngineResultObserver observer : BEngineHelper.getObservers()) {
			observer.onRootingScanComplete(results);
		}
	}
}
