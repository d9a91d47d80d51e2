package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;

/**
 * OPPRA 상태 서버 설정 (발급자별 서버). 값은 OPPRACertStatusManager 가 설정 파일 (propertiesPath) 에서 읽어 채운다.
 */
public class OPPRACertStatusManagerParameters implements CertStatusManagerParameters
{
	public String raCode;
	public int[] versions;
	public String[] ipAddrs;
	public int[] ports;
	public String[] issuers;
	public String[] subjects;
	public String[] advanced;

	public String propertiesPath;

	public OPPRACertStatusManagerParameters(String propertiesPath)
	{
		this.propertiesPath = propertiesPath;
	}
}
