/*
 * Registration step for choosing a city in the province named by the "province" extra. onCreate
 * registers the screen and calls only initData. initData creates a WheelMain, reads the
 * RegistBean, binds views through initView and calls initProvinceDatas. It then looks up the
 * province's city names in the inherited mCitisDatasMap and shows them on the cities wheel. Next
 * stores the selected city on the bean and passes both the city and the bean to
 * RegistDistrictActivity.
 */
package com.zallatia.userapp.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.R;
import com.zallatia.userapp.adapters.NumericWheelAdapter;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.wheelview.WheelMain;
import com.zallatia.userapp.wheelview.WheelView;

/**
 * 用户注册选择用户 所在市级页面。
 */
public class RegistCitiesActivity extends RegistBaseActivity implements View.OnClickListener {
	private LinearLayout mBack2HomeLayout;
	private TextView mTitleTv;
	private WheelView cities;
	private String mDefaultCity = "南京市";
	NumericWheelAdapter mCitiesAdapter;
	private RegistBean mRegistBean;
	private TextView next;
	private TextView back;
	private WheelMain mWheelMain;
	private Intent provinceIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citiesregister_layout);
		MyApplication.getRegistInstance().addRegistActivity(this);
		
		// View binding happens inside initData, so initView is not called separately here.
		initData();
	}

	public void initView() {
		mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
		mTitleTv = (TextView) findViewById(R.id.regist_title);
		mTitleTv.setText(R.string.regist_shenfen);
		cities = (WheelView) findViewById(R.id.cities);
		next = (TextView) findViewById(R.id.next);
		back = (TextView) findViewById(R.id.back);
		
		mBack2HomeLayout.setOnClickListener(this);
		next.setOnClickListener(this);
		back.setOnClickListener(this);
		
	}

	public void initData() {
		mWheelMain = new WheelMain("blue");
		provinceIntent = getIntent();
		mRegistBean =(RegistBean) provinceIntent.getSerializableExtra("mRegistBean");
		initView();
		// Runs before the map lookup below, which reads mCitisDatasMap with the province taken
		// from the intent.
		initProvinceDatas();    
		mCurrentProviceName = provinceIntent.getStringExtra("province");
        // 城市数据  
        String[] citiesData = mCitisDatasMap.get(mCurrentProviceName);				
        int maxCity = citiesData.length;
        // The adapter's item count equals the number of city names, so wheel positions run from 0
        // to maxCity - 1.
        mCitiesAdapter = mWheelMain.getAdapter(maxCity, citiesData);
		mWheelMain.initCities(cities);
		int citiesindex = mCitiesAdapter.getItemIndex(mDefaultCity);
		cities.setCurrentItem(citiesindex - 1);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_back_layout://取消注册，
			MyApplication.getRegistInstance().exitRegist();
			break;
		case R.id.next://下一步
			// The wheel's current position picks the adapter item, and that name is kept in the
			// inherited mCurrentCityName as well as on the bean.
			mCurrentCityName = mCitiesAdapter.getItem(cities.getCurrentItem());
			mRegistBean.setCity(mCurrentCityName);
			Intent in = new Intent(this, RegistDistrictActivity.class);
			in.putExtra("city", mCurrentCityName);
			in.putExtra("mRegistBean", mRegistBean);
			// This screen is not finished, so back from the district screen returns to this wheel.
			startActivity(in);
			break;
		case R.id.back://返回前一页面，注册完成前回退
			finish();
			break;
		default:
			break;
		}
		
	}

}
