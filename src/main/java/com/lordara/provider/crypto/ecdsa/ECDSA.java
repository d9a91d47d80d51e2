/*
 * Implements ECDSA signing and verification as a Signature engine, using a digest chosen by name
 * and the curve constants carried by the key. The init methods copy the key's scalar or point and
 * the curve values into fields, and they reset the digest. Update calls feed that digest. Sign or
 * verify then finalizes it into an integer e. Signing draws a nonce k, computes r from k·G and s
 * from k, e, r and d, and DER-encodes (r, s) through ECDSASigValue; verifying decodes that pair
 * and recomputes u1·G + u2·Q. One instance holds one key and curve at a time, so an init call must
 * come before update and sign or verify.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.provider.crypto.interfaces.ECDSAParams;
import com.lordara.provider.crypto.interfaces.ECDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.ECDSAPublicKey;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

public class ECDSA extends Signature{

	/**
	 * Private key object from the last engineInitSign, so a repeated init with the same instance
	 * skips re-reading d.
	 */
	private PrivateKey signingKey;

	
	public String hashAlgorithm;
	private MessageDigest digest;

	/**
	 * Bytes of the most recent finalized hash, overwritten on each sign or verify.
	 */
	private byte[] lastDigest;
	/**
	 * Replayed into the digest after each key setup when non-null; the constructor starts it as
	 * null.
	 */
	private byte[] pendingData;
	
	
	
	private BigInteger privateKey;

	private BigInteger publicX;
	
	private BigInteger publicY;
	

	private BigInteger curveA;
	
	/**
	 * Passed to every point operation; null when the parameters are not an ECDSA_Fp_ParameterSpec.
	 */
	private BigInteger prime;

	private BigInteger generatorX;
	private BigInteger generatorY;
	private BigInteger order;

	/**
	 * n - 1, the upper bound of the valid range for nonces and for r and s.
	 */
	private BigInteger maxScalar;
	/**
	 * Length of n - 1 in signed two's complement, which can include a leading zero byte: 255 gives
	 * 2 bytes, 127 gives 1.
	 */
	private int orderByteLength;

    private SecureRandom random;
    /**
     * Source given to the two-argument engineInitSign; random caches whichever source getRandom
     * picks.
     */
    private SecureRandom userRandom;

    
    
    
    /**
     * digest() also resets the digest, so the next sign or verify starts from empty input.
     * Example: a 32-byte hash is 256 bits, so a 160-bit order shifts it right by 96, while an
     * order of 256 bits or more keeps it whole.
     */
    private BigInteger digestAsInteger() {
    	lastDigest = digest.digest();
    	// a hash longer than the order keeps only its leftmost bits, as many as the order has
    	return new BigInteger(1, lastDigest).shiftRight(Math.max(0, lastDigest.length * 8 - order.bitLength()));
    }
    
    /**
     * Returns s = k^-1 · (d·r + e) mod n; modInverse throws ArithmeticException when k has no
     * inverse mod n.
     */
    private BigInteger computeS(BigInteger k, BigInteger r, BigInteger hash){
     
    	BigInteger x = k.modInverse(order);
    	BigInteger valueS = privateKey.multiply(r).add(hash).multiply(x).mod(order);
    	return valueS;
    }
    
    
    
    /**
     * The digest is cleared before the curve is loaded, so bytes fed before an init are discarded;
     * only then is pendingData replayed.
     */
    private void setupKey(ECDSAParams params) {
		resetDigest();	
		loadParams(params);
		if (pendingData != null){
			digest.update( pendingData );
		}
    }
   

    private void loadParams(ECDSAParams params) {
    	// With null parameters the previous curve fields stay in place.
    	if ( params == null ) return;

    	curveA = params.getA();
    	generatorX = params.getGx();
    	generatorY = params.getGy();
    	order = params.getOrder();
    	
    	maxScalar = order.subtract(BigInteger.valueOf(1));
    	orderByteLength = maxScalar.toByteArray().length;
    	if ( params instanceof ECDSA_Fp_ParameterSpec ) {
                prime = ((ECDSA_Fp_ParameterSpec)params).getPrime();
    	} else {
    		prime = null;
    	}
    }
    
    /**
     * Returns {k, r}. A candidate is redrawn when it falls outside [1, n-1] or yields r = 0.
     */
    private BigInteger[] generateSignatureComponents() {
    	byte[] keyBytes = new byte[orderByteLength];
    	
    	SecureRandom rand = getRandom();
    	
    	BigInteger r;
    	BigInteger k;
    	ECPoint pt;
    	
    	// a fresh random nonce k in [1, n-1] is drawn for every signature
    	while (true) {
    		rand.nextBytes(keyBytes);
    	
    		// keyBytes is read as a signed big-endian value, so a draw with the top bit set is
    		// negative and fails the range test.
    		k = new BigInteger(keyBytes);
    		if ( k.compareTo(maxScalar) <= 0 && k.compareTo(BigInteger.valueOf(1)) >= 0 ) {
    			pt = ((new ECPoint(generatorX, generatorY))
    	    			.scalarMultiply(k, prime, curveA));

    			// r is the x-coordinate of k·G reduced mod n.
    			r = pt.getX().mod(order);
    			if ( !r.equals(BigInteger.ZERO) ) {
    				break;
    			}
    		}
    	}
    	return (new BigInteger[] { k, r });
    }
    
    /**
     * Chosen once and cached; the two-argument engineInitSign clears the cache so its source is
     * used for the next signature.
     */
    private SecureRandom getRandom() {
    	if (random == null) {
    		random = (userRandom != null) ? userRandom : new SecureRandom();
    	}
    	return random;
    }
    
    private void resetDigest() {
    	digest.reset();
    }

	public ECDSA(String hashAlgorithm){
		super(hashAlgorithm+"withECDSA");
		signingKey = null;
		this.hashAlgorithm = hashAlgorithm;
		
		try {
			// The digest is looked up only from the named provider; any failure, including an
			// unknown name, becomes an unchecked RuntimeException.
			digest = MessageDigest.getInstance(hashAlgorithm, "Lordara");
		} catch (Exception exc) {
			throw new RuntimeException(hashAlgorithm+" is not supported");
		}
		pendingData = null;
	}

	
	public Object clone() throws CloneNotSupportedException{
		throw new CloneNotSupportedException();
	}
	
    
	public Object engineGetParameter(String param){
		throw new InvalidParameterException("this method is depecated.");   	
	}

	public void engineInitSign(PrivateKey key) throws InvalidKeyException{

		if(!(key instanceof ECDSAPrivateKey)) throw new InvalidKeyException("not a ECDSA private key: " + key);

		// Same instance as before: d is kept, while the digest is reset and the curve reloaded.
		if( (signingKey != null) && ( signingKey == key ) ){
			setupKey(((ECDSAPrivateKey)key).getParams());
			return;
		}
		ECDSAPrivateKey ecdsaPrk = (ECDSAPrivateKey)key;
		
		privateKey = ecdsaPrk.getD();
		setupKey(ecdsaPrk.getParams());

		signingKey = key;
	}
	
	/**
	 * The one-argument init runs first, so a key it rejects leaves the earlier random source in
	 * place.
	 */
	public void engineInitSign(PrivateKey key, SecureRandom pRandom)throws InvalidKeyException{
		engineInitSign(key);
		userRandom = pRandom;
		random = null;
	}
	
	public void engineInitVerify(PublicKey key) throws InvalidKeyException{


		if(!(key instanceof ECDSAPublicKey)) throw new InvalidKeyException("not a ECDSA public key: " + key);

		ECDSAPublicKey ecDSAPublicKey = (ECDSAPublicKey)key;

		publicX = ecDSAPublicKey.getX();
		publicY = ecDSAPublicKey.getY();
		setupKey(ecDSAPublicKey.getParams());
	}

	
	/**
	 * Takes the concrete public key type directly, without engineInitVerify's instanceof check,
	 * and then sets up the same state.
	 */
	public void engineInitVerify2(ECDSA_Fp_PublicKeyImpl x){
		publicX = x.getX();
		publicY = x.getY();
		setupKey(x.getParams());
	}
		
	public void engineSetParameter(String param,	Object value) {
		throw new InvalidParameterException("this method is depecated.");
	}
	
	/**
	 * Replaces only the curve fields; the key and the data already fed to the digest stay as they
	 * are.
	 */
	public void engineSetParameter(AlgorithmParameterSpec params)throws InvalidAlgorithmParameterException {

		if(!(params instanceof ECDSAParams)){
			throw new InvalidAlgorithmParameterException();
		}
		loadParams((ECDSAParams) params);
	}
	
	/**
	 * Writes the DER signature into buffer at offset and returns its length. The hash is finalized
	 * and the nonce drawn before the buffer checks, so the digest is reset even when this throws.
	 */
	public int engineSign(byte[] buffer, int offset, int len)throws SignatureException{
		BigInteger valueE = digestAsInteger();	
		BigInteger[] kr = generateSignatureComponents();
		BigInteger valueS = computeS(kr[0], kr[1], valueE);
		
		if(buffer == null){
			throw new SignatureException("buffer is null");
		}

		byte[] sigEncoded;
		try{
			ECDSASigValue sigValue = new ECDSASigValue(kr[1],valueS);
			sigEncoded = sigValue.getEncoded();
		}catch(Exception e){
			throw new SignatureException("error encoding signature");
		}
		// len is the space available from offset; an encoding longer than that throws rather than
		// being written in part.
		if(sigEncoded.length > len){
			throw new SignatureException("buffer length is too short");
		}
		System.arraycopy(sigEncoded, 0, buffer, offset, sigEncoded.length);
		return sigEncoded.length;
	}

	/**
	 * Any failure in hashing, nonce generation or encoding is rethrown as SignatureException
	 * carrying the original exception text.
	 */
	public byte[] engineSign() throws SignatureException{
		try {
			BigInteger valueE = digestAsInteger();
			BigInteger[] kr = generateSignatureComponents();
			BigInteger valueS = computeS(kr[0], kr[1], valueE);
			return (new ECDSASigValue(kr[1],valueS)).getEncoded();
		} catch (Exception exc) {
			throw new SignatureException(exc.toString());
		}
	}

	/**
	 * update.
	 * <p>
	 * 1. byte(또는 byte[]) 값을 digest에 갱신
	 * 2. digest 계산은 sign/verify 시 수행
	 * 3. 그 결과를 lastDigest(글로벌)에 저장.
	 * @param b
	 * @throws SignatureException
	 */
	public void engineUpdate(byte b) throws SignatureException{ 
		try {
			digest.update(b);
			
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}
	
	public void engineUpdate(byte[] b) throws SignatureException{
		try {
			digest.update(b);
			
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
		
	}
	
	public void engineUpdate(byte[] b, int off, int len) throws SignatureException{
		try {
			digest.update(b, off, len);
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}
	

	
	/**
	 * verify.
	 * <p>
	 * 1. 아규먼트 sigBytes를 ECDSASigValue로 파싱하고 r, s 추출함.
	 * <p>예외 처리.
	 * 1) 파싱 실패 -> SignatureException
	 * 2) r, s 가 [1, n-1] 범위 밖 -> false
	 * 3) u1*P+u2*Q 가 무한원점 -> false
	 * @param sigBytes
	 * @return
	 * @throws SignatureException
	 */
	public boolean engineVerify(byte[] sigBytes) throws SignatureException{
		BigInteger r;
		BigInteger s;
		try{
			// Malformed DER surfaces as SignatureException, not as false.
			ECDSASigValue sigValue = new ECDSASigValue(sigBytes);
			r = sigValue.getR(); // r
			s = sigValue.getS(); // s 
		}catch(Exception e){
			throw new SignatureException("invalid encoding for signature");
		}
		
		// The hash is finalized before the range test, so the digest is reset even when the
		// signature is rejected.
		BigInteger valueE = digestAsInteger(); // e

		// Both r and s must lie in [1, n-1]; values such as 0 or n return false.
		if(	   r.compareTo(BigInteger.valueOf(1)) < 0
			|| r.compareTo(maxScalar) > 0
			|| s.compareTo(BigInteger.valueOf(1)) < 0
			|| s.compareTo(maxScalar) > 0             ){ 
			return false;
		}

		
		BigInteger w = s.modInverse(order); // w구한다. s의 역원처럼... 
		
		BigInteger u1 = valueE.multiply(w).mod(order); // u1.
		BigInteger u2 = r.multiply(w).mod(order); // u2.
		
		// (xo, yo) = u1*P+u2*Q.
		// r = x0 mod n.
		
		
		ECPoint point1 = (new ECPoint(generatorX, generatorY))
							.scalarMultiply(u1, prime, curveA);
		ECPoint point2 = (new ECPoint(publicX, publicY))
							.scalarMultiply(u2, prime, curveA);
		
		// R = u1·G + u2·Q. A valid signature gives R = k·G, since u1 + u2·d ≡ w(e + r·d) ≡ k (mod
		// n).
		ECPoint sum = point1.add(point2, prime, curveA);
		
		// The point at infinity has no x-coordinate, so it is rejected before getX.
		if (sum.equals(ECPoint.INFINITY)) {
			return false;
		}
		
		BigInteger x = sum.getX();
		
		// Valid only when R's x-coordinate mod n equals r.
		return r.equals(x.mod(order));
	}

	
	
	
}
