package com.privaren.mconnect;

import com.privaren.mbtconnect.api.to.Auth;
import com.privaren.mbtconnect.api.to.HostList;
import com.privaren.mbtconnect.api.to.MCUser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Client of the Micro Connect server: JSON over HTTP, at the configured
 * mconnect.server.url, with the token of the signed in user
 */
public class MCClient {

	private static final Logger log = LoggerFactory.getLogger(MCClient.class);
	private static MCClient instance = null;
	private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	private String token = null;

	private MCClient() {}

	public static MCClient getInstance() {
		if (instance == null) {
			instance = new MCClient();
		}
		return instance;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * @return "mconnect" for a password login, else the id of a new single sign-on session
	 */
	public String getAuthType(Auth auth) {
		return call("/api/authtype", auth, String.class);
	}

	public MCUser getUser(String userId, String password) {
		return call("/api/user", Map.of("userId", userId, "password", password), MCUser.class);
	}

	public boolean sendMfaCode(String userId, String password, boolean email, boolean text) {
		return Boolean.TRUE.equals(call("/api/mfa/send", Map.of("userId", userId, "password", password, "email", email, "text", text), Boolean.class));
	}

	public boolean verifyMfaCode(Auth auth) {
		return Boolean.TRUE.equals(call("/api/mfa/verify", auth, Boolean.class));
	}

	/**
	 * @return "false" until the single sign-on session is signed in, then the token
	 */
	public String getAuthStatus(Auth auth) {
		return call("/api/authstatus", auth, String.class);
	}

	public HostList getHostList() {
		return call("/api/hosts", Map.of(), HostList.class);
	}

	public void logEvent(String userId, String event) {
		call("/api/event", Map.of("userId", userId, "event", event), Boolean.class);
	}

	public void resetPassword(Auth auth) {
		call("/api/password/reset", auth, Boolean.class);
	}

	public boolean changePassword(String userId, String currentPassword, String newPassword) {
		return Boolean.TRUE.equals(call("/api/password/change",
				Map.of("userId", userId, "currentPassword", currentPassword, "newPassword", newPassword), Boolean.class));
	}

	/**
	 * @return the version of the client the server offers, null when it offers none
	 */
	public String getCurrentVersion() {
		return call("/api/version", Map.of(), String.class);
	}

	/**
	 * Post the body as JSON and read the answer, null when the server refuses the call
	 */
	private <T> T call(String path, Object body, Class<T> type) {
		try {
			URL url = new URL(MConnect.getInstance().getConfig().getString("mconnect.server.url") + path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			if (token != null) {
				conn.setRequestProperty("Token", token);
			}
			mapper.writeValue(conn.getOutputStream(), body);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				log.warn(path + " answered " + conn.getResponseCode());
				return null;
			}
			return mapper.readValue(conn.getInputStream(), type);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
