/*
 * Registration step for the purchase date. It shows a wheel date picker, and on "next" it writes
 * the selected time into the RegistBean from the intent and forwards the bean to
 * RegistFrameNumberActivity; an empty selection only shows a toast. Unlike the other registration
 * screens, it extends RegistBaseActivity.
 */
package com.zallatia.userapp.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.R;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.utils.ClientUtils;
import com.zallatia.userapp.wheelviewtime.WheelMain;

/**
 * 购车时间注册
 * 
 */
public class TimeRegistActivity extends RegistBaseActivity implements View.OnClickListener {
	private TextView mConfirmTv;
	private TextView back;
	private RegistBean mRegistBean;
	private WheelMain wheelMain;// 滚轮的封装类
	private View timePicker;
	private LinearLayout mBack2HomeLayout;
	private TextView mTitleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dateregister_layout);
		MyApplication.getRegistInstance().addRegistActivity(this);
		// initData runs before initView, so the bean is loaded before the click listeners are
		// attached.
		initData();
		initView();

	}

	public void initView() {
		mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
		mTitleTv = (TextView) findViewById(R.id.regist_title);
		mTitleTv.setText(R.string.car);
		timePicker = findViewById(R.id.timepick);
		wheelMain = new WheelMain(timePicker);
		// The wheel is set up as soon as the layout is inflated, so getTime can be read on the
		// first click.
		wheelMain.initDateTimePicker();
		mConfirmTv = (TextView) findViewById(R.id.next);
		back = (TextView) findViewById(R.id.back);
		mConfirmTv.setOnClickListener(this);
		back.setOnClickListener(this);
		mBack2HomeLayout.setOnClickListener(this);
	}

	public void initData() {
		mRegistBean = (RegistBean) getIntent().getSerializableExtra("mRegistBean");
	}

	@Override
	public void onClick(View view) {
		int id =view.getId();
		switch (id) {
		case R.id.regist_back_layout:
			MyApplication.getRegistInstance().exitRegist();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.next:
			// time stays null when wheelMain is absent, and the empty check then shows the toast
			// without moving on.
			String time = null;
			if(wheelMain != null) {
				time = wheelMain.getTime();
			}
			if (!ClientUtils.isEmpty(time)) {
				mRegistBean.setBuyTime(time);
				Intent in = new Intent(TimeRegistActivity.this, RegistFrameNumberActivity.class);
				in.putExtra("mRegistBean", mRegistBean);
				startActivity(in);
			}else{
				Toast.makeText(TimeRegistActivity.this, "购车时间不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
