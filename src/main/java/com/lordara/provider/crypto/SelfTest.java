/*
 * Runs the provider's power-up self tests and keeps the module state that gates use of its
 * primitives. doTest first checks the role, then calls runSelfTests, which moves the singleton's
 * state from ON through SELFTEST to READY or ERROR. The run checks the integrity of the provider's
 * own jar, then constructs the core primitives, then runs each SelfTestCase. The nested
 * JarVerifier checks the jar's signers against the embedded certificate and then a KCDSA signature
 * over its class bytes, both on one open JarFile. checkKSXRunnable lets callers proceed in READY,
 * or while tests run inside doTest; otherwise it waits briefly.
 */
package com.lordara.provider.crypto;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.provider.crypto.cipher.Aria;
import com.lordara.provider.crypto.cipher.CipherSelfTestCase;
import com.lordara.provider.crypto.cipher.RSA;
import com.lordara.provider.crypto.cipher.Seed;
import com.lordara.provider.crypto.kcdsa.KCDSAPublicKeyImpl;
import com.lordara.provider.crypto.kcdsa.KCDSASelfTestCase;
import com.lordara.provider.crypto.kcdsa.SHA256withKCDSA;
import com.lordara.provider.crypto.mac.MACSelfTestCase;
import com.lordara.provider.crypto.md.MDSelfTestCase;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.random.HashDRBG;
import com.lordara.provider.crypto.random.RandomSelfTestCase;
import com.lordara.provider.crypto.rsa.RSAPSSSignature;
import com.lordara.provider.crypto.rsa.RSASignSelfTestCase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class SelfTest
{
    /**
     * State codes stored in the singleton's state field; each one also indexes stateNames, so the
     * two must stay aligned.
     */
    public static final int OFF_STATE      = 0;
    public static final int ON_STATE       = 1;
    public static final int SELFTEST_STATE = 2;
    public static final int READY_STATE    = 3;
    public static final int ERROR_STATE    = 4;
    private static final String[] stateNames
        = new String[] {"OFF","ON", "SELFTEST","READY","ERROR"};

    /**
     * Singleton created when the class loads; its constructor leaves the state at ON, which
     * powerUp requires before it runs the tests.
     */
    private static SelfTest instance = new SelfTest();
    /**
     * Set only after an integrity check succeeds, so verifyProvider checks at most once per class
     * load; a failed check leaves it false, and the next call checks again.
     */
    private static boolean initialized = false;
    /**
     * Parsed lazily from certificateBytes by verifyIntegrity and kept for later calls.
     */
    private static X509Certificate certificate = null;

    /**
     * Package-visible and non-final, so it can be set before verifyProvider runs; while it is
     * still null, verifyProvider looks up LordaraProvider by name and stores the result here.
     */
    static Class providerClass = null;
    /**
     * Cache for the SelfTest Class that checkKSXRunnable uses to recognise doTest frames.
     */
    static Class selfTestClass = null;

    /**
     * PEM-encoded X.509 certificate that loadCertificate parses; verifyJar requires each signed
     * entry to have a signer chain whose first certificate equals it.
     */
    private static final byte[] certificateBytes = (
        "-----BEGIN CERTIFICATE-----\n" +
        "MIIDsTCCA2+gAwIBAgICAR8wCwYHKoZIzjgEAwUAMIGQMQswCQYDVQQGEwJVUzEL\n" +
        "MAkGA1UECBMCQ0ExEjAQBgNVBAcTCVBhbG8gQWx0bzEdMBsGA1UEChMUU3VuIE1p\n" +
        "Y3Jvc3lzdGVtcyBJbmMxIzAhBgNVBAsTGkphdmEgU29mdHdhcmUgQ29kZSBTaWdu\n" +
        "aW5nMRwwGgYDVQQDExNKQ0UgQ29kZSBTaWduaW5nIENBMB4XDTAyMDMwOTAwMzU0\n" +
        "NVoXDTA3MDMxMzAwMzU0NVowXzEdMBsGA1UEChMUU3VuIE1pY3Jvc3lzdGVtcyBJ\n" +
        "bmMxIzAhBgNVBAsTGkphdmEgU29mdHdhcmUgQ29kZSBTaWduaW5nMRkwFwYDVQQD\n" +
        "ExBJTklURUNIIENvLiBMdGQuMIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4Ed\n" +
        "dRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs\n" +
        "14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E+4P208Ue\n" +
        "wwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BY\n" +
        "HPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+Zx\n" +
        "BxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx\n" +
        "+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGATQOn\n" +
        "r2VJO/xpM2ZmvK6KzQTKbmRNLQVl0xltZIP0XN8YaD0yV/fSmONl11DUcW22OCBO\n" +
        "5mWv+/WfjebyA91GP1m9tazpGpno2j3biTfIRejE3PIRf1sVdlSrogoZ43U/T7b6\n" +
        "CSg3Zu2wSVnByy+wO+0mJqovQk/hbPcW2MmyNwajgYcwgYQwEQYJYIZIAYb4QgEB\n" +
        "BAQDAgQQMA4GA1UdDwEB/wQEAwIF4DAdBgNVHQ4EFgQUWT8rmvp+i5mVy2vf+2N/\n" +
        "5q/8sWwwHwYDVR0jBBgwFoAUZeL0hsnTTvCRTliiavXYeFqawaYwHwYDVR0RBBgw\n" +
        "FoEUZ29kc2xvcmRAaW5pdGVjaC5jb20wCwYHKoZIzjgEAwUAAy8AMCwCFB9Y/4sE\n" +
        "xweLy5H0fTlc0r37sPgkAhQkBsM6XtlTeLyiR33+2yZXNwXfug==\n" +
        "-----END CERTIFICATE-----").getBytes();
    
    /**
     * Only constructs one instance of each primitive and processes no data, so it fails only when
     * a constructor throws. A KSXRuntimeException passes through unchanged; any other Exception is
     * wrapped in one.
     */
    public static void CoreFunctionTest() {
        try {
            BigInteger bi = new BigInteger("1", 16);

            RSA rsa = new RSA();
            Seed seed = new Seed();
            Aria aria = new Aria();
            SHA256 sha256 = new SHA256();
            SHA256withKCDSA SHA256withKCDSA = new SHA256withKCDSA();
            HashDRBG drbg = new HashDRBG("SHA256");
            RSAPSSSignature rsapss = new RSAPSSSignature(new SHA256());
        } catch(KSXRuntimeException e) {
            throw e;
        } catch(Exception e) {
            throw new KSXRuntimeException("Core Function Test Error", e);
        }
    }

    
    /**
     * Synchronized on the class, so concurrent callers share one check; after a success, the
     * initialized flag makes later calls return at once.
     */
    private static final synchronized void verifyProvider()
    {
        if(initialized) return;
        Class clazz = null;
        if(providerClass == null) {
            try {
                // A missing provider class becomes a NoClassDefFoundError with the lookup failure
                // as its cause; because it is an Error, runSelfTests' catch of Exception does not
                // catch it.
                clazz = Class.forName("com.lordara.provider.crypto.LordaraProvider");
            }
            catch(ClassNotFoundException ex) {
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
            }

            providerClass = clazz;
        }
        else {
            clazz = providerClass;
        }
        // Any failure throws before initialized is set, so the flag stays false.
        verifyIntegrity(clazz);
        initialized = true;
    }

    /**
     * Writes the state directly without running any test; because the class is final, protected
     * grants access only within this package.
     */
    protected static void setState(int st)
    {
        instance.state = st;
    }

    /**
     * Both checks share one JarVerifier. verifyJar opens and stores the JarFile that
     * verifyKCDSASignature then reads, so the two calls cannot be swapped. Every failure is
     * wrapped in a KSXRuntimeException, and finally closes the jar whichever way the checks end.
     */
    private static final synchronized void verifyIntegrity(Class clazz)
    {
        // doPrivileged lets the code-source lookup run with this code's permissions rather than
        // those of its callers.
        URL codesource = (URL)AccessController.doPrivileged(new CodeLocationAction(clazz));
        if (codesource == null) {
            throw new KSXRuntimeException("selfIntegrityCheck Failed.");
        }
        JarVerifier cs = new JarVerifier(codesource);
        try {
            // Loaded once and reused; a parse failure leaves it null, so the next call parses
            // again.
            if (certificate == null) {
                certificate = loadCertificate();
            }
            cs.verifyJar(certificate);
            cs.verifyKCDSASignature();
        }
        catch(Exception e) {
            throw new KSXRuntimeException("selfIntegrityCheck Failed", e);
        }
        finally {
            try {
                // An IOException from closing is ignored, so it cannot replace the result or the
                // exception from the checks.
                cs.close();
            }
            catch(IOException ex) {}
        }
    }

    /**
     * Parses the embedded PEM text with the platform X.509 factory; a malformed encoding surfaces
     * as a CertificateException, which verifyIntegrity wraps.
     */
    private static X509Certificate loadCertificate()
        throws IOException, CertificateException
    {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        ByteArrayInputStream in = new ByteArrayInputStream(certificateBytes);
        X509Certificate cert = (X509Certificate)cf.generateCertificate(in);
        in.close();
        return cert;
    }
    
    /**
     * The exception that last moved the state to ERROR; it stays null until then, and getFailure
     * returns it.
     */
    private Throwable failure;
    /**
     * volatile so that isKSXRunnable and completeKSX, which read it without a lock, see the
     * updates made inside runSelfTests.
     */
    private volatile int state = OFF_STATE;

    private SelfTest()
    {
        state = ON_STATE;
    }
    
    /**
     * Synchronized on the instance, so only one run proceeds at a time. The first Exception stops
     * the run, records failure and sets ERROR; only a full pass sets READY. An Error is not caught
     * here, so it propagates and leaves the state at SELFTEST.
     */
    private synchronized boolean runSelfTests()
    {
        LordaraProvider.enableSelfTest();
        // Set before any test runs, so that checkKSXRunnable can let primitives called inside
        // doTest pass even though the state is not yet READY.
        state = SELFTEST_STATE;
        try {
            verifyProvider();

            CoreFunctionTest();

            // The loop ignores return values, so a case fails the run only by throwing, and cases
            // after the failing one do not run.
            SelfTestCase[] TC = {new CipherSelfTestCase(),
                                 new MDSelfTestCase(),
                                 new MACSelfTestCase(),
                                 new RSASignSelfTestCase(),
                                 new KCDSASelfTestCase(),
                                 new RandomSelfTestCase()
            };
            for(int i=0;i<TC.length;i++) {
                TC[i].selfTest();
            }
            state = READY_STATE;
            return true;
        }
        catch(Exception ex)
        {
            failure = ex;
            state = ERROR_STATE;
            return false;
        }
    }
    
    /**
     * Returns at once when the state is READY. Otherwise it builds the exception first, so the
     * message records the state at that moment and the stack trace supplies the caller frames
     * checked below.
     */
    public static void checkKSXRunnable()
    {
        if(!isKSXRunnable()) {
            RuntimeException e
                = new KSXRuntimeException("KSX Module State:"+getStateString());
            // Calls made while tests run are exempt: if the state is SELFTEST and any frame is
            // SelfTest.doTest, it returns without waiting. For example, a cipher used under doTest
            // passes, while the same cipher used at that time by another thread, whose stack has
            // no doTest frame, falls through to the wait.
            StackTraceElement[] ste = e.getStackTrace();
            for(int i=0;i<ste.length;i++) {
                StackTraceElement te = ste[i];
                if(instance.state == SELFTEST_STATE) {
                    String className = te.getClassName();
                    Class sc = selfTestClass;
                    if(sc == null) {
                        try {
                            // Looked up once and cached in selfTestClass for later calls.
                            sc = Class.forName("com.lordara.provider.crypto.SelfTest");
                        }
                        catch(ClassNotFoundException ex) {
                            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
                        }
                        selfTestClass = sc;
                    }
                    if(className.equals(sc.getName())
                       && te.getMethodName().equals("doTest")) return;
                }
            }
            // Calls that are not exempt wait for READY through completeKSX, which covers a run
            // still in progress on another thread; the prepared exception is thrown if READY is
            // not reached in time.
            if(!completeKSX()) throw e;
        }
    }

    /**
     * Polls every 10 ms for up to 300 rounds, about 3 seconds, and prints progress every 10th
     * round. It returns false on timeout or interrupt. It does not hold the class lock while it waits.
     */
    public static boolean completeKSX()
    {
        try {
            int i = 0;
            do {
                if(isKSXRunnable()) break;
                i++;
                if((i%10)==0) {
                    System.out.println("SelfTest waiting......"+i);
                }
                Thread.sleep(10);
            } while(i<300);
            // i reaches 300 only when no check saw READY; a break leaves it lower, for example
            // READY seen on the fifth check leaves i at 4.
            if(i==300) {
                return false;
            }
            return true;
        }
        catch(InterruptedException ie) {
            // Restores the interrupt flag that throwing InterruptedException cleared, so callers
            // can still see it.
            Thread.currentThread().interrupt();
            return false;
        }
        catch(Exception ex) {
            return false;
        }
    }
    
    /**
     * Throws before any state change unless LordaraProvider.getRole() returns 0. checkKSXRunnable
     * looks for this method's name in the stack, so renaming it would end the exemption for code
     * called by the tests.
     */
    public static boolean doTest()
    {
        if(LordaraProvider.getRole() != 0) {
            throw new KSXRuntimeException("priviliged error");
        }
        return instance.runSelfTests();
    }
    public static Throwable getFailure() { return instance.failure; }
    public static int      getState()    { return instance.state; }
    /**
     * Indexes stateNames directly, so a state outside 0..4 set through setState throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String   getStateString()
    {
        return stateNames[instance.state];
    }

    public static boolean isKSXRunnable() {
        return instance.state == READY_STATE;
    }
    
    /**
     * runSelfTests sets failure before it returns false, so getFailure is non-null in this branch;
     * the stack trace is printed whatever isPrint says.
     */
    public static void main(String[] args)
    {
        if(!doTest()) {
            if(LordaraProvider.isPrint)
                System.out.println("SelfTest Failed");
            getFailure().printStackTrace();
        }
        else {
            if(LordaraProvider.isPrint)
                System.out.println("SelfTest OK");
        }
    }
    
    /**
     * Runs the tests only while the state is still ON, as it is after class loading; once a run
     * has moved the state on, later calls just print the state code. Being synchronized on the
     * class, concurrent powerUp calls start the tests once.
     */
    public static synchronized void powerUp()
    {
        System.out.println("SelfTest Start : "+instance.state);
        if(instance.state == ON_STATE) {
            if(doTest()) {
                System.out.println("SelfTest OK");
            }
            else {
                System.out.println("SelfTest Failed");
                getFailure().printStackTrace();
            }
        }
    }

    /**
     * Checks one jar given by its code-source URL; url is replaced by its jar: form when the jar
     * is opened, and jarFile stays open from verifyJar until close.
     */
    static class JarVerifier
    {     
        URL url = null;
        
        JarVerifier(URL url)
        {
            this.url = url;
        }

        /**
         * Rewrites url in place before opening, because JarFileAction reads verifier.url rather
         * than this parameter. For example, file:/lib/p.jar becomes jar:file:/lib/p.jar!/,
         * vfs:/lib/p.jar becomes jar:file:/lib/p.jar!/, and a jar: URL is kept as it is.
         */
        private JarFile openJarFile(URL url)
                throws MalformedURLException, PrivilegedActionException
        {

            if(url.getProtocol().equalsIgnoreCase("jar")) {
                this.url = url;
            }
            else {
                if(url.getProtocol().equalsIgnoreCase("vfs")) {
                    this.url = new URL("jar:"+url.toString().replaceAll("vfs:","file:")+"!/");
                }
                else {
                    this.url = new URL("jar:"+url.toString()+"!/");
                }
            }
            return (JarFile)AccessController.doPrivileged(new JarFileAction(this));
        }
        
        /**
         * Splits the flat signer array into chains, each later certificate being the issuer of the
         * one before. With [A, B, C, D] where C issued B, B issued A and D is unrelated: start=0
         * gives [A, B, C], start=3 gives [D], start=4 gives null.
         */
        private static X509Certificate[] getCertificateChain(Certificate[] certificates, int start)
        {
            // Past the end, no chain is left; the null return ends the search loop in verifyJar.
            if(start > certificates.length - 1) {
                return null;
            }
            int end;
            // Stops at the first pair where the next certificate's subject differs from the
            // current one's issuer, or at the last certificate; end ends up as the index of the
            // chain's last member.
            for(end = start; end < certificates.length - 1; end++) {
                X509Certificate issuer = (X509Certificate)certificates[end + 1];
                X509Certificate subject = (X509Certificate)certificates[end];
                if(!issuer.getSubjectDN().equals(subject.getIssuerDN())) {
                    break;
                }
            }

            // In the example, start=0 stops at end=2 because D's subject is not C's issuer, which
            // gives length 3.
            int length = (end - start) + 1;
            X509Certificate chain[] = new X509Certificate[length];
            for(int l = 0; l < length; l++) {
                chain[l] = (X509Certificate)certificates[start + l];
            }

            return chain;
        }

        /**
         * Opened by verifyJar, then reused by verifyKCDSASignature and readSignature; null until
         * verifyJar opens it.
         */
        private JarFile jarFile = null;
        
        /**
         * Reads the whole META-INF/LORDARA.KCDSA entry as the raw signature bytes.
         */
        private byte[] readSignature()
        {
            try {
                // If the entry is absent, getJarEntry returns null and getInputStream then throws;
                // that failure, like any other, is rethrown unchanged.
                JarEntry sigfileEntry = jarFile.getJarEntry("META-INF/LORDARA.KCDSA");
                InputStream is = jarFile.getInputStream(sigfileEntry);
                byte[] buf = new byte[4096];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while(true) {
                    int read = is.read(buf);
                    if(read <= 0) break;
                    bos.write(buf, 0, read);
                }
                is.close();
                bos.close();
                return bos.toByteArray();
            }
            catch(Throwable throwable) {
                throw rethrow(throwable);
            }
        }
        
        /**
         * Does nothing when no jar was opened, as happens when verifyJar fails before opening it.
         */
        protected void close()
                throws IOException
        {
            JarFile f = jarFile;
            if(f!=null) jarFile.close();
        }
        
        /**
         * Every non-directory entry is read to the end first, because JarFile checks an entry's
         * signature only as its data is read, and getCertificates returns null before that. After
         * that pass, each entry must be signed, unless its name starts with META-INF, and one of
         * its signer chains must start with pcert. Any failure, checked or not, is rethrown
         * through rethrow without wrapping.
         */
        public void verifyJar(X509Certificate pcert)
        {
            try {
                if(pcert == null) {
                    throw new SecurityException("Provider certificate is invalid");
                }
                try
                {
                    // Kept open for verifyKCDSASignature; a failure while opening becomes a
                    // SecurityException with that failure as its cause.
                    if(jarFile == null) jarFile = openJarFile(url);
                }
                catch(Exception exception) {
                    SecurityException s = new SecurityException();
                    s.initCause(exception);
                    throw s;
                }
                Vector vector = new Vector();
                // Jar signatures are recorded against the manifest, so a jar without one has no
                // signed entries.
                if(jarFile.getManifest() == null) {
                    throw new SecurityException("The provider is not signed");
                }
                byte buffer[] = new byte[8192];
                Enumeration<JarEntry> enumeration = jarFile.entries();
                while(enumeration.hasMoreElements()) {
                    JarEntry jarentry = enumeration.nextElement();
                    if(jarentry.isDirectory()) {
                        continue;
                    }
                    vector.addElement(jarentry);
                    
                    InputStream inputstream = jarFile.getInputStream(jarentry);
                    // The data is discarded; reading to the end is what triggers the signature
                    // check, and an entry whose data does not match fails here with a
                    // SecurityException.
                    while(inputstream.read(buffer, 0, buffer.length) != -1) {}
                    inputstream.close();
                }

                for (Enumeration entries = vector.elements(); entries.hasMoreElements();) {
                    JarEntry entry = (JarEntry)entries.nextElement();
                    Certificate signers[] = entry.getCertificates();
                    if(signers == null || signers.length == 0) {
                        // Unsigned entries are accepted only under names starting with META-INF,
                        // where the signature files and the LORDARA.KCDSA entry live.
                        if(!entry.getName().startsWith("META-INF")) {
                            throw new SecurityException("The provider has unsigned class files.");
                        }
                    } else {
                        X509Certificate chain[] = null;
                        boolean trusted = false;
                        int start = 0;
                        // Tries each chain in turn, moving start past the one just tested; with
                        // chains [A, B, C] and [D], pcert is compared with A and then with D, and
                        // a null chain means neither matched.
                        do {
                            chain = getCertificateChain(signers, start);
                            if(chain == null) {
                                break;
                            }
                            if(chain[0].equals(pcert)) {
                                trusted = true;
                                break;
                            }
                            start += chain.length;
                        } while(true);
                        if(!trusted) {
                            throw new SecurityException("The provider is not signed by a trusted signer");
                        }
                    }
                }
            }
            catch(Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        /**
         * Reads jarFile as opened by verifyJar, so it must run after that method. It hashes every
         * entry whose name ends in class, in the order of jarFile.entries(), and checks the result
         * against the LORDARA.KCDSA entry. A KSXRuntimeException passes through; any other failure
         * is printed and wrapped.
         */
        void verifyKCDSASignature()
        {
            try {
                byte[] buf = new byte[4096];
                // Holds 20*1024*1024 = 20,971,520 bytes; class data beyond that throws
                // BufferOverflowException, which the generic catch wraps.
                ByteBuffer bb = ByteBuffer.allocate(20*1024*1024);
                // Fixed KCDSA domain parameters p, q, g and public value y that the
                // META-INF/LORDARA.KCDSA signature must verify against.
                BigInteger p = new BigInteger("00A507E5D03D2561A6C046E28F5CBFDDEE1E128400012C35CA24E2CDB9F0636C85777C0F1AC78DD44B5778468210FDDB5247FFCAAFAFBC04AB3C98E3BDCE71124AE13642E16A90506C1711CA0AEFE78A4285C42005157D8B992C0183CA97F22AAC33F96C3955369F73931CB07B3E19CA37E908C11356C7AD0918F9675A24BE4D3926C3F20BBBEAB1C9702FFB32FC637A4C57C1C083F4E5B45AEDD152F8BE7057AFF831BA3A2302CB16B22D6D8FA74AF2ABE79FC86AA8089F7BC29FD09F9A22DF83A4DA0EB00F5BDD847B7504215CCC58EB62B0E585C1475417E07BB098D158820F073A1EC47B879D3C3BBE995E5861D7A933FAD32DBCE69976157D19121A6BC347",16);
                BigInteger q = new BigInteger("009CC3FE5F93224CC5045E7841FA52812F609F98452E2105E5D7660503",16);
                BigInteger g = new BigInteger("00954186EBDEE4D20610CBD12E034A487660705ADB2895F3CC9997F06AE045F86901712708E145CFD0633E5861C064E667D27661ABDB961DD998D2837A12BAA62561B58BE2FBDF64603CBE5AF5D4F9A7FB559C6D97624F21E93A1EA907264B9F55FAA00C0CF6874858571CA9E6B1D6B2C58F8700B31DEC69801E695C40433DF1AAD001253A7996A0C3B46E31104BCF23E4C03856276EBDAA66F93DB5DD40FE51E84F127863F76D8AEACDDF735D077AC2E99C1E21CBED039C2B57165F48DA18DB30BE2E6352D3DB88305544C844A2A7B634A5719354656B746550E53A7074CE0293003100D2A7BF5BFA7E16DB1E75FB97CEDDE1221CA7B40A0892150D0D3D89906E",16);
                BigInteger y = new BigInteger("001F19AFA9AEF53BB0DE77CFB95217C9B7F097F0A9562645CC5D1A0AAFCF66133DC663BA3FD953B3A31E1D8E045347F15B8CA9B69FCE036F28337172197843EF326CB947E1258009E037884B63F07EB1AE515A22DC82AEB2D35CC19BD226BB56B591152F7D1CDA0B709ACFE2523A1D6B387F3AED10B1BE860130AD18573C5E53BD1E4D897009D895B4B73A348E3E2FBF418450B98C4512801C40ED5B7E2DF6B40ADF36765AA8739111269E0046C78C4BFD161B767339692A3DB150A8D7982D75A44557B8B7F8C06D467089521E75C67FFA894FEE19CFE5396286CE40EC349CC709888912E18417B33E50381BFCE59972B67AF08E3EAD4AB247F13E46B3280306ED",16);
                KCDSAPublicKeyImpl publicKey = new KCDSAPublicKeyImpl(y, p, q, g);
                
                Signature signature = new SHA256withKCDSA();
                signature.initVerify(publicKey);
                
                // the signature covers the contents of all .class entries, read into one buffer
                Enumeration<JarEntry> enumeration = jarFile.entries();
                while(enumeration.hasMoreElements()) {
                    JarEntry jarEntry = enumeration.nextElement();
                    String classname = jarEntry.getName();
                    // Requires only a name longer than six characters whose last five are class;
                    // a/B.class, with nine characters, is included, and no dot is required.
                    if(classname.length()>6) {
                        if(classname.substring(classname.length()-5,classname.length())
                                .compareTo("class") == 0) {
                            InputStream is = jarFile.getInputStream(jarEntry);
                            while(true) {
                                int read = is.read(buf);
                                if(read <= 0) break;
                                bb.put(buf,0,read);
                            }
                            is.close();
                        }
                    }
                }
                // Feeds the whole 20,971,520-byte backing array, not just the bytes written, so
                // the signature must cover the class data followed by zero fill up to that size.
                signature.update(bb.array(),0,bb.array().length);
                // The signature entry's name does not end in class, so its own bytes are not part
                // of the hashed data.
                byte[] sigb = readSignature();
                if(!signature.verify(sigb)) {
                    throw new KSXRuntimeException("verify[KCDSA] Failed");
                }
            }
            catch(KSXRuntimeException e) {
                throw e;
            }
            catch(Exception e) {
                e.printStackTrace();
                throw new KSXRuntimeException("selfIntegrityCheck[KCDSA] Failed", e);
            }
        }

        /**
         * The cast to T is unchecked after erasure, so x is thrown as it is, checked or not,
         * without being declared. The RuntimeException return type lets callers write throw
         * rethrow(x), so the compiler treats the branch as ending; the method never actually
         * returns.
         */
        private static <T extends Throwable>RuntimeException rethrow(Throwable x) throws T
        {
            throw (T) x;
        }
    }
}
