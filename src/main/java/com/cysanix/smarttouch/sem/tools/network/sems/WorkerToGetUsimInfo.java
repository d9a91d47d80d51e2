/*
 * Runs as a worker task that asks the SEMS server for USIM card information and reports the
 * outcome once to the optional listener. run cuts a five-character serial number out of the
 * inherited card number and sends it with the inherited session, device, service and request
 * identifiers through the SEMSManager instance, keeping the response body. Each caught failure is
 * logged and mapped to a result code. A finally block then hands the listener the request type,
 * the code and the body, which stays null when the request fails.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOpProcException;
import com.cysanix.smarttouch.sem.tools.common.STSEMSProcException;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import kr.co.cymetor.utils.LOG;

public class WorkerToGetUsimInfo extends AbstractWorker {

    /***** member values *****/
    private final APITypeCode requestType = APITypeCode.MGR_USIM_GET_USIM_INFO;
    
    
    /***** methods *****/
    // constructor
    public WorkerToGetUsimInfo(Context context, String usid, 
            String authData, String cardFaceNumber, String serviceCode,
            String embeddedType, OnWorkerListener listener) {
        super(context, usid, authData, cardFaceNumber, serviceCode, embeddedType, listener);
    }
    
    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        STUsimCardInfo resultValue = null;
        try {
            try {
                // requesting usim card info from sems server
                String serialNumber = cardNumber.substring(6, 11); // using (5) digit in card number
                resultValue = SEMSManager
                        .getInstance(context)
                        .getUsimInfo(sessionKey, deviceId, serviceId, requestId, serialNumber)
                        .getBody();
              
            } catch(STSEMSProcException e) {
                LOG.error(e);
                resultCode = APIResultCode.ERROR_SEMS_INTERACTION_FAIL;
                // The exception's error code is stored as the result code's message so the
                // listener can see the reason reported by the server side.
                resultCode.setMessage(e.getErrorCode());
            } catch(STOpProcException e) {
                LOG.error(e);
                resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
                resultCode.setMessage(e.getErrorCode());
            } catch(Exception e) {
                LOG.error(e);
                // Any other exception, such as one from the substring above or from a null
                // response, gets the OP failure code with no message set.
                resultCode = APIResultCode.ERROR_OP_INTERACTION_FAIL;
            }
        } finally {
            // result
            if(listener != null) {
                // Reached on success and failure alike; the value passed is the STUsimCardInfo
                // body on success and null after any caught exception.
                listener.onTerminateFromWorker(
                        requestType, resultCode, resultValue);
            }
        }
    }
}
