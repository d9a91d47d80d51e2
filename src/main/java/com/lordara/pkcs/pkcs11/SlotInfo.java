package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_SLOT_INFO;
import com.lordara.pkcs.pkcs11.data.CK_VERSION;

import java.io.UnsupportedEncodingException;

/**
 * Information about a slot.
 * 
 */
public class SlotInfo {

    /**
     * slot description
     */
    private String slotDescription;

    /**
     * manufacturer ID
     */
    private String manufacturerID;

    /**
     * Flags
     */
    private long flags;

    /**
     * HW VERSION
     */
    private CK_VERSION hardwareVersion;

    /**
     * FW VERSION
     */
    private CK_VERSION firmwareVersion;

    public SlotInfo(CK_SLOT_INFO ckSlotInfo) {
        super();
        // A null byte field leaves the string null. toString then prints "null" for it.
        if (ckSlotInfo.slotDescription != null) {
            try {
                // trim() removes the blank padding PKCS#11 uses in fixed-length text fields. UTF-8
                // must be supported on every Java platform, so the catch is not reached in
                // practice.
                slotDescription = (new String(ckSlotInfo.slotDescription, "UTF8")).trim();
            } catch (UnsupportedEncodingException e) {
            }
        }

        if (ckSlotInfo.manufacturerID != null) {
            try {
                manufacturerID = (new String(ckSlotInfo.manufacturerID, "UTF8")).trim();
            } catch (UnsupportedEncodingException e) {
            }
        }

        flags = ckSlotInfo.flags;
        // The CK_VERSION objects are shared by reference with ckSlotInfo, not copied.
        hardwareVersion = ckSlotInfo.hardwareVersion;
        firmwareVersion = ckSlotInfo.firmwareVersion;
    }

    /**
     * Returns the slot flags.
     * 
     * @return the flags
     */
    public long getFlags() {
        return flags;
    }

    /**
     * Returns the manufacturer ID.
     * 
     * @return manufacturer ID
     */
    public String getManufacturerID() {
        return manufacturerID;
    }

    /**
     * Returns the slot description.
     * 
     * @return slot description
     */
    public String getSlotDescription() {
        return slotDescription;
    }

    /**
     * Returns whether the slot is a hardware slot. CKF_HW_SLOT
     * 
     * @return whether the slot is a hardware slot
     */
    public boolean isHardwareSlot() {
        // Each is* method tests one bit of the flags, so any combination can be true together.
        return (flags & PKCS11Constants.CKF_HW_SLOT) != 0;
    }

    /**
     * Returns whether the device in the slot is removable. CKF_REMOVABLE_DEVICE
     * 
     * @return whether the device is removable
     */
    public boolean isRemovable() {
        return (flags & PKCS11Constants.CKF_REMOVABLE_DEVICE) != 0;
    }

    /**
     * Returns whether a token is present in the slot. CKF_TOKEN_PRESENT
     * 
     * @return whether a token is present
     */
    public boolean isTokenPresent() {
        return (flags & PKCS11Constants.CKF_TOKEN_PRESENT) != 0;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Description : ");
        sb.append(slotDescription);
        sb.append('\n');

        sb.append("Manufacturer ID : ");
        sb.append(manufacturerID);
        sb.append('\n');

        sb.append("Flags : 0x");
        // Hexadecimal without leading zeros; for example, flags 5 prints as "0x5".
        sb.append(Long.toString(flags, 16));
        sb.append('\n');

        sb.append("Hardware Version : ");
        sb.append(hardwareVersion);
        sb.append('\n');

        sb.append("Firmware Version : ");
        sb.append(firmwareVersion);
        sb.append('\n');

        return new String(sb);
    }

}
