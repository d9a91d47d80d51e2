package com.lordara.provider.crypto.cipher.sun;

import com.lordara.provider.crypto.cipher.Seedcbc;

/**
 * SEED/CBC/PKCS5Padding as one class (Seedcbc pads with PKCS#5 unless told otherwise).
 */
public class Seedcbcpk5 extends Seedcbc {
}
