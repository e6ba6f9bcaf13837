/*
 * Walks the two password screens reached from login, each activity built from the intent the
 * previous one started. The texted code is read back from the stub server through lastCodeSentTo.
 * A flow passes only when LoginActivity comes back and the new password logs in there, reusing
 * LoginActivityTest's start, submit and assertStartsMain. The code buttons are checked by
 * advancing the main looper's clock, so the countdown runs without real waiting.
 */
package com.zallatia.userapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.userapp.R;
import com.zallatia.userapp.StubServerRule;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.regist.RegistPhoneActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The forgotten-password flow and the activation of an account a dealer opened.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordFlowsTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void aForgottenPasswordIsResetWithTheTextedCode() throws Exception {
		FindPwdActivity find = open(LoginActivityTest.start(), R.id.findback, FindPwdActivity.class);
		type(find, R.id.input_number, "13800000002");
		find.findViewById(R.id.code).performClick();
		awaitCountdown(find, R.id.code);
		// After the countdown wait, lastCodeSentTo yields the code the stub texted to this number.
		type(find, R.id.input_code, server.server.lastCodeSentTo("13800000002"));
		find.findViewById(R.id.determine).performClick();
		StubServerRule.idle(500);

		// Whatever the find screen put in its intent reaches ModifyPwsActivity, because it is
		// built from that intent.
		ModifyPwsActivity modify = next(find, ModifyPwsActivity.class);
		type(modify, R.id.input_first, "Xyz98765");
		type(modify, R.id.input_second, "Xyz98765");
		modify.findViewById(R.id.finish).performClick();
		StubServerRule.idle(500);
		// Finishing the new password starts LoginActivity, where the new password must now log in.
		assertLogsIn(next(modify, LoginActivity.class), "13800000002", "Xyz98765");
	}

	@Test
	public void theCodeButtonCountsDownAndThenCanBeUsedAgain() throws Exception {
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		Button code = (Button) find.findViewById(R.id.code);
		type(find, R.id.input_number, "13800000002");
		code.performClick();
		awaitCountdown(find, R.id.code);
		assertFalse(code.isClickable());
		// Thirty seconds into the countdown the pattern accepts 30 or 31 seconds left, so the
		// remaining time is fixed only to within one tick, and the button still takes no clicks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(code.getText().toString().matches("剩余时间3[01]s"));
		assertFalse(code.isClickable());
		// Another 32 seconds, 62 in all, passes the end of the countdown, so the button reads 重新获取
		// and is clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
		assertEquals("重新获取", code.getText().toString());
		assertTrue(code.isClickable());
	}

	@Test
	public void anAccountOpenedByADealerIsActivatedWithItsOwnPassword() throws Exception {
		// The register button on login leads to the phone step, which for this number goes on to
		// LoginChanngePwdActivity to set a password.
		RegistPhoneActivity phone = open(LoginActivityTest.start(), R.id.register, RegistPhoneActivity.class);
		type(phone, R.id.phoneverify_edittext, "13800000003");
		phone.findViewById(R.id.getverification_code).performClick();
		awaitCountdown(phone, R.id.getverification_code);
		type(phone, R.id.verificationwcode, server.server.lastCodeSentTo("13800000003"));
		phone.findViewById(R.id.sure).performClick();
		StubServerRule.idle(500);

		LoginChanngePwdActivity password = next(phone, LoginChanngePwdActivity.class);
		type(password, R.id.setpsw_edittext, "New12345");
		type(password, R.id.surepsw_edittext, "New12345");
		password.findViewById(R.id.next).performClick();
		StubServerRule.idle(500);
		// Success shows a dialog rather than a toast; after its confirm, LoginActivity must be the
		// password screen's next started activity.
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("操作已成功！", ((TextView) done.findViewById(R.id.dialog_content)).getText().toString());
		done.findViewById(R.id.dialog_confirm).performClick();
		assertLogsIn(next(password, LoginActivity.class), "13800000003", "New12345");
	}

	/**
	 * The reply to the code request has arrived once its button counts down.
	 */
	private static void awaitCountdown(Activity activity, int button) throws Exception {
		TextView code = (TextView) activity.findViewById(button);
		StubServerRule.idleUntil(() -> code.getText().toString().startsWith("剩余时间"));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static <T extends Activity> T open(Activity from, int button, Class<T> type) {
		// Clicks a button and returns the activity it started, built from that same intent.
		from.findViewById(button).performClick();
		return next(from, type);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so each start is opened once,
		// and building with the intent hands its extras to the new screen as Android would.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void assertLogsIn(LoginActivity login, String number, String password) throws Exception {
		// Lets the new login screen run its startup work before the form is filled, as start()
		// does.
		StubServerRule.idle(500);
		LoginActivityTest.submit(login, number, password, Variable.CODE);
		LoginActivityTest.assertStartsMain(login);
	}
}
