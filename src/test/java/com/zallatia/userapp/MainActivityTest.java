/*
 * Robolectric tests of MainActivity's tabs, guest mode and back handling, with StubServerRule
 * applied to each test. The guest test enters through the login screen's guest button, checks that
 * each tab's page shows the guest overlay, and checks that both the back-to-login button and a
 * back press finish the activity. The other tests sign in through server.startMain and check the
 * fragment each tab loads, the tab bar colour, and that a second back press finishes the activity
 * and ends the session.
 */
package com.zallatia.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zallatia.userapp.alarm.AlarmFragment;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.location.LocationFragment;
import com.zallatia.userapp.login.LoginActivity;
import com.zallatia.userapp.safe.SafeFragment;
import com.zallatia.userapp.settings.SettingsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void guestsSeeEveryTabBehindTheGuestOverlayAndGoBackToLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.guest).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(Variable.GUEST_MODE);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		for (int tab : new int[] { R.id.main_tab_safe, R.id.main_tab_alarm, R.id.main_tab_settings,
				R.id.main_tab_location }) {
			main.findViewById(tab).performClick();
			StubServerRule.idle(300);
			assertEquals(View.VISIBLE, page(main).getView().findViewById(R.id.tourist_mode_iv).getVisibility());
		}
		main.findViewById(R.id.back_login_iv).performClick();
		assertTrue(main.isFinishing());

		// A new activity from the same intent, because the first one has finished.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	@Test
	public void theTabsSwitchAndEachPageStylesTheTabBar() throws Exception {
		MainActivity main = server.startMain("13800000002", "100002");
		// Signed-in users do not get the back-to-login button.
		assertEquals(View.GONE, main.findViewById(R.id.back_login_iv).getVisibility());
		assertTab(main, R.id.main_tab_safe, SafeFragment.class, R.color.tab1_bg);
		assertTab(main, R.id.main_tab_alarm, AlarmFragment.class, R.color.tab0_bg);
		assertTab(main, R.id.main_tab_settings, SettingsFragment.class, R.color.tab1_bg);
		assertTab(main, R.id.main_tab_location, LocationFragment.class, R.color.tab0_bg);
	}

	@Test
	public void backTwiceWithinASecondLeavesAndEndsTheSession() throws Exception {
		MainActivity main = server.startMain("13800000002", "100002");
		main.onBackPressed();
		// The first back press only shows the exit prompt toast and keeps the activity open.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// Leaving also clears the phone number and turns guest mode back on.
		assertEquals("", Variable.USER_PHONE);
		assertTrue(Variable.GUEST_MODE);
	}

	private static void assertTab(MainActivity main, int tab, Class<?> page, int colour) throws Exception {
		main.findViewById(tab).performClick();
		StubServerRule.idle(300);
		assertEquals(page, page(main).getClass());
		int expected = main.getResources().getColor(colour);
		// The tab bar's background must be a ColorDrawable of the page's colour resource.
		assertEquals(expected, ((ColorDrawable) main.findViewById(R.id.tab_layout).getBackground()).getColor());
	}

	private static Fragment page(MainActivity main) {
		// The current page is the fragment in sub_container.
		return main.getSupportFragmentManager().findFragmentById(R.id.sub_container);
	}
}
