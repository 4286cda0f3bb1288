/*
 * Stand-in for ExoPlayer's PlayerView (see ExoPlayer.java): an empty frame.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private int resizeMode;
    private Player player;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void setPlayer(Player player) {
        // Only kept; PlayerView would attach the player's video output and controls.
        this.player = player;
    }
}
