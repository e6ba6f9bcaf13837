/*
 * Registration screen that shows a device number and offers next, back and cancel buttons.
 * onCreate adds the screen to the registration registry and gets the input method service. It then
 * binds views and wires the click listeners. Finally it fills the device number from the "CarNum"
 * string extra and reads a RegistBean parcelable extra. Next opens RegistDistrictActivity, back
 * finishes only this screen, and the header layout ends the whole registration.
 */
package com.zallatia.userapp.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.R;
import com.zallatia.userapp.bean.RegistBean;

/**
 * 注册页面显示自行车编号，用户设置登录密码页面 。
 */
public class RegistCarActivity extends RegistBaseActivity implements View.OnClickListener {
	private LinearLayout mBack2HomeLayout;
	private TextView mTitleTv;
	private Intent mIntent;
	private TextView mDeviceNumberTv;
	private RegistBean mRegistBean;
	private EditText addressEdit;
	private TextView next;
	private TextView back;
	private InputMethodManager manager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showcarnum);
		MyApplication.getRegistInstance().addRegistActivity(this);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// initView must come first, because initData writes into mDeviceNumberTv.
		initView();
		initData();
		
	}

	public void initView() {
		mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
		mTitleTv = (TextView) findViewById(R.id.regist_title);
		mTitleTv.setText(R.string.regist_psw);
		mBack2HomeLayout.setOnClickListener(this);
		mDeviceNumberTv = (TextView) findViewById(R.id.device_number);
		next = (TextView) findViewById(R.id.next);
		back = (TextView) findViewById(R.id.back);
		next.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	public void initData() {
		mIntent = getIntent();
		String CarNum = mIntent.getStringExtra("CarNum");
		// If the extra is absent, getStringExtra returns null and concatenation shows the label
		// followed by the text null.
		mDeviceNumberTv.setText("设备号："+ CarNum);
		mRegistBean =(RegistBean) mIntent.getParcelableExtra("RegistBean");
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			Intent in = new Intent(this, RegistDistrictActivity.class);
			// Starts the next screen without finishing this one, so back from there returns here.
			startActivity(in);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.regist_back_layout://取消注册，
			MyApplication.getRegistInstance().exitRegist();
			break;
		default:
			break;
		}
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the soft keyboard when a press starts on the screen itself, provided some view
		// holds focus with a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
		        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
		                InputMethodManager.HIDE_NOT_ALWAYS);
		    }
		}
		
		return super.onTouchEvent(event);
	}
}
