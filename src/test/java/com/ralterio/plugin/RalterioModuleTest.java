/*
 * Tests the app hook's startup log, fetchNetInfo's answers for each Wi-Fi state, send over a local
 * TCP socket, and the WeChat callback activities. It also checks that cancel and destroy with no
 * task running give no payload.
 */
package com.ralterio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.example.zz.elekeeper.wxapi.WXEntryActivity;
import com.example.zz.elekeeper.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

public class RalterioModuleTest extends ModuleTestBase {

    @Test
    public void appStartHookLogsInit() {
        assertTrue(logged(RalterioAppProxy.TAG, "Ralterio init"));
    }

    @Test
    public void fetchNetInfoReportsWifiOr5GhzOrNotConnected() throws Exception {
        // Before any connection info is set, fetchNetInfo answers code -3.
        assertEquals(json("{code:-3}"), call("fetchNetInfo", "{}", 0));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setNetworkId(1);
        // 2437 MHz is a 2.4 GHz channel, so the SSID and BSSID are reported.
        shadowOf(info).setFrequency(2437);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals(json("{SSID:'Home',BSSID:'aa:bb:cc:dd:ee:ff'}"), call("fetchNetInfo", "{}", 0));
        // 5180 MHz is a 5 GHz channel, which gives code -2 instead.
        shadowOf(info).setFrequency(5180);
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals(json("{code:-2}"), call("fetchNetInfo", "{}", 0));
    }

    @Test
    public void sendGetsTheAnswerOrTheError() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. The server listens on loopback only, with a
        // backlog of one.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = server.getLocalPort();
            new Thread(() -> {
                try (Socket peer = server.accept()) {
                    byte[] data = new byte[64];
                    int length = peer.getInputStream().read(data);
                    // The peer answers "got " plus what it read: sending "hello" returns "got
                    // hello".
                    peer.getOutputStream().write(("got " + new String(data, 0, length)).getBytes());
                } catch (IOException ignored) {
                    // the test fails on the missing answer
                }
            }).start();
            String options = "{host:'127.0.0.1',port:" + port + ",msg:'hello'}";
            assertEquals(json("{code:200,msg:'got hello'}"), call("send", options, 15000));
        }
        // The try has closed the server, so nothing listens on that port. The connect is refused,
        // and the module reports code 0 with the exception's message.
        assertEquals(json("{code:0,msg:'Connection refused'}"),
                call("send", "{host:'127.0.0.1',port:" + port + ",msg:'hello'}", 15000));
    }

    @Test
    public void weChatStartsItsCallbackActivitiesByName() {
        for (Class<? extends Activity> type : List.of(WXEntryActivity.class, WXPayEntryActivity.class)) {
            // The activities are resolved by component name under the com.example.zz.elekeeper
            // package. This checks that the manifest declares them there.
            Intent intent = new Intent().setComponent(
                    ComponentName.unflattenFromString("com.example.zz.elekeeper/.wxapi." + type.getSimpleName()));
            // Each activity must be exported so that another app can start it.
            assertTrue(app.getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // setup() runs onCreate, and AbsWXCallbackActivity's onCreate logs the extras and
            // calls finish.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void cancelAndDestroyWithNoEspTouchTaskChangeNothing() throws Exception {
        // With no EspTouch task, cancel gives no payload, so call returns null after idling the
        // looper.
        assertNull(call("cancel", null, 0));
        module.destroy();
        assertTrue(payloads.isEmpty());
    }
}
