/*
 * Builds a Swing panel for picking a connection: location and group combos, a filter field with a
 * clear button, a results table and a right-aligned row of action buttons. The panel registers
 * itself as its own component listener, so every resize rescales the banner image to the label's
 * current width. Components are created and laid out once in initComponents, which the constructor
 * calls first. They are handed out through getters, and the panel attaches no action listeners
 * itself.
 */
package com.privaren.mconnect.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class ConnectionPanel extends JPanel implements ComponentListener {

	/**
	 * Unscaled source image, kept so each rescale starts from the original pixels rather than from
	 * an icon that was already shrunk.
	 */
	private Image bannerImage = null;


	public ConnectionPanel() {

		initComponents();
		// Loaded after initComponents so that bannerLabel exists for the resizeBanner call that
		// follows; it uses the system class loader, while initComponents loads the same file
		// through getClass().getResource.
		bannerImage = new ImageIcon(ClassLoader.getSystemResource("com/privaren/mconnect/view/MicroConnect-Banner-Blue.png"))
				.getImage();
		// A freshly built label is 0 by 0 until layout, so this first call leaves the icon set in
		// initComponents unchanged.
		resizeBanner();
		// Registering itself means componentResized runs resizeBanner whenever the panel changes
		// size.
		this.addComponentListener(this);

	}

	/**
	 * Scales the banner to the label's full width, with a tenth of that as the height, and
	 * replaces the label icon; it does nothing while either dimension is zero and prints any
	 * exception instead of throwing it.
	 */
	private void resizeBanner() {
		try {
			Dimension size = bannerLabel.getSize();

			if (size.width > 0 && size.height > 0) {
				// 10 to 1 scale for the banner
				int height = size.width / 10;
				// Example: a width of 605 gives a height of 605 / 10 = 60 through integer
				// division, so the image is drawn at 605 by 60.
				Image image = bannerImage.getScaledInstance(size.width, height,
						Image.SCALE_SMOOTH);

				bannerLabel.setIcon(new ImageIcon(image));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates every child component first, then configures each one and adds it to a six-row
	 * GridBagLayout: banner, location, group, filter, table, buttons.
	 */
	private void initComponents() {
		bannerLabel = new JLabel();
		locationLabel = new JLabel();
		locationCombo = new JComboBox<>();
		groupLabel = new JLabel();
		groupCombo = new JComboBox<>();
		filterLabel = new JLabel();
		filterPanel = new JPanel();
		filterField = new JTextField();
		clearFilterButton = new JButton();
		scrollPane = new JScrollPane();
		resultsTable = new JTable();
		buttonPanel = new JPanel();
		settingsButton = new JButton();
		alternateButton = new JButton();
		connectButton = new JButton();
		transferButton = new JButton();

		//======== this ========
		setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		setLayout(new GridBagLayout());

		//---- bannerLabel ----
		bannerLabel.setIcon(new ImageIcon(getClass().getResource("/com/privaren/mconnect/view/MicroConnect-Banner-Blue.png")));
		GridBagConstraints cc = new GridBagConstraints();
		cc.gridx = 0;
		cc.gridy = 0;
		// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the banner spans to the end of
		// row 0.
		cc.gridwidth = 0;
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(0, 0, 10, 0);
		add(bannerLabel, cc);

		//---- locationLabel ----
		locationLabel.setDisplayedMnemonic('L');
		locationLabel.setLabelFor(locationCombo);
		locationLabel.setText("Location:");
		add(locationLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE,
			new Insets(0, 0, 5, 0), 0, 0));

		//---- locationCombo ----
		locationCombo.setModel(new DefaultComboBoxModel<>(new String[] {
			"Item 1",
			"Item 2",
			"Item 3",
			"Item 4"
		}));
		// This weight and groupCombo's are the only horizontal weights in the layout, so the
		// combos' columns absorb all extra width.
		add(locationCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			new Insets(0, 5, 5, 0), 0, 0));

		//---- groupLabel ----
		groupLabel.setDisplayedMnemonic('G');
		groupLabel.setLabelFor(groupCombo);
		groupLabel.setText("Group:");
		add(groupLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE,
			new Insets(0, 10, 5, 0), 0, 0));

		//---- groupCombo ----
		groupCombo.setModel(new DefaultComboBoxModel<>(new String[] {
			"Item 1",
			"Item 2",
			"Item 3",
			"Item 4"
		}));
		add(groupCombo, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			new Insets(0, 5, 5, 0), 0, 0));

		//---- filterLabel ----
		filterLabel.setDisplayedMnemonic('F');
		filterLabel.setLabelFor(filterField);
		filterLabel.setText("Filter:");
		add(filterLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));

		//======== filterPanel ========
		{
			filterPanel.setLayout(new BorderLayout());
			filterPanel.add(filterField, BorderLayout.CENTER);

			//---- clearFilterButton ----
			clearFilterButton.setIcon(new ImageIcon(getClass().getResource("/com/privaren/mconnect/view/closeButton.png")));
			clearFilterButton.setToolTipText("Clear the filter");
			// Not focusable, so Tab skips the clear button.
			clearFilterButton.setFocusable(false);
			clearFilterButton.setHorizontalAlignment(SwingConstants.LEFT);
			filterPanel.add(clearFilterButton, BorderLayout.EAST);
		}
		// Spans columns 1 to 4, so the filter field and its button stretch across the width beside
		// the label.
		add(filterPanel, new GridBagConstraints(1, 3, 4, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			new Insets(0, 5, 0, 0), 0, 0));

		//======== scrollPane ========
		{

			//---- resultsTable ----
			resultsTable.setModel(new DefaultTableModel(
				new Object[][] {
					{null},
				},
				new String[] {
					"Title 1"
				}
			));
			scrollPane.setViewportView(resultsTable);
		}
		// This is the only nonzero weighty in the panel, so the table's scroll pane takes all
		// extra height while the other rows keep their preferred height.
		add(scrollPane, new GridBagConstraints(0, 4, 5, 1, 0.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(5, 0, 0, 0), 0, 0));

		//======== buttonPanel ========
		{
			// Right-aligned with zero gaps, so the four buttons sit flush against each other at
			// the right edge.
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

			//---- settingsButton ----
			settingsButton.setIcon(new ImageIcon(getClass().getResource("/com/privaren/mconnect/view/settings.png")));
			settingsButton.setText("Settings...");
			settingsButton.setToolTipText("Settings...");
			buttonPanel.add(settingsButton);

			//---- alternateButton ----
			alternateButton.setIcon(new ImageIcon(getClass().getResource("/com/privaren/mconnect/view/processStep.png")));
			alternateButton.setText("Alternate");
			alternateButton.setToolTipText("Alternate");
			// Alternate, Connect and Transfer start disabled, and nothing in this class enables
			// them.
			alternateButton.setEnabled(false);
			buttonPanel.add(alternateButton);

			//---- connectButton ----
			connectButton.setIcon(new ImageIcon(getClass().getResource("/com/privaren/mconnect/view/processStep.png")));
			connectButton.setText("Connect");
			connectButton.setToolTipText("Connect");
			connectButton.setEnabled(false);
			buttonPanel.add(connectButton);

			//---- transferButton ----
			transferButton.setIcon(new ImageIcon(getClass().getResource("/com/privaren/mconnect/view/89-128.png")));
			transferButton.setText("Transfer");
			transferButton.setToolTipText("Transfer Files");
			transferButton.setEnabled(false);
			buttonPanel.add(transferButton);
		}
		cc = new GridBagConstraints();
		cc.gridx = 0;
		cc.gridy = 5;
		// Spanning five columns with horizontal fill stretches the button row to the full grid
		// width, so its right alignment reaches the panel edge.
		cc.gridwidth = 5;
		cc.fill = GridBagConstraints.HORIZONTAL;
		add(buttonPanel, cc);
	}

	private JButton alternateButton;
	private JLabel bannerLabel;
	private JButton connectButton;
	private JButton transferButton;
	private JButton clearFilterButton;
	private JButton settingsButton;
	private JComboBox<String> locationCombo;
	private JComboBox<String> groupCombo;
	private JLabel locationLabel;
	private JLabel groupLabel;
	private JTextField filterField;
	private JTable resultsTable;
	private JPanel filterPanel;
	private JScrollPane scrollPane;
	private JPanel buttonPanel;
	private JLabel filterLabel;
	
	/**
	 * Getters return the live components themselves, so changes made through them show on screen.
	 */
	public JButton getClearFilterButton() {
		return clearFilterButton;
	}

	public JButton getTransferButton() {
		return transferButton;
	}

	public JButton getConnectButton() {
		return connectButton;
	}

	public JTextField getFilterField() {
		return filterField;
	}

	public JComboBox<String> getGroupCombo() {
		return groupCombo;
	}

	public JTable getResultsTable() {
		return resultsTable;
	}

	public JComboBox<String> getLocationCombo() {
		return locationCombo;
	}

	public JButton getSettingsButton() {
		return settingsButton;
	}
	
	public JButton getAlternateButton() {
		return alternateButton;
	}

	/**
	 * Rescales the banner on every size change; the other three listener methods do nothing.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		resizeBanner();
		
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		// ignored
		
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// ignored
		
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		// ignored
		
	}
	
	
	
}
