/*
 * Plays a one-second sine tone at a clamped frequency through an 8-bit mono AudioTrack at 44100
 * samples per second, reusing one track across calls.
 */
package com.evvilia.sinwaveplay;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class SinWavePlay {
	private int MIN_FREQUENCY = 20;
	private int MAX_FREQUENCY = 20000;

	private final static int HEIGHT = 127;
	private final static double TWOPI = 6.28318;

	private AudioTrack audioTrack = null; // to play sound in STREAM mode;
	
	/**
	 * Fills size samples with (1 - sin)*127, ranging from 0 to 254 over each period of length
	 * samples; the byte cast keeps the low 8 bits, matching unsigned 8-bit PCM.
	 */
	private static byte[] sin(byte[] buffer, float length, int size) {
		for (int i = 0; i < size; i++) {
			double angle = i % length / length;
			double sin = (1 - Math.sin(angle * TWOPI)) * HEIGHT;
			int s = (int) sin;
			buffer[i] = (byte) s;
	    }
	    return buffer;
	}
	
	public int GetMinFrequency() {
		return MIN_FREQUENCY;
	}
	
	public int GetMaxFrequency() {
		return MAX_FREQUENCY;
	}
	
	public void Play(int Frequency) {
		Stop();
		
		int frequency = (Frequency > MAX_FREQUENCY) ? MAX_FREQUENCY : Frequency;
		frequency = (frequency < MIN_FREQUENCY) ? MIN_FREQUENCY : frequency;
		
		// period length in whole samples
		float length = 44100 / frequency;
		// length comes from integer division, so 440 Hz gives 100 samples per period, which
		// actually plays 441 Hz.
		if (audioTrack == null) {
			audioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM,
					44100,
					AudioFormat.CHANNEL_OUT_MONO, 
					AudioFormat.ENCODING_PCM_8BIT, 
					44100, 
					AudioTrack.MODE_STREAM);
		} else {
			audioTrack.setBufferSizeInFrames(44100);
		}
		
		byte[] buffer = sin(new byte[44100], length, 44100);
		audioTrack.play();
		audioTrack.write(buffer, 0, 44100);
	}
	
	public void Stop() {
		if (audioTrack != null)
			audioTrack.stop();
	}
}
