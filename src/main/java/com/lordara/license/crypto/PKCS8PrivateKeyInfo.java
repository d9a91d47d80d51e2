package com.lordara.license.crypto;

public class PKCS8PrivateKeyInfo
{
}
