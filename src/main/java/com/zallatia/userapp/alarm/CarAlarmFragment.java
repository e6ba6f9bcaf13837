/*
 * Builds a stolen-bicycle report screen: on creation it inflates the layout, fills the date and
 * time fields from the current clock, and sends two requests keyed by loginId, one for the owner's
 * profile and one for the bicycle list, whose answers fill the display fields, city and district.
 * The submit tap validates the form, joins the date and time text into a timestamp and sends the
 * report. A successful report starts a read of the privacy-guard flags, which are then written
 * back with trackFlag set to 0, and only a successful write shows the confirmation dialog and
 * moves on to PutOnRecodsFragment. Every server answer arrives in onResponse and is dispatched on
 * its request key constant, while mCalendar holds the chosen date and time shared by the pickers
 * and the text fields.
 */
package com.zallatia.userapp.alarm;

import com.zallatia.userapp.common.Constant;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.base.library.file.SharedPreferenceService;
import com.zallatia.userapp.R;
import com.zallatia.userapp.adapter.DialogAddress;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.bean.EbicycleInfo;
import com.zallatia.userapp.bean.UserInfo;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.dialog.CustomDialog;
import com.zallatia.userapp.dialog.PickHHmmDialog;
import com.zallatia.userapp.http.HttpLoader;
import com.zallatia.userapp.utils.ClientUtils;
import com.zallatia.userapp.utils.LocationUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：一键报案
 */
public class CarAlarmFragment extends BaseFragment { 
	private TextView header_center_tv,header_right_tv;
	private ImageView header_left_iv,header_right_iv;
	private ImageView iv_image_top_car_alarm;
	private TextView tv_device_number_car_alarm;//设备号
	private TextView tv_frame_number_car;//车架号
	private TextView tv_brand_car;//自行车品牌
	private TextView tv_popedom_car;//所属地域
	private TextView tv_owner_car;//车主
	private TextView tv_id_number;//身份证号
	private EditText et_car_phone;//报案人手机号
	private TextView tv_date_ytd_car;//日期
	private TextView tv_hour_car;//时间
	private TextView tv_city_car;//城市
	private TextView tv_district_car;//区县
	private TextView tv_current_address;//当前位置
	private TextView tv_car_content;//二维码保修须知
	
	private EditText et_added_detailed_information_car;//详细信息
	private EditText et_added_detailed_information_car_content;//详细信息补充
	private ImageView tv_determine_the_alarm;//确定位置
	private LinearLayout ll_carakarm;
	
	/**
	 * Set only by a successful user-info response; submission takes province and city from here
	 * rather than from the screen, and waits while this is still null.
	 */
	private UserInfo userinfo; 
	private EbicycleInfo ebicycle;
	/**
	 * Created in initTimeData; both pickers open at its current value and write the user's choice
	 * back into it.
	 */
	private Calendar mCalendar;
	private SharedPreferenceService mService;
	/**
	 * Created in initData, which onCreateView runs before setListener, so it exists before any
	 * district tap can reach it.
	 */
	private DialogAddress dialog;
	/**
	 * Snapshot of the district text taken when the district picker opens; the text watcher
	 * compares the new district against it, and while it stays empty no district change clears the
	 * address.
	 */
	private String mCarDistrict = "";
	/**
	 * Created while the fragment object is built, so it posts to that thread's looper; used only
	 * to delay the move to the next screen after the confirmation dialog.
	 */
	private Handler handler = new Handler();
	
	/****************************************************************
     * 功能：初始化
     *****************************************************************/
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { 
	  mInflater = inflater;
	
	  // Inflating with a null parent means the root's layout_ attributes are not applied against
	  // the container.
	  mContentView = inflater.inflate(R.layout.fragment_car_alarm, null);
	  mService = SharedPreferenceService.getInstance(getActivity());
	  // Order matters: initViews must run first because initData, setListener and initTimeData all
	  // use the view fields it fills, and the two requests go last so their answers find the views
	  // ready.
	  initViews();
	  initData();
	  setListener();
	  initTimeData();
	  getUserInof();
	  VehicleInformation();
 
	  return mContentView;
	}
	
