package com.lordara.cpv.util;

/**
 * 이름 있는 스레드. destroy() 는 인터럽트로 멈추게 한다.
 */
public class SafeThread extends Thread
{
	public SafeThread(String name)
	{
		super(name);
		setDaemon(true);
	}

	public void destroy()
	{
		interrupt();
	}
}
