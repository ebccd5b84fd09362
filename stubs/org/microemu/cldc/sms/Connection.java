/*
 * Stand-in for the phone's text messaging, found by MicroEmulator's Connector for "sms://"
 * addresses ahead of the emulator's empty one: it sends nothing, it prints the number and the text
 * of each message.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	private String number;

	public javax.microedition.io.Connection open(String name) {
		Connection connection = new Connection();
		connection.number = name.substring(name.indexOf("//") + 2);
		return connection;
	}

	public Message newMessage(String type) {
		// Always a text message with no address, whatever type is asked for; in WMA the message
		// has the requested type and carries the connection's destination address.
		return new Text();
	}

	public void send(Message message) {
		System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
	}

	public void close() {
	}

	public Message newMessage(String type, String address) {
		throw new UnsupportedOperationException();
	}

	public int numberOfSegments(Message message) {
		throw new UnsupportedOperationException();
	}

	public Message receive() throws IOException {
		throw new UnsupportedOperationException();
	}

	public void setMessageListener(MessageListener listener) {
		throw new UnsupportedOperationException();
	}

	private static final class Text implements TextMessage {
		private String text;

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}

		public String getAddress() {
			return null;
		}

		public void setAddress(String address) {
		}

		public Date getTimestamp() {
			return null;
		}
	}
}
