/*
 * Stand-in for ExoPlayer's AspectRatioFrameLayout (see ExoPlayer.java).
 */
package com.google.android.exoplayer2.ui;

public class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_ZOOM = 4;
}
