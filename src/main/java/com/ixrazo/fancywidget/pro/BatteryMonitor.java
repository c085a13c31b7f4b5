package com.ixrazo.fancywidget.pro;

/**
 * Holds the battery level in percent, set by the battery receiver, in a static field.
 */
public final class BatteryMonitor {
    private static int batteryLevel;

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    public static void setBatteryLevel(final int value) {
        batteryLevel = value;
    }

    static {
        // -1 stands for an unknown level until setBatteryLevel is called.
        batteryLevel = -1;
    }
}
