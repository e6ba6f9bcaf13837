/*
 * Second-to-last registration screen: it collects and checks a password, then drives a chain of
 * network calls whose responses trigger the next call in onResponse. For an account already marked
 * registered it only calls setPwd. Otherwise it uploads the ID card photo, then the vehicle photo
 * if one was chosen, then submits the full registration, and finally calls setPwd. The fields
 * mPicName and mPicUrl carry server results from one step to the next. A successful setPwd closes
 * every registration screen through exitRegist.
 */
package com.zallatia.userapp.regist;

import com.zallatia.userapp.common.Constant;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.base.library.log.Logger;
import com.base.library.utils.HandlerImage;
import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.MyTextWatcher;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.http.MultipartEntity;
import com.zallatia.userapp.utils.ClientUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置密码
 * 
 */
public class RegistPswActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private EditText mAgainPwdEt, mPwdEt;
	private TextView mConfirmTv, back, mHintSetTv, mHintEnsureTv;
	/**
	 * Arrives through the intent extra "mRegistBean" and is filled by the earlier screens; the
	 * password is written into it before any request is sent.
	 */
	private RegistBean mRegistBean;
	/**
	 * Set from the "picUrl" field of a successful vehicle photo upload; it stays null when no
	 * vehicle photo was uploaded, and submitRegist then leaves ebicyclePic out.
	 */
	private String mPicUrl;
	/**
	 * Set from the "picName" field of a successful ID card upload and sent as idcardPic by
	 * submitRegist.
	 */
	private String mPicName;
	private InputMethodManager manager;
	private LinearLayout mBack2HomeLayout;
	private TextView mTitleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registpsw_layout);
		// Registers this screen so that exitRegist can finish it together with the rest of the
		// flow.
		MyApplication.getRegistInstance().addRegistActivity(this);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// initData must run before setListener, because the click handler reads mRegistBean.
		initData();
		initViews();
		setListener();
	}

	@Override
	protected void initData() {
		mRegistBean = (RegistBean) getIntent().getSerializableExtra("mRegistBean");
	}

	@Override
	protected void initViews() {
		mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
		mTitleTv = (TextView) findViewById(R.id.regist_title);
		mTitleTv.setText(R.string.regist_psw);
		mBack2HomeLayout.setOnClickListener(this);
		mAgainPwdEt = (EditText) findViewById(R.id.surepsw_edittext);
		mPwdEt = (EditText) findViewById(R.id.setpsw_edittext);
		mConfirmTv = (TextView) findViewById(R.id.next);
		back = (TextView) findViewById(R.id.back);
		mHintSetTv = (TextView) findViewById(R.id.wsetpsw_text);
		mHintEnsureTv = (TextView) findViewById(R.id.wsurepsw_text);
	}

	@Override
	protected void setListener() {
		mConfirmTv.setOnClickListener(this);
		mConfirmTv.setOnTouchListener(this);
		back.setOnClickListener(this);
		mAgainPwdEt.addTextChangedListener(mTextWatcher);
		mPwdEt.addTextChangedListener(mTextWatcher);
	}

	/**
	 * Re-checks both fields after each edit to either one and enables the confirm button only when
	 * the confirmation field passes every check.
	 */
	private MyTextWatcher mTextWatcher = new MyTextWatcher(new MyTextWatcher.AfterTextChanged() {
		@Override
		public void afterTextChanged(Editable s) {
			mHintSetTv.setText("");
			mHintEnsureTv.setText("");

			String setpsw = mPwdEt.getText().toString().trim();
			String surepsw = mAgainPwdEt.getText().toString().trim();
			// The button is disabled first; the only path that enables it again is the final else
			// branch below.
			mConfirmTv.setEnabled(false);

			// 设置密码是否有内容且是否按规则
			if (TextUtils.isEmpty(setpsw)) {
				mHintSetTv.setText(R.string.pwdnull);
			} else if (setpsw.length() >= 6 && setpsw.length() <= 12) {
				if (!ClientUtils.IsPasswLength(setpsw)) {
					mHintSetTv.setText("密码必须包括大小写字母和数字，请重新输入");
				} else if (TextUtils.isEmpty(surepsw)) { // 设置密码长度满足要求
					mHintEnsureTv.setText(R.string.pwdnull);
				}
			} else {
				mHintSetTv.setText("密码不能少于6位,大于12位");
			}

			// 确定密码是否有内容且是否按规则
			if (surepsw.length() >= 6 && surepsw.length() <= 12) {
				if (!ClientUtils.IsPasswLength(surepsw)) {
					mHintEnsureTv.setText("密码必须包括大小写字母和数字，请重新输入");
				} else if (!TextUtils.equals(setpsw, surepsw)) {
					mHintEnsureTv.setText(R.string.wsurepsw);
				} else {
					mConfirmTv.setEnabled(true);
				}
			} else {
				mHintEnsureTv.setText("密码不能少于6位,大于12位");
			}
		}
	});

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.regist_back_layout:
			MyApplication.getRegistInstance().exitRegist();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.next:
			String setpsw = mPwdEt.getText().toString().trim();
			String surepsw = mAgainPwdEt.getText().toString().trim();
			// Checks again at click time and does not rely only on the button state; any failing
			// check shows a toast and sends nothing.
			if (verifyPassword(surepsw) && verifyPassword(setpsw) && TextUtils.equals(setpsw, surepsw)) {
				mRegistBean.setPwd(surepsw);
				if(mRegistBean.isRegistered()) {
					//修改密码调用激活接口
					setPwd();
				}else {
					//用户第一次注册先上传用户信息再调用激活接口
					uploadIDcardPic();
				}
			} else {
				Toast.makeText(RegistPswActivity.this, "密码填写不正确", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	private boolean verifyPassword(String pwd) {
		return !TextUtils.isEmpty(pwd) && ClientUtils.IsPasswLength(pwd);
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 for the multipart upload.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();

	}

	/**
	 * 上传注册用户身份证照片
	 */
	private void uploadIDcardPic() {
		String loginId = mRegistBean.getLoginId();
		String idPhoto = mRegistBean.getIdPhotoPath();
		// Both values must be non-empty before the image is decoded and the multipart body is
		// built.
		if (!ClientUtils.checkTextEmpty(idPhoto) && !ClientUtils.checkTextEmpty(loginId)) {
			MultipartEntity multipartEntity = new MultipartEntity();
			Bitmap bitMap = HandlerImage.getSmallBitmap(idPhoto);
			multipartEntity.addBinaryPart("idcardPic", Bitmap2Bytes(bitMap));
			multipartEntity.addStringPart("loginId", loginId);
			upLoadRequest("uploadIdcardPic", multipartEntity, Constant.UPLOAD_IDCARDPIC_REQUEST);
		}
	}

	/**
	 * 上传注册用户车辆照片
	 * 
	 * @return 是否发起了上传
	 */
	private boolean uploadEbicyclePic() {
		boolean uploadStarted = false;
		String ecPhotoPath = mRegistBean.getEcPhotoPath();
		String loginId = mRegistBean.getLoginId();
		if (!ClientUtils.checkTextEmpty(ecPhotoPath) && !ClientUtils.checkTextEmpty(loginId)) {
			MultipartEntity multipartEntity = new MultipartEntity();
			Bitmap bitMap = HandlerImage.getSmallBitmap(ecPhotoPath);
			multipartEntity.addBinaryPart("ebicyclePic", Bitmap2Bytes(bitMap));
			multipartEntity.addStringPart("loginId", loginId);
			upLoadRequest("uploadEbicyclePic", multipartEntity, Constant.UPLOAD_EBICYCLEPIC_REQUEST);
			uploadStarted = true;
		}
		return uploadStarted;
	}
	
	/**
	 * 调用设置密码接口
	 */
	public void setPwd() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", mRegistBean.getLoginId());
		params.put("loginPwd", mRegistBean.getPwd());
		request("setPwd", params, Constant.SET_PWD_REQUEST);
	}
	
	/**
	 * Sends every collected field at once. street and ebicyclePic are added only when they are
	 * non-empty.
	 */
	public void submitRegist() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", mRegistBean.getLoginId());
		params.put("verifyCode", mRegistBean.getVerifyCode());
		params.put("idcardNum", mRegistBean.getIdcardNum());
		params.put("idcardPic", mPicName);
		params.put("name", mRegistBean.getName());
		params.put("province", mRegistBean.getProvince());
		params.put("city", mRegistBean.getCity());
		params.put("district", mRegistBean.getDistrct());
		if(!ClientUtils.isEmpty(mRegistBean.getStreet())) {
			params.put("street", mRegistBean.getStreet());
		}
		params.put("detailAdress", mRegistBean.getDetailAdress());
		params.put("simId", mRegistBean.getSimId());
		params.put("brand", mRegistBean.getBrand());
		if(!ClientUtils.isEmpty(mPicUrl)) {
			params.put("ebicyclePic", mPicUrl);
		}
		params.put("buyTime", mRegistBean.getBuyTime());
		params.put("frameId", mRegistBean.getFrameId());
		params.put("pwd", mRegistBean.getPwd());
		request("register", params, Constant.REQUEST_REGISTER);
		
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			mConfirmTv.setTextColor(Color.parseColor("#8ADAFB"));
			break;
		case MotionEvent.ACTION_DOWN:
			mConfirmTv.setTextColor(Color.parseColor("#056BD8"));
			break;

		}
		return false;
	}

	
	@Override
	public void onErrorResponse(int key,VolleyError error) {
		super.onErrorResponse(key,error);
		Toast.makeText(mContext, "注册失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each case handles one step of the chain; the branch on success starts the next request, and
	 * each failure logs and shows a toast.
	 */
	@Override
	public void onResponse(int key, JSONObject response) {
		super.onResponse(key, response);
		switch (key) {
		case Constant.UPLOAD_EBICYCLEPIC_REQUEST:
			if(ClientUtils.isSuccessful(response)) {
				mPicUrl = ClientUtils.getStringFromJsonObject(response, "picUrl");
				// Registration is submitted only after the vehicle photo URL has been stored,
				// because submitRegist reads mPicUrl.
				submitRegist();
			}else {
				Logger.e("key:2011,车辆照片上传失败");
				Toast.makeText(mContext, "注册失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case Constant.UPLOAD_IDCARDPIC_REQUEST:
			if(ClientUtils.isSuccessful(response)) {
				mPicName = ClientUtils.getStringFromJsonObject(response, "picName");
				if(!ClientUtils.isEmpty(mPicName)){
					// When the vehicle photo upload is not started, registration goes ahead
					// without it.
					if(!uploadEbicyclePic()) {
						submitRegist();
					}
				}else {
					Logger.e("key:2012,从服务器获取身份证照片保存路径失败");
					Toast.makeText(mContext, "注册失败", Toast.LENGTH_SHORT).show();
				}
			}else {
				Logger.e("key:2012,身份证照片上传失败");
				Toast.makeText(mContext, "注册失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case Constant.REQUEST_REGISTER:
			if(ClientUtils.isSuccessful(response)) {
				Logger.e("key:2013,注册成功,调用激活");
				setPwd();
			}else {
				Logger.e("key:2013,提交注册失败");
				Toast.makeText(mContext, "注册失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case Constant.SET_PWD_REQUEST:
			if(ClientUtils.isSuccessful(response)) {
				// Closes all registration screens before the toast is shown.
				MyApplication.getRegistInstance().exitRegist();
				Logger.e("key:2014,激活成功");
				Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
			}else {
				Logger.e("key:2014,激活失败");
				Toast.makeText(mContext, "注册失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself, meaning taps outside any view that consumes
		// them, hide the soft keyboard of the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

}
