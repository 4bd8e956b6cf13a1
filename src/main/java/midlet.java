/*
 * Runs a two-screen sender: the main form takes a phone number and a message, and Send posts them
 * to the URL from the Script-Url application property. commandAction switches to the result form
 * and starts a thread whose run calls HttpClient.post. run then writes the reply, or Error, into
 * the label of the result form's item 0. Exit and Send are taken off the main form while a request
 * runs, and OK is added only once it ends, so going back to the main form waits for the reply.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class midlet extends MIDlet implements CommandListener,Runnable {
	
    public Form mainForm = new Form("Message sender");
	public Command exitCommand = new Command("Exit", Command.EXIT, 1);
	public Command sendCommand = new Command("Send", Command.SCREEN, 0);
	public TextField phoneField = new TextField("phone number:","",10,TextField.NUMERIC);
	public TextField messageField = new TextField("message:","",255,TextField.ANY);
	public String scriptUrl;
	
	public Form resultForm = new Form("");
	public Command okCommand = new Command("OK", Command.OK, 0);
	
	public final void startApp() {
		scriptUrl = this.getAppProperty("Script-Url");
		System.out.println("url:" + scriptUrl);
		// This empty item 0 is the one whose label shows the wait and result text. A resume runs
		// startApp again, and the forms still hold their items then.
		if (resultForm.size() == 0) {
			resultForm.append("");
		}
		resultForm.setCommandListener(this);
		
		mainForm.setCommandListener(this);
		mainForm.addCommand(exitCommand);
		mainForm.addCommand(sendCommand);
		if (mainForm.size() == 0) {
			mainForm.append(phoneField);
			mainForm.append(messageField);
		}
		Display.getDisplay(this).setCurrent(mainForm);
    }

    public final void pauseApp() {}

    public final void destroyApp(boolean unconditional) {}

	public void commandAction(final Command com, final Displayable form) {
		if (com == exitCommand) {
			notifyDestroyed();
		} else if (com == sendCommand) {
			mainForm.removeCommand(exitCommand);
			mainForm.removeCommand(sendCommand);
			resultForm.setTitle("Please wait...");
			resultForm.get(0).setLabel("Please wait...");
			Display.getDisplay(this).setCurrent(resultForm);
			// The blocking network call runs off the event thread, so the wait screen can be shown
			// while it is in progress.
			new Thread(this).start();
		} else if (com == okCommand) {
			resultForm.removeCommand(okCommand);
			mainForm.addCommand(exitCommand);
			mainForm.addCommand(sendCommand);
			Display.getDisplay(this).setCurrent(mainForm);
		}
	}

	public synchronized void run() {
		final String number = phoneField.getString();
		final String textsms = messageField.getString();
		// The field values are read on this thread, and the body takes the form
		// number=...&textsms=... with each value escaped.
		final String res = HttpClient.post(scriptUrl,"number=" + formEncode(number) + "&textsms=" + formEncode(textsms));
		System.out.println("res:" + res);
		if (res == null) {
			resultForm.setTitle("Result");
			resultForm.get(0).setLabel("Error");
		} else {
			resultForm.setTitle("Result");
			resultForm.get(0).setLabel(res);
		}
		// OK is added only now, so the user can leave the result screen only after the request
		// finishes.
		resultForm.addCommand(okCommand);
	}

	// Escapes the characters that a form reads as its own syntax; the rest, Cyrillic included,
	// stays as it is for CyrillicCodec to write as single bytes.
	private static String formEncode(final String value) {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			if (c == '%' || c == '&' || c == '=' || c == '+') {
				// For example, '&' (0x26) becomes %26 and '=' becomes %3D; all four characters
				// have two-digit hex codes.
				sb.append('%').append(Integer.toHexString(c).toUpperCase());
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
