package com.lordara.provider.crypto;

/**
 * One group of known-answer tests run by SelfTest; a failure throws KSXRuntimeException.
 */
public interface SelfTestCase {
	void selfTest();
}
