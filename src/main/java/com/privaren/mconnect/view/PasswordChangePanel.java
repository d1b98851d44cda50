/*
 * Builds a password-change form: current, new and confirm password fields in rows 0 to 2, each
 * with a Show button beside it, a block of HTML rules, and OK and Cancel buttons at the bottom
 * right. The constructor calls initComponents, which creates and places everything once. The panel
 * attaches no listeners and checks none of the stated rules. The fields and buttons are reached
 * only through the getters.
 */
package com.privaren.mconnect.view;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordChangePanel extends JPanel {
	public PasswordChangePanel() {
		initComponents();
	}

	private void initComponents() {
		currentPasswordLabel = new JLabel();
		currentPasswordField = new JPasswordField();
		newPasswordLabel = new JLabel();
		newPasswordField = new JPasswordField();
		confirmPasswordLabel = new JLabel();
		confirmPasswordField = new JPasswordField();
		rulesLabel = new JLabel();
		buttonPanel = new JPanel();
		showCurrentButton = new JButton();
		showNewButton = new JButton();
		showConfirmButton = new JButton();
		okButton = new JButton();
		cancelButton = new JButton();

		//======== this ========
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setLayout(new GridBagLayout());

		//---- currentPasswordLabel ----
		currentPasswordLabel.setText("Current password:");
		// Labels anchor EAST in column 0 and controls anchor WEST in columns 1 and 2, so each
		// label sits right against its field.
		GridBagConstraints cc = new GridBagConstraints();
		cc.gridx = 0;
		cc.gridy = 0;
		cc.anchor = GridBagConstraints.EAST;
		cc.insets = new Insets(0, 0, 5, 0);
		add(currentPasswordLabel, cc);

		//---- currentPasswordField ----
		currentPasswordField.setColumns(15);
		cc = new GridBagConstraints();
		cc.gridx = 1;
		cc.gridy = 0;
		cc.anchor = GridBagConstraints.WEST;
		cc.insets = new Insets(0, 5, 5, 0);
		add(currentPasswordField, cc);

		//---- showCurrentButton ----
		showCurrentButton.setText("Show");
		cc = new GridBagConstraints();
		cc.gridx = 2;
		cc.gridy = 0;
		cc.anchor = GridBagConstraints.WEST;
		cc.insets = new Insets(0, 5, 5, 0);
		add(showCurrentButton, cc);

		//---- newPasswordLabel ----
		newPasswordLabel.setText("New password:");
		cc = new GridBagConstraints();
		cc.gridx = 0;
		cc.gridy = 1;
		cc.anchor = GridBagConstraints.EAST;
		cc.insets = new Insets(0, 0, 5, 0);
		add(newPasswordLabel, cc);

		//---- newPasswordField ----
		newPasswordField.setColumns(15);
		cc = new GridBagConstraints();
		cc.gridx = 1;
		cc.gridy = 1;
		cc.insets = new Insets(0, 5, 5, 0);
		add(newPasswordField, cc);

		//---- showNewButton ----
		showNewButton.setText("Show");
		cc = new GridBagConstraints();
		cc.gridx = 2;
		cc.gridy = 1;
		cc.anchor = GridBagConstraints.WEST;
		cc.insets = new Insets(0, 5, 5, 0);
		add(showNewButton, cc);

		//---- confirmPasswordLabel ----
		confirmPasswordLabel.setText("Confirm password:");
		cc = new GridBagConstraints();
		cc.gridx = 0;
		cc.gridy = 2;
		cc.anchor = GridBagConstraints.EAST;
		cc.insets = new Insets(0, 0, 5, 0);
		add(confirmPasswordLabel, cc);

		//---- confirmPasswordField ----
		confirmPasswordField.setColumns(15);
		cc = new GridBagConstraints();
		cc.gridx = 1;
		cc.gridy = 2;
		cc.anchor = GridBagConstraints.WEST;
		cc.insets = new Insets(0, 5, 5, 0);
		add(confirmPasswordField, cc);

		//---- showConfirmButton ----
		showConfirmButton.setText("Show");
		cc = new GridBagConstraints();
		cc.gridx = 2;
		cc.gridy = 2;
		cc.anchor = GridBagConstraints.WEST;
		cc.insets = new Insets(0, 5, 5, 0);
		add(showConfirmButton, cc);

		//---- rulesLabel ----
		rulesLabel.setText("<html><ul><li>Must be a minimum of 8 characters.</li><li>Must contain 3 of the 4 character types:<ul><li>Uppercase letters: A through Z</li><li>Lowercase letters: a through z</li><li>Numbers: 0 through 9</li><li>Special Characters: ~ ! @ # $ % ^ & *</li></ul></li><li>Must not contain embedded spaces or tab characters</li><li>Must not include patterns or sequences of more than three characters (i.e. 2222, QWERQWER, bcde, 3456)</li><li>Must not have consecutive characters (e.g. 1, 2, 3, etc...) of more than 3 characters</li><li>Must not have repeating characters (e.g. aa, Aa, aA, bb, etc...) more than two characters long.</li><li>Must not be any of the previous 24 passwords.</li></ul></html>");
		cc = new GridBagConstraints();
		cc.gridx = 0;
		cc.gridy = 3;
		cc.gridwidth = 3;
		cc.fill = GridBagConstraints.BOTH;
		cc.weightx = 1.0;
		// The weighty of 1.0 is the only vertical weight, so the rules label takes all spare
		// height, and fill BOTH stretches it over its whole cell.
		cc.weighty = 1.0;
		add(rulesLabel, cc);

		//======== buttonPanel ========
		{
			// Right-aligned with zero gaps, so OK and Cancel sit flush at the bottom right.
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

			//---- okButton ----
			okButton.setIcon(new ImageIcon(getClass().getResource("/com/privaren/mconnect/view/save.png")));
			okButton.setText("OK");
			buttonPanel.add(okButton);

			//---- cancelButton ----
			cancelButton.setIcon(new ImageIcon(getClass().getResource("/com/privaren/mconnect/view/cancel.png")));
			cancelButton.setText("Cancel");
			buttonPanel.add(cancelButton);
			
			// the show buttons are kept out of the focus cycle
			showNewButton.setFocusable(false);
			showCurrentButton.setFocusable(false);
			showConfirmButton.setFocusable(false);
		}
		cc = new GridBagConstraints();
		cc.gridx = 0;
		// Rows 4 to 9 hold no components, and GridBagLayout gives empty rows no height, so row 10
		// lands directly under the rules.
		cc.gridy = 10;
		cc.gridwidth = 3;
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.weightx = 1.0;
		add(buttonPanel, cc);
	}

	private JLabel currentPasswordLabel;
	private JPasswordField currentPasswordField;
	private JLabel newPasswordLabel;
	private JPasswordField newPasswordField;
	private JLabel confirmPasswordLabel;
	private JPasswordField confirmPasswordField;
	private JPanel buttonPanel;
	private JLabel rulesLabel;
	private JButton showCurrentButton;
	private JButton showNewButton;
	private JButton showConfirmButton;
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * Getters return the live components; the labels, the rules text and the button panel have
	 * none.
	 */
	public JButton getShowCurrentButton() {
		return showCurrentButton;
	}
	
	public JButton getCancelButton() {
		return cancelButton;
	}
	
	public JButton getShowNewButton() {
		return showNewButton;
	}
	
	public JPasswordField getCurrentPasswordField() {
		return currentPasswordField;
	}
	
	public JPasswordField getNewPasswordField() {
		return newPasswordField;
	}
	
	public JButton getOkButton() {
		return okButton;
	}
	
	public JButton getShowConfirmButton() {
		return showConfirmButton;
	}
	
	public JPasswordField getConfirmPasswordField() {
		return confirmPasswordField;
	}
}
