/*
 * Shows and toggles a protection mode for the user's bid, with four alarm labels, their hint boxes
 * and a latest-message banner. onCreateView builds the views and, outside guest mode, reads the
 * stored message list, starts a polling timer, listens for the "alarm_msg_action" broadcast and
 * asks the server for the current config. Each server answer arrives in onResponse or
 * onErrorResponse, keyed by a Constant request code, and redraws the same views. mState is the
 * shared state that decides whether hints may open and whether polling sends anything. Stored
 * messages live as one JSON array string under "push_msg_key", which is merged with fetched
 * messages and re-read through readLocalDate.
 */
package com.zallatia.userapp.safe;

import com.zallatia.userapp.common.Constant;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.base.library.file.SharedPreferenceService;
import com.base.library.log.Logger;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeFragment extends BaseFragment {
	/**
	 * Current mode: 0 after the protection button or a config status of "0", 1 otherwise. Because
	 * it starts at 1, the poller sends nothing until the first config answer reports 0.
	 */
	private int mState = 1;
	/**
	 * Created with the fragment, so the delayed hide runnables run on the thread that built it.
	 */
	private Handler handler = new Handler();
	private RelativeLayout safeNO;
	private RelativeLayout safeOFF;
	private RelativeLayout main;
	private TextView abnormalState, lowPowerAlarm, electronicFence, cutAlarm;
	private ImageView pointBlue, pointYellow;
	private TextView message;

	private ImageView messageIcon;
	private ImageView centerIconBlue;
	private ImageView centerIconYellow;
	private RelativeLayout abnormalInformation,// 异常状态对话框
			lowpowerInformation,// 低电报警框
			eleInformation, // 电子围栏框
			cutInformation; // 剪线报警框
	private RelativeLayout mMsgLayout;
	private SharedPreferenceService mSpService;
	
	/**
	 * One timer per fragment: refreshRepeat reuses it if it already exists, and onDestroy cancels
	 * it.
	 */
	private Timer mTimer;
	private RefreshRunnable mRefreshRunnable;
	private AlarmMsgReceiver mAlarmMsgReceiver;
	
	/**
	 * Set through setFromPush before the fragment resumes; onResume uses it once and then clears
	 * it.
	 */
	private boolean isFromPush = false;
	
	 /**
	  * Raw stored text and its parsed array, kept so onResponse can check for known msgIds and
	  * append new entries before writing back.
	  */
	 private String mLocalMsgs = null;
	 private JSONArray mMsgsArray = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mContentView = mInflater.inflate(R.layout.fragment_safe, null);
		mStyle = 1;
		initViews();
		// Guest mode only builds the views: there are no stored messages, timer, click listeners,
		// receiver or config request. That is why onDestroyView checks the receiver for null.
		if (!Variable.GUEST_MODE) {
			initData();
			setListener();
			registBroadcast();
			getAlarmConfigRequest(Variable.USER_BID);
		}
		return mContentView;
	}

	@Override
	protected void initViews() {
		safeNO = (RelativeLayout) mContentView.findViewById(R.id.protection);
		safeOFF = (RelativeLayout) mContentView.findViewById(R.id.lift_protection);
		main = (RelativeLayout) mContentView.findViewById(R.id.main);
		abnormalState = (TextView) mContentView.findViewById(R.id.leftT);
		lowPowerAlarm = (TextView) mContentView.findViewById(R.id.rightT);
		electronicFence = (TextView) mContentView.findViewById(R.id.leftB);
		cutAlarm = (TextView) mContentView.findViewById(R.id.rightB);
		pointBlue = (ImageView) mContentView.findViewById(R.id.pointBlue);
		pointYellow = (ImageView) mContentView.findViewById(R.id.pointYellow);
		message = (TextView) mContentView.findViewById(R.id.message_information);
		mMsgLayout = (RelativeLayout) mContentView.findViewById(R.id.message_layout);
		messageIcon = (ImageView) mContentView.findViewById(R.id.message_iv);
		centerIconBlue = (ImageView) mContentView.findViewById(R.id.iv_safeB);
		centerIconYellow = (ImageView) mContentView.findViewById(R.id.iv_safeY);
		abnormalInformation = (RelativeLayout) mContentView.findViewById(R.id.abnormalStateHint);
		lowpowerInformation = (RelativeLayout) mContentView.findViewById(R.id.twoHint);
		eleInformation = (RelativeLayout) mContentView.findViewById(R.id.threeHint);
		cutInformation = (RelativeLayout) mContentView.findViewById(R.id.fourHint);
		// Shows whatever message is already held globally; in non-guest mode readLocalDate may
		// overwrite it right after, in initData.
		if (!TextUtils.isEmpty(Variable.JPUSH_MSG)) {
			message.setText(Variable.JPUSH_MSG.replaceAll("\n", ""));
		} else {
			message.setText("");
		}
		if (Variable.GUEST_MODE) {
			mContentView.findViewById(R.id.tourist_mode_iv).setVisibility(View.VISIBLE);
		}else {
			mContentView.findViewById(R.id.tourist_mode_iv).setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		safeNO.setOnClickListener(mAllClickListener);
		safeOFF.setOnClickListener(mAllClickListener);
		mMsgLayout.setOnClickListener(mAllClickListener);
		abnormalState.setOnClickListener(mAllClickListener);
		lowPowerAlarm.setOnClickListener(mAllClickListener);
		cutAlarm.setOnClickListener(mAllClickListener);
		electronicFence.setOnClickListener(mAllClickListener);
	}

	/**
	 * Registers on the context, so it must be paired with the unregister in onDestroyView.
	 */
	private void registBroadcast() {
		mAlarmMsgReceiver = new AlarmMsgReceiver();
		IntentFilter filter =new IntentFilter();
		filter.addAction("alarm_msg_action");
		mContext.registerReceiver(mAlarmMsgReceiver, filter);
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mAlarmMsgReceiver != null) {
			mContext.unregisterReceiver(mAlarmMsgReceiver);
		}  
	};

	@Override
	public void onDestroy() {
		// The timer is this page's: a page that is gone polls no more.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The poller reads this flag. It is true only between onResume and the next onPause or
		// onStop, so polling requests stop while the page is not in front.
		Variable.SAFE_STATUS = true;
		// Opens the message list once for each time the push flag is set, then clears it so later
		// resumes stay on this page.
		if (isFromPush ) {
			startFragment(new MessageFragment());
			isFromPush = false;
		}
	};
	
	@Override
	public void onStop() {
		super.onStop();
		Variable.SAFE_STATUS = false;
	};
	
	@Override
	public void onPause() {
		super.onPause();
		Variable.SAFE_STATUS = false;
	}

	@Override
	protected void initData() {
		mSpService = SharedPreferenceService.getInstance(mContext);
		readLocalDate();
		refreshRepeat();
	}
	
	public void setFromPush(boolean from) {
		this.isFromPush = from;
	}
	
	/**
	 * Finds the stored entry with the largest "time" and drives the banner from it. Example: times
	 * 5, 9, 7 pick the entry with 9. A tie keeps the earlier entry because the test is strictly
	 * greater. An entry that throws while being read is skipped.
	 */
	private void readLocalDate() {
		mLocalMsgs = mSpService.get("push_msg_key","");
		mMsgsArray = ClientUtils.string2JsonArray(mLocalMsgs);
		if (mMsgsArray != null) {
			JSONObject jobj;
			long entryTime,newestTime = 0;
			boolean read = false;
			boolean deleted = false;
			String content = null;
			 for ( int i = 0;i <mMsgsArray.length() ; i++ ) {
				 try {
					jobj = mMsgsArray.getJSONObject(i);
					entryTime = ClientUtils.getLongFromJsonObject(jobj, "time");
					// A zero newestTime means nothing has been picked yet, so the first entry
					// seeds it. If that entry's time is itself 0, the next entry seeds it again.
					if (newestTime == 0) {
						newestTime = entryTime;
						content = ClientUtils.getStringFromJsonObject(jobj, "msg");
						read = ClientUtils.getBooleanFromJsonObject(jobj, "read");
						deleted = ClientUtils.getBooleanFromJsonObject(jobj, "deleted");
					}else if (newestTime < entryTime) {
						newestTime = entryTime;
						content = ClientUtils.getStringFromJsonObject(jobj, "msg");
						read = ClientUtils.getBooleanFromJsonObject(jobj, "read");
						deleted = ClientUtils.getBooleanFromJsonObject(jobj, "deleted");
					}
				} catch (Exception e) {
				}
			 }
			 // A read or deleted newest entry clears the global message. Otherwise its text, with
			 // newlines removed, replaces the global message, but empty text leaves the previous
			 // global value in place.
			 if (deleted || read) {
				Variable.JPUSH_MSG = "";
				messageIcon.setImageResource(R.drawable.message_no);
			}else {
				if (!ClientUtils.isEmpty(content)) {
					Variable.JPUSH_MSG = content.replaceAll("\n", "");
				}
				messageIcon.setImageResource(R.drawable.message_have);
				
			}
			 // The banner text comes from the global, so it may show a message kept from before
			 // this call.
			 if (!ClientUtils.isEmpty(Variable.JPUSH_MSG)) {
				 message.setText(Variable.JPUSH_MSG.replaceAll("\n", ""));
			 }else {
				 message.setText("没有新警告");
				 messageIcon.setImageResource(R.drawable.message_no);
			}
		} else {

			// No parsable stored list: the global message is cleared and the placeholder with the
			// empty icon is shown.
			Variable.JPUSH_MSG = "";
			message.setText("没有新警告");
			messageIcon.setImageResource(R.drawable.message_no);

		}
	}
	
	
	/**
	 * Runs only when repeat loading is switched on. The first run is immediate (delay 0), and
	 * later runs follow every REPEAR_LOAD_DATA_TIME milliseconds on the timer's own thread.
	 */
	private void refreshRepeat() {
		if (Variable.REPEAT_LOAD_RTP_DATA) {
			if (mTimer == null) {
				mTimer = new Timer();
			}
			// A new task is made on each call, since a TimerTask can be scheduled only once.
			mRefreshRunnable = new RefreshRunnable();
			mTimer.schedule(mRefreshRunnable, 0, Variable.REPEAR_LOAD_DATA_TIME);
		}
	}

	/**
	 * Uses requestWithoutLoading, as all the polling calls here do, while the user-triggered set
	 * call below uses request. The answer is handled under REQUEST_SAFE_GETALARMCONFIG.
	 */
	private void getAlarmConfigRequest(String bid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bid", Variable.USER_BID);
		requestWithoutLoading("getAlarmConfig", params,
				Constant.REQUEST_SAFE_GETALARMCONFIG);
	}

	/**
	 * Status "0" is sent by the protection button and "1" by the lift button. A successful answer
	 * triggers getAlarmConfigRequest, so the screen is redrawn from the server's value.
	 */
	private void setAlarmConfigRequest(String bid, String status) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bid", bid);
		params.put("status", status);
		request("setAlarmConfig", params,
				Constant.REQUEST_SAFE_SETALARMCONFIG);
	}
	
	private void getAlarmMsgsRequest(String loginId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", loginId);
		requestWithoutLoading("getAlarmMsgs", params,
				Constant.REQUEST_SAFE_GETALARMMSGS);
	}
	
	private void getAlarmStatus(String loginId,String bid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", loginId);
		params.put("bid", bid);
		requestWithoutLoading("getAlarmStatus", params,
				Constant.REQUEST_SAFE_GETALARMSTATUS);
	}
	
	private View.OnClickListener mAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != null) {
				switch (v.getId()) {
				// Each of the four labels shows its hint box for 3000 ms, but only in mode 0; in
				// mode 1 a tap does nothing.
				case R.id.leftT:
					if (mState == 0) {
						abnormalInformation.setVisibility(View.VISIBLE);
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								abnormalInformation.setVisibility(View.GONE);
							}
						}, 3000);
					}
					break;
				case R.id.rightT:
					if (mState == 0) {
						lowpowerInformation.setVisibility(View.VISIBLE);
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								lowpowerInformation.setVisibility(View.GONE);
							}
						}, 3000);
					}
					break;
				case R.id.leftB:
					if (mState == 0) {
						eleInformation.setVisibility(View.VISIBLE);
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								eleInformation.setVisibility(View.GONE);
							}
						}, 3000);
					}
					break;
				case R.id.rightB:
					if (mState == 0) {
						cutInformation.setVisibility(View.VISIBLE);
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								cutInformation.setVisibility(View.GONE);
							}
						}, 3000);
					}
					break;
				// The screen switches to mode 0 at once, before the server answers; the follow-up
				// config read then confirms or reverts it.
				case R.id.protection:
					if (!TextUtils.isEmpty(Variable.USER_BID)) {
						mState = 0;
						setAlarmConfigRequest(Variable.USER_BID, "0");
						centerIconBlue.setVisibility(View.VISIBLE);
						centerIconYellow.setVisibility(View.GONE);
						pointBlue.setVisibility(View.VISIBLE);
						pointYellow.setVisibility(View.GONE);
						safeNO.setVisibility(View.GONE);
						safeOFF.setVisibility(View.VISIBLE);
						main.setBackgroundResource(R.drawable.safe_blue);
					} else {
						// With no bid the button is made unclickable; only a config answer of "0"
						// makes it clickable again.
						safeNO.setClickable(false);
						Toast.makeText(mContext, "UserID 为空", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				// Unlike the protection branch, this branch sends the request without checking the
				// bid.
				case R.id.lift_protection:
					mState = 1;
					setAlarmConfigRequest(Variable.USER_BID, "1");
					centerIconBlue.setVisibility(View.GONE);
					centerIconYellow.setVisibility(View.VISIBLE);
					pointBlue.setVisibility(View.GONE);
					pointYellow.setVisibility(View.VISIBLE);
					safeNO.setVisibility(View.VISIBLE);
					safeOFF.setVisibility(View.GONE);
					main.setBackgroundResource(R.drawable.safe_liftprotect);
					break;
				case R.id.message_layout:
					startFragment(new MessageFragment());
					break;
				}
			}
		}
	};

	@Override
	public void onResponse(int key, JSONObject response) {
		super.onResponse(key, response);
		Logger.i(TAG, response.toString());
		switch (key) {
		case Constant.REQUEST_SAFE_GETALARMCONFIG:
			if (ClientUtils.isSuccessful(response)) {
				try {
					// getString throws if "status" is missing, so the catch leaves the screen
					// untouched in that case.
					if (response.getString("status").equals("0")) {// 布防
						// Undoes the setClickable(false) from the no-bid branch of the click
						// handler.
						safeNO.setClickable(true);
						mState = 0;
						centerIconBlue.setVisibility(View.VISIBLE);
						centerIconYellow.setVisibility(View.GONE);
						pointBlue.setVisibility(View.VISIBLE);
						pointYellow.setVisibility(View.GONE);
						safeNO.setVisibility(View.GONE);
						safeOFF.setVisibility(View.VISIBLE);
						main.setBackgroundResource(R.drawable.safe_blue);
						abnormalState.setClickable(true);
						electronicFence.setClickable(true);
						lowPowerAlarm.setClickable(true);
						cutAlarm.setClickable(true);
					} else {// 解防
						mState = 1;
						centerIconBlue.setVisibility(View.GONE);
						centerIconYellow.setVisibility(View.VISIBLE);
						pointBlue.setVisibility(View.GONE);
						pointYellow.setVisibility(View.VISIBLE);
						safeNO.setVisibility(View.VISIBLE);
						safeOFF.setVisibility(View.GONE);
						main.setBackgroundResource(R.drawable.safe_liftprotect);
						// Entering mode 1 hides any open hint boxes and stops the labels from
						// reopening them.
						abnormalInformation.setVisibility(View.GONE);
						cutInformation.setVisibility(View.GONE);
						eleInformation.setVisibility(View.GONE);
						lowpowerInformation.setVisibility(View.GONE);
						abnormalState.setClickable(false);
						electronicFence.setClickable(false);
						lowPowerAlarm.setClickable(false);
						cutAlarm.setClickable(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case Constant.REQUEST_SAFE_SETALARMCONFIG:
			if (ClientUtils.isSuccessful(response)) {
				getAlarmConfigRequest(Variable.USER_BID);
			}
			break;
		case Constant.REQUEST_SAFE_PUSHALARMMSG:
			// The answer is only passed to isSuccessful; nothing is redrawn.
			ClientUtils.isSuccessful(response);
			break;
		case Constant.REQUEST_SAFE_GETALARMMSGS:
			Log.i(TAG, "key:"+key+","+response.toString());
			if (ClientUtils.isSuccessful(response)) {
				if (response.has("list")) {
					// Merges into the list as stored now: a push may have been stored since.
					readLocalDate();
					try {
						JSONArray jaArray = response.getJSONArray("list");
						if (jaArray != null) {
							boolean changeLocalData = false;
							JSONObject jsonObject ;
							String msgId;
							for (int i = 0; i < jaArray.length(); i++) {
								jsonObject = jaArray.getJSONObject(i);
								msgId = ClientUtils.getStringFromJsonObject(jsonObject, "msgId");
								// A message is added only when no stored entry has this msgId.
								// New entries are stored as unread.
								if (!mLocalMsgs.contains("\"msgId\":" + JSONObject.quote(msgId))) {
									changeLocalData = true;
									jsonObject.put("read", false);
									mMsgsArray.put(jsonObject);
								}
							}
							// Writes back and re-reads only when something was added, so the
							// cached text and the banner then include the new entries.
							if (changeLocalData) {
								mSpService.put("push_msg_key" , mMsgsArray.toString());
								readLocalDate();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case Constant.REQUEST_SAFE_GETALARMSTATUS:
			if (ClientUtils.isSuccessful(response)) {
				// All four keys must be present; otherwise the whole answer is ignored.
				if (response.has("abnormalStatus") && response.has("lowPowerStatus") 
						&& response.has("cutStatus") && response.has("elecFenceStatus")) {
					try {
						int abnornalState = response.getInt("abnormalStatus");
						int lowPowerStatus = response.getInt("lowPowerStatus");
						int cutStatus = response.getInt("cutStatus");
						int eleStatus = response.getInt("elecFenceStatus");
						
						// Code 0 only sets the normal background and does not show the box. Each
						// listed non-zero code sets its own background, shows the box and disables
						// the label. Codes not listed leave that box as it was.
						if (abnornalState == 0) {// 正常
							abnormalInformation.setBackgroundResource(R.drawable.normal);
						}else if (abnornalState == 1) {
							abnormalInformation.setBackgroundResource(R.drawable.feifaweiyi);
							abnormalInformation.setVisibility(View.VISIBLE);
							abnormalState.setEnabled(false);
						}else if (abnornalState == 2) {
							abnormalInformation.setBackgroundResource(R.drawable.shock);
							abnormalInformation.setVisibility(View.VISIBLE);
							abnormalState.setEnabled(false);
						}else if (abnornalState == 3) {
							abnormalInformation.setBackgroundResource(R.drawable.locking);
							abnormalInformation.setVisibility(View.VISIBLE);
							abnormalState.setEnabled(false);
						}
						if (lowPowerStatus == 0) {// 正常
							lowpowerInformation.setBackgroundResource(R.drawable.fullpowernormal);
						}else if (lowPowerStatus == 1) {
							lowpowerInformation.setBackgroundResource(R.drawable.powerconsumptioning);
							lowpowerInformation.setVisibility(View.VISIBLE);
							lowPowerAlarm.setEnabled(false);
						}else if (lowPowerStatus == 2) {// 异常
							lowpowerInformation.setBackgroundResource(R.drawable.lowpoint);
							lowpowerInformation.setVisibility(View.VISIBLE);
							lowPowerAlarm.setEnabled(false);
						}
						if (cutStatus == 0) {// 正常
							cutInformation.setBackgroundResource(R.drawable.nocutnormal);
						}else if (cutStatus == 1) {// 异常
							cutInformation.setBackgroundResource(R.drawable.cutalrem);
							cutInformation.setVisibility(View.VISIBLE);
							cutAlarm.setEnabled(false);
						}
						if (eleStatus == 0) {// 正常
							eleInformation.setBackgroundResource(R.drawable.elenormal);
						}else if (eleStatus == 1) {// 异常
							eleInformation.setBackgroundResource(R.drawable.ele);
							eleInformation.setVisibility(View.VISIBLE);
							electronicFence.setEnabled(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onErrorResponse(int key, VolleyError error) {
		super.onErrorResponse(key, error);
		switch (key) {
		case Constant.REQUEST_SAFE_GETALARMCONFIG:
			// A failed config read does not change mState. It redraws the screen for the mode
			// already held, so a local toggle stays visible.
			if (mState == 0) {
				safeNO.setClickable(true);
				centerIconBlue.setVisibility(View.VISIBLE);
				centerIconYellow.setVisibility(View.GONE);
				pointBlue.setVisibility(View.VISIBLE);
				pointYellow.setVisibility(View.GONE);
				safeNO.setVisibility(View.GONE);
				safeOFF.setVisibility(View.VISIBLE);
				main.setBackgroundResource(R.drawable.safe_blue);
				abnormalState.setClickable(true);
				electronicFence.setClickable(true);
				lowPowerAlarm.setClickable(true);
				cutAlarm.setClickable(true);
			} else {
				centerIconBlue.setVisibility(View.GONE);
				centerIconYellow.setVisibility(View.VISIBLE);
				pointBlue.setVisibility(View.GONE);
				pointYellow.setVisibility(View.VISIBLE);
				safeNO.setVisibility(View.VISIBLE);
				safeOFF.setVisibility(View.GONE);
				main.setBackgroundResource(R.drawable.safe_liftprotect);
				abnormalInformation.setVisibility(View.GONE);
				cutInformation.setVisibility(View.GONE);
				eleInformation.setVisibility(View.GONE);
				lowpowerInformation.setVisibility(View.GONE);
				abnormalState.setClickable(false);
				electronicFence.setClickable(false);
				lowPowerAlarm.setClickable(false);
				cutAlarm.setClickable(false);
			}
			break;
		}

		// Logs the Volley message when there is one, and a fixed text otherwise.
		if (error != null && !TextUtils.isEmpty(error.getMessage())) {
			Logger.e(error.getMessage());
		} else {
			Logger.e("error");
		}
		
		// Runs for every failed request, not only config reads: without a network the four labels
		// stop taking taps.
		if (!ClientUtils.isNetworkAvailable(mContext)) {
			abnormalState.setClickable(false);
			electronicFence.setClickable(false);
			lowPowerAlarm.setClickable(false);
			cutAlarm.setClickable(false);
		}
	}
	
	/**
	 * Fires on the "alarm_msg_action" broadcast and shows the global message as given, with its
	 * newlines kept, unlike readLocalDate. When the global message is empty it changes nothing.
	 */
	private class AlarmMsgReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("AlarmMsgReceiver onReceive");
			if (!TextUtils.isEmpty(Variable.JPUSH_MSG)) {
				message.setText(Variable.JPUSH_MSG);
				messageIcon.setImageResource(R.drawable.message_have);
			}
		}
		
	}
	
	/**
	 * Each run sends the config, status and message requests, but only while the page is in front
	 * and in mode 0.
	 */
	private class RefreshRunnable extends TimerTask{

		@Override
		public void run() {
			if (Variable.SAFE_STATUS && mState == 0) {
				getAlarmConfigRequest(Variable.USER_BID);
				// The user's phone number serves as loginId for both the status and the message
				// requests.
				getAlarmStatus(Variable.USER_PHONE, Variable.USER_BID);
				getAlarmMsgsRequest(Variable.USER_PHONE);
			}
		}
		
	}
}
