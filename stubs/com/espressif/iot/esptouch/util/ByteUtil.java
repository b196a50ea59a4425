package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the EspTouch library's byte utilities (served by no registry).
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    public static byte[] getBytesByString(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }
}
