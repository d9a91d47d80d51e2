/*
 * Callback type for any object that takes an android.os.Message.
 */
package com.melvivio.nfilter;

import android.os.Message;

public interface MessageHandler {
    void handleMessage(Message message);
}
