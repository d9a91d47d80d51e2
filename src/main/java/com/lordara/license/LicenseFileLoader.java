package com.lordara.license;

public class LicenseFileLoader
{
}
