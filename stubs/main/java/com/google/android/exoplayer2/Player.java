/*
 * Stand-in for ExoPlayer's Player (see ExoPlayer.java).
 */
package com.google.android.exoplayer2;

/**
 * Unlike ExoPlayer's Player, this stub declares no player methods, only two states.
 */
public interface Player {
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlayerError(PlaybackException error) {
        }
    }
}
