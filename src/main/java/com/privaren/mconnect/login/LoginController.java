/*
 * Runs the login screen and the whole sign-in flow. showLogin builds the window, and the login
 * button starts a LoginWorker off the event thread. The worker asks the server for the user's auth
 * type, then either follows the browser-based path (performSsoLogin, which polls the server behind
 * a cancellable wait dialog) or checks the password, with an optional one-time code. Each attempt
 * ends in a HostList, or null, and done() uses it to pick an error message or to open the main
 * window. The fields frame, loginPanel, hostList, waitDialog and cancelled are shared by these
 * steps and by the inner listeners.
 */
package com.privaren.mconnect.login;

import com.privaren.mbtconnect.api.to.Auth;
import com.privaren.mbtconnect.api.to.HostList;
import com.privaren.mbtconnect.api.to.MCUser;
import com.privaren.mconnect.MCClient;
import com.privaren.mconnect.MConnect;
import com.privaren.mconnect.ui.ScreenUtil;

import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The instance that controls all of the 
 * login functions and methods
 *
 */
public class LoginController implements ActionListener {

	private static final Logger log = LoggerFactory.getLogger(LoginController.class);
	/**
	 * Set by WaitCancelListener and read by the polling loop in performSsoLogin; reset to false at
	 * the start of each browser-based attempt.
	 */
	private boolean cancelled = false;
	private com.privaren.mconnect.view.LoginPanel loginPanel = null;
	private javax.swing.JFrame frame;
	/**
	 * Result of the current attempt, written by performSsoLogin and LoginWorker.doInBackground;
	 * cleared at the start of every attempt.
	 */
	private HostList hostList = null;
	/**
	 * Non-null while the wait dialog exists; performSsoLogin builds one on the next poll when this
	 * is null and the attempt is not cancelled.
	 */
	private javax.swing.JDialog waitDialog;
	
	/**
	 * Created on the first getInstance call; the private constructor below leaves getInstance as
	 * the only way to obtain it.
	 */
	private static LoginController instance = null;
	
	private LoginController(){}
	
	/**
	 * Get the single instance
	 * 
	 * @return LoginController
	 */
	public static LoginController getInstance(){
		if (instance == null) {
			instance = new LoginController();
		}
		return instance;
	}
	
	/**
	 * Show the login screen
	 */
	public void showLogin() {
		log.info("show login");
		frame = new javax.swing.JFrame("Micro Connect");
		// Closing the login window ends the whole application.
		frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new GridLayout(1,1,0,0));
		
		loginPanel = new com.privaren.mconnect.view.LoginPanel();
		loginPanel.getForgotPasswordLabel().addMouseListener(new PasswordResetListener());
		loginPanel.setBorder(
			javax.swing.BorderFactory.createEmptyBorder(20, 20, 20, 20));
		frame.getContentPane().add(loginPanel);
		// Routes the button to actionPerformed, which starts the worker.
		loginPanel.getLoginButton().addActionListener(this);
		frame.setSize(800, 350);
		
		java.awt.Dimension windowSize = frame.getSize();
        java.awt.Rectangle screenBounds = ScreenUtil.getDefaultScreen().getBounds();
 
        // Centers the frame on the default screen, e.g. a 1920x1080 screen and the 800x350 frame
        // give (560, 365).
        int locationX = (screenBounds.width - windowSize.width) / 2;
        int locationY = (screenBounds.height - windowSize.height) / 2;

        frame.setLocation(locationX, locationY);
        // Lets the Enter key trigger the same login action.
        frame.getRootPane().setDefaultButton(loginPanel.getLoginButton());
        ScreenUtil.decorate(frame);
        
        // Present only after an earlier successful login with the remember box ticked, which
        // stores it under the same key.
        String uid = MConnect.getInstance().getConfig().getString("user.id");
        // prefill the password field from a saved file
        File pat = new File(System.getProperty("user.home")+"/.mbtconnect/aj32048");
        // Only the first line of the file is used; any read error is ignored, so the window still
        // opens with the field empty.
        if(pat.exists()) {
        	try {
        		BufferedReader br = new BufferedReader(new FileReader(pat));
        		String token = br.readLine();
        		br.close();
        		loginPanel.getPasswordField().setText(token);
        	} catch(Exception e) {}
        }
        frame.setVisible(true);
        
