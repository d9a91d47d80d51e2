/*
 * Implements a hash-based deterministic random generator. At instantiation, OS entropy, a nonce
 * and an optional personalization string pass through the inner Hash_df derivation to produce the
 * working value V and the constant C. Each request hashes V and its successive increments into
 * output, then folds V, C, a hash of V and the reseed counter back into V. selectAlgorithm must
 * run before anything else, because it sets the digest, seed length and output length that every
 * later step reads. Reseeding mixes fresh entropy into the old V through the same updateState
 * path, and the *WithInputs methods take caller-supplied entropy instead of the OS source.
 */
package com.lordara.provider.crypto.random;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SecureRandomSpi;
import com.lordara.cryptox.Zeroizable;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.SelfTest;
import com.lordara.provider.crypto.entropy.Entropy;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

public class HashDRBG extends SecureRandomSpi implements Zeroizable{
	
	private String algorithmName;
	/**
	 * Working value V, always seedLength bytes; replaced by a new buffer on every generate, reseed
	 * and zeroize.
	 */
	private transient ByteBuffer stateV;
	/**
	 * Constant C, derived from V in updateState and added to V after each request; it changes only
	 * when the generator is reseeded.
	 */
	private transient ByteBuffer stateC;
	/**
	 * Hash_df helper; it reads the outer digest and seedLength, so selectAlgorithm must already
	 * have set both.
	 */
	private transient HashDerivation derivation;
	private transient MessageDigest digest;

	/**
	 * Once selectAlgorithm runs, this becomes the length cap for entropy, personalization and
	 * additional inputs; those inputs are measured with remaining(), in bytes.
	 */
	private int maxEntropyBits = 536870912;
	/**
	 * Set per digest to half the output length, for example 16 for a 32-byte SHA-256 output;
	 * generateRandom rejects any requested strength above it.
	 */
	private int minEntropy = 0;
	private int seedLength = 0;
	private int outputLength = 0;
	private int entropyLength = 0;
	private int maxEntropyInput = 0;
	private int maxPersonalizationLength = 0;
	private int maxAdditionalLength = 0;
	/**
	 * Upper bound on the number of bytes a single generateRandom call may return.
	 */
	private int maxRequestBytes = 524288; // 2^19

	/**
	 * generateRandom reseeds from the OS source once reseedCounter passes this value.
	 */
	private int reseedInterval = 100000000;
	private boolean predictionResistance = false;
	/**
	 * Passed by nextBytes as the prediction-resistance request; a value of 1 forces a reseed
	 * before every generate.
	 */
	private int requestFlag = 0;
	/**
	 * Set to 1 by updateState and incremented after each generate; it is also added into the new
	 * V.
	 */
	private int reseedCounter = 0;
	private int nonceLength = 0;
	private int requestedStrength = 0;

	private Entropy entropySource = new Entropy();
	private boolean instantiated = false;
	/**
	 * Last digest block produced by hashGen, kept across calls for the continuous test; all zeros
	 * means no block has been seen yet.
	 */
	private byte[] lastBlock = null;

	private String instanceName;
	
	public HashDRBG (){
		super();
	}
	
	/**
	 * Builds the selectAlgorithm key by prefixing the name, so "SHA-256" becomes
	 * "HASHDRBGSHA-256". Instantiates without prediction resistance, passing strength 2 in proven
	 * mode and 0 otherwise.
	 */
	public HashDRBG (String algor){
		synchronized(this){
			if (!("HASHDRBG"+algor).equals(instanceName) || !instantiated)
			{
				instanceName = "HASHDRBG"+algor;
				selectAlgorithm(instanceName);
				requestFlag = 0;
				instantiate(false, minEntropy, null, outputLength, LordaraProvider.isProvenMode() ? 2 : 0);
				instantiated=true;
			}
		}
	}
	
	/**
	 * Here bits is a byte count: generateRandom returns byte[bits], and randoms must hold at least
	 * that many bytes. Because prediction resistance is on and the request flag is 1, each
	 * generate reseeds first.
	 */
	public HashDRBG (String algor, int bits, int strength, byte[] randoms){
		selectAlgorithm(algor);
		instantiate(true, minEntropy, null, outputLength, strength);
		generateRandom(bits, minEntropy, 1, null);
		System.arraycopy(generateRandom(bits, minEntropy, 1, null), 0, randoms, 0, bits);
	}

