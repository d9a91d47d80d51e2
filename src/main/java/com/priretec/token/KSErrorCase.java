package com.priretec.token;

import com.priretec.common.KSByteUtil;
import com.priretec.ks.KSException;

/**
 * 카드 응답의 상태어(SW1 SW2) 검사.
 */
public class KSErrorCase {

	/** 응답 끝의 상태어가 90 00이 아니면 KSByteUtil.errorMsg의 설명과 상태어를 코드로 담아 던진다. */
	public static void checkResponseCode(byte[] resp) throws KSException {
		int sw = getErrorCode(resp);
		if (sw == -1)
			throw new KSException("no status word", sw);
		if (sw != 0x9000)
			throw new KSException(KSByteUtil.errorMsg(new byte[] { (byte) (sw >> 8), (byte) sw }) + " [" + Integer.toHexString(sw).toUpperCase() + "]", sw);
	}

	/** 상태어 SW1SW2, 응답이 2바이트보다 짧으면 -1. */
	public static int getErrorCode(byte[] resp) {
		if (resp == null || resp.length < 2)
			return -1;
		return (resp[resp.length - 2] & 0xFF) << 8 | (resp[resp.length - 1] & 0xFF);
	}
}
