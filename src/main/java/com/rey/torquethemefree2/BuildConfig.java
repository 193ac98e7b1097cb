package com.rey.torquethemefree2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
