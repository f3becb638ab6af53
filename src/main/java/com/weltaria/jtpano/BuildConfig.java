package com.weltaria.jtpano;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
