package com.xg.com.mi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
