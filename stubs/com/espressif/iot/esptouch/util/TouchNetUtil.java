package com.espressif.iot.esptouch.util;

/**
 * Stand-in for the EspTouch library's network utilities (served by no registry).
 */
public final class TouchNetUtil {
    private TouchNetUtil() {
    }

    /** "aa:bb:cc:dd:ee:ff" to its six bytes. */
    public static byte[] parseBssid2bytes(String bssid) {
        String[] parts = bssid.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
