/*
 * Tests the update path: McServer offers the version of the installer found in its update folder,
 * UpdateManager downloads it with its checksum into the download folder and launches it. Launching
 * is replaced by a subclass that records the jar path, so the test can compare the downloaded
 * bytes. One test starts the whole program in a separate JVM instead.
 */
package com.privaren.mconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.privaren.mconnect.login.UpdateManager;

public class UpdateTest extends UiTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private File updateFolder() throws Exception {
		// McServer reads server.json from its data folder, so a copy is needed; the returned
		// update folder starts empty.
		Files.copy(new File("stubs/data/server.json").toPath(), data.getRoot().toPath().resolve("server.json"));
		return data.newFolder("update");
	}

	@Test(timeout = 30000)
	public void offeredVersionIsDownloadedCheckedAndLaunched() throws Exception {
		byte[] installer = "an installer".getBytes();
		Files.write(new File(updateFolder(), "mconnect-install-9.9.jar").toPath(), installer);
		startServer(data.getRoot());
		String version = MCClient.getInstance().getCurrentVersion();
		// McServer takes the version from the installer's file name: mconnect-install-9.9.jar
		// gives "9.9".
		assertEquals("9.9", version);
		assertArrayEquals(installer, downloadAndLaunch(version));
	}

	/** a server that sends no content length */
	@Test(timeout = 30000)
	public void installerOfUnknownLengthIsDownloaded() throws Exception {
		byte[] installer = "an installer".getBytes();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			// A length of 0 makes the JDK server send the body chunked, with no Content-Length;
			// .md5 requests get only the hex digest.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(ex.getRequestURI().getPath().endsWith(".md5") ? DigestUtils.md5Hex(installer).getBytes() : installer);
			ex.close();
		});
		server.start();
		MConnect.getInstance().getConfig().setProperty("mconnect.update.url", "http://localhost:" + server.getAddress().getPort());
		try {
			assertArrayEquals(installer, downloadAndLaunch("9.8"));
		} finally {
			MConnect.getInstance().getConfig().clearProperty("mconnect.update.url");
			server.stop(0);
		}
	}

	/** the program started in a home folder whose path has a space updates itself and starts the installer */
	@Test(timeout = 60000)
	public void installerInAFolderWithSpaceIsStarted() throws Exception {
		Files.write(new File(updateFolder(), "mconnect-install-9.9.jar").toPath(), "an installer".getBytes());
		startServer(data.getRoot());
		// Nested as "a home"/.mbtconnect, and user.home below is set to the parent, so the
		// program's own folder lies under a path with a space.
		File home = data.newFolder("a home", ".mbtconnect");
		Files.writeString(new File(home, "mconnect.properties").toPath(), "mconnect.server.url=" + MConnect.getInstance().getConfig().getString("mconnect.server.url"));
		Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home.getParent(), MConnect.class.getName()).redirectErrorStream(true).start();
		// Reads until the child JVM closes its output, so the test waits for the installer start
		// to fail.
		String output = new String(program.getInputStream().readAllBytes());
		// the installer is no jar, so java names the whole path it was given
		assertTrue(output, output.contains("jarfile " + home + "/mconnect-install-9.9.jar"));
	}

	private byte[] downloadAndLaunch(String version) throws Exception {
		String[] launched = new String[1];
		UpdateManager updateManager = new UpdateManager() {
			@Override
			protected void launchInstaller() {
				// Records the path instead of starting the installer; the one-element array lets
				// the inner class store it.
				launched[0] = getJarPath();
			}
		};
		updateManager.setVersion(version);
		// no checksum left from an earlier run
		new File(MConnect.getInstance().getDownloadDir(), "mconnect-install-" + version + ".jar.md5").delete();
		updateManager.showProgressDialog();
		// Returns once everything queued on the event thread earlier has run.
		SwingUtilities.invokeAndWait(() -> {});
		return Files.readAllBytes(new File(launched[0]).toPath());
	}

	@Test
	public void noInstallerNoVersion() throws Exception {
		updateFolder();
		startServer(data.getRoot());
		// With no installer in the update folder McServer answers JSON null, which reads as a null
		// version.
		assertNull(MCClient.getInstance().getCurrentVersion());
	}

}
