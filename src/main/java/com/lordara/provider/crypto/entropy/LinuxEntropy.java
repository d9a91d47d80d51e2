package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Linux specifc implementation for obtaining a
 * random bytes using a combination approach
 * of local and random bytes.
 */
public class LinuxEntropy {

    /**
     * Per instance, so constructing another LinuxEntropy leaves the digest of this one alone. It
     * stays null unless the constructor sees a recognised name.
     */
    private transient MessageDigest digest;

    /**
     * Constructor.
     * @param algorithm The digest algorithm.
     */
    public LinuxEntropy(String algorithm) {
        // Names are matched ignoring case. An unrecognised name leaves digest as it was, and if it
        // is still null the fill methods catch the failure and return plain random bytes.
        if (algorithm.equalsIgnoreCase("SHA1")) {
            digest = new SHA1();
        }
        if (algorithm.equalsIgnoreCase("SHA224")) {
            digest = new SHA224();
        }
        if (algorithm.equalsIgnoreCase("SHA256")) {
            digest = new SHA256();
        }
        if (algorithm.equalsIgnoreCase("SHA384")) {
            digest = new SHA384();
        }
        if (algorithm.equalsIgnoreCase("SHA512")) {
            digest = new SHA512();
        }
    }

    /**
     * Entry for testing.
     * @param args Arguments.
     * @throws IOException If there is problem reading.
     */
    public static void main(String [] args) throws IOException {
        // Calls each source once for manual testing and discards the results.
        LinuxEntropy le = new LinuxEntropy("SHA256");
        le.readProcessList();
        le.getProcessId();
        le.freeMemoryBytes();
        le.systemPropertyBytes();
        le.currentTimeBytes();
        le.readRandomBytes(64);
        le.readProcStat();
    }

    /**
     * run never returns. Every index except 5 sleeps ten seconds per pass, while index 5 loops
     * without pausing.
     */
    public class TR implements Runnable {

        int index = 0;

