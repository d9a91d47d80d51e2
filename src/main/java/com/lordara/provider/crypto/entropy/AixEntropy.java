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

/**
 * Entropy source for AIX: hashes bytes read from /dev/urandom, optionally mixed with process and
 * system details, using the digest chosen by name.
 */
public class AixEntropy {
    /**
     * Per instance, so each constructor call sets only the digest used by that instance.
     */
    private transient MessageDigest digest;

    /**
     * Matching ignores case but takes only the unhyphenated names; any other name leaves the
     * digest null.
     */
    public AixEntropy(String s) {
        if (s.equalsIgnoreCase("SHA1"))
            digest = new SHA1();
        if (s.equalsIgnoreCase("SHA224"))
            digest = new SHA224();
        if (s.equalsIgnoreCase("SHA256"))
            digest = new SHA256();
        if (s.equalsIgnoreCase("SHA384"))
            digest = new SHA384();
        if (s.equalsIgnoreCase("SHA512"))
            digest = new SHA512();
    }

    int getProcessId() {
        // Masking the sign bit gives a value in 0..2^31-1, kept unless a positive id is parsed.
        int i = (new SecureRandom()).nextInt() & 0x7fffffff;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("/bin/sh -c @$PPID@");
            InputStream inputstream = process.getErrorStream();
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
            String s = bufferedreader.readLine();
            // The second '@'-separated token of the first stderr line is the id. A null line, a
            // single token or a non-number throws, and the catch turns that into 0.
            StringTokenizer stringtokenizer = new StringTokenizer(s, "@");
            if (stringtokenizer.hasMoreTokens()) {
                stringtokenizer.nextToken();
                int j = Integer.parseInt(stringtokenizer.nextToken());
                if (j > 0) {
                    i = j;
                }
            }
        } catch (Exception exception) {
            i = 0;
        } finally {
            if (process != null)
                process.destroy();
        }
        return i;
    }

    /**
     * The result is i bytes: the k-byte digest, then (when j is 1) m = i - k mixed bytes copied from
     * bs[0..m-1]. For example, i = 48 and k = 32 gives 32 digest bytes followed by bs[0..15].
     */
    ByteBuffer generateOutput(int j, int i, int k) {
        ByteBuffer buffer = ByteBuffer.allocate(i);
        int m = i - k;
        try {
            byte[] bs = readUrandomBytes(100);
            buffer.put(digest.digest(bs));
            // Rewind so that get reads the digest from index 0.
            buffer.rewind();
            if (j == 1) {

                buffer.get(bs, 0, k);
                for (int n = 0; n < m; n++)
                    bs[n] ^= bs[n + m];
                buffer.put(bs, 0, m);
            }
        } catch (Exception exception) {
            // Clearing first lets i random bytes fit exactly, whatever was put before the failure.
            buffer.clear();
            buffer.put(readUrandomBytes(i));
        }
        // Rewind so the caller's put copies all i bytes.
        return (ByteBuffer) buffer.rewind();
    }

    byte[] intToBytes(int i) {
        ByteBuffer bytebuffer = ByteBuffer.allocate(4);
        bytebuffer.putInt(i);
        // ByteBuffer is already big-endian, so 258 gives 00 00 01 02 whether or not this call is
        // made.
        bytebuffer.order(ByteOrder.BIG_ENDIAN);
        return bytebuffer.array();
    }

    ByteBuffer generateBuffer(int j, int i, int k) {
        return generateOutput(j, i, k);
    }

    byte[] getFreeMemoryBytes() {
        return Hex.longToByteArray(Runtime.getRuntime().freeMemory());
    }

    byte[] readUrandomBytes(int i) {
        FileInputStream fileinputstream = null;
        byte abyte0[] = new byte[i];
        try {
            try {
                fileinputstream = new FileInputStream("/dev/urandom");
                abyte0 = new byte[i];
                int j = 0;
                // A read that returns 0 or 1 bytes is retried into index 0, unless it filled the
                // array. One longer read ends the loop even if it filled fewer than i bytes.
                do
                    if ((j = fileinputstream.read(abyte0)) == -1 || j > 1 || j == i)
                        break;
                while (true);
            } catch (FileNotFoundException filenotfoundexception) {
                try {
                    new HashDRBG("SHA224").nextBytes(abyte0);
                } catch (Exception exception) {
                    // A failure in the fallback generator surfaces only as this RuntimeException.
                    throw new RuntimeException("can not used SystemRandom for Entropy");
                }
            } catch (IOException ioexception) {
                try {
                    new HashDRBG("SHA224").nextBytes(abyte0);
                } catch (Exception exception1) {
                    throw new RuntimeException("can not used SystemRandom for Entropy");
                }
            }
        } finally {
            if (fileinputstream != null) {
                try {
                    fileinputstream.close();
                } catch (IOException ioexception3) {
                    // A close failure is only printed; the bytes read are still returned.
                    ioexception3.printStackTrace();
                }
            }
        }
        return abyte0;
    }

    ByteBuffer generateFromSystemInfo(int j, int i, int k) {
        ByteBuffer buffer = ByteBuffer.allocate(i);
        int m = i - k;
        try {
            byte[] bs = readUrandomBytes(100);
            // Bytes are decoded with ISO-8859-1, so s.getBytes("ISO-8859-1") reproduces them
            // exactly.
            String s = new String(intToBytes(getProcessId()), "ISO-8859-1");
            s = s + new String(getFreeMemoryBytes(), "ISO-8859-1");
            s = s + new String(getSystemInfoBytes(), "ISO-8859-1");
            s = s + new String(getTimeBytes(), "ISO-8859-1");
            s = s + new String(readUrandomBytes(100), "ISO-8859-1");
            buffer.put(digest.digest(s.getBytes("ISO-8859-1")));
            buffer.rewind();
            byte abyte0[] = new byte[s.getBytes().length];
            for (int n = 0; n < abyte0.length; n++)
                abyte0[n] = 0;
            String s1 = new String(abyte0);
            if (j == 1) {
                buffer.get(bs, 0, k);
                for (int i1 = 0; i1 < m; i1++)
                    bs[i1] ^= bs[i1 + m];
                buffer.put(bs, 0, m);
            }
        } catch (Exception exception) {
            buffer.clear();
            buffer.put(readUrandomBytes(i));
        }
        return (ByteBuffer) buffer.rewind();
    }

    byte[] getSystemInfoBytes() {
        // A missing property throws here, which sends generateFromSystemInfo to its urandom-only
        // fallback.
        String s = new String(System.getProperty("user.name"));
        String s1 = new String(System.getProperty("user.dir"));
        String s2 = new String(System.getProperty("user.home"));
        String s3 = new String(System.getProperty("java.library.path"));
        String s4 = new String(System.getProperty("os.arch"));
        String s5 = new String(System.getProperty("java.vm.specification.version"));
        String s6 = new String(System.getProperty("java.vm.name"));
        String s7 = s + s1 + s2 + s3 + s4 + s5 + s6;
        return s7.getBytes();
    }

    byte[] getTimeBytes() {
        return Hex.longToByteArray(System.currentTimeMillis());
    }

    /**
     * Calls run() directly on the last thread, so the caller executes task 9 itself and this
     * method never returns.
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
            // There is no exit: index 5 spins without pausing, and every other index sleeps 10 s
            // per pass, even after an interrupt.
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
