package com.elralio.alarm;

public final class BuildConfig {
    /** The buildType that was used to build this app. */
    public static final String BUILD_TYPE = "release";
    /** The applicationId that was used to build this app. */
    public static final String APPLICATION_ID = "com.elralio.alarm";
    /** Whether this is a debug build. */
    public static final boolean DEBUG = false;
    /** The versionCode that was used to build this app. */
    public static final int VERSION_CODE = 4;
    /** The versionName that was used to build this app. */
    public static final String VERSION_NAME = "1.0.3";
}
