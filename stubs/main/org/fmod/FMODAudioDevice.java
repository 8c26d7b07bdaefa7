/*
 * Stand-in for FMOD Ex's Java audio device, which no registry serves: while started it only plays
 * an AudioTrack on the music stream. It mixes no sound.
 */
package org.fmod;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class FMODAudioDevice {

	private AudioTrack track;

	public void start() {
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, 8192, AudioTrack.MODE_STREAM);
		track.play();
	}

	public void stop() {
		track.stop();
		track.release();
	}
}
