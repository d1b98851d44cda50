/*
 * Runs a modal dialog in which the signed in user changes the password. showDialog builds the
 * panel, wires three show/hide toggles and the buttons, and then blocks in setVisible until the
 * dialog is disposed. OK runs actionPerformed, which checks the fields locally before asking the
 * server through MCClient, and closes the dialog only on success. Cancel simply disposes it. The
 * user id comes from the MCUser held in MConnect, so a user must be set before OK is pressed.
 */
package com.privaren.mconnect.login;

import com.privaren.mconnect.MCClient;
import com.privaren.mconnect.MConnect;
import com.privaren.mconnect.view.PasswordChangePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dialog in which the user changes the password
 */
public class PasswordResetDialog implements ActionListener {

	private static final Logger log = LoggerFactory.getLogger(PasswordResetDialog.class);
	private JDialog dialog;
	private PasswordChangePanel panel;

	/**
	 * Show the modal dialog
	 */
	public void showDialog(JFrame owner, String title) {
		// The dialog is modal, so showDialog returns only after OK succeeds or Cancel is pressed.
		dialog = new JDialog(owner, title, true);
		panel = new PasswordChangePanel();
		dialog.getContentPane().add(panel);
		showHide(panel.getShowCurrentButton(), panel.getCurrentPasswordField());
		showHide(panel.getShowNewButton(), panel.getNewPasswordField());
		showHide(panel.getShowConfirmButton(), panel.getConfirmPasswordField());
		panel.getOkButton().addActionListener(this);
		panel.getCancelButton().addActionListener(e -> dialog.dispose());
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}

	/**
	 * The show button shows or hides the password in its field
	 */
	private void showHide(JButton button, JPasswordField field) {
		// The original echo char is captured before any toggle, so hiding can restore it.
		char echoChar = field.getEchoChar();
		button.addActionListener(e -> {
			// An echo char of 0 shows the text plainly. On the first click hidden is true, so the
			// text shows and the label becomes Hide.
			boolean hidden = field.getEchoChar() != 0;
			field.setEchoChar(hidden ? 0 : echoChar);
			button.setText(hidden ? "Hide" : "Show");
		});
	}

	/**
	 * Change the password when OK is clicked
	 */
	public void actionPerformed(ActionEvent e) {
		String current = String.valueOf(panel.getCurrentPasswordField().getPassword());
		String newPassword = String.valueOf(panel.getNewPasswordField().getPassword());
		String confirm = String.valueOf(panel.getConfirmPasswordField().getPassword());
		// Empty fields are reported before a mismatch, and neither case reaches the server.
		if (current.isEmpty() || newPassword.isEmpty() || confirm.isEmpty()) {
			JOptionPane.showMessageDialog(dialog, "Please fill in all of the fields.", "Error", JOptionPane.ERROR_MESSAGE);
		} else if (!newPassword.equals(confirm)) {
			JOptionPane.showMessageDialog(dialog, "The new password and its confirmation do not match.", "Error", JOptionPane.ERROR_MESSAGE);
		} else if (MCClient.getInstance().changePassword(MConnect.getInstance().getUser().getUserId(), current, newPassword)) {
			log.info("password changed");
			JOptionPane.showMessageDialog(dialog, "Your password has been changed.", "Password Changed", JOptionPane.INFORMATION_MESSAGE);
			// The dialog is disposed only here, so after an error the user can correct the fields
			// and retry.
			dialog.dispose();
		} else {
			JOptionPane.showMessageDialog(dialog, "Your password could not be changed.", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

}
