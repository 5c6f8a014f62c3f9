package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI device control API, which no available package provides. Off the
 * device there is no backlight, so setting the lights does nothing.
 */
public class DeviceControl {

    /**
     * Sets the level (0-100) of the given light.
     */
    public static void setLights(int num, int level) {
    }
}
