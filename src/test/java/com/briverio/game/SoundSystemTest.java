/*
 * Checks SoundSystem on a started activity: only registered sounds load, a slot moves through
 * play, pause, resume and stop, a plain sound ends after its length while a loop keeps going, and
 * slots run out at 64. Robolectric's SoundPool shadow records what was played.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.briverio.sog.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool.Playback;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundSystemTest {
	@Before
	public void start() {
		GameDriver.start();
		// Clearing here means played() sees only what this test plays.
		shadowOf(SoundSystem.sndPool).clearPlayed();
	}
	
	/** A requested slot bound to a freshly loaded beep.wav. */
	private int beep() {
		int slot = SoundSystem.RequestSndId();
		SoundSystem.SetBuffIdForSndId(slot, SoundSystem.LoadWavFile("beep.wav"));
		return slot;
	}
	
	private List<Playback> played() {
		return shadowOf(SoundSystem.sndPool).getResourcePlaybacks(R.raw.beep);
	}
	
	@Test
	public void loadsOnlyRegisteredSounds() {
		int next = SoundSystem.current_snd;
		assertEquals(next, SoundSystem.LoadWavFile("beep.wav"));
		// beep.wav is expected at 200 ms, the length that the plain-sound test waits past.
		assertEquals(200, SoundSystem.buffer_entries[next].millis);
		assertEquals(-1, SoundSystem.LoadWavFile("missing.wav"));
		// A failed load leaves the counter alone, so one success moves it by exactly one.
		assertEquals(next + 1, SoundSystem.current_snd);
	}
	
	@Test
	public void playPauseResumeStop() {
		AudioManager audio = (AudioManager)GameView.game_context.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		int slot = beep();
		assertEquals(1, SoundSystem.GetPlayBackState(slot));
		
		SoundSystem.Play(slot);
		assertEquals(3, SoundSystem.GetPlayBackState(slot));
		// With music volume set to 10, the expected left volume is 10/15.
		assertEquals(10 / 15f, played().get(0).leftVolume, 0.001f);
		int stream = SoundSystem.snd_entries[slot].stream_id;
		SoundSystem.Pause(slot);
		assertEquals(2, SoundSystem.GetPlayBackState(slot));
		SoundSystem.Play(slot);
		assertEquals(3, SoundSystem.GetPlayBackState(slot));
		// Resuming after Pause must not start a new playback: there is still one play and the
		// stream id is the same.
		assertEquals(1, played().size());
		assertEquals(stream, SoundSystem.snd_entries[slot].stream_id);
		SoundSystem.Stop(slot);
		assertEquals(1, SoundSystem.GetPlayBackState(slot));
		assertEquals(0, SoundSystem.snd_entries[slot].stream_id);
	}
	
	@Test
	public void aPlainSoundEndsAfterItsLengthALoopDoesNot() throws Exception {
		int plain = beep();
		int loop = beep();
		SoundSystem.SetLoop(loop);
		SoundSystem.Play(plain);
		SoundSystem.Play(loop);
		// SoundPool takes loop -1 as looping forever.
		assertEquals(-1, played().get(1).loop);
		assertTrue(SoundSystem.IsPlaying(plain));
		
		// 300 ms is past the 200 ms length, so the plain slot reports stopped and its state goes
		// back to 1.
		Thread.sleep(300);
		assertFalse(SoundSystem.IsPlaying(plain));
		assertEquals(1, SoundSystem.snd_entries[plain].state);
		assertTrue(SoundSystem.IsPlaying(loop));
	}
	
	@Test
	public void slotsRunOutAndAReleasedOneIsHandedOutAgain() {
		for (int i = 0; i < 64; i++)
			assertEquals(i, SoundSystem.RequestSndId());
		// The 65th request finds no free slot and gets -1.
		assertEquals(-1, SoundSystem.RequestSndId());
		SoundSystem.ReleaseSndId(5);
		assertEquals(5, SoundSystem.RequestSndId());
	}
}
