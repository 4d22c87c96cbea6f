/*
 * Plain holder of device and app configuration values in public mutable fields, with no behavior.
 */
package com.landerel.iqiyi;

public class PSConfigInfo {
    public String hardVersion;
    public String deviceId;
    public long hardOper;
    public String appVersion;
    public String deviceName;
    public String featureBitmap;
    public String cachePath;
    public String iconPath;
    public String targetInterface;
    public String uuid;
    
}
