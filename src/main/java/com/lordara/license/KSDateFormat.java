package com.lordara.license;

public class KSDateFormat
{
}
