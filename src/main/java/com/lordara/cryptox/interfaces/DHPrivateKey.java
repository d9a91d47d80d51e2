package com.lordara.cryptox.interfaces;

public interface DHPrivateKey extends javax.crypto.interfaces.DHPrivateKey {
}
