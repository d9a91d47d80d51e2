package com.lordara.cryptox;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class provides the functionality of a cipher for encryption and
 * decryption. It forms the core of the Java Cryptography Extension (JCE)
 * framework. In order to create a Cipher object, the application calls the
 * Cipher's getInstance method, and passes the name of the requested
 * <em>transformation</em> to it. Optionally, the name of a provider may be
 * specified.
 * <p>
 * A <em>transformation</em> is a string that describes the operation (or set
 * of operations) to be performed on the given input, to produce some output. A
 * transformation always includes the name of a cryptographic algorithm (e.g.,
 * <em>DES</em>), and may be followed by a feedback mode and padding scheme.
 * <p>
 * A transformation is of the form:
 * <ul>
 * <li>"<em>algorithm/mode/padding</em>" or
 * <li>"<em>algorithm</em>"
 * </ul>
 * <p>
 * (in the latter case, provider-specific default values for the mode and
 * padding scheme are used). For example, the following is a valid
 * transformation:
 *
 * <pre>
 *
 *
 *      Cipher c = Cipher.getInstance(&quot;DES/CBC/PKCS5Padding&quot;, &quot;KSX&quot;);
 *
 *
 * </pre>
 * <p>
 * A Cipher object obtained via <code>getInstance</code> must be initialized
 * for a particular mode using one of the <code>init</code> methods. Modes
 * are defined in the <code>Cipher</code> class, and they include:
 * <ul>
 * <li><em>Encrypt_Mode</em> (for encryption of data)
 * <li><em>Decrypt_Mode</em> (for decryption of data)
 * <li><em>Wrap_Mode</em> (for wrapping a <code>Key</code> into bytes so
 * that it can be securely transported)
 * <li><em>Unwrap_Mode</em> (for unwrapping a previously wrapped
 * <code>Key</code> back into a <code>Key</code> object)
 * </ul>
 */
public class Cipher {
    /**
     * Constant used to initialize cipher to encryption mode
     */
    public final static int ENCRYPT_MODE = 1;

    /**
     * Constant used to initialize cipher to decryption mode
     */
    public final static int DECRYPT_MODE = 2;

    /**
     * Constant used to initialize cipher to key-wrapping mode
     */
    public final static int WRAP_MODE = 3;

    /**
     * Constant used to initialize cipher to key-unwrapping mode
     */
    public final static int UNWRAP_MODE = 4;

    /**
     * Constant used to indicate the to-be-unwrapped key is a "public key"
     */
    public final static int PUBLIC_KEY = 1;

    /**
     * Constant used to indicate the to-be-unwrapped key is a "private key"
     */
    public final static int PRIVATE_KEY = 2;

    /**
     * Constant used to indicate the to-be-unwrapped key is a "secret key"
     */
    public final static int SECRET_KEY = 3;
    /**
     * cipherSpi is the engine that every operation delegates to. isInit starts false and opMode
     * starts at 0, which matches none of the mode constants, until an init method succeeds.
     */
    public CipherSpi cipherSpi = null;
    public Provider provider = null;
    public String transformation;
    public boolean isInit;
    public int opMode;
    /**
     * modeName is static, so it holds the mode part of whichever transformation createCipher
     * parsed last, across all Cipher objects. For a transformation without '/' it is set to null.
     */
    public static String modeName;

    /**
     * The new object is not initialized, so the data operations throw IllegalStateException until
     * an init method is called.
     */
    protected Cipher(CipherSpi cipherSpi, Provider provider, String transformation) {
        this.cipherSpi = cipherSpi;
        this.provider = provider;
        this.transformation = transformation;
        this.isInit = false;
    }

