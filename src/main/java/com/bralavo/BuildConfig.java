package com.bralavo;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
