package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Stand-in for the uni-app runtime's (DCloud SDK) module base: the runtime creates the module
 * and sets the page instance that it belongs to.
 */
public abstract class UniModule {
    public UniSDKInstance mWXSDKInstance;
}
