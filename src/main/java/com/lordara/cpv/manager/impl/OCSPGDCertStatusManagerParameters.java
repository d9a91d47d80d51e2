package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;

/**
 * OCSPGD 상태 서버 설정. 값은 OCSPGDCertStatusManager 가 설정 파일 (propertiesPath) 에서 읽어 채운다.
 */
public class OCSPGDCertStatusManagerParameters implements CertStatusManagerParameters
{
	public static int version;
	public static String ipAddr;
	public static int port;
	public static String raCode;
	public static boolean dbQuery;
	public static String certRegURL;
	public static String[] issuers;

	public String propertiesPath;

	public OCSPGDCertStatusManagerParameters(String propertiesPath)
	{
		this.propertiesPath = propertiesPath;
	}
}
