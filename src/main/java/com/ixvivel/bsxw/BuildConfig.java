package com.ixvivel.bsxw;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
