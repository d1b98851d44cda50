/*
 * Shared harness for the UI tests: a class-load hook copies everything printed to System.out into
 * one buffer, startServer runs an McServer on a free loopback port and points mconnect.server.url
 * at it, and closeAll stops it and disposes every window after each test. window, find and click
 * poll through waitFor, so tests can act on dialogs that open on the event thread after a click
 * returns.
 */
package com.privaren.mconnect;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;

import mcserver.McServer;

/**
 * Drives the program's windows as a user would, against the stand-in server
 */
public abstract class UiTest {

	// what the stand-in server "sends" is printed on the console
	private static final StringBuffer console = new StringBuffer();
	private McServer server;

	static {
		// Output still reaches the real console; each byte is appended as one char. The buffer is
		// static and never cleared, so it keeps output of earlier tests in the same JVM.
		PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.append((char) b);
				out.write(b);
			}
		}, true));
	}

	protected void startServer(File dataDir) throws IOException {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new McServer(port, dataDir);
		server.start();
		MConnect.getInstance().getConfig().setProperty("mconnect.server.url", "http://localhost:" + port);
	}

	@After
	public void closeAll() throws Exception {
		if (server != null) server.stop();
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) window.dispose();
		});
	}

	protected static <T> T waitFor(Supplier<T> probe) throws InterruptedException {
		// 200 tries 50 ms apart give about ten seconds; a result counts unless it is null or
		// Boolean.FALSE, so a probe may be a condition or a lookup.
		for (int i = 0; i < 200; i++) {
			T found = probe.get();
			if (found != null && !Boolean.FALSE.equals(found)) return found;
			Thread.sleep(50);
		}
		fail("timed out");
		return null;
	}

	/** the showing window with this title */
	protected static Window window(String title) throws InterruptedException {
		return waitFor(() -> {
			for (Window window : Window.getWindows()) {
				String t = window instanceof Dialog ? ((Dialog) window).getTitle() : window instanceof Frame ? ((Frame) window).getTitle() : null;
				if (window.isShowing() && title.equals(t)) return window;
			}
			return null;
		});
	}

	/** the first showing component of this type that passes the test */
	protected static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c))) return type.cast(c);
			T found = c instanceof Container ? find((Container) c, type, test) : null;
			if (found != null) return found;
		}
		return null;
	}

	protected static <T extends Component> T find(Class<T> type, Predicate<T> test) throws InterruptedException {
		return waitFor(() -> {
			for (Window window : Window.getWindows()) {
				T found = find(window, type, test);
				if (found != null) return found;
			}
			return null;
		});
	}

	protected static void click(Container container, String text) throws InterruptedException {
		AbstractButton button = waitFor(() -> find(container, AbstractButton.class, b -> text.equals(b.getText())));
		// Queued rather than run, so a modal dialog the click opens does not block the test
		// thread; callers wait for its effect.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** the last value the console has printed in the group of this pattern */
	protected static String printed(String regex) throws InterruptedException {
		return waitFor(() -> {
			// Keeping the last match lets the current test's line win over same-pattern lines
			// printed by earlier tests.
			Matcher m = Pattern.compile(regex).matcher(console);
			String last = null;
			while (m.find()) last = m.group(1);
			return last;
		});
	}

}
