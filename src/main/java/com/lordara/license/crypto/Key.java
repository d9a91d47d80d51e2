package com.lordara.license.crypto;

/**
 * 라이센스 RSA 키.
 */
public interface Key
{
	String getAlgorithm();
}
