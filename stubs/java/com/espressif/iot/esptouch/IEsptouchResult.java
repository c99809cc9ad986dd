/*
 * Stand-in for the result type of Espressif's ESPTouch SmartConfig library (see EsptouchTask).
 */
package com.espressif.iot.esptouch;

public interface IEsptouchResult {
    /** Whether a board answered. */
    boolean isSuc();

    /** What the board answered with: its ESP code. */
    String getBssid();
}
