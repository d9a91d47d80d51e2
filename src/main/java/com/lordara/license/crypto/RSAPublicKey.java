package com.lordara.license.crypto;

public class RSAPublicKey
{
}
