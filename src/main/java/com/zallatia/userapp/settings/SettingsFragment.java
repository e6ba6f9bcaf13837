/*
 * Runs the settings menu. In normal mode it sets the header title and sends each menu row to its
 * own fragment through startFragment. In guest mode it only looks up the views and shows a guest
 * marker, with no title and no click listeners. The logout row sends a logout request. On success
 * onResponse wipes the stored credentials and session globals, switches to guest mode and opens
 * LoginActivity in place of the current activity.
 */
package com.zallatia.userapp.settings;

import com.zallatia.userapp.common.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.base.library.file.SharedPreferenceService;
import com.base.library.utils.Utils;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.login.LoginActivity;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsFragment extends BaseFragment {

	private TextView tv_logout;
	private TextView tv_mycar;
	private TextView tv_personal_data;
	private TextView tv_privacy_protection;
	private TextView tv_service_center;
	private TextView tv_version_updating;
	private TextView tv_about_us;
	private TextView tv_changePassword;

	private ImageView header_left_iv;
	private ImageView header_right_iv;
	private TextView header_center_tv;
	private TextView header_right_tv;

	private RelativeLayout mSettingsRl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mContentView = mInflater.inflate(R.layout.fragment_settings, null);
		mStyle = 1;
		initViews();
		// In guest mode neither initData nor setListener runs, so the header keeps its layout text
		// and the menu rows do not respond to taps.
		if (!Variable.GUEST_MODE) {
			initData();
			setListener();
		}
		return mContentView;
	}

	
	@Override
	protected void initViews() {
		tv_mycar = (TextView) mContentView.findViewById(R.id.tv_mycar);
		tv_personal_data = (TextView) mContentView.findViewById(R.id.tv_personal_data);
		tv_privacy_protection = (TextView) mContentView.findViewById(R.id.tv_privacy_protection);
		tv_service_center = (TextView) mContentView.findViewById(R.id.tv_service_center);
		tv_version_updating = (TextView) mContentView.findViewById(R.id.tv_version_updating);
		tv_about_us = (TextView) mContentView.findViewById(R.id.tv_about_us);
		header_center_tv = (TextView) mContentView.findViewById(R.id.header_center_tv);
		header_right_tv = (TextView) mContentView.findViewById(R.id.header_right_tv);
		header_left_iv = (ImageView) mContentView.findViewById(R.id.header_left_iv);
		header_right_iv = (ImageView) mContentView.findViewById(R.id.header_right_iv);
		tv_logout = (TextView) mContentView.findViewById(R.id.tv_logout);
		tv_changePassword = (TextView) mContentView.findViewById(R.id.tv_changePassword);
		mSettingsRl = (RelativeLayout)mContentView.findViewById(R.id.rl_settings);
		// The guest marker follows Variable.GUEST_MODE as it stands when the view is created;
		// nothing here updates it later.
		if (Variable.GUEST_MODE) {
			mContentView.findViewById(R.id.tourist_mode_iv).setVisibility(View.VISIBLE);
		} else {
			mContentView.findViewById(R.id.tourist_mode_iv).setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		Click click = new Click();
		tv_logout.setOnClickListener(click);
		tv_mycar.setOnClickListener(click);
		tv_personal_data.setOnClickListener(click);
		tv_privacy_protection.setOnClickListener(click);
		tv_service_center.setOnClickListener(click);
		tv_version_updating.setOnClickListener(click);
		tv_about_us.setOnClickListener(click);
		tv_changePassword.setOnClickListener(click);
		// mSettingsRl has no case in Click's switch, so its taps are taken without any action.
		mSettingsRl.setOnClickListener(click);
	}

	@Override
	protected void initData() {
		header_center_tv.setText(Utils.getResouceStr(mContext, R.string.set));
	}

	/**
	 * 退出登录
	 */
	private void processLogout() {
		// Identifies the session by the logged-in phone; the stored credentials and globals are
		// left intact until the server reports success.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		request("logout", params, Constant.REQUEST_LOGOUT);
	}

	@Override
	public void onResponse(int key, JSONObject response) {
		super.onResponse(key, response);
		switch (key) {
		case Constant.REQUEST_LOGOUT:
			Log.i(TAG, "key:" + key + "," + response.toString());
			if (ClientUtils.isSuccessful(response)) {
				// Blanks the saved number and password and turns off autologin in shared
				// preferences, then resets the session globals, leaving the app in guest mode.
				SharedPreferenceService service = SharedPreferenceService.getInstance(getActivity());
				service.put("number", "");
				service.put("password", "");
				service.put("autologin", false);
				Variable.ISUPDATE = false;
				Variable.USER_PHONE = "";
				Variable.USER_BID = "";
				Variable.GUEST_MODE = true;
				// Starts LoginActivity after a 10 ms delay posted on a Handler bound to this
				// thread's Looper, then finishes the host activity so that it leaves the back
				// stack.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// 跳转登录界面
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
						getActivity().finish();
					}
				}, 10);
			} else {
				// On an unsuccessful reply nothing is cleared, so the user stays logged in.
				ClientUtils.showToast(mContext, "退出登录失败");
			}
			break;
		}
	}

	@Override
	public void onErrorResponse(int key, VolleyError error) {
		// Every error key gets the logout-failure toast; logout is the only request this fragment
		// sends.
		super.onErrorResponse(key, error);
		ClientUtils.showToast(mContext, "退出登录失败");
	}

	/**
	 * Each handled row opens a new instance of its fragment on every accepted tap, except logout,
	 * which sends the request instead.
	 */
	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_mycar:
				if (!ClientUtils.isFastDoubleClick()) {
					MyCarFragment mycar = new MyCarFragment();
					startFragment(mycar);
				}
				break;
			case R.id.tv_personal_data:
				if (!ClientUtils.isFastDoubleClick()) {
					PersonalDataFragment personal = new PersonalDataFragment();
					startFragment(personal);

				}
				break;
			case R.id.tv_privacy_protection:
				if (!ClientUtils.isFastDoubleClick()) {
					PrivacProtectionFragment privac = new PrivacProtectionFragment();
					startFragment(privac);
				}
				break;
			case R.id.tv_changePassword:
				if (!ClientUtils.isFastDoubleClick()) {
					ChangePasswrdFragment change = new ChangePasswrdFragment();
					startFragment(change);
				}
				break;
			case R.id.tv_service_center:
				if (!ClientUtils.isFastDoubleClick()) {
					ServiceConterFragment service = new ServiceConterFragment();
					startFragment(service);
				}
				break;
			case R.id.tv_version_updating:
				if (!ClientUtils.isFastDoubleClick()) {
					VersionUpdatingFragment version = new VersionUpdatingFragment();
					startFragment(version);
				}
				break;
			case R.id.tv_about_us:
				if (!ClientUtils.isFastDoubleClick()) {
					AboutusFragment about = new AboutusFragment();
					startFragment(about);
				}
				break;
			case R.id.tv_logout:
				if (!ClientUtils.isFastDoubleClick()) {
					processLogout();
				}
				break;
			}
		}

	}
	
}
