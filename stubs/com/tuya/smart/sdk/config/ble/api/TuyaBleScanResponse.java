package com.tuya.smart.sdk.config.ble.api;

import com.tuya.smart.sdk.config.ble.api.bean.BLEScanBean;

/**
 * Stand-in for Tuya's BLE scan callback (served by no registry): called once for each device found.
 */
public interface TuyaBleScanResponse {
    void onResult(BLEScanBean bean);
}
