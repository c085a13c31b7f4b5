package com.ixrazo.fancywidget.pro;

/**
 * Holds the selected picker index in a static field so it is shared between activities.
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
        // -1 stands for no selection until setSelectedIndex is called.
        selectedIndex = -1;
    }
}