    /**
     * Parses the transformation and asks LordaraProvider for an engine from the given provider. It
     * tries the most specific name first, then shorter names, and sets whatever the found name
     * lacks with engineSetMode or engineSetPadding. Example: "DES/CBC/PKCS5Padding" gives parts
     * {"DES", "CBC", "PKCS5Padding"} and the lookups "DES/CBC/PKCS5Padding", then "DES/CBC"
     * (padding set afterwards), then "DES//PKCS5Padding" (mode set afterwards), then "DES" (both
     * set).
     */
    private static final Cipher createCipher(String transformation, Provider provider)
        throws NoSuchPaddingException, NoSuchAlgorithmException {
        CipherSpi spi;
        boolean needsMode;
        boolean needsPadding;
        int first;
        String[] parts;
        Cipher cipher;

        needsMode = false;
        needsPadding = false;

        // A null transformation is reported here as NoSuchPaddingException. getInstance(String)
        // catches everything per provider and so ends with NoSuchAlgorithmException instead.
        if (transformation == null) {
            throw new NoSuchPaddingException("No transform given");
        }
        spi = null;
        parts = new String[3];
        
        // first is the first '/' and last is the final one, so with exactly one '/' the two are
        // equal.
        first = transformation.indexOf('/');
        int last = transformation.lastIndexOf('/');

        if (first != -1) {
            if (last == -1) {
                throw new NoSuchAlgorithmException("Wrong transformation format");
            }
            parts[0] = transformation.substring(0, first);
            // With one '/', as in "DES/CBC", first equals last. The mode slot becomes "" and the
            // text after the slash, "CBC", lands in the padding slot parts[2].
            if (first + 1 <= last) {
                parts[1] = transformation.substring(first + 1, last);
            } else {
                parts[1] = "";
            }
            // last is always below the length, so this branch is always taken. For "DES/CBC/" the
            // padding slot gets "".
            if (last + 1 <= transformation.length()) {
                parts[2] = transformation.substring(last + 1, transformation.length());
            } else {
                parts[2] = "";
            }
                       
            // Only NoSuchAlgorithmException moves on to the next, shorter name. Any other
            // exception from the lookup leaves createCipher at once.
            try {
                spi = (CipherSpi) LordaraProvider.getImplementation(transformation, "Cipher", provider);
            } catch (NoSuchAlgorithmException nosuchalgorithmexception) {
            	
                try {
                    spi = (CipherSpi) LordaraProvider.getImplementation(parts[0] + "/" + parts[1], "Cipher", provider);
                    needsPadding = true;
                } catch (NoSuchAlgorithmException nosuchalgorithmexception1) {                	
                    try {
                        spi = (CipherSpi) LordaraProvider.getImplementation(parts[0] + "//" + parts[2], "Cipher", provider);
                        needsMode = true;
                    } catch (NoSuchAlgorithmException nosuchalgorithmexception2) {
                        // The last fallback is not wrapped. If the bare algorithm is also unknown,
                        // its NoSuchAlgorithmException is what the caller sees.
                        spi = (CipherSpi) LordaraProvider.getImplementation(parts[0], "Cipher", provider);
                        needsMode = true;
                        needsPadding = true;
                    } 
                }                 
            }            
            
        } else {
            // Without '/', the whole string is the algorithm name, nothing is set afterwards, and
            // parts stays all null.
            spi = (CipherSpi) LordaraProvider.getImplementation(transformation, "Cipher", provider);
        }
        
        cipher = new Cipher(spi, provider, transformation);
        // Mode is applied before padding. A NoSuchAlgorithmException from engineSetMode or a
        // NoSuchPaddingException from engineSetPadding reaches the caller, and the new Cipher is
        // dropped.
        if (needsMode) {
            cipher.cipherSpi.engineSetMode(parts[1]);
        }
        if (needsPadding) {
            cipher.cipherSpi.engineSetPadding(parts[2]);
        }
        modeName = parts[1];
        return cipher;
    }

    /**
     * Returns a Cipher object that implements the specified transformation.
     *
     * <p>
     * The installed security providers are searched in order, and the first
     * one that implements the requested transformation is used.
     *
     * @param transformation
     *            the name of the requested transformation.
     * @return a cipher object that implements the requested transformation
     * @exception NoSuchAlgorithmException
     *                if transformation is null, empty, in an invalid format,
     *                or if no security provider implements it
     */
    public final static Cipher getInstance(String transformation)
        throws NoSuchAlgorithmException {

        Provider[] providers;

        // Providers are tried in the order Security.getProviders returns them, and the first one
        // for which createCipher succeeds wins.
        providers = Security.getProviders();
       
        for (int index = 0; index < providers.length; index++) {
            try {
                // Any exception from a provider is swallowed and the next provider is tried; the
                // cause of each failure is not kept. This includes NoSuchPaddingException and
                // runtime errors from engineSetMode or engineSetPadding.
                return createCipher(transformation, providers[index]);
            } catch (Exception exception) {
            }
        }

        // Reached when no provider succeeded, including an empty provider list or a null
        // transformation. The message holds only the transformation.
        throw new NoSuchAlgorithmException(transformation);
    }

