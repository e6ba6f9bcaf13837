/*
 * Registration step where the user picks or types a vehicle brand. A grid filled from the
 * carBandData string array copies a tapped entry into the brand field. A text watcher enables the
 * confirm button only while the trimmed field is non-empty. On confirm the trimmed brand is
 * checked again and stored on the RegistBean received as the Serializable extra "mRegistBean". The
 * bean is then forwarded under the same key to RegisteBicyclePicActivity, while an empty brand
 * shows a toast instead. onCreate binds views before initData and setListener, because both use
 * the views that initViews sets.
 */
package com.zallatia.userapp.regist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.MyTextWatcher;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.utils.ClientUtils;

public class RegistCarBandActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout mBack2HomeLayout;
	private TextView mTitleTv;
	private EditText band;
	private String[] carBandData;
	private String selectedBand;
	private GridView carBand;
	private TextView mConfirmTv;
	private TextView back;
	private RegistBean mRegistBean;
	private InputMethodManager manager;
	/**
	 * Also fires for the setText done by a grid tap, so picking a brand enables confirm without
	 * any typing.
	 */
	private MyTextWatcher mTextWatcher = new MyTextWatcher(new MyTextWatcher.AfterTextChanged() {
		
		@Override
		public void afterTextChanged(Editable s) {
			String bandStr = band.getText().toString().trim();
			if (!ClientUtils.isEmpty(bandStr)) {
				mConfirmTv.setEnabled(true);
			}else {
				mConfirmTv.setEnabled(false);
			}
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carband_layout);
		MyApplication.getRegistInstance().addRegistActivity(this);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initViews();
		initData();
		setListener();
	}

	@Override
	protected void initViews() {
		mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
		mTitleTv = (TextView) findViewById(R.id.regist_title);
		mTitleTv.setText(R.string.car);
		carBand = (GridView) findViewById(R.id.cargrid);
		band = (EditText) findViewById(R.id.band);
		mConfirmTv = (TextView) findViewById(R.id.next);
		back = (TextView) findViewById(R.id.back);
	}

	@Override
	protected void setListener() {
		mConfirmTv.setOnClickListener(this);
		back.setOnClickListener(this);
		mBack2HomeLayout.setOnClickListener(this);
		band.addTextChangedListener(mTextWatcher);
	}

	@Override
	public void initData() {
		mRegistBean =(RegistBean) getIntent().getSerializableExtra("mRegistBean");
		carBandData = getResources().getStringArray(R.array.carBandData);
		// Each grid cell uses the griditem layout and shows one array string.
		carBand.setAdapter(new ArrayAdapter(this, R.layout.griditem,
				carBandData));
		carBand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes carBandData directly because the adapter was built from
				// that same array, so positions match entries one to one.
				selectedBand = carBandData[position];
				band.setText(selectedBand);
			}

		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.regist_back_layout:// 取消注册
			MyApplication.getRegistInstance().exitRegist();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.next://下一步
			// Trimmed before saving, so "  abc  " is stored as "abc"; spaces alone count as empty
			// and lead to the toast.
			String carband = band.getText().toString().trim();
			if (!ClientUtils.isEmpty(carband)) {
				// The bean must have arrived with the intent; otherwise this call fails on null.
				mRegistBean.setBrand(carband);
				Intent in = new Intent(RegistCarBandActivity.this,
		                RegisteBicyclePicActivity.class);
				in.putExtra("mRegistBean", mRegistBean);
		        // This screen stays on the back stack, so the next screen's back returns here with
		        // the brand still filled in.
		        startActivity(in);
			}else {
				Toast.makeText(this, "车辆品牌不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard on a press that reaches the activity, but only when a focused view
		// with a window token exists.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {  
		    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {  
		        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
		        		InputMethodManager.HIDE_NOT_ALWAYS);  
		    }  
		}
		return super.onTouchEvent(event);
	}
}
