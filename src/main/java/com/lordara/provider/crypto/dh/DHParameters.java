package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.cryptox.spec.DHParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * DH AlgorithmParametersSpi 를 구현한 것.
 *
 */
public class DHParameters extends AlgorithmParametersSpi {

	/**
	 * Parameters p, g and the private-value length l. An l of 0 means no length was given.
	 */
	protected BigInteger prime;
	protected BigInteger generator;
	protected int length = 0;

	/**
	 * default constructor.
	 */
	public DHParameters() {
	}

	/**
	 * 현재 객체를 지정된 형식을 사용하여 바이트 배열로 인코딩한다.
	 * 
	 * @return 파라미터 바이트 배열.
	 * @exception IOException parameter 를 인코딩 할 수 없는 경우.
	 */
	protected byte[] engineGetEncoded() throws IOException {
		// A fresh DHParameterData is built on every call, so the encoding always matches the
		// current fields. ASN1Exception is rethrown as IOException because the SPI method may only
		// throw IOException.
		try {
			DHParameterData data =
                            new DHParameterData(prime, generator, length);
			return data.getEncoded();
                } catch (ASN1Exception ae) {
                    throw new IOException(ae.toString());
                }
	}

	/**
	 * 현재 객체를 지정된 형식을 사용하여 바이트 배열로 인코딩한다.
	 * 
	 * @return 파라미터 바이트 배열.
	 * @exception IOException parameter 를 인코딩 할 수 없는 경우.
	 */

	protected byte[] engineGetEncoded(String s) throws IOException {
		// The format name is ignored, so every format returns the same DER encoding.
		return  engineGetEncoded();
	}

	/**
	 * s로부터 명시된 파라미터 스펙을 반환한다.
	 * 
	 * @param s 요청된 파라미터 스펙.
	 * 
	 * @return 명시된 파라미터 스펙.
	 * 
	 * @exception InvalidParameterSpecException 요청된 파라미터 스펙을 반환할 수 없는 경우.
	 */
	protected AlgorithmParameterSpec engineGetParameterSpec(Class s) throws InvalidParameterSpecException {
		try {
			// The requested class must be javax.crypto.spec.DHParameterSpec or a subclass of it. A
			// ClassNotFoundException from the lookup is reported as InvalidParameterSpecException.
			if (!Class.forName("javax.crypto.spec.DHParameterSpec").isAssignableFrom(s)) {
				throw new InvalidParameterSpecException("Inappropriate parameter Specification");
			}

			return new DHParameterSpec(prime, generator, length);

		} catch (ClassNotFoundException e) {
			throw new InvalidParameterSpecException("Unsupported parameter specification: "+e.getMessage());
		}
	}

	/**
	 * 제공된 파라미터 스펙으로 현재 객체를 초기화 한다.
	 * 
	 * @param s 카피되기 위한 파라미터.
	 * 
	 * 
	 * @exception InvalidParameterSpecException 초기화를 실패한 경우.
	 */
	protected void engineInit(AlgorithmParameterSpec s) throws InvalidParameterSpecException {
		// Only the provider's own DHParameterSpec is accepted. A plain
		// javax.crypto.spec.DHParameterSpec is not an instance of it and is rejected.
		if (!(s instanceof DHParameterSpec)) {
			throw new InvalidParameterSpecException("Inappropriate parameter specification");
		}

		DHParameterSpec spec = (DHParameterSpec)s;
		prime = spec.getP();
		generator = spec.getG();
		length = spec.getL();
	}

