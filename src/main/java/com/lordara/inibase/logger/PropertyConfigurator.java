package com.lordara.inibase.logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Logger 설정 (properties 파일 또는 객체).
 */
public class PropertyConfigurator
{
	public static void configure(Properties p)
	{
		if (p != null)
			Logger.configure(p);
	}

	public static void configure(String path)
	{
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(path);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return;
		}
		configure(p);
	}
}
