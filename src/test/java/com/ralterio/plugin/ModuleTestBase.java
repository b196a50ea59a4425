/*
 * Base for the plugin tests. Before each test it starts the plugin through UniAppHost.start with
 * the Robolectric application. call() then runs one JS method and gathers its callback payloads
 * into a list that subclasses also read.
 */
package com.ralterio.plugin;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralterio.example.UniAppHost;

import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the plugin as the example host joins it, and calls its JS methods. */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The list is copy-on-write, so callbacks on other threads can add while the test thread
     * reads.
     */
    final List<Object> payloads = new CopyOnWriteArrayList<>();
    UniDestroyableModule module;

    @Before
    public void startPlugin() throws Exception {
        module = UniAppHost.start(app);
    }

    /** Calls NAME with the options in JSON; the first payload within millis, or null. */
    Object call(String name, String options, long millis) throws Exception {
        // The list is cleared so that the returned value is this call's first payload.
        payloads.clear();
        UniAppHost.call(module, name, JSON.parseObject(options), payloads::add);
        // Even with millis 0, await idles the main looper at least once before giving up. Payloads
        // posted there therefore still arrive.
        UniAppHost.await(() -> !payloads.isEmpty(), millis);
        return payloads.isEmpty() ? null : payloads.get(0);
    }

    static JSONObject json(String text) {
        return JSON.parseObject(text);
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }
}
