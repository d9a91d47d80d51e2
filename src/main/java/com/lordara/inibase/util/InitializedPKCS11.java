/*
 * Opens one logged-in PKCS#11 session for the whole process and keeps it in a static singleton.
 * The private constructor loads the native module through Device, initializes it, lists slots,
 * picks the token by list position, opens a session and logs in as a normal user. getInstance
 * creates this object once under the class lock and afterwards returns the same object. Getters
 * expose the device, slot list, token and session to callers such as ReadKeyBlob, which reuse the
 * shared session and open further sessions on the same token.
 */
package com.lordara.inibase.util;

import com.lordara.core.INISAFECore;
import com.lordara.pkcs.pkcs11.DefaultMutexMethod;
import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.Slot;
import com.lordara.pkcs.pkcs11.Token;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InitializedPKCS11
{
    public static final String DEFAULT_DEVICE_LIB  = "/opt/nfast/toolkits/pkcs11/libcknfast.so";
    public static final int    DEFAULT_SLOT_NUM    = 1;
    public static final String DEFAULT_PIN_NUM     = "88888888";

    /**
     * Assigned only after the constructor returns; if the constructor throws, this stays null and
     * the next getInstance call runs the whole setup again.
     */
    private static InitializedPKCS11 instance = null;

    private Device device = null;
    private Slot[] slots = null;
    private Token  token = null;
    private Session session = null;
    private int slotNum = 0;
    private String pinNum = null;
    private String libName = null;

    private InitializedPKCS11(String libName, int slotNum, String pinNum) throws PKCS11Exception
    {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        INISAFECore.CoreLogger(4, "[InitializedPKCS11] Initializing PKCS11 Objects ... start" + " [" + sdf.format(new Date(System.currentTimeMillis()))+ "]");
        
        this.libName = libName;
        this.slotNum = slotNum;
        this.pinNum = pinNum;

        Device.setMutexMethod(new DefaultMutexMethod());

        device = Device.getInstance(libName);

        try{
        device.initialize(true);

        }catch(PKCS11Exception pe){
        	INISAFECore.CoreLogger(4, "[InitializedPKCS11] Initializing PKCS11 Exception ... : " + pe.toString());
        }
        INISAFECore.CoreLogger(4, "[InitializedPKCS11] module: " + device);

        slots = device.getSlotList(true);
        
        for(int i = 0; i < slots.length; i++) {
        	INISAFECore.CoreLogger(4, "[InitializedPKCS11] slots[" + i + "]: " + slots[i]);
        }

        // slotNum is an index into the array from getSlotList(true), not a slot ID. With the
        // default of 1 it takes the second listed slot, and a list with fewer than two entries
        // makes this throw ArrayIndexOutOfBoundsException.
        token = slots[slotNum].getToken();
        INISAFECore.CoreLogger(4, "[InitializedPKCS11] token: " + token);

        session = token.openSession(true, true);
        INISAFECore.CoreLogger(4, "[InitializedPKCS11] session: " + session);

        // user type 1 (normal user)
        try {
            // Closing the session before rethrowing means a failed login, such as a wrong PIN,
            // leaves no open session behind, since no instance is stored that could close it
            // later.
            session.login(1L, pinNum.getBytes());
        } catch (PKCS11Exception pe) {
            session.close();
            throw pe;
        }

        INISAFECore.CoreLogger(4, "[InitializedPKCS11] Initializing PKCS11 Objects ... end");
    }

    public static InitializedPKCS11 getInstance() throws PKCS11Exception {
        return getInstance(InitializedPKCS11.DEFAULT_DEVICE_LIB, InitializedPKCS11.DEFAULT_SLOT_NUM, InitializedPKCS11.DEFAULT_PIN_NUM);
    }

    /**
     * The arguments matter only on the first successful call; later calls return the existing
     * instance even if they pass a different library, slot or PIN.
     */
    public synchronized static InitializedPKCS11 getInstance(String libName, int slotNum, String pinNum) throws PKCS11Exception
    {
        if(instance == null)
        {
            instance = new InitializedPKCS11(libName, slotNum, pinNum);
        }

        return instance;
    }

    /**
     * Closes every session on the token, including the one held in session, which getSession still
     * returns afterwards.
     */
    public void closeAllSession()
    {
        token.closeAllSessions();
    }

    public void closeSession()
    {
        session.close();
    }

    @Override
    public void finalize()
    {
        device.finalize();
    }

    public Device getDevice()
    {
        return device;
    }

    public String getLibName()
    {
        return libName;
    }

    public String getPinNum()
    {
        return pinNum;
    }

    public Session getSession()
    {
        return session;
    }

    public int getSlotNum()
    {
        return slotNum;
    }

    public Slot[] getSlots()
    {
        return slots;
    }

    public Token getToken()
    {
        return token;
    }
}