        // prefill a saved user id and focus on the password field
        if(uid != null) {
        	loginPanel.getUserField().setText(uid);
        	// Comes after setVisible because a component must be showing before it can take focus.
        	loginPanel.getPasswordField().requestFocus();
        }
	}

	/**
	 * Process the login event
	 */
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// Stops a second worker from starting while one runs; done() or WaitCancelListener enables
		// it again when the attempt fails or is cancelled.
		loginPanel.getLoginButton().setEnabled(false);
		// Display an hour glass while the login is happening
		frame.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
		
		// doInBackground runs on a worker thread and done() afterwards runs on the event thread.
		LoginWorker lw = new LoginWorker();
		lw.execute();
	}
	
	/**
	 * Make the call to get the host list
	 */
	private HostList fetchHostList(String uid, String pwd, boolean isAdmin) {
		HostList hostList = MCClient.getInstance().getHostList();
		// Reports 0 hosts when the server returns null.
		log.info("got hostlist from server " + ((hostList != null) ? hostList.getHosts().size() : "0") + " hosts");
		return hostList;
	}
	
	private void showWaitDialog() {
		javax.swing.JDialog dialog = new javax.swing.JDialog(frame, "Waiting...");
		// The window close box is inert, so the Cancel button is the only way to dismiss it.
		dialog.setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);
		dialog.setSize(400,200);
		dialog.getContentPane().setLayout(new GridLayout(1,1,0,0));
		com.privaren.mconnect.view.WaitingPanel wp = new com.privaren.mconnect.view.WaitingPanel();
		wp.getCancelButton().addActionListener(new WaitCancelListener());
		dialog.getContentPane().add(wp);
	
		java.awt.Rectangle loginRect = frame.getBounds();
		java.awt.Point location = new java.awt.Point();
		// Centers the 400x200 dialog over the login frame, e.g. a frame at (560, 365) sized
		// 800x350 gives (760, 440).
		location.x = loginRect.x + (loginRect.width - 400)/2;
		location.y = loginRect.y + (loginRect.height -200)/2;
		dialog.setLocation(location);
		// Kept so that the polling loop and WaitCancelListener can find and hide it.
		waitDialog = dialog;
		// The dialog is modeless, so this returns at once and polling goes on.
		dialog.setVisible(true);
	}
	
	/**
	 * Log in via an SSO url
	 */
	private void performSsoLogin(Auth auth, MCUser user) {
		// The server's auth-type reply, held in the mfa code, is sent as sessionid along with the
		// instance guid and user id.
		String url = buildSsoUrl();
		url += "?guid="+auth.getInstanceGuid();
		url += "&sessionid="+auth.getMfaCode();
		url += "&userid="+auth.getUserId();
		log.info("call SSO URL");

		// When browsing is unsupported, no page opens but the polling below still runs.
		if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			openBrowser(url);
		}
		
		int count = 0;
		cancelled = false;
		String token = null;
		log.info("getAuthStatus loop");
		// The server replies "false" until the browser sign-in is done; any other reply is taken
		// as the session token.
		while(true) {
			if(waitDialog == null && !cancelled) showWaitDialog();
			token = MCClient.getInstance().getAuthStatus(auth);
			if("false".equals(token)){
				// Cancellation is only seen after a "false" reply, so it takes effect within about
				// one poll.
				if(cancelled) break;
				// wait a second then check again
				try { Thread.sleep(1000); } catch(Exception e) {}
				count++;
				// The limit is reached on the 301st "false" reply, about five minutes at one poll
				// per second; the whole application then exits with status -1.
				if(count > 300) {
					JOptionPane.showMessageDialog(null, "Unable to authenticate.  Try again");
					System.exit(-1);
				}
			} else {
				MCClient.getInstance().setToken(token);
				break;
			}
		}
		
		// Skipped only when the loop ended through cancellation, since token is then still
		// "false".
		if(!"false".equalsIgnoreCase(token)) {
			MConnect.getInstance().setUser(user);
			
			MCClient.getInstance().logEvent(auth.getUserId(), "_LOGIN_OLD");
			// Stored in the field, which doInBackground returns once this method ends.
			hostList = fetchHostList(auth.getUserId(), null, user.isAdmin());
			MConnect.getInstance().setHostList(hostList);
			
			// The relay is sent as the first entry with host ID "_RELAY_". It is moved into
			// MConnect and taken out of the list so that only real hosts remain.
			if(hostList.getHosts() != null && !hostList.getHosts().isEmpty() && "_RELAY_".equals(hostList.getHosts().get(0).getHostID())) {
				log.info("found relay host");
				// remove the relay "host" from the list
				MConnect.getInstance().setRelayHost(hostList.getHosts().get(0));
				hostList.getHosts().remove(0);
			}
			
			// Saves the typed user id so the next showLogin can prefill it.
			if(loginPanel.getRememberUserBox().isSelected()){
				log.info("save user id");
				MConnect.getInstance().getConfig().setProperty("user.id", loginPanel.getUserField().getText());
				MConnect.getInstance().saveConfig();
			}
			if(waitDialog != null){
				waitDialog.setVisible(false);
			}
			frame.setVisible(false);
			
			// A server URL in the reply replaces the configured one, which buildSsoUrl reads next
			// time.
			if(hostList.getServerURL() != null){
				MConnect.getInstance().getConfig().setProperty("mconnect.server.url", hostList.getServerURL());
				MConnect.getInstance().saveConfig();
			}
		}
	}

	private String buildSsoUrl() {
		String url = null;
		try {
			// get the base server url from the configuration
			String serverUrl = MConnect.getInstance().getConfig().getString("mconnect.server.url");
			URI uri  = new URI(serverUrl);
			String host = uri.getHost();
			int port = uri.getPort();
			String protocol = "";
			// Any URL that starts with "https" gets https; every other URL gets http.
			if(serverUrl.startsWith("https")) {
				protocol = "https://";
			} else {
				protocol = "http://";
			}
			// getPort gives -1 when the URL names no port, so no ":port" is added.
			url = protocol + host + (port == -1 ? "" : ":" + port) + "/mcsec/entry";
		} catch(Exception ex) {
			log.error("getSSOAuthUrl", ex);
		}
		return url;
	}
	
	/**
	 * Failures are only logged; the caller keeps polling regardless.
	 */
	private void openBrowser(String url)  {
		try {
			log.info("Desktop launching browser for authorization");
			Desktop.getDesktop().browse(new URI(url));
			log.info("Desktop launched browser for authorization");
		} catch(Exception e) {
			log.error("Desktop launch auth browser", e);
		}
	}
	
	/**
	 * MouseListener for the Password Reset link
	 *
	 */
	class PasswordResetListener extends MouseAdapter {
		
		@Override
		public void mouseClicked(MouseEvent e) {
			Object[] options = {"Email","Text","Cancel"};
			int choice = javax.swing.JOptionPane.showOptionDialog(loginPanel,
			    "Please select where you would like your temporary password sent",
			    "Password Reset", 
			    javax.swing.JOptionPane.DEFAULT_OPTION,
			    javax.swing.JOptionPane.QUESTION_MESSAGE,
			    null,
			    options,
			    options[0]);
			// Index 2 is Cancel; CLOSED_OPTION means the dialog was closed without a choice.
			if(choice==2 || choice==javax.swing.JOptionPane.CLOSED_OPTION) return;

			// Uses whatever user id is typed in the field at click time.
			Auth auth = new Auth();
			auth.setUserId(loginPanel.getUserField().getText());
			auth.setEmail(false);
			auth.setText(false);
			auth.setClientVersion(MConnect.getInstance().getClientVersion());
			// Exactly one flag ends up true: email for choice 0, text for choice 1.
			if(choice==0) auth.setEmail(true);
			else auth.setText(true);
			MCClient.getInstance().resetPassword(auth);
		}
		
	}
	
	/**
	 * SwingWorker for login process
	 *
	 */
	class LoginWorker extends SwingWorker<HostList, Object> {
		
		/**
		 * Converted from the field's char array, then used for the password check and for sending
		 * the one-time code.
		 */
		private String password = null;
		
		@Override
		protected HostList doInBackground() throws Exception {
			// Clears the previous result so a failed attempt never returns an old host list.
			hostList = null;
			String userId = loginPanel.getUserField().getText();
			log.info("logging in as " + userId);
			MConnect.getInstance().setUserId(userId);
			password = String.valueOf(loginPanel.getPasswordField().getPassword());
			try {
				Auth auth = new Auth();
				auth.setUserId(userId);
				String authToken = MCClient.getInstance().getAuthType(auth);
				log.info("authType: "+authToken);

				// Only the reply "mconnect" selects the password path. Any other reply starts the
				// browser path and is passed on as the mfa code.
				if(!"mconnect".equals(authToken)) {
					MCUser user = new MCUser();
					user.setUserId(userId);
					user.setPasswordExpired(false);
					auth.setClientVersion(MConnect.getInstance().getClientVersion());
					auth.setInstanceGuid(MConnect.getInstance().getInstanceGuid());
					auth.setMfaCode(authToken);
					// Blocks this worker thread while polling, then falls through to return the
					// hostList field.
					performSsoLogin(auth, user);
				} else {
					MCUser user = MCClient.getInstance().getUser(userId, password);
					// An unknown user gives a failed HostList and a "_LOGINFAIL" event.
					if(user==null){
						hostList = new HostList();
						hostList.setAuthenticationSuccessful(false);
						log.info("authentication failed. login failure 1");
						MCClient.getInstance().logEvent(userId, "_LOGINFAIL");
						return hostList;
					}
					// When authentication fails without a null user, control falls to the end with
					// hostList still null, and done() shows the wrong-credentials message.
					if(user.isAuthenticationSuccessful()){
						log.info("authentication successful.");
						MConnect.getInstance().setUser(user);
						// set the token
						MCClient.getInstance().setToken(user.getToken());
		
						if (user.isMfa()){
		
							log.info("using multi factor authentication");
		
							ButtonGroup group=new ButtonGroup();
							JRadioButton emailButton=new JRadioButton("Unknown Email");
							JRadioButton phoneButton=new JRadioButton("Unknown Phone");
							if (user.getEmail() != null){
								emailButton=new JRadioButton(user.getEmail().replace(user.getEmail().substring(0, user.getEmail().indexOf("@")-1),"xxxxxxxxxx"));
							}
							if (user.getPhone() != null){
								// Masks the first seven characters, e.g. "5551234567" becomes
								// "xxxxxxx567".
								phoneButton=new JRadioButton(user.getPhone().replace(user.getPhone().substring(0, 7),"xxxxxxx"));
							}
							group.add(emailButton);
							group.add(phoneButton);
							// The radio buttons sit inside the dialog as components. The returned
							// index is 2 for Continue and 3 for Cancel, which is the default.
							Object[] options = {emailButton,phoneButton,"Continue","Cancel"};
							int choice = javax.swing.JOptionPane.showOptionDialog(loginPanel,
									"Please select where you would like your one-time code sent",
									"Select an Option", 
											javax.swing.JOptionPane.DEFAULT_OPTION,
											javax.swing.JOptionPane.QUESTION_MESSAGE,
											null,
											options,
											options[3]);
		
							// Only Continue goes ahead; Cancel or closing the dialog fails the
							// attempt.
							if (choice != 2){
								log.info("Cancel 2fa");
								hostList = new HostList();
								hostList.setAuthenticationSuccessful(false);
								return hostList;
							}
		
							boolean mfaSent = false;
		
							// If neither button is selected, mfaSent stays false and the attempt
							// fails.
							if(emailButton.isSelected()){
								mfaSent = MCClient.getInstance().sendMfaCode(userId, password, true, false);
							}else if(phoneButton.isSelected()){
								log.info("text");
								mfaSent = MCClient.getInstance().sendMfaCode(userId, password, false, true);
							}
							if (mfaSent){
								auth.setInstanceGuid(MConnect.getInstance().getInstanceGuid());
								auth.setUserId(userId);
		
								// Allows up to three codes. Cancelling the prompt stops at once,
								// and each wrong code leaves a failed HostList, so three misses
								// return a failure.
								for(int i=0;i<3;i++){
		
									String mfaValue =
											javax.swing.JOptionPane.showInputDialog(loginPanel,"Enter your one-time code:");
									if (mfaValue == null){
										hostList = new HostList();
										hostList.setAuthenticationSuccessful(false);
										break;
		
									}else{
										auth.setMfaCode(mfaValue);
										boolean mfaAuthenticated = MCClient.getInstance().verifyMfaCode(auth);
										log.info(""+mfaAuthenticated);
										if (mfaAuthenticated){
											log.info("mfa login");
											MCClient.getInstance().logEvent(userId, "_LOGIN_MFA");
											hostList = fetchHostList(userId, password, user.isAdmin());
											break;
										}else{
											javax.swing.JOptionPane.showMessageDialog(loginPanel,
													"Incorrect Authentication Entered",
													"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
		
											MCClient.getInstance().logEvent(userId, "_LOGINFAIL_MFA");
											hostList = new HostList();
											hostList.setAuthenticationSuccessful(false);
										}
									}
								}
							} else {
								hostList = new HostList();
								hostList.setAuthenticationSuccessful(false);
							}
							// Returns here so the plain password path below is never reached for
							// multi-factor users.
							return hostList;
						}
						log.info("old login");
						MCClient.getInstance().logEvent(userId, "_LOGIN_OLD");
						hostList = fetchHostList(userId, password, user.isAdmin());
						return hostList;
					}
				}
			} catch(Exception e) {
				log.error("getUser", e);
			}
			
			if(hostList != null){
				log.info(hostList.toString());
			}
			return hostList;
		}
		
		@Override
		protected void done() {
			HostList hostList = null;
			try {
				// Rethrows any exception from doInBackground; the catch below then leaves hostList
				// null, which leads to the "Unable to connect" message.
				hostList = get();
				if(hostList != null){
					log.info(" "+hostList.isAuthenticationSuccessful());
				}
				// In every failure branch the button and cursor are reset so the user can try
				// again from the same window.
				if (hostList==null) {
					log.info("showMessageDialog Incorrect user name or password, please try again...");
					JOptionPane.showMessageDialog(loginPanel, "Incorrect user name or password, please try again...", "Error", JOptionPane.ERROR_MESSAGE);
					loginPanel.getLoginButton().setEnabled(true);
					frame.setCursor(java.awt.Cursor.getDefaultCursor());
					return;
				}
				
				if (!hostList.isAuthenticationSuccessful()) {
					log.info("showMessageDialog Authentication was not successful.  Please try again...");
					JOptionPane.showMessageDialog(loginPanel, "Authentication was not successful.  Please try again...", "Error", JOptionPane.ERROR_MESSAGE);
					loginPanel.getLoginButton().setEnabled(true);
					frame.setCursor(java.awt.Cursor.getDefaultCursor());
					return;
					
				}

				// Stays on the login window and shows the reset dialog. Users from the browser
				// path never reach this, since their expired flag was set to false.
				if(MConnect.getInstance().getUser().isPasswordExpired()){
					log.info("Mandatory Password Reset 2");
					PasswordResetDialog resetDialog = new PasswordResetDialog();
					resetDialog.showDialog(frame, "Mandatory Password Reset");
					loginPanel.getLoginButton().setEnabled(true);
					frame.setCursor(java.awt.Cursor.getDefaultCursor());
					return;
				}
			} catch(Exception e) {
				log.error("error", e);
			}
			if (hostList != null) {
				MConnect.getInstance().setHostList(hostList);
				// Same relay split as in performSsoLogin.
				if(hostList.getHosts() != null && !hostList.getHosts().isEmpty() && "_RELAY_".equals(hostList.getHosts().get(0).getHostID())) {
					log.info("found relay host");
					// remove the relay "host" from the list
					MConnect.getInstance().setRelayHost(hostList.getHosts().get(0));
					hostList.getHosts().remove(0);
				}
				
				if(loginPanel.getRememberUserBox().isSelected()){
					log.info("save user id");
					MConnect.getInstance().getConfig().setProperty("user.id", loginPanel.getUserField().getText());
					MConnect.getInstance().saveConfig();
				}
				
				frame.setVisible(false);
				
				if(hostList.getServerURL() != null){
					MConnect.getInstance().getConfig().setProperty("mconnect.server.url", hostList.getServerURL());
					MConnect.getInstance().saveConfig();
				}
				MConnect.getInstance().showMainWindow();
				// Shown after the main window opens and parented to the login frame, which is now
				// hidden.
				JOptionPane.showMessageDialog(frame, "<html><center>NOTICE<p>-Limited Access-<p></center><br>The following information is "
						+ "confidential and intended for authorized users. <br>Unauthorized use is strictly prohibited and subject to legal action.</html>", 
						"NOTICE", JOptionPane.ERROR_MESSAGE);
			} else {
				log.info("showMessageDialog Unable to connect to server");
				JOptionPane.showMessageDialog(frame, "Unable to connect to server", "Error", JOptionPane.ERROR_MESSAGE);
				loginPanel.getLoginButton().setEnabled(true);
				frame.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			}
		}
		
	}
	
	/**
	 * called when the cancel button on the wait dialog is clicked
	 *
	 */
	class WaitCancelListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// Set before hiding so the polling loop stops at its next "false" reply.
			cancelled = true;
			waitDialog.setVisible(false);
			// Nulled so that a later browser-based attempt builds a new dialog.
			waitDialog = null;
			frame.setCursor(java.awt.Cursor.getDefaultCursor());
			loginPanel.getLoginButton().setEnabled(true);
		}
		
	}
	
}
