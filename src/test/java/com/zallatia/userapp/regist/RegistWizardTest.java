/*
 * Drives the registration wizard step by step against the stub server. Each step is an activity
 * built with open(), either from the intent the previous step started (next) or directly with a
 * RegistBean prepared as earlier steps would fill it (phoneStep, idStep). Every screen opened is
 * kept in mScreens so the end of the wizard can check they all finish. The camera, gallery and QR
 * reading are played by the test, partly through CaptureActivityTest's helpers. post() calls the
 * stub's endpoints directly to send a code and to read back what registration stored.
 */
package com.zallatia.userapp.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zallatia.userapp.R;
import com.zallatia.userapp.StubServerRule;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.login.LoginActivity;
import com.zallatia.userapp.wheelview.WheelView;
import com.zallatia.userapp.wheelview.WheelViewTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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

/** The registration wizard from the name to the password, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistWizardTest {

	/**
	 * The number every test registers; the stub texts its codes to it and stores the user and bike
	 * under it.
	 */
	private static final String PHONE = "13900000011";
	/**
	 * An ID number the ID step accepts; the refusal tests drop or change its last character.
	 */
	private static final String ID = "320106199003071234";

	@Rule
	public StubServerRule server = new StubServerRule();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String mFilePath;
	/**
	 * Every activity open() built, in order; finish() and the back test check their finishing
	 * state.
	 */
	private final List<Activity> mScreens = new ArrayList<>();

	@Before
	public void photoFolder() {
		// Same media provider and photo folder set-up as CaptureActivityTest, since the ID card
		// and bike photo steps use the camera too.
		Robolectric.setupContentProvider(CaptureActivityTest.MediaScanner.class, MediaStore.AUTHORITY);
		mFilePath = Variable.FILE_PATH;
		Variable.FILE_PATH = folder.getRoot() + "/photo/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void restore() {
		Variable.FILE_PATH = mFilePath;
	}

	/** The bean RegistPhoneActivity.gotoNext hands on: the number and the code texted to it. */
	private RegistBean phoneStep() throws Exception {
		// The code request goes straight to the stub, so lastCodeSentTo has a code for PHONE to
		// put in the bean.
		post("getVerifyCode", "loginId=" + PHONE + "&type=0");
		RegistBean bean = new RegistBean();
		bean.setLoginId(PHONE);
		bean.setVerifyCode(server.server.lastCodeSentTo(PHONE));
		return bean;
	}

	/** The bean as the ID number step hands it on. */
	private RegistBean idStep() throws Exception {
		RegistBean bean = phoneStep();
		bean.setName("李四");
		bean.setProvince("江苏省");
		bean.setCity("南京市");
		bean.setDistrct("鼓楼区");
		bean.setDetailAdress("湖南路8号");
		bean.setIdcardNum(ID);
		return bean;
	}

	private <T extends Activity> T open(Class<T> cls, Intent in) {
		T a = Robolectric.buildActivity(cls, in).setup().get();
		mScreens.add(a);
		return a;
	}

	private <T extends Activity> T open(Class<T> cls, RegistBean bean) {
		// Every step built this way gets the same extras: the bean plus a province and a city.
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("mRegistBean", bean)
				.putExtra("province", "江苏省").putExtra("city", "南京市"));
	}

	/** The step the last one started (once the server has answered), created as Android would. */
	private <T extends Activity> T next(Class<T> cls) throws Exception {
		// Peeks without taking, and waits until the head of the application's queue is an explicit
		// intent for cls; a camera or gallery intent has no component and keeps the condition
		// false.
		StubServerRule.idleUntil(() -> {
			Intent in = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return in != null && in.getComponent() != null && cls.getName().equals(in.getComponent().getClassName());
		});
		// Only then is the intent taken off the queue and the step built from it, extras included.
		return open(cls, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A tap as a user makes it, on an enabled view. */
	private static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick calls the listener even on a disabled view, so this assert stands in for a
		// user who could not tap it.
		assertTrue(v.isEnabled());
		v.performClick();
		// Idling runs whatever the click posted to the main thread before the test looks at the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Drags a wheel by whole items (negative: towards earlier ones). */
	private static void turn(Activity a, int id, int items) {
		WheelView wheel = (WheelView) a.findViewById(id);
		// One item is taken as TEXT_SIZE*3/2 pixels with integer division: if TEXT_SIZE were 25,
		// one item back would drag -37.
		WheelViewTest.drag(wheel, wheel.TEXT_SIZE * 3 / 2 * items);
	}

	/** Taps the photo and picks where it comes from. */
	private static void choose(Activity a, int button) {
		tap(a, R.id.photoup);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// Picking a source must close the dialog.
		assertFalse(dialog.isShowing());
	}

	/** The gallery's part: hands back a picture kept there. */
	private void gallery(Activity a) throws Exception {
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture()))));
	}

	/** The camera's part when the user backs out of it. */
	private static void cancelCamera(Activity a) {
		// getNextStartedActivity also takes the camera request off the queue, so later checks see
		// only newer starts.
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
	}

	private String picture() throws Exception {
		// A plain gray 300 by 200 JPEG in the temporary folder, with no code in it to decode.
		File f = folder.newFile();
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GRAY);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getPath();
	}

	/** From the ID photo to the brand step: the device's QR code read and checked. */
	private RegistCarBandActivity device(RegistIdCardActivity idCard, String simId) throws Exception {
		// Next on the ID card step leads to the capture step only once an ID photo is set.
		tap(idCard, R.id.next);
		CaptureActivity capture = next(CaptureActivity.class);
		CaptureActivityTest.photograph(capture, simId);
		CaptureActivityTest.confirm(simId);
		return next(RegistCarBandActivity.class);
	}

	/** From the bike photo to the end: a month a year back, the frame number, the password. */
	private RegistPswActivity finish(RegisteBicyclePicActivity bike, String frameId) throws Exception {
		tap(bike, R.id.next);
		TimeRegistActivity time = next(TimeRegistActivity.class);
		// One item back on the year wheel makes the purchase time a year earlier, which the first
		// test checks in the bean.
		turn(time, R.id.year, -1);
		tap(time, R.id.next);
		RegistFrameNumberActivity frame = next(RegistFrameNumberActivity.class);
		// The frame step's next stays disabled until a frame number is typed.
		assertFalse(frame.findViewById(R.id.next).isEnabled());
		type(frame, R.id.framnum_edittext, frameId);
		tap(frame, R.id.next);
		RegistPswActivity psw = next(RegistPswActivity.class);
		type(psw, R.id.setpsw_edittext, "Abc12345");
		type(psw, R.id.surepsw_edittext, "Abc12345");
		tap(psw, R.id.next);
		// The success toast comes after the server answers, and by then every screen of the
		// wizard, the capture step included, must be finishing.
		StubServerRule.idleUntil(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		for (Activity a : mScreens) {
			assertTrue(a.getClass().getSimpleName(), a.isFinishing());
		}
		return psw;
	}

	private JSONObject post(String action, String form) throws Exception {
		// setDoOutput makes this a POST; the form is sent as given, without URL encoding, so its
		// values must not need escaping.
		HttpURLConnection c = (HttpURLConnection) new URL(server.server.homePage() + action + ".do").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private JSONObject bikeOnServer() throws Exception {
		// The first bike the stub lists for PHONE.
		return post("getEbicycleInfo", "loginId=" + PHONE).getJSONArray("bicycleLists").getJSONObject(0);
	}

	@Test
	public void aNewUserGoesThroughEveryStepIsRegisteredAndSignsIn() throws Exception {
		// Starts at the name step with the bean the phone step would hand on; province and city
		// keep their first choices and only the district wheel is turned.
		RegistNameActivity name = open(RegistNameActivity.class, phoneStep());
		type(name, R.id.nameverify_edittext, "张三");
		tap(name, R.id.next);
		RegistProvinceActivity province = next(RegistProvinceActivity.class);
		tap(province, R.id.next);
		RegistCitiesActivity city = next(RegistCitiesActivity.class);
		tap(city, R.id.next);
		RegistDistrictActivity district = next(RegistDistrictActivity.class);
		turn(district, R.id.district, -1);
		tap(district, R.id.next);
		RegistAddressActivity address = next(RegistAddressActivity.class);
		type(address, R.id.adresverify_edittext, "中山路1号");
		tap(address, R.id.next);
		RegistIDCodeActivity idCode = next(RegistIDCodeActivity.class);
		type(idCode, R.id.shenfenverify_edittext, ID);
		tap(idCode, R.id.next1);
		RegistIdCardActivity idCard = next(RegistIdCardActivity.class);
		choose(idCard, R.id.camera_camera);
		// The ID photo may be blank; only the device photo has to hold a QR code.
		CaptureActivityTest.photograph(idCard, null);
		RegistCarBandActivity band = device(idCard, "860000000000010");
		GridView grid = (GridView) band.findViewById(R.id.cargrid);
		// Item 1 of the brand grid is the brand the band field then shows.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("爱玛", text(band, R.id.band));
		tap(band, R.id.next);
		RegisteBicyclePicActivity bike = next(RegisteBicyclePicActivity.class);
		choose(bike, R.id.camera_phone);
		gallery(bike);
		// With a photo chosen the bike step's button reads 下一步; without one it reads 跳过, as the
		// next test shows.
		assertEquals("下一步", text(bike, R.id.next));
		RegistPswActivity psw = finish(bike, "FJ2015001");

		Calendar now = Calendar.getInstance();
		RegistBean bean = (RegistBean) psw.getIntent().getSerializableExtra("mRegistBean");
		// Last year and the current month, formatted %d-%02d, so month 3 becomes 03.
		assertEquals(String.format("%d-%02d", now.get(Calendar.YEAR) - 1, now.get(Calendar.MONTH) + 1), bean.getBuyTime());
		JSONObject user = post("getUserInfo", "loginId=" + PHONE);
		// The district expected is the one the turned wheel selected, stored with the rest of the
		// user's details.
		assertEquals("张三 " + ID + " 江苏省 南京市 建邺区 中山路1号", user.getString("cusName") + " " + user.getString("idCard")
				+ " " + user.getString("province") + " " + user.getString("city") + " " + user.getString("district")
				+ " " + user.getString("detailAdress"));
		JSONObject car = bikeOnServer();
		assertEquals("爱玛 FJ2015001 860000000000010", car.getString("brand") + " " + car.getString("frameId") + " "
				+ car.getString("simId"));
		// The uploaded bike photo is stored under a name starting ebicycle_.
		assertTrue(car.getString("picUrl").startsWith("ebicycle_"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.name, PHONE);
		type(login, R.id.password, "Abc12345");
		type(login, R.id.et_code, Variable.CODE);
		tap(login, R.id.login);
		StubServerRule.idleUntil(() -> login.isFinishing());
		// Logging in as the new user sets USER_BID, which must be the bid of the bike just
		// registered.
		assertEquals(car.getString("bid"), Variable.USER_BID);
	}

	@Test
	public void aGalleryIdPhotoAndATypedBrandRegisterWithTheBikePhotoSkipped() throws Exception {
		RegistIdCardActivity idCard = open(RegistIdCardActivity.class, idStep());
		choose(idCard, R.id.camera_camera);
		cancelCamera(idCard);
		// Backing out of the camera leaves no ID photo, so next starts nothing and the step stays.
		tap(idCard, R.id.next); // no photo yet: the step stays
		assertNull(shadowOf(idCard).getNextStartedActivity());
		choose(idCard, R.id.camera_phone);
		gallery(idCard);
		RegistCarBandActivity band = device(idCard, "860000000000009");
		type(band, R.id.band, "绿佳");
		tap(band, R.id.next);
		RegisteBicyclePicActivity bike = next(RegisteBicyclePicActivity.class);
		for (File done : new File(Variable.FILE_PATH).listFiles()) {
			done.delete(); // the device's photo, which a photo named in the same second would reuse
		}
		choose(bike, R.id.camera_camera);
		cancelCamera(bike);
		// With no bike photo the button offers to skip, and finish() goes on without one.
		assertEquals("跳过", text(bike, R.id.next));
		finish(bike, "LJ001");

		JSONObject car = bikeOnServer();
		assertEquals("绿佳 860000000000009", car.getString("brand") + " " + car.getString("simId"));
		// A skipped photo is stored as an empty picUrl.
		assertEquals("", car.getString("picUrl"));
	}

	@Test
	public void backClosesOneStepAndTheHeadersCancelEveryStep() throws Exception {
		RegistBean bean = idStep();
		bean.setIdPhotoPath(picture());
		// All thirteen steps are opened in wizard order on the same bean, stacked as in a real
		// run.
		Class<?>[] steps = { RegistNameActivity.class, RegistProvinceActivity.class, RegistCitiesActivity.class,
				RegistDistrictActivity.class, RegistAddressActivity.class, RegistIDCodeActivity.class,
				RegistIdCardActivity.class, RegistCarBandActivity.class, RegistCarActivity.class, RegisteBicyclePicActivity.class,
				TimeRegistActivity.class, RegistFrameNumberActivity.class, RegistPswActivity.class };
		for (Class<?> step : steps) {
			open(step.asSubclass(Activity.class), bean);
		}
		// From the top down, each back finishes only its own screen and leaves the one below; the
		// loop stops above index 0, so the name step stays open.
		for (int i = mScreens.size() - 1; i > 0; i--) {
			Activity top = mScreens.get(i);
			// The ID number step's back button has its own id, back1.
			tap(top, top instanceof RegistIDCodeActivity ? R.id.back1 : R.id.back);
			assertTrue(top.isFinishing());
			assertFalse(mScreens.get(i - 1).isFinishing());
		}
		CaptureActivity capture = open(CaptureActivity.class, bean);
		// The capture step's back closes the whole wizard, itself and the never-backed name step
		// included.
		tap(capture, R.id.regist_back_layout);
		for (Activity a : mScreens) {
			assertTrue(a.isFinishing());
		}
	}

	/** Taps next and finds the message shown and no step started. */
	private static void refused(Activity a, int next, String message) {
		tap(a, next);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// Peeking leaves the queue untouched, so null means no step was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void eachStepKeepsTheUserUntilItsInputPasses() throws Exception {
		RegistBean bean = phoneStep();
		// These refused steps keep next enabled and toast, unlike the frame step below, which
		// disables next.
		refused(open(RegistNameActivity.class, bean), R.id.next, "姓名不能为空");
		refused(open(RegistAddressActivity.class, bean), R.id.next, "地址不能为空");
		RegistIDCodeActivity id = open(RegistIDCodeActivity.class, bean);
		refused(id, R.id.next1, "身份证号不能为空");
		// Seventeen characters, one short, is refused on the screen itself.
		type(id, R.id.shenfenverify_edittext, "32010619900307123");
		refused(id, R.id.next1, "身份证号不正确");
		// Right length with the last character changed passes the screen but fails the check once
		// the server has answered.
		type(id, R.id.shenfenverify_edittext, "320106199003071235");
		tap(id, R.id.next1);
		StubServerRule.idleUntil(() -> "身份证号验证失败".equals(ShadowToast.getTextOfLatestToast()));
		// Without an ID photo, next starts nothing.
		tap(open(RegistIdCardActivity.class, bean), R.id.next);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		refused(open(RegistCarBandActivity.class, bean), R.id.next, "车辆品牌不能为空");
		RegistFrameNumberActivity frame = open(RegistFrameNumberActivity.class, bean);
		// Blank input counts as empty, so next stays disabled.
		type(frame, R.id.framnum_edittext, "  ");
		assertFalse(frame.findViewById(R.id.next).isEnabled());
		refused(open(RegistPswActivity.class, bean), R.id.next, "密码填写不正确");
	}

	@Test
	public void thePasswordIsSixToTwelveMixedCaseLettersAndDigitsTypedTwiceAlike() throws Exception {
		RegistPswActivity psw = open(RegistPswActivity.class, phoneStep());
		// Columns are the first field, the second field, the message under the first and the
		// message under the second; e.g. {"", "Abc123"} shows 密码不能为空 and the mismatch.
		String[][] cases = {
				{ "Abc12", "Abc12", "密码不能少于6位,大于12位", "密码不能少于6位,大于12位" },
				{ "Abcdef1234567", "", "密码不能少于6位,大于12位", "密码不能少于6位,大于12位" },
				{ "abc123", "ABC123", "密码必须包括大小写字母和数字，请重新输入", "密码必须包括大小写字母和数字，请重新输入" },
				{ "Abc123", "Abc124", "", "两次输入的密码不一致" },
				{ "", "Abc123", "密码不能为空", "两次输入的密码不一致" },
				{ "Abc123", "Abc123", "", "" } };
		for (String[] c : cases) {
			type(psw, R.id.setpsw_edittext, c[0]);
			type(psw, R.id.surepsw_edittext, c[1]);
			assertEquals(c[2], text(psw, R.id.wsetpsw_text));
			assertEquals(c[3], text(psw, R.id.wsurepsw_text));
			// Next is enabled exactly when the message under the second field is empty.
			assertEquals(c[3].isEmpty(), psw.findViewById(R.id.next).isEnabled());
		}
	}

	@Test
	public void aFailedUploadStopsTheChainAndTheNextTryRegisters() throws Exception {
		RegistBean bean = idStep();
		// Every field of the bean is filled, so the password step is the last step before the
		// upload.
		bean.setIdPhotoPath(picture());
		bean.setSimId("860000000000009");
		bean.setBrand("雅迪");
		bean.setBuyTime("2015-06");
		bean.setFrameId("YD001");
		RegistPswActivity psw = open(RegistPswActivity.class, bean);
		type(psw, R.id.setpsw_edittext, "Abc12345");
		type(psw, R.id.surepsw_edittext, "Abc12345");
		String home = Variable.HOME_PAGE;
		// Nothing listens on port 1 of localhost, so the connection fails; the address is restored
		// right after the tap, so only requests built during the tap use it and the retry reaches
		// the stub.
		Variable.HOME_PAGE = "http://127.0.0.1:1/app/";
		tap(psw, R.id.next);
		Variable.HOME_PAGE = home;
		StubServerRule.idleUntil(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
		// Another second of idling shows the chain stopped: nothing replaces the failure toast or
		// finishes the screen.
		StubServerRule.idle(1000);
		assertFalse(psw.isFinishing());
		assertEquals("注册失败", ShadowToast.getTextOfLatestToast());

		// The same screen retries with the stub's address and completes the registration.
		tap(psw, R.id.next);
		StubServerRule.idleUntil(() -> psw.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
	}
}
