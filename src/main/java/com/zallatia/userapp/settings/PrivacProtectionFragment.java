/*
 * Shows three privacy switches and keeps them in line with a per-user privacy configuration held
 * on the server. On creation the fragment requests the configuration, stores its three integer
 * flags in fields and redraws the switches from them, where a flag of 0 means the switch is
 * checked. Toggling a switch sends the full set of three flags with only the toggled one changed,
 * and every reply to that update, success or not, triggers a fresh fetch, so the switches end up
 * showing what the server reports. When a request fails, the switches are redrawn from the stored
 * flags.
 */
package com.zallatia.userapp.settings;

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
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.utils.ClientUtils;
import com.zallatia.userapp.views.Slipbutton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrivacProtectionFragment extends BaseFragment {

	private Slipbutton sb_timely;
	private Slipbutton sb_anchor;
	private Slipbutton sb_track;
	
	private TextView header_center_tv;
	private TextView header_right_tv;
	
	private ImageView header_left_iv;
	private ImageView header_right_iv;
	
	private LinearLayout mPrivacProtectionLl;
	private SharedPreferenceService mService;
	
	/**
	 * These fields mirror the server flags, 0 for on and anything else for off, and start at 1 so
	 * the switches read as off until a reply arrives; they change only when a fetch reply is read.
	 */
	private int anchorFlag=1;
	private int rtFlag = 1;
	private int trackFlag =1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		mInflater = inflater;
		// initViews must run before initData and setListener, since both use the views it looks
		// up.
		mContentView = mInflater.inflate(R.layout.fragment_privac_protection, null);
		initViews();
		initData();
		setListener();
		return mContentView;
	}
	
	@Override
	protected void initViews() {
		sb_timely = (Slipbutton) mContentView.findViewById(R.id.sb_timely);
		sb_anchor = (Slipbutton) mContentView.findViewById(R.id.sb_anchor);
		sb_track = (Slipbutton) mContentView.findViewById(R.id.sb_track);
		// Unchecked matches the initial flag value of 1 until the server's configuration is
		// applied.
		sb_timely.setChecked(false);
		sb_anchor.setChecked(false);
		sb_track.setChecked(false);
		header_center_tv = (TextView) mContentView.findViewById(R.id.header_center_tv);
		header_right_tv = (TextView) mContentView.findViewById(R.id.header_right_tv);
		header_left_iv = (ImageView) mContentView.findViewById(R.id.header_left_iv);
		header_right_iv = (ImageView) mContentView.findViewById(R.id.header_right_iv);
		mPrivacProtectionLl = (LinearLayout) mContentView.findViewById(R.id.ll_PrivacProtection);
	}

	@Override
	protected void setListener() {
		Click click = new Click();
		Changed  changed = new Changed();
		sb_timely.setOnChangedListener(changed);
		sb_anchor.setOnChangedListener(changed);
		sb_track.setOnChangedListener(changed);
		header_left_iv.setOnClickListener(click);
		// Clicks on this layout reach Click but match no case, so they do nothing.
		mPrivacProtectionLl.setOnClickListener(click);
	}

	@Override
	protected void initData() {

		header_center_tv.setText(R.string.privacy_protection);
		header_left_iv.setVisibility(View.VISIBLE);
		header_center_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.privacprotection, 0, 0, 0);  //标题前加图标 
		mService = SharedPreferenceService.getInstance(mContext);
		getPrivacyGuardConfig(Variable.USER_BID);
	}
	
	
	private class Click implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.header_left_iv:
				finish();
				break;
			}
		}
	}
	
	/**
	 * Builds each update from the toggled switch's new state plus the other two stored flags, so
	 * the request always carries all three values. For example, with rtFlag 1 and trackFlag 0
	 * stored, checking sb_anchor sends rtFlag 1, anchorFlag 0, trackFlag 0.
	 */
	private class Changed implements Slipbutton.OnChangedListener{

		@Override
		public void OnChanged(Slipbutton slipbtn, boolean checkstate) {
			switch(slipbtn.getId())
			{
			case R.id.sb_timely:
				// Checked maps to flag 0 and unchecked to 1, the reverse of a plain boolean.
				if(checkstate){
					setPrivacyGuardConfig(Variable.USER_BID, 0, anchorFlag, trackFlag);
				}else {
					setPrivacyGuardConfig(Variable.USER_BID, 1, anchorFlag, trackFlag);
				}
				break;
			case R.id.sb_anchor:
				if(checkstate){
					setPrivacyGuardConfig(Variable.USER_BID, rtFlag, 0, trackFlag);
				}else {
					setPrivacyGuardConfig(Variable.USER_BID, rtFlag, 1, trackFlag);
				}
				break;
			case R.id.sb_track:
				if(checkstate){
					setPrivacyGuardConfig(Variable.USER_BID, rtFlag, anchorFlag, 0);
				}else {
					setPrivacyGuardConfig(Variable.USER_BID, rtFlag, anchorFlag, 1);
				}
				break;
			}
			
		}
	}
	
	/**
	 * The parameters shadow the fields of the same names, so the values sent come from the caller
	 * and the stored flags stay as they were until the next fetch.
	 */
	private void setPrivacyGuardConfig(String bid, int rtFlag, int anchorFlag, int trackFlag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bid", String.valueOf(bid));
		params.put("rtFlag",  String.valueOf(rtFlag));
		params.put("anchorFlag",  String.valueOf(anchorFlag));
		params.put("trackFlag",  String.valueOf(trackFlag));
		request("setPrivacyGuardConfig", params, Constant.REQUEST_SETPRIVACYGUARDCONFIG);
	}
	
	private void getPrivacyGuardConfig(String bid) {
		Map<String, String> params = new HashMap<String, String>();
		// Only the fetch sends loginId; the update identifies the user by bid alone.
		params.put("loginId", Variable.USER_PHONE);
		params.put("bid", String.valueOf(bid));
		request("getPrivacyGuardConfig", params, Constant.REQUEST_GETPRIVACYGUARDCONFIG);
	}

	/**
	 * Request keys tell the two calls apart, since both replies arrive through this one callback.
	 */
	@Override
	public void onResponse(int key, JSONObject response) {
		super.onResponse(key, response);
		switch (key) {
		case Constant.REQUEST_GETPRIVACYGUARDCONFIG:
			Log.i(TAG, ClientUtils.isSuccessful(response)+"");
			// Both branches read the flags and redraw. Switch state follows whatever the response
			// carries, even when it is not marked successful; a flag such a reply lacks keeps its
			// last known value.
			if(ClientUtils.isSuccessful(response)){
				rtFlag = ClientUtils.getIntFromJsonObject(response, "rtFlag");
				anchorFlag = ClientUtils.getIntFromJsonObject(response, "anchorFlag");
				trackFlag = ClientUtils.getIntFromJsonObject(response, "trackFlag");
				ChangeSwitch(rtFlag,anchorFlag,trackFlag);
			}else {
				rtFlag = response.optInt("rtFlag", rtFlag);
				anchorFlag = response.optInt("anchorFlag", anchorFlag);
				trackFlag = response.optInt("trackFlag", trackFlag);
				Log.i(TAG, rtFlag+"---:---"+anchorFlag+"----:----"+trackFlag+"----------");
				ChangeSwitch(rtFlag,anchorFlag,trackFlag);
			}
			Log.i(TAG, "key:"+key+","+response.toString());
			break;
		// Both outcomes refetch, so after any update reply the switches show the server's state
		// rather than the user's last tap.
		case Constant.REQUEST_SETPRIVACYGUARDCONFIG:
			if(ClientUtils.isSuccessful(response)){
				getPrivacyGuardConfig(Variable.USER_BID);
			}else {
				Log.i(TAG, rtFlag+"---:---"+anchorFlag+"----:----"+trackFlag);
				getPrivacyGuardConfig(Variable.USER_BID);
			}
			Log.i(TAG, "key:"+key+","+response.toString());
			break;

		}
	
	}
	
	/**
	 * No fresh values arrive here, so the switches are reset from the stored flags. After a failed
	 * update this puts the toggled switch back to its last fetched state, because the fields were
	 * never changed by the attempt.
	 */
	@Override
	public void onErrorResponse(int key, VolleyError error) {
		super.onErrorResponse(key,error);
		switch (key) {
		case Constant.REQUEST_GETPRIVACYGUARDCONFIG:
			ChangeSwitch(rtFlag,anchorFlag,trackFlag);
			if(error!=null&&!TextUtils.isEmpty(error.getMessage())){
				Log.i(TAG, error.getMessage()+"-------------");
			}else {
				Log.i(TAG, "error");
			}
			break;
		case Constant.REQUEST_SETPRIVACYGUARDCONFIG:
	
			if(error!=null&&!TextUtils.isEmpty(error.getMessage())){
				Log.i(TAG, error.getMessage());
				ChangeSwitch(rtFlag,anchorFlag,trackFlag);
			}else {
				Log.i(TAG, "error");
				ChangeSwitch(rtFlag,anchorFlag,trackFlag);
			}
			break;
		}
	}
	
	/**
	 * Each flag is tested only against 0: 0 checks its switch, and any other value, including 1,
	 * unchecks it. Each switch is invalidated so that it redraws in its new state.
	 */
	private void ChangeSwitch(int rtFlag, int anchorFlag, int trackFlag) {
		if(rtFlag ==0){
			sb_timely.setChecked(true);
			sb_timely.invalidate();
		}else {
			sb_timely.setChecked(false);
			sb_timely.invalidate();
		}
		if(anchorFlag ==0){
			sb_anchor.setChecked(true);
			sb_anchor.invalidate();
		}else {
			sb_anchor.setChecked(false);
			sb_anchor.invalidate();
		}
		if(trackFlag==0){
			sb_track.setChecked(true);
			sb_track.invalidate();
		}else {
			sb_track.setChecked(false);
			sb_track.invalidate();
		}
	
	}
}
