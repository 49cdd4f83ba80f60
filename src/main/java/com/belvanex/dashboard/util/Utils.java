/*
 * Small helpers of the dashboard: printer error and state codes are logged and shown in hex.
 */
package com.belvanex.dashboard.util;

public class Utils {

    /**
     * For example 517 gives "0x205" and 1073742341 gives "0x40000205".
     */
    public static String toHexString(int value) {
        return "0x" + Integer.toHexString(value).toUpperCase();
    }
}
