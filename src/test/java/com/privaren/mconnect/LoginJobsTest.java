package com.privaren.mconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.Before;
import org.junit.Test;

import com.privaren.mconnect.app.MainFrame;
import com.privaren.mconnect.login.LoginController;
import com.privaren.mconnect.view.LoginPanel;

public class LoginJobsTest extends UiTest {

	private final File home = new File(MConnect.getInstance().getDownloadDir());

	@Before
	public void start() throws Exception {
		startServer(new File("stubs/data"));
	}

	private LoginPanel showLogin() throws Exception {
		LoginController.getInstance().showLogin();
		return find(LoginPanel.class, p -> true);
	}

	private LoginPanel login(String user, String password) throws Exception {
		LoginPanel panel = showLogin();
		panel.getUserField().setText(user);
		panel.getPasswordField().setText(password);
		panel.getRememberUserBox().setSelected(true);
		click(panel, "Login");
		return panel;
	}

	/** the NOTICE follows the main window, which lists the hosts but the relay */
	private void assertLoggedIn() throws Exception {
		click(window("NOTICE"), "OK");
		assertTrue(MainFrame.getInstance().isShowing());
		assertEquals(4, MConnect.getInstance().getHostList().getHosts().size());
		assertFalse(MConnect.getInstance().getHostList().getHosts().stream().anyMatch(h -> "_RELAY_".equals(h.getHostID())));
	}

	@Test
	public void startFillsRememberedUserAndSavedPassword() throws Exception {
		MConnect.getInstance().getConfig().setProperty("user.id", "alice");
		Files.writeString(new File(home, "aj32048").toPath(), "Alice#2024\n");
		try {
			LoginPanel panel = showLogin();
			assertEquals("alice", panel.getUserField().getText());
			assertEquals("Alice#2024", String.valueOf(panel.getPasswordField().getPassword()));
		} finally {
			new File(home, "aj32048").delete();
		}
	}

	@Test
	public void passwordLoginSavesUserAndServer() throws Exception {
		MConnect.getInstance().getConfig().setProperty("user.id", "nobody");
		login("alice", "Alice#2024");
		assertLoggedIn();
		PropertiesConfiguration saved = new PropertiesConfiguration(new File(home, "mconnect.properties"));
		assertEquals("alice", saved.getString("user.id"));
		assertEquals(MConnect.getInstance().getConfig().getString("mconnect.server.url"), saved.getString("mconnect.server.url"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		assertFalse(MCClient.getInstance().getUser("alice", "Alice#2025").isAuthenticationSuccessful());
		assertFalse(MCClient.getInstance().getUser("nobody", "Alice#2024").isAuthenticationSuccessful());
		assertFalse(MCClient.getInstance().sendMfaCode("bob", "Alice#2024", true, false));
	}

	@Test
	public void mfaLoginRefusesWrongCodeThenTakesSentOne() throws Exception {
		login("bob", "Bob#2024");
		Window choice = window("Select an Option");
		JRadioButton phone = find(choice, JRadioButton.class, b -> b.getText().endsWith("567"));
		SwingUtilities.invokeAndWait(phone::doClick);
		click(choice, "Continue");
		String code = printed("text to 5551234567: one-time code for bob: (\\d+)");

		Window input = window("Input");
		find(input, JTextField.class, f -> true).setText("not" + code);
		click(input, "OK");
		assertTrue(find(window("Error"), JLabel.class, l -> "Incorrect Authentication Entered".equals(l.getText())) != null);
		click(window("Error"), "OK");

		input = window("Input");
		find(input, JTextField.class, f -> true).setText(code);
		click(input, "OK");
		assertLoggedIn();
	}

	@Test
	public void ssoLoginWaitsForSignIn() throws Exception {
		login("carol", "");
		window("Waiting...");
		String url = printed("SSO session for carol, sign in at (\\S+)");
		assertFalse(MainFrame.getInstance().isShowing());
		new URL(url).openStream().close();
		assertLoggedIn();
	}

	@Test
	public void forgotPasswordSendsTemporaryOneThatMustBeChanged() throws Exception {
		LoginPanel panel = showLogin();
		panel.getUserField().setText("dave");
		JLabel forgot = panel.getForgotPasswordLabel();
		SwingUtilities.invokeLater(() -> forgot.dispatchEvent(new MouseEvent(forgot, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		click(window("Password Reset"), "Email");
		String temporary = printed("email to dave@example.com: temporary password for dave: (\\S+)");

		panel.getPasswordField().setText(temporary);
		click(panel, "Login");
		Window reset = window("Mandatory Password Reset");
		find(reset, JTextField.class, f -> f.getText().isEmpty()).setText(temporary);
		find(reset, JTextField.class, f -> f.getText().isEmpty()).setText("Dave#2025");
		find(reset, JTextField.class, f -> f.getText().isEmpty()).setText("Dave#2052");
		click(reset, "OK");
		assertTrue(find(window("Error"), JLabel.class, l -> l.getText().contains("do not match")) != null);
		click(window("Error"), "OK");
		assertFalse(MCClient.getInstance().getUser("dave", "Dave#2025").isAuthenticationSuccessful());

		find(reset, JTextField.class, f -> "Dave#2052".equals(f.getText())).setText("Dave#2025");
		click(reset, "OK");
		click(window("Password Changed"), "OK");
		waitFor(() -> !reset.isShowing());
		assertTrue(MCClient.getInstance().getUser("dave", "Dave#2025").isAuthenticationSuccessful());
		assertFalse(MCClient.getInstance().getUser("dave", temporary).isAuthenticationSuccessful());
		assertFalse(MCClient.getInstance().getUser("dave", "Dave#2023").isAuthenticationSuccessful());
	}

}
