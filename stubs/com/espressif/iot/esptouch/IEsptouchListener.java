package com.espressif.iot.esptouch;

/**
 * Stand-in for the EspTouch library's listener (served by no registry): told of each device as it answers.
 */
public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
