package io.dcloud.feature.uniapp.common;

/**
 * Stand-in for the uni-app runtime's (DCloud SDK) module base whose destroy() the runtime calls
 * when the page that holds the module goes away.
 */
public abstract class UniDestroyableModule extends UniModule {
    public abstract void destroy();
}
