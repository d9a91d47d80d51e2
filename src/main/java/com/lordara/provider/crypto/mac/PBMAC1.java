/*
 * Password-based MAC. initImpl derives key bytes from a PBEKey with PBKDF2, turns them into a
 * provider secret key for the named MAC algorithm, and creates and initializes an inner Mac. Every
 * other method then delegates to that Mac, which stays null until initImpl succeeds, so they need
 * it to run first.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.Mac;
import com.lordara.cryptox.MacSpi;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.PBMAC1ParameterSpec;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF2;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

public class PBMAC1 extends MacSpi{
	Mac mac;

	@Override
	protected void updateByte(byte pbData) {
		mac.update(pbData);
	}

	@Override
	protected void initImpl(Key key, AlgorithmParameterSpec params) throws
			InvalidAlgorithmParameterException, InvalidKeyException {
		// Both type checks raise InvalidKeyException, including the one on the parameters.
		if (!(key instanceof PBEKey))
			throw new InvalidKeyException("PBEKey is needed");
		if (!(params instanceof PBMAC1ParameterSpec))
			throw new InvalidKeyException("PBMAC1ParameterSpec is needed");
		PBMAC1ParameterSpec p = (PBMAC1ParameterSpec)params;
		PBEParameterSpec keygen = p.getPBEParameterSpec();
		AlgorithmParameterSpec macParam = p.getMacParameterSpec();
		int dkLen = p.getDkLen();
		String macAlg = p.getAlgorithm();
		try{
			byte[] keyData = new PBKDF2((PBEKey)key, keygen, dkLen).process();

			SecretKeySpec skc = new SecretKeySpec(keyData, macAlg);
			// The raw bytes pass through the provider's key factory for macAlg, so that algorithm
			// needs both a key factory and a Mac in the provider.
			SecretKey keyC = SecretKeyFactory.getInstance(macAlg, LordaraProvider.NAME).generateSecret(skc);
			mac = Mac.getInstance(macAlg, LordaraProvider.NAME);
			// A null MAC parameter spec selects the plain init.
			if (macParam == null)
				mac.init(keyC);
			else
				mac.init(keyC, macParam);
		}catch(NoSuchAlgorithmException ne){
			throw new InvalidAlgorithmParameterException(ne.toString());
		}catch(NoSuchProviderException pe){
			throw new InvalidAlgorithmParameterException(pe.toString());
		}catch(InvalidKeySpecException ie){
			throw new InvalidAlgorithmParameterException(ie.toString());
		}
	}

	@Override
	protected void updateBytes(byte[] pbData, int offset, int length) {
		mac.update(pbData, offset, length);
	}

	@Override
	protected byte[] doFinalImpl() {
		return mac.doFinal();
	}

	@Override
	protected int getMacLengthImpl() {
		return mac.getMacLength();
	}

	@Override
	protected void resetImpl() {
		mac.reset();
	}
}
