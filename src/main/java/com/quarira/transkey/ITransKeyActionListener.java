package com.quarira.transkey;

import android.content.Intent;

/**
 * The host's listener: the result extras (mTK_cipherData, mTK_secureKey, ...) when input ends
 * with the enter key or finishTransKey(true), and the same extras when it is cancelled.
 */
public interface ITransKeyActionListener {
	void done(Intent intent);

	void cancel(Intent intent);
}
