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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.StringTokenizer;

/**
 * Solaris specific implementation for obtaining
 * random bytes.
 */
public class SolarisEntropy {

    /**
     * Per instance, so constructing another SolarisEntropy leaves the digest of this one alone.
     */
    private transient MessageDigest digest;

    /**
     * Constructor.
     * @param mdAlgorithm The algorithm to use with the digest.
     */
    public SolarisEntropy(String mdAlgorithm) {
        // Names are matched ignoring case. An unrecognised name leaves digest null.
        if (mdAlgorithm.equalsIgnoreCase("SHA1")) {
            digest = new SHA1();
        }
        if (mdAlgorithm.equalsIgnoreCase("SHA224")) {
            digest = new SHA224();
        }
        if (mdAlgorithm.equalsIgnoreCase("SHA256")) {
            digest = new SHA256();
        }
        if (mdAlgorithm.equalsIgnoreCase("SHA384")) {
            digest = new SHA384();
        }
        if (mdAlgorithm.equalsIgnoreCase("SHA512")) {
            digest = new SHA512();
        }
    }

    /**
     * @return The process id for the calling thread.
     */
    int getProcessId() {
        SecureRandom random  = new SecureRandom();
        // The fallback comes from SecureRandom; masking keeps it non-negative.
        int pid              = random.nextInt() & Integer.MAX_VALUE;
        Runtime rt           = Runtime.getRuntime();
        Process p            = null;
        InputStream es       = null;
        BufferedReader in    = null;
        String line          = null;
        // exec splits on spaces, so the shell treats "@$PPID@" as a command and reports it on
        // stderr with the parent id expanded.
        String pidQueryString = "/bin/sh -c @$PPID@";

        try {
            p = rt.exec(pidQueryString);
            es = p.getErrorStream();
            in = new BufferedReader (new InputStreamReader(es));

            line = in.readLine();

            // The id is the token after the first '@'. A null line or a bad token throws and the
            // result is 0.
            StringTokenizer st = new StringTokenizer(line, "@");

            if (st.hasMoreTokens()) {
                // skip the leading token
                st.nextToken();
                String id = st.nextToken();
                int parsedID = Integer.parseInt(id);
                if (parsedID > 0) {
                    pid = parsedID;
                }
            }
        } catch (Exception e) {
            pid = 0;
        } finally {
            // Streams are closed only when both were opened, es first.
            if ((es != null) && (in != null)) {
                try {
                    es.close();
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return pid;
    }

    /**
     * Fill a buffer with a digest of random bytes.
     * @param method The method of filling the buffer.
     * @param length The length in bytes of the seed buffer.
     * @param digestLength The space, within the length, to be used for the digest.
     * @return The filled seed buffer.
     */
    ByteBuffer fillDigestBuffer(int method, int length, int digestLength) {
        ByteBuffer digestBuffer = ByteBuffer.allocate(length);
        int temp       = length - digestLength;
        int i          = 0;
        byte [] bytes  = null;

        try {
            bytes  = readRandomBytes(100);
            // The digest lands at position 0, so length must be at least the digest size, or the
            // catch returns random bytes.
            digestBuffer.put(digest.digest(bytes));
            digestBuffer.rewind();

            // Only method 1 fills the tail; otherwise the bytes after the digest stay zero.
            if (method == 1) {
                // For length 64 and digestLength 32, temp is 32, and buffer positions 32 to 63
                // receive the mixed bytes[0..31]. length and 2 * temp must not exceed 100.
                digestBuffer.get(bytes, 0, digestLength);
                for (i = 0; i < temp; i++) {
                    bytes[i] = (byte)(bytes[i] ^ bytes[i + temp]);
                }

                digestBuffer.put(bytes, 0, temp);
            }
        } catch (Exception e) {
            digestBuffer.clear();
            digestBuffer.put(readRandomBytes(length));
        }

        digestBuffer.rewind();

        return digestBuffer;
    }

    /**
     * Convert int to bytes.
     * @param value int.
     * @return The bytes representation.
     */
    byte [] intToBytes(int value) {
        // Five bytes: putInt fills the first four big-endian and the fifth is always zero, so 258
        // gives {0, 0, 1, 2, 0}.
        ByteBuffer buffer = ByteBuffer.allocate(5);

        buffer.putInt(value);
        buffer.order(ByteOrder.BIG_ENDIAN);

        return buffer.array();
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

    byte[] freeMemoryBytes() {
        return Hex.longToByteArray(Runtime.getRuntime().freeMemory());
    }

    /**
     * Attempt to read random bytes from the operating
     * system. If it does not exist, then we create
     * our own.
     * @param length The length of buffer to create.
     * @return A byte array of random bytes.
     */
    byte [] readRandomBytes(int length) {
        byte [] random = null;
        FileInputStream fis = null;

        try {
            int read = 0;

            // A negative length throws NegativeArraySizeException, which is not caught.
            random = new byte[length];

            // Reads /dev/random, not /dev/urandom.
            fis = new FileInputStream("/dev/random");

            // Reads on after a short read until the array is full; only end of stream ends the
            // loop early.
            while (read < random.length) {
                int count = fis.read(random, read, random.length - read);
                if (count == -1) {
                    break;
                }
                read += count;
            }

        } catch (FileNotFoundException fnfe) {
            // without /dev/random the bytes are generated through Java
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
     * @param method The method of filling the buffer.
     * @param length The length in bytes of the seed buffer.
     * @param digestLength The space, within the length, to be used for the digest.
     * @return The filled seed buffer.
     */
    ByteBuffer fillMixedEntropy(int method, int length, int digestLength) {
        ByteBuffer entropyBuffer = ByteBuffer.allocate(length);

        int temp = length - digestLength;
        int j = 0;
        byte [] bytes  = null;
        byte [] newBytes = null;

        try {
            bytes = readRandomBytes(100);
            // Sources are digested in this order, so reordering changes the output. The pid
            // contributes five bytes, the last always zero.
            String local  = new String(intToBytes(getProcessId()), "ISO-8859-1");
            // Bytes pass through ISO-8859-1 decoding before getBytes, so every byte reaches the
            // digest unchanged.
            local = local + new String(freeMemoryBytes(), "ISO-8859-1");
            local = local + new String(systemPropertyBytes(), "ISO-8859-1");
            local = local + new String(currentTimeBytes(), "ISO-8859-1");
            local = local + new String(readRandomBytes(100), "ISO-8859-1");

            entropyBuffer.put(digest.digest(local.getBytes("ISO-8859-1")));
            entropyBuffer.rewind();

            newBytes = new byte[local.getBytes().length];
            for (j=0; j < newBytes.length; j++) {
                newBytes[j] = 0;
            }
            local = new String(newBytes);
            if (method == 1) {
                entropyBuffer.get(bytes, 0, digestLength);
                for (int i = 0; i < temp; i++) {
                    bytes[i] = (byte)(bytes[i] ^ bytes[i + temp]);
                }
                entropyBuffer.put(bytes, 0, temp);
            }
        } catch (Exception e) {
            // Any failure yields length bytes from readRandomBytes.
            entropyBuffer.clear();
            entropyBuffer.put(readRandomBytes(length));
        }

        entropyBuffer.rewind();

        return entropyBuffer;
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
        String temp     = new String(System.getProperty("java.library.path"));
        String arch     = new String(System.getProperty("os.arch"));
        String vmv      = new String(System.getProperty("java.vm.specification.version"));
        String vm       = new String(System.getProperty("java.vm.name"));
        String allSystemProperties = userName + userDir +
                                     userHome + temp +
                                     arch + vmv + vm;

        return allSystemProperties.getBytes();
    }

    byte [] currentTimeBytes() {
        return Hex.longToByteArray(System.currentTimeMillis());
    }

    /**
     * index is never assigned and stays 0, so each pass sleeps ten seconds and run never returns.
     */
    public class TR implements Runnable {

        int index; 

        @Override
        public void run() {
            while (true) {
                try {
                    if (index != 5) {
                        Thread.sleep(10000);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
