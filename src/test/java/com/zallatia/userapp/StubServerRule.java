package com.zallatia.userapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallatia.userapp.common.Variable;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

import stubserver.StubServer;

/**
 * Starts the server stand-in with the data file on a free port and points the app at it; the
 * app's settings come back afterwards.
 */
public class StubServerRule extends ExternalResource {

	public StubServer server;

	private String mHomePage;
	private String mImagePath;

	@Override
	protected void before() throws Throwable {
		File uploads = Files.createTempDirectory("stub-uploads").toFile();
		server = StubServer.start("127.0.0.1", 0, new File("stubs/server-data.json"), uploads);
		mHomePage = Variable.HOME_PAGE;
		mImagePath = Variable.IMAGE_PATH;
		Variable.HOME_PAGE = server.homePage();
		Variable.IMAGE_PATH = server.imagePath();
	}

	@Override
	protected void after() {
		server.stop();
		Variable.HOME_PAGE = mHomePage;
		Variable.IMAGE_PATH = mImagePath;
	}

	/**
	 * Runs the main looper until the condition holds, as replies from the server arrive there.
	 */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}
}
