// Stand-in for ironSource LevelPlay's IronSourceUtils: answers the version of this SDK stand-in.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    static final String SDK_VERSION = "8.4.0";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