	/**
	 * requestFlag 1 is only accepted when predictionResistance is true; otherwise generateRandom
	 * returns null and the arraycopy throws NullPointerException.
	 */
	public HashDRBG (String algor, boolean predictionResistance, int bits, int strength, int requestFlag, byte[] randoms){
		selectAlgorithm(algor);
		instantiate(predictionResistance, minEntropy, null, outputLength, strength);
		System.arraycopy(generateRandom(bits, minEntropy, requestFlag, null), 0, randoms, 0, bits);
	}	

	/**
	 * Calls zeroize on the shared Entropy object after each collection; the returned buffer
	 * belongs to the caller.
	 */
	private ByteBuffer collectEntropy(int outLen, int requestedStrength, int minEntropy, int maxEntropy, String algorName, int Flag) {
		ByteBuffer entropybuf = entropySource.entropyCollectionOfOS(outLen, requestedStrength, minEntropy, maxEntropy, algorName, Flag);
		entropySource.zeroize();
		return entropybuf;
	}
	/**
	 * The entropy count requested from the source is nonceLength, which equals outputLength, while
	 * outLen only sizes the seed buffer. entropyLen is not read.
	 */
	protected final String instantiate(boolean predictionResistance, int entropyLen, ByteBuffer personalStr, int outLen, int requestedStrength) {
		try{
			// 		엔트로피로부터 시드값 생성
			// 		entropy size = outlen + nonce size
			//				= outlen + outlen/2
			this.predictionResistance = predictionResistance;
			this.nonceLength = outputLength;
			this.requestedStrength = requestedStrength;
			derivation = new HashDerivation();

			ByteBuffer seed = ByteBuffer.allocate(outLen + (outLen/2));
			seed.put(collectEntropy(nonceLength, this.requestedStrength, minEntropy, maxEntropyInput, algorithmName, 1));
			seed.rewind();
			byte [] entropy = new byte[nonceLength];
			// The first nonceLength bytes become the entropy input and the next nonceLength/2
			// bytes the nonce. With SHA-256 that is 32 and 16 bytes of the 48-byte buffer.
			seed.get(entropy, 0, nonceLength);
			byte [] nonce = new byte[nonceLength/2];
			seed.get(nonce, 0, (nonceLength/2));
			int plenLen = 0;
			// A null personalization string adds nothing to the seed. A string that is too long
			// returns an error message before V and C are touched.
			if (personalStr == null) {
				plenLen = 0;
			}
			else {
				personalStr.rewind();
				plenLen = personalStr.remaining();
				if(plenLen > maxPersonalizationLength) {
					return  "personalization String too long";
				}
			}
			
			// The seed material is entropy || nonce || personalization; updateState derives V and
			// C from it and resets the counter.
			ByteBuffer buf = ByteBuffer.allocate(entropy.length + nonce.length + plenLen);
			if(plenLen == 0) {
				buf.put(entropy);
				buf.put(nonce);
			}
			else {
				buf.put(entropy);
				buf.put(nonce);
				buf.put(personalStr);
			}
			buf.rewind();
			updateState(buf);
			//정보 삭제---
			ByteBuffer buf2 = ByteBuffer.allocate(entropy.length + nonce.length+ plenLen);
			buf2.clear();
			// Overwrites the local entropy copy with zeros once it has been absorbed into the
			// state.
			for(int i=0; i<entropy.length; i++) 
				entropy[i] = 0x0;			
		}catch(Exception e){
			// Any failure, such as a buffer overflow while assembling the seed, is rethrown as
			// KSXRuntimeException.
			throw new KSXRuntimeException("HashDRBG instantiate failed", e);
		}finally {
			derivation.reset();
		}

		return "Success";
	}

