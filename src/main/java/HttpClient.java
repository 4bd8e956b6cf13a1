/*
 * Sends a form-encoded POST and returns the body of an HTTP 200 reply as text, using CyrillicCodec
 * to turn the request into bytes and the reply back into characters. post opens the connection,
 * sets the headers, writes the body and passes the connection to readResponse, which reads the
 * reply. post then closes the output stream and the connection. A null url, a non-200 status or
 * any exception yields null.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpClient {

	private HttpClient() {
	}

	/**
	 * Reads exactly the advertised length when the server gives one, and otherwise reads byte by
	 * byte until the stream ends; returns null on a non-200 code or an exception.
	 */
	private static String readResponse(final HttpConnection http) {
		String result = null; 
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		try {
			System.out.println("http.openInputStream()");
			in = http.openInputStream();
			System.out.println("http.getResponseCode()...");
			if (http.getResponseCode() == HttpConnection.HTTP_OK) {
				final int len = (int) http.getLength();
				byte[] data;
				if (len != -1) {
					data = new byte[len];
					// a single read may return only part of the body
					int off = 0;
					int n;
					while (off < len && (n = in.read(data, off, len - off)) != -1) {
						off += n;
					}
				} else {
					baos = new ByteArrayOutputStream();
					int c;
					while ((c = in.read()) != -1) {
						baos.write(c);
					}
					data = baos.toByteArray();
				}
				result = CyrillicCodec.decode(data);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static String post(final String url, final String content) {
		if (url == null) {
			return null;
		}

		HttpConnection http = null;
		OutputStream out = null;
		String result = null;
		try {
			System.out.println("Connector.open");
			http = (HttpConnection) Connector.open(url);
			http.setRequestMethod(HttpConnection.POST);
			// The header counts characters, which matches the bytes sent because encode writes one
			// byte per character.
			http.setRequestProperty("Content-Length", "" + content.length());
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			http.setRequestProperty("Content-Language", "en-US");
			http.setRequestProperty("Accept", "text/xml");
			out = http.openOutputStream();
			out.write(CyrillicCodec.encode(content));
			result = readResponse(http);

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (http != null) {
					http.close();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	

}
