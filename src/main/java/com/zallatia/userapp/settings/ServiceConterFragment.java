/*
 * Shows customer-service contacts for the signed-in user: an official hotline with service hours,
 * and a list of local service points for the user's province, city and district. On creation it
 * sends a user-info request and an official-info request, each tagged with a Constant key, and
 * onResponse fills the views and the shared list as each reply arrives. The user-info reply fills
 * the region views and, when it holds a district, immediately asks for local service points. Later
 * district changes made through the district dialog send the same request through a TextWatcher.
 * DataAdapter renders the list, and tapping a row toggles its phone panel and collapses the row
 * tapped before it.
 */
package com.zallatia.userapp.settings;

import com.zallatia.userapp.common.Constant;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.base.library.file.SharedPreferenceService;
import com.base.library.log.Logger;
import com.zallatia.userapp.R;
import com.zallatia.userapp.adapter.DialogAddress;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.bean.LocalCSInfo;
import com.zallatia.userapp.bean.UserInfo;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceConterFragment extends BaseFragment  implements AdapterView.OnItemClickListener{

	private TextView tv_service_phone;
	private TextView tv_service_province;
	private TextView tv_service_city;
	private TextView tv_service_district;
	private TextView tv_dial;
	private TextView tv_date;

	private ImageView header_left_iv;
	private ImageView header_right_iv;
	private TextView header_center_tv;
	private TextView header_right_tv;

	private SharedPreferenceService mService;
	private DialogAddress dialog;
	private UserInfo userinfo;

	private ListView listview;
	private DataAdapter adapter = null;
	private List<LocalCSInfo> list = null;
	private LocalCSInfo localcsInfo = null;
	/**
	 * Holds the district text recorded just before the district dialog opens. The text watcher
	 * compares the new district text with it to decide whether to reload service points. It is
	 * assigned only in the district click handler.
	 */
	private String service_district;

	private int lastClick = -1;
	private int sign = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mContentView = mInflater.inflate(R.layout.fragment_service_center, null);
		initViews();
		initData();
		setListener();
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initViews() {
		tv_service_phone = (TextView) mContentView.findViewById(R.id.tv_service_phone);
		tv_date = (TextView) mContentView.findViewById(R.id.tv_date);
		tv_dial = (TextView) mContentView.findViewById(R.id.tv_dial);
		tv_service_province = (TextView) mContentView.findViewById(R.id.tv_service_province);
		tv_service_city = (TextView) mContentView.findViewById(R.id.tv_service_city);
		tv_service_district = (TextView) mContentView.findViewById(R.id.tv_service_district);
		header_center_tv = (TextView) mContentView.findViewById(R.id.header_center_tv);
		header_right_tv = (TextView) mContentView.findViewById(R.id.header_right_tv);
		header_left_iv = (ImageView) mContentView.findViewById(R.id.header_left_iv);
		header_right_iv = (ImageView) mContentView.findViewById(R.id.header_right_iv);
		listview = (ListView)mContentView.findViewById(R.id.service_conter_listview);
	}

	@Override
	protected void setListener() {
		Click click = new Click();
		header_left_iv.setOnClickListener(click);
		tv_dial.setOnClickListener(click);
		listview.setOnItemClickListener(this);
		tv_service_district.setOnClickListener(click);
		tv_service_district.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Logger.e("Service -------------------------------------"+tv_service_district.getText().toString()+
						"   改变----------------"+service_district);
				// A reload is sent only when service_district is non-empty and differs from the
				// new text, so a change back to the recorded district sends nothing. The user-info
				// reply sets the district before service_district is ever assigned, so that path
				// calls ServiceConterCallCenter itself. Province is sent untrimmed, while city and
				// district are trimmed.
				if(ClientUtils.isEmpty(service_district)||service_district.equals(tv_service_district.getText().toString())){
					Logger.e("Service -------------------------------------"+tv_service_district.getText().toString()+"   改变");
				}else {
					Logger.e("Service -------------------------------------"+tv_service_district.getText().toString());
					ServiceConterCallCenter(tv_service_province.getText().toString(), tv_service_city.
							getText().toString().trim(), tv_service_district.getText().toString().trim());
				}
			}
		});
	}

	@Override
	protected void initData() {
		header_center_tv.setText(R.string.service_center);
		header_left_iv.setVisibility(View.VISIBLE);
		header_center_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.serviceconter,0,0,0);
		// Blanks the region, phone and hours views until the replies fill them;
		// tv_service_district is not cleared here.
		tv_service_province.setText("");
		tv_service_city.setText("");
		tv_service_phone.setText("");
		tv_date.setText("");
		dialog = new DialogAddress();
		mService = SharedPreferenceService.getInstance(mContext);
		// The list is created before any request goes out because the local-info reply adds
		// entries to it.
		list = new ArrayList<LocalCSInfo>();
		getUserInfo();
		getOfficialCSInfo();
		adapter = new DataAdapter(mContext);
		listview.setAdapter(adapter);
	}

	/**
	 * Requests local service points for the given region, tagged REQUEST_GETLOCALCSINFO so that
	 * onResponse rebuilds the list; the logged-in phone from Variable.USER_PHONE goes along as
	 * loginId.
	 */
	private void ServiceConterCallCenter(String province,String city,String district){
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		params.put("province", province);
		params.put("city", city);
		params.put("district", district);
		request("getLocalCSInfo", params, Constant.REQUEST_GETLOCALCSINFO);
	}

	private void getOfficialCSInfo(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		request("getOfficialCSInfo", params, Constant.REQUEST_GETOFFICIALCSINFO);
	}

	/**
	 *取客户信息
	 */
	private void getUserInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		request("getUserInfo", params, Constant.REQUEST_GETUSERINFO);
	}

	@Override
	public void onResponse(int key, JSONObject response) {
		super.onResponse(key, response);
		switch (key) {
		case Constant.REQUEST_GETUSERINFO:
			try {
				if (ClientUtils.isSuccessful(response)) {
					String cusName = ClientUtils.getStringFromJsonObject(response, "cusName");
					String idCard = ClientUtils.getStringFromJsonObject(response, "idCard");
					String cusMobile = ClientUtils.getStringFromJsonObject(response, "cusMobile");
					String province = ClientUtils.getStringFromJsonObject(response, "province");
					String city = ClientUtils.getStringFromJsonObject(response, "city");
					// Only the district is trimmed, and it is both shown and sent to the
					// local-info request in that trimmed form.
					String district = ClientUtils.getStringFromJsonObject(response, "district").trim();
					String street = ClientUtils.getStringFromJsonObject(response, "street");
					String detailAdress = ClientUtils.getStringFromJsonObject(response, "detailAdress");
					userinfo = new UserInfo(cusName, idCard, cusMobile, province, city, district, street, detailAdress);
					tv_service_province.setText(province);
					tv_service_city.setText(city);
					// With no district, the province and city are shown but no local request is
					// sent, and the list stays empty until a district is picked.
					if(!ClientUtils.isEmpty(district)){
						tv_service_district.setText(district);
						ServiceConterCallCenter(province, city, district);
					}	
				} else {
					// getString throws JSONException when a failure reply lacks msg; the catch
					// then also skips the log line below.
					ClientUtils.showToast(mContext, response.getString("msg"));
				}
				Log.i(TAG, "key:" + key + "," + response.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case Constant.REQUEST_GETOFFICIALCSINFO:
			// Official info has no failure branch: on an unsuccessful reply the phone and hours
			// views keep their blank text.
			if (ClientUtils.isSuccessful(response)) {
				String telephone = ClientUtils.getStringFromJsonObject(response, "telephone");
				String serviceTime = ClientUtils.getStringFromJsonObject(response, "serviceTime");
				tv_service_phone.setText(telephone);
				tv_date.setText(serviceTime);
			}
			Log.i(TAG, "key:" + key + "," + response.toString());
			break;
		case Constant.REQUEST_GETLOCALCSINFO:
			try {
				if (ClientUtils.isSuccessful(response)) {
					// getJSONArray throws when serviceLists is absent, and the catch then leaves
					// the current list and display unchanged.
					JSONArray json = response.getJSONArray("serviceLists");
					if(json!=null){
						// The list is cleared only once the new array is in hand, so entries are
						// replaced rather than appended; a reply with 3 items after one with 5
						// leaves 3 rows.
						clear();
						for(int i=0;i<json.length();i++){
							JSONObject jsonObject=json.getJSONObject(i);
							String name =  ClientUtils.getStringFromJsonObject(jsonObject, "name");
							String adress =  ClientUtils.getStringFromJsonObject(jsonObject, "adress");
							String phone =  ClientUtils.getStringFromJsonObject(jsonObject, "phone");
							localcsInfo = new LocalCSInfo(name, adress, phone);
							list.add(localcsInfo);
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					// A failed lookup empties the list and redraws before the toast, so rows from
					// a previous district do not stay on screen.
					clear();
					adapter.notifyDataSetChanged();
					ClientUtils.showToast(mContext, response.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "key:" + key + "," + response.toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorResponse(int key, VolleyError error) {
		// Only the local-info request shows a toast on a network failure; failures of the other
		// requests go only to the base class.
		super.onErrorResponse(key, error);
		switch (key) {
		case Constant.REQUEST_GETLOCALCSINFO:
			ClientUtils.showToast(mContext, "获取各服务点失败");
			break;

		default:
			break;
		}
	}

	
	private void clear(){
		list.clear();
	}
	
	/**
	 * 重置复用的列表项
	 * @param viewHolder
	 */
	private void resetView(ViewHolder viewHolder) {

		// getView calls this on recycled rows before binding, so if list.get fails inside its try,
		// the row shows blanks and the default picture instead of another point's data.
		viewHolder.tv_Commercial_shop_name.setText("");
		viewHolder.iv_represent_picture.setImageResource(R.drawable.service_pic_photo);
		viewHolder.tv_commerciall_shop_phone.setText("");
		viewHolder.tv_address.setText("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the tapped row's view so that the adapter can read its ViewHolder from the tag
		// set in getView.
		adapter.changeImageVisable(view, position);
	}
	
	public class DataAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		/**
		 * Position of the last tapped row, which the Context constructor sets to -1 until the
		 * first tap; mLastView holds that row's view and mLastVisibility the panel state that tap
		 * left.
		 */
		private int mLastPosition;
		private View mLastView;
		private int mLastVisibility;
		/**
		 * Positions of the expanded rows, stored as strings such as "3"; getView checks them to
		 * restore panel visibility on recycled views.
		 */
		private List<String> openEDLists = new ArrayList<String>();
		/**
		 * 默认构造函数
		 */
		public DataAdapter() {
			// 初始化
			inflater = LayoutInflater.from(getActivity());
			context = mContext;
		}

		// 适配器构造函数
		public DataAdapter(Context service) {
			// 初始化
			context = mContext;
			inflater = LayoutInflater.from(service);
			mLastPosition = -1;

		}
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final ViewHolder viewholder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_service_conter, null);
				viewholder = new ViewHolder();
				viewholder.iv_represent_picture = (ImageView)convertView.findViewById(R.id.iv_represent_picture);
				viewholder.tv_Commercial_shop_name = (TextView)convertView.findViewById(R.id.tv_Commercial_shop_name);
				viewholder.tv_address = (TextView)convertView.findViewById(R.id.tv_address);
				viewholder.tv_commerciall_shop_phone = (TextView)convertView.findViewById(R.id.tv_commerciall_shop_phone);
				viewholder.btn_phone = (TextView) convertView.findViewById(R.id.btn_phone);
				viewholder.ll_phone = (LinearLayout)convertView.findViewById(R.id.ll_phone);
				viewholder.rl_list_item = (RelativeLayout)convertView.findViewById(R.id.rl_list_item);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
				resetView(viewholder);
			}
			// Sets the panel from the last tap first; for rows whose data binds, the openEDLists
			// check below overrides this.
			if (mLastPosition == position) {
				viewholder.ll_phone.setVisibility(mLastVisibility);
			} else {
				viewholder.ll_phone.setVisibility(View.GONE);
			}
			try {
				final LocalCSInfo lcsi = list.get(position);
				viewholder.tv_Commercial_shop_name.setText(lcsi.getName());
				viewholder.tv_address.setText(lcsi.getAdress());
				viewholder.tv_commerciall_shop_phone.setText(lcsi.getPhone());
				phone = lcsi.getPhone();
				// Expanded state is keyed by position, so it follows the data rather than the
				// recycled view while scrolling.
				if(openEDLists.contains(""+position)){
					viewholder.ll_phone.setVisibility(View.VISIBLE);
				}else
					viewholder.ll_phone.setVisibility(View.GONE);
				// The listener captures this row's lcsi, so a recycled button dials the point it
				// now shows; ACTION_DIAL opens the dialer with the number filled in and does not
				// place the call.
				viewholder.btn_phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 拨打本行服务点的电话
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + lcsi.getPhone()));
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		private String phone;
		
		/**
		 * Trace: tapping row 2 shows its panel and stores "2"; tapping row 5 hides row 2's view,
		 * drops "2", then shows row 5 and stores "5"; tapping row 5 again skips the first block
		 * because the positions match, hides row 5 and drops "5".
		 */
		public void changeImageVisable(View view, int position) {

			if (mLastView != null && mLastPosition != position) {
				ViewHolder viewholder = (ViewHolder) mLastView.getTag();
				// Only a visible panel is changed here; if the previous panel was already hidden,
				// mLastVisibility keeps its value.
				switch (viewholder.ll_phone.getVisibility()) {

				case View.VISIBLE:
					viewholder.ll_phone.setVisibility(View.GONE);
					mLastVisibility = View.GONE;
					break;
				}
				openEDLists.remove("" + mLastPosition);
			}
			mLastPosition = position;
			mLastView = view;
			ViewHolder holder = (ViewHolder) view.getTag();
			switch (holder.ll_phone.getVisibility()) {
			case View.GONE:
				holder.ll_phone.setVisibility(View.VISIBLE);
				mLastVisibility = View.VISIBLE;
				openEDLists.add("" + position);
				break;
			case View.VISIBLE:
				holder.ll_phone.setVisibility(View.GONE);
				mLastVisibility = View.GONE;
				openEDLists.remove("" + position);
				break;
			}
		}
	}
	/**
	 * Holds one row's views; getView stores it as the row view's tag, and getView and
	 * changeImageVisable read it back.
	 */
	public class ViewHolder {
		// 商户图片
		private ImageView iv_represent_picture;
		// 商户名称
		private TextView tv_Commercial_shop_name;
		// 商户地址
		private TextView tv_address;
		// 商户电话
		private TextView tv_commerciall_shop_phone;
		private RelativeLayout rl_list_item;
		// 操作按钮
		private TextView btn_phone;
		// 操作
		private LinearLayout ll_phone;
		}
	/**
	 * Every handled view ignores a tap that ClientUtils.isFastDoubleClick reports as a repeat.
	 */
	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_dial:
				if (!ClientUtils.isFastDoubleClick()) {
					// Dials whatever the phone view shows, which stays empty until the
					// official-info reply fills it.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_service_phone.
							getText().toString()));
					startActivity(intent);
				}
				break;
			case R.id.tv_service_district:
				// The district picker opens only once a city is shown, and the city comes from the
				// user-info reply.
				if (!ClientUtils.isFastDoubleClick()&&!ClientUtils.isEmpty(tv_service_city.getText().toString())) {
					// Records the current district before the dialog opens so that the watcher can
					// tell whether the text really changed.
					service_district = tv_service_district.getText().toString();
					dialog.showDistrictDialog(mContext, tv_service_city.getText().toString(),tv_service_district);
				}
				break;
			case R.id.header_left_iv:
				if (!ClientUtils.isFastDoubleClick()) {
					finish();
				}
				break;
			}
		}

	}
}
