package com.dralatro.adblock;

/** 
 * Automatically generated file. DO NOT MODIFY 
 */  
public final class BuildConfig{  
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dralatro.adblock";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "dralatro";
    public static final String PACKAGE = "common_001";
    public static final int VERSION_CODE = 2110000010;
    public static final String VERSION_NAME = "4.1.0";
    public static final boolean AUTH_ENABLED = false;
    public static final boolean APP_ID_SHARED = true;
}
