/*
 * Holds the sound and vibration switches as static flags, both on at start. Access is
 * synchronized, so reads and toggles made from different threads see a consistent value.
 */
package unnamed;

public final class Settings {
	private static boolean soundEnabled = true;
	private static boolean vibrationEnabled = true;
	
	public static synchronized boolean isSoundEnabled() {
		return soundEnabled;
	}

	public static synchronized boolean isVibrationEnabled() {
		return vibrationEnabled;
	}
		
	public static synchronized void toggleSound() {
		soundEnabled = !soundEnabled;
	}
	
	public static synchronized void toggleVibration() {
		vibrationEnabled = !vibrationEnabled;
	}
}
