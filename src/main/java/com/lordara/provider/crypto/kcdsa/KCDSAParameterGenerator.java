/*
 * Generates KCDSA domain parameters where p = 2·j·q + 1, with j and q prime. generatePandQ draws a
 * random seed and derives an odd prime j from it through KCDSAUtility.PRNG. It then appends
 * successive counters to the seed until the derived q and the resulting p are both prime, and
 * generateGenerator picks g from p and j. engineGenerateParameters runs these in that order, packs
 * p, q, g, j, the seed, the counter and the digest name into a KCDSAParameterSpec, and then clears
 * the working fields.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.KCDSAGenParameterSpec;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class KCDSAParameterGenerator extends AlgorithmParameterGeneratorSpi {
	MessageDigest digest = null;
	int pSize = 2048;
	int qSize = 256;

	public KCDSAParameterGenerator() {
		try {
			digest = MessageDigest.getInstance("SHA256", LordaraProvider.NAME);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public KCDSAParameterGenerator(String hashName){
		try{
			digest= MessageDigest.getInstance(hashName, LordaraProvider.NAME);
		}catch(Exception e){
			throw new RuntimeException(e.getMessage());
		}
	}

	// generated values; doubleJ holds 2 * j, the exponent used for the generator
	BigInteger p, q, g, j, doubleJ;
	byte[] sd;
	int counter;
	SecureRandom random;
	static BigInteger one = BigInteger.valueOf(1L);
	static BigInteger two = BigInteger.valueOf(2L);

	private BigInteger generateGenerator() {
		// The random base is one byte shorter than p, for example 255 bytes for a 2048-bit p, so
		// it lies below p. Because p - 1 = 2jq, raising it to 2j gives an element whose order
		// divides q, and results equal to 1 are redrawn.
		byte[] buf = new byte[pSize/8-1];
		do {
			random.nextBytes(buf);
			g = new BigInteger(1, buf);
			g = g.modPow(doubleJ, p);
		} while (g.equals(one));

		return g;
	}

	@Override
	protected AlgorithmParameters engineGenerateParameters() {
		try {
			digest.reset();
			generatePandQ();
			generateGenerator();
			KCDSAParameterSpec spec = new KCDSAParameterSpec(p, q, g, j, sd, counter,digest.getAlgorithm());
			// clear generated value
			p = null; j = null; g = null; q = null; sd = null; counter = -1;
			AlgorithmParameters params = AlgorithmParameters.getInstance("KCDSA");
			params.init(spec);
			return params;
		} catch (Exception e) {
			throw new RuntimeException("Failed to generate KCDSA parameters");
		}
	}

	@Override
	protected void engineInit(int size, SecureRandom random) {
		// 1024-bit p uses a 160-bit q, any other size uses 2048/256
		int len = (size+7)>>>3;
		if ((len*8) != 1024) {
			pSize = 2048;
			qSize = 256;
		} else {
			pSize = 1024;
			qSize = 160;
		}

		this.random = random;
	}

	@Override
	protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)throws InvalidAlgorithmParameterException {
		KCDSAGenParameterSpec spec;

		if (!(params instanceof KCDSAGenParameterSpec)){
			throw new InvalidAlgorithmParameterException("inappropriate parameter specification");
		}

		spec = (KCDSAGenParameterSpec)params;
		this.pSize = spec.getPsize();
		this.qSize = spec.getQsize();
		String hashAlg  = spec.getHashAlg();
		if(hashAlg != null){
			try{
				digest = MessageDigest.getInstance(hashAlg, LordaraProvider.NAME);
			}catch(Exception e){
				throw new RuntimeException(e.getMessage());
			}
		}
		this.random = random;
	}

	public void generatePandQ() throws DigestException {
		if (random == null) random = new SecureRandom();

		int Pbits = pSize, Qbits = qSize;
		sd = new byte[Qbits/8];
		byte[] ms = new byte[(Pbits-Qbits)/8];
		byte[] qBytes= new byte[Qbits/8];
		byte[] input= new byte[sd.length+4];
		int n=input.length-4;
		int i =0;
		boolean searching = true;

		while(searching){
			random.nextBytes(sd);
			KCDSAUtility.PRNG(sd,ms,Pbits-qSize-4,digest);
			// Forcing the top and bottom bits makes j odd with exactly pSize - qSize bits before
			// the primality test, which is 1792 bits for 2048/256.
			ms[0] |= 0x80;
			ms[ms.length-1] |= 0x01;
			j = new BigInteger(1, ms);

			if(j.isProbablePrime(40)){
				doubleJ = j.multiply(two);
				i=0;
				// Counters run from 1 to 2^24 - 1. If none yields prime q and p, the outer loop
				// draws a new seed and a new j.
				while(++i < 16777216){
					byte rawCount[] = BigInteger.valueOf(i).toByteArray();
					byte paddedCount[] = new byte[4];
					// The counter is right-aligned into 4 big-endian bytes, so 1 becomes 00 00 00
					// 01. Values below 2^24 give at most 4 bytes from toByteArray, so the copy
					// fits.
					System.arraycopy(rawCount, 0, paddedCount, paddedCount.length - rawCount.length, rawCount.length);
					input = new byte[sd.length+paddedCount.length];
					System.arraycopy(sd,0,input,0,sd.length);
					System.arraycopy(paddedCount,0,input,sd.length,paddedCount.length);

					KCDSAUtility.PRNG(input,qBytes,qSize,digest);

					// force the top and lowest bits to 1
					qBytes[0] |= 0x80;
					qBytes[qBytes.length-1] |= 0x01;
					q = new BigInteger(1,qBytes);
					p = doubleJ.multiply(q);
					p = p.add(one);
					// With j of pSize - qSize bits and q of qSize bits, 2jq + 1 can reach pSize +
					// 1 bits, and such candidates are skipped.
					if(p.bitLength() > Pbits)
						continue;
					if(q.isProbablePrime(50)&&p.isProbablePrime(50)){
						searching = false;
						counter=i;
						break;
					}
				}
			}
		}
	}
}
