package com.lordara.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.lordara.inibase.logger.Logger;

/**
 * 예외의 stack trace 를 Logger 로 출력한다.
 */
public class LogUtil
{
	public static void writeStackTrace(Logger logger, Throwable t)
	{
		if (t == null)
			return;
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		if (logger != null)
			logger.error(sw.toString());
		else
			System.err.print(sw.toString());
	}
}
