/*
 * Loads two WAV clips from the jar into prefetched players when constructed, then starts or stops
 * them on request, following the Settings switches. Each setup step has its own try, so a failing
 * step prints its stack trace and construction carries on.
 */
package unnamed;

import com.belvelio.essentials.Midlet;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {
	private Player selectPlayer;
	private Player insectsPlayer;
	private Midlet midlet;

	public SoundPlayer(Midlet midlet) {
		this.midlet = midlet;

		try {
			selectPlayer = Manager.createPlayer(getClass()
					.getResourceAsStream("/sound/select.wav"), "audio/x-wav");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}

		try {
			selectPlayer.realize();
		} catch (MediaException e) {
			e.printStackTrace();
		}

		try {
			selectPlayer.prefetch();
		} catch (MediaException e) {
			e.printStackTrace();
		}

		try {
			insectsPlayer = Manager.createPlayer(getClass()
					.getResourceAsStream("/sound/insects.WAV"), "audio/x-wav");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}

		try {
			insectsPlayer.realize();
		} catch (MediaException e) {
			e.printStackTrace();
		}

		try {
			insectsPlayer.prefetch();
		} catch (MediaException e) {
			e.printStackTrace();
		}

		// A loop count of -1 makes the insects clip repeat until it is stopped.
		insectsPlayer.setLoopCount(-1);
	}

	/**
	 * waitTime is not used; each call vibrates for 20 ms while vibration is on.
	 */
	public final void vibrate2(int waitTime) {
		if (Settings.isVibrationEnabled()) {
			Display.getDisplay(midlet).vibrate(20);
		}
	}

	/**
	 * Index 1 plays the select clip and index 2 the looping insects clip. Other values, or sound
	 * switched off, do nothing.
	 */
	public final void playSound(int playerIndex) {
		if (Settings.isSoundEnabled()) {
			if (playerIndex == 1) {
				try {
					selectPlayer.start();
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}

			if (playerIndex == 2) {
				try {
					insectsPlayer.start();
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stops both players whatever the sound setting is.
	 */
	public final void stopSounds() {
		try {
			selectPlayer.stop();
		} catch (MediaException e) {
			e.printStackTrace();
		}
		try {
			insectsPlayer.stop();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
}
