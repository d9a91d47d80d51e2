package com.lordara.pkcs.pkcs11;

/**
 * A loaded PKCS #11 module and its slots.
 */
public class Device
{
	private static DefaultMutexMethod mutexMethod;

	private PKCS11 pkcs11;

	protected Device(PKCS11 pkcs11)
	{
		this.pkcs11 = pkcs11;
	}

	/** Loads the module from its library path. */
	public static Device getInstance(String libraryPath) throws PKCS11Exception
	{
		return new Device(PKCS11.getInstance(libraryPath));
	}

	/** The locking the next initialize asks for. */
	public static void setMutexMethod(DefaultMutexMethod method)
	{
		mutexMethod = method;
	}

	public void initialize(boolean osLocking) throws PKCS11Exception
	{
		pkcs11.C_Initialize(osLocking || mutexMethod != null);
	}

	public void finalize()
	{
		pkcs11.C_Finalize();
	}

	public Info getInfo() throws PKCS11Exception
	{
		return new Info(pkcs11.C_GetInfo());
	}

	public Slot[] getSlotList(boolean tokenPresent) throws PKCS11Exception
	{
		long[] ids = pkcs11.C_GetSlotList(tokenPresent);
		Slot[] slots = new Slot[ids.length];
		for (int i = 0; i < ids.length; i++)
			slots[i] = new Slot(pkcs11, ids[i]);
		return slots;
	}

	public String toString()
	{
		return pkcs11.toString();
	}
}
