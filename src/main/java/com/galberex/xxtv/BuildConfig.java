package com.galberex.xxtv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
