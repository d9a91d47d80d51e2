package com.lordara.inisafesign.util;

/**
 * INISAFESign 설정 파일로 로거를 설정한다.
 */
public class PropertyConfigurator
{
	public static void configure(String path)
	{
		com.lordara.inibase.logger.PropertyConfigurator.configure(path);
	}
}
