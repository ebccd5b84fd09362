/*
 * Fetches an ad over HTTP on a background thread, works out its kind and click action, and
 * performs that action when asked. startLoading starts the thread, and run drives fetchUrl: first
 * it posts the ad request, then, for an image ad, it downloads the picture. handleAdFields parses
 * the newline-separated reply. Tracking addresses are then called, and the listener hears
 * vservAdReceived or vservAdFailed. After a load the caller reads getAdType and getContent, and
 * launchAction uses the click field to dial, send an SMS or open a browser address.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class AdLoader implements Runnable {
	/**
	 * Loads an ad from the ad server and performs its click action.
	 */


	public boolean hasAd = false;
	private Image adImage;
	private Thread loaderThread;
	/**
	 * Keeps run looping; it is cleared once the listener has been told of success or failure,
	 * which ends the thread.
	 */
	private boolean running = false;
	private String adType;
	private String action;
	/**
	 * Static, so the context value the server last returned is shared by every loader and sent
	 * with each later ad request.
	 */
	private static String vservContext;
	/**
	 * Trimmed lines of the ad reply: 0 kind, 1 picture address, 2 click target, 4 text, 7 one
	 * tracking address, 8 a comma list of tracking addresses.
	 */
	private String[] adFields;
	private AdListener listener;
	/**
	 * Set by startLoading and cleared by run after the ad request, so the request is sent once per
	 * start.
	 */
	private boolean requested = false;
	/**
	 * Set when the reply names an image ad; run then downloads the picture from field 1.
	 */
	private boolean imageRequested = false;

	public AdLoader(AdListener listener) {
		this.listener = listener;
	}

	public final String getAdType() {
		return adType;
	}

	/**
	 * Sets action from the prefix of the click field, e.g. "tel:555" gives voice call and
	 * "smsto:555" gives sms. hasAd turns true whenever that field is non-blank, even with an
	 * unknown prefix or kind. A text ad is reported at once. An image ad only flags the picture
	 * download, so fetchUrl sees running still true with imageRequested set and does not report
	 * failure.
	 */
	private void handleAdFields() {
		if (adFields[2] != null && adFields[2].trim().length() != 0) {
			hasAd = true;
			if (adFields[2].startsWith("http://")) {
				action = "wap";
			} else if (adFields[2].startsWith("tel:") || adFields[2].startsWith("wtai://wp/mc;")) {
				action = "voice call";
			} else if (adFields[2].startsWith("sms:") || adFields[2].startsWith("smsto:")) {
				action = "sms";
			}
		}
		if (adFields[0] == null || adFields[0].trim().length() == 0) {
			return;
		}
		if (adFields[0].equals("image")) {
			if (adFields[1] == null || adFields[1].trim().length() == 0) {
				return;
			}
			adType = "image";
			imageRequested = true;
		} else if (adFields[0].equals("text")) {
			if (adFields[1] == null || adFields[1].trim().length() == 0) {
				return;
			}
			adType = "text";
			fetchTrackers();
			listener.vservAdReceived(this);
			running = false;
		}

	}

	/**
	 * Each call starts a new loader thread; the old reference is dropped, not stopped.
	 */
	public final void startLoading() {
		running = true;
		loaderThread = null;
		loaderThread = new Thread(this);
		loaderThread.start();
		hasAd = false;
		imageRequested = false;
		requested = true;
	}

	private void notifyFailed() {
		listener.vservAdFailed(this);
		running = false;
	}

	// fetchMode 0: ad request, 1: ad image, 2: tracking call
	private void fetchUrl(String urlString, int fetchMode) {
		HttpConnection connection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		String temp = "";
		String reqData = "";
		if (fetchMode == 0) {
			temp = urlString.substring(0, urlString.indexOf("?")) + "?" + AdSettings.clientParams;
			reqData = urlString.substring(urlString.indexOf("?") + 1);
		}
		try {
			do {
				if (fetchMode == 0) {
					// Mode 3 is Connector.READ_WRITE, which the ad request needs because it writes
					// a body.
					connection = (HttpConnection) Connector.open(temp, 3);
				} else {
					connection = (HttpConnection) Connector.open(urlString, 3);
				}
				if (fetchMode == 0) {
					if (vservContext != null && vservContext.trim().length() != 0) {
						connection.setRequestProperty("X-VSERV-CONTEXT", vservContext);
					}
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.setRequestProperty("Content-length", "" + reqData.getBytes().length);
					outputStream = connection.openOutputStream();
					outputStream.write(reqData.getBytes());
				}

				// Asking for the response code sends the request. For every mode, 301, 302 and 307
				// close this connection and loop to the Location header.
				int responseCode = connection.getResponseCode();
				if (responseCode == 307 || responseCode == 302 || responseCode == 301) {
					// the ad request follows the redirect too, to the new address as given
					temp = urlString = connection.getHeaderField("location");
					if (outputStream != null) {
						outputStream.close();
					}
					connection.close();
				} else {
					// Tracking calls stop here: their body is never read and a non-200 code is
					// ignored.
					if (responseCode == 200 && fetchMode != 2) {

						if (fetchMode == 0 && connection.getHeaderField("X-VSERV-CONTEXT") != null) {
							vservContext = connection.getHeaderField("X-VSERV-CONTEXT");
						}
						inputStream = connection.openInputStream();
						byte[] buffer;
						// With a known length the loop fills a buffer of that size; without one it
						// reads byte by byte until -1.
						int contentLength = (int) connection.getLength();
						int offset;
						if (contentLength < 0) {
							// no length given: read to the end
							ByteArrayOutputStream received = new ByteArrayOutputStream();
							for (int b = inputStream.read(); b != -1; b = inputStream.read())
								received.write(b);
							buffer = received.toByteArray();
						} else
						for (buffer = new byte[contentLength], offset = 0; offset != buffer.length; offset += inputStream
								.read(buffer, offset, buffer.length - offset))
							;
						if (fetchMode == 0) {
							String adString = new String(buffer);
							if (adString.trim().length() == 0) {
								notifyFailed();
								return;
							}
							// Splitting on newlines keeps empty lines, so field positions stay
							// fixed even when a field is blank.
							adFields = null;
							adFields = splitString(adString, "\n");
							handleAdFields();
							// an ad with no usable type or picture address has failed
							if (running && !imageRequested) {
								notifyFailed();
							}
						} else if (fetchMode == 1) {
							adImage = null;
							// Image.createImage throws on data it cannot decode, and the catch
							// below reports that as a failure.
							adImage = Image.createImage(buffer, 0, buffer.length);
							// Tracking addresses are fetched on this thread before the listener
							// hears of the ad, so slow trackers delay the callback.
							fetchTrackers();
							listener.vservAdReceived(this);
							running = false;
						}
					} else if (fetchMode != 2) {
						notifyFailed();
					}
					return;
				}
			} while (true);

		} catch (Exception exception1) {
			// a failed tracking call does not fail the ad
			if (fetchMode != 2) {
				notifyFailed();
			}
		} finally {
			// This block also runs on each return above, so the streams and the connection are
			// closed however the fetch ended.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (connection != null) {
					connection.close();
				}
				System.gc();
			} catch (Exception e) {
				notifyFailed();
			}
		}
	}

	public final void launchAction() {
		try {
			if (action.equals("voice call")) {
				if (adFields[2] == null || adFields[2].trim().length() == 0) {
					return;
				}
				if (adFields[2].startsWith("tel:")) {
					dialCall(adFields[2].substring(adFields[2].lastIndexOf(':') + 1));
					return;
				}
				if (!adFields[2].startsWith("wtai://wp/mc;")) {
					return;
				} else {
					dialCall(adFields[2].substring(adFields[2].lastIndexOf(';') + 1));
					return;
				}
			}
			if (action.equals("sms")) {
				if (adFields[2] == null || adFields[2].trim().length() == 0) {
					return;
				} else {
					// For "sms:12345?body=hi" the text is what follows the last '=' ("hi"), and
					// the number lies between the last ':' and the last '?' ("12345"). A target
					// without '?' throws, and the catch drops the message.
					sendSms(adFields[2].substring(adFields[2].lastIndexOf('=') + 1),
							adFields[2].substring(adFields[2].lastIndexOf(':') + 1, adFields[2].lastIndexOf('?')));
					return;
				}
			}
			if (action.equals("wap") && adFields[2] != null && adFields[2].trim().length() != 0) {
				openWap(adFields[2].trim());
			}
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Each piece is trimmed, and the result always has at least one element: "a,,b," gives "a",
	 * "", "b" and "".
	 */
	private static String[] splitString(String stringToSplit, String delimiter) {
		Vector vector = new Vector();
		int indexOfDelimiter = stringToSplit.indexOf(delimiter);
		while (indexOfDelimiter >= 0) {
			vector.addElement(stringToSplit.substring(0, indexOfDelimiter));
			stringToSplit = stringToSplit.substring(indexOfDelimiter + delimiter.length());
			indexOfDelimiter = stringToSplit.indexOf(delimiter);
		}
		vector.addElement(stringToSplit);
		String arrayOfStrings[] = new String[vector.size()];
		if (vector.size() > 0) {
			for (int i = 0; i < vector.size(); i++) {
				arrayOfStrings[i] = ((String) vector.elementAt(i)).trim();
			}

		}
		return arrayOfStrings;
	}

	/**
	 * A reply with too few lines throws on the index, and the catch then skips the remaining
	 * trackers.
	 */
	private void fetchTrackers() {
		try {
			if (adFields[7] != null && adFields[7].trim().length() != 0) {
				fetchUrl(adFields[7].trim(), 2);
			}
			if (adFields[8] != null && adFields[8].trim().length() != 0) {
				String[] trackUrls = splitString(adFields[8].trim(), ",");
				if (trackUrls != null) {
					for (int i = 0; i < trackUrls.length; i++) {
						fetchUrl(trackUrls[i].trim(), 2);
					}

				}
			}
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * platformRequest returns true when the MIDlet must exit before the request can be handled, so
	 * the app clears its screen and destroys itself.
	 */
	private static void dialCall(String callNumber) {
		try {
			if (AdSettings.midlet.platformRequest("tel:" + callNumber)) {
				Display.getDisplay(AdSettings.midlet).setCurrent(null);
				AdSettings.midlet.notifyDestroyed();
			}
		} catch (Exception exception) {
			return;
		}
	}

	private static void openWap(String url) {
		try {
			if (AdSettings.midlet.platformRequest(url)) {
				AdSettings.midlet.notifyDestroyed();
			}
		} catch (Exception e) {
			return;
		}
	}

	private static void sendSms(String text, String number) {
		String addr = "sms://" + number;
		TextMessage textmessage = null;
		MessageConnection messageconnection = null;
		try {
			messageconnection = (MessageConnection) Connector.open(addr);
			textmessage = (TextMessage) messageconnection.newMessage("text");
			textmessage.setPayloadText(text);
			messageconnection.send(textmessage);
		} catch (Exception e) {
			return;
		} finally {
			try {
				if (messageconnection != null)
					messageconnection.close();
			} catch (Exception closeFailed) {
			}
		}

	}

	/**
	 * Returns an Image for image ads and the trimmed text field otherwise; adType is null until an
	 * ad has been parsed.
	 */
	public final Object getContent() {
		if (adType.equals("image")) {
			return adImage;
		} else {
			return adFields[4].trim();
		}
	}

	/**
	 * Loops until running is cleared, running each pending fetch once. Any exception that escapes
	 * fetchUrl ends the thread with a failure report.
	 */
	public final void run() {
		try {

			do {
				if (!running)
					return;
				if (requested) {
					fetchUrl(AdSettings.adUrl, 0);
					requested = false;
				}
				if (imageRequested) {
					fetchUrl(adFields[1].trim(), 1);
					imageRequested = false;
				}

			} while (true);
		} catch (Exception exception) {
			notifyFailed();
		}
	}
}
