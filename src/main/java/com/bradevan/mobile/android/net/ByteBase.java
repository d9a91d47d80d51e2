package com.bradevan.mobile.android.net;

/**
 * <code>PacketBuffer</code> 클래스에 대한 기본 클래스
 *
 */
public abstract class ByteBase {
	
	public static final long MAX_LONG = Long.MAX_VALUE;
	public static final int MAX_INT = Integer.MAX_VALUE;
	
	
	/**
	 * 바이트가 프린터블 character 인지 확인
	 * @param b character
	 * @return 바이트가 프린터블 character 인 경우 character 로 변환, 이 외에는 '.' 로 반환
	 */
	public static char toPrintableChar(byte b) {
		// Bytes are signed, so values 0x80 and above are negative and also map to '.'.
		if (0x20 <= b && b <= 0x7e) {
			return (char) (b&0xff);
		} else {
			return '.';
		}
	}	

	@Override
	public void finalize() {
	}
}
