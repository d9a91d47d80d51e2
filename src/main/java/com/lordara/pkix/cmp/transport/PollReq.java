package com.lordara.pkix.cmp.transport;

/**
 * pollReq: asks again for the reply registered under pollRef.
 */
public class PollReq extends CMPMessage
{
	private int pollRef;

	public PollReq(int pollRef)
	{
		this.pollRef = pollRef;
	}

	PollReq(byte[] value)
	{
		pollRef = readInt(value, 0);
	}

	protected int getType() { return POLL_REQ; }

	protected byte[] getValue()
	{
		byte[] v = new byte[4];
		writeInt(v, 0, pollRef);
		return v;
	}
}
