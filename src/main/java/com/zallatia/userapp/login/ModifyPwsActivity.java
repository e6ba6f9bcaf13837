/*
 * Second step of a forgotten-password reset. It takes the phone number and verification code from
 * the launching intent and lets the user type a new password twice. It checks both entries
 * locally, then sends a "setPwd" request through the inherited request method. The result comes
 * back through onResponse under Constant.REQUEST_FORGET_PWD, and on success the app returns to
 * LoginActivity with the task cleared. The Finish button stays disabled until MyTextWatcher sees
 * text in both fields.
 */
package com.zallatia.userapp.login;

import com.zallatia.userapp.common.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwsActivity extends BaseActivity {
	private TextView header_center_tv, header_right_tv;
	private ImageView header_left_iv, header_right_iv;
	private RelativeLayout mModifyPwsLl;

	private EditText mNewPwdInput, mConfirmInput;
	private TextView mNewPwdError, mConfirmError;
	private Button mFinish, mLast;
	/**
	 * Read from the intent extras "number" and "password"; they are put into the request
	 * parameters unchanged, so a missing extra is sent as null.
	 */
	private String number, verifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pwd_layout);
		Intent intent = getIntent();
		verifyCode = intent.getStringExtra("password");
		number = intent.getStringExtra("number");
		// initViews must run first, because initData and setListener both dereference the views it
		// binds.
		initViews();
		initData();
		setListener();
	}

	@Override
	protected void initViews() {
		mLast = (Button) findViewById(R.id.last);
		mFinish = (Button) findViewById(R.id.finish);
		mNewPwdInput = (EditText) findViewById(R.id.input_first);
		mConfirmInput = (EditText) findViewById(R.id.input_second);
		mNewPwdError = (TextView) findViewById(R.id.error_new_pwd);
		mConfirmError = (TextView) findViewById(R.id.error_confirm_pwd);
		mModifyPwsLl = (RelativeLayout) findViewById(R.id.Rl_modify_pws);

		header_center_tv = (TextView) findViewById(R.id.header_center_tv);
		header_right_tv = (TextView) findViewById(R.id.header_right_tv);
		header_left_iv = (ImageView) findViewById(R.id.header_left_iv);
		header_right_iv = (ImageView) findViewById(R.id.header_right_iv);

	}

	@Override
	protected void setListener() {
		Click click = new Click();
		mLast.setOnClickListener(click);
		mFinish.setOnClickListener(click);
		mModifyPwsLl.setOnClickListener(click);
		header_left_iv.setOnClickListener(click);
		mNewPwdInput
		.addTextChangedListener(new MyTextWatcher());
		mConfirmInput
		.addTextChangedListener(new MyTextWatcher());
	}

	@Override
	protected void initData() {
		header_center_tv.setText("忘记密码");
		header_left_iv.setVisibility(View.VISIBLE);
		// Finish starts disabled; only MyTextWatcher turns it back on, once both fields hold text.
		mFinish.setEnabled(false);
		mFinish.setClickable(false);
		mFinish.setActivated(false);
	}

	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.header_left_iv:
				finish();
				break;
			case R.id.Rl_modify_pws:
				// Tapping the page background dismisses the soft keyboard.
				ClientUtils.hideInput(mContext);
				break;
			case R.id.last:
				finish();
				break;
			case R.id.finish:
				String newPwd = mNewPwdInput.getText().toString();
				String confirmPwd = mConfirmInput.getText().toString();
				// Nothing is sent unless local validation passes and the network check succeeds; a
				// failed checkData leaves its error text on screen.
				if (checkData(newPwd, confirmPwd)) {
					if (ClientUtils.isNetworkAvailable()) {

						gotoSubmit(newPwd, confirmPwd);
					} else {
						ClientUtils.showToast(mContext, "网络异常，请重试");
					}
				}
			default:
				break;
			}
		}

		private void gotoSubmit(String newPwd, String confirmPwd) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginId", number);
			params.put("loginPwd", newPwd);
			// The "password" extra carries the verification code, not the new password.
			params.put("verificationCode", verifyCode);
			request("setPwd", params, Constant.REQUEST_FORGET_PWD);

		}

		/**
		 * Checks the new password and then the confirmation, each in order: empty, length outside
		 * 6..12 inclusive, then the ClientUtils.IsPasswLength rule; equality is checked last. Only
		 * the first failure is shown, and the other label is cleared. For example, "Abc123" and
		 * "Abc124" both pass the per-field checks, so the mismatch message appears under the
		 * confirmation. On success it returns true.
		 */
		private boolean checkData(String newPwd, String confirmPwd) {
			boolean isOk = false;
			if (ClientUtils.checkTextEmpty(newPwd)) {
				mNewPwdError.setText("*输入新密码为空");
				mConfirmError.setText("");
			} else if (newPwd.length() < 6 || newPwd.length() > 12) {
				mNewPwdError.setText("*输入新密码长度不合法");
				mConfirmError.setText("");
			} else if (!ClientUtils.IsPasswLength(newPwd)) {
				mNewPwdError.setText("*密码必须包括大小写字母和数字，请重新输入");
				mConfirmError.setText("");
			} else {
				if (ClientUtils.checkTextEmpty(confirmPwd)) {
					mNewPwdError.setText("");
					mConfirmError.setText("*确认密码为空");
				} else if (confirmPwd.length() < 6 || confirmPwd.length() > 12) {
					mNewPwdError.setText("");
					mConfirmError.setText("*输入确认密码长度不合法");
				} else if (!ClientUtils.IsPasswLength(confirmPwd)) {
					mNewPwdError.setText("");
					mConfirmError.setText("*密码必须包括大小写字母和数字，请重新输入");
				} else if (!confirmPwd.equals(newPwd)) {
					mNewPwdError.setText("");
					mConfirmError.setText("*确认密码和新密码不一致");
				} else {
					// The labels are cleared through a 100 ms delayed post rather than at once.
					mNewPwdError.requestFocus();
					mNewPwdError.postDelayed(new Runnable() {
						@Override
						public void run() {
							mNewPwdError.setText("");
							mConfirmError.setText("");
						}
					}, 100);
					isOk = true;
				}
			}
			return isOk;
		}

	}

	class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String newPwd = mNewPwdInput.getText().toString();
			String confirmpwd = mConfirmInput.getText().toString();
			// Both fields are re-read here instead of using s, so one watcher class can serve
			// either EditText.
			if (!ClientUtils.checkTextEmpty(newPwd)
					&& !ClientUtils.checkTextEmpty(confirmpwd)) {
				mFinish.setEnabled(true);
				mFinish.setClickable(true);
				mFinish.setActivated(true);
				// The background is swapped together with the enabled state so the button looks
				// inactive while it is disabled.
				mFinish.setBackgroundResource(R.drawable.done_selector);

			} else {
				mFinish.setEnabled(false);
				mFinish.setClickable(false);
				mFinish.setActivated(false);
				mFinish.setBackgroundResource(R.drawable.word_finish_on);
			}
		}

	}

	@Override
	public void onResponse(int key, JSONObject jobj) {
		super.onResponse(key, jobj);
		switch (key) {
		// Only the password-reset key is handled here; other keys are left to the superclass call
		// above.
		case Constant.REQUEST_FORGET_PWD:
			try {
				if (ClientUtils.isSuccessful(jobj)) {
					// The toast and navigation run from a 10 ms post on handler. NEW_TASK together
					// with CLEAR_TASK empties the back stack, so Back cannot return to the reset
					// screens.
					handler.postDelayed(
							new Runnable() {
								@Override
								public void run() {
									ClientUtils.showToast(
											ModifyPwsActivity.this, "忘记密码修改成功！");
									Intent intent = new Intent(
											ModifyPwsActivity.this,
											LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									finish();
								}
							}, 10);
				} else {
					// getString throws JSONException when "msg" is absent; it is caught below, and
					// the Log.i line is then skipped.
					ClientUtils.showToast(this, jobj.getString("msg"));
				}
				Log.i("ModifyPwsActivity", "key:" + key + "," + jobj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
	 * the posted runnables run on that thread.
	 */
	private Handler handler = new Handler();

}
