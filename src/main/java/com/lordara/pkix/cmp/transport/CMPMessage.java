package com.lordara.pkix.cmp.transport;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One message of the CMP TCP transport. Version 0 (RFC 2510 5.2): length(4) type(1) value.
 * Version 10 (cmp-tcp draft): length(4) version(1)=10 flags(1) type(1) value, flags bit 0 asking
 * to close the connection. The length counts the octets after it.
 */
public abstract class CMPMessage
{
	public static final int PKI_REQ = 0;
	public static final int POLL_REP = 1;
	public static final int POLL_REQ = 2;
	public static final int FIN_REP = 3;
	public static final int PKI_REP = 5;
	public static final int ERROR_MSG_REP = 6;

	protected int version = 0;
	protected int flags = 0;

	/** The message type code. */
	protected abstract int getType();

	/** The value octets. */
	protected abstract byte[] getValue();

	public void setVersion(int version)
	{
		this.version = version;
	}

	public boolean shouldClose()
	{
		return version == 10 && (flags & 1) != 0;
	}

	public byte[] getEncoded() throws IOException
	{
		byte[] value = getValue();
		int head = version == 10 ? 3 : 1;
		int len = head + value.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(len >>> 24); out.write(len >>> 16); out.write(len >>> 8); out.write(len);
		if (version == 10)
		{
			out.write(10);
			out.write(flags);
		}
		out.write(getType());
		out.write(value);
		return out.toByteArray();
	}

	/** Reads one message from the stream. */
	public static CMPMessage getInstance(InputStream in) throws IOException
	{
		DataInputStream din = new DataInputStream(in);
		int len = din.readInt();
		if (len < 1)
			throw new IOException("invalid CMP transport length " + len);
		byte[] body = new byte[len];
		din.readFully(body);
		int version = 0, flags = 0, pos = 0;
		if (body[0] == 10 && len >= 3)
		{
			version = 10;
			flags = body[1] & 0xff;
			pos = 2;
		}
		int type = body[pos++];
		byte[] value = new byte[len - pos];
		System.arraycopy(body, pos, value, 0, value.length);
		CMPMessage msg;
		switch (type)
		{
		case PKI_REQ: msg = new PkiReq(value); break;
		case POLL_REP: msg = new PollRep(value); break;
		case POLL_REQ: msg = new PollReq(value); break;
		case FIN_REP: msg = new FinRep(); break;
		case PKI_REP: msg = new PkiRep(value); break;
		case ERROR_MSG_REP: msg = new ErrMsgRep(value); break;
		default: throw new IOException("unknown CMP transport message type " + type);
		}
		msg.version = version;
		msg.flags = flags;
		return msg;
	}

	static int readInt(byte[] b, int off)
	{
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8)
				| (b[off + 3] & 0xff);
	}

	static void writeInt(byte[] b, int off, int v)
	{
		b[off] = (byte)(v >>> 24); b[off + 1] = (byte)(v >>> 16);
		b[off + 2] = (byte)(v >>> 8); b[off + 3] = (byte)v;
	}
}
