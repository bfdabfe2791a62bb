package com.valdevel.data;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
