package com.lordara.pkcs.pkcs11;

import java.io.UnsupportedEncodingException;

/**
 * A token in a slot.
 * 
 */
public class Token {


    /**
     * The PKCS#11 module interface
     */
    protected PKCS11 pkcs11;

    /**
     * slot ID
     */
    protected long slotID;

    /**
     * always_sensitive
     */
    protected boolean alwaysSensitive;

    /**
     * Creates a token for the given slot.
     * 
     * @param pkcs11
     * @param slot
     */
    protected Token(PKCS11 pkcs11, long slot) {
        this.pkcs11 = pkcs11;
        slotID = slot;
    }

    /**
     * Closes all sessions opened on this token's slot.
     */
    public void closeAllSessions() {
        // Closes every session on this slot, including ones opened through other Token instances.
        // Those Session objects still have closed set to false.
        pkcs11.C_CloseAllSessions(slotID);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Token)) {
            return false;
        }
        Token other = (Token) o;
        if (slotID != other.slotID) {
            return false;
        }

        // Equality uses the same two fields as hashCode, so equal tokens hash equally.
        return pkcs11.equals(other.pkcs11);
    }

    @Override
    protected void finalize() {
        pkcs11 = null;
    }

    public MechanismInfo getMechanismInfo(Mechanism type) {
        // Only the numeric mechanism code is sent to the module.
        return new MechanismInfo(pkcs11.C_GetMechanismInfo(slotID, type.getMechanismCode()));

    }

    public Mechanism[] getMechanismList() {
        // Each code returned by the module becomes its own Mechanism instance.
        long[] l = pkcs11.C_GetMechanismList(slotID);
        Mechanism[] out = new Mechanism[l.length];
        for (int i = 0; i < l.length; i++) {
            out[i] = new Mechanism(l[i]);
        }
        return out;
    }

    public long getSlotID() {
        return slotID;
    }

    public TokenInfo getTokenInfo() {
        return new TokenInfo(pkcs11.C_GetTokenInfo(slotID));
    }

    @Override
    public int hashCode() {
        // The long product is cut to its low 32 bits. For example, slotID 2 with a module hash of
        // 10 gives 3 × 3 × 10 = 90.
        return (int) (((slotID + 1) * (slotID + 1)) * pkcs11.hashCode());
    }

    /**
     * Initializes a token.
     * 
     * @param pin SO's initial PIN.
     * @param label token label.
     */
    public void initToken(byte[] pin, String label) throws PKCS11Exception {
        try {
            // pin is the security officer's initial PIN. The label is sent as UTF-8 bytes.
            pkcs11.C_InitToken(slotID, pin, label.getBytes("UTF8"));
        } catch (UnsupportedEncodingException e) {}
    }

    /**
     * The value is held only in this object. Nothing here reads it from the token or writes it to
     * the token.
     */
    public boolean isAlwaysSensitive() {
        return alwaysSensitive;
    }

    /**
     * Opens a session on this token.
     * 
     * @param serial serial flag
     * @param readWrite RO/RW flag
     */
    public Session openSession(boolean serial, boolean readWrite) {
        // PKCS#11 requires CKF_SERIAL_SESSION when opening a session. With serial false, a module
        // following the standard refuses the open.
        long flags = 0;
        if (serial) {
            flags |= PKCS11Constants.CKF_SERIAL_SESSION;
        }
        if (readWrite) {
            flags |= PKCS11Constants.CKF_RW_SESSION;
        }

        // No application pointer and no notify callback are passed to the module.
        long sessionHandle = pkcs11.C_OpenSession(slotID, flags, null, null);
        // The session keeps a reference to this Token. Session.equals compares tokens with
        // Token.equals.
        return new Session(pkcs11, this, sessionHandle);
    }

    public void setAlwaysSensitive(boolean alwaysSensitive) {
        this.alwaysSensitive = alwaysSensitive;
    }

    @Override
    public String toString() {
        return null;
    }

}
