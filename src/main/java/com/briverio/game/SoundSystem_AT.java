/*
 * Plays sounds through one static-mode AudioTrack per index. Each track is built by LoadWavFile
 * from a WAV file on disk, whose header it checks field by field before copying all PCM data into
 * the track. The returned index addresses every other method and the parallel per-index arrays of
 * sample rate, frame count, duration and loop flag. Finish is detected by polling the playback
 * head in IsPlaying, and Stop reloads the static data so the next Play starts from the beginning.
 */
package com.briverio.game;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;

public class SoundSystem_AT {
	
	/**
	 * Track per loaded index; for an index that never loaded it stays null, and calls on it throw
	 * inside their try and are caught.
	 */
	public static AudioTrack snd_entries[]	= new AudioTrack[64];
	/**
	 * Head position seen by the previous IsPlaying call.
	 */
	public static int last_frames[]			= new int[64];
    /**
     * Frame count of each sound's data, used both as the loop end and as the length.
     */
    public static int end_frames[]			= new int[64];
    public static boolean loop_entry[]		= new boolean[64];
    
    public static int sample_rates[]  		= new int[64];
    /**
     * Duration in seconds.
     */
    public static float entry_length[] 		= new float[64];
	
	/**
	 * Next index to fill; a failed load returns -1 without advancing it.
	 */
	public static int current_snd = 0;
	
	
	public static int LoadWavFile(String fname)
	{
		try
		{		
			FileInputStream fstream = new FileInputStream("/data/data/com.briverio.sog/assets/data/" + fname);
						
			byte[]  chunk_id = new byte[4];
			// The header is read strictly in order, so every field must sit where a 44-byte
			// canonical header puts it.
			int read_bytes = fstream.read(chunk_id,0,4);
			if (!(  chunk_id[0] == 'R' && 
			        chunk_id[1] == 'I' && 
			        chunk_id[2] == 'F' && 
			        chunk_id[3] == 'F'))
			{
				System.out.println("bad wave signature");
				fstream.close();
				return -1;
			}
			
			byte[]  fsize = new byte[4];
			// RIFF chunk size, read and not used.
			read_bytes = fstream.read(fsize,0,4);
			
			byte[] file_format = new byte[4];
			
			read_bytes = fstream.read(file_format,0,4);
			if (!(	file_format[0] == 'W' && 
					file_format[1] == 'A' && 
					file_format[2] == 'V' && 
					file_format[3] == 'E'))
			{				
				System.out.println("bad file format, not wave");
				fstream.close();
				return -1;
			}
			
			read_bytes = fstream.read(file_format,0,4);
			if (!(	file_format[0] == 'f' && 
					file_format[1] == 'm' && 
					file_format[2] == 't' && 
					file_format[3] == ' '))
			{				
				System.out.println("bad subchunk format, not fmt");
				fstream.close();
				return -1;
			}
			
			// A fmt chunk of exactly 16 bytes has no extension bytes, so the data chunk must
			// follow right after it.
			read_bytes = fstream.read(file_format,0,4);
			
			if (file_format[0]!=16 || file_format[1]!=0 || 
				file_format[2]!=0  || file_format[3]!=0)
			{				
				System.out.println("bad subchunk size, not 16");
				fstream.close();
				return -1;
			}
			
			read_bytes = fstream.read(file_format,0,2);
			// Format code 1 is uncompressed PCM; any other code is rejected.
			if (!(file_format[0]==1 && file_format[1]==0))
			{				
				System.out.println("bad saudio format, not 1 must be compressed");
				fstream.close();
				return -1;
			}
			
			read_bytes = fstream.read(file_format,0,2);
			int number_of_channels = arr22int(file_format, 0);
			
			read_bytes = fstream.read(fsize,0,4);
			int sample_rate = arr2long(fsize, 0);
			System.out.println("sample rate " + sample_rate);
			// Stored before the later checks, so a rejected file can leave its rate here until the
			// next load writes the same index.
			sample_rates[current_snd] = sample_rate;
			
			read_bytes = fstream.read(fsize,0,4);
			int byte_rate = arr2long(fsize, 0);
			System.out.println("byte rate " + byte_rate);

			// Block align, skipped; the frame size is derived from the two rates below instead.
			read_bytes = fstream.read(file_format,0,2);
						
			read_bytes = fstream.read(file_format,0,2);
			int bits_per_segment = arr22int(file_format, 0);
			System.out.println("bits per segment " + bits_per_segment);
			
			if (bits_per_segment != 16 && bits_per_segment != 8)
			{				
				System.out.println("Bad bits per segment, not 8 or 16");
				fstream.close();
				return -1;
			}
			
			read_bytes = fstream.read(file_format,0,4);
			
			if (!(	file_format[0] == 'd' && 
					file_format[1] == 'a' && 
					file_format[2] == 't' && 
					file_format[3] == 'a'))
			{				
				System.out.println("bad subchunk format, not fmt");
				fstream.close();
				return -1;
			}
			
			read_bytes = fstream.read(fsize,0,4);
			int data_size = arr2long(fsize, 0);
			System.out.println("data size " + data_size);
			
			// Seconds, e.g. 176400 bytes at 176400 bytes per second gives 1.0.
			float duration = (float)data_size/byte_rate;
			System.out.println("Duration "+ duration);
			
			entry_length[current_snd] = duration;

			// byte_rate / sample_rate is the bytes per frame, e.g. 176400 / 44100 = 4 for 16-bit
			// stereo, so 176400 data bytes give 44100 frames.
			end_frames[current_snd] = data_size / (byte_rate / sample_rate);
			System.out.println("end frame: " + end_frames[current_snd]);
			byte[] data = new byte[data_size];
			
			read_bytes = fstream.read(data,0,data_size);
						
			fstream.close();
				
			int stereo_mode = number_of_channels==2 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO :AudioFormat.CHANNEL_CONFIGURATION_MONO; 
			int data_format = bits_per_segment == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
		
			
			// The buffer size is the number of bytes actually read, and MODE_STATIC takes the
			// whole sound in this single write.
			snd_entries[current_snd] = new AudioTrack(AudioManager.STREAM_MUSIC, sample_rate, stereo_mode,data_format, read_bytes, AudioTrack.MODE_STATIC);
			snd_entries[current_snd].write(data,0,read_bytes);
			System.out.println("Saving track in " + current_snd);
			current_snd++;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		
		return current_snd-1;		
	}
	
	public static void SetLoop(int idx)
	{
		try
		{
			System.out.println("Set looping for idx " + idx + " at end " + end_frames[idx]);
			// Loops from frame 0 to the last frame, with -1 repeating until stopped; the flag lets
			// Play set the points again.
			snd_entries[idx].setLoopPoints(0, end_frames[idx],-1);
			loop_entry[idx] = true;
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
			// A track that is already playing is left alone, so repeated calls do not restart it.
			if (snd_entries[idx].getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
			{
				System.out.println("NOT PLAYING!");
				
				int current_state = snd_entries[idx].getState();
				if (current_state== AudioTrack.STATE_UNINITIALIZED)
				{
					System.out.println("WARNING!!!! BAD SOMETHING");
					return;
				}
				else if (current_state==AudioTrack.STATE_NO_STATIC_DATA)
				{
					// A static track without data gets its buffer back and is rewound before play.
					snd_entries[idx].reloadStaticData();
					snd_entries[idx].setPlaybackHeadPosition(0);					
				}
				
				if (loop_entry[idx])
				{
					snd_entries[idx].setLoopPoints(0, end_frames[idx],-1);
				}				
								
				snd_entries[idx].play();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	public static void Stop(int idx)
	{
		try
		{
			snd_entries[idx].stop();
			// Reloading right after stop rewinds the static buffer, so the next Play starts at
			// frame 0, and IsPlaying compares against frame 0 again.
			snd_entries[idx].reloadStaticData();
			last_frames[idx] = 0;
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
			// The head stays where it is, so a later Play continues from this point.
			snd_entries[idx].pause();
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	
	public static void SetPlayPitch(int idx, float pitch)
	{
		// Pitch scales the file's own sample rate, e.g. 1.5 on 22050 Hz gives 33075.
		SetPlayBackRate(idx,(int)(sample_rates[idx] * pitch));
	}
	
	public static void SetPlayBackRate(int idx, int srate)
	{
		try
		{
			snd_entries[idx].setPlaybackRate(srate);
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	public static int GetPlayBackState(int idx)
	{
		// Returns AudioTrack's own constants, not the codes of SoundSystem; a paused track reports
		// as stopped.
		return IsPlaying(idx)?AudioTrack.PLAYSTATE_PLAYING:AudioTrack.PLAYSTATE_STOPPED;
	}
	
	
	public static int GetPlaybackPosition(int idx)
	{
		int head_position = snd_entries[idx].getPlaybackHeadPosition();
		if (head_position==0) 
			return 0;
		
		// Fraction of frames played times the duration in seconds, cast to int; e.g. 33075 of
		// 44100 frames in a 2.0 s sound gives 1.
		return (int)(entry_length[idx]*((float)head_position/end_frames[idx]));
	}
	
	
	/**
	 * Applies the same gain to both channels.
	 */
	public static void SetVolume(int idx, float volume)
	{
		try
		{
			// try to use deprecated method
			snd_entries[idx].setStereoVolume(volume, volume);
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	/**
	 * A head that has left frame 0 and not moved past the value seen on the previous call counts as
	 * finished, and the track is stopped. last_frames is kept per index.
	 */
	public static boolean IsPlaying(int idx)
	{		
		try
		{			
			if (snd_entries[idx].getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
			{
				int head_position = snd_entries[idx].getPlaybackHeadPosition();
				// Head 0 means not yet started and counts as playing; e.g. with last_frames at
				// 1000, a head still at 1000 stops the track and returns false.
				if (head_position > 0 && head_position <= last_frames[idx])
				{
					Stop(idx);
					return false;
				}
				
				last_frames[idx] =head_position;
				return true;				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
		
		return false;
	}
	
	public static int GetPlaybackHeadPosition(int idx)
	{
		int ret_val = -1;
		try
		{
			// Stays -1 when the index has no track.
			ret_val = snd_entries[idx].getPlaybackHeadPosition();
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
		
		return ret_val;
	}
	
	public static int GetPlaybackLength(int idx)
	{
		int ret_val = -1;
		try
		{
			// Stays -1 only for an index outside the array; an index never loaded reads 0.
			ret_val = end_frames[idx];
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
		
		return ret_val;
	}
	
	/**
	 * Two bytes little-endian as an unsigned value, e.g. 0x02 0x00 gives 2 channels.
	 */
	public static int arr22int(byte[] data, int at_index)
	{
		int sum = 0;
		sum|=data[at_index] & 0xFF; //gives an unsigned value
		sum|=(data[at_index+1] & 0xFF)<<8;
		return sum;
	}
	
	/**
	 * Four bytes little-endian, e.g. 0x22 0x56 0x00 0x00 gives 22050.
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
