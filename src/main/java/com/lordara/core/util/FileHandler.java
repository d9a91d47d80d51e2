package com.lordara.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import com.lordara.core.exception.INICoreException;

/**
 * 파일 읽기.
 */
public class FileHandler
{
	public byte[] readAll(String path) throws FileNotFoundException
	{
		if (!new File(path).isFile())
			throw new FileNotFoundException(path);
		return readFile(path);
	}

	/** 읽지 못하면 INICoreException. */
	public static byte[] readFile(String path)
	{
		try {
			return read(path);
		} catch (IOException e) {
			throw new INICoreException(e);
		}
	}

	private static byte[] read(String path) throws IOException
	{
		File f = new File(path);
		FileInputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[(int) f.length()];
			int off = 0;
			while (off < buf.length) {
				int n = in.read(buf, off, buf.length - off);
				if (n < 0)
					break;
				off += n;
			}
			return buf;
		} finally {
			in.close();
		}
	}
}
