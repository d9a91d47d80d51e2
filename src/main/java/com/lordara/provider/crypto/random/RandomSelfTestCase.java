/*
 * Checks a hash-based DRBG against fixed known-answer vectors for four SHA digests, all run
 * through selfTest. Each test method fills the same six input buffers from hex and instantiates a
 * HashDRBG with the entropy and nonce. It then calls generateWithAdditional twice, compares only
 * the second result with an expected block, and clears the buffers and tears the generator down.
 * The four methods differ only in the digest name and the expected output, whose length equals
 * that digest's size. Any mismatch or exception surfaces as a KSXRuntimeException naming the
 * failing digest.
 */
package com.lordara.provider.crypto.random;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.SelfTestCase;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Holds no fields, so every test method builds its own buffers and generator and leaves nothing
 * shared between runs.
 */
public class RandomSelfTestCase implements SelfTestCase {

    static {
        // Runs once when the class is loaded, so the provider registration call precedes every
        // test method.
        LordaraProvider.addAsProvider();
    }

    /**
     * Known-answer test for SHA-224: instantiate, generate twice with fresh entropy and additional
     * input, then check the second output.
     */
    void testHashDrbgSha224() {
        try {
            // Capacities match the hex inputs exactly: 32 bytes for the entropy and each later
            // input, 16 for the nonce. Each put therefore fills its buffer, and a longer value
            // would throw BufferOverflowException.
            ByteBuffer entropy = ByteBuffer.allocate(32);
            ByteBuffer nonce = ByteBuffer.allocate(16);
            ByteBuffer additional1 = ByteBuffer.allocate(32);
            ByteBuffer entropy1 = ByteBuffer.allocate(32);
            ByteBuffer additional2 = ByteBuffer.allocate(32);
            ByteBuffer entropy2 = ByteBuffer.allocate(32);

            // 28 bytes is the SHA-224 digest size. Arrays.equals also compares lengths, so this
            // capacity must equal the generator's output length for the test to pass.
            ByteBuffer output = ByteBuffer.allocate(28);

            entropy.put(Hex.parseHexaString("3e6c7658b7e12dea03c19179e013ace76f8ca3528d8c1c8f1e1f0d76aef4109f"));
            nonce.put(Hex.parseHexaString("c09a41cc386e082cd82d2520b9756acb"));
            additional1.put(Hex.parseHexaString("774cffda7e559cd73312f91545de2b00fd40d593e68eeb21d1b1bd40df3c77fe"));
            entropy1.put(Hex.parseHexaString("8e6811c5b7a32209ecd7f7ccf6fe8506462bf3480c5b557aadd8d84809475e37"));
            additional2.put(Hex.parseHexaString("6a8472bc8433d0746220125453a6eede66db1be6e1ff6955b8a7e8efb3dde67e"));
            entropy2.put(Hex.parseHexaString("2409752b5241477be345707dc051d50646efbe4929f593bb45866cd169569d9b"));

            output.put(Hex.parseHexaString("650c84b37cb84229fdd040985a5f29d10f6bb633c2cc8c467d1f76d9"));

            HashDRBG drbg = new HashDRBG("SHA224");

            // The 32 and 16 match the entropy and nonce buffer sizes. The trailing 0 and null fill
            // the remaining length and buffer arguments.
            drbg.instantiateWithInputs(true, 32, entropy, 16, nonce, 0, null);
            // The first output is discarded. This call still changes the generator's state, so the
            // expected block holds only if both calls run in this order with these arguments.
            drbg.generateWithAdditional(entropy1, additional1);
            byte[] bresult = drbg.generateWithAdditional(entropy2, additional2);

            // output.array() returns the whole backing array whatever the buffer's position is
            // after put, so the full expected block is compared.
            if (!Arrays.equals(bresult, output.array()))
                throw new KSXRuntimeException("testHashDRBGSHA224 Failed");

            // clear() resets each buffer's position and limit; the bytes themselves stay in the
            // backing arrays.
            entropy.clear();
            nonce.clear();
            additional1.clear();
            entropy1.clear();
            additional2.clear();
            entropy2.clear();
            output.clear();

            // Tear-down is reached only after a match, because on a mismatch the throw above jumps
            // straight to the catch.
            drbg.unInstantiateHashDRBG();
            drbg.zeroize();

        } catch (Exception e) {
            e.printStackTrace();
            throw new KSXRuntimeException("testHashDRBGSHA224 Failed");
        }
    }

