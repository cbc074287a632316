package com.lanvebex.rgn.embeddedsystems.utils;

/**
 * Holds the Embedded Systems constants.
 */
public class CATEmbeddedSystemsConstant {

    /**
     * Key of the MyApps url
     */
    public static final String MY_APPS_URL = "myAppsUrl";

    /**
     * Key of the tenant
     */
    public static final String TENANT = "tenant";
}
