/*
 * Checks that the application Robolectric starts has already filled the shared Variable settings
 * (addresses, timings, debug flag, file path) before any test code runs, and that
 * getRegistInstance leaves BaseApplication pointing at that same running application.
 */
package com.zallatia.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.base.library.BaseApplication;
import com.zallatia.userapp.common.Variable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void startReadsSystemPropertiesAndKeepsTheRunningApplication() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Nothing in the test sets these values, so they must come from the application's own
		// startup.
		assertEquals("http://127.0.0.1:8080/app/", Variable.HOME_PAGE);
		assertEquals("http://127.0.0.1:8080/images/", Variable.IMAGE_PATH);
		assertEquals(300, Variable.PREPARE_TIME);
		assertEquals(500, Variable.LOADING_TIME);
		assertTrue(Variable.IS_DEBUG);
		assertTrue(Variable.FILE_PATH.endsWith("/007EbicycleGuarder/"));

		// The return value is ignored; the check is only that BaseApplication.getInstance still
		// yields the running object afterwards.
		MyApplication.getRegistInstance();
		assertSame(app, BaseApplication.getInstance());
	}
}
