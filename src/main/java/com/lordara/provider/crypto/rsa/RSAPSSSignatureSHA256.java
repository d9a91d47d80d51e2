/*
 * Fixes the RSA-PSS signature to SHA256, so the parent constructor names it SHA256withRSAPSS.
 */
package com.lordara.provider.crypto.rsa;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class RSAPSSSignatureSHA256 extends RSAPSSSignature {
    public RSAPSSSignatureSHA256() throws NoSuchAlgorithmException, NoSuchProviderException {
        super("SHA256");
    }
}
