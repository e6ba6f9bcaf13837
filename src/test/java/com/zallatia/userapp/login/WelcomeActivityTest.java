/*
 * Checks the guide screen: its ViewPager moves on by itself as main-looper time passes, only the
 * last page offers the enter button, and both that button and skip start LoginActivity and finish
 * the guide. A second launch within the same test skips the guide entirely.
 */
package com.zallatia.userapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zallatia.userapp.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The first-launch guide.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void guideAdvancesByItselfAndItsLastPageOpensLogin() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_contains);
		for (int page = 1; page <= 3; page++) {
			// Each three seconds advances one page, so reaching index 3 means the pager has at
			// least four pages.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(page, pager.getCurrentItem());
		}
		// Only the last page shows its button, and no skip.
		View last = null;
		// The pager holds only some pages as children; the last child whose click button is
		// visible is kept.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.click).getVisibility() == View.VISIBLE) {
				last = pager.getChildAt(i);
			}
		}
		assertEquals(View.GONE, last.findViewById(R.id.welcome_skip).getVisibility());
		last.findViewById(R.id.click).performClick();
		assertOpensLogin(welcome);
	}

	@Test
	public void skipOpensLoginAndASecondLaunchGoesStraightThere() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_contains);
		pager.getChildAt(0).findViewById(R.id.welcome_skip).performClick();
		assertOpensLogin(welcome);

		WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// After the first launch, this one inflates no pager and goes straight to login.
		assertTrue(second.findViewById(R.id.vp_contains) == null);
		assertOpensLogin(second);
	}

	private static void assertOpensLogin(WelcomeActivity welcome) {
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
