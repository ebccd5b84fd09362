/*
 * Stand-in ad server, to try and test the game's ads on this machine; it is no ad service. It
 * answers every POST (AdLoader's ad request) with the ad file's lines, and every GET with the file
 * of that name beside the ad file (the ad image), or 404. It prints each request it gets.
 *
 * Run: java stubs/adserver/AdServer.java PORT AD_FILE
 * Ad file lines, as AdLoader reads them: 0 type (image or text), 1 image address, 2 action,
 * 4 text, 7 impression address, 8 tracker addresses separated by commas; the others are unused.
 */
package adserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class AdServer {

	public static HttpServer start(int port, final File adFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, adFile));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File adFile) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		System.out.println("AdServer: " + method + " " + path + " query=" + exchange.getRequestURI().getRawQuery()
				+ " body=" + new String(read(exchange.getRequestBody()), "UTF-8"));

		File file = "POST".equals(method) ? adFile : new File(adFile.getAbsoluteFile().getParentFile(), new File(path).getName());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("AdServer: serving " + args[1] + " on http://localhost:" + args[0] + "/");
	}
}
