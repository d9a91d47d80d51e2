package com.lordara.cryptox;

/**
 * An object holding secret material that can be wiped.
 */
public interface Zeroizable {
	void zeroize();
}
