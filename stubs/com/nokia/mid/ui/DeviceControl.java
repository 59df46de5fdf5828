/*
 * Stand-in for the phone's backlight control. It keeps the level last set, as the light would.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static int lightLevel;

    public static void setLights(int num, int level) {
        lightLevel = level;
    }
}
