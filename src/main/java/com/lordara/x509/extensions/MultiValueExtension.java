package com.lordara.x509.extensions;

import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * An extension that ExtensionFactory fills from a value plus further properties read under
 * prefix (keys prefix+1, prefix+2, ... or named sub-keys).
 */
public interface MultiValueExtension {
	public boolean loadExtension(boolean critical, String value, X509Certificate issuer,
			String prefix, Properties props);
}
