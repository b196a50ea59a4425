package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime's (DCloud SDK) JS callback: the runtime hands the payload to
 * the JS function that the page passed to a module method.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
