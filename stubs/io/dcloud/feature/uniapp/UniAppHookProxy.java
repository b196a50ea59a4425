package io.dcloud.feature.uniapp;

import android.app.Application;

/**
 * Stand-in for the uni-app runtime's (DCloud SDK) app hook interface: the runtime calls it when
 * the app's main process, or one of its sub-processes, is created.
 */
public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
