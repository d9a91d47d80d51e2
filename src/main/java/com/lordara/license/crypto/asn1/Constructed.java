package com.lordara.license.crypto.asn1;

public class Constructed
{
}
