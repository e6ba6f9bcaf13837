/*
 * Drives LoginActivity under Robolectric against the stub server of StubServerRule. Each test
 * builds the screen with start(), fills the number, password and captcha fields through submit()
 * and clicks login. It then waits for a toast or for MainActivity to be started. Form mistakes
 * must toast on the click itself, while the password check needs the server's reply and so is
 * awaited. start, submit and assertStartsMain are package-visible so PasswordFlowsTest reuses
 * them.
 */
package com.zallatia.userapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.base.library.file.SharedPreferenceService;
import com.zallatia.userapp.MainActivity;
import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.R;
import com.zallatia.userapp.StubServerRule;
import com.zallatia.userapp.common.Variable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void loginOpensTheMainScreenAndTheNextStartLogsInByItself() throws Exception {
		LoginActivity login = start();
		// Variable.CODE holds the captcha the screen drew, so passing it back answers the captcha
		// correctly.
		submit(login, "13800000001", "Abc12345", Variable.CODE);
		assertStartsMain(login);
		assertEquals("13800000001", Variable.USER_PHONE);
		assertEquals("100001", Variable.USER_BID);
		assertFalse(Variable.GUEST_MODE);

		// The next start of the app.
		MyApplication.getInstance().release();
		// The second screen gets no submit: it must hide its login area and start MainActivity on
		// its own from what the first login kept.
		LoginActivity again = start();
		assertEquals(View.GONE, again.findViewById(R.id.login_area).getVisibility());
		assertStartsMain(again);
	}

	@Test
	public void theScreenChecksTheFormAndTheServerChecksThePassword() throws Exception {
		LoginActivity login = start();
		assertToast(login, "", "Abc12345", Variable.CODE, "手机号码不能为空");
		assertToast(login, "13800000001", " ", Variable.CODE, "密码不能为空");
		assertToast(login, "13800000001", "Abc12", Variable.CODE, "密码长度不正确");
		assertToast(login, "1380000000", "Abc12345", Variable.CODE, "手机号码格式不对");
		assertToast(login, "13800000001", "Abc12345", "", "验证码不能为空");
		String drawn = Variable.CODE;
		// Replacing the first character with '#' gives a code that differs from the drawn one,
		// e.g. a drawn ab12 becomes #b12.
		assertToast(login, "13800000001", "Abc12345", "#" + drawn.substring(1), "验证码错误");
		// A wrong captcha also empties the captcha field.
		assertEquals("", ((EditText) login.findViewById(R.id.et_code)).getText().toString());

		// The captcha is not case sensitive; the password is checked by the server.
		submit(login, "13800000001", "Abc99999", Variable.CODE.toUpperCase());
		// Only the server knows the password, so this toast comes only after idling, and no screen
		// is started.
		StubServerRule.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aFailedAutoLoginTurnsAutoLoginOff() throws Exception {
		// Storing autologin with a saved number and a wrong password before start() makes the
		// screen try to log in by itself on creation.
		SharedPreferenceService preferences = SharedPreferenceService.getInstance(MyApplication.getInstance());
		preferences.put("autologin", true);
		preferences.put("number", "13800000001");
		preferences.put("password", "Abc00000");
		LoginActivity login = start();
		StubServerRule.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The failure must store autologin as false, since the default true passed to get would
		// make this fail, and must bring the login area back.
		assertFalse(preferences.get("autologin", true));
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_area).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aLoadingDialogDueAfterTheScreenIsGoneNeverShows() throws Exception {
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		screen.get().startLoading();
		// The screen is destroyed right after startLoading, before any idling, so the 500 ms idle
		// can only run what startLoading left pending.
		screen.pause().stop().destroy();
		StubServerRule.idle(500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Either no dialog was made or the one made is not showing.
		assertTrue(dialog == null || !dialog.isShowing());
	}

	static LoginActivity start() throws Exception {
		// setup() runs create, start and resume, and the idle afterwards lets startup work run
		// before the test acts.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		StubServerRule.idle(500);
		return login;
	}

	static void submit(LoginActivity login, String number, String password, String code) {
		((EditText) login.findViewById(R.id.name)).setText(number);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((EditText) login.findViewById(R.id.et_code)).setText(code);
		login.findViewById(R.id.login).performClick();
	}

	private static void assertToast(LoginActivity login, String number, String password, String code,
			String toast) {
		submit(login, number, password, code);
		// Read right after the click with no idling, so only checks made on the click itself can
		// pass here.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	static void assertStartsMain(LoginActivity login) throws Exception {
		// peekNextStartedActivity leaves the intent queued; getNextStartedActivity on the next
		// line takes it off, so a later call sees only newer starts.
		StubServerRule.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Login must finish itself once it has started MainActivity.
		assertTrue(login.isFinishing());
	}
}
