package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;

/**
 * VFSVR 상태 서버 설정. 값은 VFSVRCertStatusManager 가 설정 파일 (propertiesPath) 에서 읽어 채운다.
 */
public class VFSVRCertStatusManagerParameters implements CertStatusManagerParameters
{
	public static int version;
	public static String host;
	public static int port;

	public String propertiesPath;

	public VFSVRCertStatusManagerParameters(String propertiesPath)
	{
		this.propertiesPath = propertiesPath;
	}
}
