/*
 * Returns an entropy buffer for the running operating system by normalising the collection option,
 * mapping the hash name to a digest length and picking the generator class whose OS-name prefix
 * matches. With ensembleOption 1 the requested length grows by half so that generators can append
 * mixed bytes after the digest. The chosen generator's buffer is copied into the shared output
 * field, which is rewound and returned. zeroize replaces that field with an empty buffer.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.provider.crypto.SelfTest;

import java.nio.ByteBuffer;

// Referenced classes of package com.lordara.provider.crypto.entropy:
//            WindowsEntropy, LinuxEntropy, SolarisEntropy, HpEntropy, 
//            AixEntropy

public class Entropy {

    /**
     * Read once, when the class loads; the prefix tests below select the generator.
     */
    private static String osName = System.getProperty("os.name");
    ByteBuffer output = null;

    /**
     * Each call creates a new generator for the matched OS and stores it here, replacing the one
     * before.
     */
    WindowsEntropy windowsEntropy = null;
    LinuxEntropy linuxEntropy = null;
    SolarisEntropy solarisEntropy = null;
    HpEntropy hpEntropy = null;
    AixEntropy aixEntropy = null;

    public Entropy() {
    }

    public ByteBuffer entropyCollectionOfOS(int inputLength, int collectionOption, int outputOption, int maxOutputLength, String hashAlgorithm, int ensembleOption) {

        int inDigestLen = 0;

        int initState = SelfTest.getState();

        try {
            // A self-test state of 3 forces mode 2; otherwise an unknown mode becomes 0. After
            // this, collectionOption is always 0, 1 or 2, so the default cases below are never
            // reached.
            if (initState == 3) {
                collectionOption = 2;
            } else if (collectionOption == 0 || collectionOption == 1 || collectionOption == 2) {

            } else {
                collectionOption = 0;
            }

            // Only a warning is printed, and the requested length is not capped.
            if (inputLength > maxOutputLength) {
                System.out.println("Input Error of Request Output Entropy Length");
            }
            // Matching is case-sensitive and takes names with or without a hyphen; any other name
            // leaves inDigestLen at 0. A hyphenated name sets the length here, but AixEntropy
            // matches only unhyphenated names, so its digest stays null and it falls back to
            // urandom bytes.
            if (hashAlgorithm.equals("SHA1") || hashAlgorithm.equals("SHA-1"))
                inDigestLen = 20;
            if (hashAlgorithm.equals("SHA224") || hashAlgorithm.equals("SHA-224"))
                inDigestLen = 28;
            if (hashAlgorithm.equals("SHA256") || hashAlgorithm.equals("SHA-256"))
                inDigestLen = 32;
            if (hashAlgorithm.equals("SHA384") || hashAlgorithm.equals("SHA-384"))
                inDigestLen = 48;
            if (hashAlgorithm.equals("SHA512") || hashAlgorithm.equals("SHA-512"))
                inDigestLen = 64;

            // For example, 32 becomes 48, which gives a SHA-256 generator 16 mixed bytes after its
            // 32-byte digest.
            if (ensembleOption == 1)
                inputLength = inputLength + inputLength / 2;
            // A negative length makes allocate throw, and that exception is wrapped below.
            output = ByteBuffer.allocate(inputLength);
            output.rewind();

            // The five prefixes are distinct and none starts another, so at most one branch runs;
            // with no match, the output stays all zeros.
            if (osName.startsWith("Windows")) {
                windowsEntropy = new WindowsEntropy(hashAlgorithm);

                switch (collectionOption) {
                    case 0: // '\0'
                        output.put(windowsEntropy.generateBlock(ensembleOption, inputLength, inDigestLen));
                        break;

                    case 1: // '\001'
                        output.put(windowsEntropy.generateBlockDefault(ensembleOption, inputLength, inDigestLen));
                        break;

                    case 2: // '\002'
                        output.put(windowsEntropy.generateSystemBlock(ensembleOption, inputLength, inDigestLen));
                        break;

                    default:
                        System.out.println("[" + collectionOption + "]Illegal Mode Opeation " + osName);
                        break;
                }
            }

            if (osName.startsWith("Linux")) {
                linuxEntropy = new LinuxEntropy(hashAlgorithm);
                switch (collectionOption) {
                    case 0: // '\0'
                        output.put(linuxEntropy.fillDigestBuffer(ensembleOption, inputLength, inDigestLen));
                        break;

                    case 1: // '\001'
                        output.put(linuxEntropy.digestBuffer(ensembleOption, inputLength, inDigestLen));
                        break;

                    case 2: // '\002'
                        output.put(linuxEntropy.fillMixedEntropy(ensembleOption, inputLength, inDigestLen));
                        break;

                    default:
                        System.out.println("[" + collectionOption + "]Illegal Mode Opeation " + osName);
                        break;
                }
            }

            if (osName.startsWith("SunOS")) {
                solarisEntropy = new SolarisEntropy(hashAlgorithm);
                switch (collectionOption) {
                    case 0: // '\0'
                        output.put(solarisEntropy.fillDigestBuffer(ensembleOption, inputLength, inDigestLen));
                        break;

                    case 1: // '\001'
                        output.put(solarisEntropy.digestBuffer(ensembleOption, inputLength, inDigestLen));
                        break;

                    case 2: // '\002'
                        output.put(solarisEntropy.fillMixedEntropy(ensembleOption, inputLength, inDigestLen));
                        break;

                    default:
                        System.out.println("[" + collectionOption + "]Illegal Mode Opeation " + osName);
                        break;
                }
            }

            if (osName.startsWith("HP-UX")) {
                hpEntropy = new HpEntropy(hashAlgorithm);
                switch (collectionOption) {
                    case 0: // '\0'
                        output.put(hpEntropy.fillDigestBuffer(ensembleOption, inputLength, inDigestLen));
                        break;

                    case 1: // '\001'
                        output.put(hpEntropy.buildDigestBuffer(ensembleOption, inputLength, inDigestLen));
                        break;

                    case 2: // '\002'
                        output.put(hpEntropy.fillEnvDigestBuffer(ensembleOption, inputLength, inDigestLen));
                        break;

                    default:
                        System.out.println("[" + collectionOption + "]Illegal Mode Opeation " + osName);
                        break;
                }
            }

            if (osName.startsWith("AIX")) {
                aixEntropy = new AixEntropy(hashAlgorithm);
                switch (collectionOption) {
                    case 0: // '\0'
                        // AixEntropy returns exactly inputLength bytes, rewound, so this put fills
                        // output without overflow.
                        output.put(aixEntropy.generateOutput(ensembleOption, inputLength, inDigestLen));
                        break;

                    case 1: // '\001'
                        output.put(aixEntropy.generateBuffer(ensembleOption, inputLength, inDigestLen));
                        break;

                    case 2: // '\002'
                        output.put(aixEntropy.generateFromSystemInfo(ensembleOption, inputLength, inDigestLen));
                        break;

                    default:
                        System.out.println("[" + collectionOption + "]Illegal Mode Opeation " + osName);
                        break;
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            // Every failure, including a null hashAlgorithm or a fallback generator error, reaches
            // the caller as IllegalStateException.
            throw new IllegalStateException("Entropy collection failed", exception);
        }
        // The generator's put left the position at the end, so rewinding lets the caller read from
        // the first byte.
        output.rewind();
        return output;
    }

    public final void zeroize() {
        // Only the field is replaced; the field no longer refers to the last result.
        output = ByteBuffer.allocate(0);
    }

}
