/*
 * Stand-in for the Micro Connect server. Users and hosts come from server.json in its data
 * folder, the client's installer from its update/ folder. One-time codes, temporary passwords
 * and sign-in links are "sent" by printing them on the console. GET /mcsec/entry stands in
 * for the single sign-on service: opening it signs that session in.
 */
package mcserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class McServer {

	private static final Pattern INSTALLER = Pattern.compile("mconnect-install-(.+)\\.jar");
	private final ObjectMapper json = new ObjectMapper();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	private final List<Object> hosts;
	private final File updateDir;
	private final HttpServer server;
	// token -> user id, for signed in users
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	// token -> user id, for users still to enter a one-time code
	private final Map<String, String> mfaTokens = new ConcurrentHashMap<>();
	// user id -> one-time code
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	// sso session id -> user id, then -> token once signed in
	private final Map<String, String> ssoSessions = new ConcurrentHashMap<>();
	private final Map<String, String> ssoTokens = new ConcurrentHashMap<>();

	@SuppressWarnings("unchecked")
	public McServer(int port, File dataDir) throws IOException {
		Map<String, Object> data = json.readValue(new File(dataDir, "server.json"), Map.class);
		for (Object user : (List<Object>) data.get("users")) {
			users.put((String) ((Map<String, Object>) user).get("userId"), (Map<String, Object>) user);
		}
		hosts = (List<Object>) data.get("hosts");
		updateDir = new File(dataDir, "update");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
	}

	public void start() {
		server.start();
		System.out.println("Micro Connect stand-in server on http://localhost:" + server.getAddress().getPort());
	}

	public void stop() {
		server.stop(0);
	}

	@SuppressWarnings("unchecked")
	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		Map<String, Object> in = "POST".equals(ex.getRequestMethod()) ? json.readValue(ex.getRequestBody(), Map.class) : new HashMap<>();
		String token = ex.getRequestHeaders().getFirst("Token");
		String tokenUser = token == null ? null : tokens.get(token);
		String userId = (String) in.get("userId");
		Map<String, Object> user = userId == null ? null : users.get(userId);
		Object out;
		switch (path) {
		case "/api/authtype":
			if (user != null && "sso".equals(user.get("authType"))) {
				String session = newSecret(16);
				ssoSessions.put(session, userId);
				System.out.println("SSO session for " + userId + ", sign in at " + base + "/mcsec/entry?guid=&sessionid=" + session + "&userid=" + userId);
				out = session;
			} else {
				out = "mconnect";
			}
			break;
		case "/mcsec/entry":
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			String session = query.get("sessionid");
			if (session != null && query.get("userid") != null && query.get("userid").equals(ssoSessions.get(session))) {
				String ssoToken = newSecret(24);
				tokens.put(ssoToken, ssoSessions.remove(session));
				ssoTokens.put(session, ssoToken);
				System.out.println("SSO session " + session + " signed in");
				send(ex, 200, "text/html", "<html><body>Signed in. You may close this page.</body></html>".getBytes());
			} else {
				send(ex, 403, "text/html", "<html><body>Unknown sign-in session.</body></html>".getBytes());
			}
			return;
		case "/api/authstatus":
			out = ssoTokens.getOrDefault(String.valueOf(in.get("mfaCode")), "false");
			break;
		case "/api/user":
			Map<String, Object> result = new HashMap<>(user == null ? Map.of("userId", userId) : user);
			result.remove("password");
			boolean ok = passwordMatches(user, in.get("password"));
			result.put("authenticationSuccessful", ok);
			if (ok) {
				String newToken = newSecret(24);
				(Boolean.TRUE.equals(user.get("mfa")) ? mfaTokens : tokens).put(newToken, userId);
				result.put("token", newToken);
			}
			out = result;
			break;
		case "/api/mfa/send":
			out = passwordMatches(user, in.get("password"));
			if ((Boolean) out) {
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(userId, code);
				deliver(user, in, "one-time code", code);
			}
			break;
		case "/api/mfa/verify":
			out = token != null && userId != null && userId.equals(mfaTokens.get(token)) && in.get("mfaCode") != null && in.get("mfaCode").equals(codes.get(userId));
			if ((Boolean) out) {
				codes.remove(userId);
				mfaTokens.remove(token);
				tokens.put(token, userId);
			}
			break;
		case "/api/hosts":
			if (tokenUser == null) {
				send(ex, 401, "text/plain", "not signed in".getBytes());
				return;
			}
			out = Map.of("authenticationSuccessful", true, "serverURL", base, "hosts", hosts);
			break;
		case "/api/event":
			System.out.println("event: " + in.get("userId") + " " + in.get("event"));
			out = true;
			break;
		case "/api/password/reset":
			out = user != null && user.get("password") != null;
			if ((Boolean) out) {
				String temporary = newSecret(8);
				user.put("password", temporary);
				user.put("passwordExpired", true);
				deliver(user, in, "temporary password", temporary);
			}
			break;
		case "/api/password/change":
			out = userId != null && userId.equals(tokenUser) && passwordMatches(user, in.get("currentPassword")) && in.get("newPassword") != null;
			if ((Boolean) out) {
				user.put("password", in.get("newPassword"));
				user.put("passwordExpired", false);
				System.out.println("password of " + userId + " changed");
			}
			break;
		case "/api/version":
			out = null;
			for (String name : installers()) {
				Matcher m = INSTALLER.matcher(name);
				if (m.matches()) out = m.group(1);
			}
			break;
		default:
			File file = new File(updateDir, path.substring(path.lastIndexOf('/') + 1));
			File jar = new File(updateDir, file.getName().replaceAll("\\.md5$", ""));
			if (!path.startsWith("/update/") || !jar.isFile()) {
				send(ex, 404, "text/plain", "not found".getBytes());
			} else if (file.equals(jar)) {
				send(ex, 200, "application/java-archive", Files.readAllBytes(jar.toPath()));
			} else {
				send(ex, 200, "text/plain", (md5(jar) + "  " + jar.getName() + "\n").getBytes());
			}
			return;
		}
		send(ex, 200, "application/json", json.writeValueAsBytes(out));
	}

	private static boolean passwordMatches(Map<String, Object> user, Object password) {
		return user != null && user.get("password") != null && user.get("password").equals(password);
	}

	/**
	 * "sends" a secret by email or text message: prints it on the console
	 */
	private static void deliver(Map<String, Object> user, Map<String, Object> request, String what, String secret) {
		boolean byEmail = Boolean.TRUE.equals(request.get("email"));
		System.out.println((byEmail ? "email to " + user.get("email") : "text to " + user.get("phone"))
				+ ": " + what + " for " + user.get("userId") + ": " + secret);
	}

	private String newSecret(int length) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
		StringBuilder secret = new StringBuilder();
		for (int i = 0; i < length; i++) {
			secret.append(chars.charAt(random.nextInt(chars.length())));
		}
		return secret.toString();
	}

	private String[] installers() {
		String[] names = updateDir.list();
		return names == null ? new String[0] : names;
	}

	private static String md5(File file) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/**
	 * @param args [port, 8080 when none] [data folder, stubs/data when none]
	 */
	public static void main(String[] args) throws IOException {
		new McServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(args.length > 1 ? args[1] : "stubs/data")).start();
	}

}
