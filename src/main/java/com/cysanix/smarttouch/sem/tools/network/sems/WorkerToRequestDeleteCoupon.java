/*
 * Deletes a coupon from the card over OTA, with no SEMS server step, and reports once to the
 * optional listener. run registers the listener on the OTA manager and calls requestDeleteCoupon
 * with the smartcard, the inherited card, device and request identifiers, the hex form of
 * AppletFeatures.AID_MOBILETOUCH_SMARTPAY, an empty string and the coupon index as a byte, then
 * clears the listener. A false return or any exception becomes ERROR_COUPON_INTERACTION_FAIL, and
 * the listener receives the couponId from construction in either case.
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

public class WorkerToRequestDeleteCoupon extends AbstractWorker {

    /***** member values *****/
    private final APITypeCode requestType = APITypeCode.STD_CPN_REQUEST_DELETE_COUPON;
    private AbstractSmartcard smartcard = null;
    /**
     * Never sent to the card; it is only echoed back to the listener as the result value.
     */
    private String couponId = null;
    /**
     * -1 is only the field default; the constructor always overwrites it.
     */
    private int couponIndex = -1;
    
    /***** methods *****/
    // constructor
    public WorkerToRequestDeleteCoupon(Context context, AbstractSmartcard smartcard, String usid, String authData, 
            String cardFaceNumber, String serviceCode, String embeddedType, String couponId, 
            int couponIndex, OnWorkerListener listener) {
        super(context, usid, authData, cardFaceNumber, serviceCode, embeddedType, listener);
        this.smartcard = smartcard;
        this.couponId = couponId;
        this.couponIndex = couponIndex;
    }
    
    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        try {
            // requesting coupon deletion via ota
            OTAManager otaManager = OTAManager.getInstance(context);
            otaManager.setOnWorkerListener(requestType, listener);
            boolean requestDeleteCoupon;
            try {
                // The (byte) cast keeps the low eight bits, so 5 stays 5, 200 becomes -56 and 300
                // becomes 44.
                requestDeleteCoupon = otaManager.requestDeleteCoupon(smartcard, cardNumber, deviceId, requestId, 
                        BinaryUtil.toHexString(AppletFeatures.AID_MOBILETOUCH_SMARTPAY), "", (byte)couponIndex);
            } finally {
                // Cleared in finally so the manager keeps no reference to this listener once the
                // call returns or throws.
                otaManager.setOnWorkerListener(null, null);
            }
            if(!requestDeleteCoupon) {
                // A false return is turned into an exception so the catch below gives it the same
                // coupon failure code as a thrown error.
                throw new Exception("***** coupon server interaction fail !!");
            }
        } catch(Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
        } finally {
            // result
            if(listener != null) {
                // Runs in finally, so the listener hears back after success or any caught
                // exception.
                listener.onTerminateFromWorker(
                        requestType, resultCode, couponId);
            }
        }
    }
}
