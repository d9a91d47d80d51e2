/*
 * Builds and installs a JCA security provider whose property table maps service names such as
 * Cipher, MessageDigest, Signature, Mac and SecureRandom entries to implementation class names.
 * Static initializers fix the name, version and description, then log where the class was loaded
 * from. Constructors fill the table with the full or reduced set through put and the
 * registerCipher helper. Installation into java.security.Security goes through addAsProvider,
 * changeMode, registerProvider and checkProviderObject, which share the class lock, the added flag
 * and a volatile state that moves from none to adding to ready. getImplementation resolves entries
 * by hand, following aliases.
 */
package com.lordara.provider.crypto;

import com.lordara.cryptox.KSXRuntimeException;

import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;

/**
 * 암호 알고리즘을 제공하는 Provider
 * {@link java.security.Provider Provider}를 상속하여 제작되었으며
 * <p>
 * <i>LordaraProvider</i>을 사용하기 위해서는 다음의 방법중 하나로 등록을 해야 한다.
 * <ul>
 * 	<li>
 * 		ADD
 * 		<pre class="brush: java">com.lordara.provider.crypto.LordaraProvider.addAsProvider();</pre>
 * 	</li>
 * 	<li>
 * 		new - ins
 * 		<pre class="brush: java">Security.insertProviderAt(new LordaraProvider(), {insert progive order index});</pre>
 * 	</li>
 * 	<li>
 * 		new - add
 * 		<pre class="brush: java">Security.addProvider(new LordaraProvider());</pre>
 * 	</li>
 * </ul>
 */
public final class LordaraProvider extends java.security.Provider {

	/**
	 * Provider의 버전을 의미한다.
	 */
        public static String VERSION;

	/**
	 * {@link #VERSION VERSION}을 Double형으로 표현하면 다음과 같다.
	 */
	public static double VERSION_DOUBLE;

	/**
	 * Provider의 이름을 의미
	 */
	public static  String NAME;

        /**
         * Only these two values pass setRole; the role field starts at ADMIN.
         */
        public static final int ADMIN = 0;
        public static final int USER = 1;

	/**
	 * Provider의 설명에 관한 부분으로 {@link #VERSION VERSION}과 지원하는 알고리즘의 이름을 포함한다.
	 */
	public static String info;

        static {
          //이름
          NAME = "Lordara";
          //버전
          VERSION = "4.1.13";
          // Only the first three characters are parsed, so "4.1.13" becomes "4.1" and then 4.1. A
          // two-digit part would be cut: "4.10.2" would also give 4.1. This assignment must stay
          // ahead of the info line, which embeds VERSION_DOUBLE.
          VERSION_DOUBLE = Double.parseDouble(VERSION.substring(0,3));

          //설명부
          info = "Lordara Security Provider(INISAFE Crypto) v" + VERSION_DOUBLE
              + ", SEED, ARIA, AES, 3DES, RSA, KCDSA, DSA, ECDSA, SHA2, MD5, SHA1, HAS160 etc. support";
        }

       /**
        * Static field initializers and static blocks run in textual order, so this line sees the
        * VERSION_DOUBLE set by the block above. Placed earlier, it would read 0.0. The text is
        * printed to System.err by the next static block when the class path matches the web-inf
        * check.
        */
       private static String libraryWarning = "[WARNING!!] INISAFE Crypto for Java \ufffd\ufffd\ufffd(INICrypto_v" + VERSION_DOUBLE
                 + ".jar)\ufffd\ufffd ~WEB-INF/lib \ufffd\ufffd\u03bf\ufffd \ufffd\u05be\uef2d \ufffd\ufffd\ufffd\ufffd\u03fd\ufffd \ufffd\ufffd\ufffd\n            \ufffd\ufffd\ufffd\ufffd\ufffd\u06f5\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u03f4\ufffd. \ufffd\ufffd \ufffd\ufffd\u2e26 ~WEB-INF/lib \ufffd\ufffd \ufffd\u01b4\ufffd \ufffd\u0678\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u0121 \ufffd\ufffd\u0170\ufffd\u00f0\ufffd\n            CLASSPATH \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u03b8\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03fd\u00f0\u0173\ufffd, {JAVA_HOME}/jre/lib/ext \ufffd\ufffd \ufffd\ufffd\u0121\ufffd\ufffd\ufffd\u047c\ufffd \ufffd\ufffd\ufffd\ufffd\u03fd\u00f1\ufffd \ufffd\u0676\ufffd\u03f4\ufffd.\n";
        /**
         * Read by isProvenMode, printMode and registerProvider; the two-argument constructor
         * resets it to false on every construction.
         */
        private static boolean provenMode = false;

	/* Role : ADMIN 또는 USER */
	private static int role = ADMIN;
	/**
	 * Set once while the class loads, from the com.lordara.crypto.log system property; later
	 * changes to the property have no effect. main and printMode check it.
	 */
	public static boolean isPrint = false;
	static {
		// 시스템 프로퍼티로 Provider에서 로그를 남길 것인지를 결정한다.
		// default는 false
		if (System.getProperty("com.lordara.crypto.log", "off").equalsIgnoreCase("on"))
			isPrint = true;
		// This line and the path line below print unconditionally, whatever isPrint holds.
		System.out.println("Lordara Crypto Provider v" + VERSION_DOUBLE + " load start!!!");
		// Asking for the class's own .class file yields a URL naming the jar or directory it came
		// from. Lowercasing makes the check below case-insensitive, so
		// ".../WEB-INF/lib/x.jar!/..." matches "/web-inf/lib".
		URL r = LordaraProvider.class.getResource(
		    "/com/lordara/provider/crypto/LordaraProvider.class");
		// getResource returns null when the resource cannot be found; then nothing is printed.
		if (r != null) {
			String path = r.toString().toLowerCase();
			System.out.println("Lordara Crypto Library Path : " + path);
			if (path.indexOf("/web-inf/lib") >= 0) {
				System.err.println(libraryWarning);
			}
		}
	}

	/**
	 * Provider의 생성자.
	 * <br/>
	 * {@link #LordaraProvider(boolean, boolean) LordaraProvider(true, true)}와 같다.
	 */
	public LordaraProvider()
	{
            // Both flags are ignored by the two-argument constructor. As a result, this never
            // registers the reduced set from registerMinimalAlgorithms, only the full set, and only
            // when the KSX check passes.
            this(true, true);
        }

        /**
	 * mode에 따라 등록할 알고리즘을 선택한다.
	 * @param mode true인 경우 registerMinimalAlgorithms()를 통해 최소한의 알고리즘을,<br>false인 경우 registerAlgorithms()를 통해 전체 알고리즘을 등록한다.
	 */
	public LordaraProvider(boolean mode)
	{
		// The super call must come first. NAME, VERSION_DOUBLE and info are already set because
		// static initialization finishes before any constructor runs.
		super(NAME, VERSION_DOUBLE, info);

            // Unlike the two-argument constructor, this path neither touches SelfTest nor state,
            // nor does it check isKSXRunnable, so it always fills the table.
            if (mode) {
                registerMinimalAlgorithms();
            } else {
                registerAlgorithms();
            }
	}

