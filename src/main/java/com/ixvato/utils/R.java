package com.ixvato.utils;

public final class R
{
}
