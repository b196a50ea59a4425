/*
 * Hooks the plugin into app start-up, where it only logs. It also gives the other classes one
 * helper that sends a {code: n} JSON object to a JS callback.
 */
package com.ralterio.plugin;

import android.app.Application;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class RalterioAppProxy implements UniAppHookProxy {

    public static final String TAG = "RalterioModule";

    @Override
    public void onCreate(Application application) {
        Log.i(TAG, "Ralterio init");
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }

    /**
     * 这里是将返回的json通过jsCallback进行回调到js中
     */
    public static void callbackToJS(UniJSCallback jsCallback, int code) {
        // A null callback turns the call into a no-op, so callers can pass optional callbacks
        // straight through.
        if (jsCallback != null) {
            JSONObject object = new JSONObject();
            object.put("code", code);
            jsCallback.invoke(object);
        }
    }
}
