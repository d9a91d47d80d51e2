package com.lordara.xsafe.cert;

import java.io.File;
import java.io.FileFilter;

/**
 * 이름 (대소문자 무시) 으로 폴더를 고른다.
 */
class InnerDirectoryFilter implements FileFilter
{
	private final String[] names;

	InnerDirectoryFilter(String[] names)
	{
		this.names = names;
	}

	public boolean accept(File f)
	{
		if (!f.isDirectory())
			return false;
		for (int i = 0; i < names.length; i++)
			if (f.getName().equalsIgnoreCase(names[i]))
				return true;
		return false;
	}
}
