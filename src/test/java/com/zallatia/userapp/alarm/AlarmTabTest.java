/*
 * Exercises the alarm tab of the signed-in main screen against the stub server: the banner, the
 * theft report form with its checks and its locate button, the records page and its stage icons,
 * the acknowledgement, and the service evaluation. Each test signs a user and bike in through
 * StubServerRule, clicks views of the page in the sub container and idles the main looper so that
 * server replies arrive. Some outcomes are read straight from the server through post, which calls
 * its .do endpoints without the app. Dialogs are found through Robolectric's shadow records,
 * toasts through ShadowToast.
 */
package com.zallatia.userapp.alarm;

import static com.zallatia.userapp.StubServerRule.idle;
import static com.zallatia.userapp.StubServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.zallatia.userapp.MainActivity;
import com.zallatia.userapp.R;
import com.zallatia.userapp.StubServerRule;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.settings.SettingsFragment;
import com.zallatia.userapp.wheelview.WheelView;
import com.zallatia.userapp.wheelview.WheelViewTest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The alarm tab's jobs, as a signed-in user meets them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTabTest {

	/**
	 * Before each test it starts the stub server and points the home page at it. Afterwards it
	 * destroys the main screen and restores the settings.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	private MainActivity main;

	/**
	 * The fragment now in the sub container; tests tell which page shows by its class.
	 */
	private Fragment page() {
		return main.getSupportFragmentManager().findFragmentById(R.id.sub_container);
	}

	/** A view of the current page (a page put over another leaves the other's views below it). */
	private View view(int id) {
		// getView is null until the page has been created, so call this only after the click that
		// shows the page has idled.
		return page().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * The alarm tab button belongs to the activity rather than to a page, so it is looked up on
	 * main; every other id is looked up on the current page.
	 */
	private void click(int id) throws Exception {
		Thread.sleep(500); // past the double-click guard, which reads the real clock
		(id == R.id.main_tab_alarm ? main.findViewById(id) : view(id)).performClick();
		// 1.5 s of app clock lets the click's server replies arrive and a new page attach before
		// the next check.
		idle(1500);
	}

	private void openAlarmTab(String phone, String bid) throws Exception {
		// Signs in with this phone and bike and waits for the first replies, then switches to the
		// alarm tab.
		main = server.startMain(phone, bid);
		click(R.id.main_tab_alarm);
	}

	/** Confirms a wheel dialog of DialogAddress on its current item. */
	private static void pickWheel() throws Exception {
		// In DialogAddress dialogs the negative button is the confirm one, so the wheel's current
		// item is taken.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		idle(100);
	}

	/** The newest showing CustomDialog (loading dialogs come and go around it). */
	private static Dialog customDialog() throws Exception {
		// A one-element array lets the lambda hand back its find, because captured locals must be
		// effectively final.
		final Dialog[] found = new Dialog[1];
		idleUntil(() -> {
			// The loop keeps the last match in shown order, so the newest showing dialog with a
			// confirm button wins. If none shows, idleUntil fails after its 300 rounds.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(R.id.dialog_confirm) != null) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
	}

	private JSONObject post(String action, String form) throws Exception {
		// The endpoint is home page plus action plus .do; for example, getLostReport becomes the
		// home page followed by getLostReport.do.
		HttpURLConnection c = (HttpURLConnection) new URL(server.server.homePage() + action + ".do").openConnection();
		// With doOutput set, HttpURLConnection sends the written body as a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// Reading the reply completes the request; the whole body must be one JSON object.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	private int icon(int id) {
		// Gives the drawable resource the ImageView was made from, so stage icons can be compared
		// with R.drawable ids.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	private void setDate(Calendar day) throws Exception {
		click(R.id.tv_date_ytd_car);
		// The date field's click opened this picker; updateDate takes a zero-based month, which
		// Calendar.MONTH already is.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	private LocationManager gps() {
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider on but no last known fix set, a locate attempt finds no position
		// unless the test adds one.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return lm;
	}

	@Test
	public void alarmHomeBannerAdvancesByItself() throws Exception {
		openAlarmTab("13800000001", "100001");
		assertTrue(page() instanceof AlarmFragment);
		// This user already has a report on the server, so the records tile starts enabled;
		// compare the second test's user.
		assertTrue(view(R.id.tv_put_on_records).isEnabled());
		ViewPager banner = (ViewPager) view(R.id.top_img);
		int first = banner.getCurrentItem();
		// Three seconds of app clock move the banner one page, so two waits move it two pages past
		// where it started.
		idle(3000);
		assertEquals(first + 1, banner.getCurrentItem());
		idle(3000);
		assertEquals(first + 2, banner.getCurrentItem());
	}

	@Test
	public void carTheftReportIsSentAndOpensTheRecords() throws Exception {
		openAlarmTab("13800000002", "100002");
		// No report yet: the records tile is off.
		assertFalse(view(R.id.tv_put_on_records).isEnabled());
		click(R.id.tv_car_alarm);
		assertTrue(page() instanceof CarAlarmFragment);
		// These fields come from the owner's profile, which the server returns when the form
		// opens.
		assertEquals("李娜", text(R.id.tv_owner_car));
		assertEquals("320106199007182345", text(R.id.tv_id_number));
		assertEquals("860000000000002", text(R.id.tv_device_number_car_alarm));
		assertEquals("AM2020000002", text(R.id.tv_frame_number_car));
		assertEquals("爱玛 A500", text(R.id.tv_brand_car));
		assertEquals("江苏省南京市鼓楼区", text(R.id.tv_popedom_car));
		assertEquals("13800000002", text(R.id.et_car_phone));

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		setDate(yesterday);
		// %tF formats as yyyy-MM-dd, the form the date field shows.
		assertEquals(String.format(Locale.ROOT, "%tF", yesterday), text(R.id.tv_date_ytd_car));
		click(R.id.tv_hour_car);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The field shows the time as HH:mm, so 21 and 5 become 21:05.
		time.updateTime(21, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("21:05", text(R.id.tv_hour_car));

		click(R.id.tv_district_car);
		// Confirming without a drag takes the district wheel's current item for this user's city.
		pickWheel();
		assertEquals("玄武区", text(R.id.tv_district_car));

		// A fresh last known fix plus one geocoder result lets the locate button fill city,
		// district and detailed address from that address.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(32.02);
		here.setLongitude(118.79);
		here.setTime(System.currentTimeMillis());
		shadowOf(gps()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address address = new Address(Locale.CHINA);
		address.setLocality("南京市");
		address.setSubLocality("秦淮区");
		address.setAddressLine(0, "南京市秦淮区贡院街9号");
		shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(address));
		click(R.id.tv_determine_the_alarm);
		// The locate result may land after the click's idle, so the test polls for the district to
		// change.
		idleUntil(() -> text(R.id.tv_district_car).equals("秦淮区"));
		assertEquals("南京市", text(R.id.tv_city_car));
		assertEquals("南京市秦淮区贡院街9号", text(R.id.et_added_detailed_information_car));

		((EditText) view(R.id.et_added_detailed_information_car_content)).setText("红色车身");
		// With every check passed, this click sends the report and a confirm dialog reports
		// success.
		click(R.id.tv_current_address);
		Dialog done = customDialog();
		assertEquals("报警信息已收录，请耐心等待！", ((TextView) done.findViewById(R.id.dialog_content)).getText().toString());
		// The server's privacy guard config for this user now has rtFlag 1 and anchorFlag and
		// trackFlag 0.
		JSONObject guard = post("getPrivacyGuardConfig", "loginId=13800000002&bid=100002");
		assertEquals(1, guard.getInt("rtFlag"));
		assertEquals(0, guard.getInt("anchorFlag"));
		assertEquals(0, guard.getInt("trackFlag"));

		// Confirming the success dialog opens the records page for the new report.
		done.findViewById(R.id.dialog_confirm).performClick();
		idle(1500);
		assertTrue(page() instanceof PutOnRecodsFragment);
		assertEquals("案件审核", text(R.id.tv_state_car));
		assertEquals("处理中", text(R.id.tv_state_location));
		assertEquals("江苏省南京市夫子庙派出所", text(R.id.tv_substation));
		// The stage is read from which numbered variant of each step icon is shown.
		assertEquals(R.drawable.the_key_audit_3, icon(R.id.iv_audit));
		assertEquals(R.drawable.return_the_lost_car_1, icon(R.id.iv_return_car));
		// Before stage 5 the status line opens nothing.
		click(R.id.tv_state_location);
		assertTrue(page() instanceof PutOnRecodsFragment);
		// The header back arrow returns to the alarm home, whose records tile is now enabled.
		click(R.id.header_left_iv);
		assertTrue(page() instanceof AlarmFragment);
		assertTrue(view(R.id.tv_put_on_records).isEnabled());
	}
	@Test
	public void aReportTappedBeforeTheOwnerIsKnownAsksForTheOwnerAgain() throws Exception {
		openAlarmTab("13800000002", "100002");
		// The home page is saved so it can be put back right after the failing click.
		String home = Variable.HOME_PAGE;
		try (ServerSocket closed = new ServerSocket(0)) {
			// The ServerSocket is closed on leaving the try block, so this port has nothing
			// listening and the profile request cannot connect.
			Variable.HOME_PAGE = "http://127.0.0.1:" + closed.getLocalPort() + "/app/";
		}
		click(R.id.tv_car_alarm); // the owner's profile can't be read
		// Restored at once so that the later submits reach the server again.
		Variable.HOME_PAGE = home;
		assertEquals("", text(R.id.tv_owner_car));
		((EditText) view(R.id.et_car_phone)).setText("13800000002");
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		setDate(yesterday);
		((EditText) view(R.id.et_added_detailed_information_car)).setText("北京西路66号");
		// With no owner known, the first submit fetches the profile again and fills the owner
		// field rather than sending the report.
		click(R.id.tv_current_address);
		assertEquals("李娜", text(R.id.tv_owner_car));
		// The second submit, with the owner now known, sends the report.
		click(R.id.tv_current_address);
		assertEquals("报警信息已收录，请耐心等待！", ((TextView) customDialog().findViewById(R.id.dialog_content)).getText().toString());
	}

	@Test
	public void theftReportFormChecksStopTheReportAndAFailedLocateClearsThePlace() throws Exception {
		openAlarmTab("13800000002", "100002");
		click(R.id.tv_car_alarm);
		EditText phone = (EditText) view(R.id.et_car_phone);
		// The checks run in order (empty phone, phone format, future date, missing detail), each
		// stopping the submit with its own toast.
		phone.setText("");
		click(R.id.tv_current_address);
		assertEquals("手机号码为空", ShadowToast.getTextOfLatestToast());
		// Seven digits fail the format check.
		phone.setText("1380000");
		click(R.id.tv_current_address);
		assertEquals("手机号码格式不对", ShadowToast.getTextOfLatestToast());
		// A valid number, so the submit goes on to the date check.
		phone.setText("13900000002");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		setDate(tomorrow);
		click(R.id.tv_current_address);
		assertEquals("报案时间不能大于当前时间", ShadowToast.getTextOfLatestToast());
		// Tomorrow minus two days is yesterday, which passes the date check.
		tomorrow.add(Calendar.DAY_OF_MONTH, -2);
		setDate(tomorrow);
		click(R.id.tv_current_address);
		// With no detailed information the last check stops the report.
		assertEquals("请补充详细信息", ShadowToast.getTextOfLatestToast());
		// The server's getLostReport reply for this user still has a nonzero flag after the
		// refused submits.
		assertTrue(post("getLostReport", "loginId=13800000002&bid=100002").getInt("flag") != 0);

		gps(); // no position known
		click(R.id.tv_determine_the_alarm);
		// The toast appears only once the locate attempt gives up, so the test polls for it.
		idleUntil(() -> "定位失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed locate empties both the city and the district field.
		assertEquals("", text(R.id.tv_city_car));
		assertEquals("", text(R.id.tv_district_car));
	}

	@Test
	public void recordsShowTheStageAndOpenTheAcknowledgementAtStageFive() throws Exception {
		openAlarmTab("13800000001", "100001");
		click(R.id.tv_put_on_records);
		assertTrue(page() instanceof PutOnRecodsFragment);
		assertEquals("返还失车", text(R.id.tv_state_car));
		assertEquals("江苏省南京市新街口派出所", text(R.id.tv_substation));
		assertEquals(R.drawable.the_key_audit_2, icon(R.id.iv_audit));
		assertEquals(R.drawable.police_car_found_2, icon(R.id.iv_police_car));
		assertEquals(R.drawable.return_the_lost_car_2, icon(R.id.iv_return_car));
		// At this user's stage the status line offers the acknowledgement.
		assertEquals("点击答谢", text(R.id.tv_state_location));
		// A reply without a status leaves the stage shown.
		((PutOnRecodsFragment) page()).onResponse(5005, new JSONObject().put("flag", 0));
		assertEquals("点击答谢", text(R.id.tv_state_location));
		// At this stage the status line opens the acknowledgement page, unlike the earlier stage
		// in the report test.
		click(R.id.tv_state_location);
		assertTrue(page() instanceof AcknowledgeFragment);

		// Another tab leaves no page of this one for back to bring again.
		main.findViewById(R.id.main_tab_settings).performClick();
		// 1.5 s lets the settings page attach before back is pressed.
		idle(1500);
		main.onBackPressed();
		idle(500);
		// Settings still shows, so back found no alarm page to bring again.
		assertTrue(page() instanceof SettingsFragment);
	}

	@Test
	public void acknowledgementPraisesTheStationOnce() throws Exception {
		openAlarmTab("13800000001", "100001");
		click(R.id.tv_put_on_records);
		click(R.id.tv_state_location);
		// Each field carries its label prefix before the server's value.
		assertEquals("联系人：陈警官", text(R.id.tv_name_acknowledge));
		assertEquals("地址：南京市玄武区中山路101号", text(R.id.tv_address_acknowledge));
		assertEquals("电话：025-84400110", text(R.id.tv_phone_acknowledge));
		assertEquals("新街口派出所\n已获1个赞", text(R.id.tv_praise_acknowledge));
		assertTrue(view(R.id.iv_praise_acknowledge).isEnabled());

		// Praise brings a dialog titled 点赞成功; the raised count arrives with a later reply, hence
		// the poll.
		click(R.id.iv_praise_acknowledge);
		assertEquals("点赞成功", title(customDialog()));
		idleUntil(() -> text(R.id.tv_praise_acknowledge).equals("新街口派出所\n已获2个赞"));
		// The praise button is disabled after one praise, so the station can be praised once from
		// this page.
		assertFalse(view(R.id.iv_praise_acknowledge).isEnabled());
	}

	@Test
	public void serviceEvaluationPraisesAPickedStationWithAComment() throws Exception {
		openAlarmTab("13800000001", "100001");
		click(R.id.tv_service_evaluation);
		assertTrue(page() instanceof ServiceEvaluationFragment);
		// The newest praise on the server shows the praiser's phone cut to its last four digits.
		assertEquals("尾号0002的用户点赞了宁海路派出所", text(R.id.tv_praise_service));
		assertEquals("办事效率高", text(R.id.tv_comment_service));
		// The line starts with a time that the test does not check; only its end is compared.
		assertTrue(text(R.id.tv_timepraise).endsWith("您点赞了湖南路派出所"));

		click(R.id.iv_praise_service);
		// The checks come in order: district first, then station.
		assertEquals("区域未选择", ShadowToast.getTextOfLatestToast());
		click(R.id.tv_district_service);
		pickWheel();
		assertEquals("玄武区", text(R.id.tv_district_service));
		click(R.id.iv_praise_service);
		assertEquals("派出所未选择", ShadowToast.getTextOfLatestToast());
		// The station wheel lists the stations of the district just picked.
		click(R.id.tv_local_police_station);
		pickWheel();
		assertEquals("新街口", text(R.id.tv_local_police_station));
		((EditText) view(R.id.et_content_service)).setText("出警很快");
		click(R.id.iv_praise_service);
		Dialog thanks = customDialog();
		assertEquals("点赞成功", title(thanks));
		// Confirming the thanks dialog goes back to the alarm home.
		thanks.findViewById(R.id.dialog_confirm).performClick();
		idle(600);
		assertTrue(page() instanceof AlarmFragment);

		click(R.id.tv_service_evaluation);
		// On reopening, this user's own praise and comment are the newest shown.
		assertEquals("尾号0001的用户点赞了新街口派出所", text(R.id.tv_praise_service));
		assertEquals("出警很快", text(R.id.tv_comment_service));
	}

	@Test
	public void theDistrictsOfferedAreThoseOfTheUsersCity() throws Exception {
		// Moving the user's profile to another city on the server before sign-in changes which
		// districts the wheel offers.
		post("setUserInfo", "loginId=13800000001&province=江苏省&city=苏州市&district=姑苏区");
		openAlarmTab("13800000001", "100001");
		click(R.id.tv_service_evaluation);
		click(R.id.tv_district_service);
		pickWheel();
		assertEquals("姑苏区", text(R.id.tv_district_service));
	}

	@Test
	public void anotherDistrictResetsThePickedStation() throws Exception {
		openAlarmTab("13800000001", "100001");
		click(R.id.tv_service_evaluation);
		click(R.id.tv_district_service);
		pickWheel();
		click(R.id.tv_local_police_station);
		pickWheel();
		assertEquals("新街口", text(R.id.tv_local_police_station));
		click(R.id.tv_district_service);
		WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wl_district);
		// 1.3 rows goes past one item, so the wheel ends on the next district.
		WheelViewTest.drag(wheel, wheel.TEXT_SIZE * 3 / 2f * 1.3f); // one item on
		pickWheel();
		assertEquals("鼓楼区", text(R.id.tv_district_service));
		// A new district resets the station to the 请选择 prompt, since the old station belonged to
		// the old district.
		assertEquals("请选择", text(R.id.tv_local_police_station));
	}
}
