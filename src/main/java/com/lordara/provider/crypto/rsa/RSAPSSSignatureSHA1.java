/*
 * Fixes the RSA-PSS signature to the SHA1 digest, which the parent constructor looks up by name.
 */
package com.lordara.provider.crypto.rsa;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class RSAPSSSignatureSHA1 extends RSAPSSSignature {

    public RSAPSSSignatureSHA1() throws NoSuchAlgorithmException, NoSuchProviderException {
        super("SHA1");
    }

}
