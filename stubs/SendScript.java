// Stand-in for the server script at Script-Url that sends a text message to a phone number: that
// script can't be had here. It takes the phone's POST, prints the message it would send and
// answers with a reply built from it. Start: java stubs/SendScript.java [port]
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class SendScript {

	// CyrillicCodec on the phone writes А..я as 0xC0..0xFF, which are their windows-1251 bytes.
	private static final Charset PHONE = Charset.forName("windows-1251");

	public static void main(final String[] args) throws IOException {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", SendScript::handle);
		server.start();
		System.out.println("send script stand-in on http://localhost:" + port + "/send");
	}

	private static void handle(final HttpExchange exchange) throws IOException {
		// Read as a form, as the real script does: '&' parts fields, "%XX" and '+' are decoded.
		final Map<String, String> form = new HashMap<>();
		for (final String field : new String(exchange.getRequestBody().readAllBytes(), PHONE).split("&")) {
			final int eq = field.indexOf('=');
			if (eq > 0) {
				form.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), PHONE));
			}
		}
		final String number = form.getOrDefault("number", "");
		final String text = form.getOrDefault("textsms", "");
		final byte[] reply;
		if (number.isEmpty()) {
			reply = "no number".getBytes(PHONE);
			exchange.sendResponseHeaders(400, reply.length);
		} else {
			System.out.println("SMS to " + number + ": " + text);
			reply = ("Sent to " + number + ": " + text).getBytes(PHONE);
			exchange.sendResponseHeaders(200, reply.length);
		}
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}
}