	/**
	 * Caller supplies the entropy, nonce and personalization. The plenLen argument only decides
	 * whether personalStr is read; its real length is then taken from remaining(). If entropyLen
	 * or nonceLen is smaller than the matching buffer, the put overflows. Exceptions here are not
	 * wrapped.
	 */
	protected final String instantiateWithInputs(boolean predictionResistance, int entropyLen, ByteBuffer entropyInput, int nonceLen, ByteBuffer nonce, int plenLen, ByteBuffer personalStr) {
		try {
			derivation =  new HashDerivation();
			this.predictionResistance = predictionResistance;
			
			if (plenLen == 0)
			{}
			else {
				personalStr.rewind();
				plenLen = personalStr.remaining();
				if(plenLen > maxPersonalizationLength) {
					return  "personalization String too long";
				}
			}
			
			ByteBuffer seed = ByteBuffer.allocate(entropyLen + nonceLen + plenLen);
			entropyInput.rewind();
			nonce.rewind();
			if(plenLen == 0) {
				seed.put(entropyInput);
				seed.put(nonce);
			}
			else {
				seed.put(entropyInput);
				seed.put(nonce);
				seed.put(personalStr);
			}
			seed.rewind();
			updateState(seed);
			seed.clear();
		}finally {
			derivation.reset();
		}
		return "Success";
	}

	/**
	 * Accepts each digest name with or without a hyphen. An unknown name leaves the digest and
	 * lengths as they were, which is zero on a new object, and only the limits below are updated.
	 */
	protected final void selectAlgorithm(String algor) {
		try {
			if (algor.equals("HASHDRBGSHA1") || algor.equals("HASHDRBGSHA-1")) {
				minEntropy = 10;
				// 55 bytes (440 bits) for SHA-1, SHA-224 and SHA-256, and 111 bytes (888 bits) for
				// the two larger digests.
				seedLength =  55;
				outputLength = 20;
				algorithmName = "SHA1";
				SHA1 mhash = new SHA1();
				this.digest = mhash;
			}
			else if (algor.equals("HASHDRBGSHA224") || algor.equals("HASHDRBGSHA-224")) {
				minEntropy = 14;
				seedLength =  55;
				outputLength = 28;
				algorithmName = "SHA224";
				SHA224 mhash = new SHA224();
				this.digest = mhash;
			}
			else if (algor.equals("HASHDRBGSHA256") || algor.equals("HASHDRBGSHA-256")) {
				minEntropy = 16;
				seedLength =  55;
				outputLength = 32;
				algorithmName = "SHA256";
				SHA256 mhash = new SHA256();
				this.digest = mhash;
			}	
			else	if (algor.equals("HASHDRBGSHA384") || algor.equals("HASHDRBGSHA-384")) {
				minEntropy = 24;
				seedLength =  111;
				outputLength = 48;
				algorithmName = "SHA384";
				SHA384 mhash = new SHA384();
				this.digest = mhash;
			}
			else	if (algor.equals("HASHDRBGSHA512") || algor.equals("HASHDRBGSHA-512")) {
				minEntropy = 32;
				seedLength =  111;
				outputLength = 64;
				algorithmName = "SHA512";
				SHA512 mhash = new SHA512();
				this.digest = mhash;
			}
			entropyLength = minEntropy;
			maxEntropyInput = maxEntropyBits;
			int halfEntropyLength = entropyLength/2;
			maxPersonalizationLength =  maxEntropyBits;
			maxAdditionalLength = maxEntropyBits;
		}catch(Exception e) {
		}

	}

	/**
	 * Computes V = Hash_df(input) and C = Hash_df(0x00 || V), both seedLength bytes long.
	 */
	protected void updateState(ByteBuffer startValue) {
		//Gen_State_V
		derivation.reset();
		stateV = ByteBuffer.allocate(seedLength);
		stateV.put(derivation.derive(startValue));
		// V must be rewound so that the put below copies all seedLength bytes into the C input.
		stateV.rewind();
		//Gen_State_C
		derivation.reset();
		ByteBuffer stateC_ = ByteBuffer.allocate(seedLength + 1);
		stateC_.put((byte)0x0).put(stateV);
		stateC = ByteBuffer.allocate(seedLength);
		stateC.put(derivation.derive(stateC_));
		reseedCounter =1;
	}

	@Override
	protected void fillRandomBytes(byte[] bytes) {
		nextBytes(bytes);
	}

