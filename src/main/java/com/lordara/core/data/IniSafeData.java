package com.lordara.core.data;

import java.util.HashMap;

/**
 * 문자열 키/값 데이터 묶음.
 */
public class IniSafeData
{
	private HashMap data = new HashMap();

	public HashMap getData()
	{
		return data;
	}

	public String getString(String key)
	{
		Object v = data.get(key);
		return v == null ? null : v.toString();
	}

	public void setString(String key, String value)
	{
		data.put(key, value);
	}
}
