package com.privaren.mconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.privaren.mconnect.login.UpdateManager;

public class UpdateTest extends UiTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private File updateFolder() throws Exception {
		Files.copy(new File("stubs/data/server.json").toPath(), data.getRoot().toPath().resolve("server.json"));
		return data.newFolder("update");
	}

	@Test(timeout = 30000)
	public void offeredVersionIsDownloadedCheckedAndLaunched() throws Exception {
		byte[] installer = "an installer".getBytes();
		Files.write(new File(updateFolder(), "mconnect-install-9.9.jar").toPath(), installer);
		startServer(data.getRoot());
		String version = MCClient.getInstance().getCurrentVersion();
		assertEquals("9.9", version);

		String[] launched = new String[1];
		UpdateManager updateManager = new UpdateManager() {
			@Override
			protected void launchInstaller() {
				launched[0] = getJarPath();
			}
		};
		updateManager.setVersion(version);
		updateManager.showProgressDialog();
		SwingUtilities.invokeAndWait(() -> {});
		assertArrayEquals(installer, Files.readAllBytes(new File(launched[0]).toPath()));
	}

	@Test
	public void noInstallerNoVersion() throws Exception {
		updateFolder();
		startServer(data.getRoot());
		assertNull(MCClient.getInstance().getCurrentVersion());
	}

}
