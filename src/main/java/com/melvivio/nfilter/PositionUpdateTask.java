/*
 * Reads the host view's position in its window. It then passes the vertical coordinate, the
 * configured grid unit and a decoded title to the keypad view's title layout.
 */
package com.melvivio.nfilter;

public class PositionUpdateTask implements Runnable {
	public final NFilterNum _host;

	public PositionUpdateTask(NFilterNum host) {
		_host = host;
	}

	@Override
	public void run() {
		// getLocationInWindow fills index 0 with x and index 1 with y.
		final int[] location = new int[2];

		NFilterNum.getViewOf(_host).getLocationInWindow(location);
		NFilterNum.getKeypadViewOf(_host).applyTitleLayout(TextDecoder.decode(""),
				NFilterNum.getConfigOf(_host).getGridUnit(), location[1]);
	}
}
