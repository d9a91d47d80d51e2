package com.lordara.pkcs.pkcs11;

public class Slot {

    /**
     * The PKCS#11 module interface
     */
    protected PKCS11 pkcs11;

    /**
     * slot ID
     */
    protected long slotID;

    /**
     * Constructeur de classe
     * 
     * @param pkcs11
     *            the PKCS#11 module interface
     * @param slotID
     *            slot ID
     */
    protected Slot(PKCS11 pkcs11, long slotID) {
        this.pkcs11 = pkcs11;
        this.slotID = slotID;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Two slots are equal when they have the same slot ID and equal module interfaces.
        if (!(o instanceof Slot)) {
            return false;
        }
        Slot other = (Slot) o;
        if (slotID != other.slotID) {
            return false;
        }

        return pkcs11.equals(other.pkcs11);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return 31 * pkcs11.hashCode() + (int) (slotID ^ (slotID >>> 32));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() {
        // Only the module reference is dropped. Nothing is closed on the module.
        pkcs11 = null;
    }

    /**
     * Returns the slot ID.
     * 
     * @return slot ID
     */
    public long getSlotID() {
        return slotID;
    }

    public SlotInfo getSlotInfo() {
        // Each call asks the module again, so the result reflects the slot at that moment.
        return new SlotInfo(pkcs11.C_GetSlotInfo(slotID));
    }

    public Token getToken() {
        // A new Token is created on every call. Token.equals compares slot and module, so tokens
        // from repeated calls compare equal.
        return new Token(pkcs11, slotID);
    }

    @Override
    public String toString() {
        return null;
    }
}
