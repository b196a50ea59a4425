package io.dcloud.feature.uniapp;

import android.content.Context;

/**
 * Stand-in for the uni-app runtime's (DCloud SDK) page instance that the runtime hands to each
 * module: here it only holds the Context that the page runs in.
 */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
