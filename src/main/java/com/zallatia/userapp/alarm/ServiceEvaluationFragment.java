/*
 * Shows public-security service feedback: the latest upvote from any user, the current user's own
 * latest upvote, and a form for choosing a district and police station and sending an upvote with
 * a comment. onCreateView binds the views, sets placeholder text, attaches listeners, then sends
 * three requests: newest upvote, my upvotes and user info. Each reply comes back through
 * onResponse, routed by its Constant key. The user-info reply fills userinfo, which the click
 * handlers later read for the city and province. mServiceDistrict is recorded just before the
 * district picker opens, so the text watcher can tell when the district has really changed.
 */
package com.zallatia.userapp.alarm;

import com.zallatia.userapp.common.Constant;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.base.library.file.SharedPreferenceService;
import com.base.library.log.Logger;
import com.base.library.utils.Utils;
import com.zallatia.userapp.R;
import com.zallatia.userapp.adapter.DialogAddress;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.bean.MyUpvotes;
import com.zallatia.userapp.bean.UserInfo;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.dialog.CustomDialog;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：公安服务评价Fragment
 */
public class ServiceEvaluationFragment extends BaseFragment {
	private TextView header_center_tv;
	private TextView header_right_tv;
	private ImageView header_left_iv;
	private ImageView header_right_iv;
	private ImageView iv_praise_service;
	private TextView tv_date_hour_service;
	private TextView tv_praise_service;
	private TextView tv_timepraise;
	private TextView tv_comment_service;
	private TextView tv_district_service;
	private TextView tv_local_police_station;
	private EditText et_content_service;
	private LinearLayout ll_serviceEvaluation;
	private LinearLayout mPutonLl;
	/**
	 * Created in initData and used for both the district picker and the police-station picker, so
	 * click handling depends on initData having run.
	 */
	private DialogAddress dialog;
	/**
	 * Holds the district text captured when the district picker was opened. While it is empty,
	 * district text changes never reset the police station.
	 */
	private String mServiceDistrict = "";
	private SharedPreferenceService mService;
	/**
	 * Stays null until a successful user-info reply builds it.
	 */
	private UserInfo userinfo;
	private MyUpvotes upvotes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;
		mContentView = inflater
				.inflate(R.layout.fragment_service_evaluation, null);
		mService = SharedPreferenceService.getInstance(getActivity());
		// Order matters here: initData and setListener both use the views bound by initViews, and
		// initData creates the dialog that the click handlers call.
		initViews();
		initData();
		setListener();
		// The requests are sent only after the views exist, because their replies write into those
		// views from onResponse.
		getNewestUpvote();// 获取最新的点赞
		getMyUpvotes();// 获取我的点赞
		getUserInof();// 用户信息
		return mContentView;
	}

	@Override
	protected void initViews() {
		// Every lookup reads from mContentView, the fragment_service_evaluation layout inflated in
		// onCreateView.
		header_center_tv = (TextView) mContentView
				.findViewById(R.id.header_center_tv);
		header_right_tv = (TextView) mContentView
				.findViewById(R.id.header_right_tv);
		header_left_iv = (ImageView) mContentView
				.findViewById(R.id.header_left_iv);
		header_right_iv = (ImageView) mContentView
				.findViewById(R.id.header_right_iv);
		iv_praise_service = (ImageView) mContentView
				.findViewById(R.id.iv_praise_service);
		tv_date_hour_service = (TextView) mContentView
				.findViewById(R.id.tv_date_hour_service);
		tv_praise_service = (TextView) mContentView
				.findViewById(R.id.tv_praise_service);
		tv_timepraise = (TextView) mContentView
				.findViewById(R.id.tv_timepraise);
		tv_comment_service = (TextView) mContentView
				.findViewById(R.id.tv_comment_service);
		tv_district_service = (TextView) mContentView
				.findViewById(R.id.tv_district_service);
		tv_local_police_station = (TextView) mContentView
				.findViewById(R.id.tv_local_police_station);
		et_content_service = (EditText) mContentView
				.findViewById(R.id.et_content_service);
		ll_serviceEvaluation = (LinearLayout) mContentView
				.findViewById(R.id.ll_serviceEvaluation);
		mPutonLl = (LinearLayout) mContentView.findViewById(R.id.ll_puton);
	}

	@Override
	protected void setListener() {
		// A single Click instance serves all five views and branches on the view id.
		Click click = new Click();
		header_left_iv.setOnClickListener(click);
		tv_district_service.setOnClickListener(click);
		tv_local_police_station.setOnClickListener(click);
		ll_serviceEvaluation.setOnClickListener(click);
		iv_praise_service.setOnClickListener(click);
		// The pickers write their choice into these TextViews, so this watcher fires whenever a
		// new district is set.
		tv_district_service.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The station is reset only when a district was recorded and the new text differs
				// from it. For example, if "A" was recorded and the picker sets "B", the station
				// goes back to please_choose. If "A" is chosen again, the station is kept.
				if (!ClientUtils.isEmpty(mServiceDistrict)
						&& !mServiceDistrict
								.equals(tv_district_service.getText()
										.toString())) {
					Logger.e("Service -------------------------------------"
							+ tv_district_service.getText().toString());
					tv_local_police_station
							.setText(ClientUtils.getResouceStr(mContext,
									R.string.please_choose));
				} else {
					Logger.e("Service -------------------------------------"
							+ tv_district_service.getText().toString()
							+ "   改变");
				}
			}
		});
	}

	private class Click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Tapping the background area hides the soft keyboard.
			case R.id.ll_serviceEvaluation:
				ClientUtils.hideInput(mContext);
				break;
			case R.id.header_left_iv:
				finish();
				break;
			case R.id.tv_district_service:
				// Fast repeat taps are ignored, and so is the picker when the district text is
				// empty.
				if (!ClientUtils.isFastDoubleClick()
						&& !ClientUtils.isEmpty(tv_district_service.getText()
								.toString())) {
					try {
						// The user's city is used only when it is non-empty and not the literal
						// text "null". Otherwise a fixed city name is passed to the picker.
						if (userinfo != null && !ClientUtils.isEmpty(userinfo.getCity())
								&& !"null".equals(userinfo.getCity())) {
							mServiceDistrict = tv_district_service.getText()
									.toString();
							dialog.showDistrictDialog(mContext,
									userinfo.getCity(), tv_district_service);
						} else {
							// Both branches record the current district for the text watcher.
							mServiceDistrict = tv_district_service.getText()
									.toString();
							dialog.showDistrictDialog(mContext, "南京市",
									tv_district_service);
						}
					} catch (Exception e) {

					}
				}
				break;
			case R.id.tv_local_police_station:
				// The station picker opens only once a real district is shown, meaning the text is
				// neither empty nor the Please_select_a_region placeholder. The district text is
				// passed so the dialog can offer stations for it.
				if (!ClientUtils.isFastDoubleClick()
						&& !ClientUtils.isEmpty(tv_district_service.getText()
								.toString())
						&& !tv_district_service
								.getText()
								.toString()
								.equals(Utils.getResouceStr(mContext,
										R.string.Please_select_a_region))) {
					dialog.showAcknowledgeDialog(mContext,
							tv_district_service.getText().toString(),
							tv_local_police_station);
				}
				break;
			case R.id.iv_praise_service:
				if (!ClientUtils.isFastDoubleClick()) {
					// Before sending, the district is trimmed and the local_police_station suffix
					// is added to the station name. The comment is sent exactly as typed.
					if (checkText()) {
						String local_police_station = tv_local_police_station
								.getText().toString();
						postUpvote(
								userinfo.getProvince(),
								userinfo.getCity(),
								tv_district_service.getText().toString().trim(),
								local_police_station
										+ Utils.getResouceStr(mContext,
												R.string.local_police_station),
								et_content_service.getText().toString());
					}
				}
				break;
			}
		}
	}

	/**
	 * Returns true only when neither placeholder remains. The district is checked first, so only
	 * one toast is shown, for the first missing choice.
	 */
	private boolean checkText() {
		boolean isValid = false;
		if (tv_district_service.getText().toString()
				.equals(Utils.getResouceStr(mContext,
						R.string.Please_select_a_region))) {
			ClientUtils.showToast(mContext, "区域未选择");
		} else if (tv_local_police_station.getText()
				.toString()
				.equals(Utils.getResouceStr(mContext, R.string.please_choose))) {
			ClientUtils.showToast(mContext, "派出所未选择");
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * @Description 获取最新的点赞
	 */

	private void getNewestUpvote() {
		// Every request in this class identifies the user by Variable.USER_PHONE sent as loginId.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		// The last argument is the key that onResponse switches on to route this reply.
		request("getNewestUpvote", params, Constant.REQUEST_NEWESTUPVOTE);
	}

	/**
	 * @Description 获取我的点赞
	 */

	private void getMyUpvotes() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		request("getMyUpvotes", params, Constant.REQUEST_GETMYUPVOTES);
	}

	/**
	 * @Description 获取用户信息
	 */

	private void getUserInof() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		request("getUserInfo", params, Constant.REQUEST_GETUSERINFO);
	}

	/**
	 * @Description 提交点赞
	 */

	private void postUpvote(String province, String city, String district,
			String psbName, String comment) {
		// The psbName argument already carries the station suffix added by the click handler.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		params.put("province", province);
		params.put("city", city);
		params.put("district", district);
		params.put("psbName", psbName);
		params.put("comment", comment);
		request("postUpvote", params, Constant.REQUEST_POSTUPVOTE);
	}

	@Override
	protected void initData() {
		// These defaults stay on screen until the matching replies replace them. For example,
		// tv_praise_service shows "无" until a newest-upvote reply succeeds.
		header_center_tv.setText(R.string.service_evaluation);
		header_left_iv.setVisibility(View.VISIBLE);
		dialog = new DialogAddress();
		tv_date_hour_service.setVisibility(View.GONE);
		tv_praise_service.setVisibility(View.VISIBLE);
		tv_praise_service.setText("无");
		tv_timepraise.setVisibility(View.GONE);
		tv_comment_service.setText(Utils.getResouceStr(mContext,
				R.string.there_is_no_evaluation));
	}

	@Override
	public void onResponse(int key, JSONObject response) {
		// The base class handles the reply first, and the switch below then updates this screen.
		super.onResponse(key, response);
		switch (key) {
		/** 获取最新的点赞 */
		case Constant.REQUEST_NEWESTUPVOTE:
			try {
				// The praise line is built from the tail_number text, then
				// ClientUtils.middle(phoneNumber, 8, 4), then the users_praise text, then psbName.
				// The date line shows the time formatted by getDateToStringHM.
				if (ClientUtils.isSuccessful(response)) {
					long time = ClientUtils.getLongFromJsonObject(response,
							"time");
					String bid = ClientUtils.getStringFromJsonObject(response,
							"bid");
					String phoneNumber = ClientUtils.getStringFromJsonObject(
							response, "phoneNumber");
					String psbDistrict = ClientUtils.getStringFromJsonObject(
							response, "psbDistrict");
					String comment = ClientUtils.getStringFromJsonObject(
							response, "comment");
					String psbName = ClientUtils.getStringFromJsonObject(
							response, "psbName");
					String converToString = ClientUtils.getDateToStringHM(time);
					tv_date_hour_service.setVisibility(View.VISIBLE);
					tv_date_hour_service.setText(converToString);
					String middle = ClientUtils.middle(phoneNumber, 8, 4);
					tv_praise_service.setText(Utils.getResouceStr(mContext, R.string.tail_number)
							+ middle + Utils.getResouceStr(mContext, R.string.users_praise) + psbName);
				} else {
					// On failure the placeholder state from initData is restored and the server's
					// msg is shown as a toast.
					tv_date_hour_service.setVisibility(View.GONE);
					tv_praise_service.setVisibility(View.VISIBLE);
					tv_praise_service.setText("无");
					ClientUtils.showToast(mContext,
							response.getString("msg"));
				}
				Log.i(TAG, "key:" + key + "," + response.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		// 获取我的点赞
		case Constant.REQUEST_GETMYUPVOTES:
			try {
				if (ClientUtils.isSuccessful(response)) {
					// With org.json, a missing commentsLog or an empty array throws JSONException.
					// That exception is caught below, and the views then keep their defaults.
					JSONArray json = response.getJSONArray("commentsLog");
					if (json != null) {
						// Only the first entry of commentsLog is shown.
						JSONObject jsonObject = json.getJSONObject(0);
						long time = ClientUtils.getLongFromJsonObject(
								jsonObject, "time");
						String bid = ClientUtils.getStringFromJsonObject(
								jsonObject, "bid");
						String psbDistrict = ClientUtils
								.getStringFromJsonObject(jsonObject,
										"psbDistrict");
						String psbName = ClientUtils.getStringFromJsonObject(
								jsonObject, "psbName");
						String comment = ClientUtils.getStringFromJsonObject(
								jsonObject, "comment");
						upvotes = new MyUpvotes(time, bid, psbDistrict, psbName,
								comment);
						// When the comment is empty, its view is hidden and the container is
						// centered so the remaining line sits in the middle.
						if (!ClientUtils.isEmpty(comment)) {
							tv_comment_service.setText(comment);
						} else {
							tv_comment_service.setVisibility(View.GONE);
							mPutonLl.setGravity(Gravity.CENTER);
						}
						// Visibility depends on psbName, but the text below is set in both cases.
						if (!ClientUtils.isEmpty(psbName)) {
							tv_timepraise.setVisibility(View.VISIBLE);
						} else {
							tv_timepraise.setVisibility(View.GONE);
						}
						tv_timepraise.setText(ClientUtils.getDateToStringYMDHM(time)
								+ Utils.getResouceStr(mContext, R.string.you_appreciate_the) + psbName);
					}
				} else {
					// On failure the time line is hidden and the no-evaluation text is restored.
					tv_timepraise.setVisibility(View.GONE);
					tv_comment_service.setText(Utils.getResouceStr(mContext,
							R.string.there_is_no_evaluation));
					ClientUtils.showToast(mContext,
							response.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This log sits outside the try, so it runs even when parsing fails.
			Log.i(TAG, "key:" + key + "," + response.toString());
			break;

		// 获取用户信息
		case Constant.REQUEST_GETUSERINFO:
			try {
				// The UserInfo built here feeds the district picker's city and the province and
				// city sent by postUpvote.
				if (ClientUtils.isSuccessful(response)) {
					String cusName = ClientUtils.getStringFromJsonObject(
							response, "cusName");
					String idCard = ClientUtils.getStringFromJsonObject(
							response, "idCard");
					String cusMobile = ClientUtils.getStringFromJsonObject(
							response, "cusMobile");
					String province = ClientUtils.getStringFromJsonObject(
							response, "province");
					String city = ClientUtils.getStringFromJsonObject(response,
							"city");
					String district = ClientUtils.getStringFromJsonObject(
							response, "district");
					String street = ClientUtils.getStringFromJsonObject(
							response, "street");
					String detailAdress = ClientUtils.getStringFromJsonObject(
							response, "detailAdress");
					userinfo = new UserInfo(cusName, idCard, cusMobile,
							province, city, district, street, detailAdress);
				} else {
					ClientUtils.showToast(mContext, response
							.getString("msg"));
				}
				Log.i(TAG, "key:" + key + "," + response.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		// 提交点赞
		case Constant.REQUEST_POSTUPVOTE:
			try {
				// On success a thank-you dialog appears, and its positive button closes the screen
				// with finish().
				if (ClientUtils.isSuccessful(response)) {
					final CustomDialog.Builder builder = new CustomDialog.Builder(
							mContext);
					builder.setPositiveButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					builder.setTitle(Utils.getResouceStr(mContext,
							R.string.thank_admire));
					builder.setContent(Utils.getResouceStr(mContext,
							R.string.thank_admire_content));
					builder.create().show();
				} else {
					// On failure the server's msg is shown and the form stays open, so the user
					// can send again.
					ClientUtils.showToast(mContext,
							response.getString("msg"));
				}
				Log.i(TAG, "key:" + key + "," + response.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorResponse(int key, VolleyError error) {
		// Network errors get no handling here beyond the base class, so the views keep whatever
		// they last showed.
		super.onErrorResponse(key, error);
	}

	@Override
	public void onStop() {
		// Both onStop and onResume only delegate to the base class.
		super.onStop();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

}
