/*
 * Handles a post-pay deletion request with the same two steps as the applet blocking worker, under
 * the request type STD_TRP_REQUEST_DELETE_POST_PAY. run sends the device's mobile number and the
 * AID to the SEMS server's blocking call and keeps the returned tid. Only when that step leaves
 * the result at SUCCESS does it run OTAManager.blockingApplet against the smartcard with the tid,
 * the AID and the OTA key. Server failures give a SEMS or OP failure code and OTA failures give
 * ERROR_OTA_INTERACTION_FAIL, and the listener then receives the code and the tid.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Telephone;

public class WorkerToRequestDeletePostPay extends AbstractWorker {

    /***** member values *****/
    private final APITypeCode requestType = APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY;
    private AbstractSmartcard smartcard = null;
    private String aid = null;
    private String otaKey = null;
    /**
     * Stays null if the server request throws, and is passed to the listener as the result either
     * way.
     */
    private String tid = null;
    
    /***** methods *****/
    // constructor
    public WorkerToRequestDeletePostPay(Context context, AbstractSmartcard smartcard, String usid, String authData, 
            String cardFaceNumber, String serviceCode, String embeddedType, String aid, 
            String otaKey, OnWorkerListener listener) {
        super(context, usid, authData, cardFaceNumber, serviceCode, embeddedType, listener);
        this.smartcard = smartcard;
        this.aid = aid;
        this.otaKey = otaKey;
    }
    
    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        try {
            // requesting blocking tid from sems server
            String mobileNumber = Telephone.getMdn(context);
            // A null response body throws at getTid and is reported through the generic catch as
            // ERROR_OP_INTERACTION_FAIL.
            tid = SEMSManager
                    .getInstance(context)
                    .blocking(sessionKey, deviceId, cardNumber, serviceId, requestId, mobileNumber, aid)
                    .getBody().getTid();
        } catch(STSEMSProcException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
            resultCode.setMessage(e.getErrorCode());
        } catch(STOpProcException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
            resultCode.setMessage(e.getErrorCode());
        } catch(Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
        }
        // ota
        if(APIResultCode.SUCCESS.equals(resultCode)) {
            // Entered only when the server step left SUCCESS, so an OTA request is never sent
            // after a server failure.
            try {
                OTAManager otaManager = OTAManager.getInstance(context);
                // Registration happens right before the OTA call and is undone in the finally
                // below, so the listener is attached only while blockingApplet runs.
                otaManager.setOnWorkerListener(requestType, listener);
                boolean blockingApplet;
                try {
                    blockingApplet = otaManager.blockingApplet(smartcard, cardNumber, deviceId, requestId, tid, aid, otaKey);
                } finally {
                    // Runs even if blockingApplet throws, so the manager from getInstance is never
                    // left holding this listener.
                    otaManager.setOnWorkerListener(null, null);
                }
                if(!blockingApplet) {
                    // Converting false into an exception sends both failure forms to the same
                    // catch and the same OTA code.
                    throw new Exception("***** ota interaction fail !!");
                }
            } catch(Exception e) {
                LOG.error(e);
                resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
            }
        }
        // result
        if(listener != null) {
            // Not in finally; since every Exception is caught above, only an Error skips this
            // call.
            listener.onTerminateFromWorker(requestType, resultCode, tid);
        }
    }
}
