package com.lordara.vendor.lordara;

import com.lordara.cryptox.NoSuchPaddingException;

/**
 * Cipher "PEOBEWithSHA1AndSeedcbc". EncryptedPrivateKeyInfo hands it only the salt and iteration
 * count of the PEOBE parameters, as a PBEParameterSpec; key and IV are derived from them as in
 * the KISA seedCBCWithSHA1 cipher.
 */
public class PEOBEWithSHA1AndSeedcbc extends com.lordara.vendor.kftc.PBEWithSHA1AndSeedcbc {
    public PEOBEWithSHA1AndSeedcbc() throws NoSuchPaddingException {
        super();
    }
}
