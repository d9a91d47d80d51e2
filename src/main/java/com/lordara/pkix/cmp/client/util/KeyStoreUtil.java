/*
 * Loads and saves a KeyStore file, defaulting to "ks_cmp" in the working directory and prompting
 * on the console for the password whenever none is passed in.
 */
package com.lordara.pkix.cmp.client.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;

public class KeyStoreUtil {

	/**
	 * One shared reader, so input buffered while answering one prompt is not lost to the next.
	 */
	private static BufferedReader consoleReader = new BufferedReader(
			new InputStreamReader(System.in));

	public static void init(KeyStore ks) {
		init(ks, "ks_cmp", null);
	}

	public static void init(KeyStore ks, String fileName, char[] pwd) {
		try {
			File keystoreFile = new File(fileName);
			FileInputStream fis = null;
			// A missing file leaves the stream null, and KeyStore.load with a null stream
			// initialises an empty keystore.
			if (keystoreFile.exists()) {
				fis = new FileInputStream(keystoreFile);
			}
			try {
				ks.load(fis, (pwd == null ? input("keystore pass").toCharArray()
						: pwd));
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	public static String input(String str) {
		String input = null;
		try {
			System.out.print(str + ": ");
			input = consoleReader.readLine();
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
		return input;
	}

	public static void store(KeyStore keystore) {
		store(keystore, "ks_cmp", null);
	}

	public static void store(KeyStore keystore, String fileName, char[] pwd) {
		try {
			// Creates or truncates the file before storing, so any earlier keystore file at that
			// path is overwritten.
			FileOutputStream fos = new FileOutputStream(fileName);
			try {
				keystore.store(fos, (pwd == null ? input("keystore pass")
						.toCharArray() : pwd));
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
