/*
 * Runs the login screen against stub server data altered to demand a forced update, then follows
 * the update through. The dialog's positive button starts UpdateService, and the service is then
 * driven by hand. The install request it starts must point at a file holding exactly the stub
 * package's bytes. Static update flags in Variable are reset after each test.
 */
package com.zallatia.userapp.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.zallatia.userapp.R;
import com.zallatia.userapp.StubServerRule;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.update.UpdateService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The version check at login, when the server asks for a forced update.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAtLoginTest {

	@Rule
	public StubServerRule server = new StubServerRule(forcedUpdateData());

	@After
	public void restore() {
		// Variable's fields are static and outlive the test, so the update flags go back to these
		// values for the tests that follow.
		Variable.ISFORCEDTOUPLOAD = "";
		Variable.VERSIONFLAG = 0;
		Variable.ISUPDATEFLAG = true;
	}

	@Test
	public void aForcedUpdateDownloadsThePackageAndAsksToInstallIt() throws Exception {
		LoginActivityTest.start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.positiveButton).performClick();

		Application app = RuntimeEnvironment.getApplication();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		// The started service is only recorded, so it is created and handed its intent by hand,
		// with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
		StubServerRule.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data URI is a file path, so the downloaded package can be compared
		// byte for byte with the stub's.
		File apk = new File(install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/update/userapp-1.1.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
	}

	private static File forcedUpdateData() {
		try {
			String data = new String(Files.readAllBytes(new File("stubs/server-data.json").toPath()),
					StandardCharsets.UTF_8).replace("\"forced\": \"0\"", "\"forced\": \"1\"");
			File dir = Files.createTempDirectory("forced").toFile();
			new File(dir, "update").mkdir();
			// The package is copied into an update folder beside the new data file, the same
			// layout as under stubs.
			Files.copy(new File("stubs/update/userapp-1.1.apk").toPath(), new File(dir, "update/userapp-1.1.apk").toPath());
			File file = new File(dir, "server-data.json");
			Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
			return file;
		} catch (java.io.IOException e) {
			// Field initializers cannot throw checked exceptions, so the IOException is wrapped.
			throw new IllegalStateException(e);
		}
	}
}
