package com.tuya.smart.sdk.config.ble.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.tuya.smart.sdk.config.ble.api.bean.BLEScanBean;
import com.tuya.smart.sdk.config.ble.api.bean.ConfigParams;

/**
 * Stand-in for Tuya's BLE Wi-Fi pairing (served by no registry). No radio is used: the devices in
 * range are the comma-separated uuids of the system property tuya.ble.devices. Results come on
 * the main looper, so that a stop before they come ends the scan or the pairing.
 */
public class TuyaBleWifiConfig {
    private static final String TAG = "TuyaConfig";
    private static final Object SCAN = new Object();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void startScan(int timeout, TuyaBleScanResponse response) {
        Log.i(TAG, "BLE scan started for " + timeout + " ms");
        for (String uuid : System.getProperty("tuya.ble.devices", "").split(",")) {
            if (!uuid.trim().isEmpty()) {
                BLEScanBean bean = new BLEScanBean();
                bean.devUuId = uuid.trim();
                handler.postAtTime(() -> response.onResult(bean), SCAN, SystemClock.uptimeMillis());
            }
        }
    }

    public void stopScan() {
        handler.removeCallbacksAndMessages(SCAN);
        Log.i(TAG, "BLE scan stopped");
    }

    public void startConfig(ConfigParams params, TuyaBleConfigListener listener) {
        BLEScanBean bean = params.scanBean;
        if (bean == null) {
            handler.post(() -> listener.onFail("DEVICE_NOT_SCANNED", "no scanned device to pair", null));
            return;
        }
        Log.i(TAG, "BLE pairing of " + bean.devUuId + " started: ssid=" + params.ssid);
        handler.postAtTime(() -> listener.onSuccess(bean.devUuId), configToken(bean.devUuId),
                SystemClock.uptimeMillis());
    }

    public void stopConfig(String uuid) {
        handler.removeCallbacksAndMessages(configToken(uuid));
        Log.i(TAG, "BLE pairing of " + uuid + " stopped");
    }

    /** The Handler compares tokens by identity: one string object a uuid. */
    private static String configToken(String uuid) {
        return ("config:" + uuid).intern();
    }
}
