/*
 * Runs the first registration step: the user enters a phone number, asks for a verification code
 * and then submits both for checking. Text watchers on both fields enable the confirm view only
 * while the input looks valid, and the click handlers validate again before calling request() with
 * a request code that onResponse and onErrorResponse switch on. A successful code request starts a
 * one-second Handler countdown on the send button, which onStop halts through isAlive and onResume
 * resets. The check reply either shows a toast or, when its flag is 1, opens
 * LoginChanngePwdActivity with the phone number.
 */
package com.zallatia.userapp.regist;

import com.zallatia.userapp.common.Constant;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.MyTextWatcher;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.login.LoginChanngePwdActivity;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册第一步，输入手机号码和发送验证码
 */
public class RegistPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout mBack2HomeLayout;
	private TextView mTitleTv;
	private TextView mConfirmTv;
	private Button mGetverificationCodeBtn;
	private EditText mVerificationCodeEdit, phoneEdit;
	private TextView wrongcode;
	private boolean isAlive = false;// 判断界面是否存活，为false时handler停止倒计时

	private RegistBean mRegistBean;

	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registphone_layout);
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initData();
		initViews();
		setListener();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.regist_back_layout:
			MyApplication.getRegistInstance().exitRegist();
			break;
		case R.id.getverification_code: {
			String phoneNum = phoneEdit.getText().toString().trim();
			if (getCode(phoneNum)) {
				if (ClientUtils.isNetworkAvailable()) {
					// The button stays unclickable until the countdown finishes or the request
					// fails; the failure branch of onResponse and onErrorResponse make it
					// clickable again.
					mGetverificationCodeBtn.setClickable(false);
					requestCode(phoneNum);
				} else {
					ClientUtils.showToast(mContext, "网络异常，请重试");
				}
			}
		}

			break;
		case R.id.sure: {
			String number = phoneEdit.getText().toString().trim();
			String verificationCode = mVerificationCodeEdit.getText()
					.toString().trim();
			if (gotoCheck(number, verificationCode)) {
				if (ClientUtils.isNetworkAvailable()) {
					checkCode(number, verificationCode);
				} else {
					ClientUtils.showToast(mContext, "网络异常，请重试");
				}
			}
		}
			break;
		default:
			break;
		}

	}

	private MyTextWatcher mTextWatcher = new MyTextWatcher(
			new MyTextWatcher.AfterTextChanged() {

				@Override
				public void afterTextChanged(Editable s) {
					String phoneNumber = phoneEdit.getText().toString().trim();
					String verifyCode = mVerificationCodeEdit.getText()
							.toString().trim();
					// Confirm is disabled on every edit and enabled again only when the phone
					// number is valid and the code has 1 to 6 characters; an empty code leaves it
					// disabled without showing the error view.
					mConfirmTv.setEnabled(false);
					if (ClientUtils.isEmpty(phoneNumber)) {
						wrongcode.setVisibility(View.VISIBLE);
					} else if (!ClientUtils.isMobileNo(phoneNumber)) {
						wrongcode.setVisibility(View.VISIBLE);
					} else if (!ClientUtils.isEmpty(verifyCode)) {
						if (verifyCode.length() < 0 || verifyCode.length() > 6) {
							wrongcode.setVisibility(View.VISIBLE);
						} else if (verifyCode.length() < 0
								|| verifyCode.length() > 6) {
							wrongcode.setVisibility(View.VISIBLE);
						} else {
							mConfirmTv.setEnabled(true);
							wrongcode.setText("");
						}

					}
				}

			});

	/**
	 * Both requests send type "0"; the request code passed to request() tags the reply so
	 * onResponse can route it.
	 */
	private void requestCode(String phoneNumber) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", phoneNumber);
		params.put("type", "0");
		request("getVerifyCode", params, Constant.REQUEST_VERIFY_CODE);
	}

	private void checkCode(String number,String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", number);
		params.put("verifyCode", code);
		params.put("type", "0");
		request("verifyPhoneNum", params, Constant.REQUEST_CHECK_CODE);
	}

	// 判断手机号码是否满足条件
	private boolean getCode(String string) {

		boolean result = false;
		// 判断是否为空
		if (ClientUtils.checkTextEmpty(string)) {
			wrongcode.setVisibility(View.VISIBLE);
			wrongcode.setText("手机号码为空");
		} else {
			// 判断是否符合规则
			if (!ClientUtils.isMobileNo(string)) {
				wrongcode.setVisibility(View.VISIBLE);
				wrongcode.setText("手机号码格式不对");
			} else {
				result = true;
				wrongcode.requestFocus();
				// After 100 ms the error view stays visible but its text is cleared, so a message
				// left by an earlier failed check disappears.
				wrongcode.postDelayed(new Runnable() {
					@Override
					public void run() {
						wrongcode.setVisibility(View.VISIBLE);
						wrongcode.setText("");
					}
				}, 100);
			}
		}

		return result;

	}

	private boolean gotoCheck(String number, String code) {
		boolean result = false;
		if (ClientUtils.checkTextEmpty(number)) {
			wrongcode.setVisibility(View.VISIBLE);
			wrongcode.setText("手机号码为空");
		} else if (!ClientUtils.isMobileNo(number)) {
			wrongcode.setVisibility(View.VISIBLE);
			wrongcode.setText("手机号码格式不对");
		} else if (code.length() > 6 || code.length() < 6) {
			wrongcode.setVisibility(View.VISIBLE);
			wrongcode.setText("验证码错误");
		} else if (ClientUtils.checkTextEmpty(code)) {
			wrongcode.setVisibility(View.VISIBLE);
			wrongcode.setText("验证码是空");
		} else {
			wrongcode.requestFocus();
			wrongcode.postDelayed(new Runnable() {
				@Override
				public void run() {
					wrongcode.setVisibility(View.VISIBLE);
					wrongcode.setText("");
				}
			}, 100);
			result = true;
		}
		return result;
	}

	@Override
	protected void initViews() {
		MyApplication.getRegistInstance().addRegistActivity(this);
		mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
		mTitleTv = (TextView) findViewById(R.id.regist_title);
		mTitleTv.setText("激活");
		mConfirmTv = (TextView) findViewById(R.id.sure);
		mConfirmTv.setOnClickListener(this);
		wrongcode = (TextView) findViewById(R.id.wrongcode);
		mVerificationCodeEdit = (EditText) findViewById(R.id.verificationwcode);
		phoneEdit = (EditText) findViewById(R.id.phoneverify_edittext);
		mGetverificationCodeBtn = (Button) findViewById(R.id.getverification_code);
		mGetverificationCodeBtn.setOnClickListener(this);
		phoneEdit.addTextChangedListener(new MyTextWatcher());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any earlier countdown ends here with its pending tick.
		handler.removeCallbacksAndMessages(null);
		// Setting isAlive lets countdowns started from now on run, and the button goes back to its
		// first label and becomes clickable.
		isAlive = true;
		mGetverificationCodeBtn.setText("点击获取");
		mGetverificationCodeBtn.setClickable(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// While false, the next queued tick is dropped without scheduling another, so the
		// countdown ends once the activity is no longer visible.
		isAlive = false;
	}

	@Override
	protected void setListener() {
		mBack2HomeLayout.setOnClickListener(this);
		phoneEdit.addTextChangedListener(mTextWatcher);
		mVerificationCodeEdit.addTextChangedListener(mTextWatcher);
	}

	@Override
	protected void initData() {
		mRegistBean = new RegistBean();
	}

	@Override
	public void onResponse(int requestCode, JSONObject response) {
		super.onResponse(requestCode, response);
		switch (requestCode) {
		case Constant.REQUEST_CHECK_CODE: {
			// A successful verifyPhoneNum reply means the number is not registered; otherwise the
			// flag field decides: 1 opens the activation page, 2 means already registered, and any
			// other value is treated as a wrong code.
			if (ClientUtils.isSuccessful(response)) {
				ClientUtils.showToast(mContext, "尚未注册，请联系客服");
			} else {
				int flag = ClientUtils.getIntFromJsonObject(response, "flag");
				if (1 == flag) {
					gotoActivate();
				} else if (2 == flag) {
					Toast.makeText(this, "该手机号已经成功注册，不可重复注册", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
				}

			}
			Log.i("registphone", "key:" + requestCode + "," + response.toString());
		}
			break;
		case Constant.REQUEST_VERIFY_CODE: {
			if (ClientUtils.isSuccessful(response)) {
				// The first tick carries 60 and arrives one second later; handleMessage counts
				// down from there.
				mGetverificationCodeBtn.setText("剩余时间60s");
				Message msg = handler.obtainMessage();
				msg.arg1 = 60;
				handler.sendMessageDelayed(msg, 1000);
			} else {
				mGetverificationCodeBtn.setClickable(true);
				Toast.makeText(this, "验证码发送失败", Toast.LENGTH_LONG).show();
			}
			Log.i("registphone", "key:" + requestCode + "," + response.toString());
		}
		default:
			break;
		}
	}

	/**
	 * Copies the untrimmed phone number and code into the bean and passes it under "mRegistBean",
	 * the same extra key RegistProvinceActivity reads.
	 */
	private void gotoNext() {
		mRegistBean.setLoginId(phoneEdit.getText().toString());
		mRegistBean.setVerifyCode(mVerificationCodeEdit.getText().toString());
		Intent intent = new Intent(this, RegistNameActivity.class);
		intent.putExtra("mRegistBean", mRegistBean);
		startActivity(intent);
	}

	private void gotoActivate() {
		Intent it = new Intent(this, LoginChanngePwdActivity.class);
		String phone = phoneEdit.getText().toString().trim();
		it.putExtra("phone", phone);
		startActivity(it);
	}

	@Override
	public void onErrorResponse(int requestCode, VolleyError error) {
		super.onErrorResponse(requestCode, error);
		switch (requestCode) {
		case Constant.REQUEST_VERIFY_CODE:
			mGetverificationCodeBtn.setClickable(true);
			break;

		default:
			break;
		}
	}

	// 验证码倒计时，每秒更新一次按钮文字
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isAlive) {
				// Each tick posts a new message with arg1 one lower: the 60 message shows 59s, and
				// so on until the 1 message shows 0s; the 0 message then restores the button,
				// about 61 seconds after the code was sent.
				if (msg.arg1 == 0) {
					mGetverificationCodeBtn.setText("重新获取");
					mGetverificationCodeBtn.setClickable(true);

				} else {
					Message m = handler.obtainMessage();
					m.arg1 = --msg.arg1;
					String data = "剩余时间" + m.arg1 + "s";
					mGetverificationCodeBtn.setText(data);
					handler.sendMessageDelayed(m, 1000);
				}
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only gets touches that no view consumed, so tapping empty space
		// hides the keyboard of whichever view has focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 获取当前与软件盘交互的控件
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				// 隐藏软件盘
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
