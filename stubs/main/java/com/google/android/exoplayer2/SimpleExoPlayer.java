/*
 * Stand-in for ExoPlayer's SimpleExoPlayer (see ExoPlayer.java).
 */
package com.google.android.exoplayer2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {
    private final List<Player.Listener> listeners = new ArrayList<>();
    private MediaItem mediaItem;
    private PlaybackParameters playbackParameters;

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public void prepare() {
        // Fires synchronously and skips buffering; ExoPlayer reports state changes later on its
        // application looper.
        for (Player.Listener l : new ArrayList<>(listeners)) l.onPlaybackStateChanged(STATE_READY);
    }

    public void play() {
        for (Player.Listener l : new ArrayList<>(listeners)) l.onPlaybackStateChanged(STATE_ENDED);
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
    }

    public void release() {
        listeners.clear();
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }
}
