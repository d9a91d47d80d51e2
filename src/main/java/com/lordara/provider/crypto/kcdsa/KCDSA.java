/*
 * Signs and verifies messages with KCDSA over a prime-field group (p, q, g), hashing with one of
 * six digests picked by name. Each init method loads the key, then setupKey sizes the shared
 * buffers and starts the message digest with the 64-byte padded public key, after which update
 * calls stream message bytes into it. Signing turns that hash and a fresh nonce's commitment into
 * the pair (R, s). Verification recomputes the commitment from s, the challenge and the public
 * key, then compares its hash with R. After a sign or verify completes, the digest is re-primed
 * with the padded key so the same instance can process the next message.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.md.HAS160;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.math.BigInteger;
import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

/**
 * KCDSA 알고리즘에 의한 전자 서명을 생성/검증한다.   <br> <br>
 */
public  class KCDSA extends Signature {

	private SecureRandom random = null;

	private SecureRandom randomForSign = null;

	private BigInteger publicKey = null;

	private BigInteger privateKey = null;

	private BigInteger generator = null;

	private BigInteger prime = null;

	private BigInteger subgroupOrder = null;

	private byte[] paddedKey = null;

	/**
	 * The R part of the signature: written by hashCommitment when signing, copied from the decoded
	 * signature when verifying.
	 */
	private byte[] signatureR = null;

	private MessageDigest digest = null;

	/**
	 * Hashes only commitments, kept apart from digest so that hashing g^k mod p or w never
	 * disturbs the message hash in progress.
	 */
	private MessageDigest verify_digest = null;

	/**
	 * Hash of the padded key and message, written by finishHash.
	 */
	private byte[] RBuffer = null;

	private byte[] XOR = null;

	private int digest_length = 0;

	static final BigInteger zero = BigInteger.valueOf(0);

	public KCDSA(String algorithm) {
		super(algorithm + "withKCDSA");
		try {
			if (algorithm.equalsIgnoreCase("SHA1")) {
				digest = new SHA1();
				verify_digest= new SHA1();
			} else if (algorithm.equalsIgnoreCase("HAS160")) {
				digest = new HAS160();
				verify_digest= new HAS160();
			} else if (algorithm.equalsIgnoreCase("SHA224")) {
				digest = new SHA224();
				verify_digest= new SHA224();
			} else if (algorithm.equalsIgnoreCase("SHA256")) {
				digest = new SHA256();
				verify_digest= new SHA256();
			} else if (algorithm.equalsIgnoreCase("SHA384")) {
				digest = new SHA384();
				verify_digest= new SHA384();
			} else if (algorithm.equalsIgnoreCase("SHA512")) {
				digest = new SHA512();
				verify_digest= new SHA512();
			}

			// An unrecognised name leaves digest null, so this call throws and is reported as an
			// unsupported algorithm.
			this.digest_length = digest.getDigestLength();
		} catch (Exception e) {
			throw new RuntimeException(algorithm + " is not supported");
		}
	}

	private void hashCommitment(BigInteger k) throws DigestException {
		byte[] commitment = generator.modPow(k, prime).toByteArray();
		byte[] encoded = commitment;
		// Drops the sign byte toByteArray adds when the top bit is set, so the value is hashed as
		// an unsigned big-endian number.
		if ((encoded[0] == 0x00) && ((encoded[1] & 0x80) == 0x80)) {
			byte[] temp = new byte[encoded.length - 1];
			System.arraycopy(encoded, 1, temp, 0, temp.length);
			encoded = temp;
		}

		int blockLen = prime.bitLength()/8;

		verify_digest.update(encoded);
		// Writes digest_length bytes into signatureR and resets verify_digest for its next use.
		verify_digest.digest(signatureR, 0, digest_length);
	}

	private BigInteger computeChallenge() {
		for (int i = 0; i < digest_length; i++)
			this.XOR[i] = (byte) (this.signatureR[i] ^ this.RBuffer[i]);

		// The XOR of R and the message hash is read as a non-negative integer and reduced mod q to
		// give the challenge e.
		return new BigInteger(1, this.XOR).mod(subgroupOrder);
	}

	private BigInteger computeS(BigInteger ephemeral, BigInteger challenge) {
		// s = x(k − e) mod q; BigInteger.mod keeps it in [0, q) even when k < e.
		return privateKey.multiply(ephemeral.subtract(challenge)).mod(
				subgroupOrder);
	}

