package com.tuya.smart.config;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Tuya's EZ and AP Wi-Fi pairing (served by no registry). No device is rebuilt: a
 * pairing logs the network and token that it was started with and runs until stopConfig().
 */
public class TuyaWifiConfig {
    private static final String TAG = "TuyaConfig";

    private final String mode;
    private String ssid;

    TuyaWifiConfig(String mode) {
        this.mode = mode;
    }

    public void startConfig(String ssid, String password, String token) {
        this.ssid = ssid;
        Log.i(TAG, mode + " pairing started: ssid=" + ssid + ", password=" + password + ", token=" + token);
    }

    public void startConfig(Context context, String ssid, String password, String token) {
        startConfig(ssid, password, token);
    }

    public void stopConfig() {
        if (ssid != null) {
            Log.i(TAG, mode + " pairing stopped: ssid=" + ssid);
            ssid = null;
        }
    }
}
