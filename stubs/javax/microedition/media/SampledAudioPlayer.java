/*
 * Stand-in for MicroEmulator's WAV player, put ahead of the emulator's on the classpath (its
 * Manager creates it by this name): the emulator's closes its sound line at the first stop, so a
 * sound that was stopped or has ended never plays again, and it reports no state. This one keeps
 * the line open and plays it again on start.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

class SampledAudioPlayer implements Player {

	private Clip clip;
	private String type;
	private int loopCount = 1;
	private int state = UNREALIZED;

	boolean open(InputStream stream, String type) {
		this.type = type;
		try {
			clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(stream)));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void realize() {
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	/** Starts from the beginning when the sound has ended; loops for ever with a loop count of -1. */
	public void start() {
		prefetch();
		if (clip != null) {
			if (clip.getFramePosition() >= clip.getFrameLength()) {
				clip.setFramePosition(0);
			}
			clip.loop(loopCount < 0 ? Clip.LOOP_CONTINUOUSLY : loopCount - 1);
			state = STARTED;
		}
	}

	public void stop() {
		if (clip != null) {
			clip.stop();
		}
		if (state == STARTED) {
			state = PREFETCHED;
		}
	}

	public int getState() {
		return state;
	}

	public void deallocate() {
		stop();
	}

	public void close() {
		if (clip != null) {
			clip.close();
		}
		state = CLOSED;
	}

	public void setLoopCount(int count) {
		loopCount = count;
	}

	public long setMediaTime(long now) {
		clip.setMicrosecondPosition(now);
		return clip.getMicrosecondPosition();
	}

	public long getMediaTime() {
		return clip == null ? TIME_UNKNOWN : clip.getMicrosecondPosition();
	}

	public long getDuration() {
		return clip == null ? TIME_UNKNOWN : clip.getMicrosecondLength();
	}

	public String getContentType() {
		return type;
	}

	public void addPlayerListener(PlayerListener playerListener) {
	}

	public void removePlayerListener(PlayerListener playerListener) {
	}

	public Control getControl(String controlType) {
		return null;
	}

	public Control[] getControls() {
		return new Control[0];
	}
}
