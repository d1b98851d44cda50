/*
 * Shows the user's hosts in a table narrowed by three controls: a location combo, a group combo
 * and a name filter field. Each change of any of them reruns filter, which rebuilds the table.
 * shownHosts is rebuilt alongside the table model, so a selected row index maps back to its Host.
 * Connect hands that Host to the RDP connector, and the alternate button hands it to the VNC
 * launcher. RDP options persist in the configuration under rdp.options.
 */
package com.privaren.mconnect.app;

import com.privaren.mbtconnect.api.to.Host;
import com.privaren.mconnect.MConnect;
import com.privaren.mconnect.rdp.RdpConnector;
import com.privaren.mconnect.ui.ScreenUtil;
import com.privaren.mconnect.view.ConnectionPanel;
import com.privaren.mconnect.vnc.VncLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Function;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main window: the hosts the user may reach, and the ways to reach them
 */
public class MainFrame extends JFrame {

	private static final Logger log = LoggerFactory.getLogger(MainFrame.class);
	/**
	 * First entry of both combos, and it matches every host.
	 */
	private static final String ALL = "All";
	private static final String RDP_OPTIONS = "rdp.options";
	private static MainFrame instance = null;
	private ConnectionPanel connectionPanel = new ConnectionPanel();
	private List<Host> hosts = new ArrayList<>();
	// the hosts in the table, row by row
	private List<Host> shownHosts = new ArrayList<>();

	private MainFrame() {
		super("Micro Connect");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().add(connectionPanel);
		// A null default editor keeps the table's cells from being edited.
		connectionPanel.getResultsTable().setDefaultEditor(Object.class, null);
		connectionPanel.getResultsTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		connectionPanel.getResultsTable().getSelectionModel().addListSelectionListener(e -> enableButtons());
		connectionPanel.getLocationCombo().addActionListener(e -> filter());
		connectionPanel.getGroupCombo().addActionListener(e -> filter());
		connectionPanel.getFilterField().getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { filter(); }
			public void removeUpdate(DocumentEvent e) { filter(); }
			public void changedUpdate(DocumentEvent e) { filter(); }
		});
		connectionPanel.getClearFilterButton().addActionListener(e -> connectionPanel.getFilterField().setText(""));
		connectionPanel.getConnectButton().addActionListener(e -> connect());
		// The buttons are enabled only while a row is selected, so selectedHost has a row to read
		// here.
		connectionPanel.getAlternateButton().addActionListener(e -> new VncLauncher(new String[] {
				"HOST", selectedHost().getAddress(), "PORT", String.valueOf(selectedHost().getVncPort())}));
		connectionPanel.getSettingsButton().addActionListener(e -> editSettings());
		setSize(800, 600);
		setLocationRelativeTo(null);
		ScreenUtil.decorate(this);
	}

	public static MainFrame getInstance() {
		if (instance == null) {
			instance = new MainFrame();
		}
		return instance;
	}

	/**
	 * Show the hosts of the user's host list
	 */
	public void showHostList() {
		// Reads the list stored in MConnect, so setHostList must run before this.
		hosts = MConnect.getInstance().getHostList().getHosts();
		connectionPanel.getLocationCombo().setModel(choices(Host::getLocation));
		connectionPanel.getGroupCombo().setModel(choices(Host::getGroup));
		filter();
		setVisible(true);
	}

	/**
	 * "All" and the values that the hosts have
	 */
	private DefaultComboBoxModel<String> choices(Function<Host, String> field) {
		// The TreeSet sorts and removes duplicates. For locations B, A, B the combo reads All, A,
		// B.
		TreeSet<String> values = new TreeSet<>();
		for (Host host : hosts) {
			// Hosts with a null value here are left out of the choices and appear only under All.
			if (field.apply(host) != null) values.add(field.apply(host));
		}
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(new String[] {ALL});
		model.addAll(values);
		return model;
	}

	/**
	 * List the hosts of the chosen location and group whose name holds the filter text
	 */
	private void filter() {
		Object location = connectionPanel.getLocationCombo().getSelectedItem();
		Object group = connectionPanel.getGroupCombo().getSelectedItem();
		// Name and text are both lowercased, so matching ignores case. An empty filter matches
		// every name.
		String text = connectionPanel.getFilterField().getText().toLowerCase();
		DefaultTableModel model = new DefaultTableModel(new String[] {"Name", "Location", "Group"}, 0);
		// A fresh list, filled in the same order as the rows, keeps row indexes equal to list
		// indexes.
		shownHosts = new ArrayList<>();
		for (Host host : hosts) {
			if ((ALL.equals(location) || location.equals(host.getLocation()))
					&& (ALL.equals(group) || group.equals(host.getGroup()))
					&& host.getName().toLowerCase().contains(text)) {
				shownHosts.add(host);
				model.addRow(new Object[] {host.getName(), host.getLocation(), host.getGroup()});
			}
		}
		// The new model has no selection, so enableButtons disables both buttons until a row is
		// picked.
		connectionPanel.getResultsTable().setModel(model);
		enableButtons();
	}

	private void enableButtons() {
		// getSelectedRow gives -1 when nothing is selected.
		boolean selected = connectionPanel.getResultsTable().getSelectedRow() >= 0;
		connectionPanel.getConnectButton().setEnabled(selected);
		connectionPanel.getAlternateButton().setEnabled(selected);
	}

	private Host selectedHost() {
		// Relies on table rows staying in the order filter added them.
		return shownHosts.get(connectionPanel.getResultsTable().getSelectedRow());
	}

	private void connect() {
		Host host = selectedHost();
		// An unset or blank setting gives an empty string, which is passed on as null.
		String options = MConnect.getInstance().getConfig().getString(RDP_OPTIONS, "");
		log.info("connect to " + host.getName());
		new RdpConnector().connect(host.getAddress(), host.getRdpPort(), options.isEmpty() ? null : options);
	}

	/**
	 * Ask for the options that Connect hands to the RDP client
	 */
	private void editSettings() {
		String options = JOptionPane.showInputDialog(this, "RDP options (for example -g 1024x768):",
				MConnect.getInstance().getConfig().getString(RDP_OPTIONS, ""));
		// A cancelled dialog returns null and leaves the setting unchanged. Blank input is stored
		// as empty, which connect treats as no options.
		if (options != null) {
			MConnect.getInstance().getConfig().setProperty(RDP_OPTIONS, options.trim());
			MConnect.getInstance().saveConfig();
		}
	}

}
