/*
 * Builds the alarm home screen: an auto-scrolling four-image banner above a grid of service
 * entries, three of which open further fragments. A Handler reposts run every 3000 ms to move the
 * pager one page on. A touch pauses it, onStop cancels it and onResume restarts it, while the page
 * listener keeps current in line with manual swipes. Outside guest mode, the fragment requests the
 * user's lost report and enables or greys out the records entry depending on whether that
 * succeeds. A reply under REQUEST_CAR can also set that entry. In guest mode an overlay image is
 * shown, and data setup, listeners and the request are all skipped.
 */
package com.zallatia.userapp.alarm;

import com.zallatia.userapp.common.Constant;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.base.library.file.SharedPreferenceService;
import com.zallatia.userapp.R;
import com.zallatia.userapp.adapters.AutoViewPagerAdapter;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmFragment extends BaseFragment {
	private SharedPreferenceService mService;
	protected TextView mHeaderTitleTv;
	private TextView tv_put_on_records, tv_car_alarm, tv_service_evaluation, tv_the_lock_service, tv_the_lost_thing,
			tv_key_to_move_the_car, tv_apply_for_residence_permit, tv_census_register, tv_add;
	private ViewPager mViewPager;
	private RelativeLayout mAlarmRl;

	/**
	 * Page index the timer advances from. onPageSelected writes back the page actually shown, so
	 * after a manual swipe the next automatic step starts from there.
	 */
	private int current = 0;
	/**
	 * Delay in milliseconds between automatic steps. onResume also uses it for the first step.
	 */
	private int sesond = 3000;
	private boolean isSelect = false; // 图片滚动控制标志
	private Handler handler = new Handler();
	/**
	 * Reschedules itself only while isSelect is false. Once it sees true, the chain ends until a
	 * touch-up or onResume posts it again.
	 */
	private Runnable run = new Runnable() {
		public void run() {
			if (!isSelect) {
				current++;
				mViewPager.setCurrentItem(current);
				handler.postDelayed(run, sesond);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.fragment_alarm, null);
		mService = SharedPreferenceService.getInstance(getActivity());
		initViews();
		if(!Variable.GUEST_MODE){
			initData();
			setListener();
			getLostReport();
		}
		return mContentView;
	}

	private void enterMain() {
		handler.removeCallbacks(run);
	}

	// 触摸时暂停图片自动轮转
	private View.OnTouchListener touch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
				case R.id.top_img:
					// A finger down stops auto-scrolling at once. Lifting it, or a cancelled
					// gesture, restarts after 2000 ms, shorter than the usual 3000 ms.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						isSelect = true;
						if (handler != null) {
							handler.removeCallbacks(run);
						}
					} else if (event.getAction() == MotionEvent.ACTION_SCROLL) {
						isSelect = false;
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						isSelect = false;
						if (handler != null) {
							handler.postDelayed(run, 2000);
						}
					}
					break;
			}
			// Returning false leaves the event unconsumed, so the pager still receives it and can
			// be swiped by hand.
			return false;
		}
	};

	/**
	 * Builds one page per drawable. The loop bound of 4 must match the size of datas, or get(i)
	 * throws.
	 */
	private List<View> initSubViews() {
		List<Integer> datas = new ArrayList<Integer>();
		datas.add(R.drawable.changeone);
		datas.add(R.drawable.changetwo);
		datas.add(R.drawable.changethree);
		datas.add(R.drawable.changefour);
		List<View> all = new ArrayList<View>();
		for (int i = 0; i < 4; i++) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_alarm_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.welcome_img);
			image.setImageResource(datas.get(i));
			all.add(view);
		}
		return all;
	}

	/**
	 * Each entry is guarded by isFastDoubleClick, so a quick double tap does not push the same
	 * fragment twice.
	 */
	private class Click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				// 备案登记
				case R.id.tv_put_on_records:
					if (!ClientUtils.isFastDoubleClick()) {
						PutOnRecodsFragment put = new PutOnRecodsFragment();
						startFragment(put);
					}
					break;
				// 车辆报警
				case R.id.tv_car_alarm:
					if (!ClientUtils.isFastDoubleClick()) {
						CarAlarmFragment car = new CarAlarmFragment();
						startFragment(car);
					}
					break;
				// 服务评价
				case R.id.tv_service_evaluation:
					if (!ClientUtils.isFastDoubleClick()) {
						ServiceEvaluationFragment service = new ServiceEvaluationFragment();
						startFragment(service);
					}
					break;
				default:
					break;
			}
		}

	}

	/*
		获取报失信息
	 */
	private void getLostReport() {
		// Same request as on the acknowledge screen. Here only the reply's success flag is used.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		params.put("bid", Variable.USER_BID);

		request("getLostReport", params, Constant.REQUEST_GETLOSTREPORT);
	}

	/*
	   获取车辆信息
	*/
	private void VehicleInformation() {
		// Sends only the login id. The reply is handled under REQUEST_CAR.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		request("getEbicycleInfo", params, Constant.REQUEST_CAR);
	}

	@Override
	protected void initViews() {
		// The touch listener goes on the pager itself, whose id matches the top_img case in touch.
		mViewPager = (ViewPager) mContentView.findViewById(R.id.top_img);
		mViewPager.setOnTouchListener(touch);
		mHeaderTitleTv = (TextView) mContentView.findViewById(R.id.header_center_tv);
		mHeaderTitleTv.setText(R.string.alremTitle);
		// 备案登记
		tv_put_on_records = (TextView) mContentView.findViewById(R.id.tv_put_on_records);
		// 车辆报警
		tv_car_alarm = (TextView) mContentView.findViewById(R.id.tv_car_alarm);
		// 服务评价
		tv_service_evaluation = (TextView) mContentView.findViewById(R.id.tv_service_evaluation);
		// 锁车服务
		tv_the_lock_service = (TextView) mContentView.findViewById(R.id.tv_the_lock_service);
		// 遗失物品
		tv_the_lost_thing = (TextView) mContentView.findViewById(R.id.tv_the_lost_thing);
		// 一键挪车
		tv_key_to_move_the_car = (TextView) mContentView.findViewById(R.id.tv_key_to_move_the_car);
		// 申请居住证
		tv_apply_for_residence_permit = (TextView) mContentView.findViewById(R.id.tv_apply_for_residence_permit);
		// 人口登记
		tv_census_register = (TextView) mContentView.findViewById(R.id.tv_census_register);

		tv_add = (TextView) mContentView.findViewById(R.id.tv_add);
		mAlarmRl = (RelativeLayout) mContentView.findViewById(R.id.rl_alarm);

		/*游客模式*/
		if(Variable.GUEST_MODE) {
			mContentView.findViewById(R.id.tourist_mode_iv).setVisibility(View.VISIBLE);
		} else {
			mContentView.findViewById(R.id.tourist_mode_iv).setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		Click click = new Click();
		tv_put_on_records.setOnClickListener(click);
		tv_car_alarm.setOnClickListener(click);
		tv_service_evaluation.setOnClickListener(click);
		mAlarmRl.setOnClickListener(click);
		tv_add.setOnClickListener(click);
	}

	@Override
	protected void initData() {
		// 锁车服务
		DrwableTop(R.drawable.the_lock_service_off, tv_the_lock_service);
		// 遗失物品
		DrwableTop(R.drawable.the_lost_thing_off, tv_the_lost_thing);
		// 一键挪车
		DrwableTop(R.drawable.key_to_move_the_car_off, tv_key_to_move_the_car);
		// 申请居住证
		DrwableTop(R.drawable.apply_for_residence_permit_off, tv_apply_for_residence_permit);
		// 人口登记
		DrwableTop(R.drawable.census_register_off, tv_census_register);

		// The adapter is set before selecting page 0, and current is reset, so the timer starts
		// from the first page.
		mViewPager.setAdapter(new AutoViewPagerAdapter(initSubViews()));
		mViewPager.setCurrentItem(0);
		current = 0;
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				current = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the pending step so the pager does not advance while the fragment is stopped.
		handler.removeCallbacks(run);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removing before posting keeps repeated resumes from stacking two chains, which would
		// double the scroll speed.
		handler.removeCallbacks(run);
		handler.postDelayed(run, sesond);
	}

	@Override
	public void onResponse(int key, JSONObject response) {
		super.onResponse(key, response);
		switch (key) {
			case Constant.REQUEST_CAR:
				try {
					if (ClientUtils.isSuccessful(response)) {
						JSONArray bicycleLists = response.getJSONArray("bicycleLists");
						if (bicycleLists != null) {
							// Only the first vehicle is read. An empty array makes getJSONObject
							// throw, and the exception is caught below.
							JSONObject jsonObject = bicycleLists.getJSONObject(0);
							String brand = ClientUtils.getStringFromJsonObject(jsonObject, "brand");
							String bid = ClientUtils.getStringFromJsonObject(jsonObject, "bid");
							String plateNum = ClientUtils.getStringFromJsonObject(jsonObject, "plateNum");
							String frameId = ClientUtils.getStringFromJsonObject(jsonObject, "frameId");
							String simId = ClientUtils.getStringFromJsonObject(jsonObject, "simId");
							String color = ClientUtils.getStringFromJsonObject(jsonObject, "color");
							String brandType = ClientUtils.getStringFromJsonObject(jsonObject, "brandType");
							String picUrl = ClientUtils.getStringFromJsonObject(jsonObject, "picUrl");
							int status = ClientUtils.getIntFromJsonObject(jsonObject, "status");
							// Status 0 swaps in the greyed putonrecords_off icon and disables the
							// entry. Any other status only re-enables it and leaves the icon as it
							// is.
							if (status == 0) {
								Drawable  drawable = mContext.getResources().getDrawable(R.drawable.putonrecords_off);
								// setCompoundDrawables draws with the drawable's own bounds, so
								// without setBounds the icon would have zero size.
								drawable.setBounds(0, 0,  drawable.getMinimumWidth(),  drawable.getMinimumHeight());
								tv_put_on_records.setCompoundDrawables(null,drawable,null,null);
								tv_put_on_records.setEnabled(false);
							} else {
								tv_put_on_records.setEnabled(true);
							}
						}

					} else {
						ClientUtils.showToast(mContext, response.getString("msg"));
					}
					Log.i(TAG, "key:" + key + "," + response.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constant.REQUEST_GETLOSTREPORT:
		/*
		备案登记接口（简单实现方法 ） 只要获取到的json有值 ，可以认定用户已经备案
		 */
				if (ClientUtils.isSuccessful(response)) {
					// Success only re-enables the entry; it does not restore an icon greyed by an
					// earlier reply.
					tv_put_on_records.setEnabled(true);
				}else {
					Drawable  drawable = mContext.getResources().getDrawable(R.drawable.putonrecords_off);
					drawable.setBounds(0, 0,  drawable.getMinimumWidth(),  drawable.getMinimumHeight());
					tv_put_on_records.setCompoundDrawables(null,drawable,null,null);
					tv_put_on_records.setEnabled(false);
				}
				Log.i(TAG, "key:" + key + "," + response.toString());
				break;
			default:
				break;
		}
		// A second log line under tag "DC", written for every key, including unknown ones.
		Log.i("DC", "key:" + key + "," + response.toString());
	}

	@Override
	public void onErrorResponse(int key, VolleyError error) {
		super.onErrorResponse(key, error);
		// Errors are only logged. A failed request leaves the records entry in whatever state it
		// had.
		if (error != null && !TextUtils.isEmpty(error.getMessage())) {
			Log.i("DC", error.getMessage());
		} else {
			Log.i("DC", "error");
		}
	}

	/**
	 * Sets the given image as the view's top compound drawable at its minimum size, leaving the
	 * other three sides empty.
	 */
	private void DrwableTop(int id, TextView textview) {
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textview.setCompoundDrawables(null, drawable, null, null);
	}

}
