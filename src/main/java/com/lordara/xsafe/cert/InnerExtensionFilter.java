package com.lordara.xsafe.cert;

import java.io.File;
import java.io.FileFilter;

/**
 * 확장자 (대소문자 무시) 로 파일을 고른다. 확장자 목록이 null 이면 모든 파일.
 */
class InnerExtensionFilter implements FileFilter
{
	private final String[] extensions;

	InnerExtensionFilter(String[] extensions)
	{
		this.extensions = extensions;
	}

	public boolean accept(File f)
	{
		if (!f.isFile())
			return false;
		if (extensions == null)
			return true;
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++)
			if (name.endsWith("." + extensions[i].toLowerCase()))
				return true;
		return false;
	}
}
