/*
 * Builds a login form in a GridBagLayout: a heading, user and password fields, a remember-user
 * checkbox, a link-styled forgot-password label, a login button, a logo and two footer lines. The
 * constructor calls initComponents, which creates and places all components once. Getters hand out
 * the inputs, the login button and the forgot label, and the panel attaches no listeners itself.
 */
package com.privaren.mconnect.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class LoginPanel extends JPanel {
	
	public LoginPanel() {		
		initComponents();		
	}

	private void initComponents() {
		welcomeLabel = new JLabel();
		userLabel = new JLabel();
		userField = new JTextField();
		passwordLabel = new JLabel();
		passwordField = new JPasswordField();
		loginButton = new JButton();
		logoLabel = new JLabel();
		supportLabel = new JLabel();
		copyrightLabel = new JLabel();
		rememberUserBox = new JCheckBox();

		//======== this ========
		setLayout(new GridBagLayout());

		//---- welcomeLabel ----
		welcomeLabel.setFont(new Font("DejaVu Sans", Font.BOLD, 24));
		welcomeLabel.setText("Welcome to Micro Connect");
		GridBagConstraints cc = new GridBagConstraints();
		cc.gridx = 0;
		cc.gridy = 0;
		// Spanning 10 columns covers columns 0 to 9, which matches the login button at column 9
		// and the logo across columns 8 and 9.
		cc.gridwidth = 10;
		cc.anchor = GridBagConstraints.NORTH;
		cc.insets = new Insets(0, 0, 20, 0);
		add(welcomeLabel, cc);

		//---- userLabel ----
		userLabel.setFont(new Font("DejaVu Sans", Font.BOLD, 18));
		userLabel.setText("User:");
		userLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		// Minimum sizes keep the label and fields from shrinking below these widths when the panel
		// is too small for their preferred sizes.
		userLabel.setMinimumSize(new Dimension(104, 22));
		cc = new GridBagConstraints();
		cc.gridx = 0;
		cc.gridy = 2;
		cc.fill = GridBagConstraints.VERTICAL;
		cc.anchor = GridBagConstraints.SOUTHWEST;
		// A vertical weight of 0.2 gives row 2 a share of spare height; the SOUTHWEST anchor keeps
		// the label at the bottom of that row, level with the field.
		cc.weighty = 0.2;
		add(userLabel, cc);

		//---- userField ----
		userField.setColumns(12);
		userField.setFont(new Font("DejaVu Sans", Font.BOLD, 18));
		userField.setMinimumSize(new Dimension(228, 34));
		cc = new GridBagConstraints();
		cc.gridx = 1;
		cc.gridy = 2;
		cc.anchor = GridBagConstraints.SOUTHWEST;
		cc.insets = new Insets(0, 5, 0, 0);
		cc.fill = GridBagConstraints.HORIZONTAL;
		add(userField, cc);

		//---- passwordLabel ----
		passwordLabel.setFont(new Font("DejaVu Sans", Font.BOLD, 18));
		passwordLabel.setText("Password:");
		cc = new GridBagConstraints();
		cc.gridx = 0;
		cc.gridy = 3;
		cc.anchor = GridBagConstraints.LINE_START;
		cc.insets = new Insets(5, 0, 0, 0);
		add(passwordLabel, cc);

		//---- passwordField ----
		passwordField.setColumns(12);
		passwordField.setFont(new Font("DejaVu Sans", Font.BOLD, 18));
		passwordField.setMinimumSize(new Dimension(228, 34));
		cc = new GridBagConstraints();
		cc.gridx = 1;
		cc.gridy = 3;
		cc.anchor = GridBagConstraints.LINE_START;
		cc.insets = new Insets(5, 5, 0, 0);
		add(passwordField, cc);

		//---- loginButton ----
		loginButton.setFont(new Font("DejaVu Sans", Font.BOLD, 18));
		loginButton.setIcon(new ImageIcon(getClass().getResource("/com/privaren/mconnect/view/keys.png")));
		loginButton.setText("Login");
		cc = new GridBagConstraints();
		// Column 9, row 5 with a SOUTHEAST anchor puts the button at the lower right, on the same
		// row as the forgot-password label in column 1.
		cc.gridx = 9;
		cc.gridy = 5;
		cc.anchor = GridBagConstraints.SOUTHEAST;
		cc.insets = new Insets(10, 0, 0, 0);
		add(loginButton, cc);

		//---- logoLabel ----
		logoLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		logoLabel.setIcon(new ImageIcon(getClass().getResource("/com/privaren/mconnect/view/MicroTechLogo.png")));
		cc = new GridBagConstraints();
		cc.gridx = 8;
		cc.gridy = 1;
		// Spans columns 8 to 9 and rows 1 to 3, to the right of the user and password rows, and
		// its weighty of 1.0 draws spare height to those rows.
		cc.gridwidth = 2;
		cc.gridheight = 3;
		cc.ipadx = 10;
		cc.anchor = GridBagConstraints.SOUTHEAST;
		cc.weighty = 1.0;
		add(logoLabel, cc);

		//---- supportLabel ----
		supportLabel.setFont(new Font("DejaVu Sans", Font.BOLD, 12));
		supportLabel.setText("For technical support please contact Acme Systems at 1-800-555-0100");
		cc = new GridBagConstraints();
		cc.gridx = 0;
		cc.gridy = 6;
		cc.gridwidth = 10;
		cc.insets = new Insets(10, 0, 0, 0);
		add(supportLabel, cc);

		//---- copyrightLabel ----
		copyrightLabel.setText("Copyright 2014 Acme Systems, Ltd  All rights reserved");
		cc = new GridBagConstraints();
		cc.gridx = 0;
		cc.gridy = 7;
		cc.gridwidth = 10;
		add(copyrightLabel, cc);

		//---- rememberUserBox ----
		rememberUserBox.setText("Remember user id?");
		cc = new GridBagConstraints();
		cc.gridx = 1;
		cc.gridy = 4;
		cc.anchor = GridBagConstraints.NORTHWEST;
		cc.insets = new Insets(0, 5, 0, 0);
		add(rememberUserBox, cc);
		
		// The HTML underline and blue foreground only style the label like a link; a JLabel fires
		// no action events, so a click can only be caught with a mouse listener.
		forgotPasswordLabel = new JLabel("<html><u>Forgot password?</u></html>");
		forgotPasswordLabel.setForeground(Color.BLUE);
		cc = new GridBagConstraints();
		cc.gridx = 1;
		cc.gridy = 5;
		cc.anchor = GridBagConstraints.NORTHWEST;
		cc.insets = new Insets(0, 5, 0, 0);
		add(forgotPasswordLabel, cc);		
	}

	private JLabel welcomeLabel;
	private JLabel userLabel;
	private JTextField userField;
	private JLabel passwordLabel;
	private JPasswordField passwordField;
	private JButton loginButton;
	private JLabel logoLabel;
	private JLabel supportLabel;
	private JLabel copyrightLabel;
	private JCheckBox rememberUserBox;
    private JLabel forgotPasswordLabel;
	
    /**
     * Getters return the live components; the heading, logo, footer and label fields have no
     * accessor.
     */
    public JLabel getForgotPasswordLabel() {
		return forgotPasswordLabel;
	}
	
	public JButton getLoginButton() {
		return loginButton;
	}
	
	public JPasswordField getPasswordField() {
		return passwordField;
	}
	
	public JTextField getUserField() {
		return userField;
	}
	
	public JCheckBox getRememberUserBox() {
		return rememberUserBox;
	}
}
