/*
 * Serializable holder for cipher output, both as text and as raw bytes.
 */
package com.quarira.transkey;

import java.io.Serializable;

public class TransKeyCipherData
        implements Serializable {
    String cipherText;

    byte[] cipherBytes;

    public TransKeyCipherData() {
    }
}
