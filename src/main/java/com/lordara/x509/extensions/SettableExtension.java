package com.lordara.x509.extensions;

import java.security.cert.X509Certificate;

/**
 * An extension that ExtensionFactory fills from a single configuration value.
 */
public interface SettableExtension {
	/**
	 * Returns false when the value gives nothing to set; the factory then drops the extension.
	 */
	public boolean loadExtension(boolean critical, String value, X509Certificate issuer);
}
