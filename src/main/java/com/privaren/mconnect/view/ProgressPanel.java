/*
 * Shows a centred status label above a progress bar, both stretched across the panel; getters hand
 * out both components so callers can update them.
 */
package com.privaren.mconnect.view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class ProgressPanel extends JPanel {
	public ProgressPanel() {
		initComponents();
	}

	private void initComponents() {
		statusLabel = new JLabel();
		progressBar = new JProgressBar();

		//======== this ========
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setLayout(new GridBagLayout());

		//---- statusLabel ----
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints cc = new GridBagConstraints();
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.weightx = 1.0;
		add(statusLabel, cc);

		//---- progressBar ----
		cc = new GridBagConstraints();
		// A gridx of 0 with the default relative gridy puts the bar under the label; the label's
		// weightx widens the shared column, and the bar fills it.
		cc.gridx = 0;
		cc.fill = GridBagConstraints.HORIZONTAL;
		add(progressBar, cc);
	}

	private JLabel statusLabel;
	private JProgressBar progressBar;
	
	public JLabel getStatusLabel() {
		return statusLabel;
	}
	
	public JProgressBar getProgressBar() {
		return progressBar;
	}

}
