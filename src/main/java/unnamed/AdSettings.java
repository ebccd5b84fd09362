package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Where AdLoader asks for ads and which MIDlet runs its actions; the MIDlet fills these from its
 * JAD attributes at start.
 */
public final class AdSettings {
	public static String adUrl;
	public static String clientParams;
	public static MIDlet midlet;
}
