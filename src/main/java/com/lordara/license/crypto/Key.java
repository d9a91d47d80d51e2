package com.lordara.license.crypto;

public interface Key
{
}
