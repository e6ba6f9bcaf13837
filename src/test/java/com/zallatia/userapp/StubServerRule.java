package com.zallatia.userapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallatia.userapp.common.Variable;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Starts the server stand-in with the data file on a free port and points the app at it; the
 * app's settings come back afterwards.
 */
public class StubServerRule extends ExternalResource {

	public StubServer server;

	private final File mData;

	private String mHomePage;
	private String mImagePath;
	private ActivityController<MainActivity> mMain;

	public StubServerRule() {
		this(new File("stubs/server-data.json"));
	}

	public StubServerRule(File data) {
		mData = data;
	}

	@Override
	protected void before() throws Throwable {
		File uploads = Files.createTempDirectory("stub-uploads").toFile();
		server = StubServer.start("127.0.0.1", 0, mData, uploads);
		mHomePage = Variable.HOME_PAGE;
		mImagePath = Variable.IMAGE_PATH;
		Variable.HOME_PAGE = server.homePage();
		Variable.IMAGE_PATH = server.imagePath();
	}

	/**
	 * The main screen as a sign-in leaves it for this user and bike, its first replies arrived.
	 */
	public MainActivity startMain(String phone, String bid) throws Exception {
		Variable.USER_PHONE = phone;
		Variable.USER_BID = bid;
		Variable.GUEST_MODE = false;
		mMain = Robolectric.buildActivity(MainActivity.class).setup();
		idle(1000);
		return mMain.get();
	}

	/**
	 * The main screen goes behind another app (camera, gallery, dialer) and comes back, as on a
	 * phone: that app's answer arrives after the screen restarts and before it resumes.
	 */
	public void awayAndBack(Runnable answer) {
		mMain.pause().stop().restart();
		answer.run();
		mMain.resume();
	}

	/**
	 * Runs the app for this many milliseconds of its clock, letting server replies arrive.
	 */
	public static void idle(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override
	protected void after() {
		if (mMain != null) {
			mMain.pause().stop().destroy();
		}
		MyApplication.getInstance().release();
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
