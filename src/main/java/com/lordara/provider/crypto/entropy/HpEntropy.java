/*
 * Gathers bytes from the running system and hashes them into fixed-size ByteBuffers. The
 * constructor picks a MessageDigest by name, and fillDigestBuffer and fillEnvDigestBuffer hash
 * their input with it, so those two depend on a name that matched. fillDigestBuffer hashes
 * /dev/random bytes, while fillEnvDigestBuffer hashes a concatenation of the other sources. The
 * log and disk readers read from a random offset in a fixed file and substitute SecureRandom bytes
 * when that fails. Shell commands supply the CPU load, the parent pid and a process list, and main
 * calls each source once in turn.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.StringTokenizer;

public class HpEntropy {
	/**
	 * Per instance, so each constructor call sets only the digest used by that instance. A name
	 * matching no branch leaves it null.
	 */
	private transient MessageDigest digest;
	/**
	 * Static and not final, so a change affects every instance; readCpuLoad runs it, and its
	 * options ask top for two batch-mode iterations 0.2 seconds apart.
	 */
	static String topCommand="top -n 2 -b -d 0.2";
	

	/**
	 * Calls each source once, taking the wall-clock time before and after each call.
	 */
	public static void main(java.lang.String[] args) throws IOException{
		HpEntropy hpEntropy = new HpEntropy("SHA256");
		long beforeLoad = System.currentTimeMillis();
		byte procList[]=hpEntropy.readProcessList();
		long afterLoad= System.currentTimeMillis();
		beforeLoad = System.currentTimeMillis();
		int ParetPid=hpEntropy.readParentPid();
		afterLoad= System.currentTimeMillis();
		beforeLoad = System.currentTimeMillis();
		byte FreeMemory[]=hpEntropy.freeMemoryBytes();
		afterLoad= System.currentTimeMillis();
		beforeLoad = System.currentTimeMillis();
		byte sysProperties[]=hpEntropy.readSystemProperties();
		afterLoad= System.currentTimeMillis();
		beforeLoad = System.currentTimeMillis();
		byte currentTime[]=hpEntropy.currentTimeBytes();
		afterLoad= System.currentTimeMillis();
		beforeLoad = System.currentTimeMillis();
		hpEntropy.readPhysicalAddress();
		afterLoad= System.currentTimeMillis();
		beforeLoad = System.currentTimeMillis();
		byte cpuInfo[]=hpEntropy.readCpuLoad();
		afterLoad= System.currentTimeMillis();
		beforeLoad = System.currentTimeMillis();
		byte readrandom[]=hpEntropy.readRandomBytes(100);
		afterLoad= System.currentTimeMillis();
		beforeLoad = System.currentTimeMillis();
		byte readSyslog[]=hpEntropy.readSyslog(100);
		afterLoad= System.currentTimeMillis();
		beforeLoad = System.currentTimeMillis();
		byte readmaillog[]=hpEntropy.readMailLog(100);
		afterLoad= System.currentTimeMillis();
		beforeLoad = System.currentTimeMillis();
		byte ptydaemonlog[]=hpEntropy.readPtyLog(100);
		afterLoad= System.currentTimeMillis();
		beforeLoad = System.currentTimeMillis();
		byte diskInfo[]=hpEntropy.readDiskInfo(100);
		afterLoad= System.currentTimeMillis();
		beforeLoad = System.currentTimeMillis();
		byte shutdownlog[]=hpEntropy.readShutdownLog(100);
		afterLoad= System.currentTimeMillis();
	}

	



/**
 * The checks are independent ifs with case-insensitive matching, so "sha256" selects SHA256. A
 * null name throws NullPointerException at the first check.
 */
