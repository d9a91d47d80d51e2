package com.lordara.pkcs.pkcs11;

/**
 * Asks the module to use the operating system's locking for multi-threaded access
 * (CKF_OS_LOCKING_OK in C_Initialize).
 */
public class DefaultMutexMethod
{
	public DefaultMutexMethod()
	{
	}
}
