package com.app.bart;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.app.bart";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 111;
    public static final String VERSION_NAME = "1.25.4";
}
