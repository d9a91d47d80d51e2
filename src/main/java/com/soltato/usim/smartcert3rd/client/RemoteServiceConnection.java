package com.soltato.usim.smartcert3rd.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.soltato.usim.smartcert3rd.SmartCertAidlService;
import com.soltato.usim.smartcert3rd.SmartCertResult;

/**
 * Receives the bind to the smart-cert service and reports it to the listener given at
 * construction. That listener must be non-null before the connection completes.
 */
public class RemoteServiceConnection implements ServiceConnection {

    /**
     * Set on connect and cleared on disconnect, so callers must check it for null before each use.
     * The listener is not told about a disconnect.
     */
    public SmartCertAidlService mUSimCertAidlService;
    public SmartCertListener mUsimMobileTokenListener;


    public RemoteServiceConnection(SmartCertListener listener) {
        mUsimMobileTokenListener = listener;
    }

    private static final byte[] encodedData = { 19, 485 - 514, 486 - 527, 354 - 395, 0 };

    /**
     * This is called when the connection with the service has been
     * established, giving us the service object we can use to
     * interact with the service.  We are communicating with our
     * service through an IDL interface, so get a client-side
     * representation of that from the raw service object.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        // This field is set before the listener is called, so the listener can already use the
        // service inside onSmartCertBind.
        mUSimCertAidlService = SmartCertAidlService.Stub.asInterface(service);

        byte c = encodedData[4];
        // All three decodeString arguments are encodedData[4]. That byte and the table must stay
        // unchanged for this description to stay the same.
        SmartCertResult result = new SmartCertResult(decodeString(c,c,c).intern(), SmartCertResult.SUCCESS);
        mUsimMobileTokenListener.onSmartCertBind(result);
    }


    /**
     * This is called when the connection with the service has been
     * unexpectedly disconnected -- that is, its process crashed.
     */
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        mUSimCertAidlService = null;
    }

    /**
     * Builds a string of 2 - 2*size chars. Each char after the first adds encodedData[offset] -
     * 5180 to the previous one, with offset starting at 4 - 4*start.
     */
    private static String decodeString(int start, int position, int size) {
        char[] buf = new char[2 - size * 2];
        int offset = 4 - start * 4, index = 0;
        int c = (position * 3) + 49457;
        int len = buf.length;
        byte[] encoded = encodedData;
        if (encoded == null) {
            c = -5180 + offset + len; offset++;
        }

        for (;;) {
            buf[index++] = (char)c;
            if (index == len) return new String(buf);
            c += encoded[offset++] - 5180;
        }
    }
}