	 @Override
	protected void initViews() {
		
		header_center_tv = (TextView) mContentView.findViewById(R.id.header_center_tv);
		header_right_tv = (TextView) mContentView.findViewById(R.id.header_right_tv);
		header_left_iv = (ImageView) mContentView.findViewById(R.id.header_left_iv);
		header_right_iv = (ImageView) mContentView.findViewById(R.id.header_right_iv);
		
		iv_image_top_car_alarm = (ImageView) mContentView.findViewById(R.id.iv_image_top_car_alarm);//自行车图片
		tv_device_number_car_alarm = (TextView) mContentView.findViewById(R.id.tv_device_number_car_alarm);//设备号
		tv_frame_number_car = (TextView) mContentView.findViewById(R.id.tv_frame_number_car);//车架号
		tv_brand_car = (TextView) mContentView.findViewById(R.id.tv_brand_car);//自行车品牌
		tv_popedom_car = (TextView) mContentView.findViewById(R.id.tv_popedom_car);//所属地域
		tv_owner_car = (TextView) mContentView.findViewById(R.id.tv_owner_car);//车主
		tv_id_number = (TextView) mContentView.findViewById(R.id.tv_id_number);//身份证号
		tv_date_ytd_car = (TextView) mContentView.findViewById(R.id.tv_date_ytd_car);//日期
		tv_hour_car = (TextView) mContentView.findViewById(R.id.tv_hour_car);//时间
		tv_city_car = (TextView) mContentView.findViewById(R.id.tv_city_car);//城市
		tv_district_car = (TextView) mContentView.findViewById(R.id.tv_district_car);//区县
		tv_determine_the_alarm = (ImageView) mContentView.findViewById(R.id.tv_determine_the_alarm);//定位
		tv_current_address = (TextView) mContentView.findViewById(R.id.tv_current_address);//当前位置
		tv_car_content = (TextView) mContentView.findViewById(R.id.tv_car_content);//二维码保修须知
		et_car_phone = (EditText) mContentView.findViewById(R.id.et_car_phone);
		 
		et_added_detailed_information_car = (EditText) mContentView.findViewById(R.id.et_added_detailed_information_car);//详细信息
		et_added_detailed_information_car_content = (EditText) mContentView.findViewById(R.id.et_added_detailed_information_car_content);//详细信息补充
		
		ll_carakarm = (LinearLayout) mContentView.findViewById(R.id.ll_carakarm);
		
	}
	/****************************************************************
	 * 功能：获取用户信息
	 *****************************************************************/
	private void getUserInof() {
		// Keyed by the global login phone; the answer is handled under REQUEST_GETUSERINFO.
		// Submission calls this again when the profile has not arrived.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		request("getUserInfo", params, Constant.REQUEST_GETUSERINFO);

	}
	/****************************************************************
	 * 功能：获取自行车信息
	 *****************************************************************/
	private void VehicleInformation() {
		// The answer is handled under REQUEST_CAR, where only the first bicycle of the returned
		// list is shown.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		request("getEbicycleInfo", params, Constant.REQUEST_CAR);

	}