public HpEntropy (String digestString) {
		
		if (digestString.equalsIgnoreCase("SHA1")){ 
			digest = new SHA1();
		}
			
		if (digestString.equalsIgnoreCase("SHA224")) {
			digest = new SHA224();		
			
		}
		if (digestString.equalsIgnoreCase("SHA256")) {
			digest = new SHA256();			
		}
		if (digestString.equalsIgnoreCase("SHA384")) {
			digest = new SHA384();			
		}
		if (digestString.equalsIgnoreCase("SHA512")) {
			digest = new SHA512();			
		}
			
	
	}


	/**
	 * Fills expected_length bytes with the digest of 100 random bytes. A digest longer than
	 * expected_length, a null digest, or lengthx larger than expected_length throws inside the try
	 * and falls back to plain random bytes. Example for mode 1 with expected_length 32 and lengthx
	 * 20: len is 12, so entropy[0..11] is XORed with entropy[12..23]. Those 12 bytes then
	 * overwrite buffer positions 20 to 31.
	 */
	ByteBuffer fillDigestBuffer(int mode, int expected_length, int lengthx) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(expected_length);
		int len = expected_length - lengthx;
		try {
			byte[] entropy = readRandomBytes(100);
			byte[] entropy2 = digest.digest(entropy);
			byteBuffer.put(entropy2);
			byteBuffer.rewind();
			if (mode == 1) {
				// Copies the first lengthx buffer bytes over the start of entropy, leaving its
				// remaining random bytes in place for the XOR below.
				byteBuffer.get(entropy, 0, lengthx);
				for (int i = 0; i < len; i ++) {
					entropy[i] ^= entropy[i+ len];
				}
				byteBuffer.put(entropy, 0, len);
			}	
		} catch (Exception e) {
			// clear resets position and limit so the fallback can fill the whole capacity.
			byteBuffer.clear();
			byteBuffer.put(readRandomBytes(expected_length));
		}
		// Rewinds so callers read from position 0 in both the normal and the fallback path.
		byteBuffer.rewind();
			
		return byteBuffer;


	}
	byte[] readCpuLoad() {

		InputStream ins = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		double cpuLoad = 0;
		String command = topCommand;
		try {
			Process p1 = Runtime.getRuntime().exec(command);
			ins = p1.getInputStream();
			isr = new InputStreamReader(ins);
			br = new BufferedReader(isr);
			String line = null;
			int count = 0;
			// Skips top's output up to its third blank line, then reads three more lines. If
			// output ends first, readLine returns null and the length call throws, which is
			// handled as a failure.
			while (count < 3) {
				line = br.readLine();
				if (line.length() < 1) {
					count++;
				}
			}
			line = br.readLine();
			line = br.readLine();
			line = br.readLine();
			// Takes the text before the first '%', splits it on spaces and parses the last token.
			// For example, "Cpu: 12.5%" gives "12.5", which the cast below truncates to 12.
			String[] cpuLines = line.split("%");
			cpuLines = cpuLines[0].split(" ");
			cpuLoad = Double.parseDouble(cpuLines[cpuLines.length - 1]);
		}
		catch (Exception e) {
			System.out.println("Command failed!");
			// Any failure yields -1, so callers still get bytes.
			cpuLoad = -1d;
		} finally {
			if (ins != null && isr != null && br != null) {
				try {
					ins.close();
					isr.close();
					br.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return Hex.longToByteArray((long)cpuLoad);
	}
	byte[] readDiskInfo(int size) {
		File file = new File("/etc/diskinfo");
		byte randomBytes[] = new byte[size];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream("/etc/diskinfo");
			// The offset is uniform in [0, length - size), so a full read stays inside the file.
			// For example, a 1000-byte file and size 100 give an offset from 0 to 899. A file no
			// longer than size makes the bound non-positive, and nextInt throws
			// IllegalArgumentException.
			fis.skip(new SecureRandom().nextInt((int)file.length() - size));
			// A short read leaves the remaining positions at zero.
			fis.read(randomBytes);
			fis.close();
		} catch (IllegalArgumentException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} catch (FileNotFoundException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} catch (IOException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} finally {
			if (fis != null) {
				try {
					fis.close();					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		return randomBytes;
	}

	int readParentPid(){
		// falls back to a random positive value when no usable pid is read
		int pid = new SecureRandom().nextInt() & 0x7fffffff;
		InputStream errorInputStream = null;
		BufferedReader br = null;
		String s=null;
		String fail = "/bin/sh ";
		String command = "-c @$PPID@";
		try {
			errorInputStream = Runtime.getRuntime().exec(fail+command).getErrorStream();
			br = new BufferedReader(new InputStreamReader(errorInputStream));
			// Keeps only the first stderr line. With no output, s stays null and the tokenizer
			// throws into the catch.
			while ( (s = br.readLine()) != null )
				break;
			StringTokenizer st = new StringTokenizer(s, "@");
			if (st.hasMoreTokens()) {
				st.nextToken();
				int parsedPid = Integer.parseInt(st.nextToken());
				// A pid of zero or below keeps the random starting value.
				if (parsedPid > 0) {
					pid = parsedPid;
				}
			}
		}
		catch (Exception e) {
			// Any exception, including a non-numeric token or a missing second token, returns 0.
			pid = 0;
		}
		finally {
			if (errorInputStream != null && br != null) {
				try {
					errorInputStream.close();
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
		}

		return pid;
	}
	/**
	 * Delegates unchanged to fillDigestBuffer.
	 */
	ByteBuffer buildDigestBuffer(int mode, int expected_length, int lengthx) {

		return fillDigestBuffer(mode,expected_length, lengthx);
	}
	byte[] intToBytes(final int i) {
		
		  // A new ByteBuffer is big-endian by default, so putInt writes the most significant byte
		  // first; 0x01020304 gives {1, 2, 3, 4}.
		  java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(4);
		  bb.putInt(i);
		  bb.order(java.nio.ByteOrder.BIG_ENDIAN);
		  return bb.array();
		  
		}
	/**
	 * Each byte array passes through new String and getBytes with ISO-8859-1, which maps every
	 * byte value to one char and back. Mode 1 uses the same layout as fillDigestBuffer.
	 */
	ByteBuffer fillEnvDigestBuffer(int mode, int expected_length, int lengthx) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(expected_length);
		int len = expected_length - lengthx;
			try {
				byte[] entropy1 = readRandomBytes(100);
				// Concatenates, in this order, the parent pid, free memory, system properties,
				// current time, 100 syslog bytes and 100 random bytes, then hashes the result
				// once.
				String parent = new String(intToBytes(readParentPid()), "ISO-8859-1");
				String x = parent + new String(freeMemoryBytes(), "ISO-8859-1");
				x=x+ new String(readSystemProperties(), "ISO-8859-1");
				x=x+new String(currentTimeBytes(), "ISO-8859-1");
				x=x+new String(readSyslog(100), "ISO-8859-1");
				x=x+new String(readRandomBytes(100), "ISO-8859-1"); 
				
				byte[] entropy = digest.digest(x.getBytes("ISO-8859-1"));
				byteBuffer.put(entropy);
				byteBuffer.rewind();
				
			
				byte[] zeros = new byte[x.getBytes().length];
				for (	int i = 0; i < zeros.length; i++){
					zeros[i] = 0;
				}	
				String StrZeros = new String(zeros);
				
				if (mode == 1) {
					byteBuffer.get(entropy1, 0, lengthx);
					for (int i = 0; i < len; i ++) {
						entropy1[i] ^= entropy1[i+ len];
					}
					byteBuffer.put(entropy1, 0, len);
				}
			} catch (Exception e) {
				// Any failure, including a null digest, replaces the whole buffer with
				// expected_length random bytes.
				byteBuffer.clear();
				byteBuffer.put(readRandomBytes(expected_length));
			}
			byteBuffer.rewind();
				
			return byteBuffer;
	}
	
	void readPhysicalAddress() throws IOException {
		Runtime runtime = Runtime.getRuntime();
		// Collects the command's standard output one byte at a time as chars, then drains standard
		// error.
		Process process = runtime.exec("bash -c netstat -n");
		InputStream inputStream = process.getInputStream();
		InputStream errorStream = process.getErrorStream();
		String result = "";
		int i = -1;
		while ( (i = inputStream.read()) != -1 ) {
			result += new Character((char) i).toString();
		}
		while ((i = errorStream.read()) != -1 ) {

				inputStream.close();
		}
		errorStream.close();
		BufferedReader br = new BufferedReader(new StringReader(result));
		String s = null;
		// Scans the output for a line labelled "Physical Address" and takes the trimmed text after
		// its first colon.
		while ( (s = br.readLine()) != null ) {
			if (s.trim().startsWith("Physical Address")) {
				s = s.substring(s.indexOf(":") + 1, s.length()).trim();
			}
			
		}
	}
	
	byte[] freeMemoryBytes() {
		// The free heap of the JVM in bytes, converted by Hex.longToByteArray.
		return(Hex.longToByteArray(java.lang.Runtime.getRuntime().freeMemory()));
	}

	/**
	 * Follows the same random-offset read and SecureRandom fallback as readDiskInfo, applied to
	 * the pty daemon log.
	 */
	byte[] readPtyLog(int size) {
		File file = new File("/var/adm/ptydaemonlog");
		byte randomBytes[] = new byte[size];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream("/var/adm/ptydaemonlog");
			fis.skip(new SecureRandom().nextInt((int)file.length() - size));
			fis.read(randomBytes);
			fis.close();
		} catch (IllegalArgumentException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} catch (FileNotFoundException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} catch (IOException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} finally {
			if (fis != null) {
				try {
					fis.close();					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		return randomBytes;
	}
	
	
	/**
	 * Same pattern as readDiskInfo, applied to the shutdown log. The stream is closed only in the
	 * finally block.
	 */
	byte[] readShutdownLog(int size) {
		File file = new File("/etc/shutdownlog");
		byte randomBytes[] = new byte[size];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream("/etc/shutdownlog");
			fis.skip(new SecureRandom().nextInt((int)file.length() - size));
			fis.read(randomBytes);
			
		} catch (IllegalArgumentException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} catch (FileNotFoundException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} catch (IOException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} finally {
			if (fis != null) {
				try {
					fis.close();					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		return randomBytes;
	}
		
	
	byte[] readProcessList() throws IOException {
		byte b[] = new byte[100];
		 // Runs through bash so the pipe between ps and grep is interpreted by the shell.
		 String[] cmd = new String[]{"bash", "-c", "ps -ef|grep "+"find"};
		Process process = Runtime.getRuntime().exec(cmd);
		InputStream inputStream = process.getInputStream();
		try {
			// A single read takes up to 100 bytes of output, and any unread positions stay zero.
			// The process is destroyed afterwards even if the read throws.
			inputStream.read(b);
		} finally {
			process.destroy();
		}
		return b;
		
	}
	/**
	 * Same random-offset read as readDiskInfo, applied to the system log, with SecureRandom bytes
	 * when it cannot be read.
	 */
	byte[] readSyslog(int size) {
		File file = new File("/var/adm/syslog/syslog.log");
		byte randomBytes[] = new byte[size];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream("/var/adm/syslog/syslog.log");
			fis.skip(new SecureRandom().nextInt((int)file.length() - size));
			fis.read(randomBytes);
		} catch (IllegalArgumentException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} catch (FileNotFoundException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} catch (IOException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} finally {
			if (fis != null) {
				try {
					fis.close();					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		return randomBytes;
	}
	byte[] readSystemProperties() {
		// Concatenates seven JVM properties in a fixed order and encodes them with the platform
		// default charset.
		String userName = new String (System.getProperty("user.name"));
		String userDir = new String(System.getProperty("user.dir"));
		String userHome = new String(System.getProperty("user.home"));
		String libraryPath = new String(System.getProperty("java.library.path"));
		String osArch = new String(System.getProperty("os.arch"));
		String vmSpecVersion = new String(System.getProperty("java.vm.specification.version"));
		String vmName = new String(System.getProperty("java.vm.name"));
		String entropyString = userName + userDir + userHome + libraryPath + osArch + vmSpecVersion + vmName;
		return entropyString.getBytes();
	}
	/**
	 * Same random-offset read as readDiskInfo, applied to the mail log.
	 */
	byte[] readMailLog(int size) {
		File file = new File("/var/adm/syslog/mail.log");
		byte randomBytes[] = new byte[size];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream("/var/adm/syslog/mail.log");
			fis.skip(new SecureRandom().nextInt((int)file.length() - size));
			fis.read(randomBytes);
		} catch (IllegalArgumentException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} catch (FileNotFoundException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} catch (IOException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} finally {
			if (fis != null) {
				try {
					fis.close();					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		return randomBytes;
	}
	
	byte[] currentTimeBytes() {
		// Current wall-clock milliseconds, converted by Hex.longToByteArray.
		return Hex.longToByteArray(java.lang.System.currentTimeMillis());
	}
byte[] readRandomBytes(int size) {
		byte randomBytes[] = new byte[size];
		FileInputStream urlStream = null;
		try {
			// On Linux, reading /dev/random can block until the kernel reports enough entropy, so
			// large sizes may stall the caller.
			urlStream = new FileInputStream("/dev/random");
			// Reads until the array is full. End of stream ends the loop even if the array is not
			// full. A missing device falls back to SecureRandom.
			int off = 0;
			while (off < randomBytes.length) {
				int read = urlStream.read(randomBytes, off, randomBytes.length - off);
				if (read == -1) {
					break;
				}
				off += read;
			}
		} catch (FileNotFoundException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} catch (IOException e) {
			(new SecureRandom()).nextBytes(randomBytes);
		} finally {
			if (urlStream != null) {
				try {
					urlStream.close();					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		return randomBytes;
	}

}
