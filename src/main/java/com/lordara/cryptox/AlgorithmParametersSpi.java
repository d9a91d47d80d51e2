package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * This class defines the <i>Service Provider Interface</i> (<b>SPI</b>) for the
 * {@link java.security.AlgorithmParameters AlgorithmParameters} class, which is used to manage
 * algorithm parameters. The status of the module shall be checked.
 */
public abstract class AlgorithmParametersSpi extends java.security.AlgorithmParametersSpi {

	/**
	 * Returns a (transparent) specification of this parameters object. params specifies the
	 * specification class in which the parameters should be returned. It could, for example, be
	 * DSAParameterSpec.class to indicate that the parameters should be returned in an instance of
	 * the DSAParameterSpec class.
	 * <p>
	 * This method can be used to retrieve the underlying parameters in an algorithm-specific manner.
	 * 
	 * @param paramSpec
	 *            the specification class in which the parameters should be returned.
	 * @return the parameter specification
	 * @exception java.security.spec.InvalidParameterSpecException
	 *                if the requested parameter specification is inappropriate for this parameter
	 *                object, or if this parameter object has not been initialized.
	 */
	protected abstract AlgorithmParameterSpec getParameterSpec(Class paramSpec)
		throws InvalidParameterSpecException;

	/**
	 * Initializes this parameters object with the specified parameter specification. paramSpec
	 * specifies the parameter specification. If the algorithm that is associated with this
	 * algorithm parameters object requires parameters that are impossible to initialize with a
	 * parameter specification of type paramSpec, then an InvalidParameterSpecException is thrown.
	 * 
	 * @param paramSpec
	 *            the parameter specification
	 * @exception java.security.spec.InvalidParameterSpecException
	 *                if the given parameter specification is inappropriate for the initialization
	 *                of this parameter object, or if this parameter object has already been
	 *                initialized.
	 */
	protected abstract void initFromSpec(AlgorithmParameterSpec paramSpec)
		throws InvalidParameterSpecException;

	/**
	 * Imports the specified parameters and decodes them according to their primary
	 * encoding format.
	 * 
	 * @param params
	 *            the encoded parameters.
	 * @exception java.io.IOException
	 *                on decoding errors, or if this parameters object has already been
	 *                initialized.
	 */
	protected abstract void initFromEncoded(byte[] params)
		throws IOException;

	/**
	 * Imports the parameters from params and decodes them according to the specified decoding
	 * scheme.
	 * 
	 * @param params
	 *            the encoded parameters.
	 * @param format
	 *            the name of the decoding scheme.
	 * @exception java.io.IOException
	 *                on decoding errors, or if this parameter object has already been initialized.
	 */
	protected abstract void initFromEncoded(byte[] params, String format)
		throws IOException;

	/**
	 * Returns the parameters in their primary encoding format.
	 * 
	 * @return the parameters encoded using their primary encoding format.
	 * @exception java.io.IOException
	 *                on encoding errors.
	 */
	protected abstract byte[] getEncodedParams()
		throws IOException;

	/**
	 * Returns the parameters encoded in the specified scheme.
	 * 
	 * @param format
	 *            the name of the encoding scheme.
	 * @return the parameters encoded using the specified encoding scheme.
	 * @exception java.io.IOException
	 *                on encoding errors.
	 */
	protected abstract byte[] getEncodedParams(String format)
		throws IOException;

	/*
	 * Returns a string describing the parameters.
	 * @return A string describing the parameters.
	 */
	protected abstract String describe();

	/**
	 * Returns the parameters in their primary encoding format.
	 * 
	 * @return the parameters encoded using their primary encoding format.
	 * @exception java.io.IOException
	 *                on encoding errors.
	 */
	protected byte[] engineGetEncoded()
		throws IOException {
		// Every engine method below first calls SelfTest.checkKSXRunnable and only then delegates
		// to the matching abstract method. A subclass therefore implements getEncodedParams and
		// its siblings and leaves the engine methods alone, since overriding an engine method
		// would run subclass code without that check. If the check throws, the abstract method is
		// never reached.
		SelfTest.checkKSXRunnable();
		return getEncodedParams();
	}

	/**
	 * Returns the parameters in the specified format.
	 * 
	 * @param format
	 *            the name of the format requested.
	 * @return the parameters encoded using their specified encoding format.
	 * @exception java.io.IOException
	 *                on encoding errors.
	 */
	protected byte[] engineGetEncoded(String format)
		throws IOException {
		// Same order as the no-argument form. The format name is passed through unchanged,
		// including null, to getEncodedParams(String).
		SelfTest.checkKSXRunnable();
		return getEncodedParams(format);
	}

	/*
	 * Returns a (transparent) specification of this parameters object. paramSpec specifies the
	 * specification class in which the parameters should be returned. It could, for example, be
	 * DSAParameterSpec.class to indicate that the parameters should be returned in an instance of
	 * the DSAParameterSpec class.
	 */
	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
		throws InvalidParameterSpecException {
		// paramSpec is handed to getParameterSpec as it is. Rejecting an unsuitable class or an
		// uninitialized object is the subclass's job, and it reports that as
		// InvalidParameterSpecException.
		SelfTest.checkKSXRunnable();
		return getParameterSpec(paramSpec);
	}

	/*
	 * Initializes this parameters object with the specified parameter specification. paramSpec
	 * specifies the parameter specification.
	 */
	protected void engineInit(AlgorithmParameterSpec paramSpec)
		throws InvalidParameterSpecException {
		// The check runs before initFromSpec, so a failing check leaves this object untouched.
		SelfTest.checkKSXRunnable();
		initFromSpec(paramSpec);
	}

	/*
	 * Imports the specified parameters. This method assumes that the parameters are encoded
	 * in their primary encoding format.
	 */
	protected void engineInit(byte[] params)
		throws IOException {
		// Routes to the one-argument initFromEncoded, which is the primary encoding. The
		// two-argument engineInit below picks a named format instead.
		SelfTest.checkKSXRunnable();
		initFromEncoded(params);
	}

	/*
	 * Imports the parameters from params and decodes them according to the specified decoding
	 * scheme.
	 * @param params
	 * @param format the name of the decoding scheme.
	 */
	protected void engineInit(byte[] params, String format)
		throws IOException {
		SelfTest.checkKSXRunnable();
		// format is not interpreted here. The subclass decides which names it accepts and throws
		// IOException for the others.
		initFromEncoded(params, format);
	}

	/*
	 * Returns a string describing these parameters. @return A string describing these parameters.
	 */
	protected String engineToString() {
		// Even the description string is gated by the check, so no description is available while
		// the check fails.
		SelfTest.checkKSXRunnable();
		return describe();
	}
	
}
