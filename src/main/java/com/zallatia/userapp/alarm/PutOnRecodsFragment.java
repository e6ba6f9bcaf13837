/*
 * Builds a screen that follows a report on the user's bicycle through five stages, each shown as a
 * row of step icons plus a stage label. onCreateView inflates the layout, binds the views, fills
 * placeholder text with stage 1 and wires the click handler, then sends three requests through the
 * base class: the report record, the user's details and the bicycle's details. Each reply comes
 * back through onResponse, which picks a parser by the request key. The report reply drives
 * state() and the date and station text, and the bicycle reply fills the device, brand and
 * picture. Tapping the location label in stage 5 opens AcknowledgeFragment.
 */
package com.zallatia.userapp.alarm;

import com.zallatia.userapp.common.Constant;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.base.library.file.SharedPreferenceService;
import com.base.library.utils.Utils;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.bean.EbicycleInfo;
import com.zallatia.userapp.bean.UserInfo;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.http.HttpLoader;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutOnRecodsFragment extends BaseFragment {

	/**
	 * Header bar views; only the center title and the left back icon are given content or behavior
	 * in this class.
	 */
	private TextView header_center_tv;
	private TextView header_right_tv;
	private ImageView header_left_iv;
	private ImageView header_right_iv;
	/**
	 * The bicycle picture plus one icon per stage, in the order the stages advance; state() swaps
	 * their drawables.
	 */
	private ImageView iv_image_top_car;
	private ImageView iv_audit;
	private ImageView iv_accept_the_case;
	private ImageView iv_detected;
	private ImageView iv_police_car;
	private ImageView iv_return_car;
	
	/**
	 * Text rows for the device or plate, the brand, the station, the last update date, the stage
	 * label and the location label; the location label also serves as the stage-5 action.
	 */
	private TextView tv_device_number;
	private TextView tv_put_brand;
	private TextView tv_substation;
	private TextView tv_date_ytd;
	private TextView tv_state_car;
	private TextView tv_state_location;
	
	private LinearLayout mPutonrecodsLl;
	
	private SharedPreferenceService mService;
	/**
	 * Filled from the user-info reply and the bicycle reply; both stay null until those replies
	 * succeed.
	 */
	private UserInfo userinfo;
	private EbicycleInfo ebicycle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
        mContentView = mInflater.inflate(R.layout.fragment_putonrecords, null);
        mService = SharedPreferenceService.getInstance(getActivity());
        // initViews must run before initData and setListener, since both dereference the view
        // fields it fills.
        initViews();
        initData();
        setListener();
        // The requests go out after initData has set stage 1 and empty texts, so that display
        // stays until a reply replaces it.
        getLostReport();
        getUserInof();
        VehicleInformation();
		return mContentView;
	}
	
	
	/**
	 * Asks for the report record for the current phone login and bicycle id, both read from
	 * Variable at call time; the reply is handled under Constant.REQUEST_GETLOSTREPORT.
	 */
	private void getLostReport(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		params.put("bid", Variable.USER_BID);
		request("getLostReport", params, Constant.REQUEST_GETLOSTREPORT);
	}



	/**
	 * Asks for the account's personal details; the reply only fills the userinfo field.
	 */
	private void getUserInof(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		request("getUserInfo", params, Constant.REQUEST_GETUSERINFO);
	}
	
	/**
	 * Asks for the account's bicycle list; onResponse reads only the first entry.
	 */
	private void VehicleInformation(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		request("getEbicycleInfo", params, Constant.REQUEST_CAR);
	}
	
	@Override
	protected void initViews() {
		header_center_tv = (TextView) mContentView.findViewById(R.id.header_center_tv);
		header_right_tv = (TextView) mContentView.findViewById(R.id.header_right_tv);
		header_left_iv = (ImageView) mContentView.findViewById(R.id.header_left_iv);
		header_right_iv = (ImageView) mContentView.findViewById(R.id.header_right_iv);
		
		iv_image_top_car = (ImageView) mContentView.findViewById(R.id.iv_image_top_car);
		iv_audit = (ImageView) mContentView.findViewById(R.id.iv_audit);
		iv_accept_the_case = (ImageView) mContentView.findViewById(R.id.iv_accept_the_case);
		iv_detected = (ImageView) mContentView.findViewById(R.id.iv_detected);
		iv_police_car = (ImageView) mContentView.findViewById(R.id.iv_police_car);
		iv_return_car = (ImageView) mContentView.findViewById(R.id.iv_return_car);
		
		tv_device_number = (TextView) mContentView.findViewById(R.id.tv_device_number);
		tv_put_brand = (TextView) mContentView.findViewById(R.id.tv_put_brand);
		tv_substation = (TextView) mContentView.findViewById(R.id.tv_substation);
		tv_date_ytd = (TextView) mContentView.findViewById(R.id.tv_date_ytd);
		tv_state_car = (TextView) mContentView.findViewById(R.id.tv_state_car);
		tv_state_location = (TextView) mContentView.findViewById(R.id.tv_state_location);
		
		mPutonrecodsLl = (LinearLayout) mContentView.findViewById(R.id.ll_putonrecods);
		
	}

	@Override
	protected void setListener() {
		// One shared listener serves every tappable view and dispatches on the view id.
		Click click= new Click();
		header_left_iv.setOnClickListener(click);
		tv_state_location.setOnClickListener(click);
		mPutonrecodsLl.setOnClickListener(click);
	}

	@Override
	protected void initData() {
		// Sets the fixed labels with no values appended and clears the changing texts, then shows
		// stage 1 as the default until the report reply gives the real stage.
		header_center_tv.setText(R.string.put_on_records);
		header_left_iv.setVisibility(View.VISIBLE);
		tv_device_number.setText(Utils.getResouceStr(mContext, R.string.license_plate_number));
		tv_put_brand.setText(Utils.getResouceStr(mContext, R.string.carband));
		
		tv_date_ytd.setText("");
		tv_state_car.setText("");
		tv_state_location.setText("");
		
		tv_substation.setText("");
		
		state(1);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onResponse(int key, JSONObject response) {
		// The base class sees every reply first; the switch then picks the parser by the key that
		// was passed to request().
		super.onResponse(key, response);
		switch(key){
		case Constant.REQUEST_CAR://2001获取自行车车辆信息
			try {
				Log.i(TAG, "key:" + key + "," + response.toString());
				// On an unsuccessful reply the server's msg text is shown as a toast; a missing
				// msg throws JSONException, which is only printed.
				if(ClientUtils.isSuccessful(response)){
					// getJSONArray throws JSONException when bicycleLists is absent, and
					// getJSONObject(0) throws on an empty array, so in both cases the catch runs
					// and the placeholder labels from initData stay.
					JSONArray bicycleLists = response.getJSONArray("bicycleLists");
					if(bicycleLists != null){
						// Only the first bicycle is read; any further entries are ignored.
						JSONObject jsonObject = bicycleLists.getJSONObject(0);
						String brand = ClientUtils.getStringFromJsonObject(jsonObject, "brand");
						String bid = ClientUtils.getStringFromJsonObject(jsonObject, "bid");
						String plateNum = ClientUtils.getStringFromJsonObject(jsonObject, "plateNum");
						String frameId = ClientUtils.getStringFromJsonObject(jsonObject, "frameId");
						String simId = ClientUtils.getStringFromJsonObject(jsonObject, "simId");
						String color = ClientUtils.getStringFromJsonObject(jsonObject, "color");
						String brandType = ClientUtils.getStringFromJsonObject(jsonObject, "brandType");
						String picUrl = ClientUtils.getStringFromJsonObject(jsonObject, "picUrl");
						String status = ClientUtils.getStringFromJsonObject(jsonObject, "status");
						
						ebicycle = new EbicycleInfo(brand, bid, plateNum, frameId, simId, color, brandType, picUrl, status);
						
						
						// With simId "8600" the row becomes the device_number string followed
						// directly by 8600; an empty simId falls back to the plate label with
						// nothing appended.
						if(!ClientUtils.isEmpty(simId)){
							tv_device_number.setText(Utils.getResouceStr(mContext, R.string.device_number)+simId);
						}
						else {
							tv_device_number.setText(Utils.getResouceStr(mContext, R.string.license_plate_number));
						}
						
						if(!ClientUtils.isEmpty(brand)){
							tv_put_brand.setText(Utils.getResouceStr(mContext, R.string.carband)+brand);
						}
						else {
							tv_put_brand.setText(Utils.getResouceStr(mContext, R.string.carband));
						}
						// The URL is Variable.IMAGE_PATH with picUrl appended, and Volley's
						// listener shows image_top_car while loading and on failure. An empty
						// picUrl leaves the current picture in place.
						if(!ClientUtils.isEmpty(picUrl)){
							ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_image_top_car, R.drawable.image_top_car,R.drawable.image_top_car);
							HttpLoader.getInstance().getImage(Variable.IMAGE_PATH+picUrl, listener);
						}
					}
					
					
				} else {
					ClientUtils.showToast(mContext, response.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		
		case Constant.REQUEST_GETLOSTREPORT://5005获取挂失信息
			try {
				if (ClientUtils.isSuccessful(response)) {
					String reportStatus = ClientUtils.getStringFromJsonObject(response, "reportStatus");
					// count is read when present, but its value is not kept.
					if(response.has("count")){
						response.getInt("count");
					}
					String province = ClientUtils.getStringFromJsonObject(response, "province");
					String city = ClientUtils.getStringFromJsonObject(response, "city");
					String district = ClientUtils.getStringFromJsonObject(response, "district");
					String street = ClientUtils.getStringFromJsonObject(response, "street");
					String detailAdress = ClientUtils.getStringFromJsonObject(response, "detailAdress");
					// The station fields start as empty strings and are read only when their key
					// is present, so a reply without them leaves them empty.
					String psbDistrict = "";
					String psbName = "";
					String psbAddress = "";
					String psbTelephone = "";
					String psbContact = "";
					
					if(response.has("psbDistrict")){
						psbDistrict = ClientUtils.getStringFromJsonObject(response, "psbDistrict");
					}
					if(response.has("psbName")){
						psbName = ClientUtils.getStringFromJsonObject(response, "psbName");
					}
					if(response.has("psbAddress")){
						psbAddress = ClientUtils.getStringFromJsonObject(response, "psbAddress");
					}
					if(response.has("psbTelephone")){
						psbTelephone = ClientUtils.getStringFromJsonObject(response, "psbTelephone");
					}
					if(response.has("psbContact")){
						psbContact = ClientUtils.getStringFromJsonObject(response, "psbContact");
					}
					if(response.has("isUpvoted")){
						String isUpvoted = ClientUtils.getStringFromJsonObject(response, "isUpvoted");
					}
					
					// The timestamp is turned into the date row's text by
					// ClientUtils.getDateToString.
					long lastUpdateTime = ClientUtils.getLongFromJsonObject(response, "lastUpdateTime");
					
					
					tv_date_ytd.setText(ClientUtils.getDateToString(lastUpdateTime));
					// The psbAddress text is replaced straight away: the row ends up empty when
					// psbName is empty, otherwise it holds province, city and psbName joined
					// without separators, so "P", "C" and "S" give "PCS".
					tv_substation.setText(psbAddress);
					if(ClientUtils.isEmpty(psbName)){
						tv_substation.setText("");
					} else {
						tv_substation.setText(province + city + psbName);
					}

					// reportStatus is expected as an integer string. Its value picks the stage
					// shown; any other text leaves the stage as it was.
					state(Integer.parseInt(reportStatus));
					
					
				} else {
					ClientUtils.showToast(mContext, response.getString("msg"));
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
			// Logged after the try, so the reply is logged whether it succeeded, failed or threw.
			Log.i(TAG, "key:" + key + "," + response.toString());
			break;
			
		case Constant.REQUEST_GETUSERINFO://2004获取用户信息
			try {
				if(ClientUtils.isSuccessful(response)) {
					String cusName = ClientUtils.getStringFromJsonObject(response, "cusName");
					String idCard = ClientUtils.getStringFromJsonObject(response, "idCard");
					String cusMobile = ClientUtils.getStringFromJsonObject(response, "cusMobile");
					String province = ClientUtils.getStringFromJsonObject(response, "province");
					String city = ClientUtils.getStringFromJsonObject(response, "city");
					String district = ClientUtils.getStringFromJsonObject(response, "district");
					String street = ClientUtils.getStringFromJsonObject(response, "street");
					String detailAdress = ClientUtils.getStringFromJsonObject(response, "detailAdress");
					
					// Kept for later use; nothing on screen changes from this reply.
					userinfo = new UserInfo(cusName, idCard, cusMobile, province, city, district, street, detailAdress);

				} else {
					ClientUtils.showToast(mContext, response.getString("msg"));
				}
				Log.i(TAG, "key:" + key + "," + response.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			
		}
	}

	@Override
	public void onErrorResponse(int key, VolleyError error) {
		super.onErrorResponse(key, error);
		// Errors are only logged under the tag DC, falling back to the word error when Volley
		// gives no message; the screen keeps its current state.
		if(error != null && !TextUtils.isEmpty(error.getMessage())){
			Log.i("DC", error.getMessage());
		} else {
			Log.i("DC", "error");
		}
	}
	
	
	
	/**
	 * Routes taps by view id; the record layout has this listener but no case here, so tapping it
	 * does nothing.
	 */
	private class Click implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			switch (view.getId()){
			case R.id.tv_state_location:
				// The acknowledgement screen opens only when the location label holds the exact
				// text that state(5) writes, so the label text acts as the stage flag. When
				// isFastDoubleClick returns true the tap is skipped.
				if("点击答谢".equals(tv_state_location.getText().toString())){
					if(!ClientUtils.isFastDoubleClick()){
						AcknowledgeFragment acknow = new AcknowledgeFragment();
						startFragment(acknow);
					}
				}
				break;	
			case R.id.header_left_iv:
				finish();
				break;
			}
		}
	}
	
	/**
	 * Shows a stage from 1 to 5. Steps before the current one use the 2 drawable variant, the
	 * current step uses the 3 variant and later steps the 1 variant. Stage 5 shows every step, the
	 * last included, in the 2 variant. Each case also sets both labels, and a value outside 1 to 5
	 * matches no case and changes nothing.
	 */
	private void state(int status){
		switch (status) {
		case 1:
			iv_audit.setImageDrawable(mContext.getResources().getDrawable(R.drawable.the_key_audit_3));
			iv_accept_the_case.setImageDrawable(mContext.getResources().getDrawable(R.drawable.accept_and_hear_a_case_1));
			iv_detected.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cracking_down_cases1));
			iv_police_car.setImageDrawable(mContext.getResources().getDrawable(R.drawable.police_car_found_1));
			iv_return_car.setImageDrawable(mContext.getResources().getDrawable(R.drawable.return_the_lost_car_1));
			tv_state_car.setText("案件审核");
			tv_state_location.setText("处理中");
			break;
		case 2:
			iv_audit.setImageDrawable(mContext.getResources().getDrawable(R.drawable.the_key_audit_2));
			iv_accept_the_case.setImageDrawable(mContext.getResources().getDrawable(R.drawable.accept_and_hear_a_case_3));
			iv_detected.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cracking_down_cases1));
			iv_police_car.setImageDrawable(mContext.getResources().getDrawable(R.drawable.police_car_found_1));
			iv_return_car.setImageDrawable(mContext.getResources().getDrawable(R.drawable.return_the_lost_car_1));
			tv_state_car.setText("受理案件");
			tv_state_location.setText("案件受理中");
			break;
		case 3:
			iv_audit.setImageDrawable(mContext.getResources().getDrawable(R.drawable.the_key_audit_2));
			iv_accept_the_case.setImageDrawable(mContext.getResources().getDrawable(R.drawable.accept_and_hear_a_case_2));
			iv_detected.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cracking_down_cases3));
			iv_police_car.setImageDrawable(mContext.getResources().getDrawable(R.drawable.police_car_found_1));
			iv_return_car.setImageDrawable(mContext.getResources().getDrawable(R.drawable.return_the_lost_car_1));
			tv_state_car.setText("案件侦破");
			tv_state_location.setText("侦破中");
			break;
		case 4:
			iv_audit.setImageDrawable(mContext.getResources().getDrawable(R.drawable.the_key_audit_2));
			iv_accept_the_case.setImageDrawable(mContext.getResources().getDrawable(R.drawable.accept_and_hear_a_case_2));
			iv_detected.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cracking_down_cases2));
			iv_police_car.setImageDrawable(mContext.getResources().getDrawable(R.drawable.police_car_found_3));
			iv_return_car.setImageDrawable(mContext.getResources().getDrawable(R.drawable.return_the_lost_car_1));
			tv_state_car.setText("出警寻车");
			tv_state_location.setText("已定位");
			break;
		case 5:
			iv_audit.setImageDrawable(mContext.getResources().getDrawable(R.drawable.the_key_audit_2));
			iv_accept_the_case.setImageDrawable(mContext.getResources().getDrawable(R.drawable.accept_and_hear_a_case_2));
			iv_detected.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cracking_down_cases2));
			iv_police_car.setImageDrawable(mContext.getResources().getDrawable(R.drawable.police_car_found_2));
			iv_return_car.setImageDrawable(mContext.getResources().getDrawable(R.drawable.return_the_lost_car_2));
			tv_state_car.setText("返还失车");
			tv_state_location.setText("点击答谢");
			// Only stage 5 sets a text color and no case resets it, so once stage 5 has been shown
			// the location label stays light_blue even if a later call picks another stage.
			tv_state_location.setTextColor(mContext.getResources().getColor(R.color.light_blue));
			break;
		}
	}
}
