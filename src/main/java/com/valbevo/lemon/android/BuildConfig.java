package com.valbevo.lemon.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
