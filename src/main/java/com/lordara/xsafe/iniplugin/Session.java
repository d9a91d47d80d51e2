package com.lordara.xsafe.iniplugin;

import javax.crypto.SecretKey;

/**
 * INIplugin 세션 (세션 ID 별 프로토콜 버전과 세션키 또는 pre-master secret).
 */
public class Session
{
	private final String id;
	private String vf;
	private SecretKey secretKey;
	private byte[] preMasterSecret;
	private int iVer;
	private boolean vf21;
	private byte[] vf21Key;

	public Session(String id, String vf, SecretKey secretKey)
	{
		this.id = id;
		this.vf = vf;
		this.secretKey = secretKey;
	}

	public Session(String id, String vf, byte[] preMasterSecret, int iVer)
	{
		this.id = id;
		this.vf = vf;
		this.preMasterSecret = preMasterSecret;
		this.iVer = iVer;
	}

	public String getVf() { return vf; }
	public void setVf(String vf) { this.vf = vf; }
	public SecretKey getSecretKey() { return secretKey; }
	public byte[] getPreMasterSecret() { return preMasterSecret; }
	public void setPreMasterSecret(byte[] preMasterSecret) { this.preMasterSecret = preMasterSecret; }
	public int getIVer() { return iVer; }
	public void setIVer(int iVer) { this.iVer = iVer; }
	public boolean isVF21() { return vf21; }
	public void setVF21(boolean vf21) { this.vf21 = vf21; }
	public byte[] getVF21Key() { return vf21Key; }
	public void setVF21Key(byte[] vf21Key) { this.vf21Key = vf21Key; }
}
