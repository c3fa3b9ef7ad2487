package com.briverio.game;

/**
 * A sound in res/raw: its resource id and its length in milliseconds.
 */
public class SndResDuration {
	public int rid;
	public long millis;
}
