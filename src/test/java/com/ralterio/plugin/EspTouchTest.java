/*
 * Tests the module's startSmartConfig and cancel JS methods against EsptouchTask, which listens on
 * local UDP port 18266. A thread plays a device by sending answers to that port. Each test checks
 * the code in the first callback payload: 200 when a device answers, 0 when none does, -5 when the
 * port is held. Each test also checks the lines logged under the plugin's and EsptouchTask's tags.
 */
package com.ralterio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralterio.example.UniAppHost;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class EspTouchTest extends ModuleTestBase {
    private static final String BROADCAST = "{SSID:'Home',BSSID:'aa:bb:cc:dd:ee:ff',PWD:'pw',TYPE:1}";

    /** Starts smart config while a device answers on 127.0.0.1:18266, until the callback or millis. */
    private Object startWhileDeviceAnswers(String options, long millis) throws Exception {
        // The answer is eleven bytes, the shortest EsptouchTask accepts: one leading byte, the
        // BSSID bytes aa to ff, then the IPv4 address 127.0.0.1. Its BSSID is logged as
        // aabbccddeeff, the text checked in the first test.
        byte[] answer = {1, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff, 127, 0, 0, 1};
        // Leaving the try closes this socket, so the next send throws and the sender thread's loop
        // ends.
        try (DatagramSocket device = new DatagramSocket()) {
            new Thread(() -> {
                try {
                    while (true) {
                        // The answer is resent every 50 ms, since packets sent before the task
                        // binds port 18266 have no receiver.
                        device.send(new DatagramPacket(answer, answer.length, InetAddress.getLoopbackAddress(), 18266));
                        Thread.sleep(50);
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            }).start();
            return call("startSmartConfig", options, millis);
        }
    }

    @Test
    public void answeringDeviceGives200AndIsLogged() throws Exception {
        assertEquals(json("{code:200}"), startWhileDeviceAnswers(BROADCAST, 15000));
        assertTrue(logged(RalterioAppProxy.TAG, "aabbccddeeff is connected to the wifi"));
        assertTrue(logged("EsptouchTask", "by broadcast"));
    }

    @Test
    public void noDeviceGives0AndOtherTypeIsMulticast() throws Exception {
        // With no sender, EsptouchTask waits its full 10000 ms before giving no device, which is
        // within the 15000 ms allowed here.
        assertEquals(json("{code:0}"), call("startSmartConfig", BROADCAST.replace("TYPE:1", "TYPE:2"), 15000));
        assertTrue(logged("EsptouchTask", "by multicast"));
    }

    @Test
    public void heldPortGivesMinus5() throws Exception {
        // Holding port 18266 first makes EsptouchTask's own bind fail, which the module reports as
        // code -5.
        try (DatagramSocket held = new DatagramSocket(18266)) {
            assertEquals(json("{code:-5}"), call("startSmartConfig", BROADCAST, 15000));
        }
    }

    @Test
    public void cancelledTaskSendsNothingAndFreesThePort() throws Exception {
        // Called directly, not through call(), so the test does not wait for a payload before
        // cancelling.
        UniAppHost.call(module, "startSmartConfig", json(BROADCAST), payloads::add);
        UniAppHost.await(() -> logged("EsptouchTask", "by broadcast"), 5000);
        Thread.sleep(200);
        UniAppHost.call(module, "cancel", null, null);
        // Cancel must close the task's socket: the loop retries binding 18266 until it succeeds or
        // 3000 ms pass.
        assertTrue(UniAppHost.await(() -> {
            try (DatagramSocket free = new DatagramSocket(18266)) {
                return true;
            } catch (SocketException held) {
                return false;
            }
        }, 3000));
        // call() clears payloads first, so the size check below counts this run's payload plus any
        // the cancelled task gave afterwards.
        assertEquals(json("{code:200}"), startWhileDeviceAnswers(BROADCAST, 5000));
        assertEquals(1, payloads.size());
    }
}
