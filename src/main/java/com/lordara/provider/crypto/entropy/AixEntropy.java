/*
 * Produces a requested number of entropy bytes by hashing bytes read from /dev/urandom, or, in one
 * mode, a mix of process id, free memory, system properties, time and more urandom bytes, using
 * the digest chosen in the constructor. Each generator allocates the output, puts the digest at
 * its start and, when ensembleOption is 1, appends XOR-mixed digest bytes. Any exception on that
 * path, including a null digest, discards the partial result and refills the whole buffer from
 * readUrandomBytes. That method falls back to HashDRBG when /dev/urandom cannot be opened or read.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;
import com.lordara.provider.crypto.random.HashDRBG;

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

public class AixEntropy {
    /**
     * Per instance, so each constructor call sets only the digest used by that instance.
     */
    private transient MessageDigest digest;

    /**
     * Matching ignores case but takes only the unhyphenated names; any other name leaves the
     * digest null.
     */
    public AixEntropy(String algorithm) {
        if (algorithm.equalsIgnoreCase("SHA1"))
            digest = new SHA1();
        if (algorithm.equalsIgnoreCase("SHA224"))
            digest = new SHA224();
        if (algorithm.equalsIgnoreCase("SHA256"))
            digest = new SHA256();
        if (algorithm.equalsIgnoreCase("SHA384"))
            digest = new SHA384();
        if (algorithm.equalsIgnoreCase("SHA512"))
            digest = new SHA512();
    }

    /**
     * Starts from a random non-negative int, since the mask clears the sign bit. It then runs a
     * shell command and takes the second '@'-separated token of the first line on the command's
     * error stream, and only a positive parse replaces the default. Any exception makes the result
     * 0; for example, a line with a single token makes the second nextToken throw. The process is
     * destroyed in every case.
     */
    int getProcessId() {
        int pid = (new SecureRandom()).nextInt() & 0x7fffffff;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("/bin/sh -c @$PPID@");
            InputStream inputstream = process.getErrorStream();
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
            String line = bufferedreader.readLine();
            StringTokenizer stringtokenizer = new StringTokenizer(line, "@");
            if (stringtokenizer.hasMoreTokens()) {
                stringtokenizer.nextToken();
                int parsed = Integer.parseInt(stringtokenizer.nextToken());
                if (parsed > 0) {
                    pid = parsed;
                }
            }
        } catch (Exception exception) {
            pid = 0;
        } finally {
            if (process != null)
                process.destroy();
        }
        return pid;
    }

    /**
     * The result is length bytes: the digestLength-byte digest, then (when ensembleOption is 1)
     * mixLength = length - digestLength mixed bytes copied from bs[0..mixLength-1]. For example,
     * length = 48 and digestLength = 32 gives 32 digest bytes followed by bs[0..15].
     */
    ByteBuffer generateOutput(int ensembleOption, int length, int digestLength) {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        int mixLength = length - digestLength;
        try {
            // bs is 100 bytes of scratch space for the mixing below; an index past 99 there throws
            // and sends control to the fallback.
            byte[] bs = readUrandomBytes(100);
            // An unmatched algorithm name leaves digest null, which throws here, and a digest
            // longer than length overflows the buffer; both cases land in the catch.
            buffer.put(digest.digest(bs));
            buffer.rewind();
            // When ensembleOption is not 1, any bytes after the digest keep the zeros that
            // allocate gave them.
            if (ensembleOption == 1) {

                // Copies the digest into bs and leaves the buffer position at digestLength, where
                // the mixed bytes are then appended. With mixLength 16 and digestLength 32,
                // bs[0..15] becomes digest[0..15] XOR digest[16..31].
                buffer.get(bs, 0, digestLength);
                for (int n = 0; n < mixLength; n++)
                    bs[n] ^= bs[n + mixLength];
                buffer.put(bs, 0, mixLength);
            }
        } catch (Exception exception) {
            // Clearing first lets length random bytes fit exactly, whatever was put before the failure.
            buffer.clear();
            // This urandom read is outside any try, so a RuntimeException from its HashDRBG
            // fallback propagates to the caller.
            buffer.put(readUrandomBytes(length));
        }
        // Rewind so the caller's put copies all length bytes.
        return (ByteBuffer) buffer.rewind();
    }

    /**
     * ByteBuffer writes big-endian by default, so 258 becomes 00 00 01 02.
     */
    byte[] intToBytes(int value) {
        ByteBuffer bytebuffer = ByteBuffer.allocate(4);
        bytebuffer.putInt(value);
        bytebuffer.order(ByteOrder.BIG_ENDIAN);
        return bytebuffer.array();
    }

    /**
     * Delegates unchanged, so collection options 0 and 1 give the same kind of output here.
     */
    ByteBuffer generateBuffer(int ensembleOption, int length, int digestLength) {
        return generateOutput(ensembleOption, length, digestLength);
    }

    byte[] getFreeMemoryBytes() {
        return Hex.longToByteArray(Runtime.getRuntime().freeMemory());
    }

    /**
     * Returns exactly length bytes. If the stream ends early, the unread tail stays zero; if
     * /dev/urandom is missing or a read fails, the array is handed to a new SHA224 HashDRBG
     * instead.
     */
    byte[] readUrandomBytes(int length) {
        FileInputStream fileinputstream = null;
        byte bytes[] = new byte[length];
        try {
            try {
                fileinputstream = new FileInputStream("/dev/urandom");
                bytes = new byte[length];
                int count = 0;
                // Reads on after a short read until the array is full; only end of stream ends the
                // loop early.
                for (int off = 0; off < length; off += count)
                    if ((count = fileinputstream.read(bytes, off, length - off)) == -1)
                        break;
            } catch (FileNotFoundException filenotfoundexception) {
                try {
                    new HashDRBG("SHA224").nextBytes(bytes);
                } catch (Exception exception) {
                    // Failure of the fallback generator as well is fatal and surfaces as an
                    // unchecked exception.
                    throw new RuntimeException("can not used SystemRandom for Entropy");
                }
            } catch (IOException ioexception) {
                try {
                    new HashDRBG("SHA224").nextBytes(bytes);
                } catch (Exception exception1) {
                    throw new RuntimeException("can not used SystemRandom for Entropy");
                }
            }
        } finally {
            // A close failure is only printed, so the bytes already gathered are still returned.
            if (fileinputstream != null) {
                try {
                    fileinputstream.close();
                } catch (IOException ioexception3) {
                    ioexception3.printStackTrace();
                }
            }
        }
        return bytes;
    }

    ByteBuffer generateFromSystemInfo(int ensembleOption, int length, int digestLength) {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        int mixLength = length - digestLength;
        try {
            byte[] bs = readUrandomBytes(100);
            // Bytes are decoded with ISO-8859-1, so material.getBytes("ISO-8859-1") reproduces them
            // exactly.
            String material = new String(intToBytes(getProcessId()), "ISO-8859-1");
            material = material + new String(getFreeMemoryBytes(), "ISO-8859-1");
            material = material + new String(getSystemInfoBytes(), "ISO-8859-1");
            material = material + new String(getTimeBytes(), "ISO-8859-1");
            // A second urandom read, separate from bs, adds fresh random bytes to the hashed
            // material alongside the system values.
            material = material + new String(readUrandomBytes(100), "ISO-8859-1");
            // From here the steps match generateOutput: the digest goes first, then the optional
            // mixed bytes, taken from bs.
            buffer.put(digest.digest(material.getBytes("ISO-8859-1")));
            buffer.rewind();
            byte zeros[] = new byte[material.getBytes().length];
            for (int n = 0; n < zeros.length; n++)
                zeros[n] = 0;
            String zeroString = new String(zeros);
            if (ensembleOption == 1) {
                buffer.get(bs, 0, digestLength);
                for (int n = 0; n < mixLength; n++)
                    bs[n] ^= bs[n + mixLength];
                buffer.put(bs, 0, mixLength);
            }
        } catch (Exception exception) {
            buffer.clear();
            buffer.put(readUrandomBytes(length));
        }
        return (ByteBuffer) buffer.rewind();
    }

    /**
     * A missing property makes new String(null) throw, which in generateFromSystemInfo triggers
     * the urandom fallback. getBytes uses the platform default charset.
     */
    byte[] getSystemInfoBytes() {
        String userName = new String(System.getProperty("user.name"));
        String userDir = new String(System.getProperty("user.dir"));
        String userHome = new String(System.getProperty("user.home"));
        String libraryPath = new String(System.getProperty("java.library.path"));
        String osArch = new String(System.getProperty("os.arch"));
        String vmSpecVersion = new String(System.getProperty("java.vm.specification.version"));
        String vmName = new String(System.getProperty("java.vm.name"));
        String joined = userName + userDir + userHome + libraryPath + osArch + vmSpecVersion + vmName;
        return joined.getBytes();
    }

    byte[] getTimeBytes() {
        return Hex.longToByteArray(System.currentTimeMillis());
    }

    /**
     * Starts ten threads, each printing a label that is not set as its thread name, then calls
     * run() on the last thread directly. Since every task loops forever, this method does not
     * return.
     */
    public void test() {
        Thread thread = null;
        for (int k = 0; k < 10; k++) {
            thread = new Thread(new SleepLoopTask(k));
            System.out.println("MyThread-" + (1000 + k));
            thread.start();
        }
        if (thread != null)
            thread.run();
    }

    public class SleepLoopTask implements Runnable {
        int threadIndex = 0;

        @Override
        public void run() {
            // Task index 5 spins without pausing; every other index sleeps 10 seconds per pass. An
            // interrupt is printed and the loop goes on.
            while (true)
                if (threadIndex == 5)
                    continue;
                else {
                    try {
                        Thread.sleep(10000L);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    continue;
                }
        }

        SleepLoopTask(int k) {
            threadIndex = k;
        }
    }

}
