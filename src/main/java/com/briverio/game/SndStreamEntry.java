package com.briverio.game;

/**
 * One slot from SoundSystem.RequestSndId and the stream that plays in it.
 */
public class SndStreamEntry {
	public int idx;
	public int snd_id;
	public int stream_id;
	public int loop_entry;
	// 1 stopped, 2 playing, 3 paused
	public int state;
	public long start_milis;
	public SndResDuration snd_res;
}
