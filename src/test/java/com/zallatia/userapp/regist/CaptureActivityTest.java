package com.zallatia.userapp.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallatia.userapp.R;
import com.zallatia.userapp.StubServerRule;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.common.Variable;

import java.io.File;
import java.io.FileOutputStream;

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

/** The device-scan step of the registration wizard, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * FILE_PATH as it was before the test, put back in restore() because Variable's fields are
	 * static.
	 */
	private String mFilePath;

	/**
	 * Android hands a camera's file:// output to the media scanner before the camera starts. No
	 * scanner runs here: this one answers with the file itself, so the camera gets the file://
	 * output.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void photoFolder() {
		// Registering the provider under the media authority lets it answer the scan call made for
		// the camera's output.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		mFilePath = Variable.FILE_PATH;
		// Photos go under the temporary folder, which JUnit deletes after the test.
		Variable.FILE_PATH = folder.getRoot() + "/photo/";
		// External storage is reported mounted so it counts as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void restore() {
		Variable.FILE_PATH = mFilePath;
	}

	/** Opens the step as RegistIdCardActivity does, with the bean of the wizard so far. */
	private static CaptureActivity open() {
		RegistBean bean = new RegistBean();
		// The login id must survive into the bean handed on to the next step.
		bean.setLoginId("13900000009");
		bean.setIdPhotoPath("/sdcard/idcard.jpg");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
		in.putExtra("mRegistBean", bean);
		return Robolectric.buildActivity(CaptureActivity.class, in).setup().get();
	}

	/** The camera's part: writes a picture (a QR code of text, or a blank one) where asked. */
	static void photograph(Activity activity, String text) throws Exception {
		// Takes the camera request off the queue; it must be the image-capture action started for
		// a result.
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A 600 by 600 white picture with the 400-pixel code at offset 100 leaves a 100-pixel
		// white margin on every side, the quiet zone a QR reader expects; with null text the
		// picture stays blank.
		Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
			for (int x = 0; x < 400; x++) {
				for (int y = 0; y < 400; y++) {
					if (code.get(x, y)) {
						picture.setPixel(100 + x, 100 + y, Color.BLACK);
					}
				}
			}
		}
		// The activity chose the output file through EXTRA_OUTPUT, and the picture is written
		// there as a JPEG at quality 90.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data, so the activity has to read the file it asked for.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** Shows the number read and confirms it. */
	static void confirm(String shown) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The decoded text must appear unchanged in the dialog.
		assertEquals(shown, ((TextView) dialog.findViewById(R.id.devicenum)).getText().toString());
		dialog.findViewById(R.id.confirm_zxing).performClick();
	}

	@Test
	public void aFreeDeviceIsReadCheckedAndHandedOnToTheBrandStep() throws Exception {
		final CaptureActivity activity = open();
		photograph(activity, "860000000000009");
		confirm("860000000000009");

		// The activity finishes only after handing on to the brand step, so waiting for finishing
		// also waits for the server's answer.
		StubServerRule.idleUntil(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegistCarBandActivity.class.getName(), next.getComponent().getClassName());
		// The bean handed on gains the scanned number as its sim id and keeps the login id.
		RegistBean bean = (RegistBean) next.getSerializableExtra("mRegistBean");
		assertEquals("860000000000009", bean.getSimId());
		assertEquals("13900000009", bean.getLoginId());
	}

	@Test
	public void anUnreadablePictureOrABoundDeviceScansAgainAndHandsNothingOn() throws Exception {
		CaptureActivity activity = open();
		photograph(activity, null);
		// An unreadable picture toasts without any idling, and the camera is started again; the
		// next photograph takes that new request.
		assertEquals("未识别到设备二维码，请重新拍摄", ShadowToast.getTextOfLatestToast());

		photograph(activity, "860000000000001");
		confirm("860000000000001");
		// The stub reports this device as already bound, shown by this toast.
		StubServerRule.idleUntil(() -> "该设备已被绑定".equals(ShadowToast.getTextOfLatestToast()));
		// The latest start is the camera again, not the brand step.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
				shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(activity.isFinishing());
	}
}
