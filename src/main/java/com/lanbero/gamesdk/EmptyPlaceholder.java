package com.lanbero.gamesdk;

/**
 * 空类
 */
public final class EmptyPlaceholder {
}