	private BigInteger computeVerifyValue(BigInteger s, BigInteger c) {
		// y^s · g^e mod p; when x and y form a KCDSA key pair this equals the g^k mod p hashed at
		// signing.
		return publicKey.modPow(s, prime).multiply(generator.modPow(c, prime))
				.mod(prime);
	}

	private void finishHash() throws DigestException {
		digest.digest(this.RBuffer, 0, this.digest_length);
	}

	private BigInteger generateNonce() {
		// A 256-bit q gives 32-byte candidates; draws are repeated until one falls below q.
		byte[] value = new byte[subgroupOrder.bitLength()/8];
		SecureRandom rand = getRandom();

		BigInteger result = null;
		do {
			rand.nextBytes(value);
			result = new BigInteger(1, value);
		} while (result.compareTo(subgroupOrder) != -1);

		return result;
	}

	private SecureRandom getRandom() {
		// Fixed on first use, until a later initSignWithRandom supplies its own generator.
		if (this.random == null) {
			this.random = ((this.randomForSign != null) ? this.randomForSign
					: new SecureRandom());
		}

		return this.random;
	}

	private void loadParams(KCDSAParams params) {
		this.prime = params.getP();
		this.subgroupOrder = params.getQ();
		this.generator = params.getG();
	}

	private void resetDigest() {
		this.digest.reset();
		this.digest.update(this.paddedKey);
	}

	private void setupKey(KCDSAParams param) {

		this.RBuffer = new byte[this.digest_length];
		this.XOR = new byte[this.digest_length];
		this.signatureR = new byte[this.digest_length];

		this.paddedKey = new byte[64];
		byte[] b = publicKey.toByteArray();

		// Big-endian fit into 64 bytes: a 65-byte array keeps its last 64 bytes, a 60-byte one is
		// left-padded with 4 zeros.
		int sKey = (b.length > 64) ? b.length - 64 : 0;
		int dKey = (b.length > 64) ? 0 : 64 - b.length;
		int sLen = (b.length > 64) ? 64 : b.length;

		System.arraycopy(b, sKey, this.paddedKey, dKey, sLen);

		// Primes the digest with the padded key before any message bytes arrive; resetDigest
		// repeats this after each signature.
		this.digest.reset();
		this.digest.update(this.paddedKey);
		loadParams(param);
	}

	@Override
	protected void applyParameter(String name, Object value) {
		throw new InvalidParameterException("this method is depecated.");

	}

	@Override
	protected Object readParameter(String name) {
		throw new InvalidParameterException("this method is depecated.");
	}


	@Override
	protected boolean verifySignature(byte[] sigBytes) {
		BigInteger s = null;
		byte[] ActualR = null;
		try {
			KCDSASignedData r = new KCDSASignedData(sigBytes);

			ActualR = r.getR();
			s = r.getS();

			if (ActualR.length != this.digest_length) {
				throw new SignatureException("Invalid R length");
			}

			// s must lie strictly between 0 and q.
			if ((s.compareTo(subgroupOrder) >= 0) || (s.compareTo(zero) <= 0)) {
				throw new SignatureException("Invalid S");
			}

			// signatureR must hold the received R before computeChallenge, which XORs it with the
			// message hash.
			System.arraycopy(ActualR, 0, signatureR, 0, this.digest_length);
			finishHash();
			BigInteger w = computeVerifyValue(s, computeChallenge());
			// Re-primes the message digest; verifyW uses only verify_digest and signatureR.
			resetDigest();

			return verifyW(w);
		} catch (Exception e) {
			resetDigest();
			// Every failure, including a bad R length or s, surfaces as one generic
			// SignatureException thrown unchecked; a hash mismatch returns false instead.
			throw rethrowUnchecked(new SignatureException(
					"invalid encoding for signature"));
		}
	}