        TR(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    if (index != 5) {
                        Thread.sleep(10000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fill a buffer.
     * @param length The size of the buffer.
     * @return The buffer filled.
     */
    ByteBuffer fillDigestBuffer(int method, int length, int digestLength) {
        // The digest is written at position 0, so length must be at least the digest size (32
        // bytes for SHA256). Otherwise put throws and the catch returns plain random bytes.
        ByteBuffer digestBuffer = ByteBuffer.allocate(length);

        int temp       = length - digestLength;
        byte [] bytes  = null;

        try {
            bytes  = readRandomBytes(100);
            digestBuffer.put(digest.digest(bytes));
            digestBuffer.rewind();

            // Only method 1 fills the tail. Any other value leaves the bytes after the digest
            // zero: length 64 with SHA256 gives 32 digest bytes, then 32 zeros.
            if (method == 1) {
                // For length 64 and digestLength 32, temp is 32. bytes[0..31] take the digest, the
                // loop XORs them with the random bytes[32..63], and put writes the mixed bytes[0..31]
                // to buffer positions 32 to 63. The 100-byte array requires length and 2 * temp to be
                // at most 100, otherwise the catch takes over.
                digestBuffer.get(bytes, 0, digestLength);
                for (int i = 0; i < temp; i++) {
                    bytes[i] = (byte)(bytes[i] ^ bytes[i + temp]);
                }

                digestBuffer.put(bytes, 0, temp);
            }
        } catch (Exception e) {
            // Any failure yields length bytes taken straight from readRandomBytes.
            digestBuffer.clear();
            digestBuffer.put(readRandomBytes(length));
        }

        digestBuffer.rewind();

        return digestBuffer;
    }

    /**
     * Get a buffer of digested bytes.
     * @param method The method to use.
     * @param length The size of the buffer.
     * @param digestLength The digest length.
     * @return The buffer.
     */
    ByteBuffer digestBuffer(int method, int length, int digestLength) {
        return fillDigestBuffer(method, length, digestLength);
    }

    /**
     * Read process information from /proc/<pid>
     * file.
     * @return The last line of the stat file, or random bytes on failure.
     */
    byte [] readProcStat() {
        int pid              = getProcessId();
        String pidStringPath = Integer.toString(pid);
        BufferedReader in    = null;
        FileReader reader    = null;
        String line          = null;
        byte [] procStat     = null;

        try {
            reader = new FileReader("/proc/" + pidStringPath + "/stat");
            in     = new BufferedReader(reader);

            // Only the last line is kept, encoded with the platform charset. An empty file leaves
            // procStat null.
            while ((line = in.readLine()) != null) {
                procStat = line.getBytes();
            }

            in.close();
            reader.close();

        } catch (Exception e) {
            // On any failure the caller still gets 100 random bytes instead of process data.
            procStat = readRandomBytes(100);
        } finally {
            if ((in != null) && (reader != null)) {
                try {
                    in.close();
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return procStat;
    }

    /**
     * Read the first 100 bytes of the process
     * listing filtered through grep.
     * @return Process information in a byte array.
     * @throws IOException Any exception when reading.
     */
    byte [] readProcessList() throws IOException {
        byte [] processes = new byte[100];
        // Runs through bash so that the shell interprets the pipe.
        String[] command = {"bash", "-c", "ps -ef|grep find" };
        Process p = Runtime.getRuntime().exec(command);

        // A single read: up to 100 bytes of output, fewer if the process has not written them yet.
        // Unfilled positions remain zero.
        try {
            p.getInputStream().read(processes);
        } finally {
            p.destroy();
        }

        return processes;
    }

    /**
     * Convert int to bytes.
     * @param value The int.
     * @return The byte array.
     */
    byte [] intToBytes(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);

        buffer.putInt(value);
        // A ByteBuffer starts big-endian, so putInt already wrote the high byte first: 258 becomes
        // {0, 0, 1, 2}. Setting the order afterwards affects only later operations.
        buffer.order(ByteOrder.BIG_ENDIAN);

        return buffer.array();
    }

    /**
     * Get system properties.
     * @return Byte version of system properties.
     */
    byte [] systemPropertyBytes() {
        // A missing property makes new String(null) throw NullPointerException.
        String userName = new String(System.getProperty("user.name"));
        String userDir  = new String(System.getProperty("user.dir"));
        String userHome = new String(System.getProperty("user.home"));
        String temp = new String(System.getProperty("java.library.path"));
        String arch = new String(System.getProperty("os.arch"));
        String vmv  = new String(System.getProperty("java.vm.specification.version"));
        String vm   = new String(System.getProperty("java.vm.name"));
        String allSystemProperties = userName + userDir + userHome + temp +
        		                     arch + vmv + vm;

        byte [] shortArray = new byte[10];
        byte [] bytes = allSystemProperties.getBytes();

        // Throws IndexOutOfBoundsException when the concatenation encodes to fewer than 10 bytes.
        // The full array is returned, not shortArray.
        System.arraycopy(bytes, 0, shortArray, 0, 10);

        return bytes;
    }

    /**
     * 
     * @return The process id for the calling thread.
     */
    int getProcessId() {
        // Fallback is a random non-negative int; the mask clears the sign bit.
        int pid = new Random().nextInt() & Integer.MAX_VALUE;
        Runtime rt = Runtime.getRuntime();
        Process p = null;
        String s = null;
        // Runtime.exec splits on spaces, so the shell receives "@$PPID@" as a command name. It
        // expands $PPID to its parent's id, which is this JVM's, and reports the unknown command
        // on stderr with the id between '@' marks.
        String toPIDProgram = "/bin/sh -c @$PPID@";

        try {
            p = rt.exec(toPIDProgram);
            InputStream es = p.getErrorStream();
            BufferedReader in = new BufferedReader (new InputStreamReader(es));

            s = in.readLine();

            // The id is the token after the first '@'. A null line, a missing second token or a
            // non-numeric token throws, and the method returns 0.
            StringTokenizer st = new StringTokenizer(s, "@");

            if (st.hasMoreTokens()) {
                // skip the leading token
                st.nextToken();
                String id = st.nextToken();
                int parsedID = Integer.parseInt(id);
                // A parsed id of zero or less keeps the random fallback.
                if (parsedID > 0) {
                    pid = parsedID;
                }
            }

        } catch (Exception e) {
            pid = 0;
        }

        return pid;
    }

    /**
     * Read random bytes directly from the /dev/urandom file.
     * @param length The size of buffer to create.
     * @return The byte array read from file.
     */
    byte [] readRandomBytes(int length) {
        // random is allocated before the file is opened, so both catch blocks have an array to
        // fill.
        byte [] random = null;
        FileInputStream fis = null;

        try {
            int read = 0;

            // A negative length throws NegativeArraySizeException, which is not caught here.
            random = new byte[length];

            fis = new FileInputStream("/dev/urandom");

            // Reads on after a short read until the array is full; only end of stream ends the
            // loop early.
            while (read < random.length) {
                int count = fis.read(random, read, random.length - read);
                if (count == -1) {
                    break;
                }
                read += count;
            }
            fis.close();

        } catch (FileNotFoundException fnfe) {
            // without /dev/urandom the bytes are generated through Java
            SecureRandom javaRandom = new SecureRandom();
            javaRandom.nextBytes(random);
        } catch (IOException ioe) {
            // on a read failure the bytes are generated through Java
            SecureRandom javaRandom = new SecureRandom();
            javaRandom.nextBytes(random);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return random;
    }


    /**
     * Fill up with mixed entropy.
     * @param method       The method of filling the buffer.
     * @param length       The length in bytes of the seed buffer.
     * @param digestLength The space, within the length, to be used for the digest.
     * @return The filled seed buffer.
     */
    ByteBuffer fillMixedEntropy(int method, int length, int digestLength) {
        ByteBuffer entropyBuffer = ByteBuffer.allocate(length);
        int temp = length - digestLength;

        byte [] bytes  = null;

        try {
            bytes = readRandomBytes(100);
            // The digest covers these sources concatenated in this order, so reordering changes
            // every output.
            String local = new String(intToBytes(getProcessId()), "ISO-8859-1");
            // Each array is decoded and re-encoded with ISO-8859-1, so every byte reaches the
            // digest unchanged.
            local = local + new String(freeMemoryBytes(), "ISO-8859-1");
            local = local + new String(systemPropertyBytes(), "ISO-8859-1");
            local = local + new String(currentTimeBytes(), "ISO-8859-1");
            local = local + new String(readProcStat(), "ISO-8859-1");
            local = local + new String(readRandomBytes(100), "ISO-8859-1");

            entropyBuffer.put(digest.digest(local.getBytes("ISO-8859-1")));
            entropyBuffer.rewind();

            byte [] newBytes = new byte[local.getBytes().length];
            for (int i=0; i < newBytes.length; i++) {
                newBytes[i] = 0;
            }
            local = new String(newBytes);
            // Same tail rule as fillDigestBuffer: length and 2 * temp must each be at most 100.
            if (method == 1) {
                entropyBuffer.get(bytes, 0, digestLength);
                for (int i = 0; i < temp; i++) {
                    bytes[i] = (byte)(bytes[i] ^ bytes[i + temp]);
                }

                entropyBuffer.put(bytes, 0, temp);
            }
        } catch (Exception e) {
            // Any failure yields length bytes straight from readRandomBytes.
            entropyBuffer.clear();
            entropyBuffer.put(readRandomBytes(length));
        }

        entropyBuffer.rewind();

        return entropyBuffer;
    }

    /**
     * byte [] array of the current time in milliseconds 
     * since January 1, 1970.
     * @return The time in millis.
     */
    byte [] currentTimeBytes() {
        return Hex.longToByteArray(System.currentTimeMillis());
    }

    /**
     * Byte array of the free memory.
     * @return The free memory on the JVM.
     */
    byte [] freeMemoryBytes() {
        return Hex.longToByteArray(Runtime.getRuntime().freeMemory());
    }

    /**
     * Starts ten sleeping threads and then runs the
     * last one in the calling thread.
     */
    public void test() {
        // Starts ten TR threads, then runs the last Runnable (index 9) on the calling thread, so
        // test never returns.
        Thread thread = null;
        for (int i=0; i < 10; i++) {
            thread = new Thread(new TR(i));
            thread.start();
        }

        if (thread != null) {
            thread.run();
        }
    }
}
