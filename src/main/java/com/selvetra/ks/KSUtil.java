package com.selvetra.ks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * 파일과 경로, 바이트 배열 도구.
 * <p>
 * NPKI 인증서는 디렉터리의 signCert.der / signPri.key, GPKI 인증서는 이름_sig.cer / 이름_sig.key 이다.
 * </p>
 */
public class KSUtil {

	/**
	 * 인증서 파일 경로. 디렉터리 경로에는 "/signCert.der" 를 붙이고, 키 파일 경로는 짝이 되는 인증서 파일 경로로 바꾼다.
	 */
	public static String makeCertFilePath(String path) {
		if (path.endsWith(".der") || path.endsWith(".cer")) return path;
		if (path.endsWith("signPri.key")) return path.substring(0, path.length() - 11) + "signCert.der";
		if (path.endsWith("_sig.key")) return path.substring(0, path.length() - 4) + ".cer";
		return (path.endsWith("/") ? path : path + "/") + "signCert.der";
	}

	/**
	 * 키 파일 경로. makeCertFilePath 와 짝을 이룬다.
	 */
	public static String makeKeyFilePath(String path) {
		if (path.endsWith(".key")) return path;
		if (path.endsWith("signCert.der")) return path.substring(0, path.length() - 12) + "signPri.key";
		if (path.endsWith("_sig.cer")) return path.substring(0, path.length() - 4) + ".key";
		return (path.endsWith("/") ? path : path + "/") + "signPri.key";
	}

	public static byte[] readFile(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}

	public static void saveFile(String path, byte[] data) throws IOException {
		saveFileAppend(path, data, false);
	}

	public static void saveFileAppend(String path, byte[] data, boolean append) throws IOException {
		FileOutputStream out = new FileOutputStream(path, append);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * 비밀번호 등 민감한 바이트 배열을 0으로 지운다.
	 */
	public static void removeBytes(byte[] data) {
		if (data != null) Arrays.fill(data, (byte) 0);
	}

	/**
	 * TransKey 보안 키패드의 암호문(16바이트 SEED 블록들)을 그 대칭키로 풀어 비밀번호를 얻는다. 블록 끝의 0 바이트는
	 * 버린다.
	 */
	public static byte[] getPasswdFromTranskeyEncData(byte[] encData, byte[] key) throws KSException {
		if (encData == null || key == null || key.length != 16 || encData.length == 0 || encData.length % 16 != 0) {
			throw new KSException(-3501);
		}
		SEEDEngine seed = new SEEDEngine();
		seed.init(false, new KeyParameter(key));
		byte[] plain = new byte[encData.length];
		for (int i = 0; i < encData.length; i += 16) {
			seed.processBlock(encData, i, plain, i);
		}
		int len = plain.length;
		while (len > 0 && plain[len - 1] == 0) len--;
		byte[] passwd = Arrays.copyOf(plain, len);
		removeBytes(plain);
		return passwd;
	}
}
