package com.lordara.inibase.util;

/**
 * 키 블롭 처리 결과: 결과 코드와 데이터.
 */
public class ResKeyBlob
{
	private String rescode;
	private byte[] resdata;

	public String getRescode() { return rescode; }
	public void setRescode(String rescode) { this.rescode = rescode; }
	public byte[] getResdata() { return resdata; }
	public void setResdata(byte[] resdata) { this.resdata = resdata; }
}
