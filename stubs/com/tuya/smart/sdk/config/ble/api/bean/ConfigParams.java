package com.tuya.smart.sdk.config.ble.api.bean;

/**
 * Stand-in for Tuya's BLE Wi-Fi pairing parameters (served by no registry).
 */
public class ConfigParams {
    public String ssid;
    public String password;
    public String token;
    public String random;
    public String authKey;
    public BLEScanBean scanBean;
}
