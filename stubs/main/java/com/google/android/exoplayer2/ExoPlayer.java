/*
 * Stand-in for ExoPlayer (not served here): the app plays no video (isShowSpashVideo is "0"), so
 * this player decodes nothing; it reports ready when prepared and ended when played.
 */
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {
}
