/*
 * Deletes a ticket from the card over OTA, with no SEMS server step, and reports once to the
 * optional listener. run attaches the listener to the OTA manager and calls requestDeleteTicket
 * with the smartcard, the inherited card, device and request identifiers, the hex form of
 * AppletFeatures.AID_MOBILETOUCH_SMARTPAY, an empty string and the index as a byte, then detaches
 * it. A false return or any exception becomes ERROR_COUPON_INTERACTION_FAIL. A finally block
 * passes the listener that code and the index, boxed as an Integer.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

public class WorkerToRequestDeleteTicket extends AbstractWorker {

    /***** member values *****/
    private APITypeCode requestType = APITypeCode.STD_TKT_REQUEST_DELETE_TICKET;
    private AbstractSmartcard smartcard = null;
    /**
     * Takes the constructor's couponIndex argument; -1 is only the default before the constructor
     * runs.
     */
    private int ticketIndex = -1;
    
    /***** methods *****/
    // constructor
    public WorkerToRequestDeleteTicket(Context context, AbstractSmartcard smartcard, String usid, String authData, 
            String cardFaceNumber, String serviceCode, String embeddedType, int couponIndex, OnWorkerListener listener) {
        super(context, usid, authData, cardFaceNumber, serviceCode, embeddedType, listener);
        this.smartcard = smartcard;
        this.ticketIndex = couponIndex;
    }
    
    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        try {
            // requesting ticket deletion via ota
            OTAManager otaManager = OTAManager.getInstance(context);
            otaManager.setOnWorkerListener(requestType, listener);
            boolean requestDeleteTicket;
            try {
                // The (byte) cast keeps only the low eight bits, so 3 stays 3 and 130 becomes
                // -126.
                requestDeleteTicket = otaManager.requestDeleteTicket(smartcard, cardNumber, deviceId, requestId, 
                        BinaryUtil.toHexString(AppletFeatures.AID_MOBILETOUCH_SMARTPAY), "", (byte)ticketIndex);
            } finally {
                // Detaching in finally means the manager from getInstance never keeps this
                // listener past the call, even when it throws.
                otaManager.setOnWorkerListener(null, null);
            }
            if(!requestDeleteTicket) {
                // Turning false into an exception lets the catch below apply one failure code to
                // both kinds of failure.
                throw new Exception("***** coupon server interaction fail !!");
            }
        } catch(Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
        } finally {
            // result
            if(listener != null) {
                // Runs from finally, so success and every caught failure both reach the listener.
                listener.onTerminateFromWorker(
                        requestType, resultCode, ticketIndex);
            }
        }
    }
}
