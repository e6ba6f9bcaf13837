/*
 * Shows the user's electric bicycle details and lets the user replace its photo. On view creation
 * the code fixes a camera target file and requests vehicle info keyed by the user's phone, and
 * onResponse fills the labels from the first entry of bicycleLists and either loads the server
 * picture or shows the upload prompt. The header's right button toggles between an edit label and
 * a complete label; in edit mode an upload button opens a bottom dialog that starts the gallery
 * picker or the camera, and onActivityResult shows the result and stores its path in mPhotoName.
 * Leaving edit mode while a photo is on screen uploads mPhotoName as multipart, and a successful
 * upload re-requests the vehicle info.
 */
package com.zallatia.userapp.settings;

import com.zallatia.userapp.common.Constant;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.base.library.log.Logger;
import com.base.library.utils.HandlerImage;
import com.base.library.utils.Utils;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.bean.EbicycleInfo;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.http.HttpLoader;
import com.zallatia.userapp.http.MultipartEntity;
import com.zallatia.userapp.utils.ClientUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCarFragment extends BaseFragment {

	private ImageView header_left_iv;
	private TextView tv_instant_upload, header_center_tv, header_right_tv,
			tv_activation_time, tv_license_plate_number, tv_vehicle_frame_NO,
			tv_device_number;
	private ImageView iv_car_picture;
	private LinearLayout ll_car_picture, ll_car_Instant_upload;
	private TextView tv_update_car;
	/**
	 * Set only by a successful REQUEST_CAR response and null before then; the header-right and
	 * picture handlers treat null as having no server picture.
	 */
	private EbicycleInfo ebicycle;
	/**
	 * The two request codes let onActivityResult tell a gallery pick from a camera capture.
	 */
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 3;
	private static final int PHOTO_CAPTURE = 17;
	/**
	 * Holds the full path of the photo to show and upload: it starts equal to mCameraName and is
	 * replaced by a gallery path or reset to mCameraName after a capture.
	 */
	private String mPhotoName; // 插入摄像头拍摄的照片返回之后的图片名称
	private String mPhotoPath; // 文件夹保存路径
	private String mCameraName; // the file the camera writes to
	private LinearLayout mMyCar;
	/**
	 * Set true by a gallery pick or a decodable capture and never reset here, so from then on the
	 * magnify screen gets the local path.
	 */
	private boolean mLocalPhotoChosen=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mInflater and mContentView are inherited fields; initViews must run before initData and
		// setListener because both use the views it looks up.
		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.fragment_car, null);
		initViews();
		initData();
		setListener();
		return mContentView;
	}

	@Override
	protected void initViews() {
		tv_license_plate_number = (TextView) mContentView
				.findViewById(R.id.tv_license_plate_number);
		tv_vehicle_frame_NO = (TextView) mContentView
				.findViewById(R.id.tv_vehicle_frame_NO);
		tv_activation_time = (TextView) mContentView
				.findViewById(R.id.tv_activation_time);
		tv_device_number = (TextView) mContentView
				.findViewById(R.id.tv_device_number);
		ll_car_picture = (LinearLayout) mContentView
				.findViewById(R.id.ll_car_picture);
		ll_car_Instant_upload = (LinearLayout) mContentView
				.findViewById(R.id.ll_car_Instant_upload);
		iv_car_picture = (ImageView) mContentView
				.findViewById(R.id.iv_car_picture);
		header_center_tv = (TextView) mContentView
				.findViewById(R.id.header_center_tv);
		header_right_tv = (TextView) mContentView
				.findViewById(R.id.header_right_tv);
		header_left_iv = (ImageView) mContentView
				.findViewById(R.id.header_left_iv);
		tv_instant_upload = (TextView) mContentView
				.findViewById(R.id.tv_instant_upload);
		tv_update_car = (TextView) mContentView.findViewById(R.id.tv_update_car);

		mMyCar = (LinearLayout) mContentView.findViewById(R.id.ll_mycar);
	}

	@Override
	protected void setListener() {
		// One listener instance serves all of these views and dispatches on the view id.
		Click click = new Click();
		tv_instant_upload.setOnClickListener(click);
		header_left_iv.setOnClickListener(click);
		tv_update_car.setOnClickListener(click);
		header_right_tv.setOnClickListener(click);
		mMyCar.setOnClickListener(click);
		iv_car_picture.setOnClickListener(click);
	}

	@Override
	protected boolean onBackPressed() {
		// Edit mode is detected only by the right header text equalling the complete string;
		// returns true after leaving edit mode, and false when not editing.
		if (mContext.getResources().getString(R.string.complete)
				.equals(header_right_tv.getText())) {
			tv_instant_upload.setVisibility(View.INVISIBLE);
			header_right_tv.setText(R.string.compile);
			tv_update_car.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override
	protected void initData() {
		header_center_tv.setText(R.string.my_car);
		// The compile label marks the non-editing state that the click handlers compare against.
		header_right_tv.setText(R.string.compile);
		header_left_iv.setVisibility(View.VISIBLE);
		header_center_tv.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.car, 0, 0, 0);
		// The brand label shows only its prefix until the vehicle response fills in a value.
		tv_activation_time.setText(Utils.getResouceStr(mContext,
				R.string.carband));
		ll_car_picture.setVisibility(View.GONE);
		ll_car_Instant_upload.setVisibility(View.VISIBLE);
		tv_update_car.setVisibility(View.GONE);
		tv_instant_upload.setVisibility(View.INVISIBLE);
		// The folder cameraPhoto creates if it does not exist yet.
		mPhotoPath = Variable.FILE_PATH;
		// Full file path, not just a name: FILE_PATH plus a 15-character "yyyyMMdd_HHmmss" stamp
		// plus ".jpg". It is fixed once per view creation, so every camera capture in this view
		// writes to the same file, never to a picked gallery file.
		mCameraName = mPhotoName = Variable.FILE_PATH
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
				+ ".jpg";
		// Runs on every view creation, so each return to this screen reloads the vehicle data.
		VehicleInformation();
	}

	/**
	 * 获取车辆信息
	 */
	private void VehicleInformation() {
		// The reply comes back through request() to onResponse under the REQUEST_CAR key.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		request("getEbicycleInfo", params, Constant.REQUEST_CAR);
	}

	/**
	 * 上传图片
	 */
	private void uploadEbicyclePic(String bid) {
		// The picture is read from mPhotoName and downscaled by getSmallBitmap before being turned
		// into bytes, so the file must still exist at upload time.
		MultipartEntity multipartEntity = new MultipartEntity();
		// 图片路径
		Logger.e("mPhotoName----------------"+mPhotoName);
		multipartEntity.addBinaryPart("ebicyclePic",
				ClientUtils.Bitmap2Bytes(HandlerImage.getSmallBitmap(mPhotoName)));
		multipartEntity.addStringPart("loginId", Variable.USER_PHONE);
		multipartEntity.addStringPart("bid", String.valueOf(bid));
		// The reply is handled in onResponse under UPLOAD_EBICYCLEPIC_REQUEST.
		upLoadRequest("uploadEbicyclePic", multipartEntity, Constant.UPLOAD_EBICYCLEPIC_REQUEST);
	}

	@Override
	public void onResponse(int key, JSONObject response) {
		super.onResponse(key, response);
		switch (key) {
		case Constant.REQUEST_CAR: {
			try {
				if (ClientUtils.isSuccessful(response)) {
					String brand, bid, plateNum, frameId, simId, color, brandType, 
					pictureUrl, status;
					JSONArray bicycleLists = response.getJSONArray("bicycleLists");
					JSONObject jo;
					if (bicycleLists != null) {
						// Only the first bicycle is used; an empty array makes getJSONObject(0)
						// throw JSONException, caught below, leaving every label at its
						// placeholder.
						jo = bicycleLists.getJSONObject(0);
						brand = ClientUtils.getStringFromJsonObject(jo, "brand");
						bid = ClientUtils.getStringFromJsonObject(jo, "bid");
						plateNum = ClientUtils.getStringFromJsonObject(jo,
								"plateNum");
						frameId = ClientUtils.getStringFromJsonObject(jo,
								"frameId");
						simId = ClientUtils.getStringFromJsonObject(jo, "simId");
						color = ClientUtils.getStringFromJsonObject(jo, "color");
						brandType = ClientUtils.getStringFromJsonObject(jo,
								"brandType");
						pictureUrl = ClientUtils.getStringFromJsonObject(jo,
								"picUrl");
						status = ClientUtils.getStringFromJsonObject(jo,
								"status");

						// Cached so the click handlers can tell whether a server picture exists.
						ebicycle = new EbicycleInfo(brand, bid, plateNum,
								frameId, simId, color, brandType, pictureUrl,
								status);
						// Each label is its resource prefix followed by the value, for example the
						// plate prefix plus "A12345", or the prefix alone when the value is empty.
						if (!ClientUtils.isEmpty(plateNum)) {// 车牌号
							tv_license_plate_number.setText(Utils
									.getResouceStr(mContext,
											R.string.license_plate_number)
									+ plateNum);
						} else {
							tv_license_plate_number.setText(Utils
									.getResouceStr(mContext,
											R.string.license_plate_number));
						}
						if (!ClientUtils.isEmpty(frameId)) {// 车架号
							tv_vehicle_frame_NO.setText(Utils.getResouceStr(
									mContext, R.string.vehicle_frame_NO)
									+ frameId);
						} else {
							tv_vehicle_frame_NO.setText(Utils.getResouceStr(
									mContext, R.string.vehicle_frame_NO));
						}
						if (!ClientUtils.isEmpty(simId)) {// 车辆设备编号
							tv_device_number.setText(Utils.getResouceStr(
									mContext, R.string.device_number) + simId);
						} else {
							tv_device_number.setText(Utils.getResouceStr(
									mContext, R.string.device_number));
						}
						if (!ClientUtils.isEmpty(brand)) {// 品牌
							tv_activation_time.setText(Utils.getResouceStr(
									mContext, R.string.carband) + brand);
						} else {
							tv_activation_time.setText(Utils.getResouceStr(
									mContext, R.string.carband));
						}
						// The literal text "null" is treated the same as an empty URL, meaning no
						// picture.
						if (!ClientUtils.isEmpty(pictureUrl) && !"null".equals(pictureUrl)) {
							ll_car_picture.setVisibility(View.VISIBLE);
							ll_car_Instant_upload.setVisibility(View.GONE);
							tv_update_car.setVisibility(View.GONE);
							// The listener shows car_default while loading and on error; the
							// request URL is IMAGE_PATH joined with the relative picUrl.
							ImageLoader.ImageListener il = ImageLoader
									.getImageListener(iv_car_picture,
											R.drawable.car_default,
											R.drawable.car_default);
							// 已有图片
							HttpLoader.getInstance().getImage(
									Variable.IMAGE_PATH + pictureUrl, il);
						} else {
							// 没有图片
							ll_car_picture.setVisibility(View.GONE);
							// No server picture: the upload prompt is shown again and both edit
							// buttons are hidden until edit mode is entered.
							ll_car_Instant_upload.setVisibility(View.VISIBLE);
							tv_update_car.setVisibility(View.GONE);
							tv_instant_upload.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					// getString throws if the server sent no msg; the catch below then skips the
					// log line too.
					ClientUtils
							.showToast(mContext, response.getString("msg"));
				}
				Log.i(TAG, "key:" + key + "," + response.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		}
		case Constant.UPLOAD_EBICYCLEPIC_REQUEST: {
			try {
				if (ClientUtils.isSuccessful(response)) {
					if (response.has("msg")) {
						ClientUtils.getStringFromJsonObject(response, "msg");
					}
					// Refreshing reloads ebicycle so its picture URL is now set, which moves later
					// header taps to the server-picture branch.
					VehicleInformation();
					// If edit mode was entered again while the upload was running, it is left
					// here.
					if (mContext.getResources().getString(R.string.complete)
							.equals(header_right_tv.getText())) {
						tv_instant_upload.setVisibility(View.INVISIBLE);
						header_right_tv.setText(R.string.compile);
						tv_update_car.setVisibility(View.GONE);
					}
				} else {
					ClientUtils
							.showToast(mContext, response.getString("msg"));
				}
				Log.i(TAG, "key:" + key + "," + response.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		}
	}

	@Override
	public void onErrorResponse(int key, VolleyError error) {
		super.onErrorResponse(key, error);
		switch (key) {
		case Constant.REQUEST_CAR: {
			// A failed vehicle request is only logged; the labels keep their placeholders.
			if (error == null || TextUtils.isEmpty(error.getMessage())) {
				Logger.d(TAG, "error");
				return;
			}
			Logger.d(TAG, error.getMessage());
			break;
		}
		case Constant.UPLOAD_EBICYCLEPIC_REQUEST: {
			// The toast is shown before the null check, so it appears even when the error has no
			// message.
			ClientUtils.showToast(mContext, "上传图片失败");
			if (error == null || TextUtils.isEmpty(error.getMessage())) {
				Logger.d(TAG, "error");
				return;
			}
			Logger.d(TAG, error.getMessage());
			break;
		}
		}
	}

	private class Click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Back arrow: leaves edit mode if it is on, otherwise closes the screen.
			case R.id.header_left_iv:
				if (mContext.getResources().getString(R.string.complete)
						.equals(header_right_tv.getText())) {
					tv_instant_upload.setVisibility(View.INVISIBLE);
					header_right_tv.setText(R.string.compile);
					tv_update_car.setVisibility(View.GONE);
				} else {
					finish();
				}
				break;
			case R.id.tv_update_car:
			// Both buttons open the same photo source chooser.
			case R.id.tv_instant_upload:
				showCustomAlertDialog();
				break;
			case R.id.header_right_tv:
				try {// 编译和完成的控制
					// A fast second tap is ignored so the edit state does not flip twice.
					if (ClientUtils.isFastDoubleClick()) {
						break;
					}
					// No vehicle loaded or no server picture. If the upload prompt is still
					// visible, no local photo has been shown yet, so the tap only toggles the
					// upload button. Otherwise a local photo is on screen, and leaving edit mode
					// uploads it.
					if (ebicycle == null || ClientUtils.isEmpty(ebicycle.getPictureUrl()) || "null".equals(ebicycle.getPictureUrl())) {
						if (ll_car_Instant_upload.getVisibility() != View.GONE) {
							tv_update_car.setVisibility(View.GONE);
							if (mContext.getResources()
									.getString(R.string.compile)
									.equals(header_right_tv.getText()
											.toString())) {
								header_right_tv.setText(R.string.complete);
								tv_instant_upload
										.setVisibility(View.VISIBLE);
							} else {
								tv_instant_upload
										.setVisibility(View.INVISIBLE);
								header_right_tv.setText(R.string.compile);
							}
						} else {

							// Example with no server picture: a tap on compile sets complete and
							// shows the upload button; picking a photo hides the prompt through
							// setImageView; the next tap sees complete, sets compile and uploads
							// the picked file.
							if (mContext.getResources()
									.getString(R.string.compile)
									.equals(header_right_tv.getText()
											.toString())) {
								header_right_tv.setText(R.string.complete);
								tv_update_car.setVisibility(View.VISIBLE);
							} else {
								tv_update_car.setVisibility(View.GONE);
								header_right_tv.setText(R.string.compile);
								// The upload uses Variable.USER_BID, not the bid from the vehicle
								// response.
								uploadEbicyclePic(Variable.USER_BID);
							}
						}
					} else {
						// With a server picture, entering edit mode shows the update button and
						// leaving it uploads mPhotoName, which is still the camera file path if no
						// new photo was chosen.
						if (mContext.getResources()
								.getString(R.string.compile)
								.equals(header_right_tv.getText().toString())) {
							header_right_tv.setText(R.string.complete);
							tv_update_car.setVisibility(View.VISIBLE);
						} else {
							tv_update_car.setVisibility(View.GONE);
							header_right_tv.setText(R.string.compile);
							uploadEbicyclePic(Variable.USER_BID);
						}
					}

				} catch (Exception e) {
					// Any exception in the toggle is printed and the header is left in whatever
					// state it reached.
					e.printStackTrace();
				}
				break;
			case R.id.iv_car_picture:
				if(ClientUtils.isFastDoubleClick()){
					break;
				}
				if(ebicycle == null || ClientUtils.isEmpty(ebicycle.getPictureUrl())){
					//如果图片为空
					break;
				}
				// The magnify screen is opened only when a server picture URL exists.
				Intent in = new Intent(getActivity(), PrictureMagnifyActivity.class);
				Logger.e(!ClientUtils.isEmpty(mPhotoName)+"----------------"+mPhotoName);
				// mLocalPhotoChosen becomes true once a local photo is picked or captured. Flag "1"
				// passes a local file path; flag "2" passes the server's relative picture URL.
				if(mLocalPhotoChosen){
					//有变化
					in.putExtra("imageUrl", mPhotoName);
					// "1" tells the magnify screen that imageUrl is a local file path.
					in.putExtra("flag", "1");
				}else{
					//没变化
					in.putExtra("imageUrl", ebicycle.getPictureUrl());
					// "2" tells the magnify screen that imageUrl is the server's relative URL.
					in.putExtra("flag", "2");
				}
				mContext.startActivity(in);
				break;
			}
		}
	}

	private void showCustomAlertDialog() {
		// show() comes first so the dialog window exists, and its default content is then replaced
		// by the custom layout, from which the buttons are looked up.
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.create();
		alertDialog.show();
		Window win = alertDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// The whole dialog window is drawn at 70% opacity, anchored at the bottom center.
		lp.alpha = 0.7f;
		win.setAttributes(lp);
		win.setContentView(R.layout.pictures_to_choose_dialog);
		Button cancelBtn = (Button) win.findViewById(R.id.camera_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		Button camera_phone = (Button) win.findViewById(R.id.camera_phone);
		camera_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 手机相册
				systemPhoto();
				// Each choice starts its activity and then closes the dialog.
				alertDialog.cancel();
			}
		});
		Button camera_camera = (Button) win.findViewById(R.id.camera_camera);
		camera_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 摄像头，拍照
				cameraPhoto();
				alertDialog.cancel();
			}
		});
	}

	// 调用系统相册选择图片
	private void systemPhoto() {
		// Any image type is accepted; the chosen content Uri comes back in onActivityResult under
		// request code 3.
		Intent intent = new Intent();
		intent.setType("image/*"); // 设置文件类型
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	// 调用照相机获取图片 拍照后保存到目标文件中
	private void cameraPhoto() {
		// Capture needs mounted external storage; otherwise only a toast is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 跳转到照相机
			File photo = null;
			File file = new File(mPhotoPath);
			if (!file.exists()) {
				// mkdir creates only the final folder, not any missing parent folders.
				file.mkdir();
			}
			photo = new File(mCameraName);
			intent.putExtra("orientation", 0);
			// The camera writes the full-size image to this file. The result handler reads the
			// file back through mCameraName rather than from the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			// Because the target file is fixed for the view, a second capture overwrites the
			// first.
			startActivityForResult(intent, PHOTO_CAPTURE);
		} else {
			Toast.makeText(mContext, "SD卡不可用！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_IMAGE_ACTIVITY_REQUEST_CODE: {
			// A cancelled pick leaves mPhotoName and the view unchanged.
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					// Converted to a file path because getSmallBitmap and the upload both read
					// from a path.
					String path = getRealPathFromURI(uri);
					Logger.d("获取图片成功，path=" + path);
					mPhotoName = path;
					mLocalPhotoChosen=true;
					// mPhotoName and the flag are set before decoding, so they change even if the
					// bitmap cannot be decoded and the view stays as it was.
					setImageView(path);
				} else {
					Logger.e("从相册获取图片失败");
				}
			}
			break;
		}
		case PHOTO_CAPTURE: {
			Bitmap carPhoto = null;
			// resultCode is not checked here. The view updates only when a bitmap can be decoded
			// from mCameraName, which then becomes the photo to upload.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Returns without touching the view or mPhotoName.
				Logger.e("内存卡错误", "请检查您的内存卡");
				return;
			}
			// Since the file name is fixed, a cancelled capture after an earlier one still decodes
			// and shows the earlier photo.
			carPhoto = HandlerImage.getSmallBitmap(mCameraName);
			if (carPhoto != null) {
				mPhotoName = mCameraName;
				mLocalPhotoChosen=true;
				iv_car_picture.setImageBitmap(carPhoto);
				ll_car_picture.setVisibility(View.VISIBLE);
				ll_car_Instant_upload.setVisibility(View.GONE);
				tv_update_car.setVisibility(View.VISIBLE);
			}
			break;
		}
		}
	}

	// 获取图片路径
	public String getRealPathFromURI(Uri contentUri) {
		// Asks the provider for the file path column; any failure, such as query returning null so
		// moveToFirst throws, falls back to the Uri's own path.
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			ContentResolver cr = mContext.getContentResolver();
			cursor = cr.query(contentUri, proj, null, null, null);
			cursor.moveToFirst();
			return cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
		} catch (Exception e) {
			return contentUri.getPath();
		} finally {
			// The cursor is closed on both the success and fallback paths.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// 设置图片显示内容
	private void setImageView(String path) {
		// Same layout switch as after a camera capture: the picture replaces the prompt and the
		// update button appears; nothing changes if decoding fails.
		Bitmap bmp = HandlerImage.getSmallBitmap(path);
		if (bmp != null) {
			iv_car_picture.setImageBitmap(bmp);
			ll_car_picture.setVisibility(View.VISIBLE);
			ll_car_Instant_upload.setVisibility(View.GONE);
			tv_update_car.setVisibility(View.VISIBLE);
		}
	}

}
