package com.lordara.license.cons;

public class Menu
{
}
