package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_SESSION_INFO;

/**
 * Information about a session.
 * 
 */
public class SessionInfo {

    /**
     * slot ID
     */
    private long sloteID;

    /**
     * session state
     */
    private long state;

    /**
     * session flags
     */
    private long flags;

    /**
     * Device error code
     */
    private long deviceError;


    /**
     * The values are copied into primitive fields. Later changes to ckSessionInfo do not show in
     * this object.
     */
    public SessionInfo(CK_SESSION_INFO ckSessionInfo) {
        super();
        this.sloteID = ckSessionInfo.slotID;
        this.state = ckSessionInfo.state;
        this.flags = ckSessionInfo.flags;
        this.deviceError = ckSessionInfo.ulDeviceError; 
    }

    /**
     * Returns the device error code.
     * @return deviceError
     */
    public long getDeviceError() {
		return deviceError;
	}

    /**
     * Returns the session flags.
     * 
     * @return the flags
     */
    public long getFlags() {
        return flags;
    }

    /**
     * Returns the slot ID.
     * 
     * @return the sloteID
     */
    public long getSlotID() {
        return sloteID;
    }

    /**
     * Returns the session state.
     * 
     * @return the state
     */
    public long getState() {
        return state;
    }

    /**
     * Returns a description of the session.
     * 
     * @return the description
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Slot ID : ");
        sb.append(sloteID);
        sb.append('\n');

        sb.append("State : ");
        // A state that matches none of the four listed constants prints as "Unknown", not as its
        // number.
        sb.append(
                state == PKCS11Constants.CKS_RO_PUBLIC_SESSION ? "Read Only Public Session" :
                (state == PKCS11Constants.CKS_RO_USER_FUNCTIONS ? "Read Only User Functions" :
                 (state == PKCS11Constants.CKS_RW_USER_FUNCTIONS ? "Read/Write User Functions" : 
                  (state == PKCS11Constants.CKS_RW_SO_FUNCTIONS ? "Read/Write Security Officer Functions" : 
                   "Unknown")))         
         );
        sb.append('\n');

        sb.append("Flags : ");
        // Only these two flag bits are named, separated by a tab. Other set bits are not printed.
        if((flags & PKCS11Constants.CKF_RW_SESSION) != 0)
            sb.append("CKF_RW_SESSION\t");
        if((flags & PKCS11Constants.CKF_SERIAL_SESSION) != 0)
            sb.append("CKF_SERIAL_SESSION");
        sb.append('\n');

        sb.append("Device Error : ");
        sb.append(deviceError);
        sb.append('\n');

        return new String(sb);
    }
}