    /**
     * Same inputs and steps as the SHA-224 test; only the digest name and the expected output
     * differ.
     */
    void testHashDrbgSha256() {
        try {
            ByteBuffer entropy = ByteBuffer.allocate(32);
            ByteBuffer nonce = ByteBuffer.allocate(16);
            ByteBuffer additional1 = ByteBuffer.allocate(32);
            ByteBuffer entropy1 = ByteBuffer.allocate(32);
            ByteBuffer additional2 = ByteBuffer.allocate(32);
            ByteBuffer entropy2 = ByteBuffer.allocate(32);

            // 32 bytes is the SHA-256 digest size, which must equal the generator's output length.
            ByteBuffer output = ByteBuffer.allocate(32);

            entropy.put(Hex.parseHexaString("3e6c7658b7e12dea03c19179e013ace76f8ca3528d8c1c8f1e1f0d76aef4109f"));
            nonce.put(Hex.parseHexaString("c09a41cc386e082cd82d2520b9756acb"));
            additional1.put(Hex.parseHexaString("774cffda7e559cd73312f91545de2b00fd40d593e68eeb21d1b1bd40df3c77fe"));
            entropy1.put(Hex.parseHexaString("8e6811c5b7a32209ecd7f7ccf6fe8506462bf3480c5b557aadd8d84809475e37"));
            additional2.put(Hex.parseHexaString("6a8472bc8433d0746220125453a6eede66db1be6e1ff6955b8a7e8efb3dde67e"));
            entropy2.put(Hex.parseHexaString("2409752b5241477be345707dc051d50646efbe4929f593bb45866cd169569d9b"));

            output.put(Hex.parseHexaString("ceda12104a1cf6ca5fdaa3f277c1dfac8c41e6ef436d7b53b74098b23bf426f2"));

            HashDRBG drbg = new HashDRBG("SHA256");

            drbg.instantiateWithInputs(true, 32, entropy, 16, nonce, 0, null);
            drbg.generateWithAdditional(entropy1, additional1);
            byte[] bresult = drbg.generateWithAdditional(entropy2, additional2);

            if (!Arrays.equals(bresult, output.array()))
                throw new KSXRuntimeException("testHashDRBGSHA256 Failed");

            entropy.clear();
            nonce.clear();
            additional1.clear();
            entropy1.clear();
            additional2.clear();
            entropy2.clear();
            output.clear();

            drbg.unInstantiateHashDRBG();
            drbg.zeroize();

        } catch (Exception e) {
            e.printStackTrace();
            throw new KSXRuntimeException("testHashDRBGSHA256 Failed");
        }
    }

    /**
     * Same inputs and steps as the SHA-224 test, run with SHA-384.
     */
    void testHashDrbgSha384() {
        try {
            ByteBuffer entropy = ByteBuffer.allocate(32);
            ByteBuffer nonce = ByteBuffer.allocate(16);
            ByteBuffer additional1 = ByteBuffer.allocate(32);
            ByteBuffer entropy1 = ByteBuffer.allocate(32);
            ByteBuffer additional2 = ByteBuffer.allocate(32);
            ByteBuffer entropy2 = ByteBuffer.allocate(32);

            // 48 bytes is the SHA-384 digest size, which must equal the generator's output length.
            ByteBuffer output = ByteBuffer.allocate(48);

            entropy.put(Hex.parseHexaString("3e6c7658b7e12dea03c19179e013ace76f8ca3528d8c1c8f1e1f0d76aef4109f"));
            nonce.put(Hex.parseHexaString("c09a41cc386e082cd82d2520b9756acb"));
            additional1.put(Hex.parseHexaString("774cffda7e559cd73312f91545de2b00fd40d593e68eeb21d1b1bd40df3c77fe"));
            entropy1.put(Hex.parseHexaString("8e6811c5b7a32209ecd7f7ccf6fe8506462bf3480c5b557aadd8d84809475e37"));
            additional2.put(Hex.parseHexaString("6a8472bc8433d0746220125453a6eede66db1be6e1ff6955b8a7e8efb3dde67e"));
            entropy2.put(Hex.parseHexaString("2409752b5241477be345707dc051d50646efbe4929f593bb45866cd169569d9b"));

            // The two literals join into one hex string, which must parse to exactly 48 bytes to
            // fit the buffer.
            output.put(Hex.parseHexaString("b33b33bfe02091775aa369a97f8e80913af6060263cea9a642eb861a16c5563b" +
                    "73cdeaa986c528b7fe1bf96b99a1869b"));

            HashDRBG drbg = new HashDRBG("SHA384");

            drbg.instantiateWithInputs(true, 32, entropy, 16, nonce, 0, null);
            drbg.generateWithAdditional(entropy1, additional1);
            byte[] bresult = drbg.generateWithAdditional(entropy2, additional2);

            if (!Arrays.equals(bresult, output.array()))
                throw new KSXRuntimeException("testHashDRBGSHA384 Failed");

            entropy.clear();
            nonce.clear();
            additional1.clear();
            entropy1.clear();
            additional2.clear();
            entropy2.clear();
            output.clear();

            drbg.unInstantiateHashDRBG();
            drbg.zeroize();

        } catch (Exception e) {
            e.printStackTrace();
            throw new KSXRuntimeException("testHashDRBGSHA384 Failed");
        }
    }

