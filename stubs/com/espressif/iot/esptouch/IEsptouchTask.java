package com.espressif.iot.esptouch;

import java.util.List;

/**
 * Stand-in for the EspTouch library's task interface (served by no registry).
 */
public interface IEsptouchTask {
    void setPackageBroadcast(boolean broadcast);

    void setEsptouchListener(IEsptouchListener listener);

    /** Waits for up to expectTaskResultCount devices (0 or less: all in the wait); null when the port is in use. */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    void interrupt();
}
