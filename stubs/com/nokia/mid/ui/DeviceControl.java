package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI device control API, which no available package provides. It only
 * records the backlight level last set, so code that keeps the lights on runs off the device.
 */
public class DeviceControl {

    private static int lights = 100;

    private DeviceControl() {
    }

    /**
     * Records the level (0-100) of the given light; only the display light 0 is kept.
     */
    public static void setLights(int num, int level) {
        if (num == 0) {
            lights = level;
        }
    }

    /**
     * Returns the display light level last set.
     */
    public static int getLights() {
        return lights;
    }
}
