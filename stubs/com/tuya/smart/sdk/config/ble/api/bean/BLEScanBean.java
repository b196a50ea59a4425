package com.tuya.smart.sdk.config.ble.api.bean;

/**
 * Stand-in for Tuya's BLE scan result (served by no registry): the device found.
 */
public class BLEScanBean {
    public String devUuId;
}
