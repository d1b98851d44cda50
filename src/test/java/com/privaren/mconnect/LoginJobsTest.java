/*
 * Drives the login window through password, one-time-code, single sign-on and forgotten-password
 * logins against an McServer loaded from stubs/data, which each test starts fresh. The helpers
 * chain as a user would act: showLogin finds the panel, login fills it and clicks Login, retry
 * waits until the panel accepts input again, dismissError closes the error dialog, and
 * assertLoggedIn checks the main window and the host list. One-time codes, temporary passwords and
 * sign-in links are read back from what McServer prints, through printed().
 */
package com.privaren.mconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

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

	/**
	 * The saved password file and mconnect.properties are read and written in this download
	 * folder.
	 */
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
		// With the box ticked, a successful login is expected to write the user id to
		// mconnect.properties, which the second test checks.
		panel.getRememberUserBox().setSelected(true);
		click(panel, "Login");
		return panel;
	}

	/** after a failed login the login window stays for another try */
	private void retry(LoginPanel panel, String password) throws Exception {
		// The Login button being enabled again marks the end of the earlier attempt, so the new
		// password is not typed while it is still running.
		waitFor(panel.getLoginButton()::isEnabled);
		assertTrue(panel.isShowing());
		panel.getPasswordField().setText(password);
		click(panel, "Login");
	}

	/** the Error window shows this message and is closed */
	private void dismissError(String message) throws Exception {
		assertTrue(find(window("Error"), JLabel.class, l -> message.equals(l.getText())) != null);
		click(window("Error"), "OK");
	}

	/** the NOTICE follows the main window, which lists the hosts but the relay */
	private void assertLoggedIn() throws Exception {
		click(window("NOTICE"), "OK");
		assertTrue(MainFrame.getInstance().isShowing());
		assertEquals(4, MConnect.getInstance().getHostList().getHosts().size());
		// The four hosts come from the host list McServer loads from stubs/data; none may carry
		// the _RELAY_ id.
		assertFalse(MConnect.getInstance().getHostList().getHosts().stream().anyMatch(h -> "_RELAY_".equals(h.getHostID())));
	}

	@Test
	public void startFillsRememberedUserAndSavedPassword() throws Exception {
		// The user id and the password file are set before the panel is created, so these checks
		// show what the panel loads at start.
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
	public void passwordLoginSavesUserAndServerAfterAWrongTry() throws Exception {
		// A different remembered user first, so "alice" in the saved file can only have been
		// written by this login.
		MConnect.getInstance().getConfig().setProperty("user.id", "nobody");
		LoginPanel panel = login("alice", "Alice#2025");
		dismissError("Incorrect user name or password, please try again...");
		retry(panel, "Alice#2024");
		assertLoggedIn();
		PropertiesConfiguration saved = new PropertiesConfiguration(new File(home, "mconnect.properties"));
		assertEquals("alice", saved.getString("user.id"));
		assertEquals(MConnect.getInstance().getConfig().getString("mconnect.server.url"), saved.getString("mconnect.server.url"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		// McServer answers a wrong password and an unknown user id alike with
		// authenticationSuccessful false. It sends no code when the password is not that user's
		// own.
		assertFalse(MCClient.getInstance().getUser("alice", "Alice#2025").isAuthenticationSuccessful());
		assertFalse(MCClient.getInstance().getUser("nobody", "Alice#2024").isAuthenticationSuccessful());
		assertFalse(MCClient.getInstance().sendMfaCode("bob", "Alice#2024", true, false));
	}

	@Test
	public void mfaLoginAsksForChoiceAndRefusesWrongCodeThenTakesSentOne() throws Exception {
		LoginPanel panel = login("bob", "Bob#2024");
		// No button is picked by the test before this first Continue, and the attempt ends in the
		// error below.
		click(window("Select an Option"), "Continue");
		dismissError("Authentication was not successful.  Please try again...");
		retry(panel, "Bob#2024");
		Window choice = window("Select an Option");
		JRadioButton phone = find(choice, JRadioButton.class, b -> b.getText().endsWith("567"));
		SwingUtilities.invokeAndWait(phone::doClick);
		click(choice, "Continue");
		// McServer prints a text line because the request did not ask for email; the six-digit
		// code is taken from it.
		String code = printed("text to 5551234567: one-time code for bob: (\\d+)");

		Window input = window("Input");
		find(input, JTextField.class, f -> true).setText("not" + code);
		click(input, "OK");
		dismissError("Incorrect Authentication Entered");

		input = window("Input");
		find(input, JTextField.class, f -> true).setText(code);
		click(input, "OK");
		assertLoggedIn();
	}

	@Test
	public void ssoLoginWaitsForSignInAgainAfterCancel() throws Exception {
		LoginPanel panel = login("carol", "");
		click(window("Waiting..."), "Cancel");
		dismissError("Incorrect user name or password, please try again...");
		// Only the login window may remain, so the cancelled wait and the error dialog are gone
		// before the retry.
		waitFor(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing).count() == 1);
		retry(panel, "");
		window("Waiting...");
		// printed keeps the last match, so this is the link of the second session, not the
		// cancelled one.
		String url = printed("SSO session for carol, sign in at (\\S+)");
		assertFalse(MainFrame.getInstance().isShowing());
		// Opening the link signs the session in at McServer, after which the auth status call
		// returns a token instead of "false" and the login goes on.
		new URL(url).openStream().close();
		assertLoggedIn();
	}

	@Test
	public void forgotPasswordSendsTemporaryOneThatMustBeChangedUnlessClosed() throws Exception {
		LoginPanel panel = showLogin();
		panel.getUserField().setText("dave");
		JLabel forgot = panel.getForgotPasswordLabel();
		// A synthetic single click on the label; it is queued with invokeLater because the dialog
		// it opens may be modal and would block invokeAndWait.
		Runnable forgotClicked = () -> forgot.dispatchEvent(new MouseEvent(forgot, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		SwingUtilities.invokeLater(forgotClicked);
		Window choice = window("Password Reset");
		SwingUtilities.invokeAndWait(() -> choice.dispatchEvent(new WindowEvent(choice, WindowEvent.WINDOW_CLOSING)));
		// The empty task returns only after the closing event's work has run, so the check below
		// sees any reset the close could have caused.
		SwingUtilities.invokeAndWait(() -> {});
		// The old password still works, so closing the dialog reset nothing.
		assertTrue(MCClient.getInstance().getUser("dave", "Dave#2023").isAuthenticationSuccessful());

		SwingUtilities.invokeLater(forgotClicked);
		click(window("Password Reset"), "Email");
		String temporary = printed("email to dave@example.com: temporary password for dave: (\\S+)");

		panel.getPasswordField().setText(temporary);
		click(panel, "Login");
		Window reset = window("Mandatory Password Reset");
		// Each lookup takes the first empty field, so the three calls fill current, new and
		// confirmation in turn.
		find(reset, JTextField.class, f -> f.getText().isEmpty()).setText(temporary);
		find(reset, JTextField.class, f -> f.getText().isEmpty()).setText("Dave#2025");
		find(reset, JTextField.class, f -> f.getText().isEmpty()).setText("Dave#2052");
		click(reset, "OK");
		dismissError("The new password and its confirmation do not match.");
		// The mismatch must not reach the server: the new password is still refused.
		assertFalse(MCClient.getInstance().getUser("dave", "Dave#2025").isAuthenticationSuccessful());

		find(reset, JTextField.class, f -> "Dave#2052".equals(f.getText())).setText("Dave#2025");
		click(reset, "OK");
		click(window("Password Changed"), "OK");
		waitFor(() -> !reset.isShowing());
		assertTrue(MCClient.getInstance().getUser("dave", "Dave#2025").isAuthenticationSuccessful());
		// The temporary and old passwords stop working because McServer keeps only one password
		// per user.
		assertFalse(MCClient.getInstance().getUser("dave", temporary).isAuthenticationSuccessful());
		assertFalse(MCClient.getInstance().getUser("dave", "Dave#2023").isAuthenticationSuccessful());
	}

}
