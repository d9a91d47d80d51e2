/*
 * Stand-in for the native B-engine of the scan library (its native library and pattern database can't be had): pure
 * Java, in process. It checks this machine's files for signs of rooting, and matches the packages and files it is
 * given against the small pattern list below. Its replies put "\t" between fields and "\n" between entries.
 * It knows no update server protocol: an update only tells whether the server answers.
 */
package net.melvivio.droidx3.engine.bengine;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import net.melvivio.d3o.scan.OutputSink;

public final class BEngineJNI {
	private static final String VERSION = "2024010100";

	/** Pattern list: package name, malware name, level (below 10 malware, 10 and up slight) */
	private static final String[][] PATTERNS = {
		{"com.android.smsspy", "Trojan/Android.SmsSpy", "1"},
		{"com.fakebank.update", "Trojan/Android.FakeBank", "1"},
		{"com.adware.flashlight", "PUP/Android.AdFlash", "12"},
	};

	/** Files that a rooted device carries */
	private static final String[] ROOT_FILES = {
		"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
		"/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk", "/sbin/magisk",
	};

	private static String dataDirPrefix = "";
	private static OutputSink listener;
	private static final ArrayList<String> packages = new ArrayList<String>();
	private static boolean building = false;
	private static String folderList = "";
	private static String scanOutput = "";

	public static boolean LoadLibrary(Context context) {
		return true;
	}

	public static void SetDataDirPreFix(String prefix) {
		dataDirPrefix = prefix;
	}

	public static String GetVersion(String channel, int type) {
		return VERSION;
	}

	/** @return the pattern version after the update, or "*" and the reason when the server can't be reached */
	public static String UpdateEngine(BEngineHelper helper, String id, String host, int port, String channel, int maxSec) {
		if (host == null || host.length() == 0) {
			return "*no server";
		}
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), Math.max(maxSec, 1) * 1000);
			socket.close();
			return VERSION;
		} catch (Exception e) {
			return "*" + e.getMessage();
		}
	}

	public static int MeasurePatternSize(int type) {
		int size = 0;
		for (String[] pattern : PATTERNS) {
			size += pattern[0].length() + pattern[1].length() + pattern[2].length();
		}
		return size;
	}

	/** @return one line "type\tpath\tdescription\tdetail" for each root file found, "" on a clean machine */
	public static String RootingCheck(int type) {
		StringBuilder out = new StringBuilder();
		for (String path : ROOT_FILES) {
			if (new File(path).exists()) {
				out.append(1).append('\t').append(path).append('\t').append(new File(path).getName()).append('\t').append("root file").append('\n');
			}
		}
		return out.toString();
	}

	/** Hands each root file found to the listener, keyed by its index. */
	public static void RootingCheckEx() {
		for (int i = 0; i < ROOT_FILES.length; i++) {
			if (new File(ROOT_FILES[i]).exists() && listener != null) {
				listener.write(new File(ROOT_FILES[i]).getName() + '\t', ROOT_FILES[i].getBytes(), i + 1);
			}
		}
	}

	public static void setListener(OutputSink sink) {
		listener = sink;
	}

	/** @return "name\tlevel" of the pattern that the path names, "" when clean */
	public static String ScanPackage(String path, int mode) {
		String[] pattern = match(path);
		return pattern == null ? "" : pattern[1] + '\t' + pattern[2];
	}

	public static void SetFolderList(String list) {
		folderList = list;
	}

	/** An empty entry opens the package list and, once it has entries, closes it. */
	public static void PackageBuild(int type, String entry) {
		if (entry == null || entry.length() == 0) {
			if (!building) {
				packages.clear();
			}
			building = !building;
		} else {
			packages.add(entry);
		}
	}

	public static String CountObjects(int type) {
		return Integer.toString(objects(type).size());
	}

	/** Scans the objects of the type; the result waits for {@link #GetEngineStatus}. */
	public static void ScanObjectsThread(int type, int threads) {
		StringBuilder out = new StringBuilder();
		int hits = 0;
		for (String target : objects(type)) {
			String[] pattern = match(target);
			if (pattern != null) {
				hits++;
				out.append(hits).append('\t').append(target).append('\t').append(pattern[1]).append('\t').append(pattern[2]).append('\n');
			}
		}
		scanOutput = out.append(hits).toString();
	}

	public static String GetEngineStatus(int status) {
		return scanOutput;
	}

	private static ArrayList<String> objects(int type) {
		if (type == 0 || type == 8) {
			return new ArrayList<String>(packages);
		}
		ArrayList<String> files = new ArrayList<String>();
		if (type == 7) {
			listFiles(Environment.getExternalStorageDirectory(), files);
		} else {
			for (String folder : folderList.split("\n")) {
				if (folder.length() > 0) listFiles(new File(folder), files);
			}
		}
		return files;
	}

	private static void listFiles(File dir, ArrayList<String> files) {
		File[] children = dir.listFiles();
		if (children == null) return;
		for (File child : children) {
			if (child.isDirectory()) listFiles(child, files);
			else files.add(child.getPath());
		}
	}

	/** @return the pattern whose package name stands in the text as a whole name, or null */
	private static String[] match(String text) {
		if (text == null) return null;
		for (String[] pattern : PATTERNS) {
			for (int at = text.indexOf(pattern[0]); at >= 0; at = text.indexOf(pattern[0], at + 1)) {
				int end = at + pattern[0].length();
				if ((at == 0 || !isNameChar(text.charAt(at - 1))) && (end == text.length() || !isNameChar(text.charAt(end)))) {
					return pattern;
				}
			}
		}
		return null;
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '.' || c == '_';
	}
}
