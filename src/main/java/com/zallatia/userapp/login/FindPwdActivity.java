/*
 * Drives a password-recovery screen in two server steps. Pressing the code button checks the phone
 * number and sends getVerifyCode. A reply with flag 0 starts a 60-second countdown on that button
 * and sets codeflag. The confirm button is enabled by the text watcher once the number is valid
 * and a code is typed; pressing it checks again, requires codeflag and sends verifyPhoneNum. A
 * successful check opens ModifyPwsActivity with the number and the typed code.
 */
package com.zallatia.userapp.login;

import com.zallatia.userapp.common.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity {
	
	private RelativeLayout mFindPwdRl;
	private Button mOkBtn;
	private EditText mNumber;
	private EditText mCode;
	private Button mGetCode;
	private TextView mErrorCode;
	private TextView header_center_tv, header_right_tv;
	private ImageView header_left_iv, header_right_iv;
	/**
	 * Copied from the inputs when confirm is pressed, and read later by the success runnable after
	 * the reply has arrived.
	 */
	private String number,verifyCode;
	
	/**
	 * Set in onResume and cleared in onStop. While it is false, the handler ignores a tick and
	 * posts no new one, which ends a running countdown.
	 */
	private boolean isAlive=false;
	/**
	 * True only after the server reports that a code was sent, and gotoCheck blocks confirmation
	 * until then.
	 */
	private boolean codeflag=false;
	
	/**
	 * Each message carries the seconds left in arg1 and schedules the next one a second later.
	 * Starting from 60, the label reads 59s, 58s and so on down to 0s. The tick after that finds 0
	 * and restores the button's label and clickability, about 61 seconds after the code was sent.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(isAlive){
				if(msg.arg1 == 0){
					mGetCode.setText("重新获取");
					mGetCode.setClickable(true);
				}else{
					// A new message is needed because the looper recycles the one being handled
					// once this method returns.
					Message message=handler.obtainMessage();
					msg.arg1--;
					message.arg1=msg.arg1;
					String text="剩余时间"+message.arg1+"s";
					mGetCode.setText(text);
					handler.sendMessageDelayed(message, 1000);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_layout);
		initViews();
		initData();
		setListener();
	}

	@Override
	protected void initViews() {
		mOkBtn=(Button) findViewById(R.id.determine);
		mNumber=(EditText) findViewById(R.id.input_number);
		mCode=(EditText) findViewById(R.id.input_code);
		mGetCode=(Button) findViewById(R.id.code);
		mErrorCode=(TextView) findViewById(R.id.error_code);
		mFindPwdRl=(RelativeLayout) findViewById(R.id.Rl_find_pwd);
		header_center_tv = (TextView)findViewById(R.id.header_center_tv);
		header_right_tv = (TextView)findViewById(R.id.header_right_tv);
		header_left_iv = (ImageView)findViewById(R.id.header_left_iv);
		header_right_iv = (ImageView)findViewById(R.id.header_right_iv);	
		
	}
	
	private void requestCode(String phoneNumber) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", phoneNumber);
		// Type 1 is also sent by checkCode, and the reply is routed by REQUEST_VERIFY_CODE.
		params.put("type", "1"); 
		request("getVerifyCode", params, Constant.REQUEST_VERIFY_CODE);
	}
	/**
	 * Checks run in order and only the first failure is shown. On success, the error text is
	 * cleared after 100 ms and true is returned.
	 */
	private boolean gotoCheck(String number, String code) {
		if (ClientUtils.checkTextEmpty(number)) {
			mErrorCode.setText("手机号码为空");
		} else if (!ClientUtils.isMobileNo(number)) {
			mErrorCode.setText("手机号码格式不对");
		} else if (ClientUtils.checkTextEmpty(code)) {
			mErrorCode.setText("验证码是空");
		} else if (!codeflag) {
			mErrorCode.setText("请获取验证码");
		} else {
			mErrorCode.requestFocus();
			mErrorCode.postDelayed(new Runnable() {
				@Override
				public void run() {
					mErrorCode.setText("");
				}
			}, 100);
			return true;
		}
		return false;
	}

	@Override
	protected void setListener() {
		Click click=new Click();
		mOkBtn.setOnClickListener(click);
		mGetCode.setOnClickListener(click);
		mFindPwdRl.setOnClickListener(click);
		header_left_iv.setOnClickListener(click);
		
		mNumber.addTextChangedListener(new MyTextWatcher());
		mCode.addTextChangedListener(new MyTextWatcher());
		
		// The confirm button starts inactive, and MyTextWatcher turns it on only when both fields
		// pass its checks.
		mOkBtn.setFocusable(false);
		mOkBtn.setClickable(false);
		mOkBtn.setActivated(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void initData() {
		header_center_tv.setText("忘记密码");
		header_left_iv.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		isAlive=false;
		
	}
	
	/**
	 * 验证手机号
	 * @param number
	 * @param verifyCode
	 */
	private void checkCode(String number, String verifyCode){
		// Sends the same loginId and type as requestCode plus the typed code, and the reply comes
		// back under REQUEST_CHECK_CODE.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", number);
		params.put("verifyCode", verifyCode);
		params.put("type", "1");
		request("verifyPhoneNum", params, Constant.REQUEST_CHECK_CODE);
		
	}

	@Override
	public void onResponse(int key, JSONObject response) {
		super.onResponse(key, response);
		switch (key) {
		case Constant.REQUEST_VERIFY_CODE:
			try {
				if (ClientUtils.isSuccessful(response)) {
					int flag = response.getInt("flag");
					// Flag 0 means the code was sent. The label starts at 60s, and the first tick
					// is queued with the same count.
					if (flag == 0) {
						mGetCode.setText("剩余时间60s");
						Message message = handler.obtainMessage();
						message.arg1 = 60;
						handler.sendMessageDelayed(message, 1000);
						mCode.setEnabled(true);
						mCode.setClickable(true);
						codeflag = true;
					} else {
						ClientUtils.showToast(this, response.getString("msg"));
					}
				} else {
					// A failed reply clears codeflag and makes the code button clickable again, so
					// the user can retry.
					codeflag = false;
					mCode.setEnabled(true);
					mGetCode.setClickable(true);
					ClientUtils.showToast(this, response.getString("msg"));
				}
				Log.i("FindPWD", "key:" + key + "," + response.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case Constant.REQUEST_CHECK_CODE:
			if (ClientUtils.isSuccessful(response)) {
				codeflag=false;
				// Posted on the same handler. The runnable reads the number and code fields saved
				// at click time.
				handler.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(FindPwdActivity.this,
								ModifyPwsActivity.class);
						intent.putExtra("number", number);
						intent.putExtra("password", verifyCode);
						startActivity(intent);
					}
				}, 10);
			} else {
				// Flag 3 means the number is not registered. Any flag other than 1, 2 or 3 is
				// reported as a wrong code.
				int code = ClientUtils.getIntFromJsonObject(response, "flag");
				if (1 == code || 2 == code) {
				} else if (3 == code) {
					ClientUtils.showToast(mContext, "未注册，请进行注册");
				} else {
					Toast.makeText(this, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
				}
			}
			Log.i("FindPWD", "key:" + key + "," + response.toString());
			break;
		}
	}

	/**
	 * Only a failed code request is handled here, because the button was made unclickable on click
	 * and no countdown was started.
	 */
	@Override
	public void onErrorResponse(int key, VolleyError error) {
		super.onErrorResponse(key, error);
		switch(key){
		case Constant.REQUEST_VERIFY_CODE:
			mGetCode.setClickable(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the button here abandons any countdown stopped by onStop, with its pending
		// tick, so the user can request again.
		handler.removeCallbacksAndMessages(null);
		isAlive=true;
		mGetCode.setText("点击获取");
		mGetCode.setClickable(true);
	}

	class Click implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.code:
				String phoneNumber=mNumber.getText().toString();
				if(getCode(phoneNumber)){
					if (ClientUtils.isNetworkAvailable()) {
						// Made unclickable before sending, so repeated taps do not send duplicate
						// requests while one is pending.
						mGetCode.setClickable(false);
						requestCode(phoneNumber);
					} else
						ClientUtils.showToast(mContext, "网络异常，请重试");
					
				}
				break;
			case R.id.determine:
				number=mNumber.getText().toString();
				verifyCode=mCode.getText().toString();
				if (gotoCheck(number,verifyCode)) {
					if(ClientUtils.isNetworkAvailable()){
						checkCode(number,verifyCode);
					}
					else 
						ClientUtils.showToast(mContext, "网络异常，请重试");
				}
				
				break;
			case R.id.header_left_iv:
				FindPwdActivity.this.finish();
				break;
			case R.id.Rl_find_pwd:
				ClientUtils.hideInput(mContext);
				break;
			}
			
		}

		/**
		 * Applies the same phone checks as gotoCheck, without the code checks.
		 */
		private boolean getCode(String phoneNumber) {
			if (ClientUtils.checkTextEmpty(phoneNumber)) {
				mErrorCode.setText("手机号码为空");
			} else if (!ClientUtils.isMobileNo(phoneNumber)) {
				mErrorCode.setText("手机号码格式不对");
			} else {
				mErrorCode.requestFocus();
				mErrorCode.postDelayed(new Runnable() {
					@Override
					public void run() {
						mErrorCode.setText("");
					}
				}, 100);
				return true;
			}

			return false;
		}
		
	}
	/**
	 * Shared by both fields. Every edit re-reads both, so the button state follows the current
	 * text, and codeflag is left for gotoCheck to check.
	 */
	class MyTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			String number = mNumber.getText().toString();
			String code = mCode.getText().toString();
			if (!ClientUtils.checkTextEmpty(number)
					&& !ClientUtils.checkTextEmpty(code)
					&& ClientUtils.isMobileNo(number)) {
				mOkBtn.setEnabled(true);
				mOkBtn.setClickable(true);
				mOkBtn.setActivated(true);
				mOkBtn.setBackgroundResource(R.drawable.next_img_focused_selector);
			} else {
				mOkBtn.setEnabled(false);
				mOkBtn.setClickable(false);
				mOkBtn.setActivated(false);
				mOkBtn.setBackgroundResource(R.drawable.word_next_on);
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	}

}
