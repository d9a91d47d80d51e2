package com.lordara.license.v2x;

public class LicenseEntry
{
}