    /**
     * Returns a Cipher object that implements the specified transformation.
     *
     * <p>
     * A new Cipher object encapsulating the CipherSpi implementation from the
     * named provider is returned. Note that if the specified provider is not
     * found, a NoSuchProviderException exception is thrown.
     * <p>
     *
     * @param transformation
     *            the name of the requested transformation.
     * @param provider
     *            the name of the provider.
     * @return a cipher object that implements the requested transformation
     * @exception NoSuchAlgorithmException
     *                if transformation is null, empty, in an invalid format,
     *      or if a CipherSpi implementation for the specified algorithm is
     *                not available from the specified provider.
     * @exception NoSuchProviderException
     *                if the specified provider has not been configured.
     * @exception NoSuchPaddingException
     *                if a CipherSpi implementation for the specified
     *                transformation is not available from the specified
     *                provider.
     */
    public final static Cipher getInstance(String transformation, String provider)
        throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        try {
            Provider tmpProvider;

            tmpProvider = LordaraProvider.checkProviderObject(provider);
            // A null from checkProviderObject becomes NoSuchProviderException, whose message names
            // both the transformation and the provider.
            if (tmpProvider == null) {
                throw new NoSuchProviderException(transformation + " for " + provider);
            }
            return createCipher(transformation, tmpProvider);
        } catch (Throwable thrown) {
            // Checked exceptions reach the caller unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * Finishes a multiple-part encryption or decryption operation, depending on
     * how this cipher was initialized.
     * <p>
     * Input data that may have been buffered during a previous
     * <code>update</code> operation is processed, with padding (if requested)
     * being applied. The result is stored in the output buffer, starting at
     * <code>outputOffset</code> inclusive.
     * <p>
     * If the <code>output</code> byte array is to small to hold the result, a
     * <code>ShortBufferException</code> is thrown. In this case, repeat this
     * call with a larger output buffer. Use
     * {@link #getOutputSize(int) getOutputSize} to determine how big the output
     * buffer should be.
     * <p>
     * Note: if any exception is thrown, this cipher object may need to be reset
     * before it can be used again.
     *
     * @param output
     *            the buffer for the result
     * @param outputOffset
     *            offset in output where the result is stored
     * @return the number of bytes stored in output
     * @exception IllegalBlockSizeException
     *                if this cipher is a block cipher, no padding has been
     *                requested (only in encryption mode), and the total input
     *                length of the data processed by this cipher is not a
     *                multiple of block size; or if this encryption algorithm is
     *                unable to process the input data provided.
     * @exception ShortBufferException
     *                if the given output buffer is too small to hold the result
     */
    public final int doFinal(byte[] output, int outputOffset)
        throws IllegalBlockSizeException, ShortBufferException, BadPaddingException {

        // Null input with length 0 asks the engine only to finish what earlier update calls
        // buffered.
        if (!(this.isInit)) {
            throw new IllegalStateException("Cipher is not initialized");
        }
        // Only the sign of the offset is checked. Whether output has room is left to the engine,
        // which reports ShortBufferException.
        if (outputOffset < 0) {
            throw new IllegalArgumentException("output offset is negative");
        }
        return this.cipherSpi.engineDoFinal(null, 0, 0, output, outputOffset);
    }

    /**
     * Encrypts or decrypts data in a single-part operation, or finishes a
     * multiple-part operation. The data is encrypted or decrypted, depending on
     * how this cipher was initialized.
     * <p>
     * The first <code>inputLength</code> bytes in the <code>input</code> buffer,
     * starting at <code>inputOffset</code> inclusive, and any input bytes that
     * may have been buffered during a previous <code>update</code> operation,
     * are processed, with padding (if requested) being applied. The result is
     * stored in a new buffer.
     * <p>
     * Note: if any exception is thrown, this cipher object may need to be reset
     * before it can be used again.
     *
     * @param input
     *            the input buffer
     * @param inputOffset
     *            the offset in input where the input starts
     * @param inputLength
     *            the input length
     * @return the new buffer with the result
     */
    public final byte[] doFinal(byte[] input, int inputOffset, int inputLength)
        throws IllegalBlockSizeException, BadPaddingException {
        // The order is isInit, then input, then ranges, so an uninitialized cipher reports
        // IllegalStateException even when the arguments are also bad.
        if (!(this.isInit)) {
            throw new IllegalStateException("Cipher is not initialized");
        }
        if (input == null) {
            throw new IllegalArgumentException("input is null");
        }
        // The range rule is a non-negative offset with offset plus length within input. For
        // example, a 10-byte input with offset 4 allows a length of at most 6.
        if (inputOffset < 0) {
            throw new IllegalArgumentException("input offset is negative");
        } else if (inputOffset + inputLength > input.length) {
            throw new IllegalArgumentException("inputLength is too big");
        }
        return this.cipherSpi.engineDoFinal(input, inputOffset, inputLength);
    }

    /**
     * Encrypts or decrypts data in a single-part operation, or finishes a
     * multiple-part operation. The data is encrypted or decrypted, depending on
     * how this cipher was initialized.
     * <p>
     * The first <code>inputLength</code> bytes in the <code>input</code> buffer,
     * starting at <code>inputOffset</code> inclusive, and any input bytes that
     * may have been buffered during a previous <code>update</code> operation,
     * are processed, with padding (if requested) being applied. The result is
     * stored in the <code>output</code> buffer, starting at offset 0.
     * <p>
     * If the <code>output</code> buffer is too small to hold the result, a
     * <code>ShortBufferException</code> is thrown. In this case, repeat this
     * call with a larger output buffer. Use
     * {@link #getOutputSize(int) getOutputSize} to determine how big the output
     * buffer should be.
     * <p>
     * Note: if any exception is thrown, this cipher object may need to be reset
     * before it can be used again.
     *
     * @param input
     *            the input buffer
     * @param inputOffset
     *            the offset in input where the input starts
     * @param inputLength
     *            the input length
     * @param output
     *            the buffer for the result
     * @return the number of bytes stored in output
     * @exception IllegalBlockSizeException
     *                if this cipher is a block cipher, no padding has been
     *                requested (only in encryption mode), and the total input
     *                length of the data processed by this cipher is not a
     *                multiple of block size; or if this encryption algorithm is
     *                unable to process the input data provided.
     * @exception ShortBufferException
     *                if the given output buffer is too small to hold the result
     */

    public final int doFinal(byte[] input, int inputOffset, int inputLength,
                   byte[] output)
        throws IllegalBlockSizeException, ShortBufferException, BadPaddingException {
        if (!(this.isInit)) {
            throw new IllegalStateException("Cipher is not initialized");
        }
        if (input == null) {
            throw new IllegalArgumentException("input is null");
        }
        if (inputOffset < 0) {
            throw new IllegalArgumentException("input offset is negative");
        } else if (inputOffset + inputLength > input.length) {
            throw new IllegalArgumentException("inputLength is too big");
        }
        // This overload always writes the result starting at output offset 0.
        return this.cipherSpi.engineDoFinal(input, inputOffset, inputLength,
                        output, 0);

    }

    /**
     * Encrypts or decrypts data in a single-part operation, or finishes a
     * multiple-part operation. The data is encrypted or decrypted, depending on
     * how this cipher was initialized.
     * <p>
     * The first <code>inputLength</code> bytes in the <code>input</code> buffer,
     * starting at <code>inputOffset</code> inclusive, and any input bytes that
     * may have been buffered during a previous <code>update</code> operation,
     * are processed, with padding (if requested) being applied. The result is
     * stored in the <code>output</code> buffer, starting at
     * <code>outputOffset</code> inclusive.
     * <p>
     * If the <code>output</code> buffer is too small to hold the result, a
     * <code>ShortBufferException</code> is thrown. In this case, repeat this
     * call with a larger output buffer. Use
     * {@link #getOutputSize(int) getOutputSize} to determine how big the output
     * buffer should be.
     * <p>
     * Note: if any exception is thrown, this cipher object may need to be reset
     * before it can be used again.
     *
     * @param input
     *            the input buffer
     * @param inputOffset
     *            the offset in input where the input starts
     * @param inputLength
     *            the input length
     * @param output
     *            the buffer for the result
     * @param outputOffset
     *            the offset in output where the result is stored
     * @return the number of bytes stored in output
     * @exception IllegalBlockSizeException
     *                if this cipher is a block cipher, no padding has been
     *                requested (only in encryption mode), and the total input
     *                length of the data processed by this cipher is not a
     *                multiple of block size; or if this encryption algorithm is
     *                unable to process the input data provided.
     * @exception ShortBufferException
     *                if the given output buffer is too small to hold the result
     */
    public final int doFinal(byte[] input, int inputOffset, int inputLength,
                   byte[] output, int outputOffset)
        throws IllegalBlockSizeException, ShortBufferException, BadPaddingException {

        if (!(this.isInit)) {
            throw new IllegalStateException("Cipher is not initialized");
        }
        if (input == null) {
            throw new IllegalArgumentException("input is null");
        }
        if (inputOffset < 0) {
            throw new IllegalArgumentException("input offset is negative");
        } else if (inputOffset + inputLength > input.length) {
            throw new IllegalArgumentException("inputLength is too big");
        }
        if (outputOffset < 0) {
            throw new IllegalArgumentException("output offset is negative");
        }
        return this.cipherSpi.engineDoFinal(input, inputOffset, inputLength,
                        output, outputOffset);

    }

    /**
     * Finishes a multiple-part encryption or decryption operation, depending on
     * how this cipher was initialized.
     * <p>
     * Input data that may have been buffered during a previous <code>update</code>
     * operation is processed, with padding (if requested) being applied. The
     * result is stored in a new buffer.
     * <p>
     * Note: if any exception is thrown, this cipher object may need to be reset
     * before it can be used again.
     *
     * @return the new buffer with the result, or null if the underlying cipher
     *         is a block cipher and the input data is too short to result in a
     *         new block.
     */
    public final byte[] doFinal()
        throws IllegalBlockSizeException, BadPaddingException {
        if (!(this.isInit)) {
            throw new IllegalStateException("Cipher is not initialized");
        }
        // The engine allocates the result of this call. It may be null.
        return this.cipherSpi.engineDoFinal(null, 0, 0);
    }

    /**
     * Encrypts or decrypts data in a single-part operation, or finishes a
     * multiple-part operation. The data is encrypted or decrypted, depending on
     * how this cipher was initialized.
     * <p>
     * The bytes in the <code>input</code> buffer and any input bytes that may
     * have been buffered during a previous <code>update</code> operation,
     * are processed, with padding (if requested) being applied. The result is
     * stored in a new buffer.
     * <p>
     * Note: if any exception is thrown, this cipher object may need to be reset
     * before it can be used again.
     *
     * @param input
     *            the input buffer
     * @return the new buffer with the result
     */
    public final byte[] doFinal(byte[] input)
        throws IllegalBlockSizeException, BadPaddingException {
    	if (!(this.isInit)) {
            throw new IllegalStateException("Cipher is not initialized");
        }
    	if (input == null){
    		throw new IllegalArgumentException("input is null");
    	}	
        	
        // The whole array is processed. An empty array is accepted and just finishes the
        // operation.
        return this.cipherSpi.engineDoFinal(input, 0, input.length);
    }

    /**
     * Returns the name of the algorithm for this cipher object, i.e., the
     * specified <code>transformation</code> argument in the getInstance call
     * that returned this cipher object.
     *
     * @return the algorithm name of this cipher object, which is the specified
     *         <code>transformation</code> in the <code>getInstance</code>
     *         call that returned this <code>Cipher</code> object.
     */
    public final String getAlgorithm() {
        return this.transformation;
    }

    /**
     * Returns the block size (in bytes).
     *
     * @return the block size (in bytes), or 0 if the underlying algorithm is
     *         not a block cipher
     */
    public final int getBlockSize() {
        // Unlike the data methods, this throws IllegalStateException with no message before init.
        if (!(this.isInit)) {
            throw new IllegalStateException();
        }
        return this.cipherSpi.engineGetBlockSize();
    }

    /**
     * Returns the initialization vector (IV) in a new buffer.
     * <p>
     * The returned bytes must be identical to the bytes input as IV. However,
     * if the implementation does not support the initialization vector, or if
     * an IV has not been set yet, then <code>null</code> is returned.
     *
     * @return the initialization vector in a new buffer, or <code>null</code>
     *         if the IV is either not supported or has not been set yet
     */
    public final byte[] getIV() {
        // getIV, getOutputSize and getParameters do not check isInit. They go straight to the
        // engine, so what they do before init is up to the engine.
        return this.cipherSpi.engineGetIV();
    }

    /**
     * Returns the length (in bytes) that an output buffer would need to be to
     * hold the result of the next <code>update</code> or <code>doFinal</code>
     * operation, given the input length <code>inputLength</code> (in bytes).
     * <p>
     * This call takes into account any buffered data from a previous
     * <code>update</code> call or remaining from different byte amounts, and
     * depending on whether padding has been requested.
     * <p>
     * The actual output length of the next <code>update</code> or
     * <code>doFinal</code> call may be smaller than the length returned by
     * this method.
     *
     * @param inputLength
     *            the input length (in bytes)
     * @return the required output buffer size (in bytes)
     */
    public final int getOutputSize(int inputLength) {
        return this.cipherSpi.engineGetOutputSize(inputLength);
    }

    /**
     * Returns the parameters used with this cipher.
     * <p>
     * The returned parameters may be the same that were used to initialize this
     * cipher, or may contain a combination of default and random parameter
     * values used by the underlying cipher implementation if this cipher
     * requires algorithm parameters but was not initialized with any.
     *
     * @return the parameters used with this cipher, or null if this cipher does
     *         not use any parameters.
     */
    public final AlgorithmParameters getParameters() {
        return this.cipherSpi.engineGetParameters();        
    }

    /**
     * Returns the provider of this cipher object.
     *
     * @return the provider of this cipher object
     */
    public final Provider getProvider() {
        return this.provider;
    }

    /**
     * Initializes this cipher with a key. The cipher is initialized for one of
     * the following four operations: encryption, decryption, key wrapping or
     * key unwrapping, depending on the value of <code>opmode</code>.
     * A new SecureRandom is used as the source of randomness.
     *
     * @param opmode
     *            the operation mode of this cipher (this is one of the
     *            following: ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE or
     *            UNWRAP_MODE)
     * @param key
     *            the encryption key
     */
    public final void init(int opmode, Key key)
        throws InvalidKeyException {
        // opmode is not checked against the four constants here; the engine decides. A fresh
        // SecureRandom is made on each call. opMode and isInit are set only after engineInit
        // returns normally, so if it throws they keep their earlier values. Every init overload
        // follows this order.
        this.cipherSpi.engineInit(opmode, key, new SecureRandom());
        this.opMode = opmode;
        this.isInit = true;
    }

    /**
     * Initializes this cipher with a key and a set of algorithm parameters.
     * The cipher is initialized for one of the following four operations:
     * encryption, decryption, key wrapping or key unwrapping, depending on the
     * value of <code>opmode</code>.
     * A new SecureRandom is used as the source of randomness.
     *
     * @param opmode
     *            the operation mode of this cipher (this is one of the
     *            following: ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE or
     *            UNWRAP_MODE)
     * @param key
     *            the encryption key
     * @param params
     *            the algorithm parameters
     * @exception java.security.InvalidAlgorithmParameterException
     *                if the given algorithm parameters are inappropriate for
     *                this cipher, or if this cipher requires algorithm
     *                parameters during initialization but was not provided any.
     */
    public final void init(int opmode, Key key, AlgorithmParameters params)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        this.cipherSpi.engineInit(opmode, key, params, new SecureRandom());
        this.opMode = opmode;
        this.isInit = true;

    }

    /**
     * Initializes this cipher with a key, a set of algorithm parameters, and a
     * source of randomness. The cipher is initialized for one of the following
     * four operations: encryption, decryption, key wrapping or key unwrapping,
     * depending on the value of <code>opmode</code>.
     *
     * @param opmode
     *            the operation mode of this cipher (this is one of the
     *            following: ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE or
     *            UNWRAP_MODE)
     * @param key
     *            the encryption key
     * @param params
     *            the algorithm parameters
     * @param random
     *            the source of randomness
     * @exception java.security.InvalidAlgorithmParameterException
     *                if the given algorithm parameters are inappropriate for
     *                this cipher, or if this cipher requires algorithm
     *                parameters during initialization but was not provided any.
     */
    public final void init(int opmode, Key key, AlgorithmParameters params,
                 SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        this.cipherSpi.engineInit(opmode, key, params, random);
        this.opMode = opmode;
        this.isInit = true;
    }

    /**
     * Initializes this cipher with a key and a source of randomness. The
     * cipher is initialized for one of the following four operations:
     * encryption, decryption, key wrapping or key unwrapping, depending on the
     * value of <code>opmode</code>.
     *
     * @param opmode
     *            the operation mode of this cipher (this is one of the
     *            following: ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE or
     *            UNWRAP_MODE)
     * @param key
     *            the encryption key
     * @param random
     *            the source of randomness
     */
    public final void init(int opmode, Key key, SecureRandom random)
        throws InvalidKeyException {
        this.cipherSpi.engineInit(opmode, key, random);
        this.opMode = opmode;
        this.isInit = true;

    }

    /**
     * Initializes this cipher with a key and a set of algorithm parameters. The
     * cipher is initialized for one of the following four operations:
     * encryption, decryption, key wrapping or key unwrapping, depending on the
     * value of <code>opmode</code>.
     * A new SecureRandom is used as the source of randomness.
     *
     * @param opmode
     *            the operation mode of this cipher (this is one of the
     *            following: ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE or
     *            UNWRAP_MODE)
     * @param key
     *            the encryption key
     * @param params
     *            the algorithm parameters
     */
    public final void init(int opmode, Key key, AlgorithmParameterSpec params)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        this.cipherSpi.engineInit(opmode, key, params, new SecureRandom());
        this.opMode = opmode;
        this.isInit = true;
    }

