package com.lordara.pkix.cmp.transport;

/**
 * pollRep: the reply is not ready; poll again with pollRef after checkAfter seconds.
 */
public class PollRep extends CMPMessage
{
	private int pollRef;
	private int checkAfter;

	PollRep(byte[] value)
	{
		pollRef = readInt(value, 0);
		checkAfter = readInt(value, 4);
	}

	protected int getType() { return POLL_REP; }

	protected byte[] getValue()
	{
		byte[] v = new byte[8];
		writeInt(v, 0, pollRef);
		writeInt(v, 4, checkAfter);
		return v;
	}

	public int getPollRef() { return pollRef; }

	/** Seconds to wait before polling. */
	public int getCheckTime() { return checkAfter; }
}
