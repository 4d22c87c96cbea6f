/*
 * Holds the SDK version string as one public constant.
 */
package com.landerel;

public class ApiVersion {

    /**
     * SDK 版本号
     */
    public static final String VERSION = "1.0.0.6";
}
