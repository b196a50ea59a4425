package com.tuya.dev.iot.sign;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Tuya's request-signing library (served by no registry): it signs Tuya cloud
 * requests for real, the upper-case hex HMAC-SHA256, keyed by the client secret, of the client
 * id, the part to sign and the string to sign.
 */
public final class TuyaSign {
    private static String clientId;
    private static String clientSecret;

    private TuyaSign() {
    }

    public static void initSdk(String clientId, String clientSecret) {
        TuyaSign.clientId = clientId;
        TuyaSign.clientSecret = clientSecret;
    }

    public static String sign(String toSign, String stringToSign) throws IOException {
        if (clientSecret == null) {
            throw new IOException("TuyaSign.initSdk has not been called");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(clientSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hash = mac.doFinal((clientId + toSign + stringToSign).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
