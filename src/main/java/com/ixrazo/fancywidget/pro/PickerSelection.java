package com.ixrazo.fancywidget.pro;

/**
 * Holds the battery level in percent, set by the battery receiver, in a static field.
 */
public final class PickerSelection {
    private static int selectedIndex;

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(final int value) {
        selectedIndex = value;
    }

    static {
        // -1 stands for an unknown level until setSelectedIndex is called.
        selectedIndex = -1;
    }
}