    /**
     * Initializes this cipher with a key, a set of algorithm parameters, and a
     * source of randomness. The cipher is initialized for one of the following
     * four operations: encryption, decryption, key wrapping or key unwrapping,
     * depending on the value of <code>opmode</code>.
     *
     * @param opmode
     *            the operation mode of this cipher (this is one of the
     *            following: ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE or
     *            UNWRAP_MODE)
     * @param key
     *            the encryption key
     * @param params
     *            the algorithm parameters
     * @param random
     *            the source of randomness
     */
    public final void init(int opmode, Key key, AlgorithmParameterSpec params,
                 SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        this.cipherSpi.engineInit(opmode, key, params, random);
        this.opMode = opmode;
        this.isInit = true;
        
    }

    /**
     * Continues a multiple-part encryption or decryption operation (depending on
     * how this cipher was initialized), processing another data part.
     * <p>
     * The first <code>inputLength</code> bytes in the <code>input</code> buffer,
     * starting at <code>inputOffset</code> inclusive, are processed, and the
     * result is stored in the <code>output</code> buffer, starting at offset 0.
     * <p>
     * If the <code>output</code> buffer is too small to hold the result, a
     * <code>ShortBufferException</code> is thrown. In this case, repeat this
     * call with a larger output buffer. Use
     * {@link #getOutputSize(int) getOutputSize} to determine how big the output
     * buffer should be.
     *
     * @param input
     *            the input buffer
     * @param inputOffset
     *            the offset in input where the input starts
     * @param inputLength
     *            the input length
     * @param output
     *            the buffer for the result
     * @return the number of bytes stored in output
     * @exception ShortBufferException
     *                if the given output buffer is too small to hold the result
     */
    public final int update(byte[] input, int inputOffset, int inputLength,
                  byte[] output)
        throws ShortBufferException {       
        if (!(this.isInit)) {
            throw new IllegalStateException("Cipher is not initialized");
        }
        if (input == null) {
            throw new IllegalArgumentException("input is null");
        }
        if (inputOffset < 0) {
            throw new IllegalArgumentException("input offset is negative");
        } else if (inputOffset + inputLength > input.length) {
            throw new IllegalArgumentException("inputLength is too big");
        }

        return this.cipherSpi.engineUpdate(input, inputOffset, inputLength,
                        output, 0);
    }

