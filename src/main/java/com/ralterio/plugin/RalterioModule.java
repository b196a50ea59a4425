/*
 * Exposes device-setup calls to JS: signing through TuyaSign, EZ, AP and BleWifi configuration
 * through TuyaConfig, EspTouch provisioning through EspTouchAsyncTask, a read of the current Wi-Fi
 * connection, and a one-shot TCP request. Results go back through UniJSCallback objects, as JSON
 * objects or, for scan hits, as a JSON string. State shared between calls is the current EspTouch
 * run, the scan records kept by device UUID for a later startBleWifiConfig, and the pool that runs
 * send.
 */
package com.ralterio.plugin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;
import com.getkeepsafe.relinker.ReLinker;
import com.tuya.dev.iot.sign.TuyaSign;
import com.tuya.smart.config.TuyaConfig;
import com.tuya.smart.sdk.config.ble.api.TuyaBleConfigListener;
import com.tuya.smart.sdk.config.ble.api.bean.BLEScanBean;
import com.tuya.smart.sdk.config.ble.api.bean.ConfigParamsBuilder;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RalterioModule extends UniDestroyableModule {

    /**
     * The latest EspTouch run. Each startSmartConfig replaces it after cancelling the previous
     * one.
     */
    private EspTouchAsyncTask mTask;
    /**
     * At most two send() calls use sockets at once. Further calls wait in the queue. Idle threads
     * end after a minute, so a discarded module keeps none alive.
     */
    private final ThreadPoolExecutor executorService =
            new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    {
        // Core size equals max size here, so without this line neither thread would ever time out.
        executorService.allowCoreThreadTimeOut(true);
    }
    /**
     * Written by startBleWifiScan under each bean's devUuId and read by startBleWifiConfig. A
     * later hit for the same id replaces its entry, and entries are not removed.
     */
    private final ConcurrentHashMap<String, BLEScanBean> bleScanBeanMap = new ConcurrentHashMap<>();

    @Override
    public void destroy() {
        // Stops only the EspTouch run. TuyaConfig sessions and queued send tasks are left running.
        if (mTask != null) {
            mTask.cancel();
        }
    }

    @UniJSMethod()
    public void initSdk(JSONObject options) {
        String clientId = options.getString("clientId");
        String clientSecret = options.getString("clientSecret");
        // The native library is loaded before TuyaSign.initSdk is reached. A missing key reaches
        // initSdk as null, since fastjson getString returns null for absent keys.
        ReLinker.loadLibrary(mWXSDKInstance.getContext(), "tuya_sign");
        TuyaSign.initSdk(clientId, clientSecret);
    }

    @UniJSMethod()
    public void sign(JSONObject options, UniJSCallback callback) {
        String toSign = options.getString("toSign");
        String stringToSign = options.getString("stringToSign");
        String sign;
        // On IOException the callback gets {code: 0} instead of a sign field, so JS has to tell
        // the two reply shapes apart by key.
        try {
            sign = TuyaSign.sign(toSign, stringToSign);
        } catch (IOException e) {
            e.printStackTrace();
            RalterioAppProxy.callbackToJS(callback, 0);
            return;
        }
        if (callback != null) {
            JSONObject object = new JSONObject();
            object.put("sign", sign);
            callback.invoke(object);
        }
    }

    @UniJSMethod()
    public void startEZConfig(JSONObject options) {
        String ssid = options.getString("ssid");
        String password = options.getString("password");
        String token = options.getString("authToken");
        // Takes no callback, so this method reports no outcome of the configuration to JS.
        TuyaConfig.getEZInstance().startConfig(ssid, password, token);
    }

    @UniJSMethod()
    public void stopEZConfig() {
        TuyaConfig.getEZInstance().stopConfig();
    }

    @UniJSMethod()
    public void startAPConfig(JSONObject options) {
        String ssid = options.getString("ssid");
        String password = options.getString("password");
        String token = options.getString("authToken");
        // Unlike the EZ call, this one also passes the module's Context.
        TuyaConfig.getAPInstance().startConfig(mWXSDKInstance.getContext(), ssid, password, token);
    }

    @UniJSMethod()
    public void stopAPConfig() {
        TuyaConfig.getAPInstance().stopConfig();
    }

    @UniJSMethod()
    public void startBleWifiScan(JSONObject options, UniJSCallback callback) {
        // The timeout comes from key t. A missing key gives 0, because fastjson getIntValue
        // returns 0 for absent keys.
        int timeout = options.getIntValue("t");
        // Each reported bean is stored under its devUuId and sent to JS as a JSON string, not an
        // object. With no callback, nothing is stored either, so a later startBleWifiConfig finds
        // no scan record.
        TuyaConfig.getBleWifiInstance().startScan(timeout, bleScanBean -> {
            if (callback != null) {
                bleScanBeanMap.put(bleScanBean.devUuId, bleScanBean);
                String json = JSONObject.toJSONString(bleScanBean);
                callback.invoke(json);
            }
        });
    }

    @UniJSMethod()
    public void stopBleWifiScan() {
        TuyaConfig.getBleWifiInstance().stopScan();
    }

    @UniJSMethod()
    public void startBleWifiConfig(JSONObject options, UniJSCallback callback) {
        String uuid = options.getString("uuid");
        String ssid = options.getString("ssid");
        String password = options.getString("password");
        String authToken = options.getString("authToken");
        String random = options.getString("random");
        String authKey = options.getString("authKey");
        // scanBean is looked up by the uuid from JS. The uuid must match a devUuId reported by an
        // earlier scan on this same module instance, because the map belongs to the instance.
        TuyaConfig.getBleWifiInstance().startConfig(new ConfigParamsBuilder()
                .ssid(ssid)
                .password(password)
                .token(authToken)
                .random(random)
                .authKey(authKey)
                .scanBean(bleScanBeanMap.get(uuid))
                .build(), new TuyaBleConfigListener() {
            // Success replies as {success: gwId}, while failure carries fail, s1 and s2 keys, so
            // JS tells the outcome by which key is present.
            @Override
            public void onSuccess(String gwId) {
                if (callback != null) {
                    JSONObject object = new JSONObject();
                    object.put("success", gwId);
                    callback.invoke(object);
                }
            }

            @Override
            public void onFail(String failCode, String failMsg, String gwId) {
                if (callback != null) {
                    JSONObject object = new JSONObject();
                    object.put("fail", failCode);
                    object.put("s1", failMsg);
                    object.put("s2", gwId);
                    callback.invoke(object);
                }
            }
        });
    }

    @UniJSMethod()
    public void stopBleWifiConfig(JSONObject options) {
        String uuid = options.getString("uuid");
        TuyaConfig.getBleWifiInstance().stopConfig(uuid);
    }

    @UniJSMethod(uiThread = true)
    public void cancel() {
        // Shares destroy's path, so from JS this stops only the EspTouch run.
        destroy();
    }

    @UniJSMethod(uiThread = true)
    public void startSmartConfig(JSONObject options, UniJSCallback callback) {
        Log.e(RalterioAppProxy.TAG, "startSmartConfig");
        // These keys are upper case (SSID, BSSID, PWD, TYPE), unlike the lower-case keys the
        // TuyaConfig methods read.
        byte[] ssid = ByteUtil.getBytesByString(options.getString("SSID"));
        byte[] bssid = TouchNetUtil.parseBssid2bytes(options.getString("BSSID"));
        byte[] password = ByteUtil.getBytesByString(options.getString("PWD"));
        // Always asks for one result. EspTouchAsyncTask parses this "1" back into the int 1.
        byte[] taskResultCount = ByteUtil.getBytesByString("1");
        // TYPE becomes the one-byte pack array; a value of 1 turns on package broadcast in
        // EspTouchAsyncTask.
        byte[] pack = {options.getByte("TYPE")};
        // Only one run is kept. Cancelling the old AsyncTask means its onPostExecute is not
        // called, so its callback gets no code.
        if (mTask != null) {
            mTask.cancel();
        }
        mTask = new EspTouchAsyncTask(mWXSDKInstance.getContext(), callback);
        // The argument order must match the params indexes that doInBackground reads: ssid, bssid,
        // password, count, then pack.
        mTask.execute(ssid, bssid, password, taskResultCount, pack);
    }

    @UniJSMethod(uiThread = true)
    public void fetchNetInfo(JSONObject options, UniJSCallback callback) {
        WifiManager wifiMgr = (WifiManager) mWXSDKInstance.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();
        // Code -3 covers three cases: no connection info, a network id of -1, or an SSID reported
        // as the literal <unknown ssid>.
        if (info == null || info.getNetworkId() == -1
                || "<unknown ssid>".equals(info.getSSID())) {
            RalterioAppProxy.callbackToJS(callback, -3);
            // WIFI未连接
            return;
        }
        // getFrequency is in MHz. For example, 5180 falls inside the open range and gives -2,
        // while 2437 passes through.
        if (info.getFrequency() > 4900 && info.getFrequency() < 5900) {
            // Connected to 5G band wifi.
            RalterioAppProxy.callbackToJS(callback, -2);
            return;
        }
        String ssid = info.getSSID();
        // Android reports a UTF-8 SSID wrapped in double quotes. For example, "Home" with its
        // quotes becomes Home, and an unquoted value is left as it is.
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // The BSSID is passed on exactly as reported, a colon-separated MAC string, which is the
        // form startSmartConfig reads back under its BSSID key.
        String bssid = info.getBSSID();
        if (callback != null) {
            JSONObject object = new JSONObject();
            object.put("SSID", ssid);
            object.put("BSSID", bssid);
            callback.invoke(object);
        }
    }

    @UniJSMethod(uiThread = true)
    public void send(JSONObject options, UniJSCallback callback) {
        // Options are read on the calling thread and the network work runs on the pool. This
        // method returns at once, and the reply arrives later through the callback.
        String host = options.getString("host");
        int port = options.getIntValue("port");
        String content = options.getString("msg");
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // A fresh, unconnected socket for each call lets bind happen before connect.
                Socket client = new Socket();
                String msg = "";
                try {
                    if ("192.168.4.1".equals(host) && port == 80) {
                        client.bind(new InetSocketAddress("192.168.4.2", 0));
                    }
                    // Connect gives up after 2000 ms. A timeout or refusal lands in the catch and
                    // yields a code 0 reply carrying the exception message.
                    client.connect(new InetSocketAddress(host, port), 2000);
                    // A connect that returns normally leaves this true, so the failure reply below
                    // is reached only through an exception.
                    if (client.isConnected()) {
                        OutputStream out = client.getOutputStream();
                        // getBytes uses the platform default charset. A null msg throws
                        // NullPointerException here, which becomes a code 0 reply.
                        out.write(content.getBytes());
                        out.flush();

                        // The read timeout is set only after sending, so the 10 s limit covers
                        // only the wait for the reply. When it expires, SocketTimeoutException
                        // gives a code 0 reply.
                        client.setSoTimeout(10000);

                        BufferedInputStream in = new BufferedInputStream(client.getInputStream());
                        byte[] data = new byte[4096];
                        // One read of up to 4096 bytes. Anything the peer sends after that read is
                        // not collected. A peer that closes without sending gives an empty reply.
                        int length = in.read(data);

                        // The reply bytes are decoded with the default charset, so a multi-byte
                        // character split at the 4096-byte boundary comes out garbled.
                        String response = new String(data, 0, Math.max(length, 0));

                        if (callback != null) {
                            JSONObject object = new JSONObject();
                            object.put("code", 200);
                            object.put("msg", response);
                            callback.invoke(object);
                        }
                        // The return skips the failure reply below, while the finally block still
                        // closes the socket.
                        out.close();
                        in.close();
                        return;
                    }
                } catch (Exception e) {
                    // The exception message may be null, and JS then receives a null msg.
                    msg = e.getMessage();
                } finally {
                    try {
                        client.close();
                    } catch (Exception e) {
                        // If close fails after a successful reply, this only sets msg. The pending
                        // return still completes, so no second callback is sent.
                        msg = e.getMessage();
                    }
                }
                // Reached only after an exception. The reply is {code: 0, msg}.
                if (callback != null) {
                    JSONObject object = new JSONObject();
                    object.put("code", 0);
                    object.put("msg", msg);
                    callback.invoke(object);
                }
            }
        });
    }
}
