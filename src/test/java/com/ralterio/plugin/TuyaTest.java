/*
 * Tests the Tuya JS methods: signing gated on initSdk, EZ and AP pairing logs, and BLE scan and
 * pairing. The devices in range come from the system property tuya.ble.devices. The BLE results
 * are posted to the main looper, which call() idles. A stop made before that idle therefore
 * removes results that are still queued.
 */
package com.ralterio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralterio.example.UniAppHost;

import org.junit.After;
import org.junit.Test;

public class TuyaTest extends ModuleTestBase {
    private static final String CONFIG = "{ssid:'Home',password:'pw',authToken:'tok',random:'r',authKey:'k',uuid:";

    @After
    public void noDevicesInRange() {
        // The property is cleared after each test, so one test's device list does not reach the
        // next.
        System.clearProperty("tuya.ble.devices");
    }

    @Test
    public void signsOnlyAfterInitSdk() throws Exception {
        String request = "{toSign:'1700000000000',stringToSign:'GET\\n\\n\\n/v1.0/token'}";
        // Before initSdk, TuyaSign.sign throws, and the module answers code 0.
        assertEquals(json("{code:0}"), call("sign", request, 0));
        call("initSdk", "{clientId:'client-1',clientSecret:'secret'}", 0);
        // After initSdk, the expected value is the upper-case hex HMAC-SHA256, keyed by "secret",
        // of "client-1" followed by toSign and stringToSign.
        assertEquals(json("{sign:'F319EB539F48B6A37069ED45AD295A49BB764D322737F2CFA9FFB079736AFAF1'}"),
                call("sign", request, 0));
    }

    @Test
    public void ezAndApPairingGetTheJsOptionsAndStop() throws Exception {
        for (String mode : new String[] {"EZ", "AP"}) {
            call("start" + mode + "Config", "{ssid:'Home',password:'pw',authToken:'tok'}", 0);
            // millis 0 is used because EZ and AP pairing give no payload: only the log lines show
            // them.
            assertTrue(logged("TuyaConfig", mode + " pairing started: ssid=Home, password=pw, token=tok"));
            call("stop" + mode + "Config", null, 0);
            // The expected text is a prefix of the logged "pairing stopped: ssid=Home", and a
            // prefix is enough for logged().
            assertTrue(logged("TuyaConfig", mode + " pairing stopped"));
        }
    }

    @Test
    public void bleScanReportsEachDeviceUntilStopped() throws Exception {
        System.setProperty("tuya.ble.devices", "dev-1,dev-2");
        call("startBleWifiScan", "{t:10000}", 0);
        // Both devices are posted to the main looper, and call() idles it, so both payloads arrive
        // in order.
        assertEquals(2, payloads.size());
        assertEquals("dev-2", json((String) payloads.get(1)).getString("devUuId"));
        // This scan's results stay queued. The next call() clears payloads, and stopBleWifiScan
        // removes the queued results before the looper idles.
        UniAppHost.call(module, "startBleWifiScan", json("{t:10000}"), payloads::add);
        call("stopBleWifiScan", null, 0);
        assertTrue(payloads.isEmpty());
    }

    @Test
    public void bleConfigPairsOnlyScannedDevicesUntilStopped() throws Exception {
        System.setProperty("tuya.ble.devices", "dev-1");
        call("startBleWifiScan", "{t:10000}", 0);
        // Only dev-1 was scanned, so pairing dev-1 succeeds with its uuid.
        assertEquals(json("{success:'dev-1'}"), call("startBleWifiConfig", CONFIG + "'dev-1'}", 0));
        String notScanned = "{fail:'DEVICE_NOT_SCANNED',s1:'no scanned device to pair',s2:null}";
        assertEquals(json(notScanned), call("startBleWifiConfig", CONFIG + "'dev-9'}", 0));
        System.setProperty("tuya.ble.devices", "dev-2");
        UniAppHost.call(module, "startBleWifiScan", json("{t:10000}"), null);
        // The dev-2 result of the scan just started is still queued on the main looper when this
        // config call is made, so dev-2 is not yet scanned.
        assertEquals(json(notScanned), call("startBleWifiConfig", CONFIG + "'dev-2'}", 0));
        UniAppHost.call(module, "startBleWifiConfig", json(CONFIG + "'dev-1'}"), payloads::add);
        // The dev-1 success is still queued. stopBleWifiConfig removes it by its interned token,
        // so no payload arrives.
        call("stopBleWifiConfig", "{uuid:'dev-1'}", 0);
        assertTrue(payloads.isEmpty());
    }
}
