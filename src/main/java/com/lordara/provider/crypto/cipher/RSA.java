/*
 * Encrypts and decrypts with RSA as a CipherSpi. It splits input into key-sized blocks and applies
 * PKCS#1 v1.5 padding, OAEP, a legacy OAEP layout, no padding, or, when decrypting, automatic
 * PKCS#1/OAEP detection. Callers set padding first (the constructor picks PKCS1Padding), then
 * init, which records the mode, the key and an optional RSAOAEPParameterSpec; setKey then derives
 * blockSize, the modulus length in bytes. Update and doFinal join buffered bytes with new input,
 * pass whole blocks to encryptBlock or decryptBlock, and keep any remainder in buffer. The OAEP
 * helpers set hashAlgorithm and hLen, which MGF1 and the output-size estimate later read.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.random.HashDRBG;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

/**
 * RSA on CipherSpi
 */
public class RSA
        extends CipherSpi
{
	/**
     * PKCS1 padding overhead in bytes
     */
	public static final int  PKCS1PAD_LEN = 11;

	/**
     * No padding alternative code
     */
	public static final int  NoPadding   = 2;
	/**
     * PKCS1 Padding alternative code
     */
	public static final int  PKCS1Padding   = 0;
	/**
	 * OAEP Padding alternative code
	 */
	public static final int  OAEPPadding = 1;
	/**
	 * Automatic padding detection(PKCS1Padding and OAEPPadding)
	 */
	public static final int  AutoPadding = 3;
	/**
	 * Legacy OAEP Padding alternative code
	 */
	public static final int  OAEP20Padding = 4;
	/**
	 * OAEP_2v1 Padding alternative code
	 */
	public static final int  OAEP21Padding = 5;

	/**
	 * Used by crtModPow to form p-1 and q-1 when reducing the private exponent.
	 */
	private static final BigInteger ONE = BigInteger.valueOf( 1);

	/**
	 * internal SecureRandom instance
	 */
	protected SecureRandom random;

	/**
	 * encryption mode
	 */
	protected int opMode;

	/**
     * paddingMode
     */
	int paddingMode = 0;

	/**
	 * used as internal buffer
	 */
	protected byte buffer[];
	/**
	 * buffer length
	 */
	protected int bufferedCount;

	/**
	 * Hash algorithm (default: SHA256)
	 */
	private String hashAlgorithm = "SHA256";
	/**
	 * hash length for OAEP
	 */
	public int hLen;

	/**
     * RSA blockSize
     */
	int blockSize = 0;

	/**
     * RSA key
     */
	public Key key;

	/**
	 * Cleared on every init and set only when the four-argument init gets an RSAOAEPParameterSpec;
	 * when present it names the OAEP hash and may fix the seed the padding routines use.
	 */
	protected RSAOAEPParameterSpec oaepSpec;

	/**
	 * Private and never assigned elsewhere, so the Hex dumps of padding buffers to standard output
	 * stay off.
	 */
	private boolean debugEnabled = false;

	/**
	 * Legacy-phrase - Detect input padding version
	 */
	private String detectPaddingVersion(byte[] value) {
		// A value whose first byte is not 0x02 is reported as OAEP; only a leading 0x02 leads to a
		// trial decode.
		String paddingVersion = "2.1";

		// value comes from BigInteger.toByteArray, which drops the leading zero byte, so a PKCS#1
		// v1.5 type 2 block starts here with 0x02; an OAEP block can also start with 0x02 when its
		// masked seed does, hence the trial below.
		if (value[0] == 0x2) {
			int modulusLen = this.engineGetBlockSize();
			// Fits the value to modulus length minus one bytes, the layout unpadOaep expects:
			// shorter values are right-aligned with zero fill, and a longer one (a sign byte added
			// by toByteArray) loses bytes from the front.
			byte[] block = new byte[modulusLen-1];
			if (value.length < block.length)
				System.arraycopy(value, 0, block, block.length - value.length, value.length);
			else
				System.arraycopy(value, value.length - block.length, block, 0, block.length);

			try {
				// The result is discarded; the call also sets hashAlgorithm and hLen as a side
				// effect. Any exception means the block is not valid OAEP, so it is treated as
				// PKCS#1 v1.5.
				unpadOaep(block, 0, block.length, null);
			} catch (Exception ex) {
				paddingVersion = "1.5";
			}
		}

		return paddingVersion;
	}

	/**
	 * Starts in PKCS1Padding and ECB mode; no key is set, so blockSize stays 0 until init.
	 */
	public RSA()
	{
		try {
			// Both names are accepted by this class's setters, so the empty catch blocks are not
			// reached with these arguments.
			_engineSetPadding("PKCS1Padding");
			_engineSetMode("ECB");
		} catch (NoSuchPaddingException ex) {
		} catch (NoSuchAlgorithmException ex) {
		}
	}

	/**
	 * Private key operation using the CRT primes.
	 */
	private final BigInteger crtModPow(BigInteger g) {
		// Computes g^d mod n by working modulo p and modulo q separately and recombining the two
		// residues, using the private exponent reduced modulo p-1 and q-1.
		RSAPrivateCrtKey	pk = (RSAPrivateCrtKey)key;
		BigInteger		alpha, p, q, dP, dQ, qInv;
		BigInteger		mP, mQ, ret;

		alpha = pk.getPrivateExponent();
		p = pk.getPrimeP();
		q = pk.getPrimeQ();
		dP = pk.getPrimeExponentP();
		dQ = pk.getPrimeExponentQ();
		qInv = pk.getCrtCoefficient();

		// Reducing the exponent modulo p-1 rests on Fermat's little theorem and keeps each
		// exponentiation to half-size numbers.
		mP = (g.mod( p)).modPow( alpha.mod( p.subtract( ONE)), p);
		mQ = (g.mod( q)).modPow( alpha.mod( q.subtract( ONE)), q);

		// Equal residues make the correction term zero, so mQ is already the result.
		if( mP.equals( mQ)) return mQ;
		// Garner recombination: result = mQ + q·((mP - mQ)·qInv mod p). With p=5, q=3, qInv=2,
		// mP=2, mQ=1: (1·2) mod 5 = 2, and 1 + 3·2 = 7, the value below 15 that is 2 mod 5 and 1
		// mod 3. The mod after the subtraction turns a negative difference non-negative.
		ret = mP.subtract( mQ);
		ret = ret.mod( p);
		ret = ret.multiply( qInv);
		ret = ret.mod( p);
		ret = ret.multiply( q);
		ret = ret.add( mQ);
		return ret;
	}

	/**
	 * XORs len bytes of msg and mask into xored.
	 */
	private final void xorBytes(byte[] msg, int msgOff, byte[] mask, int maskOff, byte[] xored, int xoredOff, int len )
	{
		// Each byte is read before the same index is written, so xored may be the same array and
		// range as msg; padOaep relies on this to mask in place.
		for(int i=0;i<len;i++) {
			int ix = ((int)msg[msgOff + i] ^ (int)mask[maskOff + i]);
			xored[xoredOff + i] = (byte)(ix & 0xff);
		}
	}

	/**
	 * Compares the first length bytes of both arrays.
	 */
	private final boolean bytesEqual( byte[] b1, int off1, byte[] b2, int off2, int length ) {
		for( int i=0; i < length; i++)
			if( b1[i] != b2[i]) return false;
		return true;
	}

	/**
	 * PKCS#1 v1.5 type 2 unpadding
	 */
	private final byte[] unpadPkcs1Type2( byte[] eb, int ebOff, int len ) throws BadPaddingException {
		// Rejects any block shorter than PKCS1PAD_LEN (11) bytes.
		if( (len - 1) < PKCS1PAD_LEN - 1) {
			throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: length");
		}
		// The block arrives from toByteArray without its leading 0x00, so the type byte 0x02 is
		// expected at index 0.
		if( eb[0] != 0x2) {
			throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: 0x02");
		}
		int i;
		// Scans for the first 0x00, which separates the random padding from the message;
		// padPkcs1Type2 makes every padding byte nonzero.
		for( i = ebOff; i < len && eb[i] != 0x0; i++);
		if( len == i) {
			throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: 0x00 ");
		}
		// The message is everything after the separator: with len 255 and the zero at index 9, the
		// output holds 255-9-1 = 245 bytes.
		byte[] output = new byte[len-i-1];
		System.arraycopy( eb, ebOff + i + 1, output, 0, output.length);
		return output;
	}

	/**
	 * PKCS#1 v1.5 type 2 padding
	 */
	private final byte[] padPkcs1Type2( byte[] b, int bOff, int len, int k ) throws IllegalBlockSizeException {
		// k is the modulus length minus one, so the limit is the modulus length minus
		// PKCS1PAD_LEN: 245 bytes for a 256-byte modulus (k=255).
		if( len > k - PKCS1PAD_LEN + 1) {
			throw new IllegalBlockSizeException("EME_PKCS1v1_5Encode: message too long");
		}
		// k+1 bytes, the full modulus length; the leading 0x00 keeps the encoded integer below the
		// modulus, whose top byte is nonzero.
		byte[] output = new byte[ k + 1];
		try
		{
			// Padding randomness comes from a new HashDRBG, not from the random given to init; any
			// failure there becomes a RuntimeException.
			HashDRBG sr = new HashDRBG("SHA224");
			sr.nextBytes( output );
		}
		catch(Exception ex)
		{
			throw new RuntimeException( "can not used SystemRandom" );
		}

		// Setting the low bit makes every padding byte nonzero, so the decoder's scan for 0x00
		// cannot stop inside the padding. For len 245 and k 255 this covers indices 2 to 9, eight
		// bytes.
		for( int i = 2; i < (k - len); i++)
			output[ i] |= 1;
		output[ 0] = 0x0;
		output[ 1] = 0x2;
		// The separator sits at k-len, directly before the message, which fills the last len bytes
		// of the k+1-byte block.
		output[ k - len] = 0x0;
		System.arraycopy( b, bOff, output, output.length - len, len);
		return output;
	}

	/**
	 * OAEP unpadding for Decrypt()
	 */
	private byte[] unpadOaep( byte[] eb, int ebOff, int len, byte[] param ) throws BadPaddingException
	{
		// Defaults to the SHA256 class; a spec's algorithm replaces it, looked up from this
		// provider.
		MessageDigest sha = new SHA256();
		if( oaepSpec != null ) {
			try
			{
				// Writing the name into hashAlgorithm matters beyond this method: MGF1 reads that
				// field, so the mask hash follows the OAEP hash.
				hashAlgorithm = oaepSpec.getAlgorithm();
				sha = MessageDigest.getInstance(hashAlgorithm, LordaraProvider.NAME);
			}
			catch( Exception ex )
			{
				throw new RuntimeException( "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02b4\ufffd \ufffd\u02f0?\ufffd\ufffd\ufffd\u0534\u03f4\ufffd: " + oaepSpec.getAlgorithm(), ex );
			}
		}
		// Updates the shared hLen field, which _engineGetOutputSize also reads.
		hLen = sha.getDigestLength();

		// check length
		if( len < 2 * hLen + 1) {
			// There must be room for the hLen-byte masked seed plus a masked DB holding at least
			// lHash and the 0x01 marker.
			throw new BadPaddingException(" OAEPDecode:decoding error:length");
		}
		// get the mask for seed
		byte[] seedMask = MGF1( eb, ebOff + hLen, len - hLen, hLen );

		// xor eb and seedMask
		byte[] seed = new byte[seedMask.length];
		// eb holds maskedSeed (first hLen bytes) and then maskedDB; seed = maskedSeed XOR
		// MGF1(maskedDB, hLen). For a 255-byte block and a 32-byte hash, maskedDB is 223 bytes.
		xorBytes( eb, ebOff, seedMask, 0, seed, 0, seed.length );

		// get mask for DB
		byte[] dbMask = MGF1( seed, 0, seed.length, len - hLen );

		// xor masked DB and masked seed to get the DB
		byte[] db = new byte[ len - hLen ];
		// DB = maskedDB XOR MGF1(seed, len-hLen), giving lHash, the zero padding, 0x01 and the
		// message.
		xorBytes( eb, ebOff + hLen, dbMask, 0, db, 0, db.length);

		sha.reset();
		byte[] hash;
		try {
			// A null label, the only value the callers in this class pass, hashes no bytes.
			if( param == null)
				sha.update("".getBytes());
			else
				sha.update(param);
			hash = sha.digest();
		} catch(Exception e) {
			throw new RuntimeException("failed EME_OAEPDecode cause of hash", e);
		}

		// The first hLen bytes of DB must equal the label hash, otherwise the block was not
		// OAEP-encoded with this key and hash.
		if ( !bytesEqual(hash, 0, db, 0, hash.length) ) {
			throw new BadPaddingException(" OAEPDecode:decoding error:hash value");
		}
		// find 0x01
		int step;
		// Skips the padding after lHash up to the 0x01 marker; reaching the end without a marker
		// is a decoding error.
		for( step = hLen; step < db.length && db[step] != 0x1; step++);
		if( step >= db.length) {
			throw new BadPaddingException(" OAEPDecode:decoding error:0x01");
		}
		// extract msg m
		byte[] output = new byte[ db.length - step - 1 ];
		// The message is everything after the marker; for a 223-byte DB with the marker at index
		// 32, that is 190 bytes.
		System.arraycopy( db, step + 1, output, 0, output.length);

		if (debugEnabled) {
			System.out.println("decode-DB: "+Hex.dumpHex(db,' '));
		}

		return output;
	}

	/**
	 * OAEP padding for Encrypt()
	 */
	private final byte[] padOaep( byte[] msg, int msgOff,
			int len, byte[] param, int k )
	{
		// Same hash selection as unpadOaep, including the write to hashAlgorithm that MGF1 later
		// reads.
		MessageDigest sha = new SHA256();
		if( oaepSpec != null ) {
			try
			{
				String hashAlg = oaepSpec.getAlgorithm();
				if (debugEnabled) {
					System.out.println("hashAlg: "+hashAlg);
				}
				hashAlgorithm = hashAlg;
				sha = MessageDigest.getInstance(hashAlgorithm,LordaraProvider.NAME);
			}
			catch( Exception ex )
			{
				throw new RuntimeException( "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02b4\ufffd \ufffd\u02f0?\ufffd\ufffd\ufffd\u0534\u03f4\ufffd: " + oaepSpec.getAlgorithm(), ex );
			}
		}
		hLen = sha.getDigestLength();
		// check param
		if( len > k - 2 * hLen - 1) {
			// k is the modulus length minus one. The message may use k - 2·hLen - 1 bytes: 190 for
			// a 256-byte modulus and a 32-byte hash, matching the encrypt block size from
			// _engineGetBlockSize when both use the same hash.
			throw new RuntimeException(" OAEPEncode:message too long");
		}
		if( k < 2 * hLen + 1) {
			throw new RuntimeException(" OAEPEncode:key size too small");
		}
		byte seed[];
		// Zero padding fills DB out to k - hLen bytes; a 10-byte message with k 255 and hLen 32
		// gets 255-10-64-1 = 180 zero bytes.
		byte PS[] = new byte[k - len - 2 * hLen - 1];
		for( int i=0; i<PS.length; i++)
			PS[i] = 0;

		// get hash value for lHash
		byte[] output = new byte[ k + 1 ];
		// lHash, the hash of the label (no bytes for null), is written at hLen+1, the start of DB.
		try {
			if( param == null)
				sha.update("".getBytes());
			else
				sha.update(param);
			byte[] lHash = sha.digest();
			System.arraycopy( lHash, 0, output, hLen + 1, hLen ); // set lHash
		} catch(Exception e) {
			throw new RuntimeException( e.getMessage() );
		}
		// get seed hLen size

		seed = new byte[hLen];
		// a seed given in the parameter spec is used as is
		if ( oaepSpec != null ) {
			// A spec seed replaces the hLen-byte array outright. Otherwise the array is filled
			// from the random given to init, which is created on first use if init got null.
			if ( oaepSpec.getSeed() != null ) {
				seed = oaepSpec.getSeed();
			}
			else {
				if( random == null )
					random =  new SecureRandom();
				random.nextBytes(seed);
			}
		}
		else {
			if( random == null)
				random =  new SecureRandom();
			random.nextBytes(seed);
		}

		// Final layout for k=255, hLen=32 and a 10-byte message: 0x00 at 0, seed at 1–32, lHash at
		// 33–64, PS at 65–244, 0x01 at 245, message at 246–255.
		output[0] = 0x0;
		System.arraycopy( seed, 0, output, 1, seed.length);
		// set PS
		System.arraycopy(PS, 0, output, 2*hLen+1, PS.length);
		// set 01
		output[2*hLen+1+PS.length] = 0x01;
		// set M
		System.arraycopy(msg, msgOff, output, 2*hLen+2+PS.length, len);

		if (debugEnabled) {
			System.out.println("ret: "+Hex.dumpHex(output));
		}

		// get dbMask
		byte[] dbMask = MGF1( seed, 0, seed.length, k - hLen);
		// Masks DB in place: k-hLen bytes from hLen+1, the rest of the block after the seed.
		xorBytes(output, hLen+1, dbMask, 0, output, hLen+1, dbMask.length);
				
		// get seedMask
		byte[] seedMask = MGF1(output, hLen+1, k-hLen, hLen );
		
		// Masks the seed with MGF1 of the masked DB, the reverse of unpadOaep's order.
		xorBytes( output, 1, seedMask, 0, output, 1, seedMask.length );

		if (debugEnabled) {
			System.out.println("encode-EM: "+Hex.dumpHex(output));
		}

		// Returns k+1 bytes, a full modulus length with a leading zero byte.
		return output;
	}

	/**
	 * Reverses padPkcs1Type1 for public-key decryption. The block, without its leading 0x00, must
	 * be at least 11 bytes and start with 0x01; the message follows the first 0x00.
	 */
	private final byte[] unpadPkcs1Type1( byte[] eb, int ebOff, int len )
	throws BadPaddingException
	{
		if( (len - 1) < 10) {
			throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error(1)");
		}
		if( eb[0] != 0x1) {
			throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error(2)");
		}
		int i;
		for( i = ebOff; i < len && eb[i] != 0x0; i++);
		if( len == i) {
			throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: 0x00 ");
		}
		byte[] output = new byte[len-i-1];
		System.arraycopy( eb, ebOff + i + 1, output, 0, output.length);
		return output;
	}

	/**
	 * Private-key type 1 padding: 0x00, 0x01, 0xFF filler, 0x00, then the message, k+1 bytes in
	 * all. The length limit matches type 2, but the filler is fixed, so the same input always
	 * gives the same block.
	 */
	private final byte[] padPkcs1Type1( byte[] b, int bOff, int len, int k )
	{
		if( len > k - PKCS1PAD_LEN + 1) {
			throw new RuntimeException(" EME_PKCS1v1_5Encode: message too long");
		}
		byte[] m = new byte[ k + 1 ];
		// The filler spans indices 2 to k-len-1; for k 255 and a 100-byte message that is 153
		// bytes of 0xFF.
		for( int i = 2; i < (k - len); i++)
			m[ i] = (byte)0xff;
		m[ 0] = 0x0;
		m[ 1] = 0x1;
		m[ k - len] = 0x0;
		System.arraycopy( b, bOff, m, m.length - len, len);
		return m;
	}

	/**
	 * Legacy OAEP unpadding (seed starts at the first byte)
	 */
	private byte[] unpadOaepLegacy( byte[] eb, int ebOff, int len, byte[] param )
	throws BadPaddingException
	{
		// The legacy layout has no leading zero inside the block: the seed occupies the first hLen
		// bytes of eb and DB the rest. Otherwise the steps match unpadOaep, including setting
		// hashAlgorithm and hLen.
		MessageDigest sha = new SHA256();
		if( oaepSpec != null ) {
			try
			{
				hashAlgorithm = oaepSpec.getAlgorithm();

				sha = MessageDigest.getInstance(hashAlgorithm,LordaraProvider.NAME);
			}
			catch( Exception ex )
			{
				throw new RuntimeException( "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02b4\ufffd \ufffd\u02f0?\ufffd\ufffd\ufffd\u0534\u03f4\ufffd: " + oaepSpec.getAlgorithm(), ex );
			}
		}
	
		hLen = sha.getDigestLength();
		// check length
		if( len < 2 * hLen) {
			// Requires at least the seed and lHash, 2·hLen bytes.
			throw new BadPaddingException(" OAEPDecode:decoding error:length");
		}
		// get the mask for seed
		byte[] seedMask = MGF1( eb, ebOff + hLen, len - hLen, hLen );
		// xor eb and seedMask
		byte[] seed = new byte[seedMask.length];
		xorBytes( eb, ebOff, seedMask, 0, seed, 0, seed.length );
		// get mask for DB
		byte[] dbMask = MGF1( seed, 0, seed.length, len - hLen );

		// xor masked DB and masked seed to get the DB
		byte[] db = new byte[ len - hLen ];
		xorBytes( eb, ebOff + hLen, dbMask, 0, db, 0, db.length);

		sha.reset();
		byte[] hash;
		try {
			if( param == null)
				sha.update("".getBytes());
			else
				sha.update(param);
			hash = sha.digest();
		} catch(Exception e) {
			throw new RuntimeException("failed EME_OAEPDecode cause of SHA1", e);
		}

		// Checks lHash at the start of DB, then looks for the 0x01 marker after it.
		if ( !bytesEqual(hash, 0, db, 0, hash.length) ) {
			throw new BadPaddingException(" OAEPDecode:decoding error:hash value");
		}
		// find 0x01
		int step;
		for( step = hLen; step < db.length && db[step] != 0x1; step++);
		if( step >= db.length) {
			throw new BadPaddingException(" OAEPDecode:decoding error:0x01");
		}
		// extract msg m
		byte[] output = new byte[ db.length - step - 1 ];
		System.arraycopy( db, step + 1, output, 0, output.length);

		return output;
	}

	/**
	 * Legacy OAEP padding (seed starts at the first byte)
	 */
	private final byte[] padOaepLegacy( byte[] msg, int msgOff, int len, byte[] param, int k )
	{
		// Builds a k+1-byte block with the seed at offset 0 and DB at hLen; encryptBlock passes k
		// as modulus length minus two, so the result is one byte shorter than the modulus.
		MessageDigest sha = new SHA256();
		if( oaepSpec != null ) {
			try
			{
				hashAlgorithm = oaepSpec.getAlgorithm();

				sha = MessageDigest.getInstance(hashAlgorithm,LordaraProvider.NAME);
			}
			catch( Exception ex )
			{
				throw new RuntimeException("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02b4\ufffd \ufffd\u02f0?\ufffd\ufffd\ufffd\u0534\u03f4\ufffd: "+oaepSpec.getAlgorithm(),ex );
			}
		}
		hLen = sha.getDigestLength();
		// check PARAM
		if( len > k - 2 * hLen) {
			// The limit is k - 2·hLen. PS then has k - len - 2·hLen bytes, and DB runs from hLen
			// to index k: lHash, PS, 0x01 and the message.
			throw new RuntimeException(" OAEPEncode:message too long");
		}
		if( k < 2 * hLen + 1) {
			throw new RuntimeException(" OAEPEncode:key size too small");
		}
		byte seed[];
		byte PS[] = new byte[k - len - 2 * hLen];
		for( int i=0; i<PS.length; i++)
			PS[i] = 0x0;

		// get hash value for lHash
		byte[] output = new byte[ k + 1 ];
		try {
			if( param == null)
				sha.update("".getBytes());
			else
				sha.update(param);
			byte[] lHash = sha.digest();
			System.arraycopy( lHash, 0, output, hLen, hLen ); // set lHash
		} catch(Exception e) {
			throw new RuntimeException( e.getMessage() );
		}
		// get seed hLen size

		seed = new byte[hLen];
		// a seed given in the parameter spec is used as is
		if ( oaepSpec != null ) {
			if ( oaepSpec.getSeed() != null ) {
				seed = oaepSpec.getSeed();
			}
			else {
				// use CSPRNG
				if( random == null)
					random =  new SecureRandom();
				random.nextBytes(seed);
			}
		}
		else {
			// use CSPRNG
			if( random == null)
				random =  new SecureRandom();
			random.nextBytes(seed);
		}

		// The seed fills indices 0 to hLen-1; PS follows at 2·hLen, 0x01 lands at k-len, and the
		// message ends at index k.
		System.arraycopy( seed, 0, output, 0, seed.length );
		// set PS
		System.arraycopy(PS, 0, output, 2*hLen, PS.length);
		// set 01
		output[2*hLen+PS.length] = 0x01;
		// set msg
		System.arraycopy(msg, msgOff, output, 2*hLen+PS.length+1, len);

		if (debugEnabled) {
			System.out.println("ret : "+Hex.dumpHex(output));
			System.out.println("dbMaskLength: "+(k-hLen));
		}

		// get dbMask
		byte[] dbMask = MGF1( seed, 0, seed.length, k - hLen + 1);

		if (debugEnabled) {
			System.out.println("dbMask: "+Hex.dumpHex(dbMask));
		}

		// xor dbMask and db to get maskedDB
		xorBytes( output, hLen, dbMask, 0, output, hLen, dbMask.length );

		// maskedDB now fills output from hLen to the end; the seed mask below is MGF1 over those
		// k-hLen+1 bytes.
		if (debugEnabled) {
			System.out.println("maskDB: "+Hex.dumpHex(output));
		}

		// get seedMask
		byte[] seedMask = MGF1( output, hLen, k - hLen + 1, hLen );
		if (debugEnabled) {
			System.out.println("seedMask: "+Hex.dumpHex(seedMask));
		}

		// xor seedMask and seed to get maskedSeed
		xorBytes( output, 0, seedMask, 0, output, 0, seedMask.length );

		if (debugEnabled) {
			System.out.println("encode-EM: "+Hex.dumpHex(output));
		}

		// Returns k+1 bytes; encryptBlock then pads the ciphertext to the full modulus length.
		return output;
	}
	/**
	 * MGF function for OAEP
	 * @param mask destination array.
	 * @param maskLen number of mask bytes to write at maskOff.
	 */
	public final void MGF1(byte seed[], int seedOff, int seedLen, byte[] mask, int maskOff, int maskLen) {
		
		// The hash is chosen by the hashAlgorithm field, which the OAEP routines set before
		// calling; if the lookup throws, the SHA256 instance stays in use.
		MessageDigest sha = new SHA256();
		try {
			sha = MessageDigest.getInstance(hashAlgorithm,"Lordara");
		} catch(Exception ex) {
			
		}
		// A four-byte big-endian counter is appended to the seed for each hash block.
		byte[] counter = new byte[4];

		// Fails before any hashing when mask cannot hold maskLen bytes from maskOff.
		if(mask.length < maskOff + maskLen)
		{
			throw new RuntimeException("MGF1: too small mask");
		}
		int outIndex = 0;
		// Each round hashes seed||counter(i) and copies up to hLen bytes. For maskLen 223 and a
		// 32-byte hash, counters 0 to 5 fill 192 bytes and counter 6 supplies the last 31. A
		// maskLen of 0 writes nothing.
		for(int i=0; outIndex < maskLen ; i++)
		{
			counter[0] = (byte)((i >> 24) & 0x000000ff);
			counter[1] = (byte)((i >> 16) & 0x000000ff);
			counter[2] = (byte)((i >> 8) & 0x000000ff);
			counter[3] = (byte)((i) & 0x000000ff);

			sha.reset();
			byte[] md;
			try {
				sha.update(seed, seedOff, seedLen);
				sha.update(counter);
				md = sha.digest();
			} catch(Exception e) {
				throw new RuntimeException("failed MGF1 cause of SHA256", e);
			}
			// Also sets the shared hLen field to this hash's length, the value
			// _engineGetOutputSize later reads.
			hLen = sha.getDigestLength();
			if ( ( outIndex + hLen ) <= maskLen) {
				System.arraycopy(md, 0, mask, maskOff + outIndex, hLen);
				outIndex += hLen;
			}
			else {
				// In the last round only the bytes still needed are taken, and the loop ends.
				System.arraycopy(md, 0, mask, maskOff + outIndex, maskLen - outIndex);
				outIndex = maskLen;
			}
		}
	}

	/**
	 * MGF function for OAEP
	 * @param maskLen length of the mask.
	 * @return the mask
	 */
	public byte[] MGF1(byte[] seed, int seedOff, int seedLen, int maskLen) {
		// Allocates exactly maskLen bytes, so the range check in the other overload always passes.
		byte[] mask = new byte[ maskLen];

		MGF1(seed, seedOff, seedLen, mask, 0, maskLen );

		return mask;
	}

	/**
	 * Finish encryption or decryption.
	 */
	@Override
	public int _engineDoFinal( byte[] in,int inOff,int inLen, byte[] out,int outOff)
	throws IllegalBlockSizeException, BadPaddingException
	{
		// Collects buffered bytes, then the new input, into one array and processes all of it;
		// nothing stays buffered afterwards.
		int bufFill = bufferedLength();
		byte[] b = new byte[inLen + bufFill];
		// The local blockSize is the input block size from _engineGetBlockSize, not the
		// modulus-length field: 245 for PKCS#1 encryption with a 256-byte modulus, 256 for
		// decryption.
		int blockSize = _engineGetBlockSize(); // blockSize
		int tot = 0 ;
		// Runs after bufferedLength, so bufFill matches what is copied; it also clears the
		// buffered count.
		flushBuffer(b, 0);
		if (inLen > 0)
			System.arraycopy (in, inOff, b, bufFill, inLen);

		if (opMode == Cipher.ENCRYPT_MODE) {
			// Encryption handles the whole input blocks first, then one shorter final block. With
			// a 245-byte block, 500 bytes make two full blocks and a 10-byte tail, so three
			// ciphertext blocks of 256 bytes (768 bytes).
			int lastBlockSize = b.length % blockSize;
			int i = 0; int clen = 0;

			for (; i < b.length-lastBlockSize; i += blockSize)
				clen += encryptBlock(b, i, blockSize, out, outOff+clen);

			if (lastBlockSize > 0)
				clen += encryptBlock(b, i, lastBlockSize, out, outOff+clen);

			tot = clen;
		}
		else if (opMode == Cipher.DECRYPT_MODE) {
			int i = 0;
			int clen = 0;

			// Decryption walks the joined input in modulus-length steps, passing each to
			// decryptBlock as a full block.
			for (; i < b.length; i += blockSize)
				clen += decryptBlock(b, i, blockSize, out, outOff + clen);

			tot = clen;
		}
		// Returns the bytes written: 256 per block when encrypting with a 256-byte modulus, the
		// unpadded lengths when decrypting.
		return tot;
	}

	/**
	 * Finish encryption or decryption.
	 */
	@Override
	public byte[] _engineDoFinal(byte[] in,int off,int len)
	throws IllegalBlockSizeException, BadPaddingException {

		// Sizes out by _engineGetOutputSize, then trims it to the count actually written, since
		// unpadding usually yields fewer bytes.
		byte[] out = new byte[_engineGetOutputSize(len)];
		int rlen = 0;

		rlen = _engineDoFinal(in, off, len, out, 0);

		if (rlen < out.length) {
			byte[] tmp = new byte[rlen];
			System.arraycopy (out, 0, tmp, 0, rlen);
			out = tmp;
		}

		return out;
	}

	/**
	 * Returns the input block size for the current padding and operation mode.
	 * @return a integer 
	 */
	@Override
	public int _engineGetBlockSize(){
		// When encrypting, this is the largest message one block can carry; decryption and the
		// other modes take whole modulus-length blocks. With a 256-byte modulus: 245 for
		// PKCS1Padding, 190 for OAEPPadding with a 32-byte hash.
		if(paddingMode == PKCS1Padding)
			if(opMode == Cipher.DECRYPT_MODE) return blockSize;
			else return blockSize - PKCS1PAD_LEN;
		else if(paddingMode == OAEPPadding)
			if(opMode == Cipher.DECRYPT_MODE) return blockSize;
			else return (blockSize - (2+2*oaepHashLength()));
		else if( paddingMode == NoPadding )
			return blockSize;
		else return blockSize;
	}

	/**
	 * Digest length of the OAEP hash in use.
	 */
	private int oaepHashLength() {
		// Asks the provider for the spec's hash, so the block size is known before any padding
		// routine has set hLen; any lookup error falls back to the SHA256 class.
		if( oaepSpec != null ) {
			try {
				return MessageDigest.getInstance(oaepSpec.getAlgorithm(), LordaraProvider.NAME).getDigestLength();
			} catch( Exception ex ) {
			}
		}
		return new SHA256().getDigestLength();
	}

	/**
	 * Returns null: each block is processed on its own, with no IV.
	 */
	@Override
	public byte[] _engineGetIV()
	{
		return null;
	}

	/**
	 * KeyOperations to make sure the key will work in RSA
	 */
	@Override
	public int _engineGetKeySize( Key key) throws InvalidKeyException
	{
		BigInteger modulus;
		if(key instanceof RSAPublicKey){
			modulus = ((RSAPublicKey)key).getModulus();
		}
		else if(key instanceof RSAPrivateKey){
			modulus = ((RSAPrivateKey)key).getModulus();
		}
		else throw new InvalidKeyException();

		// Rounds bits up to whole bytes: 2048 bits give 256, and 2047 also give 256.
		return (modulus.bitLength() + 7) / 8;
	}

	/**
	 * Return length of result byte array
	 */
	@Override
	public int _engineGetOutputSize( int inputLen){
		int blockSize = _engineGetBlockSize();

		int tot = inputLen + bufferedLength();

		// This per-block overhead only feeds the decryption estimate. The OAEP case reads the hLen
		// field, which stays 0 until a padding routine or MGF1 has run, so the estimate is larger
		// before then.
		int paddingBlockLen =
			paddingMode == PKCS1Padding ? PKCS1PAD_LEN :
			paddingMode == OAEPPadding ? 2*hLen + 2 : 0;
		
		if (opMode == Cipher.DECRYPT_MODE) {
			// Decryption: whole ciphertext blocks times the most plaintext each can yield; 512
			// bytes with PKCS#1 and a 256-byte modulus give 2·245 = 490.
			return (tot / blockSize) * (blockSize - paddingBlockLen);
		}
		else { // ENCRYPT_MODE
			// Encryption: input blocks rounded up, each producing a full modulus-length block,
			// read from the field this.blockSize; 500 bytes with 245-byte blocks give 3·256 = 768.
			return ((tot + blockSize - 1) / blockSize) * this.blockSize;
		}
	}

	/**
	 * Return parameters.
	 */
	@Override
	public AlgorithmParameters _engineGetParameters(){
		// No need to support AlgorithmParameter
		return null;
	}

	/**
	 * Initialize RSA, specifying an operation mode.
	 */
	@Override
	public void _engineInit( int opmode, Key key, AlgorithmParameters params, SecureRandom random)
	throws InvalidKeyException, InvalidAlgorithmParameterException {
		// The AlgorithmParameters object is not used; initialisation proceeds as with no parameter
		// spec.
		_engineInit( opmode, key, (AlgorithmParameterSpec)null, random );
	}

	@Override
	public void _engineInit( int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		// Any InvalidAlgorithmParameterException is reported as an InvalidKeyException, the only
		// checked exception this overload declares.
		try{
			_engineInit( opmode, key, (AlgorithmParameterSpec)null, random );
		} catch( InvalidAlgorithmParameterException ex )
		{
			throw new InvalidKeyException("InvalidAlgorithmParameterException: " + ex.getMessage());
		}
	}

	/**
	 * Initialize RSA, specifying an operation mode.
	 */
	@Override
	public void _engineInit( int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random )
	throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// Stores the mode, random and key before setKey runs; setKey checks the OAEP direction
		// against opMode, so opMode must be set first.
		this.opMode = opmode;
		this.random = random;
		this.key = key;
		// a spec and its hash serve until the next init only
		oaepSpec = null;
		// MGF1 reads this name, so resetting it here keeps a hash chosen by an earlier OAEP call
		// out of later masks.
		hashAlgorithm = "SHA256";

		if( params != null ) {
			// Spec types other than RSAOAEPParameterSpec are ignored without error.
			if( params instanceof RSAOAEPParameterSpec ) {
				oaepSpec = (RSAOAEPParameterSpec)params;
				if (debugEnabled) {
					System.out.println("paramAlg: "+oaepSpec.getAlgorithm());
					System.out.println("paramSeed: "+Hex.dumpHex(oaepSpec.getSeed()));
				}
			}
		}

		// setKey derives blockSize from the modulus and may reject the key for the chosen padding
		// and mode with an IllegalArgumentException.
		setKey(key);
	}

	/**
	 * Set RSA to work in ECB mode
	 */
	@Override
	public void _engineSetMode( String s) throws NoSuchAlgorithmException
		{
		// Only ECB or an empty mode name is accepted; every block is processed independently.
		if (!s.equals("ECB") && !s.equals("")) {
			throw new NoSuchAlgorithmException("RSA only uses ECB mode. Cannot use: " + s);
		}
	}

	@Override
	public void _engineSetPadding( String s) throws NoSuchPaddingException
		{
		// Padding must be set before init, because setKey's direction check and every block-size
		// calculation read paddingMode.
		if (s.equals("PKCS1Padding")) {
			this.paddingMode = PKCS1Padding;
		}
		else if (s.equals("OAEPPadding")) {
			this.paddingMode = OAEPPadding;
		}
		else if (s.equals("NoPadding")) {
			this.paddingMode = NoPadding;
		}
		else if (s.equals("AutoPadding")) {
			this.paddingMode = AutoPadding;
		}
		else if (s.equals("OAEP21Padding")) {
			// OAEP21Padding is stored as OAEPPadding, so this method never stores the
			// OAEP21Padding code.
			this.paddingMode = OAEPPadding;
		}
		else if (s.equals("OAEP20Padding")) {
			this.paddingMode = OAEP20Padding;
		}
		else {
			throw new NoSuchPaddingException("Unsupported padding " + s);
		}
	}
		
	/**
	 * Continues a multiple-part encryption or decryption.
	 */
	@Override
	public int _engineUpdate(byte[] in,int inOff, int inLen,byte[] out,int outOff) throws ShortBufferException{
		// Joins buffered bytes and new input, processes all whole blocks and buffers the remainder
		// for the next call.
		int bufFill = bufferedLength();
		byte[] b = new byte[inLen + bufFill];
		flushBuffer(b, 0);
		System.arraycopy (in, inOff, b, bufFill, inLen);
		int blockSize = _engineGetBlockSize();
		// The remainder is held back: 100 buffered plus 300 new bytes with a 245-byte block give
		// one block processed and 155 bytes buffered.
		int lastBlockSize = b.length % blockSize;
		int clen = 0;

		try{
			if (opMode == Cipher.ENCRYPT_MODE) {
				for (int i=0; i<b.length-lastBlockSize; i+=blockSize)
					clen += encryptBlock(b, i, blockSize, out, outOff+clen);
			}

			else if (opMode == Cipher.DECRYPT_MODE) {
				for (int i=0; i<b.length-lastBlockSize; i+=blockSize)
					clen += decryptBlock(b, i, blockSize, out, outOff+clen);
			}
		}
		catch (IllegalBlockSizeException ibse) {
			// Padding and length errors are rethrown as ShortBufferException, the only checked
			// exception this signature allows.
			throw new ShortBufferException(ibse.getMessage());
		}
		catch (BadPaddingException bpe) {
			throw new ShortBufferException(bpe.getMessage());
		}

		// lastBlockSize is less than the block size, so it fits the buffer sized by ensureBuffer.
		System.arraycopy(b, b.length - lastBlockSize, buffer, 0, lastBlockSize);
		bufferedCount = lastBlockSize;

		return clen;
	}

	/**
	 * Continues a multiple-part encryption or decryption.
	 */
	@Override
	public byte[] _engineUpdate( byte in[], int inOff, int inLen)
	{
		// Allocated from the output-size estimate, then trimmed to what was written; a
		// ShortBufferException is rethrown unchecked because this overload declares none.
		byte[] out = new byte[_engineGetOutputSize(inLen)];
		int rlen = 0;

		try {
			rlen = _engineUpdate(in, inOff, inLen, out, 0);
		} catch (ShortBufferException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}

		if (rlen < out.length) {
			byte[] tmp = new byte[rlen];
			System.arraycopy (out, 0, tmp, 0, rlen);
			out = tmp;
		}

		return out;
	}

	/**
	 * Reallocates when the block size has changed, for example after init with another key or a
	 * padding change, discarding any bytes still buffered.
	 */
	protected void ensureBuffer() {
		if( buffer == null || buffer.length != _engineGetBlockSize() ) {
			buffer = new byte[_engineGetBlockSize()];
			bufferedCount = 0;
		}
	}
	/**
	 * Copies bufferedCount bytes to out, which must have room from outOff, and empties the buffer.
	 */
	protected void flushBuffer( byte out[], int outOff ) {
		ensureBuffer();
		System.arraycopy( buffer, 0, out, outOff, bufferedCount );
		bufferedCount = 0;
	}
	/**
	 * Calls ensureBuffer first, so a block-size change drops stale bytes before they are counted.
	 */
	protected int bufferedLength() {
		ensureBuffer();
		return bufferedCount;
	}

	/**
	 * Decrypts a single block of bytes. Operation mode is automatically set at Input key type.
	 * 	  privateDecrypt -> unpadding alogrithm applied  
	 * 	  publicDecrypt -> unpadding algorithm opposite to privateEncrypt applied
	 * 		 Others   -> only RSA Decrypted
	 */
	protected final int decryptBlock(byte[] in, int inOff, int inLen,
			byte[] out, int outOff) throws IllegalBlockSizeException, BadPaddingException {
		// Compared with the field blockSize, the modulus length, so every ciphertext block must be
		// exactly that long.
		if( inLen != blockSize ) {
			throw new IllegalBlockSizeException("Check input length before performing RSA!!!!");
		}

		BigInteger modulus, exponent;

		// A public key means public-key decryption of type 1 padding; any other key is cast to
		// RSAPrivateKey.
		if( key instanceof RSAPublicKey ) {
			modulus = ((RSAPublicKey)key).getModulus();
			exponent = ((RSAPublicKey)key).getPublicExponent();
		}
		else {
			modulus = ((RSAPrivateKey)key).getModulus();
			exponent = ((RSAPrivateKey)key).getPrivateExponent();
		}

		// Input to BigInteger.
		byte[] temp = new byte[inLen];
		System.arraycopy( in,inOff, temp, 0, inLen);

		// Signum 1 reads the bytes as an unsigned big-endian integer, so a high first bit is not
		// taken as negative.
		BigInteger input = new BigInteger( 1 /*signum 1:positive, 0:zero, -1:negative*/, temp );

		// Generate result.
		BigInteger integerResult = null;
		// CRT keys take the split computation in crtModPow; other keys use a plain modPow.
		if( key instanceof RSAPrivateCrtKey ){

			integerResult = crtModPow( input );
		}
		else {
			integerResult = input.modPow(exponent, modulus);
		}
		// BigInteger to byte array.
		byte[] byteResult = integerResult.toByteArray();

		if( key instanceof RSAPublicKey ) { //publicDecrypt 일 경우 --> Type1Unpadding
			// Public-key decryption accepts only type 1 PKCS#1 or no padding; any other mode is
			// refused with IllegalArgumentException.
			if( paddingMode == PKCS1Padding ) {
				byteResult = unpadPkcs1Type1(byteResult, 0, byteResult.length);
				System.arraycopy(byteResult, 0, out, outOff, byteResult.length);
			}
			else if ( paddingMode == NoPadding ) {
				// The raw result is copied as it is, without restoring the leading zero bytes that
				// toByteArray drops.
				System.arraycopy( byteResult, 0, out, outOff, byteResult.length );
				return temp.length;
			}
			else {
				throw new IllegalArgumentException("inappropriate key:"+key.toString());
			}
		}
		else if ( key instanceof RSAPrivateKey ) {
			if ( paddingMode == PKCS1Padding ) {
				// byteResult lacks the leading 0x00, which is why unpadPkcs1Type2 expects 0x02 at
				// index 0.
				byteResult = unpadPkcs1Type2( byteResult, 0, byteResult.length );
				System.arraycopy( byteResult, 0, out, outOff, byteResult.length );
			}
			else if ( paddingMode == OAEPPadding || paddingMode == OAEP21Padding ) {
				// copy the value into a block-sized buffer ( block size <= value len )
				byte[] block = new byte[blockSize-1];
				// toByteArray may return fewer bytes (leading zeros in the masked seed) or one
				// more (a sign byte); this fits the value to modulus length minus one. With a
				// 256-byte modulus, a 254-byte value goes to offset 1 of the 255-byte block, and a
				// 256-byte value loses its first byte.
				if ( ((blockSize-1) - byteResult.length) > 0 ) {
					System.arraycopy(byteResult, 0, block, block.length - byteResult.length, byteResult.length);
				}
				else {
					System.arraycopy(byteResult, byteResult.length - block.length, block, 0, block.length);
				}

				byteResult = unpadOaep( block, 0, block.length, null);
				System.arraycopy( byteResult, 0, out, outOff, byteResult.length );
			}
			else if( paddingMode == OAEP20Padding ) {
				// copy the value into a block-sized buffer ( block size <= value len )
				byte[] block = new byte[blockSize-1];
				if ( ((blockSize-1) - byteResult.length) > 0 ) {
					System.arraycopy(byteResult, 0, block, block.length - byteResult.length, byteResult.length);
				}
				else {
					System.arraycopy(byteResult, byteResult.length - block.length, block, 0, block.length);
				}

				// Legacy OAEP uses the same fitted block; its seed starts at the block's first
				// byte.
				byteResult = unpadOaepLegacy( block, 0, block.length, null );
				System.arraycopy( byteResult, 0, out, outOff, byteResult.length );
			}
			else if ( paddingMode == NoPadding ) {
				System.arraycopy( byteResult, 0, out, outOff, byteResult.length );
				return byteResult.length;
			}
			else if ( paddingMode == AutoPadding ) {
				// AutoPadding decides per block between PKCS#1 v1.5 and OAEP by a trial decode;
				// the OAEP branch then decodes the block again.
				String ver = detectPaddingVersion(byteResult);
				
				if ( ver.equals("1.5") ) {
					byteResult = unpadPkcs1Type2( byteResult, 0, byteResult.length );
					System.arraycopy( byteResult, 0, out, outOff, byteResult.length );	
				}
				else if( ver.equals("2.1") ) {
					// copy the value into a block-sized buffer ( block size <= value len )
					byte[] block = new byte[blockSize-1];
					if ( ((blockSize-1) - byteResult.length) > 0 ) {
						System.arraycopy(byteResult, 0, block, block.length - byteResult.length, byteResult.length);
					}
					else {
						System.arraycopy(byteResult, byteResult.length - block.length, block, 0, block.length);
					}

					byteResult = unpadOaep( block, 0, block.length, null);
					System.arraycopy( byteResult, 0, out, outOff, byteResult.length );
				}			
			}
			else {
				throw new IllegalArgumentException("inappropriate key:"+key.toString());
			}
		}

		// Returns the recovered message length, which callers add to their output offset.
		return byteResult.length;
	}

	/**
	 * Encrypts a single block of bytes. Operation mode is automatically set at Input key type.
	 * 	  publicEncrypt -> padding alogrithm applied  
	 * 	  privateEncrypt -> padding algorithm opposite to publicDecrypt applied
	 * 		 Others   -> only RSA Encrypted
	 */
	protected final int encryptBlock( byte[] in, int inOff, int inLen,
			byte[] out, int outOff) throws IllegalBlockSizeException {
		byte[] temp = null;
		BigInteger modulus, exponent;

		// A public key gets random padding (PKCS#1 type 2 or OAEP); a private key gets
		// deterministic type 1 padding or none, the forms that public-key decryption checks.
		if( key instanceof RSAPublicKey) {
			// Passing k as blockSize-1 makes each of these routines return exactly blockSize
			// bytes; legacy OAEP gets blockSize-2 and returns one byte fewer.
			if( paddingMode == PKCS1Padding ) temp = padPkcs1Type2( in, inOff, inLen, blockSize - 1 );
			else if( paddingMode == OAEPPadding || paddingMode == OAEP21Padding ) temp = padOaep( in, inOff, inLen, null, blockSize - 1);
			else if( paddingMode == OAEP20Padding ) temp = padOaepLegacy(in, inOff, inLen, null, blockSize-2);
			else if( paddingMode == NoPadding ) {
				temp = new byte[inLen];
				System.arraycopy(in, inOff, temp, 0, inLen);
			}

			modulus = ((RSAPublicKey)key).getModulus();
			exponent = ((RSAPublicKey)key).getPublicExponent();
		}
		else {
			if( paddingMode == PKCS1Padding ) temp = padPkcs1Type1( in, inOff, inLen, blockSize - 1 );
			else if( paddingMode == NoPadding ) {
				temp = new byte[inLen];
				System.arraycopy(in, inOff, temp, 0, inLen);
			}

			modulus = ((RSAPrivateKey)key).getModulus();
			exponent = ((RSAPrivateKey)key).getPrivateExponent();
		}

		// The padded bytes are read as an unsigned integer; the leading zero byte of the padded
		// forms keeps the value below the modulus.
		BigInteger input = new BigInteger( 1 /*signum 1:positive, 0:zero, -1:negative;*/, temp );

		//crtModPow
		BigInteger integerResult = null;
		if( key instanceof RSAPrivateCrtKey ){
			integerResult = crtModPow( input );
		}
		else {
			integerResult = input.modPow(exponent, modulus);
		}

		 // toByteArray may be shorter than the modulus (leading zeros) or one byte longer (a sign
		 // byte); both cases are handled below.
		 byte[] byteResult = integerResult.toByteArray();

		// Shorter results are right-aligned with zero fill, so every ciphertext block is exactly
		// blockSize bytes; a longer result drops its leading sign byte.
		if(byteResult.length<=blockSize){
			for(int i = outOff; i < outOff + blockSize-byteResult.length; i++)
				out[i] = 0;

			System.arraycopy(byteResult, 0, out, outOff + blockSize-byteResult.length, byteResult.length);
		} else {
			System.arraycopy(byteResult, byteResult.length-blockSize, out, outOff, blockSize);
		}

		// Always reports blockSize bytes written, whatever the input length.
		return blockSize;
	}

	/**
	 * Supply a key. (Public, Private key)
	 */
	protected void setKey(Key key) {
		// Check key.
		int bitLength = 0;
		BigInteger modulus;
		// Only OAEPPadding is tied to a direction: public keys must encrypt and private keys must
		// decrypt. Other paddings accept either key in either mode.
		if(key instanceof RSAPublicKey){
			if(paddingMode == OAEPPadding && opMode==Cipher.DECRYPT_MODE)
				throw new IllegalArgumentException("can't Decrypt by public key on OAEPPadding");

			modulus = ((RSAPublicKey)key).getModulus();
			bitLength = modulus.bitLength();
		}
		else if(key instanceof RSAPrivateKey){
			if(paddingMode == OAEPPadding && opMode==Cipher.ENCRYPT_MODE)
				throw new IllegalArgumentException("can't Encrypt by private key on OAEPPadding");

			modulus = ((RSAPrivateKey)key).getModulus();
			bitLength = modulus.bitLength();
		}
		else if(key instanceof RSAPrivateCrtKey){
			if(paddingMode == OAEPPadding && opMode==Cipher.ENCRYPT_MODE)
				throw new IllegalArgumentException("can't Encrypt by private key on OAEPPadding");

			modulus = ((RSAPrivateCrtKey)key).getModulus();
			bitLength = modulus.bitLength();
		}

		// blockSize becomes the modulus length in bytes, 256 for a 2048-bit modulus; a key of
		// neither RSA type leaves it 0.
		int natLength = (bitLength + 7) / 8;
		blockSize = natLength;
		this.key = key;
	}
}
