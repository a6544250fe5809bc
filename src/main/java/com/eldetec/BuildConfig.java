package com.eldetec;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.eldetec";
    public static final String BASEURL = "http://203.0.113.10/";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "1.6";
}
