/*
 * Plays sound effects through one shared SoundPool using two 64-slot tables. Buffer entries are
 * filled by LoadWavFile from raw resources that InitSndMap indexed by file name, and stream slots
 * are handed out by RequestSndId. Callers run InitSndMap first, load buffers, take a slot and bind
 * it with SetBuffIdForSndId, then drive Play, Pause, Stop and IsPlaying by slot index until
 * ReleaseSndId or CleanUp. Progress is tracked by wall-clock time against each WAV's length in
 * milliseconds, and GetPlaybackLength and GetPlaybackHeadPosition only return 0.
 */
package com.briverio.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.TypedValue;

import com.briverio.sog.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SoundSystem {	
	/**
	 * Set by InitSndMap; LoadWavFile and Play both use it, so neither works before that call.
	 */
	public static Context my_context;
	
	/**
	 * Stream ids returned by SoundPool.play that were started and not yet stopped through this
	 * class.
	 */
	public static Set<Integer> active_sounds = new HashSet<Integer>();
	
	/**
	 * One pool serves every sound, with at most 10 streams sounding at once.
	 */
	public static SoundPool sndPool = new SoundPool(10,AudioManager.STREAM_MUSIC , 100); 
	/**
	 * SoundPool sample id for each buffer index, filled by LoadWavFile.
	 */
	public static int snd_ids[] = new int[64];
	// entry states: 1 stopped, 2 playing, 3 paused
	public static SndStreamEntry snd_entries[] = new SndStreamEntry[64];
	/**
	 * Resource id and length for each buffer index, parallel to snd_ids.
	 */
	public static SndResDuration buffer_entries[] = new SndResDuration[64];
	/**
	 * Next free buffer index; it only grows, so at most 64 loads fit.
	 */
	public static int current_snd = 0;
	public static int current_snd_stream = 0;
	
	/**
	 * Keyed by what follows the last '/' of the resource path, so a path ending in /shot.wav gives
	 * the key shot.wav.
	 */
	static HashMap<String,SndResDuration> snds_map = new HashMap<String,SndResDuration>();
		
	static boolean sounds_map_inited = false;
	
	/**
	 * Binds a slot from RequestSndId to a buffer index from LoadWavFile; Play uses the copied
	 * sample id, while IsPlaying and GetPlayBackState need the copied snd_res.
	 */
	public static void SetBuffIdForSndId(int idx, int buffer_id)
	{
		if (idx < 0 || idx > snd_entries.length)
			return;
				    				
		if (snd_entries[idx] == null)
			return;
		
		snd_entries[idx].snd_id = snd_ids[buffer_id];
		snd_entries[idx].snd_res = buffer_entries[buffer_id];
		if (snd_entries[idx].snd_res==null)
			System.out.println("NULL BUFFER!");
	}
	
	public static int RequestSndId()
	{
		// The first free slot wins, so released slots are reused lowest first; -1 means all 64 are
		// taken.
		for (int i = 0;i<snd_entries.length;i++)
		{
			if (snd_entries[i]==null)
			{
				snd_entries[i] = new SndStreamEntry();
				snd_entries[i].idx = i;
				return i;
			}
		}
				
		return -1;
	}
	
	/**
	 * Stops the slot's stream if one is running and frees the slot for RequestSndId.
	 */
	public static void ReleaseSndId(int id)
	{
		if (id < 0 || id > snd_entries.length)
			return;
		
		if (snd_entries[id] == null)
			return;
		
		System.out.println("Stopping stream id " + snd_entries[id].stream_id);
		active_sounds.remove(snd_entries[id].stream_id);
		if (snd_entries[id].stream_id>0)
		{	
			sndPool.stop(snd_entries[id].stream_id);
			snd_entries[id].stream_id = 0;
		}
		snd_entries[id] = null;		
	}
	
	public static void InitSndMap(Context ctx)
	{
		my_context = ctx;
				
		// Clears both tables, so handles from earlier calls no longer resolve.
		for (int i = 0;i<snd_entries.length;i++)
		{			
			snd_entries[i] = null;
			buffer_entries[i] = null;
		}			

		// Every sound in res/raw under its file name, with its length from the WAV header.
		try
		{
			// Each field of R.raw holds one resource id. Any exception ends the loop and leaves
			// later resources unmapped, while sounds_map_inited is still set.
			for (Field f : R.raw.class.getFields())
			{
				SndResDuration res = new SndResDuration();
				res.rid = f.getInt(null);
				TypedValue path = new TypedValue();
				ctx.getResources().getValue(res.rid, path, true);
				String name = path.string.toString();
				
				// Only the canonical 44-byte header is read, and the offsets below assume that
				// layout.
				byte[] header = new byte[44];
				InputStream in = ctx.getResources().openRawResource(res.rid);
				in.read(header, 0, 44);
				in.close();
				// data size at 40 over byte rate at 28
				res.millis = arr2long(header, 40) * 1000L / arr2long(header, 28);
				// Worked through: 88200 data bytes at 44100 bytes per second give 2000 ms.
				snds_map.put(name.substring(name.lastIndexOf('/') + 1), res);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		sounds_map_inited = true;
	}
	
	/**
	 * A name missing from snds_map leaves snd_res null. The exception is caught, -1 is returned and
	 * current_snd does not advance.
	 */
	public static int LoadWavFile(String fname)
	{
		try
		{		
			SndResDuration snd_res = snds_map.get(fname);
			// The buffer index is current_snd, which is returned below as current_snd-1 after the
			// increment.
			buffer_entries[current_snd] = snd_res;
			snd_ids[current_snd] = sndPool.load(my_context, snd_res.rid,1);
			current_snd++;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		
		return current_snd-1;		
	}
	
	/**
	 * Only marks the slot; the loop count -1 takes effect at the next Play that starts a new
	 * stream.
	 */
	public static void SetLoop(int idx)
	{
		if (idx < 0 || idx > snd_entries.length)
			return;
		
		try
		{
			if (snd_entries[idx] != null)
				snd_entries[idx].loop_entry = -1; // forever looping
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	public static void Play(int idx)
	{
		try
		{			
			if (snd_entries[idx]!=null)
			{
				// Both sides get the music stream's volume as a fraction, e.g. index 7 of 15 gives
				// about 0.47.
				AudioManager mgrAudio =(AudioManager) my_context.getSystemService(Context.AUDIO_SERVICE);
			    float currentVolumeIndex = mgrAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
			    float maxVolumeIndex  = mgrAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			    float volume = currentVolumeIndex/maxVolumeIndex;
			    
			    // A paused slot resumes its existing stream and restarts the clock, so
			    // GetPlaybackPosition counts from the resume.
			    if (snd_entries[idx].state == 3)
			    {
			    	sndPool.resume(snd_entries[idx].stream_id);
			    	snd_entries[idx].state = 2;
			    	snd_entries[idx].start_milis = System.currentTimeMillis();
			    }
			    else
			    {
			    	// Otherwise any old stream is ended first, so one slot never has two streams
			    	// sounding.
			    	sndPool.setLoop(snd_entries[idx].stream_id,0);
					System.out.println("Stopping stream id " + snd_entries[idx].stream_id);
					if (snd_entries[idx].stream_id>0)
			    	{	
			    		sndPool.stop(snd_entries[idx].stream_id);
			    		active_sounds.remove(snd_entries[idx].stream_id);
			    		snd_entries[idx].stream_id = 0;	
			    	}
			    	// Priority 1, loop count from loop_entry (0 plays once, -1 repeats until
			    	// stopped), normal rate 1.0.
			    	snd_entries[idx].stream_id = sndPool.play(snd_entries[idx].snd_id, volume, volume, 1, snd_entries[idx].loop_entry, 1.0f);
			    	active_sounds.add(snd_entries[idx].stream_id);
			    	System.out.println("Started stream id " + snd_entries[idx].stream_id + "  - active: " + active_sounds.size());
					snd_entries[idx].start_milis = System.currentTimeMillis();
			    }
			    							
			    snd_entries[idx].state = 2;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	/**
	 * Unlike ReleaseSndId, the slot stays bound and can be played again; start_milis 0 makes a
	 * looping slot read as not playing.
	 */
	public static void Stop(int idx)
	{
		try
		{
			if (snd_entries[idx]!=null)
			{
				System.out.println("Stopping stream id " + snd_entries[idx].stream_id);
				active_sounds.remove(snd_entries[idx].stream_id);
				if (snd_entries[idx].stream_id>0)
				{
					sndPool.stop(snd_entries[idx].stream_id);
					snd_entries[idx].stream_id = 0;
				}
				snd_entries[idx].start_milis = 0;
				snd_entries[idx].state = 1;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void Pause(int idx)
	{
		try
		{
			// Only a playing slot pauses, so pausing twice or pausing a stopped slot does nothing.
			if (snd_entries[idx]!=null  &&  snd_entries[idx].state == 2)
			{				
				sndPool.pause(snd_entries[idx].stream_id);
				snd_entries[idx].start_milis = 0;
				snd_entries[idx].state = 3;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	
	static public void SetPlayPitch(int idx, float pitch)
	{
		if (snd_entries[idx]!=null)
		{
			float rate = pitch;
			// Kept within 0.5 to 2.0; e.g. 3.0 becomes 2.0.
			if (rate<0.5f)  rate = 0.5f;
			else if (rate>2)  rate = 2;
			
			sndPool.setRate(snd_entries[idx].stream_id, rate);
		}
	}
	
	// returns 1 stopped, 2 paused, 3 playing
	public static int GetPlayBackState(int idx)
	{
		if (snd_entries[idx]!=null && snd_entries[idx].snd_res!=null)
		{
			// Internal state 3 (paused) is reported as 2, and everything else is decided by
			// IsPlaying.
			if (snd_entries[idx].state == 3)
			{
				return 2;
			}
			return IsPlaying(idx)?3:1;
		}
		
		return 1;		
	}
	
	
	public static int GetPlaybackPosition(int idx)
	{
		if (snd_entries[idx]==null)
			return 0;
						
		// Milliseconds since the last Play or resume.
		return (int)(System.currentTimeMillis()-snd_entries[idx].start_milis);
	}
	
	public static int GetPlaybackLength(int idx)
	{
		return 0;
	}
	
	
	public static void SetVolume(int idx, float volume)
	{
		if (idx < 0 || idx > snd_entries.length)
			return;
				
		try
		{
			if (snd_entries[idx]!=null)
				sndPool.setVolume(snd_entries[idx].stream_id, volume, volume);
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
		
	}
	
	public static boolean IsPlaying(int idx)
	{		
		if (idx < 0 || idx > snd_entries.length)
			return false;
		
		boolean is_playing = false;
		try
		{
			if (snd_entries[idx]!=null)
			{
				// Looping slots have no end to reach, so they count as playing until Stop or Pause
				// zeroes start_milis.
				if (snd_entries[idx].loop_entry==-1)
				{
					is_playing = (snd_entries[idx].start_milis!=0); //return always, if cycled
				}
				else if (System.currentTimeMillis()-snd_entries[idx].start_milis > snd_entries[idx].snd_res.millis)
				{
					// Reached once elapsed time passes the WAV length, e.g. 2500 ms after starting
					// a 2000 ms sound. A slot with null snd_res throws in the test above, so the
					// call returns false.
					snd_entries[idx].state = 1;
					is_playing= false;
				}
				else is_playing= true;
			} 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
				
		return is_playing;
	}
	
	public static int GetPlaybackHeadPosition(int idx)
	{
		return 0;
	}
		

	/**
	 * Stops and frees every slot, then releases the pool, which cannot play after that.
	 */
	public static void CleanUp()
	{
		try
		{
			for (int i = 0;i<snd_entries.length;i++)
			{
				if (snd_entries[i]!=null)
				{
					if (snd_entries[i].stream_id>0)
					{
						sndPool.stop(snd_entries[i].stream_id);
						snd_entries[i].stream_id=0;
					}
					snd_entries[i]=null;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		sndPool.release();		
	}
	
	/**
	 * Reads two bytes little-endian as an unsigned value, e.g. 0x10 0x00 gives 16.
	 */
	public static int arr22int(byte[] data, int at_index)
	{
		int sum = 0;
		sum|=data[at_index] & 0xFF; //gives an unsigned value
		sum|=(data[at_index+1] & 0xFF)<<8;
		return sum;
	}
	
	/**
	 * Reads four bytes little-endian into an int, e.g. 0x44 0xAC 0x00 0x00 gives 44100.
	 */
	public static int arr2long(byte bArray[], int at_idx)
	{
		int accum = 0;
		int i = at_idx;
		for ( int shiftBy = 0; shiftBy < 32; shiftBy += 8 )
		{
		    accum |= ( ( bArray[i]&0xff ) << shiftBy);
		    i++;
		}
		
		return accum;
	}
	
}