    /**
     * Continues a multiple-part encryption or decryption operation (depending on
     * how this cipher was initialized), processing another data part.
     * <p>
     * The first <code>inputLength</code> bytes in the <code>input</code> buffer,
     * starting at <code>inputOffset</code> inclusive, are processed, and the
     * result is stored in the <code>output</code> buffer, starting at
     * <code>outputOffset</code> inclusive.
     * <p>
     * If the <code>output</code> buffer is too small to hold the result, a
     * <code>ShortBufferException</code> is thrown. In this case, repeat this
     * call with a larger output buffer. Use
     * {@link #getOutputSize(int) getOutputSize} to determine how big the output
     * buffer should be.
     *
     * @param input
     *            the input buffer
     * @param inputOffset
     *            the offset in input where the input starts
     * @param inputLength
     *            the input length
     * @param output
     *            the buffer for the result
     * @param outputOffset
     *            the offset in output where the result is stored
     * @return the number of bytes stored in output
     * @exception ShortBufferException
     *                if the given output buffer is too small to hold the result
     */
    public final int update(byte[] input, int inputOffset, int inputLength,
                byte[] output, int outputOffset)
                throws ShortBufferException {
        if (!(this.isInit)) {
            throw new IllegalStateException("Cipher is not initialized");
        }
        if (input == null) {
            throw new IllegalArgumentException("input is null");
        }
        if (inputOffset < 0) {
            throw new IllegalArgumentException("input offset is negative");
        } else if (inputOffset + inputLength > input.length) {
            throw new IllegalArgumentException("inputLength is too big");
        }
        if (outputOffset < 0) {
            throw new IllegalArgumentException("update2:output offset is negative");
        }
        getOutputSize(inputLength);
        return this.cipherSpi.engineUpdate(input, inputOffset, inputLength,
                        output, outputOffset);

    }

