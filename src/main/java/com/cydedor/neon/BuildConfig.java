package com.cydedor.neon;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