	 /**
         * SelfTest 상태를 설정하고 KSX 실행이 가능한 경우 전체 알고리즘을 등록한다.<br/>
         * 두 인자는 사용되지 않는다.
         * 
         * @param mode 사용되지 않음
         * @param printmode 사용되지 않음
         */
        public LordaraProvider(boolean mode, boolean printmode)
        {
                // This path is used by the no-argument constructor, addAsProvider and, through it,
                // changeMode and registerProvider.
                super(NAME, VERSION_DOUBLE, info);
                SelfTest.setState(3);
                // Setting stateReady here means that building an instance directly, as in
                // Security.addProvider(new LordaraProvider()), also ends any checkProviderObject
                // wait.
                state = stateReady;
                provenMode = false;
                SelfTest.setState(3);
                
                // When isKSXRunnable returns false, the instance keeps its name, version and info
                // but has no service entries. Any lookup against it then finds nothing;
                // getImplementation, for example, throws NoSuchAlgorithmException.
                if ( SelfTest.isKSXRunnable() ) {
                        registerAlgorithms();
                        provenMode = false;
                }
        }

	/**
	 * SelfTest 모드 메시지를 출력하고 {@link #changeMode() changeMode()}로 Provider를 다시 등록한다.
	 */
	static void enableSelfTest()
	{
	    // Package-private; changeMode clears added, so the installed instance is replaced even if
	    // it is still present.
	    System.out.println("LORDARA Provider SelfTest Mode");
            changeMode();
	}

	/**
	 * 블록 암호 알고리즘의 Cipher, KeyGenerator, SecretKeyFactory 항목과 별칭을 등록한다.
	 * @param ksxName 등록할 알고리즘 이름
	 * @param algName 구현 클래스 이름의 접두어
	 */
	private void registerCipher(String ksxName, String algName)
	{
    // Class names are formed by suffixing algName. For example, registerCipher("AES", "Rijndael")
    // maps "Cipher.AES/CBC" to com.lordara.provider.crypto.cipher.Rijndaelcbc. OFB and OFBISO
    // share the ofbiso class, and CFB, CFB8 and CFB128 share the cfbiso class.
    put("Cipher." + ksxName + "/ECB/NoPadding", "com.lordara.provider.crypto.cipher." + algName);
    // The /ECB/NoPadding entry maps to the bare algName class, while /ECB maps to the ecb-suffixed
    // one. For example, SEED/ECB/NoPadding gives Seed and SEED/ECB gives Seedecb.
    put("Cipher." + ksxName + "/ECB", "com.lordara.provider.crypto.cipher." + algName + "ecb");
		put("Cipher."+ksxName+"/CBC", "com.lordara.provider.crypto.cipher."+algName+"cbc");
		put("Cipher."+ksxName+"/OFB", "com.lordara.provider.crypto.cipher."+algName+"ofbiso");
    put("Cipher." + ksxName + "/OFBISO", "com.lordara.provider.crypto.cipher." + algName + "ofbiso");
		put("Cipher."+ksxName+"/CFB", "com.lordara.provider.crypto.cipher."+algName+"cfbiso");
		put("Cipher." + ksxName + "/CFB8", "com.lordara.provider.crypto.cipher." + algName + "cfbiso");
		put("Cipher." + ksxName + "/CFB128", "com.lordara.provider.crypto.cipher." + algName + "cfbiso");
    put("Cipher." + ksxName + "/CTR", "com.lordara.provider.crypto.cipher." + algName + "ctriso");
    put("Cipher." + ksxName + "/CTRISO", "com.lordara.provider.crypto.cipher." + algName + "ctriso");
    put("Cipher." + ksxName + "/CFBISO", "com.lordara.provider.crypto.cipher." + algName + "cfbiso");

    // A bare name resolves to ECB: getImplementation("SEED", "Cipher", p) follows the alias to
    // "SEED/ECB" and loads Seedecb.
    put("Alg.Alias.Cipher." + ksxName, ksxName + "/ECB");
		put("Alg.Alias.Cipher."+ksxName+"ecb", ksxName+"/ECB");
		put("Alg.Alias.Cipher."+ksxName+"cbc", ksxName+"/CBC");
    put("Alg.Alias.Cipher." + ksxName + "ofb", ksxName + "/OFB");
		// This puts the same key as the line above; Provider.put replaces the value, so the "ofb"
		// alias ends at /OFBISO.
		put("Alg.Alias.Cipher."+ksxName+"ofb", ksxName+"/OFBISO");
    put("Alg.Alias.Cipher." + ksxName + "ofbiso", ksxName + "/OFBISO");
		put("Alg.Alias.Cipher." + ksxName + "ofb128", ksxName + "/OFBISO");
		// Every OFB feedback-size spelling, from /OFB8 to /OFB128, lands on the single ofbiso
		// class.
		put("Alg.Alias.Cipher." + ksxName + "/OFB128", ksxName + "/OFBISO");
		put("Alg.Alias.Cipher." + ksxName + "/OFB64", ksxName + "/OFBISO");
		put("Alg.Alias.Cipher." + ksxName + "/OFB32", ksxName + "/OFBISO");
		put("Alg.Alias.Cipher." + ksxName + "/OFB16", ksxName + "/OFBISO");
    put("Alg.Alias.Cipher." + ksxName + "/OFB8", ksxName + "/OFBISO");
    // getImplementation consults an alias only when no direct entry exists. /CTR, /CFB8 and
    // /CFB128 already have direct entries above, but both routes reach the same ctriso or cfbiso
    // class.
    put("Alg.Alias.Cipher." + ksxName + "/CTR", ksxName + "/CTRISO");
    put("Alg.Alias.Cipher." + ksxName + "cfb", ksxName + "/CFBISO");
		put("Alg.Alias.Cipher."+ksxName+"/CFB8", ksxName+"/CFBISO");
		put("Alg.Alias.Cipher."+ksxName+"/CFB128", ksxName+"/CFBISO");

		// Key classes are also named from algName; for example, both "AES" and "Rijndael" map to
		// RijndaelKeyGenerator.
		put("KeyGenerator."+ksxName,
		    "com.lordara.provider.crypto.cipher."+algName+"KeyGenerator");
		// These mode-suffixed aliases let a name in transformation style, such as "SEED/CBC" or
		// "SEEDcbc", select the plain key generator.
		put("Alg.Alias.KeyGenerator."+ksxName+"/CTR", ksxName);
		put("Alg.Alias.KeyGenerator."+ksxName+"/ECB", ksxName);
		put("Alg.Alias.KeyGenerator."+ksxName+"/CBC", ksxName);
		put("Alg.Alias.KeyGenerator."+ksxName+"/OFB", ksxName);
		put("Alg.Alias.KeyGenerator."+ksxName+"/CFB", ksxName);
		put("Alg.Alias.KeyGenerator."+ksxName+"ecb", ksxName);
		put("Alg.Alias.KeyGenerator."+ksxName+"cbc", ksxName);
		put("Alg.Alias.KeyGenerator."+ksxName+"ofb", ksxName);
		put("Alg.Alias.KeyGenerator."+ksxName+"cfb", ksxName);

		// Uses the same alias scheme as the key generator, resolving to the algName + "KeyFactory"
		// class.
		put("SecretKeyFactory."+ksxName,
		    "com.lordara.provider.crypto.cipher."+algName+"KeyFactory");
		put("Alg.Alias.SecretKeyFactory."+ksxName+"/CTR", ksxName);
		put("Alg.Alias.SecretKeyFactory."+ksxName+"/ECB", ksxName);
		put("Alg.Alias.SecretKeyFactory."+ksxName+"/CBC", ksxName);
		put("Alg.Alias.SecretKeyFactory."+ksxName+"/OFB", ksxName);
		put("Alg.Alias.SecretKeyFactory."+ksxName+"/CFB", ksxName);
		put("Alg.Alias.SecretKeyFactory."+ksxName+"ecb", ksxName);
		put("Alg.Alias.SecretKeyFactory."+ksxName+"cbc", ksxName);
		put("Alg.Alias.SecretKeyFactory."+ksxName+"ofb", ksxName);
    put("Alg.Alias.SecretKeyFactory." + ksxName + "cfb", ksxName);
	}

