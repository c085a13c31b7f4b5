package com.ixrazo.fancywidget.pro;

/**
 * Holds the battery level in percent, set by the battery receiver, in a static field.
 */
public final class BatteryLevel {
    private static int level;

    public static int getLevel() {
        return level;
    }

    public static void setLevel(final int value) {
        level = value;
    }

    static {
        // -1 stands for an unknown level until setLevel is called.
        level = -1;
    }
}
