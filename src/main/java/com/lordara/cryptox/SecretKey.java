package com.lordara.cryptox;

/**
 * A secret (symmetric) key of this provider.
 */
public interface SecretKey extends javax.crypto.SecretKey {
}
