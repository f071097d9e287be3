package com.bravoro.helper.tthree;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.bravoro.helper.tthree";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "huawei";
    public static final int VERSION_CODE = 11;
    public static final String VERSION_NAME = "1.1";
}
