/*
 * Tests the update flow under Robolectric: UpdateCode's dialog, the download it starts, and
 * UpdateService fetching the package and asking to install it. Static Variable fields carry the
 * shared state: ISFORCEDTOUPLOAD picks the dialog kind, NEWVERSIONURL becomes the intent's
 * download address, and ISUPDATEFLAG is cleared for a download and set again when the service is
 * done.
 */
package com.zallatia.userapp.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.R;
import com.zallatia.userapp.StubServerRule;
import com.zallatia.userapp.common.Variable;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private Application app = RuntimeEnvironment.getApplication();
	/**
	 * Variable values from before each test, put back by restore so settings don't leak between
	 * tests.
	 */
	private String forced, url;

	@Before
	public void keep() {
		forced = Variable.ISFORCEDTOUPLOAD;
		url = Variable.NEWVERSIONURL;
		// This is the address assertServiceStarted expects in the service intent; the second
		// service test uses it for a download that fails.
		Variable.NEWVERSIONURL = "http://127.0.0.1:1/new.apk";
	}

	@After
	public void restore() {
		Variable.ISFORCEDTOUPLOAD = forced;
		Variable.NEWVERSIONURL = url;
		// keep does not save ISUPDATEFLAG, and the tests clear it, so it is reset to true here.
		Variable.ISUPDATEFLAG = true;
	}

	private Dialog popUp(String isForced) {
		Variable.ISFORCEDTOUPLOAD = isForced;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new UpdateCode((MyApplication) app).dialogUpdatePopUp(activity);
		return ShadowDialog.getLatestDialog();
	}

	private void assertServiceStarted() {
		// getNextStartedService takes the intent off the queue, so each call checks one start and
		// later checks see only newer ones.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		assertEquals("http://127.0.0.1:1/new.apk", started.getStringExtra("Key_Down_Url"));
		assertEquals("007EbicycleGuarder", started.getStringExtra("Key_App_Name"));
	}

	@Test
	public void bothUpdateDialogsStartTheDownloadOfTheNewVersion() {
		Dialog dialog = popUp("1");
		assertEquals("检测到新版本", ((android.widget.TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The forced dialog cannot be cancelled; its positive button dismisses it and starts the
		// download.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isShowing());
		assertServiceStarted();

		// The ordinary dialog: 取消 closes it and lets the user ask again; 确定 downloads.
		Variable.ISUPDATEFLAG = true;
		dialog = popUp("0");
		// In the ordinary dialog the positive button starts nothing and keeps ISUPDATEFLAG true;
		// the negative button starts the download and clears the flag.
		dialog.findViewById(R.id.positiveButton).performClick();
		assertTrue(Variable.ISUPDATEFLAG);
		assertNull(shadowOf(app).getNextStartedService());
		dialog = popUp("0");
		dialog.findViewById(R.id.negativeButton).performClick();
		assertServiceStarted();
		assertFalse(Variable.ISUPDATEFLAG);
	}

	private ServiceController<UpdateService> start(String url) {
		Intent intent = new Intent(app, UpdateService.class);
		intent.putExtra("Key_App_Name", "007EbicycleGuarder");
		intent.putExtra("Key_Down_Url", url);
		Variable.ISUPDATEFLAG = false;
		// Clearing ISUPDATEFLAG first lets the tests wait for the service to set it again;
		// startCommand passes flags 0 and start id 1.
		return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void theServiceDownloadsThePackageAndAsksToInstallIt() throws Exception {
		final byte[] apk = new byte[50000];
		// A fixed seed gives the same bytes on each run, so the file comparison below is
		// repeatable.
		new Random(1).nextBytes(apk);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/new.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk);
			}
		});
		server.start();
		try {
			ServiceController<UpdateService> controller = start("http://127.0.0.1:" + server.getAddress().getPort() + "/files/new.apk");
			StubServerRule.idleUntil(() -> Variable.ISUPDATEFLAG);
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent's data points at the downloaded file, which must hold exactly the
			// served bytes.
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
			NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertEquals(1, shadowOf(manager).size());
			assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		} finally {
			server.stop(0);
		}

		// A failed download installs nothing, and the update can be asked for again.
		ServiceController<UpdateService> controller = start("http://127.0.0.1:1/new.apk");
		// The service sets the flag again after a failed download too, so this wait still ends.
		StubServerRule.idleUntil(() -> Variable.ISUPDATEFLAG);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}
}
