package com.tuya.smart.sdk.config.ble.api;

/**
 * Stand-in for Tuya's BLE Wi-Fi pairing listener (served by no registry).
 */
public interface TuyaBleConfigListener {
    void onSuccess(String gwId);

    void onFail(String failCode, String failMsg, String gwId);
}
