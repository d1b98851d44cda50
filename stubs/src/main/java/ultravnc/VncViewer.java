/*
 * Stand-in for the UltraVNC Java viewer: it connects to the VNC server, reads the server's
 * RFB version greeting and shows it in a window; it draws no remote screen.
 */
package ultravnc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class VncViewer {

	/**
	 * @param args HOST host PORT port
	 */
	public void runStandalone(String[] args) {
		String host = "localhost";
		int port = 5900;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if ("HOST".equalsIgnoreCase(args[i])) host = args[i + 1];
			if ("PORT".equalsIgnoreCase(args[i])) port = Integer.parseInt(args[i + 1]);
		}
		// Only the 12-byte RFB version is read; a real viewer answers with its own.
		byte[] greeting = new byte[12];
		try (Socket socket = new Socket(host, port)) {
			new DataInputStream(socket.getInputStream()).readFully(greeting);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		JFrame frame = new JFrame(host + ":" + port);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.add(new JLabel("VNC server says: " + new String(greeting).trim(), SwingConstants.CENTER));
		frame.setSize(640, 480);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

}
