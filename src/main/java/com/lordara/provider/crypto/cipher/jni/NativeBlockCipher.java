/*
 * Performs block encryption or decryption by handing whole messages to a native library. Update
 * calls only collect input in an in-memory buffer. Final calls add the last chunk, drain the
 * buffer, and pass everything to a native routine together with the mode flag, algorithm name, key
 * bytes and IV. Init must run first, because it sets the mode flag, the key bytes and the IV that
 * the final calls read. Mode and padding settings are accepted but ignored.
 */
package com.lordara.provider.crypto.cipher.jni;

import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.spec.IvParameterSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

public class NativeBlockCipher extends CipherSpi {
    private String algorithm;
    private int blockSize;
    private byte[] key;
    private byte[] iv;
    private int encryptMode;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private static Class ivParameterSpecClass;
    private SecureRandom random;

    static {
        // The library has to be loaded before cipherInit runs, since that native method is bound
        // from it.
        System.loadLibrary("inijce");
        cipherInit();
    }
    
    public NativeBlockCipher(String algorithm, int blockSize) {
	super();
	this.algorithm = algorithm;
	this.blockSize = blockSize;
    }
    
    private static native void cipherInit();
    
    private native byte[] dofinal(int encryptMode, String algorithm, byte[] key, byte[] iv,
                                   byte[] plain);
    
    private native int dofinalBuffer(int encryptMode, String algorithm, byte[] key, byte[] iv,
                                     byte[] plain, byte[] buf, int offset);
    
    @Override
    protected final int _engineDoFinal(byte[] plain, int po, int pl, byte[] buf, int offset) {
	// Input buffered by earlier update calls comes before this final chunk, and the buffer is
	// emptied before the native call so the next message starts fresh.
	this.buffer.write(plain, po, pl);
	byte[] plainbtyes = this.buffer.toByteArray();
	
	//Initialize buffer
	this.buffer.reset();

	// Returns the byte count that the native routine reports writing into buf at offset.
	return dofinalBuffer(this.encryptMode, this.algorithm, this.key, this.iv, plainbtyes, buf,
		offset);
    }

    @Override
    protected final byte[] _engineDoFinal(byte[] plain, int po, int pl) {
	this.buffer.write(plain, po, pl);
	byte[] plainbtyes = this.buffer.toByteArray();
	
	//Initialize buffer
	this.buffer.reset();

	return dofinal(this.encryptMode, this.algorithm, this.key, this.iv, plainbtyes);
    }

    @Override
    protected int _engineGetBlockSize() {
	return this.blockSize;
    }

    @Override
    protected byte[] _engineGetIV() {
	return this.iv;
    }

    @Override
    protected int _engineGetOutputSize(int inputLen) {
	// Rounds the buffered plus new input up to the next block multiple, and adds a whole block
	// when it is already aligned. With a block size of 16, 20 bytes gives 32 and 32 bytes gives
	// 48.
	int outputSize = this.buffer.size() + inputLen;
	if (outputSize % this.blockSize == 0)
	    outputSize += this.blockSize;
	else
	    while (outputSize % this.blockSize != 0)
		outputSize++;

	return outputSize;
    }

    @Override
    protected AlgorithmParameters _engineGetParameters() {
	return null;
    }

    @Override
    protected final void _engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
	    throws InvalidKeyException, InvalidAlgorithmParameterException {
	AlgorithmParameterSpec aps = null;
	Class specClass = null;
	if (params != null)
	    try {
		// The class lookup is cached in a static field, and any failure in it or in
		// getParameterSpec is rethrown as InvalidAlgorithmParameterException.
		if (ivParameterSpecClass == null) {
		    specClass = Class.forName("com.lordara.cryptox.spec.IvParameterSpec");
		    ivParameterSpecClass = specClass;
		} else
		    specClass = ivParameterSpecClass;
		// If the parameters cannot yield this spec, InvalidAlgorithmParameterException is thrown.
		aps = params.getParameterSpec(specClass);
	    } catch (Exception exception) {
		throw new InvalidAlgorithmParameterException(exception.getMessage(), exception);
	    }
	engineInit(opmode, key, aps, random);
    }

    @Override
    protected final void _engineInit(int opmode, Key key, SecureRandom random) {
	try {
	    engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
	} catch (InvalidAlgorithmParameterException ex) {
	    // sneakyThrow lets this checked exception leave a method that declares no throws clause.
	    throw sneakyThrow(new InvalidKeyException("NativeBlockCipher: InvalidAlgorithmParameterException: "
		    + ex.getMessage()));
	} catch (Exception ex) {
	    throw sneakyThrow(ex);
	}
    }

    @Override
    protected final void _engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) {
	// Any opmode other than ENCRYPT_MODE becomes flag 0.
	if (opmode == Cipher.ENCRYPT_MODE)
	    this.encryptMode = 1;
	else
	    this.encryptMode = 0;
	this.random = random;
	if (!(key instanceof SecretKey))
	    throw sneakyThrow(new InvalidKeyException());
	// The previous key bytes are zeroed before the new encoding replaces them.
	if (this.key != null) {
	    for (int i = 0; i < this.key.length; i++)
		this.key[i] = 0;
	}
	this.key = key.getEncoded();
	if (params != null) {
	    if (!(params instanceof IvParameterSpec))
		throw sneakyThrow(new InvalidAlgorithmParameterException(
			"NativeBlockCipher receives only IvParameterSpec"));
	    this.iv = new byte[this.blockSize];
	    try {
		// Only the first blockSize bytes of the given IV are used. With a block size of 16, a
		// 24-byte IV keeps its first 16 bytes, while an 8-byte IV makes arraycopy throw, which is
		// reported as too short.
		System.arraycopy(((IvParameterSpec) params).getIV(), 0, this.iv, 0,
			this.blockSize);
	    } catch (ArrayIndexOutOfBoundsException e) {
		throw sneakyThrow(new InvalidAlgorithmParameterException(
			"Given initial vector is too short"));
	    }
	} else {
	    // Without a parameter spec, a random block-sized IV is drawn, using the given SecureRandom
	    // or a new one if none was given.
	    if (this.random == null)
		this.random = new SecureRandom();
	    this.iv = new byte[this.blockSize];
	    this.random.nextBytes(this.iv);
	    IvParameterSpec ivps = new IvParameterSpec(this.iv);
	}
    }

    @Override
    protected void _engineSetMode(String mode) {
    }

    @Override
    protected void _engineSetPadding(String padding) {
    }

    @Override
    protected final int _engineUpdate(byte[] plain, int offset, int pl, byte[] buf, int bufoffset) {
	try {
	    // Update only stores input; it writes nothing to buf and always reports 0 bytes.
	    this.buffer.write(plain, offset, pl);
	} catch (Exception ex) {
	}
	return 0;
    }

    @Override
    protected final byte[] _engineUpdate(byte[] plain, int po, int pl) {
	this.buffer.write(plain, po, pl);
	return null;
    }

    @Override
    protected void finalize() throws IOException {
	// Zeroes the key bytes before dropping them, so key material does not stay in the array.
	if (this.key != null) {
	    for (int i = 0; i < this.key.length; i++)
		this.key[i] = 0;
	}
	this.key = null;
	if (this.buffer != null)
	    this.buffer.close();
	this.buffer = null;
    }

    // Throws a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	// The cast to T is erased at runtime, so the throwable is rethrown unchanged and the return
	// type exists only so callers can write throw.
	throw (T) thrown;
    }
}
