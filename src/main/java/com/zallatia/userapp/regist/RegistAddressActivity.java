/*
 * Registration step that collects a detailed address. onCreate adds the screen to the registry
 * from MyApplication.getRegistInstance(), gets the input method service, then binds views, reads
 * the RegistBean passed as the Serializable extra "mRegistBean" and attaches listeners. A text
 * watcher enables the confirm button only while the trimmed address is non-empty. Confirming saves
 * the address on the bean and forwards it under the same key to RegistIDCodeActivity. Touching the
 * screen hides the soft keyboard.
 */
package com.zallatia.userapp.regist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.MyTextWatcher;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.utils.ClientUtils;

public class RegistAddressActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout mBack2HomeLayout;
	private TextView mTitleTv;
	private EditText mAddressEt;
	private TextView mConfirmTv;
	private TextView back;
	private RegistBean mRegistBean;
	private InputMethodManager manager;
	/**
	 * Runs after every edit, so whitespace-only input such as "   " trims to empty and disables
	 * confirm again.
	 */
	private MyTextWatcher mTextWatcher = new MyTextWatcher(new MyTextWatcher.AfterTextChanged() {
		
		@Override
		public void afterTextChanged(Editable s) {
			String addresse = mAddressEt.getText().toString().trim();
			if (!ClientUtils.isEmpty(addresse)) {
				mConfirmTv.setEnabled(true);
			}else {
				mConfirmTv.setEnabled(false);
			}
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registeadress_layout);
		MyApplication.getRegistInstance().addRegistActivity(this);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// initViews must run first because setListener attaches listeners to the views it binds.
		initViews();
		initData();
		setListener();
	}
	@Override
	protected void initViews() {
		mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
		mTitleTv = (TextView) findViewById(R.id.regist_title);
		mTitleTv.setText(R.string.regist_shenfen);
		mAddressEt = (EditText) findViewById(R.id.adresverify_edittext);
		mConfirmTv = (TextView) findViewById(R.id.next);
		back = (TextView) findViewById(R.id.back);
	}

	@Override
	protected void setListener() {
		mBack2HomeLayout.setOnClickListener(this);
		mConfirmTv.setOnClickListener(this);
		back.setOnClickListener(this);
		mAddressEt.addTextChangedListener(mTextWatcher);
	}

	@Override
	public void initData() {
		mRegistBean =(RegistBean) getIntent().getSerializableExtra("mRegistBean");
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_back_layout://取消注册
			// Hands off to the registry, which ends the registration flow as a whole rather than
			// only this screen.
			MyApplication.getRegistInstance().exitRegist();
			break;
		case R.id.next://下一步&&保存注册信息
			// Unlike the watcher, this reads the untrimmed text, and that untrimmed value is what
			// gets saved on the bean.
			String Adresse =mAddressEt.getText().toString();
			if (!ClientUtils.checkTextEmpty(Adresse)) {
				Intent in = new Intent(this, RegistIDCodeActivity.class);
				// Requires the incoming intent to have carried the bean; without it mRegistBean is
				// null here.
				mRegistBean.setDetailAdress(Adresse);
				in.putExtra("mRegistBean", mRegistBean);
				startActivity(in);
			}else {
				ClientUtils.showToast(this, "地址不能为空");
			}
			
			break;
		case R.id.back://返回前一页面，注册完成前回退
			finish();
			break;
		default:
			break;
		}
		
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the initial press is handled; the focus and token checks skip the hide call when
		// nothing has focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

}
