package com.espressif.iot.esptouch;

/**
 * Stand-in for the EspTouch library's result (served by no registry).
 */
public interface IEsptouchResult {
    /** The device's BSSID as hex text. */
    String getBssid();

    boolean isSuc();

    boolean isCancelled();
}