	/**
	 * 해당 객체가 첫번째 바이트 배열에 포함된 정보로 초기화 되어야 한다.
	 * 해당 객체가 이미 초기화 되었다면, 이 메소드 호출 후, 이전의 상태는 사라진다.
	 * 
	 * @param params 해당 객체 초기화에 사용되는 정보.
	 * 
	 * @exception IOException 해당 객체의 초기화 실패한 경우.
	 */
	protected void engineInit(byte[] params) throws IOException {


		// Any decoding failure is wrapped in IOException. The fields change only after the whole
		// input has been decoded.
		try {
			DHParameterData data = new DHParameterData(params);

			prime =  data.getP();
			generator = data.getG();
			length = data.getL();

		} catch(Exception e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * 해당 객체가 지정된 형식으로 파라미터 정보를 바이트 배열로부터 읽기 위해 첫번째 바이트 배열에 포함된 정보로 초기화 되어야 한다.
	 * 해당 객체가 이미 초기화 되었다면, 이 메소드 호출 후, 이전의 상태는 사라진다.
	 * 
	 * @param params 해당 객체 초기화에 사용되는 정보.
	 * @param s 파라미터 바이트 배열이 디코드되는 방법을 결정.
	 * 
	 * 
	 * @exception IOException 해당 객체의 초기화 실패한 경우.
	 */
	protected void engineInit(byte[] params, String s) throws IOException {
		// The format name is ignored, and the bytes are always read as DER.
		engineInit(params);
	}

	protected String engineToString() {
		// Throws NullPointerException before initialisation, because prime and generator are still
		// null then.
		return new StringBuffer("\n\tp: ").append(prime.toString())
		.append("\n\tl: ").append(length)
		.append("\n\tg: ").append(generator.toString())
		.append("\n").toString();
	}

	/**
	 * DER form SEQUENCE { p INTEGER, g INTEGER, l INTEGER OPTIONAL, ... }. Decoding also accepts
	 * trailing optional fields and discards them.
	 */
	public class DHParameterData extends ASN1Object {

		private BigInteger prime = null;
		private BigInteger generator = null;
		private BigInteger length = null;


		/**
		 * constructor.
		 */
		public DHParameterData () {
		}

		public DHParameterData (BigInteger p, BigInteger g, int l) {
			prime = p;
			generator = g;
			// An l of 0 means absent, so length stays null and encode leaves the field out.
			if(l != 0) {
				length = BigInteger.valueOf(l);
			}
			dirty = true;
		}

		protected DHParameterData (byte[] data) throws CloneNotSupportedException {
			decode(new DERDecoder(data));
			// A copy of the input is kept as the encoding and marked clean, so it does not need to
			// be rebuilt from the fields.
			encoded = (byte[])data.clone();
			dirty = false;
		}

		public void decode(ASN1Decoder d) {
			int len = d.decodeSequence();

			prime =  d.decodeInteger();
			generator = d.decodeInteger();

			// When the next element is not an INTEGER (universal tag 2), l is absent and decodes
			// as 0.
			if(d.nextIsOptional(2)) {
				length =  new BigInteger("0");
			} else {
				length = d.decodeInteger();
			}

			// A further optional INTEGER is read and thrown away.
			if(!d.nextIsOptional(2)) {
				d.decodeInteger();
			}

			// An optional SEQUENCE (universal tag 16) holding a BIT STRING and an INTEGER is
			// consumed and dropped.
			if(!d.nextIsOptional(16)) {
				int cseql = d.decodeSequence();
				d.decodeBitString();
				d.decodeInteger();
				d.endOf(cseql);
			}

			d.endOf(len);
			
		}

		public void encode(ASN1Encoder e) {
			int len = e.encodeSequence();

			e.encodeInteger(prime);
			e.encodeInteger(generator);

			// l is written only when it is non-zero, matching the constructor's rule that 0 means
			// absent.
			if (length != null && length.intValue() != 0) {
				e.encodeInteger(length);
			}

			e.endOf(len);
		}

		public BigInteger getG() {
			return generator;
		}

		public int getL() {
			return length.intValue();
		}

		public BigInteger getP() {
			return prime;
		}


		public void setG(BigInteger g) {
			dirty = true;
			generator = g;
		}

		public void setL(BigInteger l) {
			dirty = true;
			length = l;
		}

		public void setP(BigInteger p) {
			dirty = true;
			prime = p;
		}
	}
}
