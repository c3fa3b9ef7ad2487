/*
 * Tests SoundSystem_AT by writing small WAV files and loading them. A good file gives its length
 * in seconds and in frames, and each broken header field is refused. Play, position and pitch are
 * checked against a track's head and rate, partly through a Track whose head the test sets.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class SoundSystem_ATTest {
	/**
	 * load writes the file here and passes only its name, so LoadWavFile is expected to read from
	 * this directory.
	 */
	private static final File DATA = new File("/data/data/com.briverio.sog/assets/data");
	
	/** Writes a 0.2 s 16-bit mono WAV at 8000 Hz, with bytes at offset changed, and loads it. */
	private static int load(int offset, byte... change) throws Exception {
		// 3200 data bytes at 2 bytes a frame make 1600 frames, which is 0.2 s at 8000 Hz; the
		// header takes 44 bytes.
		ByteBuffer wav = ByteBuffer.allocate(44 + 3200).order(ByteOrder.LITTLE_ENDIAN);
		// The header holds RIFF with size 36 plus the data length, then a 16-byte PCM fmt chunk
		// with one channel, 8000 Hz, 16000 bytes a second, block align 2 and 16 bits, then the
		// data chunk.
		wav.put("RIFF".getBytes()).putInt(36 + 3200).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short)1).putShort((short)1).putInt(8000).putInt(16000).putShort((short)2).putShort((short)16)
				.put("data".getBytes()).putInt(3200);
		// The change overwrites the header in place, at offsets such as 8 for WAVE, 20 for the
		// format and 34 for the bit depth.
		wav.position(offset);
		wav.put(change);
		DATA.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(DATA, "test.wav"))) {
			out.write(wav.array());
		}
		return SoundSystem_AT.LoadWavFile("test.wav");
	}
	
	/** A loaded track whose head stands where the test puts it and that keeps the rate it is given. */
	private static class Track extends AudioTrack {
		int head, rate;
		Track() {
			super(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 3200, MODE_STATIC);
			write(new byte[3200], 0, 3200);
		}
		@Override public int getPlaybackHeadPosition() { return head; }
		@Override public int setPlaybackRate(int rate) { this.rate = rate; return SUCCESS; }
	}
	
	@Test
	public void loadsAWavWithItsLengthAndEndFrame() throws Exception {
		int idx = load(0);
		assertEquals(SoundSystem_AT.current_snd - 1, idx);
		assertEquals(0.2f, SoundSystem_AT.entry_length[idx], 0.0001f);
		assertEquals(1600, SoundSystem_AT.GetPlaybackLength(idx));
	}
	
	@Test
	public void eachHeaderCheckRejectsABrokenFile() throws Exception {
		int next = SoundSystem_AT.current_snd;
		assertEquals(-1, load(0, "RIFX".getBytes()));
		assertEquals(-1, load(8, "WAVX".getBytes()));
		assertEquals(-1, load(12, "fmtx".getBytes()));
		// Each case breaks one field: fmt size 18, format 3, 24 bits, and a LIST chunk where data
		// should be.
		assertEquals(-1, load(16, (byte)18));
		assertEquals(-1, load(20, (byte)3));
		assertEquals(-1, load(34, (byte)24));
		assertEquals(-1, load(36, "LIST".getBytes()));
		assertEquals(-1, SoundSystem_AT.LoadWavFile("missing.wav"));
		assertEquals(next, SoundSystem_AT.current_snd);
	}
	
	@Test
	public void playsUntilTheHeadStopsAdvancing() throws Exception {
		int idx = load(0);
		SoundSystem_AT.Play(idx);
		assertTrue(SoundSystem_AT.IsPlaying(idx));
		// The test expects the second check, with the head not moved on, to report false and leave
		// the track stopped; a new Play starts it again.
		assertFalse(SoundSystem_AT.IsPlaying(idx));
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, SoundSystem_AT.snd_entries[idx].getPlayState());
		SoundSystem_AT.Play(idx);
		assertTrue(SoundSystem_AT.IsPlaying(idx));
	}
	
	@Test
	public void anUnmovedHeadPlaysAndPositionAndRateFollowHeadAndPitch() throws Exception {
		int idx = load(0);
		Track track = new Track();
		SoundSystem_AT.snd_entries[idx] = track;
		SoundSystem_AT.Play(idx);
		assertTrue(SoundSystem_AT.IsPlaying(idx));
		track.head = 400;
		SoundSystem_AT.entry_length[idx] = 8f;
		// Head 400 against a length set to 8 is expected to give position 2.
		assertEquals(2, SoundSystem_AT.GetPlaybackPosition(idx));
		SoundSystem_AT.SetPlayPitch(idx, 1.5f);
		// 8000 Hz times pitch 1.5 gives 12000.
		assertEquals(12000, track.rate);
	}
	
	@Test
	public void headPositionOfAnIndexWithNoTrackIsMinusOne() {
		// Index 63 holds no track here, and the call answers -1 rather than failing.
		assertEquals(-1, SoundSystem_AT.GetPlaybackHeadPosition(63));
	}
}