	/**
	 * Provider를 시스템에 등록한다.
	 */
        public static void addAsProvider() {
                  // After the first successful call, further calls do nothing while the provider
                  // remains installed, because the overload skips work when added is true and
                  // Security still holds NAME.
                  addAsProvider(true, true);
        }

	/**
	 * Static synchronized, so it shares the class lock with registerProvider and changeMode; that
	 * lock guards added.
	 */
	public static synchronized void addAsProvider(boolean selfTest, boolean printMode)
	{
	    java.security.Provider p = Security.getProvider(NAME);
		// Reinstalls when added is false or when the provider has been removed from Security by
		// other code.
		if (!added || p == null) {
			// checkProviderObject in other threads polls this value. If the constructor or
			// addProvider throws, the method exits with state still stateAdding and added
			// unchanged.
			state = stateAdding;
			// Removing first matters because Security.addProvider does not add a provider whose
			// name is already installed, so the new instance would otherwise be dropped.
			// Exceptions, such as a SecurityException, are swallowed.
			try {Security.removeProvider(NAME);} catch (Exception e) {}			
			// Security.addProvider appends at the last position, so providers installed earlier
			// are preferred for names they also offer.
			Security.addProvider(new LordaraProvider(selfTest, printMode));
			System.out.println("LORDARA Provider Add....... OK ["+selfTest+"/"+printMode+"]");
            added = true;
            state = stateReady;
		}
	}

