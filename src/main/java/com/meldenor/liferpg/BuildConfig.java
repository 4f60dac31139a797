package com.meldenor.liferpg;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