	/****************************************************************
	 * 功能：事件监听
	 *****************************************************************/
	@Override
	protected void setListener() {
		// One listener instance serves every tappable view and tells them apart by view id in its
		// switch.
		Click click = new Click();
		header_left_iv.setOnClickListener(click);
		ll_carakarm.setOnClickListener(click);
		tv_determine_the_alarm.setOnClickListener(click);
		tv_date_ytd_car.setOnClickListener(click);
		tv_hour_car.setOnClickListener(click);
		tv_district_car.setOnClickListener(click);
		tv_current_address.setOnClickListener(click);
		
		tv_district_car.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// 区县变更后清空当前位置
				if(!ClientUtils.isEmpty(mCarDistrict) && !mCarDistrict.equals(tv_district_car.getText().toString())){
					et_added_detailed_information_car.setText("");
				}
			}
		});
	}

	private class Click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.header_left_iv:
					ClientUtils.hideInput(mContext);
					finish();
					break;
				// Tapping the background container only hides the keyboard.
				case R.id.ll_carakarm:
					ClientUtils.hideInput(mContext);
					break;
				case R.id.tv_date_ytd_car:
					// A tap that ClientUtils.isFastDoubleClick reports is dropped, so a quick
					// second tap does not open a second picker.
					if(ClientUtils.isFastDoubleClick())
						return;
					showDateDialog();
					break;
				case R.id.tv_hour_car:
					if(ClientUtils.isFastDoubleClick())
						return;
					showTimeDailog();
					break;
				case R.id.tv_district_car:
					if(ClientUtils.isFastDoubleClick())
						return;
					// The district list depends on the city, so with an empty city the tap does
					// nothing.
					if(ClientUtils.isEmpty(tv_city_car.getText().toString()))
						return;
					// Taken before the picker can change the text, so the watcher sees the old
					// value.
					mCarDistrict = tv_district_car.getText().toString();
					dialog.showDistrictDialog(mContext,tv_city_car.getText().toString(),tv_district_car);
					break;
				case R.id.tv_determine_the_alarm:
					// The location lookup needs network; its callback fills city, district and
					// detail address, and a null location clears all three after a failure toast.
					if (!ClientUtils.isNetworkAvailable(mContext)) {
						ClientUtils.showToast(mContext,"网络异常，请重试");
						return;
					}
					LocationUtils.getLocation(mContext, new BDLocationListener() {
						@Override
						public void onReceiveLocation(BDLocation location) {
							if(location != null){
								tv_city_car.setText(location.getCity());
								tv_district_car.setText(location.getDistrict());
								et_added_detailed_information_car.setText(location.getAddrStr());
							}else{
								ClientUtils.showToast(mContext, "定位失败");
								tv_city_car.setText("");
								tv_district_car.setText("");
								et_added_detailed_information_car.setText("");
							}
						}
					});
					break;
					
				case R.id.tv_current_address:
					// Submission gates run in order: fast-tap filter, form validation, network
					// check, then the profile check below; the first failing gate ends the tap.
					if(ClientUtils.isFastDoubleClick())
						return;
					if(!checkCarAlarm())
						return;
					if (!ClientUtils.isNetworkAvailable(mContext)) {
						ClientUtils.showToast(mContext,"网络异常，请重试");
						return;
					}
					// The date text ("yyyy-MM-dd"), a space and the time text ("HH:mm") are joined
					// into one string and turned into a timestamp.
					// The owner's profile has not arrived (or its request failed): it is asked for
					// again, and the next tap submits.
					if (userinfo == null) {
						getUserInof();
						return;
					}
					long time = ClientUtils.getStringToDate(tv_date_ytd_car.getText().toString()+" "+tv_hour_car.getText().toString());
					// Province and city come from the stored profile, district from the on-screen
					// text trimmed of spaces, street is always sent empty, and the two detail
					// fields go in as typed.
					reportLost(et_car_phone.getText().toString(),time,userinfo.getProvince(),userinfo.getCity(),tv_district_car.getText().toString().trim(), "", et_added_detailed_information_car.getText().toString(), et_added_detailed_information_car_content.getText().toString());
					break;
			}
		}
	}
	/****************************************************************
	 * 功能：报案接口
	 * phoneNumber : 报案人手机号
	 * time: 报案时间戳
	 * province:省
	 * city：市
	 * district：区
	 * street:街道
	 * detailAdress：详细地址
	 * content：补充内容
	 *****************************************************************/
	private void reportLost(String phoneNumber,long time,String province,String city,String district,String street,String detailAdress,String content){
		// Every value is sent as a string, with the timestamp as its decimal text; loginId and bid
		// come from the global user state rather than from the form.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		params.put("bid", Variable.USER_BID);
		params.put("phoneNumber",phoneNumber);
		params.put("time", String.valueOf(time));
		params.put("province", province);
		params.put("city", city);
		params.put("district", district);
		params.put("street", street);
		params.put("detailAdress",detailAdress);
		params.put("content", content);
		request("reportLost", params, Constant.REQUEST_REPORTLOST);
	}
	/****************************************************************
	 * 功能：盗车防护记录设置接口
	 * bid：乐轮ID
	 * rtFlag：实时位置监控状态（0：不写记录，1：写记录）
	 * anchorFlag：防盗报警点记录状态（0：不写记录，1：写记录）
	 * trackFlag：行车记录状态（0：不写记录，1：写记录）
	 *****************************************************************/
	private void setPrivacyGuardConfig(String bid, int rtFlag, int anchorFlag,
			int trackFlag) {
		Map<String, String> params = new HashMap<String, String>();
		// A null bid is passed to String.valueOf(Object) and is sent as the text "null".
		params.put("bid", String.valueOf(bid));
		params.put("rtFlag", String.valueOf(rtFlag));
		params.put("anchorFlag", String.valueOf(anchorFlag));
		params.put("trackFlag", String.valueOf(trackFlag));

		request("setPrivacyGuardConfig", params,
				Constant.REQUEST_SETPRIVACYGUARDCONFIG);
	}
	
	/****************************************************************
	 * 功能：盗车防护记录获取接口
	 * bid:乐轮ID
	 *****************************************************************/
	private void getPrivacyGuardConfig(String bid) {
		// Reads the current guard flags for the bicycle; its answer feeds setPrivacyGuardConfig,
		// which makes this the middle step of the report chain.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		params.put("bid", String.valueOf(bid));

		request("getPrivacyGuardConfig", params,
				Constant.REQUEST_GETPRIVACYGUARDCONFIG);
	}
	
	/****************************************************************
     * 功能：数据初始化
     *****************************************************************/
	@Override 
	protected void initData() { 
		header_center_tv.setText(R.string.car_alarm);
		header_left_iv.setVisibility(View.VISIBLE);
		
		// The address helper used by the district picker; it must exist before setListener makes
		// the district view tappable.
		dialog = new DialogAddress();
		
		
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
		// The base class handles the response first; each case below then reacts to one request
		// key.
		super.onResponse(key, response);
		switch (key) {
		/****************************************************************
	     * 功能：获取获取自行车信息接口反馈
	     *****************************************************************/
		case Constant.REQUEST_CAR:
			try {
				if (ClientUtils.isSuccessful(response)) {
					JSONArray bicycleLists = response
							.getJSONArray("bicycleLists");

					// Only index 0 is read; an empty array makes getJSONObject(0) throw, and a
					// missing bicycleLists key makes getJSONArray throw, both caught below,
					// leaving the fields unchanged.
					if (bicycleLists != null) {
							JSONObject jsonObject = bicycleLists.getJSONObject(0);
							String brand = ClientUtils.getStringFromJsonObject(jsonObject, "brand");//品牌
							String bid = ClientUtils.getStringFromJsonObject(jsonObject, "bid"); //乐轮ID
							String plateNum = ClientUtils.getStringFromJsonObject(jsonObject,"plateNum"); //车牌照
							String frameId = ClientUtils.getStringFromJsonObject(jsonObject,"frameId"); //车架号
							String simId = ClientUtils.getStringFromJsonObject(jsonObject,"simId");//SIM卡的设备号
							String color = ClientUtils.getStringFromJsonObject(jsonObject, "color"); //自行车颜色
							String brandType = ClientUtils.getStringFromJsonObject(jsonObject, "brandType");//品牌类型
							String picUrl = ClientUtils.getStringFromJsonObject(jsonObject, "picUrl"); //自行车图片
							String status = ClientUtils.getStringFromJsonObject(jsonObject, "status");// :设备状态
							ebicycle = new EbicycleInfo(brand,bid,plateNum,frameId,simId,color,brandType,picUrl,status);
							
							// An empty value clears the field, so stale text from an earlier
							// answer is never left showing.
							if (!ClientUtils.isEmpty(simId)) 
								tv_device_number_car_alarm.setText(simId);
							else 
								tv_device_number_car_alarm.setText("");
							
							if (!ClientUtils.isEmpty(frameId)) 
								tv_frame_number_car.setText(frameId);
							else 
								tv_frame_number_car.setText("");
							
							if (!ClientUtils.isEmpty(brand)) 
								tv_brand_car.setText(brand);
							else 
								tv_brand_car.setText("");
							
							if (!ClientUtils.isEmpty(picUrl)) {
								// The same drawable serves as placeholder while loading and as the
								// image on error; the full address is Variable.IMAGE_PATH followed
								// by picUrl, so picUrl must be a relative path.
								ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_image_top_car_alarm, R.drawable.image_top_car, R.drawable.image_top_car);
								HttpLoader.getInstance().getImage(Variable.IMAGE_PATH+picUrl, listener);
							}
					}
				} else {
					// A failure answer without a msg key throws here and is caught, so no toast
					// appears.
					ClientUtils.showToast(mContext, response.getString("msg"));
				}

				Log.i(TAG, "key:" + key + "," + response.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			/****************************************************************
		     * 功能：获取用户信息接口反馈
		     *****************************************************************/
		case Constant.REQUEST_GETUSERINFO:
			try {
				if (ClientUtils.isSuccessful(response)) {
					String cusName = ClientUtils.getStringFromJsonObject(response, "cusName");//客户姓名
					String idCard = ClientUtils.getStringFromJsonObject(response, "idCard");//客户身份证号
					String cusMobile = ClientUtils.getStringFromJsonObject(response, "cusMobile");//客户电话登陆ID
					String province = ClientUtils.getStringFromJsonObject(response, "province");//省
					String city = ClientUtils.getStringFromJsonObject(response, "city");//市
					String district= ClientUtils.getStringFromJsonObject(response, "district");//区县
					String street= ClientUtils.getStringFromJsonObject(response, "street");//街道
					String detailAdress= ClientUtils.getStringFromJsonObject(response, "detailAdress");//详细地址
					// Storing the profile unblocks submission, which waits on this field being
					// non-null.
					userinfo = new UserInfo(cusName,idCard,cusMobile,province,city,district,street,detailAdress);
					tv_owner_car.setText(cusName);
					tv_id_number.setText(idCard);
					// Fills the reporter phone with the account's number, replacing anything the
					// user already typed.
					et_car_phone.setText(cusMobile);
					tv_city_car.setText(city);
					// Setting the district runs the text watcher, which clears the detail address
					// only if a district snapshot already exists.
					tv_district_car.setText(district);
					// The three parts are joined without separators, so "P", "C" and "D" show as
					// "PCD".
					tv_popedom_car.setText(province+city+district); 
				} else {
					ClientUtils.showToast(mContext, response.getString("msg"));
				}

				Log.i(TAG, "key:" + key + "," + response.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			/****************************************************************
			 * 功能：报案接口
			 *****************************************************************/
		case Constant.REQUEST_REPORTLOST:
			try {
				if (ClientUtils.isSuccessful(response)) {
					// Step two of the chain: a successful report reads the guard flags, and the
					// confirmation only appears after the flags are written back.
					getPrivacyGuardConfig(Variable.USER_BID);
				} else {
					ClientUtils.showToast(mContext, response.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "key:" + key + "," + response.toString());
			break;
			/****************************************************************
			 * 功能：盗车防护记录设置接口
			 *****************************************************************/
		case Constant.REQUEST_SETPRIVACYGUARDCONFIG:
			// Only success is handled; a failed write shows nothing to the user, and the response
			// is only logged.
			if (ClientUtils.isSuccessful(response)) {
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setTitle("丢车报警");
				builder.setContent("报警信息已收录，请耐心等待！");
				builder.setPositiveButtonListener(new View.OnClickListener() {
					 
					@Override
					public void onClick(View v) {
						// The move runs 10 ms later on the handler, after the click has returned:
						// the fragment finishes, then the record list fragment is started.
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								finish();
								PutOnRecodsFragment put = new PutOnRecodsFragment();
								startFragment(put);
							}
						}, 10);
					}
				});
				builder.create().show();
			}
			Log.i(TAG, "key:" + key + "," + response.toString());
			break;
			/****************************************************************
			 * 功能：盗车防护记录获取接口反馈
			 *****************************************************************/
		case Constant.REQUEST_GETPRIVACYGUARDCONFIG:
			// Logs the success test result before the full response is logged below.
			Log.i(TAG, ClientUtils.isSuccessful(response)+""); 
			if (ClientUtils.isSuccessful(response)) {
				int rtFlag = ClientUtils.getIntFromJsonObject(response, "rtFlag");//实时位置监控状态（0：不写记录，1：写记录）
				int anchorFlag = ClientUtils.getIntFromJsonObject(response, "anchorFlag");//防盗报警点记录状态（0：不写记录，1：写记录）
				int trackFlag = ClientUtils.getIntFromJsonObject(response, "trackFlag");//行车记录状态（0：不写记录，1：写记录）
				// Step three of the chain: rtFlag and anchorFlag are written back as read, while
				// trackFlag is always sent as 0.
				setPrivacyGuardConfig(Variable.USER_BID, rtFlag, anchorFlag, 0);
			}
			Log.i(TAG, "key:" + key + "," + response.toString());
			break;
		}
	}
	/****************************************************************
	 * 功能：网络访问失败返回
	 *****************************************************************/
	@Override 
	public void onErrorResponse(int key, VolleyError error) {
		super.onErrorResponse(key, error);
		// Failures are only logged, with the message when there is one or the word error
		// otherwise; no toast is shown, and a failed profile request leaves userinfo null, so the
		// next submit asks again.
		if(error != null && !TextUtils.isEmpty(error.getMessage())){
			Log.i("DC",error.getMessage());
		}else{
			Log.i("DC","error");
		}
		
	}
	/****************************************************************
	 * 功能：报案表单判断
	 *****************************************************************/
	private boolean checkCarAlarm(){
		// Checks run in order and stop at the first failure, which shows one toast: empty phone,
		// bad phone format, report time later than now, then an empty detail address.
		boolean isValid = false;
		if(ClientUtils.checkTextEmpty(et_car_phone.getText().toString())){
			ClientUtils.showToast(mContext, "手机号码为空");
		}else if(!ClientUtils.isMobileNo(et_car_phone.getText().toString())){
			ClientUtils.showToast(mContext, "手机号码格式不对");
		}else{
			try {
				// The date and time texts are joined with a space, as in submission, so the check
				// and the sent timestamp use the same value.
				if(!ClientUtils.DateCompare(tv_date_ytd_car.getText().toString() +" "+ tv_hour_car.getText().toString())){
					ClientUtils.showToast(mContext, "报案时间不能大于当前时间");
					return isValid;
				}
				if(ClientUtils.isEmpty(et_added_detailed_information_car.getText().toString())){
					ClientUtils.showToast(mContext, "请补充详细信息");
					return isValid;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			isValid = true;
		}
		
		return isValid;
	}
	/****************************************************************
	 * 功能：展示精确到分的时间
	 *****************************************************************/
	private void showTimePicker(int type) {
		// Opens the hour-minute dialog at mCalendar's time; on confirm it closes the dialog and
		// copies the picked calendar through updateHmTime.
		PickHHmmDialog.Builder builder = new PickHHmmDialog.Builder(mContext);
		builder.setData(mCalendar.getTime(),type);
		builder.setPositiveButtonListener(new PickHHmmDialog.PositiveButtonListener() {
			@Override
			public void onClick(DialogInterface dialog, Calendar calendar, int key) {
				dialog.cancel();
				updateHmTime(calendar);
			}
		});
		builder.create().show();
	}

	/****************************************************************
	 * 功能：展示年月日
	 *****************************************************************/
	private void showDateDialog() {
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month is passed
		// through unchanged.
		DatePickerDialog dpd = new DatePickerDialog(mContext, mDateListener, year, month, dayOfMonth);
		dpd.show();
	}

	/****************************************************************
	 * 功能：展示时分
	 *****************************************************************/
	private void showTimeDailog() {
		int hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);
		// The last argument selects the 24-hour view, matching the HH:mm text written to the time
		// field.
		TimePickerDialog tpd = new TimePickerDialog(mContext, mStartTimeListener, hourOfDay, minute, true);
		tpd.show();
	}

	/****************************************************************
	 * 功能：日期设置监听
	 *****************************************************************/
	private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// 用户选中了日期
			updateDate(year, monthOfYear, dayOfMonth);
		}
	};
	/****************************************************************
	 * 功能：时间设置监听
	 *****************************************************************/
	private TimePickerDialog.OnTimeSetListener mStartTimeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// 用户选中了时间
			updateTime(hourOfDay, minute);
		}

	};
	/****************************************************************
	 * 功能：日期更新
	 *****************************************************************/
	private void updateDate(int year, int monthOfYear, int dayOfMonth) {
		// 更新mCalendar中保存的日期
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, monthOfYear);
		mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// An offset of 0 only reformats the date field from the updated calendar without shifting
		// the day.
		updateDayTime(0);
	}
	/****************************************************************
	 * 功能：时间更新
	 *****************************************************************/
	private void updateTime(int hourOfDay, int minute) {
		// 更新mCalendar中保存的时间
		mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mCalendar.set(Calendar.MINUTE, minute);
		// Refreshes the time text from the calendar that was just changed.
		updateTime();
	}
	/**************************************************************************************************
	 *功能：精确到时分更新
	 **************************************************************************************************/
	private void updateTime() {

		// 更新视图
		int hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);

		// 获取时间String
		String hourOfDayStr = "";
		// Zero-pads both parts, so 9 hours and 5 minutes become "09:05" and 14:30 stays "14:30".
		if (hourOfDay < 10) {
			hourOfDayStr = "0" + hourOfDay;
		} else {
			hourOfDayStr = "" + hourOfDay;
		}

		String minuteStr = "";
		if (minute < 10) {
			minuteStr = "0" + minute;
		} else {
			minuteStr = "" + minute;
		}
		String time = hourOfDayStr + ":" + minuteStr;
		if (tv_hour_car != null)
			tv_hour_car.setText(time);

		// 更新mCalendar中保存的时间
		if (mCalendar != null) {
			mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mCalendar.set(Calendar.MINUTE, minute);
		}
	}
	/**************************************************************************************************
	 *功能：精确到时分更新
	 **************************************************************************************************/
	private void updateHmTime(Calendar calendar) {
		// A null calendar leaves both the text and mCalendar unchanged.
		if (calendar != null) {

			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);

			// 获取时间String
			String hourOfDayStr = "";
			if (hour < 10) {
				hourOfDayStr = "0" + hour;
			} else {
				hourOfDayStr = "" + hour;
			}

			String minuteStr = "";
			if (min < 10) {
				minuteStr = "0" + min;
			} else {
				minuteStr = "" + min;
			}
			String time = hourOfDayStr + ":" + minuteStr;
			if (tv_hour_car != null)
				tv_hour_car.setText(time);
			if (mCalendar != null)
				mCalendar.setTime(calendar.getTime());
		}
	}

	private void initTimeData() {
		// Both fields start at the current moment; updateHmTime receives mCalendar itself, so its
		// copy step leaves the calendar unchanged.
		mCalendar = Calendar.getInstance();
		updateDayTime(0);
		updateHmTime(mCalendar);
	}

	private void updateDayTime(int day) {
		// A non-zero offset moves the stored date by that many days first; for example, -1 turns
		// the 10th of a month into the 9th before formatting, and the field shows yyyy-MM-dd.
		if (day != 0) {
			mCalendar.add(Calendar.DAY_OF_YEAR, day);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String timeStr = format.format(mCalendar.getTime());
		if (!TextUtils.isEmpty(timeStr) && tv_date_ytd_car != null)
			tv_date_ytd_car.setText(timeStr);
	} 

	
   
}
