package com.lordara.pkix.cmp.transport;

import java.io.UnsupportedEncodingException;

/**
 * errorMsgRep: a transport error; value = category(1) code(1) UTF-8 text.
 */
public class ErrMsgRep extends CMPMessage
{
	private byte category;
	private byte code;
	private String message;

	ErrMsgRep(byte[] value)
	{
		category = value.length > 0 ? value[0] : 0;
		code = value.length > 1 ? value[1] : 0;
		try
		{
			message = value.length > 2 ? new String(value, 2, value.length - 2, "UTF-8") : "";
		}
		catch (UnsupportedEncodingException e)
		{
			message = "";
		}
	}

	protected int getType() { return ERROR_MSG_REP; }

	protected byte[] getValue()
	{
		byte[] text;
		try { text = message.getBytes("UTF-8"); }
		catch (UnsupportedEncodingException e) { text = new byte[0]; }
		byte[] v = new byte[2 + text.length];
		v[0] = category;
		v[1] = code;
		System.arraycopy(text, 0, v, 2, text.length);
		return v;
	}

	public byte getErrorCategory() { return category; }

	public byte getErrorCode() { return code; }

	public String getMessage() { return message; }
}