	/**
	 * Provider를 등록한다.
	 * @return Provider
	 */
	private static synchronized java.security.Provider registerProvider()
	{
		// Clearing added forces addAsProvider to remove and re-add the provider even when Security
		// already holds it.
		added = false;
		// The two branches differ only in the printMode flag passed and the message printed.
		if (provenMode) {
			LordaraProvider.addAsProvider(false, true);
			System.out.println("INITECH Provider \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u0230\ufffd\ufffd\ufffd\ufffd \ufffd\u02be\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\u0574\u03f4\ufffd.(Prove Mode)");
		} else {
			LordaraProvider.addAsProvider(false, false);
			System.out.println("INITECH Provider \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u0230\ufffd\ufffd\ufffd\ufffd \ufffd\u02be\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\u0574\u03f4\ufffd.(None Prove Mode)");
		}
		// Returns whatever Security now holds under NAME, re-read after the add rather than taken
		// from the constructor.
		return Security.getProvider(NAME);
	}
	
	
	/**
	 * Where a key is put twice, the later put wins. Reordering this method can therefore change
	 * which class a name maps to, as with the SSSS and SEEDX key entries below.
	 */
	private void registerAlgorithms()
	{
		//Tools for symmetric algorithms
		registerCipher("SEED",  "Seed");
		registerCipher("ARIA",  "Aria");
		registerCipher("LEA", "Lea");
		// SSSS and SEEDX share the SSSS cipher classes; their KeyGenerator and SecretKeyFactory
		// entries are replaced further down.
		registerCipher("SSSS",  "SSSS");
		registerCipher("SEEDX", "SSSS");
		registerCipher("DES",   "DES");
		registerCipher("DESede",   "DESede");
		registerCipher("RC2", "RC2");
		registerCipher("RC5", "RC5");
		registerCipher("Rijndael", "Rijndael");
		// AES reuses the Rijndael classes; for example, Cipher.AES/CBC maps to Rijndaelcbc.
		registerCipher("AES", "Rijndael");
    // The dotted algName places the classes in a subpackage. For example, "Cipher.NSEED/CBC" maps
    // to com.lordara.provider.crypto.cipher.jni.NSeedcbc.
    registerCipher("NSEED", "jni.NSeed");

		// The exact three-part name has its own class in the sun subpackage, separate from the
		// SEED/CBC class made by registerCipher.
		put("Cipher.SEED/CBC/PKCS5Padding",
			"com.lordara.provider.crypto.cipher.sun.Seedcbcpk5");

		// These four puts run after registerCipher("SSSS") and registerCipher("SEEDX"), so they
		// replace the SSSSKeyFactory and SSSSKeyGenerator entries. Both names end up using the
		// Seed key classes.
		put("SecretKeyFactory.SSSS",
		     "com.lordara.provider.crypto.cipher.SeedKeyFactory");
		put("KeyGenerator.SSSS",
		     "com.lordara.provider.crypto.cipher.SeedKeyGenerator");
		put("SecretKeyFactory.SEEDX",
			"com.lordara.provider.crypto.cipher.SeedKeyFactory");
		put("KeyGenerator.SEEDX",
		      "com.lordara.provider.crypto.cipher.SeedKeyGenerator");
		put("Cipher.RC4",
		    "com.lordara.provider.crypto.cipher.RC4");

		 // The RSA cipher class sits in the cipher package, while the RSA key classes below sit in
		 // the rsa package.
		 put("Cipher.RSA", "com.lordara.provider.crypto.cipher.RSA");
	   put("KeyGenerator.RC4", "com.lordara.provider.crypto.cipher.RC4KeyGenerator");

		//KEYAGREEMENT
		put("KeyAgreement.DH",
		    "com.lordara.provider.crypto.dh.DHKeyAgreement");
		put("KeyAgreement.ESDH", "com.lordara.provider.crypto.dh.ESDHKeyAgreement");

		  //Keypair generator factories.
		put("KeyPairGenerator.RSA",
		    "com.lordara.provider.crypto.rsa.RSAKeyPairGenerator");
		put("KeyPairGenerator.KCDSA",
		    "com.lordara.provider.crypto.kcdsa.KCDSAKeyPairGenerator");
		put("KeyPairGenerator.DH",
		    "com.lordara.provider.crypto.dh.DHKeyPairGenerator");
		put("KeyPairGenerator.DSA",
		    "com.lordara.provider.crypto.dsa.DSAKeyPairGenerator");
        put("KeyPairGenerator.ECDSA", "com.lordara.provider.crypto.ecdsa.ECDSAKeyPairGenerator");

		// Signature names are also accepted as key pair generator names, resolving to the DSA
		// generator.
		put("Alg.Alias.KeyPairGenerator.MD5withDSA", "DSA");
		put("Alg.Alias.KeyPairGenerator.SHA1withDSA", "DSA");

		//Password-Based-Encryption factories
		put("SecretKeyFactory.RC4",
		    "com.lordara.provider.crypto.cipher.RC4KeyFactory");
		put("SecretKeyFactory.PKCS5",
		    "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		// Every PBEWithSHAAnd* factory here uses the same PKCS5KeyFactory class.
		put("SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES",
		    "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
        put("SecretKeyFactory.PBEWithSHAAnd2KeyTripleDES",
            "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
        put("SecretKeyFactory.PBEWithSHAAnd128BitRC2",
            "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
        put("SecretKeyFactory.PBEWithSHAAnd40BitRC2",
            "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		put("SecretKeyFactory.DEScbc",
		    "com.lordara.provider.crypto.cipher.DESKeyFactory");
		put("SecretKeyFactory.DESedecbc",
			"com.lordara.provider.crypto.cipher.DESedeKeyFactory");
		put("SecretKeyFactory.RC2cbc",
			"com.lordara.provider.crypto.cipher.RC2KeyFactory");
		put("SecretKeyFactory.RC5cbc",
			"com.lordara.provider.crypto.cipher.RC5KeyFactory");
		put("SecretKeyFactory.Rijndaelcbc",
			"com.lordara.provider.crypto.cipher.RijndaelKeyFactory");

		// Each of these PBE names resolves through the alias to SecretKeyFactory.PKCS5, that is,
		// PKCS5KeyFactory.
		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndDES", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndRC2", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndDES", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndRC2", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndDES", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndRC2", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDES", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDESede", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDESede3", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndRC2", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndRC5", "PKCS5");

		put("SecretKeyFactory.HMAC",
		    "com.lordara.provider.crypto.mac.HMACKeyFactory");
		// Every HMACwith* key factory name shares the one HMACKeyFactory.
		put("Alg.Alias.SecretKeyFactory.HMACwithMD5", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithHAS160", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA1", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA224", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA256", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA384", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA512", "HMAC");

		// EXTENSION.....
		//Making a MAC key from an existing Key
		put("Alg.Alias.SecretKeyFactory.MACwithDES", "DES");
		put("Alg.Alias.SecretKeyFactory.MACwithDESede", "DESede");

		//KeyFactories
		put("KeyFactory.RSA",
		    "com.lordara.provider.crypto.rsa.RSAKeyFactory");

		put("KeyFactory.KCDSA",
		    "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
		// KCDSA1 is a second name for the same key factory class; its parameters and signatures
		// below follow the same pattern.
		put("KeyFactory.KCDSA1",
		    "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
		put("KeyFactory.DH",
		    "com.lordara.provider.crypto.dh.DHKeyFactory");
		put("KeyFactory.DSA",
		    "com.lordara.provider.crypto.dsa.DSAKeyFactory");
        put("KeyFactory.ECDSA",
            "com.lordara.provider.crypto.ecdsa.ECDSAKeyFactory");

		//digest factories
		put("MessageDigest.HAS160",
			"com.lordara.provider.crypto.md.HAS160");
		put("MessageDigest.SHA-1",
			"com.lordara.provider.crypto.md.SHA1");
		put("MessageDigest.SHA-256",
			"com.lordara.provider.crypto.md.SHA256");
		put("MessageDigest.SHA-384",
			"com.lordara.provider.crypto.md.SHA384");
		put("MessageDigest.SHA-512",
			"com.lordara.provider.crypto.md.SHA512");
		put("MessageDigest.SHA-224",
		   "com.lordara.provider.crypto.md.SHA224");
		// The hyphenless spellings are direct entries to the same classes, not aliases.
		put("MessageDigest.SHA256",
		    "com.lordara.provider.crypto.md.SHA256");
		put("MessageDigest.SHA384",
		    "com.lordara.provider.crypto.md.SHA384");
		put("MessageDigest.SHA512",
		    "com.lordara.provider.crypto.md.SHA512");
		put("MessageDigest.SHA224",
			"com.lordara.provider.crypto.md.SHA224");
		// SHA1 has no direct entry and reaches SHA-1 through this alias.
		put("Alg.Alias.MessageDigest.SHA1", "SHA-1");

		put("MessageDigest.MD5",
		    "com.lordara.provider.crypto.md.MD5");
		put("MessageDigest.RIPEMD160",
		    "com.lordara.provider.crypto.md.RIPEMD160");
		put("MessageDigest.SM3",
				"com.lordara.provider.crypto.md.SM3");

		//CP GENERATOR & PARAMS
		put("AlgorithmParameters.KCDSA",
		    "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
		put("AlgorithmParameters.KCDSA1",
			    "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
		put("AlgorithmParameterGenerator.KCDSA",
		    "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");
		put("AlgorithmParameterGenerator.KCDSA1",
			    "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");

		put("AlgorithmParameters.DSA",
		    "com.lordara.provider.crypto.dsa.DSAParameters");
		put("AlgorithmParameterGenerator.DSA",
		    "com.lordara.provider.crypto.dsa.DSAParameterGenerator");
		put("AlgorithmParameters.DH",
		    "com.lordara.provider.crypto.dh.DHParameters");
		put("AlgorithmParameterGenerator.DH",
		    "com.lordara.provider.crypto.dh.DHParameterGenerator");

		put("AlgorithmParameters.PBE",
		    "com.lordara.provider.crypto.cipher.PBEParameters");
		put("AlgorithmParameterGenerator.PBE",
		    "com.lordara.provider.crypto.cipher.PBEParameterGenerator");

		//cipher parameters
		put("AlgorithmParameters.AES",
		    "com.lordara.provider.crypto.cipher.RijndaelParameters");
		// Alias targets are resolved at lookup time, so these can point at "Rijndael" before its
		// entry is put two lines down.
		put("Alg.Alias.AlgorithmParameters.AESecb", "Rijndael");
		put("Alg.Alias.AlgorithmParameters.AEScbc", "Rijndael");
		put("Alg.Alias.AlgorithmParameters.AESofb", "Rijndael");
		put("Alg.Alias.AlgorithmParameters.AEScfb", "Rijndael");
		put("AlgorithmParameters.Rijndael",
		    "com.lordara.provider.crypto.cipher.RijndaelParameters");
		put("Alg.Alias.AlgorithmParameters.Rijndaelecb", "Rijndael");
		put("Alg.Alias.AlgorithmParameters.Rijndaelcbc", "Rijndael");
		put("Alg.Alias.AlgorithmParameters.Rijndaelofb", "Rijndael");
		put("Alg.Alias.AlgorithmParameters.Rijndaelcfb", "Rijndael");
		put("AlgorithmParameters.DES",
		    "com.lordara.provider.crypto.cipher.DESParameters");
		put("Alg.Alias.AlgorithmParameters.DESecb", "DES");
		put("Alg.Alias.AlgorithmParameters.DEScbc", "DES");
		put("Alg.Alias.AlgorithmParameters.DESofb", "DES");
		put("Alg.Alias.AlgorithmParameters.DEScfb", "DES");

		put("AlgorithmParameters.SEED",
		    "com.lordara.provider.crypto.cipher.SEEDParameters");
		put("Alg.Alias.AlgorithmParameters.SEEDecb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDcbc", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDofb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDcfb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDctr", "SEED");

		put("AlgorithmParameters.ARIA",
		    "com.lordara.provider.crypto.cipher.ARIAParameters");
		put("Alg.Alias.AlgorithmParameters.ARIAecb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAcbc", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAofb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAcfb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIActr", "ARIA");

		put("AlgorithmParameters.LEA",
            "com.lordara.provider.crypto.cipher.LEAParameters");
        put("Alg.Alias.AlgorithmParameters.LEAecb", "LEA");
        put("Alg.Alias.AlgorithmParameters.LEAcbc", "LEA");
        put("Alg.Alias.AlgorithmParameters.LEAofb", "LEA");
        put("Alg.Alias.AlgorithmParameters.LEAcfb", "LEA");
        put("Alg.Alias.AlgorithmParameters.LEActr", "LEA");

		put("AlgorithmParameters.DESede",
		    "com.lordara.provider.crypto.cipher.DESedeParameters");
		put("Alg.Alias.AlgorithmParameters.DESedeecb", "DESede");
		put("Alg.Alias.AlgorithmParameters.DESedecbc", "DESede");
		put("Alg.Alias.AlgorithmParameters.DESedeofb", "DESede");
		put("Alg.Alias.AlgorithmParameters.DESedecfb", "DESede");
		put("AlgorithmParameters.RC2",
		    "com.lordara.provider.crypto.cipher.RC2Parameters");
		put("Alg.Alias.AlgorithmParameters.RC2cbc", "RC2");
		put("Alg.Alias.AlgorithmParameters.RC2ofb", "RC2");
		put("Alg.Alias.AlgorithmParameters.RC2cfb", "RC2");
		put("AlgorithmParameters.RC5",
		    "com.lordara.provider.crypto.cipher.RC5Parameters");
		put("Alg.Alias.AlgorithmParameters.RC5cbc", "RC5");
		put("Alg.Alias.AlgorithmParameters.RC5ofb", "RC5");
		put("Alg.Alias.AlgorithmParameters.RC5cfb", "RC5");

		//MAC
		put("Mac.HMACwithHAS160",
		    "com.lordara.provider.crypto.mac.HMACwithHAS160");
		put("Mac.HMACwithSHA1",
		    "com.lordara.provider.crypto.mac.HMACwithSHA1");
		// Maps the JCA standard name HmacSHA1 onto this table's HMACwithSHA1 entry; the HmacSHA*
		// aliases below do the same.
		put("Alg.Alias.Mac.HmacSHA1", "HMACwithSHA1");

		put("Mac.HMACwithMD5",
		     "com.lordara.provider.crypto.mac.HMACwithMD5");
		put("Alg.Alias.Mac.HmacMD5", "HMACwithMD5");

		put("Mac.MACwithDES",
		     "com.lordara.provider.crypto.mac.MACwithDES");
		put("Mac.MACwithDESede",
		    "com.lordara.provider.crypto.mac.MACwithDESede");
		// MACwithTDES is a second name for the MACwithDESede class.
		put("Mac.MACwithTDES",
			"com.lordara.provider.crypto.mac.MACwithDESede");

		put("Mac.PBMAC1", "com.lordara.provider.crypto.mac.PBMAC1");

		// CMP password-based and DH-based MACs (asked for under the name "LordaraPKIX")
		put("Mac.PasswordBasedMac", "com.lordara.provider.pkix.mac.PasswordBasedMac");
		put("Mac.PasswordBasedMacETRI", "com.lordara.provider.pkix.mac.PasswordBasedMacETRI");
		put("Mac.DHBasedMac", "com.lordara.provider.pkix.mac.DHBasedMac");

		//add sha-2series
		put("Mac.HMACwithSHA224",
		    "com.lordara.provider.crypto.mac.HMACwithSHA224");
		put("Alg.Alias.Mac.HmacSHA224", "HMACwithSHA224");
		put("Mac.HMACwithSHA256",
			"com.lordara.provider.crypto.mac.HMACwithSHA256");
		put("Alg.Alias.Mac.HmacSHA256", "HMACwithSHA256");
		put("Mac.HMACwithSHA384",
		    "com.lordara.provider.crypto.mac.HMACwithSHA384");
		put("Alg.Alias.Mac.HmacSHA384", "HMACwithSHA384");
		put("Mac.HMACwithSHA512",
		    "com.lordara.provider.crypto.mac.HMACwithSHA512");
		put("Alg.Alias.Mac.HmacSHA512", "HMACwithSHA512");

		//SIGNATURE
		put("Signature.MD5withRSA",
		    "com.lordara.provider.crypto.rsa.MD5withRSA");
		put("Signature.SHA1withRSA",
			"com.lordara.provider.crypto.rsa.SHA1withRSA");
		put("Signature.NonHashedRSASignature",
			"com.lordara.provider.crypto.rsa.NonHashedRSASignature");

		put("Signature.MD5withDSA",
		     "com.lordara.provider.crypto.dsa.MD5withDSA");
		put("Signature.SHA1withDSA",
		    "com.lordara.provider.crypto.dsa.SHA1withDSA");
		put("Signature.NonHashedDSA",
		     "com.lordara.provider.crypto.dsa.NonHashedDSA");

		put("Signature.SHA1withKCDSA",
		    "com.lordara.provider.crypto.kcdsa.SHA1withKCDSA");
		put("Signature.MD5withKCDSA",
                    "com.lordara.provider.crypto.kcdsa.MD5withKCDSA");
		put("Signature.HAS160withKCDSA",
                    "com.lordara.provider.crypto.kcdsa.HAS160withKCDSA");

                // The KCDSA1 signature names reuse the KCDSA classes; no MD5withKCDSA1 entry is
                // put.
                put("Signature.SHA1withKCDSA1",
                    "com.lordara.provider.crypto.kcdsa.SHA1withKCDSA");
                put("Signature.HAS160withKCDSA1",
                    "com.lordara.provider.crypto.kcdsa.HAS160withKCDSA");

                put("Signature.SHA1withECDSA", "com.lordara.provider.crypto.ecdsa.SHA1withECDSA");
                put("Signature.SHA224withECDSA", "com.lordara.provider.crypto.ecdsa.SHA224withECDSA");
                put("Signature.SHA256withECDSA", "com.lordara.provider.crypto.ecdsa.SHA256withECDSA");
                put("Signature.SHA384withECDSA", "com.lordara.provider.crypto.ecdsa.SHA384withECDSA");
                put("Signature.SHA512withECDSA", "com.lordara.provider.crypto.ecdsa.SHA512withECDSA");
                put("Signature.SM3withECDSA", "com.lordara.provider.crypto.ecdsa.SM3withECDSA");


		// The PSS signatures come in SHA-1 and SHA-256 variants only.
		put("Signature.SHA1withRSAPSS",
		   "com.lordara.provider.crypto.rsa.RSAPSSSignatureSHA1");
		put("Signature.SHA256withRSAPSS",
		     "com.lordara.provider.crypto.rsa.RSAPSSSignatureSHA256");

		put("Signature.SHA1withRSAPKCS1v1_5",
		  "com.lordara.provider.crypto.rsa.RSAPKCS1v15Signature");


		put("Signature.SHA224withKCDSA", "com.lordara.provider.crypto.kcdsa.SHA224withKCDSA");
		put("Signature.SHA256withKCDSA", "com.lordara.provider.crypto.kcdsa.SHA256withKCDSA");
		put("Signature.SHA224withRSA",   "com.lordara.provider.crypto.rsa.SHA224withRSA");
		put("Signature.SHA256withRSA",   "com.lordara.provider.crypto.rsa.SHA256withRSA");
		put("Signature.SHA384withRSA",   "com.lordara.provider.crypto.rsa.SHA384withRSA");
		put("Signature.SHA512withRSA",   "com.lordara.provider.crypto.rsa.SHA512withRSA");

		//PseudoRandomNumberGenerator 등록
		put("SecureRandom.FIPS186-2Appendix3",
		    "com.lordara.provider.crypto.random.FIPS186_2Appendix3");

		// Each SecureRandom name selects a distinct class in the random package.
		put("SecureRandom.X9.17",
		    "com.lordara.provider.crypto.random.X9_17");

		put("SecureRandom.HashDRBG",
		    "com.lordara.provider.crypto.random.HashDRBG");

		put("SecureRandom.HASHDRBGSHA1",
			    "com.lordara.provider.crypto.random.HASHDRBGSHA1");
		put("SecureRandom.HASHDRBGSHA224",
			    "com.lordara.provider.crypto.random.HASHDRBGSHA224");
		put("SecureRandom.HASHDRBGSHA256",
			    "com.lordara.provider.crypto.random.HASHDRBGSHA256");
		put("SecureRandom.HASHDRBGSHA384",
			    "com.lordara.provider.crypto.random.HASHDRBGSHA384");
		put("SecureRandom.HASHDRBGSHA512",
			    "com.lordara.provider.crypto.random.HASHDRBGSHA512");

		//CERTIFICATE
		//X509, V3 CERTFY.
		put("CertificateFactory.X.509",
		    "com.lordara.x509.X509CertificateFactory");

		// PBE Algorithm
		put("Cipher.PBEWithSHA1AndSeedcbc",
			"com.lordara.vendor.kftc.PBEWithSHA1AndSeedcbc");

		// PBE Algorithm
		put("Cipher.PBEWithSHA1AndSeedcbcKICA",
			"com.lordara.vendor.kica.PBEWithSHA1AndSeedcbc");

		// Password 기반 암호화(PBE)
		put("Cipher.PBEWithMD2AndDES",
			"com.lordara.provider.crypto.cipher.PBEWithMD2AndDES");
		put("Cipher.PBEWithMD5AndDES",
			"com.lordara.provider.crypto.cipher.PBEWithMD5AndDES");
		put("Cipher.PBEWithSHA1AndDES",
			"com.lordara.provider.crypto.cipher.PBEWithSHA1AndDES");
		put("Cipher.PBEWithMD2AndRC2",
			"com.lordara.provider.crypto.cipher.PBEWithMD2AndRC2");
		put("Cipher.PBEWithMD5AndRC2",
			"com.lordara.provider.crypto.cipher.PBEWithMD5AndRC2");
		put("Cipher.PBEWithSHA1AndRC2",
			"com.lordara.provider.crypto.cipher.PBEWithSHA1AndRC2");

		put("Cipher.PBEWithSHAAnd3KeyTripleDES",
				"com.lordara.provider.crypto.cipher.PBEWithSHAAnd3KeyTripleDES");
        put("Cipher.PBEWithSHAAnd2KeyTripleDES",
                "com.lordara.provider.crypto.cipher.PBEWithSHAAnd2KeyTripleDES");
        put("Cipher.PBEWithSHAAnd128BitRC2",
                "com.lordara.provider.crypto.cipher.PBEWithSHAAnd128BitRC2");
        put("Cipher.PBEWithSHAAnd40BitRC2",
                "com.lordara.provider.crypto.cipher.PBEWithSHAAnd40BitRC2");

		// PKCS#5 V2.0
		put("Cipher.PBES2",
			"com.lordara.provider.crypto.cipher.PBES2");


		// PBE key factory 설정
		put("SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES",
			"com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
        // These repeat keys put earlier with identical values; since put replaces the value, the
        // table is unchanged. The same holds for the PBE and PKCS5 puts below.
        put("SecretKeyFactory.PBEWithSHAAnd2KeyTripleDES",
                "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
        put("SecretKeyFactory.PBEWithSHAAnd128BitRC2",
                "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
        put("SecretKeyFactory.PBEWithSHAAnd40BitRC2",
                "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");


	    // Password 기반 엔진 설정
		put("AlgorithmParameters.PBE",
		    "com.lordara.provider.crypto.cipher.PBEParameters");
		put("AlgorithmParameterGenerator.PBE",
		    "com.lordara.provider.crypto.cipher.PBEParameterGenerator");
		put("SecretKeyFactory.PKCS5",
				"com.lordara.provider.crypto.cipher.PKCS5KeyFactory");


		put("AlgorithmParameters.PEOBE",
				"com.lordara.provider.crypto.cipher.PEOBEParameters");
		// The cipher class lives in a vendor package, while its parameters class lives in the
		// cipher package.
		put("Cipher.PEOBEWithSHA1AndSeedcbc",
				"com.lordara.vendor.lordara.PEOBEWithSHA1AndSeedcbc");
	}

    /**
     * Runs under the same class lock as addAsProvider; the nested synchronized call re-enters it.
     */
    public static synchronized void changeMode()
	{
		added = false;
	    addAsProvider(false, false);
	}


	/**
	 * SecureRandom의 Provider가 LordaraProvider가 아니면 KSXRuntimeException을 던진다.
	 * @param r sr
	 */
    public static void checkKSXRandom(SecureRandom r)
    {
        // A null argument skips the check and falls through to the throw.
        if (r != null) {
            Class clazz = r.getProvider().getClass();
            // Loaded lazily on the first non-null call. Class.forName uses this class's loader, so
            // it yields this very class.
            if (providerClass == null) {
                try {
                    providerClass = Class
                        .forName("com.lordara.provider.crypto.LordaraProvider");
                }
                catch (ClassNotFoundException ex) {
                    // A missing class is reported as an Error with the original exception as its
                    // cause, not as a checked exception.
                    NoClassDefFoundError err = new NoClassDefFoundError();
                    err.initCause(ex);
                    throw err;
                }
            }
            // The comparison uses Class identity. A SecureRandom from any other provider, or from
            // a copy of this class loaded by another class loader, fails the check.
            if (clazz == providerClass)
                return;
        }
        throw new KSXRuntimeException("KS X ISO/IEC 24759 \u01e5\ufffd\u063f\ufffd \ufffd\ufffd\ufffd SecurenRandom\ufffd\ufffd \ufffd\ufffd\ufffd\u06b0\ufffd \ufffd\u06bd\ufffd(InitechProvider)\ufffd\ufffd\ufffd\ufffd \u022e\ufffd\ufffd\ufffd\u0574\u03f4\ufffd.");
    }
    /**
     * Package-private and written without synchronization; only checkKSXRandom fills it.
     */
    static Class providerClass;

    /**
     * @see #checkProviderObject(String)
     * @return Provider
     */
    public static java.security.Provider checkProviderObject()
    {
        // Looks up the provider under NAME.
        return checkProviderObject(NAME);
    }

	/**
	 * provider object를 return한다.<br>
	 * 현 상태를 체크하여 add 중이면 ready 로 전환될 때까지 잠시 기다리고,
	 * Provider가 없으면 새로 등록한다.
	 * @param name Provider 이름
	 * @return Provider
	 */
	public static java.security.Provider checkProviderObject(String name)
    {
        // The loop runs while state is stateNone or stateAdding. It ends when state reaches
        // stateReady, after 1000 sleeps of 10 ms (about 10 seconds), or on interrupt. Once any
        // instance has been built by the two-argument constructor, state is ready and the wait is
        // skipped.
        if (state == 0 || state == 1) {
            int chk = 0;
            try {
                while ( true ) {
                    if (state == stateReady ) {
                        break;
                    }
                    // The pre-increment makes the message appear at chk 500 and chk 1000.
                    if (++chk % 500 == 0)
                        System.out.println("[" + state + "]Add Provider waiting......"
                                                + chk);
                    // An interrupt during the sleep ends the wait early, and the catch below
                    // restores the thread's interrupt flag.
                    Thread.sleep(10);
                    // The check follows the sleep, so at most 1000 sleeps occur before the loop
                    // gives up.
                    if (chk >= 1000)
                        break;
                }
            }
            catch (InterruptedException ie) {
                // Restoring the flag lets callers higher up still see the interrupt. Any other
                // exception is ignored, and the lookup goes ahead.
                Thread.currentThread().interrupt();
            }
            catch (Exception ignored) {}
        }
		java.security.Provider p = Security.getProvider(name);
		// A missing provider is (re)installed through registerProvider. Otherwise the provider is
		// marked ready, even if another thread's add timed out above.
		if (p == null)
			p = registerProvider();
        else
            state = stateReady;
		return p;
    }

    // Provider 등록 상태
    private static final int stateNone = 0;
    private static final int stateAdding = 1;
    private static final int stateReady = 2;
    /**
     * Volatile, so the polling loop sees writes made by other threads, including those made
     * outside the class lock.
     */
    private static volatile int state = stateNone;
    /**
     * Read and written only inside the static synchronized methods, which all hold the class lock.
     */
    private static boolean added = false;

	/**
	 * This resolves "type.alg" from the raw provider properties, following "Alg.Alias.type.alg"
	 * entries recursively. For example, ("HmacSHA256", "Mac", p) goes to the alias
	 * "HMACwithSHA256" and then to the class com.lordara.provider.crypto.mac.HMACwithSHA256. Two
	 * aliases that point at each other recurse until the stack overflows.
	 */
	public static final Object getImplementation(String algName, String camCat, java.security.Provider p)
		throws NoSuchAlgorithmException
	{
		// Only the raw property table is read, with no case folding. "sha-1" therefore finds
		// nothing, while "SHA-1" maps to the SHA1 class.
		String imlName = p.getProperty(camCat+"."+algName);

		if (null == imlName) {
			String aliasName = p.getProperty("Alg.Alias."+camCat+"."+algName);

			if (null == aliasName) {
				throw new NoSuchAlgorithmException("No such entry in provider db :" +
												   camCat+"."+algName);
			}
			// For example, ("SEEDcbc", "Cipher", p) misses the direct entry, follows the alias to
			// "SEED/CBC" and recurses, loading Seedcbc.
			return getImplementation(aliasName, camCat, p);
		}

		try {
			// Class.forName uses this class's loader, so implementation classes must be visible to
			// it.
			Class acc = Class.forName(imlName);

			// newInstance needs an accessible no-argument constructor. The returned object is a
			// fresh instance per call.
			return acc.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while loading or constructing, such as a missing class, no accessible
			// constructor or a throwing constructor, is printed and then turned into
			// NoSuchAlgorithmException naming the entry and the class.
			throw new NoSuchAlgorithmException(
				"Failed to load " +camCat+"."+algName+" specified:" +imlName);
		}
	}

	/**
	 * Built from VERSION_DOUBLE, so with VERSION "4.1.13" the string ends in 4.1.
	 */
	public static String getKryptonVersion()
	{
		return "INISAFE Crypto for Java with JCEX Version " + VERSION_DOUBLE;
	}


	/**
	 * 현재 Provider의 Role을 Return 한다.
	 * ADMIN/USER 중 하나인 정수값이다.
	 * @return int
	 */
	public static int getRole()
	{
		// A static value shared by every instance and thread.
		return role;
	}

	/**
	 * Provider가 Prove Mode인지 Return 한다.
	 * @return boolean
	 */
	public static boolean isProvenMode()
	{
		// Exposes the static flag that the two-argument constructor resets.
		return provenMode;
	}

	/**
	 * Provider main
	 * @param args String[]
	 */
	public static void main(String[] args)
	{
		// Output appears only when the com.lordara.crypto.log property was "on" at class load.
		if (isPrint) {
			// With the property off, main prints nothing and returns.
			System.out.println("LordaraProvider in classpath");
			System.out.println(getKryptonVersion());
		}
	}

	/**
	 * isPrint가 설정된 경우 provenMode에 따라 Provider의 Mode 정보를 System.out으로 출력한다.
	 */
	public static void printMode()
	{
		// Both branches return silently when isPrint is false; only the message differs with
		// provenMode.
		if (provenMode) {
			if (!isPrint) return;
			System.out.println("\ufffd\ufffd\u0223\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u0534\u03f4\ufffd!");
		} else {
			if (!isPrint) return;
			System.out.println("\ufffd\ufffd\u0223\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u5c21 \ufffd\u01b4\u0574\u03f4\ufffd!");
		}
	}

	/**
	 * 현재 사용되는 Provider의 Role의 설정한다.
	 * role 값은 0 또는 1 이어야 한다.
	 * @param role role 0 이면 ADMIN 1이면 USER.
	 */
	public static void setRole(int role)
	{
		// For example, setRole(2) throws KSXRuntimeException, leaving role as it was.
		if(!(role==USER || role==ADMIN)){
			throw new KSXRuntimeException("not supported role");
		}
		// The field is assigned without synchronization.
		LordaraProvider.role = role;
	}

	/**
	 * 최소한의 알고리즘만 등록한다.
	 */
	public void registerMinimalAlgorithms()
	{
		//Tools for symmetric algorithms
		registerCipher("SEED",  "Seed");
		// Compared with registerAlgorithms, this set has no MD5, SHA-1, HAS160, DES, 3DES, RC2,
		// RC4, RC5, DH, DSA or ECDSA entries, and SEED and ARIA are its only registerCipher block
		// ciphers.
		registerCipher("ARIA",  "Aria");

		//Keypair generator factories.
		put("Cipher.RSA", "com.lordara.provider.crypto.cipher.RSA");
		// Only RSA and KCDSA key pair generators are put in this set.
		put("KeyPairGenerator.RSA",
		    "com.lordara.provider.crypto.rsa.RSAKeyPairGenerator");
		put("KeyPairGenerator.KCDSA",
		    "com.lordara.provider.crypto.kcdsa.KCDSAKeyPairGenerator");

		put("SecretKeyFactory.HMAC",
		    "com.lordara.provider.crypto.mac.HMACKeyFactory");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA224", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA256", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA384", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA512", "HMAC");

		put("KeyFactory.RSA",
		    "com.lordara.provider.crypto.rsa.RSAKeyFactory");
		put("KeyFactory.KCDSA",
		    "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
		put("KeyFactory.KCDSA1",
		    "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");

		//digest factories

		put("MessageDigest.SHA-224",
            "com.lordara.provider.crypto.md.SHA224");
        // Both spellings are direct entries here too; SHA-224 through SHA-512 and SM3 are the only
        // digests in this set.
        put("MessageDigest.SHA224",
            "com.lordara.provider.crypto.md.SHA224");
        put("MessageDigest.SHA-256",
            "com.lordara.provider.crypto.md.SHA256");
        put("MessageDigest.SHA256",
            "com.lordara.provider.crypto.md.SHA256");
        put("MessageDigest.SHA-384",
            "com.lordara.provider.crypto.md.SHA384");
        put("MessageDigest.SHA384",
            "com.lordara.provider.crypto.md.SHA384");
        put("MessageDigest.SHA-512",
            "com.lordara.provider.crypto.md.SHA512");
        put("MessageDigest.SHA512",
            "com.lordara.provider.crypto.md.SHA512");
		// With no SHA-1 or MD5 digest in this set, digest-based entries here rely on the SHA-2 and
		// SM3 names only.
		put("MessageDigest.SM3",
				"com.lordara.provider.crypto.md.SM3");

		//CP GENERATOR & PARAMS
		put("AlgorithmParameters.KCDSA",
		    "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
		put("AlgorithmParameters.KCDSA1",
			    "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
		put("AlgorithmParameterGenerator.KCDSA",
		    "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");
		put("AlgorithmParameterGenerator.KCDSA1",
			    "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");

		// SEED and ARIA are the only block ciphers here, so only their parameter entries and
		// aliases are put.
		put("AlgorithmParameters.SEED",
		    "com.lordara.provider.crypto.cipher.SEEDParameters");
		put("Alg.Alias.AlgorithmParameters.SEEDecb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDcbc", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDofb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDcfb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDctr", "SEED");

		put("AlgorithmParameters.ARIA",
		    "com.lordara.provider.crypto.cipher.ARIAParameters");
		put("Alg.Alias.AlgorithmParameters.ARIAecb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAcbc", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAofb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAcfb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIActr", "ARIA");

		// The HMAC Mac entries cover SHA-224 to SHA-512 with their HmacSHA* aliases; no SHA-1, MD5
		// or HAS160 MAC is put.
		put("Mac.HMACwithSHA224",
			"com.lordara.provider.crypto.mac.HMACwithSHA224");
		put("Alg.Alias.Mac.HmacSHA224", "HMACwithSHA224");
		put("Mac.HMACwithSHA256",
			"com.lordara.provider.crypto.mac.HMACwithSHA256");
		put("Alg.Alias.Mac.HmacSHA256", "HMACwithSHA256");
		put("Mac.HMACwithSHA384",
			"com.lordara.provider.crypto.mac.HMACwithSHA384");
		put("Alg.Alias.Mac.HmacSHA384", "HMACwithSHA384");
		put("Mac.HMACwithSHA512",
			"com.lordara.provider.crypto.mac.HMACwithSHA512");
		put("Alg.Alias.Mac.HmacSHA512", "HMACwithSHA512");

		//SIGNATURE
		put("Signature.SHA256withRSAPSS",
			"com.lordara.provider.crypto.rsa.RSAPSSSignatureSHA256");

		// The signature names in this set use SHA-224 or SHA-256 only, plus SHA256withRSAPSS
		// above.
		put("Signature.SHA224withKCDSA", "com.lordara.provider.crypto.kcdsa.SHA224withKCDSA");
		put("Signature.SHA256withKCDSA", "com.lordara.provider.crypto.kcdsa.SHA256withKCDSA");
		put("Signature.SHA224withRSA",   "com.lordara.provider.crypto.rsa.SHA224withRSA");
		put("Signature.SHA256withRSA",   "com.lordara.provider.crypto.rsa.SHA256withRSA");

		//PseudoRandomNumberGenerator 등록
		put("SecureRandom.HashDRBG",
		    "com.lordara.provider.crypto.random.HashDRBG");

		// This set has no HASHDRBGSHA1 entry, unlike the full set.
		put("SecureRandom.HASHDRBGSHA224",
			    "com.lordara.provider.crypto.random.HASHDRBGSHA224");
		put("SecureRandom.HASHDRBGSHA256",
			    "com.lordara.provider.crypto.random.HASHDRBGSHA256");
		put("SecureRandom.HASHDRBGSHA384",
			    "com.lordara.provider.crypto.random.HASHDRBGSHA384");
		put("SecureRandom.HASHDRBGSHA512",
			    "com.lordara.provider.crypto.random.HASHDRBGSHA512");

		//CERTIFICATE
		//X509, V3 CERTIFICATE.
		put("CertificateFactory.X.509",
		    "com.lordara.x509.X509CertificateFactory");

		// PBES2, PKCS#5 V2.0
		put("Cipher.PBES2",
				"com.lordara.provider.crypto.cipher.PBES2");

		// The PBE parameters, generator and PKCS5 factory are kept alongside PBES2, while the
		// PBEWith* ciphers from the full set are absent.
		put("AlgorithmParameters.PBE",
		    "com.lordara.provider.crypto.cipher.PBEParameters");
		put("AlgorithmParameterGenerator.PBE",
		    "com.lordara.provider.crypto.cipher.PBEParameterGenerator");
		put("SecretKeyFactory.PKCS5",
				"com.lordara.provider.crypto.cipher.PKCS5KeyFactory");

		put("AlgorithmParameters.PEOBE",
				"com.lordara.provider.crypto.cipher.PEOBEParameters");
		// Kept here together with its PEOBE parameters, so this cipher is available in both sets.
		put("Cipher.PEOBEWithSHA1AndSeedcbc",
				"com.lordara.vendor.lordara.PEOBEWithSHA1AndSeedcbc");
	}
}
