/*
 * Reads the ro.yunos.version system property, giving "" when it is unset or cannot be read.
 */
package com.dalrafen.sdk.util;

/**
 * YunOS 系统版本，非YunOS系统返回 ""
 */
public class YunOs {

    public static String getYunOSVersion() {
        try {
            // SystemProperties is hidden from the public SDK, so it is called by reflection; any
            // failure there returns "".
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, "ro.yunos.version", "");
        } catch (Exception e) {
            return "";
        }
    }
}
