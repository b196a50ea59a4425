/*
 * Unlike the EspTouch library, which encodes the SSID, BSSID and password into packets it sends to
 * devices, this class sends nothing and ignores all constructor arguments. It only waits on local
 * UDP port 18266 for answers.
 */
package com.espressif.iot.esptouch;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the EspTouch library's provisioning task (served by no registry). The ESP device
 * is not rebuilt and nothing is sent onto the network: the task waits on UDP port 18266 of this
 * machine for device answers (one byte, the device's six-byte BSSID, its four-byte IPv4 address).
 */
public class EsptouchTask implements IEsptouchTask {
    private static final int PORT = 18266;
    private static final String TAG = "EsptouchTask";
    private static final int WAIT_MS = 10000;

    private IEsptouchListener listener;
    private volatile DatagramSocket socket;
    private volatile boolean interrupted;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
    }

    @Override
    public void setPackageBroadcast(boolean broadcast) {
        Log.i(TAG, "EspTouch sends by " + (broadcast ? "broadcast" : "multicast"));
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        DatagramSocket s;
        try {
            s = new DatagramSocket(PORT);
        } catch (SocketException e) {
            Log.w(TAG, "UDP port " + PORT + " is in use", e);
            return null;
        }
        socket = s;
        List<IEsptouchResult> results = new ArrayList<>();
        long deadline = System.currentTimeMillis() + WAIT_MS;
        byte[] answer = new byte[64];
        try {
            while (!interrupted && (expectTaskResultCount <= 0 || results.size() < expectTaskResultCount)) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                s.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(answer, answer.length);
                s.receive(packet);
                if (packet.getLength() < 11) {
                    continue;
                }
                StringBuilder bssid = new StringBuilder();
                for (int i = 1; i < 7; i++) {
                    bssid.append(String.format("%02x", answer[i]));
                }
                InetAddress ip = InetAddress.getByAddress(Arrays.copyOfRange(answer, 7, 11));
                Log.i(TAG, "device " + bssid + " answered from " + ip.getHostAddress());
                Result result = new Result(bssid.toString(), true, false);
                results.add(result);
                if (listener != null) {
                    listener.onEsptouchResultAdded(result);
                }
            }
        } catch (SocketTimeoutException e) {
            // the wait is over
        } catch (IOException e) {
            // interrupt() closed the socket
        } finally {
            s.close();
        }
        if (interrupted) {
            return Collections.singletonList(new Result(null, false, true));
        }
        if (results.isEmpty()) {
            results.add(new Result(null, false, false));
        }
        return results;
    }

    @Override
    public void interrupt() {
        interrupted = true;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    private static final class Result implements IEsptouchResult {
        private final String bssid;
        private final boolean suc;
        private final boolean cancelled;

        Result(String bssid, boolean suc, boolean cancelled) {
            this.bssid = bssid;
            this.suc = suc;
            this.cancelled = cancelled;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
