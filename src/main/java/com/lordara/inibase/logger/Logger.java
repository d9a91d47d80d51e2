package com.lordara.inibase.logger;

import java.util.Properties;

import android.util.Log;

/**
 * INIBase logger, written to android.util.Log under the class's simple name.
 * Level from PropertyConfigurator (key "log.level": DEBUG, INFO, NOTICE, WARN, ERROR, FATAL).
 */
public class Logger
{
	public static final int DEBUG = 0;
	public static final int INFO = 1;
	public static final int NOTICE = 2;
	public static final int WARN = 3;
	public static final int ERROR = 4;
	public static final int FATAL = 5;

	static int level = DEBUG;
	static boolean encryptLog = false;

	private final String tag;

	private Logger(String tag)
	{
		this.tag = tag.length() > 23 ? tag.substring(0, 23) : tag;
	}

	public static Logger getLogger(Class cls)
	{
		return new Logger(cls.getSimpleName());
	}

	/** Encrypted output mode: messages are written as the hex of their SHA-256 hash instead of in clear. */
	public static void setEnryptLogger(boolean isEncryptLog)
	{
		encryptLog = isEncryptLog;
	}

	static void configure(Properties p)
	{
		String l = p.getProperty("log.level");
		if (l == null)
			return;
		String[] names = { "DEBUG", "INFO", "NOTICE", "WARN", "ERROR", "FATAL" };
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(l.trim()))
				level = i;
	}

	private String text(String msg)
	{
		if (!encryptLog || msg == null)
			return String.valueOf(msg);
		try {
			byte[] h = java.security.MessageDigest.getInstance("SHA-256").digest(msg.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < h.length; i++)
				sb.append(String.format("%02x", h[i] & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private void log(int lv, String msg, Throwable t)
	{
		if (lv < level)
			return;
		int p = lv == DEBUG ? Log.DEBUG : lv <= NOTICE ? Log.INFO : lv == WARN ? Log.WARN : Log.ERROR;
		Log.println(p, tag, text(msg) + (t == null ? "" : "\n" + Log.getStackTraceString(t)));
	}

	public void debug(String msg) { log(DEBUG, msg, null); }
	public void debug(String msg, Throwable t) { log(DEBUG, msg, t); }
	public void info(String msg) { log(INFO, msg, null); }
	public void info(String msg, Throwable t) { log(INFO, msg, t); }
	public void notice(String msg) { log(NOTICE, msg, null); }
	public void notice(String msg, Throwable t) { log(NOTICE, msg, t); }
	public void warn(String msg) { log(WARN, msg, null); }
	public void warn(String msg, Throwable t) { log(WARN, msg, t); }
	public void error(String msg) { log(ERROR, msg, null); }
	public void error(String msg, Throwable t) { log(ERROR, msg, t); }
	public void fatal(String msg) { log(FATAL, msg, null); }
}