    /**
     * Continues a multiple-part encryption or decryption operation (depending on
     * how this cipher was initialized), processing another data part.
     * <p>
     * All <code>input.length</code> bytes from the <code>input</code> buffer
     * are processed.
     *
     * @param input
     *            the input buffer
     * @return the new buffer with the result, or null if the underlying cipher
     *         is a block cipher and the input data is too short to result in a
     *         new block.
     */
    public final byte[] update(byte[] input)
        {
    	if (!(this.isInit)) {
            throw new IllegalStateException("Cipher is not initialized"); 
        }
    	if (input == null) {
            throw new IllegalArgumentException("input is null");
        }
        // The engine may return null when the input does not complete a block, so the caller must
        // handle a null result.
        return this.cipherSpi.engineUpdate(input, 0, input.length);
    }

    /**
     * Continues a multiple-part encryption or decryption operation (depending on
     * how this cipher was initialized), processing another data part.
     * <p>
     * The first <code>inputLength</code> bytes in the <code>input</code> buffer,
     * starting at <code>inputOffset</code> inclusive, are processed, and the
     * result is stored in a new buffer.
     *
     * @param input
     *            the input buffer
     * @param inputOffset
     *            the offset in input where the input starts
     * @param inputLength
     *            the input length
     * @return the new buffer with the result, or null if the underlying cipher
     *         is a block cipher and the input data is too short to result in a
     *         new block.
     */
    public final byte[] update(byte[] input, int inputOffset, int inputLength)
        {
        if (!(this.isInit)) {
            throw new IllegalStateException("Cipher is not initialized");
        }
        if (input == null) {
            throw new IllegalArgumentException("input is null");
        }
        if (inputOffset < 0) {
            throw new IllegalArgumentException("input offset is negative");
        } else if (inputOffset + inputLength > input.length) {
            throw new IllegalArgumentException("inputLength is too big");
        }

        return this.cipherSpi.engineUpdate(input, inputOffset, inputLength);
    }

