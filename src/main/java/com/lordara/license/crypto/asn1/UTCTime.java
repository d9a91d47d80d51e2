package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <b>UTCTime</b>
 */
public class UTCTime extends ASN1 {

	private String keyValue;

	protected UTCTime() {
		type = ASN1Type.UTCTime;
	}

	/**
	 * UTCTime 클래스 생성자
	 *
	 * @param value UTCTime 문자열
	 */
	public UTCTime(String value) {
		this();
		keyValue = value;
	}

	/**
	 * ASN1 데이터에 대한 정보를 String 형태로 만들어서 반환한다.
	 *
	 * @return ASN1 데이터에 대한 정보를 담고있는 String
	 */
	public String toString()  {
		return super.toString() + keyValue;
	}

	/**
	 * ASN1으로 직렬화 한다.
	 * @param out 출력 대상 스트림
	 * @throws IOException 출력 오류 발생했을 때
	 *
	 */
	@Override
	protected void encodeValue(OutputStream out) throws IOException {
		out.write(keyValue.getBytes());
	}

	/**
	 * ASN1 관련 정보를 담고 있는 스트림을 파싱한다.
	 * @param in 디코딩할 바이트 스트림
	 * @param len 스트림의 길이
	 * @throws IOException 입력 오류 발생경우
	 *
	 */
	protected void decode(InputStream in, int len) throws IOException {
		byte[] b = new byte[len];
		ASN1Util.fillArray(b, in);
		keyValue = new String(b);
	}

	/**
	 * 데이터 값을 Object 형태로 반환한다.
	 * @return 데이터 값에 대한 Object 형태를 반환한다.
	 *
	 */
	public Object getValue() {
		return keyValue;
	}

	/**
	 * 데이터 값을 Object 형태로 지정한다.
	 * @param value Object 형태의 데이터
	 * @throws ClassCastException 데이터가 String이 아닐 경우
	 *
	 */
	public void setValue(Object value) {
		keyValue = (String)value;
	}
}
