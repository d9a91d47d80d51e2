package com.lordara.xsafe.util;

import android.os.Environment;

/**
 * 외부 저장소 (SD card) 상태와 경로.
 */
public class AndroidExternalStorage
{
	public static boolean isAvailable()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isWritable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD card 경로, "/" 로 끝난다. */
	public static String getSdCardPath()
	{
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		return path.endsWith("/") ? path : path + "/";
	}
}