	@Override
	protected void setParameterSpec(AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException {

		if (params instanceof KCDSAParams) {
			// Replaces only p, q and g; the next init call overwrites them from the key's own
			// parameters.
			loadParams((KCDSAParams) params);
		} else {
			throw new InvalidAlgorithmParameterException();
		}
	}

	/**
	 * 서명 요청을 한 키값이 적합한지 확인후 private/public 키 값을 받는다.
	 */
	@Override
	protected void initSignKey(PrivateKey key) {
		if (!(key instanceof KCDSAPrivateKey)) {
			throw rethrowUnchecked(new InvalidKeyException("not a KCDSA private key: " + key));
		}

		KCDSAPrivateKey k = (KCDSAPrivateKey) key;

		this.privateKey = k.getX();
		this.publicKey = k.getY();

		setupKey(k.getParams());
	}

	/**
	 * 서명 요청을 한 키값이 적합한지 확인후 private/public 키 값과 random 값을
	 * 받는다.
	 */
	@Override
	protected void initSignWithRandom(PrivateKey key, SecureRandom random)
			throws InvalidKeyException {
		if (!(key instanceof KCDSAPrivateKey)) {
			throw new InvalidKeyException("not a KCDSA private key: " + key);
		}

		KCDSAPrivateKey k = (KCDSAPrivateKey) key;

		this.privateKey = k.getX();
		this.publicKey = k.getY();
		// Stored in both fields so getRandom uses this generator in place of any it already fixed.
		this.randomForSign = random;
		this.random = random;

		setupKey(k.getParams());
	}

	/**
	 * 검증 요청을 한 키값이 적합한지 확인후 public 키 값을 받는다.
	 */
	@Override
	protected void initVerifyKey(PublicKey key) {
		// Only the exact names KCDSA and kcdsa pass; a key with such a name that is not a
		// KCDSAPublicKey throws ClassCastException in the cast below.
		if ((!key.getAlgorithm().equals("KCDSA"))
				&& (!key.getAlgorithm().equals("kcdsa"))) {
			throw rethrowUnchecked(new InvalidKeyException("not a KCDSA public key: " + key));
		}

		KCDSAPublicKey pub = (KCDSAPublicKey) key;
		this.publicKey = pub.getY();

		setupKey(pub.getParams());
	}


	@Override
	protected byte[] signFinal() {
		byte[] result = null;
		try {

			// Finalises the hash of padded key and message into RBuffer once; the retry loop below
			// reuses it.
			finishHash();

			BigInteger k;
			BigInteger s;
			// A zero s is rejected and a new nonce drawn, recomputing R and the challenge.
			do {
				k = generateNonce();
				hashCommitment(k);
				s = computeS(k, computeChallenge());
			} while (s.compareTo(zero) == 0);

			KCDSASignedData signed = new KCDSASignedData(this.signatureR, s);
			result = signed.getEncoded();
		} catch (Exception e) {
			throw rethrowUnchecked(new SignatureException(e.getMessage()));
		}

		resetDigest();

		return result;
	}

	@Override
	protected int signInto(byte[] outbuf, int offset, int len) throws SignatureException {
		byte[] result = null;
		try {
			finishHash();

			BigInteger s;
			BigInteger k;
			do {
				k = generateNonce();
				hashCommitment(k);
				s = computeS(k, computeChallenge());
			} while (s.compareTo(zero) == 0);

			KCDSASignedData signed = new KCDSASignedData(this.signatureR, s);
			result = signed.getEncoded();

			// Checks the allotted len and the room from offset to the end of outbuf.
			if (result.length > len || result.length > (outbuf.length - offset)) {
				throw new SignatureException("Too Short Buffer");
			}

			System.arraycopy(result, 0, outbuf, offset, result.length);
		} catch (Exception ex) {
			// Buffer-size failures also pass through here, so the digest is re-primed before the
			// exception leaves.
			resetDigest();
			throw new SignatureException(ex.getMessage());
		}

		resetDigest();

		return result.length;
	}

	@Override
	protected void updateByte(byte b) throws SignatureException {
		try {
			this.digest.update(b);
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	@Override
	protected void updateBytes(byte[] buf, int offset, int len) {
		try {
			this.digest.update(buf, offset, len);
		} catch (Exception e) {
			throw rethrowUnchecked(new SignatureException(e.toString()));
		}
	}



	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	private boolean verifyW(BigInteger w) {

		byte[] commitment = w.toByteArray();
		byte[] encoded = commitment;
		// Same sign-byte stripping as hashCommitment, so both sides hash w and g^k in one
		// encoding.
		if ((encoded[0] == 0x00) && ((encoded[1] & 0x80) == 0x80)) {
			byte[] temp = new byte[encoded.length - 1];
			System.arraycopy(encoded, 1, temp, 0, temp.length);
			encoded = temp;
		}

		int blockLen = prime.bitLength()/8;

		verify_digest.update(encoded);
		byte[] resSignR  = verify_digest.digest();
		
		// Valid only when hashing w reproduces R exactly.
		return Arrays.equals(resSignR, this.signatureR);
	}

	// Throws a checked exception from a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call, so no throws clause is needed while the
		// actual checked exception is thrown; the RuntimeException return type lets callers write
		// throw.
		throw (T) thrown;
	}
}
