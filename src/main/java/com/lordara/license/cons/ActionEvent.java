package com.lordara.license.cons;

public class ActionEvent
{
}
