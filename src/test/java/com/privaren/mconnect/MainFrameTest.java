/*
 * Tests the main window's host browser and connect buttons without a login: the host list is
 * parsed from JSON and set directly, then the window is shown on the event thread. Two server
 * sockets on free ports take the RDP and VNC connections of host Alpha; the other two hosts get
 * port 1 and are never connected to. Results are read from the panel's table after combo and
 * filter changes made on the event thread.
 */
package com.privaren.mconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.privaren.mbtconnect.api.to.HostList;
import com.privaren.mconnect.app.MainFrame;
import com.privaren.mconnect.view.ConnectionPanel;

public class MainFrameTest extends UiTest {

	private final ServerSocket rdp;
	private final ServerSocket vnc;
	private ConnectionPanel panel;

	/**
	 * JUnit makes a new instance for each test, so each test gets its own pair of ports, closed in
	 * closeSockets.
	 */
	public MainFrameTest() throws IOException {
		rdp = new ServerSocket(0);
		vnc = new ServerSocket(0);
	}

	@Before
	public void showHosts() throws Exception {
		String host = "{\"name\": \"%s\", \"address\": \"localhost\", \"rdpPort\": %d, \"vncPort\": %d, \"location\": \"%s\", \"group\": \"%s\"}";
		MConnect.getInstance().setHostList(new ObjectMapper().readValue("{\"hosts\": ["
				+ String.format(host, "Alpha", rdp.getLocalPort(), vnc.getLocalPort(), "East", "Finance") + ","
				+ String.format(host, "Beta", 1, 1, "West", "Sales") + ","
				+ String.format(host, "alphabet", 1, 1, "West", "Finance") + "]}", HostList.class));
		SwingUtilities.invokeAndWait(() -> MConnect.getInstance().showMainWindow());
		panel = find(MainFrame.getInstance(), ConnectionPanel.class, p -> true);
	}

	@After
	public void closeSockets() throws IOException {
		rdp.close();
		vnc.close();
	}

	private void select(String name) throws Exception {
		JTable table = panel.getResultsTable();
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				if (name.equals(table.getValueAt(row, 0))) table.setRowSelectionInterval(row, row);
			}
		});
	}

	private void assertShown(String location, String group, String filter, int rows) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel.getLocationCombo().setSelectedItem(location);
			panel.getGroupCombo().setSelectedItem(group);
			panel.getFilterField().setText(filter);
		});
		assertEquals(rows, panel.getResultsTable().getRowCount());
	}

	@Test
	public void browseNarrowsByLocationGroupAndName() throws Exception {
		// Locations East, West, West give two distinct values plus "All", hence three items.
		assertEquals(3, panel.getLocationCombo().getItemCount());
		assertEquals("All", panel.getGroupCombo().getItemAt(0));
		assertShown("All", "All", "", 3);
		assertShown("West", "All", "", 2);
		assertShown("West", "Finance", "", 1);
		assertEquals("alphabet", panel.getResultsTable().getValueAt(0, 0));
		// "ALPHA" with Finance matches both Alpha and alphabet, so the name filter ignores case.
		assertShown("All", "Finance", "ALPHA", 2);
		// "bet" matches Beta and alphabet, so the filter matches anywhere in the name.
		assertShown("All", "All", "bet", 2);
		assertShown("East", "Sales", "", 0);
		SwingUtilities.invokeAndWait(panel.getClearFilterButton()::doClick);
		assertEquals("", panel.getFilterField().getText());
	}

	@Test
	public void connectFollowsSelectionAndOpensRdp() throws Exception {
		MConnect.getInstance().getConfig().clearProperty("rdp.options");
		assertFalse(panel.getConnectButton().isEnabled());
		select("Alpha");
		assertTrue(panel.getConnectButton().isEnabled() && panel.getAlternateButton().isEnabled());
		click(panel, "Connect");
		// Accepting within ten seconds proves a TCP connection reached Alpha's RDP port; the label
		// below is the one the Rdesktop window shows.
		rdp.setSoTimeout(10000);
		rdp.accept().close();
		find(JLabel.class, l -> l.getText().contains("localhost:" + rdp.getLocalPort() + "<br>Options: </html>"));
		// Switching to Sales leaves only Beta, so the Alpha selection is gone and Connect turns
		// off again.
		assertShown("All", "Sales", "", 1);
		assertFalse(panel.getConnectButton().isEnabled());
	}

	@Test
	public void alternateShowsVncGreeting() throws Exception {
		CompletableFuture<Void> server = CompletableFuture.runAsync(() -> {
			try (Socket socket = vnc.accept()) {
				// Sends the RFB greeting, then blocks on one read so the socket stays open until
				// the client sends or closes.
				socket.getOutputStream().write("RFB 003.008\n".getBytes());
				socket.getInputStream().read();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		select("Alpha");
		click(panel, "Alternate");
		JLabel greeting = find(window("localhost:" + vnc.getLocalPort()), JLabel.class, l -> true);
		// The greeting is shown without its trailing newline.
		assertEquals("VNC server says: RFB 003.008", greeting.getText());
		// Rethrows a failure of the socket task, within ten seconds.
		server.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void settingsAreSavedAndReachConnect() throws Exception {
		click(panel, "Settings...");
		// Padded on purpose: the saved value below is trimmed.
		find(window("Input"), JTextField.class, f -> true).setText(" -g 1024x768 ");
		click(window("Input"), "OK");
		File saved = new File(MConnect.getInstance().getDownloadDir(), "mconnect.properties");
		waitFor(() -> {
			try {
				// The file is written after the click returns, so it is polled; a load error
				// counts as not yet saved.
				return "-g 1024x768".equals(new PropertiesConfiguration(saved).getString("rdp.options"));
			} catch (ConfigurationException e) {
				return false;
			}
		});
		select("Alpha");
		click(panel, "Connect");
		rdp.setSoTimeout(10000);
		rdp.accept().close();
		find(JLabel.class, l -> l.getText().contains("localhost:" + rdp.getLocalPort() + "<br>Options: -g 1024x768</html>"));
	}

}