    /**
     * Same inputs and steps as the SHA-224 test, run with SHA-512.
     */
    void testHashDrbgSha512() {
        try {
            ByteBuffer entropy = ByteBuffer.allocate(32);
            ByteBuffer nonce = ByteBuffer.allocate(16);
            ByteBuffer additional1 = ByteBuffer.allocate(32);
            ByteBuffer entropy1 = ByteBuffer.allocate(32);
            ByteBuffer additional2 = ByteBuffer.allocate(32);
            ByteBuffer entropy2 = ByteBuffer.allocate(32);

            // 64 bytes is the SHA-512 digest size, which must equal the generator's output length.
            ByteBuffer output = ByteBuffer.allocate(64);

            entropy.put(Hex.parseHexaString("3e6c7658b7e12dea03c19179e013ace76f8ca3528d8c1c8f1e1f0d76aef4109f"));
            nonce.put(Hex.parseHexaString("c09a41cc386e082cd82d2520b9756acb"));
            additional1.put(Hex.parseHexaString("774cffda7e559cd73312f91545de2b00fd40d593e68eeb21d1b1bd40df3c77fe"));
            entropy1.put(Hex.parseHexaString("8e6811c5b7a32209ecd7f7ccf6fe8506462bf3480c5b557aadd8d84809475e37"));
            additional2.put(Hex.parseHexaString("6a8472bc8433d0746220125453a6eede66db1be6e1ff6955b8a7e8efb3dde67e"));
            entropy2.put(Hex.parseHexaString("2409752b5241477be345707dc051d50646efbe4929f593bb45866cd169569d9b"));

            // The joined literals must parse to exactly 64 bytes to fill the buffer that array()
            // later returns.
            output.put(Hex.parseHexaString("9025A01977602F41394616E3F5EC4EA918B58B5FD42DAFE9C2B5D9e304ab3987c" +
                    "cd0a69ed016d41fe1d8766e5f52e4f996b20458dd0c704393d386a8239a770c"));

            HashDRBG drbg = new HashDRBG("SHA512");

            drbg.instantiateWithInputs(true, 32, entropy, 16, nonce, 0, null);
            drbg.generateWithAdditional(entropy1, additional1);
            byte[] bresult = drbg.generateWithAdditional(entropy2, additional2);

            if (!Arrays.equals(bresult, output.array()))
                throw new KSXRuntimeException("testHashDRBGSHA512 Failed");

            entropy.clear();
            nonce.clear();
            additional1.clear();
            entropy1.clear();
            additional2.clear();
            entropy2.clear();
            output.clear();

            drbg.unInstantiateHashDRBG();
            drbg.zeroize();

        } catch (Exception e) {
            e.printStackTrace();
            throw new KSXRuntimeException("testHashDRBGSHA512 Failed");
        }
    }

    /**
     * @see com.lordara.provider.crypto.SelfTestCase#selfTest()
     */
    @Override
    public void selfTest() {
        // Runs the tests in increasing digest size. The first failure throws out of selfTest and
        // skips the remaining tests.
        testHashDrbgSha224();
        testHashDrbgSha256();
        testHashDrbgSha384();
        testHashDrbgSha512();
    }

}
