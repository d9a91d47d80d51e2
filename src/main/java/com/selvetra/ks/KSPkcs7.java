package com.selvetra.ks;

/**
 * PKCS#7 형식 처리 클래스들의 기반 클래스.
 */
public class KSPkcs7 {
}
