package com.ralterio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Plays the uni-app runtime's part under Robolectric, Android's host here (no registry serves the
 * runtime): reads the plugin registration from the app's assets, calls the hook, creates the
 * module and calls its JS methods from a JSON calls file, example/calls.json or -Dcalls=PATH.
 * Run it with: mvn test -Dtest=UniAppHost
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {

    /** Starts the plugin as its registration names it: the hook's onCreate, then the module. */
    public static UniDestroyableModule start(Application app) throws Exception {
        JSONObject plugin;
        try (InputStream in = app.getAssets().open("data/dcloud_uniplugins.json")) {
            plugin = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("nativePlugins").getJSONObject(0);
        }
        UniAppHookProxy hook = (UniAppHookProxy) Class.forName(plugin.getString("hooksClass"))
                .getDeclaredConstructor().newInstance();
        hook.onCreate(app);
        String moduleClass = plugin.getJSONArray("plugins").getJSONObject(0).getString("class");
        UniDestroyableModule module = (UniDestroyableModule) Class.forName(moduleClass)
                .getDeclaredConstructor().newInstance();
        module.mWXSDKInstance = new UniSDKInstance(app);
        return module;
    }

    /** Calls the module's @UniJSMethod of that name; true when it takes the callback. */
    public static boolean call(Object module, String name, JSONObject options, UniJSCallback callback)
            throws Exception {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                boolean takesCallback = false;
                for (int i = 0; i < types.length; i++) {
                    takesCallback |= types[i] == UniJSCallback.class;
                    args[i] = types[i] == UniJSCallback.class ? callback : options;
                }
                method.invoke(module, args);
                return takesCallback;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Lets the main looper and background work run until done, or false when millis pass. */
    public static boolean await(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        UniDestroyableModule module = start(RuntimeEnvironment.getApplication());
        JSONArray calls = JSON.parseArray(Files.readString(Paths.get(System.getProperty("calls", "example/calls.json"))));
        for (int i = 0; i < calls.size(); i++) {
            String name = calls.getJSONObject(i).getString("method");
            AtomicInteger payloads = new AtomicInteger();
            boolean takesCallback = call(module, name, calls.getJSONObject(i).getJSONObject("options"), payload -> {
                System.out.println(name + " -> " + payload);
                payloads.incrementAndGet();
            });
            await(() -> !takesCallback || payloads.get() > 0, 15000);
        }
        module.destroy();
    }
}
