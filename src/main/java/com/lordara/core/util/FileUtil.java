package com.lordara.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 설정 파일 백업 도구.
 */
public class FileUtil
{
	/** 폴더 경로에 파일 이름을 붙인다. */
	public static String completeFileName(String dir, String fileName)
	{
		return new File(dir, fileName).getPath();
	}

	/** 이름 뒤에 백업 시각 (yyyyMMddHHmmss) 을 붙인다. */
	public static String backupFileName(String name)
	{
		return name + "." + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static void backupFile(String from, String to)
	{
		try {
			File target = new File(to);
			if (target.getParentFile() != null)
				target.getParentFile().mkdirs();
			InputStream in = new FileInputStream(from);
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			System.err.println("backup failed: " + from + " -> " + to + " : " + e);
		}
	}
}
