package com.lordara.pkix.cmp.client;

/**
 * A failed CMP exchange. The type tells the stage (1 message, 2 transport, 3 key store,
 * 4 request); the optional codes (error, module, detail) are kept in the message.
 */
public class CMPException extends Exception
{
	public CMPException(int type, String message)
	{
		super("(" + type + ") " + message);
	}

	public CMPException(int type, short errorCode, short module, short detail, String message)
	{
		super("(" + type + ") [" + errorCode + "/" + module + "/" + detail + "] " + message);
	}
}
