/*
 * Holds PBE parameters, a salt and an iteration count, and converts them between forms. One form
 * is a spec object, either this library's PBEParameterSpec or the javax.crypto one. Another is an
 * ASN.1 byte encoding, built and parsed by the inner PbeSequence. A third is a short text
 * description. The two spec classes are looked up by name once and cached in static fields shared
 * by all instances.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.cryptox.AlgorithmParametersSpi;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.AutoJCE;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * The algorithmic parameters class for PBE.<br>
 * ASN.1 parameter specification:
 * 
 * <pre>
 * <code>
 * PBEParameter ::= SEQUENCE {
 * 	Data OCTET STRING,
 * 	iterationCount INTEGER
 * }
 * </code>
 * </pre>
 * 
 */
public class PBEParameters extends AlgorithmParametersSpi {

	protected byte[] salt;
	protected int iterationCount;

	/**
	 * Create a default parameters.
	 */
	public PBEParameters() {}

	/**
	 * Create parameters from the given salt and iteration count values.
	 * 
	 * @param salt salt data for the algorithm
	 * @param iterationCount iteration count for the algorithm 
	 */
	public PBEParameters(byte[] salt, int iterationCount) {
		this.salt = salt;
		this.iterationCount = iterationCount;
	}

	protected AlgorithmParameterSpec getParameterSpec(Class paramSpec)
			throws InvalidParameterSpecException {

		String specName = paramSpec.getName();

		Class pbeSpecClass = null;
		// The Class is loaded by name and cached on first use; if the class is missing, the lookup
		// failure becomes the cause of a NoClassDefFoundError.
		if (PBEParameters.pbeSpecClass == null) {
			try {
				pbeSpecClass = Class.forName
						("com.lordara.cryptox.spec.PBEParameterSpec");
			}
			catch (ClassNotFoundException e) {
				NoClassDefFoundError e2 = new NoClassDefFoundError();
				e2.initCause(e);
				throw e2;
			}
			PBEParameters.pbeSpecClass = pbeSpecClass;
		}
		else
			pbeSpecClass = PBEParameters.pbeSpecClass;
		// isAssignableFrom also matches supertypes of the spec, so a request for
		// AlgorithmParameterSpec.class gets this library's spec, because that class is checked
		// first.
		if (pbeSpecClass.isAssignableFrom(paramSpec))
			return new PBEParameterSpec(salt, iterationCount);

		Class javaxPbeSpecClass = null;
		if (PBEParameters.javaxPbeSpecClass == null) {
			try {
				javaxPbeSpecClass = Class.forName
						("javax.crypto.spec.PBEParameterSpec");
			}
			catch (ClassNotFoundException e) {
				NoClassDefFoundError e2 = new NoClassDefFoundError();
				e2.initCause(e);
				throw e2;
			}
			PBEParameters.javaxPbeSpecClass = javaxPbeSpecClass;
		}
		else
			javaxPbeSpecClass = PBEParameters.javaxPbeSpecClass;
		if (javaxPbeSpecClass.isAssignableFrom(paramSpec))
			return new javax.crypto.spec.PBEParameterSpec
					(salt, iterationCount);

		// A class whose name matches but which failed the assignability checks above, such as one
		// from another class loader, is still answered here.
		if (specName.equals("com.lordara.cryptox.spec.PBEParameterSpec"))
			return new PBEParameterSpec(salt, iterationCount);
		else if (specName.equals("javax.crypto.spec.PBEParameterSpec"))
			return new javax.crypto.spec.PBEParameterSpec
					(salt, iterationCount);
		else
			throw new InvalidParameterSpecException
					("Not a PBEParameterSpec assignable spec");
	}

	protected void initFromSpec(AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException {
		// The spec passes through AutoJCE.toJCEX before the type check, and only a result of this
		// library's PBEParameterSpec type is accepted.
		paramSpec = (AlgorithmParameterSpec)AutoJCE.toJCEX(paramSpec);
		if (paramSpec instanceof PBEParameterSpec == false)
			throw new InvalidParameterSpecException("Not a PBEParameterSpec");
		PBEParameterSpec p = (PBEParameterSpec) paramSpec;
		salt = p.getSalt();
		iterationCount = p.getIterationCount();
	}

	protected void initFromEncoded(byte[] source) throws IOException {
		try {
			PbeSequence s = new PbeSequence(source);
			salt = s.getSalt();
			iterationCount = s.getIterationCount();
		}
		catch (ASN1Exception e) {
			// ASN.1 decoding errors are reported as IOException, the checked type this method
			// declares.
			throw new IOException(e.toString());
		}
	}

	protected void initFromEncoded(byte[] source, String decodingMethod)
			throws IOException {
		// The decoding method name is ignored, because only one encoding is handled.
		initFromEncoded(source);
	}

	protected byte[] getEncodedParams() throws IOException {
		try {
			PbeSequence s = new PbeSequence(salt, iterationCount);
			return s.getEncoded();
		}
		catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}

	protected byte[] getEncodedParams(String format) throws IOException {
		return getEncodedParams();
	}

	protected String describe() {
		return "(" + salt.toString() + "|--|" + iterationCount + ")";
	}

	/**
	 * encode and decode walk the octet string and the integer in the same order, so an encoding
	 * decodes back to the same salt and count.
	 */
	class PbeSequence extends ASN1Object {

		protected byte[] salt = null;
		protected int iterationCount = 0;

		public void encode(ASN1Encoder e) {
			int seq = e.encodeSequence();
			e.encodeOctetString(salt);
			e.encodeInteger(iterationCount);
			e.endOf(seq);
		}

		public void decode(ASN1Decoder d) {
			int encodedLen = d.decodeSequence();
			salt = d.decodeOctetString();
			iterationCount = d.decodeIntegerAsInt();
			d.endOf(encodedLen);
		}

		/**
		 * Stores a copy of the source bytes as the encoding and marks it not dirty, while the
		 * salt-and-count constructor marks the object dirty; the salt is cloned both on the way in
		 * and on the way out.
		 */
		public PbeSequence(byte[] encoded) {
			decode(new BERDecoder(encoded));
			this.encoded = (byte[]) encoded.clone();
			dirty = false;
		}

		public PbeSequence(byte[] salt, int iterationCount) {
			this.salt = (byte[]) salt.clone();
			this.iterationCount = iterationCount;
			dirty = true;
		}

		public int getIterationCount() {
			return iterationCount;
		}

		public byte[] getSalt() {
			return (byte[]) salt.clone();
		}
		
	}
	
	static Class pbeSpecClass;
	static Class javaxPbeSpecClass;

}
