/*
 * Registration screen for the vehicle photo. The user taps the image to open a bottom dialog, then
 * picks a picture from the gallery or takes one with the camera. A picture that decodes is shown
 * as a preview and its file path is stored in the shared RegistBean. "Next" passes the bean on to
 * TimeRegistActivity whether or not a photo was set; the later upload step skips a missing path.
 */
package com.zallatia.userapp.regist;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.library.log.Logger;
import com.base.library.utils.HandlerImage;
import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.common.Variable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 车辆照片
 * 
 */
public class RegisteBicyclePicActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mImageView;
	private TextView mNextTv, back, mTitleTv;
	private RegistBean mRegistBean;
	/**
	 * Request codes that onActivityResult uses to tell camera results from gallery results.
	 */
	private static final int PHOTO_CAPTURE = 17;
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 3;

	/**
	 * mPhotoPath is the directory for camera output; mPhotoName is the full file path for the
	 * captured image.
	 */
	private String mPhotoName, mPhotoPath;
	private LinearLayout mBack2HomeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebicyclepic_layout);
		MyApplication.getRegistInstance().addRegistActivity(this);
		initData();
		initViews();
		setListener();
	}

	@Override
	protected void initViews() {
		mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
		mTitleTv = (TextView) findViewById(R.id.regist_title);
		mTitleTv.setText(R.string.car);
		mImageView = (ImageView) findViewById(R.id.photoup);
		mNextTv = (TextView) findViewById(R.id.next);
		back = (TextView) findViewById(R.id.back);
	}

	@Override
	protected void setListener() {
		mBack2HomeLayout.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		mNextTv.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mRegistBean = (RegistBean) getIntent().getSerializableExtra("mRegistBean");
		mPhotoPath = Variable.FILE_PATH;
		// 命名照片路径
		mPhotoName = Variable.FILE_PATH + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	@Override
	public void onClick(View view) {
		int id =view.getId();
		switch (id) {
		case R.id.regist_back_layout:
			MyApplication.getRegistInstance().exitRegist();
			break;
		case R.id.photoup:
			showCustomAlertDialog();
			break;
		case R.id.next:
			Intent in = new Intent(this, TimeRegistActivity.class);
			in.putExtra("mRegistBean", mRegistBean);
			startActivity(in);
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void showCustomAlertDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window is configured and given the custom layout. alpha
		// 0.7 makes it partly transparent, and the gravity anchors it to the bottom centre.
		alertDialog.show();
		Window win = alertDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.alpha = 0.7f;
		win.setAttributes(lp);
		win.setContentView(R.layout.pictures_to_choose_dialog); // 设置窗口内容
		Button cancelBtn = (Button) win.findViewById(R.id.camera_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		Button photoBtn = (Button) win.findViewById(R.id.camera_phone);
		photoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice starts its picker and then cancels the dialog.
				systemPhoto();
				alertDialog.cancel();
			}
		});
		Button cameraBtn = (Button) win.findViewById(R.id.camera_camera);
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraPhoto();
				alertDialog.cancel();
			}
		});
	}

	/**
	 * android系统自带图库调用方法
	 */
	private void systemPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * 拍照
	 */
	private void cameraPhoto() {
		// Without mounted external storage, the camera is not started and a toast is shown
		// instead.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(mPhotoPath);
			if (!file.exists()) {
				// Creates only the last directory level of mPhotoPath.
				file.mkdir();
			}
			File photo = new File(mPhotoName);
			intent.putExtra("orientation", 0);
			// The camera writes the image straight to mPhotoName, which is why onActivityResult
			// decodes that path and not the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			startActivityForResult(intent, PHOTO_CAPTURE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_CAPTURE:
			// The result code is not checked here; the preview and the stored path change only
			// when mPhotoName decodes to a bitmap.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Logger.e("内存卡错误", "请检查您的内存卡");
				return;
			} else {
				Bitmap bitmap = HandlerImage.getSmallBitmap(mPhotoName);
				if (bitmap != null) {
					mImageView.setImageBitmap(bitmap);
					mRegistBean.setEcPhotoPath(mPhotoName);
					mNextTv.setText(R.string.next);
				}
			}
			break;
		case PICK_IMAGE_ACTIVITY_REQUEST_CODE:
			// Cancelling the gallery leaves the earlier photo and path unchanged.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					String realPath = getRealPathFromURI(uri);
					Logger.d("获取图片成功，path=" + realPath);
					mRegistBean.setEcPhotoPath(realPath);
					setImageView(realPath);
					mNextTv.setText(R.string.next);
				} else {
					Logger.e("从相册获取图片失败");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the file path through the MediaStore DATA column. Any exception, such as a null
	 * cursor or a missing column, falls back to the URI's own path. The cursor is closed in every
	 * case.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			ContentResolver cr = getContentResolver();
			cursor = cr.query(contentUri, proj, null, null, null);
			cursor.moveToFirst();
			String column = proj[0];
			return  cursor.getString(cursor.getColumnIndex(column));
		} catch (Exception e) {
			return contentUri.getPath();
		}finally {
			if(null != cursor) {
				cursor.close();
			}
		}
		
	}

	private void setImageView(String realPath) {
		Bitmap bmp =HandlerImage.getSmallBitmap(realPath);
		if (null != bmp) {
			mImageView.setImageBitmap(bmp);
		}
	}
}
