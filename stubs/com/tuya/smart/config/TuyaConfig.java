package com.tuya.smart.config;

import com.tuya.smart.sdk.config.ble.api.TuyaBleWifiConfig;

/**
 * Stand-in for Tuya's device pairing SDK (served by no registry): it hands out the EZ, AP and BLE
 * pairings. The devices are not rebuilt; see each pairing class.
 */
public final class TuyaConfig {
    private static final TuyaWifiConfig EZ = new TuyaWifiConfig("EZ");
    private static final TuyaWifiConfig AP = new TuyaWifiConfig("AP");
    private static TuyaBleWifiConfig bleWifi;

    private TuyaConfig() {
    }

    public static TuyaWifiConfig getEZInstance() {
        return EZ;
    }

    public static TuyaWifiConfig getAPInstance() {
        return AP;
    }

    public static synchronized TuyaBleWifiConfig getBleWifiInstance() {
        if (bleWifi == null) {
            bleWifi = new TuyaBleWifiConfig();
        }
        return bleWifi;
    }
}
