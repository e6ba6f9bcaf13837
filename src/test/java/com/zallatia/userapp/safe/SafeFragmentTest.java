/*
 * Drives MainActivity's safe tab under Robolectric while StubServerRule answers its requests and
 * its idle helpers let time pass so polls and broadcasts run. Each test signs in through
 * server.startMain, switches tabs with openSafeTab, and then reads the page's views, the message
 * list's adapter and the JSON array kept under the push_msg_key preference. The store helper can
 * seed that array before the app starts. Setup shortens Variable.REPEAR_LOAD_DATA_TIME so polls
 * fall inside the idle windows, and restore undoes it, because Variable's static fields outlive a
 * single test.
 */
package com.zallatia.userapp.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.base.library.file.SharedPreferenceService;
import com.zallatia.userapp.MainActivity;
import com.zallatia.userapp.Manifest;
import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.R;
import com.zallatia.userapp.StubServerRule;
import com.zallatia.userapp.bean.MessageInfo;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The safe tab, its message list and the pushed alarms, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SafeFragmentTest {

	/**
	 * Each test gets its signed-in MainActivity from this rule's startMain.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * The polling period found before the test, kept so restore can put it back.
	 */
	private int mPeriod;
	private MainActivity main;

	@Before
	public void fastPolling() {
		mPeriod = Variable.REPEAR_LOAD_DATA_TIME;
		// At 200 ms several polls fit inside the idle(1000) waits used below, so periodic requests
		// are seen within one test.
		Variable.REPEAR_LOAD_DATA_TIME = 200;
		// Static, so it is cleared both before and after each test and no value leaks from one
		// test into the next.
		Variable.JPUSH_MSG = null;
	}

	@After
	public void restore() {
		Variable.REPEAR_LOAD_DATA_TIME = mPeriod;
		Variable.JPUSH_MSG = null;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Looked up afresh at each call because tab clicks and the message list replace the fragment
	 * in sub_container, so a cached reference would point at a page that is gone.
	 */
	private Fragment page() {
		return main.getSupportFragmentManager().findFragmentById(R.id.sub_container);
	}

	private View view(int id) {
		return page().getView().findViewById(id);
	}

	private static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	private String banner() {
		return ((TextView) view(R.id.message_information)).getText().toString();
	}

	/**
	 * A tab click builds a new page each time, which later tests use to make it reread the
	 * server's config or the stored messages; the one-second idle lets its first requests answer.
	 */
	private void openSafeTab() throws Exception {
		main.findViewById(R.id.main_tab_safe).performClick();
		StubServerRule.idle(1000);
	}

	private static JSONArray stored() throws Exception {
		// The "[]" default makes an app that has saved nothing parse as an empty array instead of
		// failing.
		return new JSONArray(SharedPreferenceService.getInstance(app()).get("push_msg_key", "[]"));
	}

	/**
	 * Returns the one entry with this id, or null when none; the assertion inside fails the test
	 * if the id is stored twice, which is why some tests call it only for that check.
	 */
	private static JSONObject storedMsg(String msgId) throws Exception {
		JSONObject found = null;
		JSONArray all = stored();
		for (int i = 0; i < all.length(); i++) {
			if (msgId.equals(all.getJSONObject(i).getString("msgId"))) {
				assertEquals("stored once: " + msgId, null, found);
				found = all.getJSONObject(i);
			}
		}
		return found;
	}

	/**
	 * Overwrites the whole saved array with exactly these entries, in the order given.
	 */
	private static void store(JSONObject... msgs) {
		SharedPreferenceService.getInstance(app()).put("push_msg_key", new JSONArray(java.util.Arrays.asList(msgs)).toString());
	}

	/**
	 * Builds an entry in the stored shape for the second account's bike; time and read are what
	 * the banner and list ordering tests vary.
	 */
	private static JSONObject msg(String msgId, String text, long time, boolean read) throws Exception {
		return new JSONObject().put("msgId", msgId).put("loginId", "13800000002").put("bid", "100002")
				.put("msg", text).put("type", 11).put("time", time).put("read", read);
	}

	/** The push service's broadcast for a notification of an alarm, or for opening it. */
	private static void push(String action, String msgId, String text) throws Exception {
		// The package category plus the JPUSH_MESSAGE permission mean only receivers holding that
		// permission get the broadcast; the extra carries the JSON the app stores, timed now so it
		// sorts ahead of older entries.
		Intent in = new Intent(action).addCategory(app().getPackageName());
		in.putExtra(JPushInterface.EXTRA_ALERT, text);
		in.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("msgId", msgId).put("loginId", "13800000001")
				.put("bid", "100001").put("type", 2).put("time", System.currentTimeMillis()).toString());
		app().sendBroadcast(in, Manifest.permission.JPUSH_MESSAGE);
		// Lets the receiver run and the page update before the caller asserts.
		StubServerRule.idle(200);
	}

	private ListView list() {
		return (ListView) view(R.id.message_list);
	}

	/**
	 * The adapter's item, so assertions read the data model rather than the drawn row.
	 */
	private MessageInfo row(int i) {
		return (MessageInfo) list().getAdapter().getItem(i);
	}

	@Test
	public void armingAndDisarmingChangeTheBikesConfigOnTheServer() throws Exception {
		main = server.startMain("13800000002", "100002");
		// The second account starts disarmed: only the protection button shows and nothing is
		// polled.
		openSafeTab();
		assertTrue(shown(view(R.id.protection)));
		assertFalse(shown(view(R.id.lift_protection)));
		assertEquals(0, stored().length()); // no polling while disarmed

		view(R.id.protection).performClick();
		// Arming goes to the server; the page on screen does not reread it, hence the new page on
		// the next line.
		StubServerRule.idle(1000);
		openSafeTab(); // a new page reads the server's config
		assertTrue(shown(view(R.id.lift_protection)));
		assertTrue(shown(view(R.id.pointBlue)));
		// Polling is periodic, so this waits rather than asserting; one stored entry is the
		// server's list for this bike.
		StubServerRule.idleUntil(() -> stored().length() == 1); // armed: polled

		view(R.id.lift_protection).performClick();
		StubServerRule.idle(1000);
		openSafeTab();
		assertTrue(shown(view(R.id.protection)));
		assertTrue(shown(view(R.id.pointYellow)));

		// With an empty bid, arming is refused with a toast before any request.
		Variable.USER_BID = "";
		openSafeTab();
		view(R.id.protection).performClick();
		assertEquals("UserID 为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whileArmedTheStatesAndNewMessagesArePolled() throws Exception {
		store(msg("AM000000071", "本机消息", 1000, true)); // holds a new message's id within its own
		main = server.startMain("13800000001", "100001");
		openSafeTab();
		// Eight is the seeded entry plus the seven polled for this bike, so the seeded id did not
		// stop AM00000007 being stored.
		StubServerRule.idleUntil(() -> shown(view(R.id.abnormalStateHint)) && stored().length() == 8);
		// getCreatedFromResId tells which drawable each hint was given, since the hints differ
		// only in background.
		assertEquals(R.drawable.feifaweiyi, shadowOf(view(R.id.abnormalStateHint).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.lowpoint, shadowOf(view(R.id.twoHint).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.ele, shadowOf(view(R.id.threeHint).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.nocutnormal, shadowOf(view(R.id.fourHint).getBackground()).getCreatedFromResId());
		assertTrue(shown(view(R.id.threeHint)));
		assertFalse(shown(view(R.id.fourHint)));
		assertEquals("您的车辆驶出电子围栏", banner());
		// Polled entries arrive unread; only opening the message list marks the newest read.
		assertFalse(storedMsg("AM00000007").getBoolean("read"));
	}

	@Test
	public void aSafePageThatIsGoneSendsNoMoreRequests() throws Exception {
		main = server.startMain("13800000001", "100001");
		openSafeTab();
		StubServerRule.idleUntil(() -> stored().length() == 7);
		main.findViewById(R.id.main_tab_location).performClick(); // the armed page is gone
		// A poll already sent by the old page may still answer; after this wait nothing from it
		// should follow.
		StubServerRule.idle(500); // a poll already under way when it went ends first
		Variable.USER_PHONE = "13800000002"; // the user and bike a later sign-in sets
		Variable.USER_BID = "100002";
		openSafeTab(); // disarmed: this page polls nothing
		StubServerRule.idle(1000);
		// Had the gone page kept polling with the changed Variable values, the second bike's
		// message would have raised the count.
		assertEquals(7, stored().length());
	}

	@Test
	public void theMessageListShowsSelectsAndDeletes() throws Exception {
		main = server.startMain("13800000001", "100001");
		openSafeTab();
		StubServerRule.idleUntil(() -> stored().length() == 7);
		view(R.id.message_layout).performClick();
		StubServerRule.idle(300);
		assertTrue(page() instanceof MessageFragment);
		assertEquals(7, list().getCount());
		// Times must fall strictly from row to row: the list is newest first.
		for (int i = 1; i < 7; i++) {
			assertTrue(row(i - 1).getTime() > row(i).getTime());
		}
		assertEquals("您的车辆驶出电子围栏", row(0).getContent());
		assertTrue(storedMsg("AM00000007").getBoolean("read"));

		// Select mode shows the checkboxes and hides MainActivity's tab bar.
		view(R.id.choice).performClick();
		assertTrue(shown(view(R.id.choiceCk)));
		assertFalse(shown(main.findViewById(R.id.tab_layout)));
		view(R.id.deleteChoice).performClick();
		assertEquals("请选择要删除的消息", ShadowToast.getTextOfLatestToast());
		// allChoice toggles: the first tap checks every row and relabels itself, the second
		// unchecks them all.
		view(R.id.allChoice).performClick();
		assertEquals("全部取消", ((TextView) view(R.id.allchoicer)).getText().toString());
		assertTrue(row(0).isChecked() && row(6).isChecked());
		view(R.id.allChoice).performClick();
		assertFalse(row(0).isChecked() || row(6).isChecked());

		// In select mode an item click checks that row; deleting drops it from the list, marks it
		// deleted in storage instead of removing it, and leaves select mode.
		list().performItemClick(null, 0, 0);
		view(R.id.deleteChoice).performClick();
		assertEquals(6, list().getCount());
		assertEquals("您的车辆电源线被剪断", row(0).getContent());
		assertTrue(storedMsg("AM00000007").getBoolean("deleted"));
		assertFalse(shown(view(R.id.choiceCk)));

		view(R.id.choice).performClick();
		// The first back only leaves select mode; the second returns to SafeFragment.
		main.onBackPressed(); // leaves select mode first
		StubServerRule.idle(300);
		assertTrue(page() instanceof MessageFragment);
		assertFalse(shown(view(R.id.choiceCk)));
		main.onBackPressed();
		StubServerRule.idle(300);
		assertTrue(page() instanceof SafeFragment);
		assertEquals("没有新警告", banner());
	}

	@Test
	public void aPushedAlarmIsStoredShownAndOpensTheMessageListThroughSignIn() throws Exception {
		main = server.startMain("13800000001", "100001");
		openSafeTab();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "AM00000099", "您的车辆发生震动");
		assertEquals("您的车辆发生震动", banner());
		assertFalse(storedMsg("AM00000099").getBoolean("read"));

		// Opening the notification while signed out starts LoginActivity carrying the push, and
		// after login MainActivity opens straight on the message list with the pushed alarm first.
		MyApplication.getInstance().release(); // the app is gone: signed out
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "AM00000099", "您的车辆发生震动");
		Intent open = shadowOf(app()).getNextStartedActivity();
		// setup runs the activity through create, start and resume.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, open).setup();
		((EditText) login.get().findViewById(R.id.name)).setText("13800000001");
		((EditText) login.get().findViewById(R.id.password)).setText("Abc12345");
		((EditText) login.get().findViewById(R.id.et_code)).setText(Variable.CODE);
		login.get().findViewById(R.id.login).performClick();
		// LoginActivity finishes itself once the server accepts the sign-in.
		StubServerRule.idleUntil(() -> login.get().isFinishing());

		ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login.get()).getNextStartedActivity()).setup();
		main = next.get();
		StubServerRule.idle(500);
		assertTrue(page() instanceof MessageFragment);
		assertEquals("您的车辆发生震动", row(0).getContent());
		// Both activities are torn down so neither outlives the test.
		next.pause().stop().destroy();
		login.pause().stop().destroy();
	}

	@Test
	public void theNewestEntryAloneDecidesTheBanner() throws Exception {
		// B at 9000 is newest and read, so the default banner shows even though A and C are
		// unread; once B is unread, its text shows.
		store(msg("A", "旧的未读", 5000, false), msg("B", "最新已读", 9000, true), msg("C", "较新未读", 7000, false));
		main = server.startMain("13800000002", "100002");
		openSafeTab();
		assertEquals("没有新警告", banner());

		store(msg("A", "旧的未读", 5000, false), msg("B", "最新未读", 9000, false), msg("C", "较新未读", 7000, false));
		// A new page rereads storage; the page already shown would not.
		openSafeTab();
		assertEquals("最新未读", banner());
	}

	@Test
	public void aMessagePolledOrPushedAgainIsStoredOnce() throws Exception {
		main = server.startMain("13800000001", "100001");
		openSafeTab();
		StubServerRule.idleUntil(() -> stored().length() == 7);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "AM00000007", "您的车辆驶出电子围栏");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "AM00000099", "您的车辆发生震动");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "AM00000099", "您的车辆发生震动");
		StubServerRule.idle(1000); // more polls
		// AM00000007 was already polled, and AM00000099 is pushed twice, so only one entry is
		// added: 7 + 1 = 8.
		assertEquals(8, stored().length());
		storedMsg("AM00000007");
		storedMsg("AM00000099");
	}

	@Test
	public void deletedMessagesStayHiddenAndStored() throws Exception {
		JSONObject old = msg("AM00000008", "您的车辆电量偏低", 1000, true).put("deleted", true);
		store(old, msg("L1", "本机消息", 2000, false));
		main = server.startMain("13800000002", "100002");
		openSafeTab();
		view(R.id.message_layout).performClick();
		StubServerRule.idle(300);
		// The entry stored as deleted stays hidden, so only L1 is listed.
		assertEquals(1, list().getCount());
		view(R.id.choice).performClick();
		list().performItemClick(null, 0, 0);
		view(R.id.deleteChoice).performClick();
		assertEquals(0, list().getCount());
		assertTrue(storedMsg("AM00000008").getBoolean("deleted"));
		assertTrue(storedMsg("L1").getBoolean("deleted"));

		main.onBackPressed();
		StubServerRule.idle(300);
		view(R.id.protection).performClick(); // armed: the server's list is polled again
		// The state hint getting a background shows a poll has answered; the extra idle lets more
		// polls run.
		StubServerRule.idleUntil(() -> view(R.id.abnormalStateHint).getBackground() != null);
		StubServerRule.idle(1000);
		// Still two entries, so the polled message is the stored AM00000008, which stays deleted
		// and hidden and does not change the banner.
		assertEquals(2, stored().length());
		assertEquals("没有新警告", banner());
	}
}
