/*
 * Produces random byte arrays of a requested length. The shorter overloads supply defaults (16
 * bytes, "SHA1", LordaraProvider.NAME) and each delegates to the four-argument method. That method
 * picks a generator by provider version. For 4.1 it builds a HashDRBG by reflection from the
 * algorithm name and fills the array with nextBytes. Otherwise it draws from the provider's
 * "FIPS186-2Appendix3" SecureRandom, seeded from a platform SecureRandom, and logs failures
 * through INISAFECore.CoreLogger before rethrowing.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Random;

/**<p>
 * INISecureRandom 
 * </p><p>
 * com.lordara.core.crypto 
 * </p>
 */
public class INISecureRandom extends CryptoVerification{
	
	/**
	 * Defaults: 16 bytes, "SHA1", and LordaraProvider.NAME.
	 */
	public byte[] doSecureRandom() throws Exception {
		return doSecureRandom("SHA1");
	}//End doSecureRandom Method

	public byte[] doSecureRandom(int size) throws Exception {
		return doSecureRandom(size, "SHA1", LordaraProvider.NAME);
	}//End doSecureRandom Method
	
	public byte[] doSecureRandom(int size, String algorithm) throws Exception {
		return doSecureRandom(size, algorithm, LordaraProvider.NAME);
	}//End doSecureRandom Method

	public byte[] doSecureRandom(int size, String algorithm, String provider) throws Exception {
		byte[] returnvalue = null;

		// algorithm selects the generator only in this branch and provider is unused here; in the
		// other branch algorithm appears only in the error log.
		if(LordaraProvider.VERSION_DOUBLE == 4.1){
			returnvalue = new byte[size];
			Class cls = null;
        	// Reflection failures in this branch are not caught and reach the caller as thrown.
        	cls = Class.forName("com.lordara.provider.crypto.random.HashDRBG");
        	Class[] argType = new Class[1];
			argType[0] =  String.class;
			Constructor constructor = cls.getConstructor(argType);
			Object[] argArr = new Object[1];
			argArr[0] = algorithm;
			Object hashDRBGInstance = constructor.newInstance(argArr);

			argType = new Class[3];
			argType[0] = byte[].class;
			argType[1] = Integer.TYPE;
			argType[2] = Integer.TYPE;

			Method method = cls.getMethod("nextBytes", argType);

			argArr = new Object[3];
			// nextBytes(bytes, 0, size) fills returnvalue in place, so the invoke result is
			// discarded; e.g. size 16 fills all 16 bytes.
			argArr[0] = returnvalue;
			argArr[1] = Integer.valueOf("0");
			argArr[2] = Integer.valueOf(String.valueOf(size));

			method.invoke(hashDRBGInstance, argArr);
		}else{
			try {
				// Sixty bytes from a default SecureRandom seed the provider generator before any
				// output is drawn from it.
				byte[] seedBytes = new byte[60];
				//SecureRandom을 사용한다.
				SecureRandom random = SecureRandom.getInstance("FIPS186-2Appendix3",provider);
				Random generator = null;

				generator = new SecureRandom();
				generator.nextBytes(seedBytes);
				random.setSeed(seedBytes);

				// A negative size throws here and ends in the generic catch, which leaves the
				// caller a plain Exception.
				returnvalue = new byte[size];
				random.nextBytes(returnvalue);

			}catch(NoSuchProviderException nspe){
				// The log line appears only after setCoreLogger has been called; the rethrown
				// exception names the provider but does not carry the original cause.
				INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다. (provider: " + provider + ")");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
				throw new NoSuchProviderException("No such provider: " + provider);
			}catch(NoSuchAlgorithmException nsae){
				INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 알고리즘 입니다. (알고리즘: "+algorithm+")");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, nsae);
				throw new NoSuchAlgorithmException("No such algorithm: "+algorithm);
			}catch(Exception e){
				INISAFECore.CoreLogger(INISAFECore.ERROR, "지정한 크기 만큼의 SecureRandom 생성 중 오류가 발생했습니다. " +
						"size=["+size+"], alg=["+algorithm+"], provider=["+provider+"]");


				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				throw new Exception();
			}
		}
		return returnvalue;
	}//End doSecureRandom Method

	public byte[] doSecureRandom(String algorithm) throws Exception {
		return doSecureRandom(16, algorithm, LordaraProvider.NAME);
	}//End doSecureRandom Method
	
}//End INISecureRandom Class
