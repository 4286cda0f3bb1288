/*
 * Stand-in for ExoPlayer's PlaybackException (see ExoPlayer.java).
 */
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {
}
