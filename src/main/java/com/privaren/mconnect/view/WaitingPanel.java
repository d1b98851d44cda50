/*
 * Shows a waiting message, an endless progress animation and a Cancel button stacked in one
 * column; only the Cancel button is exposed, through getCancelButton.
 */
package com.privaren.mconnect.view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class WaitingPanel extends JPanel {
	
	public WaitingPanel() {
		
		initComponents();
	}

	private void initComponents() {
		messageLabel = new JLabel();
		progressBar = new JProgressBar();
		cancelButton = new JButton();

		//======== this ========
		setLayout(new GridBagLayout());

		//---- messageLabel ----
		messageLabel.setText("Waiting for authentication...");
		GridBagConstraints cc = new GridBagConstraints();
		cc.gridx = 0;
		cc.gridy = 0;
		// This is the only vertical weight, so spare height goes to the message row, and the bar
		// and button stay compact beneath it.
		cc.weighty = 1.0;
		add(messageLabel, cc);

		//---- progressBar ----
		progressBar.setIndeterminate(true);
		cc = new GridBagConstraints();
		cc.gridx = 0;
		cc.gridy = 1;
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.weightx = 1.0;
		cc.insets = new Insets(0, 10, 10, 10);
		add(progressBar, cc);

		//---- cancelButton ----
		cancelButton.setText("Cancel");
		cc = new GridBagConstraints();
		cc.gridx = 0;
		cc.gridy = 2;
		// SOUTHEAST places the button at the lower right of its cell.
		cc.anchor = GridBagConstraints.SOUTHEAST;
		cc.insets = new Insets(0, 0, 10, 10);
		add(cancelButton, cc);
	}

	private JLabel messageLabel;
	private JProgressBar progressBar;
	private JButton cancelButton;
	
	public JButton getCancelButton() {
		return cancelButton;
	}
	
}
