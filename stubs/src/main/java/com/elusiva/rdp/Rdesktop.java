/*
 * Stand-in for the properJavaRDP (Elusiva) RDP client: it speaks no RDP. It opens a TCP
 * connection to the server and shows a window naming the server and the options.
 */
package com.elusiva.rdp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class Rdesktop {

	/**
	 * @param args -T title, host:port, then the options
	 */
	public static void main(String[] args) throws Exception {
		String title = "Rdesktop";
		int i = 0;
		if (args.length > 1 && "-T".equals(args[0])) {
			title = args[1];
			i = 2;
		}
		String server = args[i];
		String[] hostPort = server.split(":");
		StringBuilder options = new StringBuilder();
		for (int j = i + 1; j < args.length; j++) {
			options.append(args[j]).append(' ');
		}
		Socket socket = new Socket(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 3389);

		JFrame frame = new JFrame(title);
		frame.setDefaultCloseOperation(Constants.SystemExit ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				try { socket.close(); } catch (Exception ex) {}
			}
		});
		frame.add(new JLabel("<html>RDP session with " + server + "<br>Options: " + options.toString().trim() + "</html>",
				SwingConstants.CENTER));
		frame.setSize(640, 480);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

}
