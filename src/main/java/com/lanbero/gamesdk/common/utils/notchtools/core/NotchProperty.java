/*
 * Carries what NotchTools hands to OnNotchCallBack: a flag set when the cutout's top inset is
 * positive, and that inset.
 */
package com.lanbero.gamesdk.common.utils.notchtools.core;

/**
 * Whether the screen has a notch, and its height in pixels.
 */
public class NotchProperty {
    private boolean notch;
    private int notchHeight;

    public NotchProperty(boolean notch, int notchHeight) {
        this.notch = notch;
        this.notchHeight = notchHeight;
    }
}
