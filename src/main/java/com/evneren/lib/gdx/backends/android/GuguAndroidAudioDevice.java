/*
 * Streams 16-bit PCM samples to an AudioTrack in stream mode, using the platform's minimum buffer
 * size and starting playback at construction so written samples play as they arrive.
 */
package com.evneren.lib.gdx.backends.android;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.badlogic.gdx.audio.AudioDevice;

/** An implementation of the {@link AudioDevice} interface for Android based on the {@link AudioTrack} class.
 * 
 * @see AudioDevice */
class GuguAndroidAudioDevice implements AudioDevice {

	private final AudioTrack track;
	private final boolean isMono;
	private final int latency;
	private short[] buffer = new short[1024];


	GuguAndroidAudioDevice (int samplingRate, boolean isMono) {
		this.isMono = isMono;
		int minSize = AudioTrack.getMinBufferSize(samplingRate, isMono ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
			AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, samplingRate, isMono ? AudioFormat.CHANNEL_OUT_MONO
			: AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);

		track.play();
		// The minimum buffer size divided by the channel count; for example, 4096 in stereo gives
		// 2048.
		latency = minSize / ( (isMono ? 1 : 2) );
	}

	@Override
	public void dispose () {
		track.stop();
		track.release();
	}

	@Override
	public boolean isMono () {
		return isMono;
	}

	@Override
	public void writeSamples (short[] samples, int offset, int numSamples) {
		int written = 0;
		// Keeps writing because AudioTrack may accept fewer samples than asked; each pass resumes
		// after the part already written.
		while (written != numSamples)
			written += track.write(samples, offset + written, numSamples - written);
	}

	@Override
	public void writeSamples (float[] samples, int offset, int numSamples) {
		if(buffer.length < samples.length){
			buffer = new short[samples.length];
		}
		// Converted samples fill the buffer from index 0, so offset only applies to the source
		// array.
		int end = offset + numSamples;
		for (int i = offset, j = 0; i < end; i++, j+=1) {
			float sample = samples[i];
			// Clamps to [-1, 1] before scaling by 32767; for example, 0.5 gives 16383 and 1.4
			// gives 32767.
			if(sample > 1){
				sample = 1;
			}
			if(sample < -1){
				sample = -1;
			}
			buffer[j] = (short)(sample * 32767);
		}
		int written = 0;
		while (written != numSamples)
			written += track.write(buffer, written, numSamples - written);
	}

	@Override
	public int getLatency () {
		return latency;
	}

	@Override
	public void setVolume (float volume) {
		track.setStereoVolume(volume, volume);
	}
}