	/**
	 * Returns null instead of throwing when nextBytes fails, for example when two outputs match or
	 * SHA-1 is refused.
	 */
	@Override
	protected byte[] generateSeed(int numBytes) {
		byte [] ret = new byte[numBytes];
		try {
			nextBytes(ret);
		}catch(Exception e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * bits is a byte count. The method returns null when the request is too large, when the
	 * strength exceeds minEntropy, or when flag 1 is given without prediction resistance.
	 */
	protected synchronized byte[] generateRandom(int bits, int securityStrength, int requestFlag, ByteBuffer additionalInput) {
		byte[] returnedBits = null;
		if(bits > (this.maxRequestBytes)) {
			System.out.println("Too many bytes requested(>= 2^19bits).");
			return null;
		}
		
		byte[] returnedBits_ = new byte[bits];
		returnedBits = returnedBits_;
		if(securityStrength > minEntropy) {
			System.out.println("Invalid requested security strength");
			return null;
		}
		if(requestFlag == 1 && predictionResistance != true) {
			System.out.println("Prediction Resistance capability not instantiated");
			return null;
		}
		try {
			if(reseedCounter > reseedInterval || requestFlag == 1) {
				if (!"Success".equals(reseed(additionalInput))) {
					return null;
				}
				// A reseed has already mixed the additional input into the state, so it is dropped
				// here and not applied a second time.
				additionalInput = null;
			}
			// All state arithmetic is modulo 2^(seedLength*8), for example 2^440 for a 55-byte
			// seed, so V stays at a fixed width.
			BigInteger defaultmod = BigInteger.valueOf(2).pow(this.seedLength*8); 
			
			if (additionalInput != null) {
				additionalInput.rewind();
				int adlen = additionalInput.remaining();
				if (adlen > this.maxAdditionalLength) {
					System.out.println("[GenerateDRBG] Additional InputLen is too long Size.");
				}
				// With additional input, V = (V + Hash(0x02 || V || input)) mod 2^seedlen.
				ByteBuffer w = ByteBuffer.allocate(this.seedLength + 1 + adlen); //w 인풋 생성
				w.put((byte)0x02);
				stateV.rewind();
				w.put(stateV);
				w.put(additionalInput);
				byte[] hashValue =  digest.digest(w.array());
				BigInteger uplusw = new BigInteger(1, stateV.array()).add(new BigInteger(1, hashValue)).remainder(defaultmod);
				stateV = ByteBuffer.allocate(seedLength);
				stateV.rewind();
				// BigInteger.toByteArray prepends a zero sign byte when the top bit is set,
				// producing seedLength+1 bytes, so index 0 is skipped. Shorter results are
				// left-padded with zeros so that V keeps exactly seedLength bytes.
				if (uplusw.toByteArray().length > seedLength) {
					stateV.put(uplusw.toByteArray(), 1, seedLength);
				}else if (uplusw.toByteArray().length== seedLength){
					stateV.put(uplusw.toByteArray(), 0, seedLength);
				}
				else if (uplusw.toByteArray().length < seedLength) {
					int padlength= seedLength - uplusw.toByteArray().length;
					for(int i=0; i<padlength; i++) {
						stateV.put((byte)0x00);	
					}
					stateV.put(uplusw.toByteArray(), 0, seedLength-padlength);
				}
			}

			// hashGen reads a copy of V, so V is still the pre-output value for the update below.
			returnedBits = hashGen(bits, stateV, defaultmod);
			
			// Sets V = (V + Hash(0x03 || V) + C + reseedCounter) mod 2^seedlen. Adding the counter
			// makes successive states differ even when C is unchanged.
			ByteBuffer paddedh = ByteBuffer.allocate(seedLength + 1);
			stateV.rewind();
			paddedh.put((byte)0x03).put(stateV);
			byte[] paddedh_ = digest.digest(paddedh.array());
			stateV.rewind();
			stateC.rewind();
			BigInteger A = new BigInteger(1, stateV.array());
			BigInteger B = new BigInteger(1, paddedh_);
			BigInteger C = new BigInteger(1, stateC.array());
			BigInteger D = BigInteger.valueOf(reseedCounter);
			BigInteger uABCD = A.add(B).add(C).add(D).remainder(defaultmod);
			
			stateV = ByteBuffer.allocate(seedLength);
			stateV.rewind();
			if (uABCD.toByteArray().length > seedLength) {
				stateV.put(uABCD.toByteArray(), 1, seedLength);
			}else if (uABCD.toByteArray().length== seedLength){
				stateV.put(uABCD.toByteArray(), 0, seedLength);
			}
			else if (uABCD.toByteArray().length < seedLength) {
				int padlength= seedLength - uABCD.toByteArray().length;
				for(int i=0; i<padlength; i++) {
					stateV.put((byte)0x00);	
				}
				stateV.put(uABCD.toByteArray(), 0, seedLength-padlength);
			}
			
			reseedCounter+=1;
		}catch(Exception e) {
		}
		return returnedBits;
	}
	/**
	 * Produces m = ceil(bits/outputLength) blocks and truncates. For example, 100 bytes with
	 * SHA-256 needs 4 blocks, 128 bytes are hashed and the first 100 are returned.
	 */
	protected byte[] hashGen(int bits, ByteBuffer V, BigInteger mod) {
		byte[] zeroBlock = new byte[outputLength];
		byte[] result = null;
		try {
			if(lastBlock==null)
				lastBlock =  new byte[outputLength];
			else if (lastBlock.length!= outputLength)
				lastBlock = new byte[outputLength];
			int m = (int) Math.ceil((float)bits/outputLength);
			
			ByteBuffer temp1 = ByteBuffer.allocate(outputLength * m);
			ByteBuffer temp = ByteBuffer.allocate(seedLength); 
			V.rewind();
			// Works on a copy, so incrementing the counter value does not alter the caller's V.
			temp.put(V);
			for(int i=0; i<m; i++) {
				temp.rewind();
				byte[] data = digest.digest(temp.array());

				// continuous test: a fresh (all-zero) last block is not compared
				if(Arrays.equals(lastBlock, zeroBlock)) {
					System.arraycopy(data, 0, lastBlock, 0, data.length);
				}else {
					if(Arrays.equals(data, lastBlock)) {
						throw new KSXRuntimeException(" drbg condition test error");
					}
					System.arraycopy(data, 0, lastBlock, 0, data.length);
				}
				temp1.put(data);
				
				// The next block hashes V+1, then V+2, and so on, wrapping modulo 2^seedlen and
				// padded back to seedLength bytes as in generateRandom.
				BigInteger mplus1 = ((new BigInteger(1, temp.array())).add(BigInteger.ONE)).remainder(mod);
				temp = ByteBuffer.allocate(seedLength);
				temp.rewind();
				if (mplus1.toByteArray().length > seedLength) {
					temp.put(mplus1.toByteArray(), 1, seedLength);
				}else if (mplus1.toByteArray().length== seedLength){
					temp.put(mplus1.toByteArray(), 0, seedLength);
				}
				else if (mplus1.toByteArray().length < seedLength) {
					int padlength= seedLength - mplus1.toByteArray().length;
					for(int j=0; j<padlength; j++) {
						temp.put((byte)0x00);	
					}
					temp.put(mplus1.toByteArray(), 0, seedLength-padlength);
				}
			}
			result = new byte[bits];
			temp1.rewind();
			temp1.get(result, 0, bits);
		}catch(Exception e) {
		}
		return result;
	}
	/**
	 * Always returns outputLength bytes. Before generating, it reseeds from the caller's entropy
	 * once reseedCounter exceeds outputLength (32 for SHA-256) or whenever prediction resistance
	 * is on. Exceptions propagate to the caller.
	 */
	protected byte[] generateWithAdditional(ByteBuffer entropy, ByteBuffer additionalInput) {
		byte[] returned = null;
		byte[] returnedBits_ = new byte[outputLength];
		returned = returnedBits_;
		
		if(reseedCounter > (this.outputLength) || predictionResistance == true) {
			reseedWithInputs(entropy, additionalInput);
			additionalInput = null;
		}
		// V is rewound here so that the put into w below copies all of its bytes.
		stateV.rewind();
		stateC.rewind();
		BigInteger defaultmod = BigInteger.valueOf(2).pow(this.seedLength*8);
		if (additionalInput != null) {
			additionalInput.rewind();
			int adlen = additionalInput.remaining();
			if (adlen > this.maxAdditionalLength) {
				System.out.println("[GenerateDRBG] Additional InputLen is too long Size.");
			}
			ByteBuffer w = ByteBuffer.allocate(this.seedLength + 1 + adlen);
			
			w.put((byte)0x02);
			w.put(stateV);
			w.put(additionalInput);
			w.rewind();
			byte[] hash =  digest.digest(w.array());
			
			BigInteger uplusw = new BigInteger(1, stateV.array()).add(new BigInteger(1, hash)).remainder(defaultmod);
			stateV = ByteBuffer.allocate(seedLength);
			stateV.rewind();
			if (uplusw.toByteArray().length > seedLength) {
				stateV.put(uplusw.toByteArray(), 1, seedLength);
			}else if (uplusw.toByteArray().length== seedLength){
				stateV.put(uplusw.toByteArray(), 0, seedLength);
			}
			else if (uplusw.toByteArray().length < seedLength) {
				int padlength= seedLength - uplusw.toByteArray().length;
				for(int i=0; i<padlength; i++) {
					stateV.put((byte)0x00);	
				}
				stateV.put(uplusw.toByteArray(), 0, seedLength-padlength);
			}
		}
		returned = hashGen(outputLength, stateV, defaultmod);
		
		ByteBuffer paddedh = ByteBuffer.allocate(seedLength + 1);
		stateV.rewind();
		paddedh.put((byte)0x03).put(stateV);
		byte[] paddedh_ = digest.digest(paddedh.array());
		stateV.rewind();
		stateC.rewind();
		BigInteger A = new BigInteger(1, stateV.array());
		BigInteger B = new BigInteger(1, paddedh_);
		BigInteger C = new BigInteger(1, stateC.array());
		BigInteger D = BigInteger.valueOf(reseedCounter);
		BigInteger uABCD = A.add(B).add(C).add(D).remainder(defaultmod);
		stateV = ByteBuffer.allocate(seedLength);
		stateV.rewind();
		if (uABCD.toByteArray().length > seedLength) {
			stateV.put(uABCD.toByteArray(), 1, seedLength);
		}else if (uABCD.toByteArray().length== seedLength){
			stateV.put(uABCD.toByteArray(), 0, seedLength);
		}
		else if (uABCD.toByteArray().length < seedLength) {
			int padlength= seedLength - uABCD.toByteArray().length;
			for(int i=0; i<padlength; i++) {
				stateV.put((byte)0x00);	
			}
			stateV.put(uABCD.toByteArray(), 0, seedLength-padlength);
		}

		reseedCounter+=1;
		return returned;

	}

	/**
	 * Reseed seed material is 0x01 || V || fresh entropy || additional input. The method reports
	 * an error as a returned string instead of throwing.
	 */
	protected final String reseed(ByteBuffer additionalInput) {

		try {
			int entropyLen=0;
			if (additionalInput != null) {
				additionalInput.rewind();
				entropyLen = additionalInput.remaining();
				if (additionalInput.remaining() > maxAdditionalLength){
					return "The additional_input too long.";
				}
			}
			
			// Draws nonceLength fresh bytes from the OS source, the same amount used at
			// instantiation.
			ByteBuffer seed = ByteBuffer.allocate(nonceLength);
			seed.put(collectEntropy(nonceLength, requestedStrength, minEntropy, maxEntropyInput, algorithmName, 0));
			seed.rewind();
			ByteBuffer seedmaterial = ByteBuffer.allocate(1+ seedLength+seed.remaining() + entropyLen);
			if (entropyLen==0)
				seedmaterial.put((byte)0x01).put(stateV.array()).put(seed);
			else
				seedmaterial.put((byte)0x01).put(stateV.array()).put(seed).put(additionalInput);
			updateState(seedmaterial);
			reseedCounter=1;
		}catch(Exception e) {
			return "Entropy collection failed.";
		}
		return "Success";
	}

	/**
	 * Null and zero-length inputs are treated alike. The four branches below cover each
	 * combination of present and absent entropy and additional input, and exactly one of them
	 * runs.
	 */
	protected final String reseedWithInputs(ByteBuffer entropyInput, ByteBuffer additionalInput) {
		int entLen=0;
		int adLen=0;
		ByteBuffer seedmaterial;

		if (entropyInput != null) {
			entropyInput.rewind();
			entLen = entropyInput.remaining();
			if (entLen > maxEntropyInput){
				return "The entropy_input too long.";
			}
		}
		if (additionalInput != null) {
			additionalInput.rewind();
			adLen = additionalInput.remaining();
			if (adLen > maxAdditionalLength){
				return "The additional_input too long.";
			}
		}
		seedmaterial = ByteBuffer.allocate(1+seedLength+entLen + adLen);
		if(entLen==0&&adLen!=0)
			seedmaterial.put((byte)0x01).put(stateV.array()).put(additionalInput);
		if(entLen!=0&&adLen==0)
			seedmaterial.put((byte)0x01).put(stateV.array()).put(entropyInput);
		if(entLen!=0&&adLen!=0)
			seedmaterial.put((byte)0x01).put(stateV.array()).put(entropyInput).put(additionalInput);
		if(entLen==0&&adLen==0)
			seedmaterial.put((byte)0x01).put(stateV.array());
		updateState(seedmaterial);
		reseedCounter=1;
		return "Success";

	}
	
	/**
	 * Caller seeds are ignored; the state changes only through instantiate and reseed.
	 */
	@Override
	protected void setSeed(byte [] seed)
	{}

	public void nextBytes(byte[] bytes) {
		// While SelfTest reports state 3, an instance built on SHA1 refuses to produce output.
		if(SelfTest.getState() == 3 && algorithmName.equals("SHA1")) {
			throw new KSXRuntimeException("do not supported hashDRBG SHA1");
		}
		nextBytes(bytes, 0, bytes.length);
	}

	/**
	 * Generates two outputs and throws if they match; only the first is copied into bytes, which
	 * must have room from offset for length bytes. Both calls advance the state.
	 */
	public void nextBytes(byte[] bytes, int offset, int length) {

		synchronized(this) {
			int len = length;
			byte[] output = generateRandom(len, minEntropy, requestFlag, null);

			if(Arrays.equals(output, generateRandom(len, minEntropy, requestFlag, null))) {
				throw new KSXRuntimeException("Random value is equal with previous random");
			}
			System.arraycopy(output, 0, bytes, offset, length);
		}

	}
	/**
	 * Leaves zero-length V and C, so the instance has to be instantiated again before further use.
	 */
	public final void unInstantiateHashDRBG() {
		this.zeroize();
		stateV = ByteBuffer.allocate(0);
		stateC = ByteBuffer.allocate(0);
		
		reseedCounter = 0;
		
	}
	/**
	 * Replaces V and C with new all-zero buffers of seedLength and clears the counter; the
	 * previous buffers are dropped, not overwritten.
	 */
	@Override
	public final void zeroize() {
		stateV = ByteBuffer.allocate(seedLength);
		stateC = ByteBuffer.allocate(seedLength);
		reseedCounter = 0;

	}
	/**
	 * Hash_df derivation bound to the enclosing generator; reset does no work.
	 */
	private class HashDerivation {

		private HashDerivation() {
			this.reset();
		}
		public void reset() {}
		// Hash_df: each block is Hash(counter || no_of_bits_to_return || input)
		public ByteBuffer derive(ByteBuffer bufInput) {
			// Builds seedLength bytes from hashLen-sized blocks and truncates the last one. With
			// seedLength 55 and SHA-256, counters 1 and 2 give 32 + 23 bytes. Each block hashes a
			// one-byte counter, the 4-byte big-endian bit length (440) and the input.
			int byteLength = seedLength;
			int hashLen = digest.getDigestLength();
			ByteBuffer buffer = ByteBuffer.allocate(byteLength);
			bufInput.rewind();
			ByteBuffer generated = ByteBuffer.allocate(bufInput.remaining() + 1 + 4);
			int count = 1;   
			while(buffer.hasRemaining()) {
				bufInput.rewind();
				int digestLen = Math.min(buffer.remaining(), hashLen);
				generated.put((byte)(count)).putInt(seedLength * 8).put(bufInput);
				buffer.put(digest.digest(generated.array()), 0, digestLen);
				// Rewinding lets the next round overwrite the same bytes in place; bufInput is
				// rewound at the top of each round so that it is copied in full again.
				generated.rewind();
				count++;
			}
			return (ByteBuffer)buffer.rewind();

		}

	}
}
