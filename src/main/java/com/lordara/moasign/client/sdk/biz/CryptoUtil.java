package com.lordara.moasign.client.sdk.biz;

import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.crypto.INISignature;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.pki.util.Base64Util;
import com.lordara.pki.util.Hex;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.IOException;
import java.security.PrivateKey;

public class CryptoUtil 
{	
	public static final String ENC_ALGORITHM = "SEED/CBC/PKCS5Padding";

	/**
	* 대칭키 암호화
	*
	* @param symm_key : Symmectric Key value (byte[])
	* @param iv : Initializing Vector (byte[])
	* @param buf : Text buffer to be encrypted (byte[])
	* @return buf 에 대한 암호화된 결과(byte[])
	* @exception MoaSignClientSdkException 암호화 작업 중 실패 시 예외발생
	*/
	public byte[] doCipher(byte[] symm_key, byte[] iv, byte[] buf) throws MoaSignClientSdkException
	{
		IniSafeLog.debug("iv: " + Hex.dumpHex(iv));
		IniSafeLog.debug("msg: " + Hex.dumpHex(buf));

		INICipher cipher = new INICipher();
		byte enc_data[] = null;
		try {
			enc_data = cipher.Symmetric_encrypt(symm_key, iv, ENC_ALGORITHM, buf);

			IniSafeLog.debug("enc result: " + Hex.dumpHex(enc_data));

			return enc_data;

		}catch(Exception e) {
			IniSafeLog.error(e.toString(), e);
			String description = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2001);
	    	throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2001, description);
		}
	}

	/**
	* INIMessageDigest를 이용한 hash 작업
	*
	* @param data : hash 작업을 수행할 데이터
	* @param algorithm : hash 작업시 사용할 hash 알고리즘명
	* @return data 에 대한 hash 결과(byte [])
	* @throws MoaSignClientSdkException hash 작업 중 실패하였을 경우 발생 Exception
	*/
	public byte[] doHash(byte[] data, String algorithm)
	{		
		try {
			IniSafeLog.debug("data: " + Hex.dumpHex(data));
			IniSafeLog.debug("alg: " + algorithm);

			INIMessageDigest md = new INIMessageDigest();
			byte result[] = null;

			try {
				result = md.doDigest(data, algorithm);

				IniSafeLog.debug("hash result: " + Hex.dumpHex(result));

				return result;

			} catch (Exception e) {
				IniSafeLog.error(e.toString(), e);
				String description = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2003);
		    	throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2003, description);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	* Base64 nonce 에서 얻은 키(앞 16바이트)와 IV(뒤 16바이트)로 데이터를 암호화
	*
	* @param encrypted_nonce Base64로 인코딩된 키와 IV
	* @param sdu_data 암호화할 데이터
	* @return 암호화 결과(byte[])
	* @exception MoaSignClientSdkException nonce 디코딩 또는 암호화 작업 중 실패하였을 경우 발생 Exception
	*/
	public byte[] encryptWithNonce(String encrypted_nonce, byte[] sdu_data) throws MoaSignClientSdkException
	{
		IniSafeLog.debug("CryptoUtil", "msg: " + Hex.dumpHex(sdu_data));

		byte enc_data[] = null;
		try {
			byte key[] = new byte[16];
			byte iv[] = new byte[16];

			byte nonce[] = encrypted_nonce.getBytes();
			nonce = Base64Util.decode(nonce);

			System.arraycopy(nonce, 0, key, 0, 16);
			System.arraycopy(nonce, 16, iv, 0, 16);

			INICipher cipher = new INICipher();
			enc_data = cipher.Symmetric_encrypt(key, iv, ENC_ALGORITHM, sdu_data);

			return enc_data;

		} catch (IOException e) {
			IniSafeLog.error(e.toString(), e);
			String description = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000);
	    	throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, description);

		}catch(Exception e) {
			IniSafeLog.error(e.toString(), e);
			String description = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2001);
	    	throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2001, description);
		}
	}

	/**
	* Nonce 값에 대한 서명값 생성
	*
	* @param withNonce Base64로 인코딩된 nonce
	* @param pri_key 서명에 사용할 개인키
	* @param sign_algorithm 서명 알고리즘명
	* @return 서명 결과(byte[])
	* @exception MoaSignClientSdkException nonce 디코딩 또는 서명 작업 중 실패하였을 경우 발생 Exception
	*/
	public byte[] signNonceWithPrivateKey(String withNonce, PrivateKey pri_key, String sign_algorithm) throws MoaSignClientSdkException
	{
		IniSafeLog.debug("CryptoUtil", "nonce: " + withNonce);
		IniSafeLog.debug("CryptoUtil", "alg: " + sign_algorithm);

		INISignature signer = new INISignature();
		byte result[] = null;

		try {
			byte nonce[] = withNonce.getBytes();

			nonce = Base64Util.decode(nonce);
			result = signer.doSign(pri_key, nonce, sign_algorithm);

			IniSafeLog.debug("signature result: " + Hex.dumpHex(result));

			return result;

		}catch (IOException e) {
			IniSafeLog.error(e.toString(), e);
			String description = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2000);
	    	throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2000, description);

		} catch (Exception e) {
			IniSafeLog.error(e.toString(), e);
			String description = MoaSignClientSdkException.errorMsgMap.get(MoaSignClientSdkException.BIZ_2002);
	    	throw new MoaSignClientSdkException(e, MoaSignClientSdkException.BIZ_2002, description);
		}

	}

	// 검사 예외를 throws 선언 없이 그대로 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
