package com.lordara.pkcs.pkcs11;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps other threads out of a session between lock and unlock.
 */
public class SessionLock
{
	private final ReentrantLock lock = new ReentrantLock();

	public void lock()
	{
		lock.lock();
	}

	public void unlock()
	{
		lock.unlock();
	}
}
