/*
 * Shows a thank-you screen for the police station tied to the user's lost report, and lets the
 * user give that station a like. On creation the labels get bare prefixes, then a lost-report
 * request goes out. Its reply fills the contact, phone and address lines, stores the report in
 * mLostReport and fires a second request for the station's like count. Tapping the praise icon
 * posts a like built from the stored report. A successful post reloads the report and shows a
 * thank-you dialog. All three replies arrive through onResponse, told apart by their request key.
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
import com.base.library.file.SharedPreferenceService;
import com.base.library.utils.Utils;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.bean.getLostReport;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.dialog.CustomDialog;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AcknowledgeFragment extends BaseFragment {
	private LinearLayout mAcknowledgeLl;
	private SharedPreferenceService mService;
	private ImageView header_left_iv, header_right_iv, iv_top_acknowledge,iv_praise_acknowledge;
	private TextView header_center_tv, header_right_tv, tv_address_acknowledge,tv_praise_acknowledge,tv_name_acknowledge,tv_phone_acknowledge;
	/**
	 * Report parsed from the latest successful lost-report reply. It stays null until then and is
	 * replaced on each reload, so a like always uses the station from the last load.
	 */
	private getLostReport mLostReport;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.fragment_acknowledge, null);
		mService = SharedPreferenceService.getInstance(getActivity());
		// initViews must run first, because initData and setListener both use the view fields it
		// looks up.
		initViews();
		initData();
		setListener();
		// Runs after setListener. Until the 5005 reply sets mLostReport, taps on the praise
		// icon are ignored by the null check in Click.
		getLostReport();
		return mContentView;
	}

	@Override
	protected void initViews() {
		header_center_tv = (TextView) mContentView.findViewById(R.id.header_center_tv);
		header_right_tv = (TextView) mContentView.findViewById(R.id.header_right_tv);
		header_left_iv = (ImageView) mContentView.findViewById(R.id.header_left_iv);
		header_right_iv = (ImageView) mContentView.findViewById(R.id.header_right_iv);
		iv_top_acknowledge=(ImageView)mContentView.findViewById(R.id.iv_top_acknowledge);
		tv_address_acknowledge=(TextView)mContentView.findViewById(R.id.tv_address_acknowledge);
		tv_phone_acknowledge=(TextView)mContentView.findViewById(R.id.tv_phone_acknowledge);
		tv_name_acknowledge=(TextView)mContentView.findViewById(R.id.tv_name_acknowledge);
		tv_praise_acknowledge=(TextView)mContentView.findViewById(R.id.tv_praise_acknowledge);
		iv_praise_acknowledge=(ImageView)mContentView.findViewById(R.id.iv_praise_acknowledge);
		mAcknowledgeLl=(LinearLayout)mContentView.findViewById(R.id.ll_acknowledge);
	}

	@Override
	protected void setListener() {
		Click click = new Click();
		header_left_iv.setOnClickListener(click);
		iv_praise_acknowledge.setOnClickListener(click);
		mAcknowledgeLl.setOnClickListener(click);
	}

	/**
	 * One listener is shared by the back arrow, the praise icon and the outer layout, and it
	 * dispatches on the view id.
	 */
	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.header_left_iv:
					finish();
					break;
				case R.id.iv_praise_acknowledge:
					// 报失信息尚未加载时不能点赞
					if (!ClientUtils.isFastDoubleClick() && mLostReport != null) {
						// Province, city, district and station all come from the stored report,
						// and the comment argument is always empty.
						postUpvote(mLostReport.getProvince(), mLostReport.getCity(), mLostReport.getDistrict(),
								mLostReport.getPsbStation(), "");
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
		// The user is identified by phone and bid. The reply is handled in onResponse under
		// REQUEST_GETLOSTREPORT.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		params.put("bid", Variable.USER_BID);

		request("getLostReport", params, Constant.REQUEST_GETLOSTREPORT);
	}
	/*
        获取点赞次数
     */
	private void getUpvoteNum(String district,String psbName) {
		// The count is looked up by district plus station name only, with no user id, so it is the
		// station's total rather than this user's.
		Map<String, String> params = new HashMap<String, String>();
		params.put("district", district);
		params.put("psbName", psbName);

		request("getUpvoteNum", params, Constant.REQUEST_GETUPVOTENUM);
	}
	private void postUpvote(String province, String city,String district,String psbName,String comment) {
		// Sends the user's identity together with the full location of the station being liked.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		params.put("bid", Variable.USER_BID);
		params.put("province", province);
		params.put("city", city);
		params.put("district", district);
		params.put("psbName", psbName);
		params.put("comment", comment);

		request("postUpvote", params, Constant.REQUEST_POSTUPVOTE);
	}
	@Override
	protected void initData() {
		// Placeholder text with the bare label prefixes. The reply handler reuses the same
		// prefixes when a field comes back empty, so a label never keeps text from an earlier
		// load.
		header_center_tv.setText("答谢");
		header_left_iv.setVisibility(View.VISIBLE);
		tv_phone_acknowledge.setText("电话：");
		tv_name_acknowledge.setText("联系人：");
		tv_address_acknowledge.setText("地址：");
		// Left blank here; only the like-count reply writes the station name and count into it.
		tv_praise_acknowledge.setText("");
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
		super.onResponse(key, response);
		switch (key) {
			case Constant.REQUEST_GETLOSTREPORT:
				try {
					if (ClientUtils.isSuccessful(response)) {
						String status, province, city, distict, street, detailAddress, psbDistrict, psbStation, psbAddress, psbTelephone, psbContact, isUpvoted;
						// count stays 0 when the key is absent. A present but non-numeric value
						// makes getInt throw JSONException, which skips every UI update below.
						int count = 0;
						long lastUpdataTime;
						status = ClientUtils.getStringFromJsonObject(response, "reportStatus");
						if (response.has("count")) {
							count = response.getInt("count");
						}
						province = ClientUtils.getStringFromJsonObject(response, "province");
						city = ClientUtils.getStringFromJsonObject(response, "city");
						distict = ClientUtils.getStringFromJsonObject(response, "district");
						street = ClientUtils.getStringFromJsonObject(response, "street");
						detailAddress = ClientUtils.getStringFromJsonObject(response, "detailAdress");
						// Each optional station field defaults to "" when its key is missing, so
						// later isEmpty checks see an empty string.
						psbDistrict = "";
						if (response.has("psbDistrict")) {
							psbDistrict = ClientUtils.getStringFromJsonObject(response, "psbDistrict");
						}
						psbStation = "";
						if (response.has("psbName")) {
							psbStation = ClientUtils.getStringFromJsonObject(response, "psbName");
						}
						psbAddress = "";
						if (response.has("psbAddress")) {
							psbAddress = ClientUtils.getStringFromJsonObject(response, "psbAddress");
						}
						psbTelephone = "";
						if (response.has("psbTelephone")) {
							psbTelephone = ClientUtils.getStringFromJsonObject(response, "psbTelephone");
						}
						psbContact = "";
						if (response.has("psbContact")) {
							psbContact = ClientUtils.getStringFromJsonObject(response, "psbContact");
						}
						isUpvoted = "";
						if (response.has("isUpvoted")) {
							isUpvoted = ClientUtils.getStringFromJsonObject(response, "isUpvoted");
						}
						// The 5006 handler reads mLostReport.getPsbStation(), which is assigned
						// a few lines below in this same call.
						getUpvoteNum(distict,psbStation);
						lastUpdataTime = ClientUtils.getLongFromJsonObject(response, "lastUpdateTime");
						mLostReport = new getLostReport(status, lastUpdataTime, count, province, city,
								distict, street, detailAddress, psbDistrict, psbStation, psbAddress, psbTelephone, psbContact,
								isUpvoted);
						// Each label shows its prefix plus the value, or the prefix alone when the
						// value is empty. For example, psbTelephone "" gives just "电话：".
						if (!ClientUtils.isEmpty(psbTelephone)) {
							tv_phone_acknowledge.setText("电话：" + psbTelephone);
						} else {
							tv_phone_acknowledge.setText("电话：");
						}
						if (!ClientUtils.isEmpty(psbAddress)) {
							tv_address_acknowledge.setText("地址：" + psbAddress);
						} else {
							tv_address_acknowledge.setText("地址：");
						}
						if (!ClientUtils.isEmpty(psbContact)) {
							tv_name_acknowledge.setText("联系人：" + psbContact);
						} else {
							tv_name_acknowledge.setText("联系人：");
						}
						// Only the empty-station case clears the text here. With a station
						// present, the text is left for the like-count reply to fill in.
						if (ClientUtils.isEmpty(psbStation)) {
							tv_praise_acknowledge.setText("");
						}
						// "1" means this user already liked the station, so the icon switches to
						// praise1 and is disabled to stop a second post. Any other value,
						// including "", restores the selector icon and re-enables it.
						if ("1".equals(isUpvoted)) {
							iv_praise_acknowledge.setImageResource(R.drawable.praise1);
							iv_praise_acknowledge.setEnabled(false);
						} else {
							iv_praise_acknowledge.setImageResource(R.drawable.praise_selector);
							iv_praise_acknowledge.setEnabled(true);
						}
					} else {
						// On failure the server's msg is toasted and mLostReport keeps its earlier
						// value. A missing msg key throws, and the exception is caught below.
						ClientUtils.showToast(mContext, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Logged for every lost-report reply, whether or not parsing succeeded, since it
				// sits after the try block.
				Log.i(TAG, "key:" + key + "," + response.toString());
				break;
			case Constant.REQUEST_GETUPVOTENUM:
				try {
					if(ClientUtils.isSuccessful(response)){
						// count is read as a string. An empty value becomes "0", so a station "X"
						// is shown as "X", a line break, then "已获0个赞".
						String count = ClientUtils.getStringFromJsonObject(response, "count");
						if(ClientUtils.isEmpty(count)){
							count ="0";
						}
						tv_praise_acknowledge.setText(mLostReport.getPsbStation() + "\n" + "已获" + count+ "个赞");
					}else{
						ClientUtils.showToast(mContext, response.getString("msg"));
					}
					Log.i(TAG, "key:" + key + "," + response.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constant.REQUEST_POSTUPVOTE:
				try {
					if(ClientUtils.isSuccessful(response)){
						// Reloading refreshes isUpvoted, which disables the icon, and through the
						// chained getUpvoteNum call also refreshes the count.
						getLostReport();
						CustomDialog.Builder builder=new CustomDialog.Builder(mContext);
						builder.setTitle(Utils.getResouceStr(mContext, R.string.thank_admire));
						builder.setContent(Utils.getResouceStr(mContext, R.string.thank_admire_content));
						builder.create().show();
					}else{
						ClientUtils.showToast(mContext, response.getString("msg"));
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
		super.onErrorResponse(key, error);
		// Errors are only logged. If the first load fails, mLostReport stays null and praise taps
		// keep doing nothing.
		if (error != null && !TextUtils.isEmpty(error.getMessage())) {
			Log.i("DC", error.getMessage());
		} else {
			Log.i("DC", "error");
		}
	}
}
