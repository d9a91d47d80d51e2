package net.melvivio.d3o.scan;

import android.os.Looper;

import java.util.ArrayList;

import net.melvivio.droidx3.engine.RootingResult;

/**
 * Hands an error result of a {@link RootCheckTask} to every observer.
 */
public class RootingCheckHandler extends RootingResultHandler {
	public RootingCheckHandler(RootCheckTask task, Looper looper, ArrayList<RootingResult> results) {
		super(task, looper, results);
	}
}
