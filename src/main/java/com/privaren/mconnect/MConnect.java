/*
 * Starts the program and keeps one shared instance holding the configuration and the signed in
 * user's session. main first asks the server for the current client version and runs the update
 * dialog when it differs from this build's; only then does it show the login on the Swing event
 * thread. MCClient reads the server URL from getConfig, so the first server call also creates this
 * instance and its configuration file.
 */
package com.privaren.mconnect;

import com.privaren.mbtconnect.api.to.Host;
import com.privaren.mbtconnect.api.to.HostList;
import com.privaren.mbtconnect.api.to.MCUser;
import com.privaren.mconnect.app.MainFrame;
import com.privaren.mconnect.login.LoginController;
import com.privaren.mconnect.login.UpdateManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.UUID;

import javax.swing.SwingUtilities;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program: its start, its configuration and what the user's session holds
 */
public class MConnect {

	private static final Logger log = LoggerFactory.getLogger(MConnect.class);
	/**
	 * Created on the first getInstance call, which is when the constructor reads or creates the
	 * configuration file.
	 */
	private static MConnect instance = null;
	private PropertiesConfiguration config;
	private String userId;
	private MCUser user;
	private HostList hostList;
	private Host relayHost;

	private MConnect() {
		// the user's configuration, first filled from the default one
		File file = new File(getDownloadDir(), "mconnect.properties");
		try {
			// Defaults are copied only when no file exists, so an existing user file never gets
			// new default keys.
			if (!file.exists()) {
				// Creates the .mbtconnect directory under the user's home before the copy writes
				// into it.
				file.getParentFile().mkdirs();
				try (InputStream defaults = MConnect.class.getResourceAsStream("/mconnect.properties")) {
					Files.copy(defaults, file.toPath());
				}
			}
			config = new PropertiesConfiguration(file);
		} catch (Exception e) {
			// Any failure to create, copy or load the file ends construction, so getInstance
			// throws instead of returning an instance without configuration.
			throw new IllegalStateException("Unable to read " + file, e);
		}
	}

	public static MConnect getInstance() {
		if (instance == null) {
			instance = new MConnect();
		}
		return instance;
	}

	public PropertiesConfiguration getConfig() {
		return config;
	}

	public void saveConfig() {
		try {
			config.save();
		} catch (ConfigurationException e) {
			// A failed save is only logged, and the in-memory configuration keeps the change.
			log.error("saveConfig", e);
		}
	}

	/**
	 * The version of this build, from the jar's manifest
	 */
	public String getClientVersion() {
		// Returns null when the manifest gives no version. main then treats any version the server
		// names as different.
		return MConnect.class.getPackage().getImplementationVersion();
	}

	/**
	 * The id of this installation, made once and kept in the configuration
	 */
	public String getInstanceGuid() {
		String guid = config.getString("mconnect.instance.guid");
		// On the first call the key is absent, so a random UUID is stored and saved. Later runs
		// reuse it as long as that save succeeded.
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			config.setProperty("mconnect.instance.guid", guid);
			saveConfig();
		}
		return guid;
	}

	public String getDownloadDir() {
		return System.getProperty("user.home") + "/.mbtconnect";
	}

	public String getUpdateUrl() {
		// Without mconnect.update.url, the server URL with "/update" appended is used.
		return config.getString("mconnect.update.url", config.getString("mconnect.server.url") + "/update");
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public MCUser getUser() {
		return user;
	}

	public void setUser(MCUser user) {
		this.user = user;
	}

	public HostList getHostList() {
		return hostList;
	}

	public void setHostList(HostList hostList) {
		this.hostList = hostList;
	}

	public void setRelayHost(Host relayHost) {
		this.relayHost = relayHost;
	}

	public void showMainWindow() {
		MainFrame.getInstance().showHostList();
	}

	public static void main(String[] args) {
		String version = null;
		// Catches the UncheckedIOException MCClient throws, so an unreachable server skips the
		// update check rather than stopping startup.
		try {
			version = MCClient.getInstance().getCurrentVersion();
		} catch (RuntimeException e) {
			log.warn("Unable to check for an update: " + e.getMessage());
		}
		// A null version, from a refused call or a server offering none, skips the update.
		if (version != null && !version.equals(getInstance().getClientVersion())) {
			log.info("update from " + getInstance().getClientVersion() + " to " + version);
			UpdateManager updateManager = new UpdateManager();
			updateManager.setVersion(version);
			updateManager.showProgressDialog();
		}
		// The login is scheduled only after the update dialog returns.
		SwingUtilities.invokeLater(() -> LoginController.getInstance().showLogin());
	}

}
