/*
 * Posts the outcome of a second personalization step, the persoResult string given at
 * construction, to the SEMS server and tells the optional listener whether it went through. run
 * sends it through the SEMSManager instance with the inherited session, device, card, service and
 * request identifiers. The boolean it reports is true only when the call returns a non-null
 * response. Each catch sets it to false and picks a result code, and a finally block calls the
 * listener on every path that ends normally or through a caught exception.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToPostSecondPersoResult extends AbstractWorker {

    /***** member values *****/
    private final APITypeCode requestType = APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT;
    /**
     * Stored unchanged and sent as the last argument of postSecondPersoResult.
     */
    private String persoResult = null;
    
    /***** methods *****/
    // constructor
    public WorkerToPostSecondPersoResult(Context context, String usid, 
            String authData, String cardFaceNumber, String serviceCode,
            String embeddedType, String persoResult, OnWorkerListener listener) {
        super(context, usid, authData, cardFaceNumber, serviceCode, embeddedType, listener);
        this.persoResult = persoResult;
    }
    
    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        boolean resultValue = true;
        try {
            try {
                // posting second perso result to sems server
                Object response = SEMSManager
                        .getInstance(context)
                        .postSecondPersoResult(sessionKey, deviceId, cardNumber, serviceId, requestId, persoResult);
                // A null response yields false while resultCode stays SUCCESS, so a listener must
                // check both values to tell these cases apart.
                resultValue = (response != null);
            } catch(STSEMSProcException e) {
                LOG.error(e);
                resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
                resultCode.setMessage(e.getErrorCode());
                // Each catch resets resultValue because it starts as true, and a throwing call
                // never reaches the assignment above, so success would otherwise be reported
                // alongside a failure code.
                resultValue = false;
            } catch(STOpProcException e) {
                LOG.error(e);
                resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
                resultCode.setMessage(e.getErrorCode());
                resultValue = false;
            } catch(Exception e) {
                LOG.error(e);
                resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
                resultValue = false;
            }
        } finally {
            // result
            if(listener != null) {
                listener.onTerminateFromWorker(
                        requestType, resultCode, resultValue);
            }
        }
    }
}