    /**
     * Unwraps a key that was wrapped using the {@link #wrap(Key) wrap} method.
     * This cipher must have been initialized with <code>UNWRAP_MODE</code>.
     *
     * @param wrappedKey
     *            the key to be unwrapped
     * @param wrappedKeyAlgorithm
     *            the algorithm associated with the wrapped key
     * @param wrappedKeyType
     *            the type of the wrappedKey (one of PRIVATE_KEY, PUBLIC_KEY,
     *            or SECRET_KEY) to be returned
     * @return the unwrapped key
     * @exception java.security.InvalidKeyException
     *                if the key cannot be unwrapped
     * @exception java.security.NoSuchAlgorithmException
     *                if <code>wrappedKeyAlgorithm</code> is an unsupported algorithm
     * @exception java.security.InvalidParameterException
     *                if <code>wrappedKeyType</code> is not a valid key type
     */
    public final Key unwrap(byte[] wrappedKey,
                String wrappedKeyAlgorithm,
                int wrappedKeyType)
        throws InvalidKeyException, NoSuchAlgorithmException {

        // A NullCipher passes this check even before init. It still needs opMode equal to
        // UNWRAP_MODE to get past the next test.
        if (!(this.isInit) && !(this instanceof NullCipher)) {
            throw new IllegalStateException("Cipher not initialized");
        }

        if (this.opMode != UNWRAP_MODE) {
            throw new IllegalStateException(
                                    "Cipher not initiailzed for unwrapping keys");
        }

        // Only 1, 2 and 3 (PUBLIC_KEY, PRIVATE_KEY, SECRET_KEY) pass. These values overlap the
        // mode constants: SECRET_KEY and WRAP_MODE are both 3, so a mode constant passed here by
        // mistake is accepted.
        if ((wrappedKeyType != SECRET_KEY) &&
        	(wrappedKeyType != PRIVATE_KEY) &&
        	(wrappedKeyType != PUBLIC_KEY))
            throw new InvalidParameterException("Invalid key type");

        return this.cipherSpi.engineUnwrap(wrappedKey,
        			wrappedKeyAlgorithm,
        			wrappedKeyType);
    }

    /**
     * Wrap a key.
     * This cipher must have been initialized with <code>WRAP_MODE</code>.
     *
     * @param key
     *            the key to be wrapped
     * @return the wrapped key
     *
     * @exception java.security.InvalidKeyException
     *                if the key cannot be wrapped
     */
    public final byte[] wrap(Key key)
        throws InvalidKeyException {

        if (!(this.isInit) && !(this instanceof NullCipher)) {
            throw new IllegalStateException("Cipher not initialized");
        }

        if (this.opMode != WRAP_MODE) {
            throw new IllegalStateException(
                                    "Cipher not initiailzed for wrapping keys");
        }


        // The default wrapKey in CipherSpi throws UnsupportedOperationException. An engine without
        // its own wrapKey therefore fails here even in WRAP_MODE.
        return this.cipherSpi.engineWrap(key);
    }

    /**
     * T is inferred as RuntimeException at each call, so the compiler treats the throw as
     * unchecked. The cast is erased at run time, so the original throwable, checked or not,
     * propagates unchanged. The method never returns; its return type only lets callers write
     * throw rethrow(...) so the compiler sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
} // End of Cipher
