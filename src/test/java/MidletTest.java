/*
 * Runs the midlet class in MicroEmulator's headless host against a local HTTP server and drives
 * its forms from sending a message through an error reply to exit. A temporary JAD file points
 * Script-Url at that server. The test thread polls with await until the emulator shows each
 * expected screen. Commands are fired with press, which reaches the screen's commands and listener
 * by reflection. The server's handler thread shares received and status with the test thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

// The MIDlet in MicroEmulator's headless host; the emulator keeps static state, so the whole flow
// is one test.
public class MidletTest {

	// CyrillicCodec's bytes for А..я are those of windows-1251.
	private static final Charset WIRE = Charset.forName("windows-1251");

	private volatile byte[] received;
	/**
	 * HTTP status the handler answers with; it is set to 500 later to drive the midlet's error
	 * path.
	 */
	private volatile int status = 200;

	@Test
	public void sendsTheFormToTheScriptAndShowsItsReply() throws Exception {
		// Port 0 lets the system pick a free port, which getAddress().getPort() then writes into
		// the JAD.
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			received = exchange.getRequestBody().readAllBytes();
			final byte[] reply = "Отправлено to 12345678".getBytes(WIRE);
			exchange.sendResponseHeaders(status, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		final File jad = File.createTempFile("midlet", ".jad");
		jad.deleteOnExit();
		Files.write(jad.toPath(), ("MIDlet-Name: Message sender\nMIDlet-Vendor: test\nMIDlet-Version: 1.0\n"
				+ "MIDlet-1: Message sender,,midlet\nScript-Url: http://localhost:"
				+ server.getAddress().getPort() + "/send\n").getBytes(WIRE));
		// The host gets its own thread so the test can keep driving the UI. As a daemon it does
		// not hold the JVM open after the test.
		final Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory",
				"--appclassloader", "system", "midlet", "--propertiesjad", jad.getPath()}));
		host.setDaemon(true);
		host.start();
		await(() -> MIDletBridge.getCurrentMIDlet() instanceof midlet);
		final midlet m = (midlet) MIDletBridge.getCurrentMIDlet();
		final Display display = Display.getDisplay(m);
		await(() -> display.getCurrent() == m.mainForm);
		assertEquals(2, m.mainForm.size());
		assertSame(m.phoneField, m.mainForm.get(0));
		assertSame(m.messageField, m.mainForm.get(1));
		// As the host pauses and resumes it: the forms keep their items.
		MIDletBridge.getMIDletAccess(m).pauseApp();
		MIDletBridge.getMIDletAccess(m).startApp();
		assertEquals(2, m.mainForm.size());
		assertEquals(1, m.resultForm.size());

		m.phoneField.setString("12345678");
		m.messageField.setString("Hi Привет & 1+1=2 100%");
		send(m);
		await(() -> display.getCurrent() == m.resultForm);
		assertEquals("Result", m.resultForm.getTitle());
		assertEquals("Отправлено to 12345678", m.resultForm.get(0).getLabel());
		// The body must escape '&', '+', '=' and '%' as %26, %2B, %3D and %25 so they stay inside
		// textsms, while spaces and Cyrillic pass unescaped.
		assertEquals("number=12345678&textsms=Hi Привет %26 1%2B1%3D2 100%25", new String(received, WIRE));
		press(m.resultForm, "OK");
		await(() -> display.getCurrent() == m.mainForm);

		// From here the server answers 500, so the midlet must show Error in place of the reply
		// text.
		status = 500;
		send(m);
		// No await is needed here, since send already waited for the placeholder label to change.
		assertEquals("Error", m.resultForm.get(0).getLabel());
		press(m.resultForm, "OK");
		press(m.mainForm, "Exit");
		await(() -> MIDletBridge.getCurrentMIDlet() != m);
		server.stop(0);
	}

	private static void send(final midlet m) throws Exception {
		press(m.mainForm, "Send");
		// The result form carries this placeholder while the request runs. Any other label means
		// the reply or the error has arrived.
		await(() -> !"Please wait...".equals(m.resultForm.get(0).getLabel()));
		// run() holds the MIDlet's lock until the reply is shown and OK is added
		synchronized (m) {
			assertEquals("Result", m.resultForm.getTitle());
		}
	}

	// As the phone does: a command on the screen goes to the screen's listener.
	private static void press(final Displayable screen, final String label) throws Exception {
		// Scans the screen's commands by label and hands the first match to its listener, as a key
		// press would.
		for (final Object command : (Vector<?>) call(screen, "getCommands")) {
			if (((Command) command).getLabel().equals(label)) {
				((CommandListener) call(screen, "getCommandListener")).commandAction((Command) command, screen);
				return;
			}
		}
		fail(label + " is not on " + screen.getTitle());
	}

	private static Object call(final Displayable screen, final String name) throws Exception {
		final Method method = Displayable.class.getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(screen);
	}

	private static void await(final BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms for up to 20 seconds and fails with "timed out" once the deadline
		// passes.
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
