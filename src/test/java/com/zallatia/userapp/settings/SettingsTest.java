/*
 * Exercises each entry of MainActivity's settings tab under Robolectric against StubServerRule:
 * open signs in, switches to the tab and taps an entry. tap spaces clicks more than half a second
 * apart and idles so responses land. The picture tests register Gallery as the MediaStore provider
 * and answer the camera or gallery request by writing a JPEG into a TemporaryFolder, so
 * Variable.FILE_PATH is pointed there. The Variable statics the tests change are restored
 * afterwards. Native graphics mode makes bitmaps real, so a decoded picture's 400-pixel width can
 * be checked.
 */
package com.zallatia.userapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.library.file.SharedPreferenceService;
import com.zallatia.userapp.MainActivity;
import com.zallatia.userapp.R;
import com.zallatia.userapp.StubServerRule;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.login.LoginActivity;
import com.zallatia.userapp.regist.CaptureActivityTest;
import com.zallatia.userapp.update.UpdateService;
import com.zallatia.userapp.views.Slipbutton;
import com.zallatia.userapp.wheelview.WheelView;
import com.zallatia.userapp.wheelview.WheelViewTest;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings tab's jobs, through MainActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MainActivity main;
	private long lastTap;
	/**
	 * Values of the Variable statics before the test, restored in restore.
	 */
	private String mFilePath, mForced, mUrl;

	/** The gallery: hands back the picture's file as the media provider's DATA column. */
	public static class Gallery extends CaptureActivityTest.MediaScanner {
		/**
		 * Static because Robolectric creates the provider instance itself; choosePicture sets it
		 * before the app queries.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Answers one row holding path for any uri or selection, so callers are expected to
			// ask for a single column.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}
	}

	@Before
	public void keep() {
		// Routes the app's media queries under MediaStore.AUTHORITY to Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mFilePath = Variable.FILE_PATH;
		mForced = Variable.ISFORCEDTOUPLOAD;
		mUrl = Variable.NEWVERSIONURL;
		// Photos written by the app land in the per-test folder and are removed with it.
		Variable.FILE_PATH = folder.getRoot() + "/photo/";
	}

	@After
	public void restore() {
		Variable.FILE_PATH = mFilePath;
		Variable.ISFORCEDTOUPLOAD = mForced;
		Variable.NEWVERSIONURL = mUrl;
		// Reset to true instead of to a saved value.
		Variable.ISUPDATEFLAG = true;
	}

	/** Signs in, opens the settings tab and taps one of its entries. */
	private Fragment open(String phone, int entry) throws Exception {
		// The bike id is chosen from the phone, matching the two accounts used throughout.
		main = server.startMain(phone, phone.equals("13800000001") ? "100001" : "100002");
		main.findViewById(R.id.main_tab_settings).performClick();
		StubServerRule.idle(600);
		return tap(entry);
	}

	private Fragment page() {
		return main.getSupportFragmentManager().findFragmentById(R.id.sub_container);
	}

	/** Taps as a person does: screens ignore a second tap within half a second. */
	private Fragment tap(int id) throws Exception {
		// Sleeps for whatever remains of 510 ms since the last tap; for example, a tap 200 ms ago
		// means 310 ms of sleep. The first tap sleeps 0 because lastTap starts at 0.
		Thread.sleep(Math.max(0, 510 - (System.currentTimeMillis() - lastTap)));
		lastTap = System.currentTimeMillis();
		page().getView().findViewById(id).performClick();
		StubServerRule.idle(1000);
		return page();
	}

	private View view(int id) {
		return page().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Null when the view shows no bitmap yet, so callers can wait for one.
	 */
	private static Bitmap shown(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static void writePhoto(File file) throws Exception {
		file.getParentFile().mkdirs();
		// A 400x300 picture; its width is how awaitServerPicture recognises it after the round
		// trip through the server.
		Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The showing dialog holding this view (a loading dialog may show above it). */
	private static Dialog dialogWith(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	/** Chooses camera or gallery in the picture dialog and answers as that app would. */
	private void choosePicture(int button) throws Exception {
		dialogWith(button).findViewById(button).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		Intent data = null;
		// For the camera, the photo is written wherever the app asked through EXTRA_OUTPUT; for
		// the gallery, a content uri is returned that Gallery resolves to the written file.
		if (button == R.id.camera_camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
			Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			assertFalse(output.getPath().equals(Gallery.path)); // a picked picture is never overwritten
			writePhoto(new File(output.getPath()));
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
			Gallery.path = folder.getRoot() + "/gallery/a.jpg";
			writePhoto(new File(Gallery.path));
			data = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		}
		Intent answer = data;
		// The result is handed back with RESULT_OK through server.awayAndBack, as the camera or
		// gallery app would return it.
		server.awayAndBack(() -> shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, answer));
	}

	/** Waits until the picture shown is one loaded from the server, not the local one. */
	private void awaitServerPicture(View image, Bitmap local) throws Exception {
		// The bitmap must be a different object from the locally shown one and 400 wide; with
		// local null, any 400-wide picture passes.
		StubServerRule.idleUntil(() -> shown(image) != null && shown(image) != local && shown(image).getWidth() == 400);
	}

	@Test
	public void myCarShowsTheBikeAndUploadsACameraPhotoThatTapsLarger() throws Exception {
		open("13800000001", R.id.tv_mycar);
		assertEquals("车牌号：苏A12345", text(R.id.tv_license_plate_number));
		assertEquals("车架号：YD2019000001", text(R.id.tv_vehicle_frame_NO));
		assertEquals("设备编号：860000000000001", text(R.id.tv_device_number));
		assertEquals("品牌：雅迪 DE3", text(R.id.tv_activation_time));
		// The first bike has no picture, so the picture row starts hidden.
		assertEquals(View.GONE, view(R.id.ll_car_picture).getVisibility());

		// header_right_tv toggles between edit mode and done; done triggers the upload.
		tap(R.id.header_right_tv);
		assertEquals("完成", text(R.id.header_right_tv));
		tap(R.id.tv_instant_upload);
		choosePicture(R.id.camera_phone); // then a photo instead of the picked picture
		tap(R.id.tv_update_car);
		// The camera photo is chosen after the gallery picture and replaces it.
		choosePicture(R.id.camera_camera);
		assertEquals(View.VISIBLE, view(R.id.ll_car_picture).getVisibility());
		Bitmap local = shown(view(R.id.iv_car_picture));
		tap(R.id.header_right_tv);
		awaitServerPicture(view(R.id.iv_car_picture), local);
		assertEquals("编辑", text(R.id.header_right_tv));

		// Tapping the picture starts PrictureMagnifyActivity; tapping the enlarged picture
		// finishes it.
		tap(R.id.iv_car_picture);
		Intent in = shadowOf(main).getNextStartedActivity();
		PrictureMagnifyActivity big = Robolectric.buildActivity(PrictureMagnifyActivity.class, in).setup().get();
		assertEquals(400, shown(big.findViewById(R.id.iv_picturemagnify)).getWidth());
		big.findViewById(R.id.iv_picturemagnify).performClick();
		assertTrue(big.isFinishing());
	}

	@Test
	public void aGalleryPictureIsUploadedAndShownFromTheServerNextTime() throws Exception {
		open("13800000002", R.id.tv_mycar);
		tap(R.id.header_right_tv);
		tap(R.id.tv_instant_upload);
		choosePicture(R.id.camera_phone);
		assertEquals(View.VISIBLE, view(R.id.ll_car_picture).getVisibility());
		Bitmap local = shown(view(R.id.iv_car_picture));
		tap(R.id.header_right_tv);
		awaitServerPicture(view(R.id.iv_car_picture), local);

		// Back on the menu and in again: the server's picture, enlarged from the server.
		tap(R.id.header_left_iv);
		tap(R.id.tv_mycar);
		assertEquals(View.VISIBLE, view(R.id.ll_car_picture).getVisibility());
		awaitServerPicture(view(R.id.iv_car_picture), null);
		tap(R.id.iv_car_picture);
		Intent in = shadowOf(main).getNextStartedActivity();
		// Opened from a picture loaded from the server, the intent carries flag "2", and the
		// enlarged view then loads from the server as well.
		assertEquals("2", in.getStringExtra("flag"));
		PrictureMagnifyActivity big = Robolectric.buildActivity(PrictureMagnifyActivity.class, in).setup().get();
		awaitServerPicture(big.findViewById(R.id.iv_picturemagnify), null);
	}

	@Test
	public void personalDataIsShownEditedWithThePickersSavedAndReloaded() throws Exception {
		open("13800000002", R.id.tv_personal_data);
		assertEquals("李娜", text(R.id.tv_name));
		assertEquals("13800000002", text(R.id.tv_phone));
		assertEquals("320106199007182345", text(R.id.tv_idNumber));
		assertEquals("江苏省 南京市 鼓楼区", text(R.id.tv_personal_province) + " " + text(R.id.tv_city) + " " + text(R.id.tv_district));
		assertEquals("北京西路66号", text(R.id.tv_added_detailed_information));
		assertEquals("客服热线：400-820-8000", text(R.id.tv_the_customer_service_number));

		// Pickers answer only in edit mode; a new province empties city and district.
		tap(R.id.tv_district);
		// Outside edit mode the district picker opens no dialog.
		assertNull(dialogWith(R.id.wl_district));
		tap(R.id.header_right_tv);
		view(R.id.header_right_tv).performClick(); // a quick second tap saves nothing
		// The quick second click is ignored; lastTap is set so the next tap waits its half second.
		lastTap = System.currentTimeMillis();
		StubServerRule.idle(1000);
		assertEquals("完成", text(R.id.header_right_tv));
		// No result dialog shows, so the ignored tap saved nothing.
		assertNull(dialogWith(R.id.dialog_title));
		// Each wheel is confirmed where it opens: re-choosing the province empties city and
		// district, and the later pickers refill them from their wheels, so only the district ends
		// up different.
		for (int picker : new int[] {R.id.tv_personal_province, R.id.tv_city, R.id.tv_district}) {
			tap(picker);
			dialogWith(R.id.negativeButton).findViewById(R.id.negativeButton).performClick();
		}
		assertEquals("江苏省 南京市 玄武区", text(R.id.tv_personal_province) + " " + text(R.id.tv_city) + " " + text(R.id.tv_district));

		EditText detail = (EditText) view(R.id.et_added_detailed_information);
		// An empty detail blocks saving with a toast and keeps edit mode.
		detail.setText("");
		tap(R.id.header_right_tv);
		assertEquals("请补充详细信息", ShadowToast.getTextOfLatestToast());
		assertEquals("完成", text(R.id.header_right_tv));
		detail.setText("中山路1号");
		tap(R.id.header_right_tv);
		assertEquals("操作成功", ((TextView) dialogWith(R.id.dialog_title).findViewById(R.id.dialog_title)).getText().toString());

		tap(R.id.header_left_iv);
		tap(R.id.tv_personal_data);
		assertEquals("玄武区", text(R.id.tv_district));
		assertEquals("中山路1号", text(R.id.tv_added_detailed_information));
	}

	/**
	 * Slipbutton keeps its state in a private field, read here by reflection.
	 */
	private static boolean on(View slip) throws Exception {
		Field checked = Slipbutton.class.getDeclaredField("checked");
		checked.setAccessible(true);
		return checked.getBoolean(slip);
	}

	@Test
	public void privacySwitchesShowTheServersFlagsAndEachToggleSendsAllThree() throws Exception {
		open("13800000002", R.id.tv_privacy_protection);
		assertFalse(on(view(R.id.sb_timely)));
		assertTrue(on(view(R.id.sb_anchor)));
		assertFalse(on(view(R.id.sb_track)));

		// A failed read that carries no flags leaves the switches as they were.
		((PrivacProtectionFragment) page()).onResponse(2008, new JSONObject("{\"flag\":1,\"msg\":\"系统繁忙\"}"));
		assertFalse(on(view(R.id.sb_timely)));
		assertTrue(on(view(R.id.sb_anchor)));

		// Toggling one switch sends all three; reopening the page reads them back from the server.
		tap(R.id.sb_track);
		tap(R.id.header_left_iv);
		tap(R.id.tv_privacy_protection);
		assertFalse(on(view(R.id.sb_timely)));
		assertTrue(on(view(R.id.sb_anchor)));
		assertTrue(on(view(R.id.sb_track)));
	}

	private void typePasswords(String old, String neu, String confirm) throws Exception {
		((EditText) view(R.id.et_oldPassword)).setText(old);
		((EditText) view(R.id.et_newPassword)).setText(neu);
		((EditText) view(R.id.et_confirmPassword)).setText(confirm);
		tap(R.id.tv_confirmUpdate);
	}

	@Test
	public void aChangedPasswordIsStoredOnTheServerAndInTheSavedLogin() throws Exception {
		open("13800000001", R.id.tv_changePassword);
		typePasswords("Abc12345", "Xyz98765", "Xyz98765");
		Dialog done = dialogWith(R.id.dialog_title);
		assertEquals("操作成功", ((TextView) done.findViewById(R.id.dialog_title)).getText().toString());
		// Confirming the success dialog returns to the menu, and the saved login now holds the new
		// password.
		done.findViewById(R.id.dialog_confirm).performClick();
		StubServerRule.idle(500);
		assertTrue(page() instanceof SettingsFragment);
		assertEquals("Xyz98765", SharedPreferenceService.getInstance(main).get("password", ""));

		// The old password no longer passes the server's check.
		tap(R.id.tv_changePassword);
		typePasswords("Abc12345", "Qwe12345", "Qwe12345");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePasswordScreenRefusesWhatItsRulesForbid() throws Exception {
		open("13800000001", R.id.tv_changePassword);
		// Each row gives the old, new and confirm entries and the expected toast; the last passes
		// the local checks and is refused by the server. No row may open the success dialog.
		String[][] cases = {
				{"", "Xyz98765", "Xyz98765", "旧密码不能为空"},
				{"Abc12345", "Xy9", "Xy9", "新密码不能小于6位"},
				{"Abc12345", "xyz98765", "xyz98765", "新密码必须包括大小写字母和数字，请重新输入"},
				{"Abc12345", "Abc12345", "Abc12345", "旧密码和新密码必须不一致"},
				{"Abc12345", "Xyz98765", "Xyz98766", "新密码和确认密码必须一致"},
				{"Abc99999", "Xyz98765", "Xyz98765", "原密码错误"}};
		for (String[] c : cases) {
			typePasswords(c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertNull(dialogWith(R.id.dialog_title));
		assertTrue(page() instanceof ChangePasswrdFragment);
	}

	/**
	 * Asserts a dial request and returns its tel: uri.
	 */
	private static String dialled(Activity activity) {
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		return dial.getData().toString();
	}

	@Test
	public void serviceCentreListsThePointsOfTheUsersAndAPickedDistrictAndDials() throws Exception {
		open("13800000001", R.id.tv_service_center);
		assertEquals("400-820-8000", text(R.id.tv_service_phone));
		assertEquals("周一至周日 9:00-18:00", text(R.id.tv_date));
		assertEquals("江苏省南京市玄武区", text(R.id.tv_service_province) + text(R.id.tv_service_city) + text(R.id.tv_service_district));
		tap(R.id.tv_dial);
		assertEquals("tel:400-820-8000", dialled(main));

		ListView list = (ListView) view(R.id.service_conter_listview);
		assertEquals(2, list.getCount());
		View row = list.getChildAt(1);
		assertEquals("珠江路服务网点", ((TextView) row.findViewById(R.id.tv_Commercial_shop_name)).getText().toString());
		// An item click expands that row's phone section.
		list.performItemClick(row, 1, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_phone).getVisibility());
		row.findViewById(R.id.btn_phone).performClick();
		assertEquals("tel:025-84405678", dialled(main));

		// 鼓楼区 is one step down the district wheel.
		tap(R.id.tv_service_district);
		Dialog dialog = dialogWith(R.id.wl_district);
		WheelView wheel = (WheelView) dialog.findViewById(R.id.wl_district);
		// The drag is 0.8 of TEXT_SIZE * 3 / 2, taken here as one entry's height, so the wheel
		// settles one entry down.
		WheelViewTest.drag(wheel, wheel.TEXT_SIZE * 3 / 2f * 0.8f);
		dialog.findViewById(R.id.negativeButton).performClick();
		StubServerRule.idle(1000);
		assertEquals("鼓楼区", text(R.id.tv_service_district));
		// Picking a district queries again, and the list shrinks to that district's one point.
		assertEquals(1, list.getCount());
		assertEquals("湖南路服务网点", ((TextView) list.getChildAt(0).findViewById(R.id.tv_Commercial_shop_name)).getText().toString());
	}

	@Test
	public void versionUpdatingShowsTheNewVersionAndItsUpdateDownloadsThePackage() throws Exception {
		open("13800000001", R.id.tv_version_updating);
		assertEquals("当前版本：V1.0版", text(R.id.tv_version));
		assertEquals("最新版本：1.1", text(R.id.tv_latest_version));
		assertEquals("新版本大小：2.6M", text(R.id.tv_version_size));
		assertEquals("更新内容：1. 优化实时定位；2. 修复已知问题", text(R.id.tv_no_umd));
		assertEquals(View.VISIBLE, view(R.id.tv_update).getVisibility());

		tap(R.id.tv_update);
		// Confirming the dialog starts UpdateService with the package's download URL.
		dialogWith(R.id.negativeButton).findViewById(R.id.negativeButton).performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		// Only the end is checked, since the URL's start comes from the server the rule runs.
		assertTrue(download.getStringExtra("Key_Down_Url").endsWith("/files/userapp-1.1.apk"));
	}

	@Test
	public void aboutUsTellsOfTheCompanyAndGoesBack() throws Exception {
		open("13800000001", R.id.tv_about_us);
		assertEquals("电动车防盗服务", text(R.id.tv_company));
		// Only the length is checked, not the profile's wording.
		assertTrue(text(R.id.tv_company_profilen).length() > 20);
		tap(R.id.header_left_iv);
		assertTrue(page() instanceof SettingsFragment);
	}

	@Test
	public void logoutClearsTheSessionAndSavedLoginAndReturnsToTheLoginScreen() throws Exception {
		main = server.startMain("13800000001", "100001");
		SharedPreferenceService prefs = SharedPreferenceService.getInstance(main);
		prefs.put("number", "13800000001");
		prefs.put("password", "Abc12345");
		prefs.put("autologin", true);
		main.findViewById(R.id.main_tab_settings).performClick();
		StubServerRule.idle(600);
		tap(R.id.tv_logout);

		assertTrue(main.isFinishing());
		assertTrue(Variable.GUEST_MODE);
		assertEquals("", Variable.USER_PHONE);
		// A removed key would return "x", so an empty result means number is stored as empty and
		// password is empty.
		assertEquals("", prefs.get("number", "x") + prefs.get("password", ""));
		assertFalse(prefs.get("autologin", true));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		StubServerRule.idle(1000);
		// With autologin off, the new login screen starts nothing on its own and shows an empty
		// name.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", ((TextView) login.findViewById(R.id.name)).getText().toString());
	}
}
