/*
 * Hosts the four-tab main screen. It registers a receiver for SDK error broadcasts, wires the tab
 * buttons and a back-to-login icon, then shows the safety page when launched from a push message
 * and the location page otherwise. Tab clicks swap in a fresh fragment through changeFragment. It
 * also restyles the tab bar between two palettes, counts double back-presses to quit, and logs
 * network responses with their key.
 */
package com.zallatia.userapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.android.volley.VolleyError;
import com.base.library.log.Logger;
import com.zallatia.userapp.alarm.AlarmFragment;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.location.LocationFragment;
import com.zallatia.userapp.safe.SafeFragment;
import com.zallatia.userapp.settings.SettingsFragment;
import com.zallatia.userapp.utils.ClientUtils;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener{
	private static final String LTAG = MainActivity.class.getSimpleName();
	/**
	 * Style currently applied to the tab bar, 0 or 1; it starts at 0, which changeTabStyle treats
	 * as already applied.
	 */
	private int mStyle = 0;
	private RadioButton mLocBtn, mSafeBtn, mAlarmBtn, mSettingBtn;
	private LinearLayout mTabLayout;
	private int mTabTextColor;
	private ImageView mBack2LoginIv;
	private long mLastBackTime;
	/**
	 * Two back presses at most this many milliseconds apart quit the app; mLastBackTime holds the
	 * time of the earlier one.
	 */
	private long mTimeInterval = 1000;
	
	private SDKReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initData();
		// initViews must run before the style, listener and page steps, since they all use the
		// views it looks up.
		initViews();
		// With mStyle still 0, this call returns without restyling anything.
		changeTabStyle(0);
		setListener();
		skip2Pages();
	}
	
	/**
	 * 注册 SDK 广播监听者
	 */
	@Override
	protected void initData() {
		mReceiver = new SDKReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		// The receiver stays registered until onDestroy unregisters it.
		registerReceiver(mReceiver, iFilter);
	}
	
	@Override
	protected void initViews() {
		mLocBtn = (RadioButton) findViewById(R.id.main_tab_location);
		mSafeBtn = (RadioButton) findViewById(R.id.main_tab_safe);
		mAlarmBtn = (RadioButton) findViewById(R.id.main_tab_alarm);
		mSettingBtn = (RadioButton) findViewById(R.id.main_tab_settings);
		mTabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		mBack2LoginIv = (ImageView) findViewById(R.id.back_login_iv);
		//仅访客模式显示返回登录页的按钮
	    if(Variable.GUEST_MODE){
	        mBack2LoginIv.setVisibility(View.VISIBLE);
        }else{
        	mBack2LoginIv.setVisibility(View.GONE);
        }
	}

	private void skip2Pages(){
	    // A launch whose boolean extra push_msg_key is true opens the safety page marked as coming
	    // from push and checks its tab; any other launch shows the location page.
	    boolean fromPushMsg = getIntent().getBooleanExtra("push_msg_key", false);
	    if(fromPushMsg){ //单独处理跳转到安全页面
            SafeFragment fragment = new SafeFragment();
            fragment.setFromPush(true);
            changeFragment(fragment);
            mSafeBtn.setChecked(true);
        }else{ //跳转默认显示定位页面
            changeFragment(new LocationFragment());
        }
	}
	
	@Override
	protected void setListener() {
		mLocBtn.setOnClickListener(this);
		mSafeBtn.setOnClickListener(this);
		mAlarmBtn.setOnClickListener(this);
		mSettingBtn.setOnClickListener(this);
		mBack2LoginIv.setOnClickListener(this);
	}
	
	private void updateRadioButton(RadioButton rb, Drawable drawable){
		if(rb != null && drawable != null){
			// Compound drawables are drawn at their bounds, so the bounds are set to the
			// drawable's minimum size before placing it above the text.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rb.setCompoundDrawables(null, drawable, null, null);
			rb.setTextColor(mTabTextColor);
		}
	}
	/**
	 * 初始化RadioButton的风格
	 * 
	 * @param style 风格，0为白天，1为黑夜
	 */
	private void changeRadioButtonStyle(int style) {
		Drawable loc, safe, alarm, setting;
		// Any style other than 0 selects the second set of drawables and text colour.
		if (style == 0) {
			loc = getResources().getDrawable(R.drawable.tab_loc0_selector);
			safe = getResources().getDrawable(R.drawable.tab_safe0_selector);
			alarm = getResources().getDrawable(R.drawable.tab_alarm0_selector);
			setting = getResources().getDrawable(R.drawable.tab_setting0_selector);
			mTabTextColor = getResources().getColor(R.color.tab_text0);
		} else {
			loc = getResources().getDrawable(R.drawable.tab_loc1_selector);
			safe = getResources().getDrawable(R.drawable.tab_safe1_selector);
			alarm = getResources().getDrawable(R.drawable.tab_alarm1_selector);
			setting = getResources().getDrawable(R.drawable.tab_setting1_selector);
			mTabTextColor = getResources().getColor(R.color.tab_text1);
		}

		updateRadioButton(mLocBtn,loc);
		updateRadioButton(mSafeBtn,safe);
		updateRadioButton(mAlarmBtn,alarm);
		updateRadioButton(mSettingBtn,setting);
	}
	
	/**
	 * 更换主页风格
	 * 
	 * @param style
	 *             0为白天模式，1为黑夜模式
	 */
	public void changeTabStyle(int style){
		// Only a change of style touches the views; repeating the current value is a no-op.
		if (style != mStyle) {
			mStyle = style;
			if (mStyle == 0) {
				mTabLayout.setBackgroundResource(R.color.tab0_bg);
			} else {
				mTabLayout.setBackgroundResource(R.color.tab1_bg);
		    }
			changeRadioButtonStyle(mStyle);
		}
	}

    @Override
    public void onClick(View v) {
        if(v != null){
            int id = v.getId();
            // Every tab click, even on the tab already shown, builds a new fragment instance.
            switch (id) {
			case R.id.main_tab_location:
				changeFragment(new LocationFragment());
				break;
			case R.id.main_tab_safe:
				changeFragment(new SafeFragment());
				break;
			case R.id.main_tab_alarm:
				changeFragment(new AlarmFragment());
				break;
			case R.id.main_tab_settings:
				changeFragment(new SettingsFragment());
				break;
			case R.id.back_login_iv:
				// Closing this activity is the way back to the login page; the button is only
				// visible in guest mode.
				finish();
				break;
			default:
				break;
			}
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    //  取消监听 SDK 广播
        unregisterReceiver(mReceiver);
    }
    
    /**
     * 修改tab
     * @param flag true代表显示
     */
    public void setTabVisiable(boolean flag){
    	// GONE, not INVISIBLE, so the hidden tab bar also frees its space.
    	if(flag){
    		mTabLayout.setVisibility(View.VISIBLE);
    	}else{
    		mTabLayout.setVisibility(View.GONE);
    	}
    }

    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(LTAG, "action: " + action);
            // Only the two actions registered in initData reach here; each is just logged at error
            // level.
            if (action.equals("permission check error")) {
                Logger.e("key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
            } else if (action.equals("network error")) {
            	Logger.e("网络出错");
            }
        }
    }
    
    @Override
    protected boolean onBackKeyPressed() {
        // In guest mode one press finishes the activity and returns true. Otherwise a second press
        // within mTimeInterval finishes it, calls exit to reset the session state and returns
        // false, while a slower press only restarts the timer and shows a hint.
        boolean isExit = true;
        if(Variable.GUEST_MODE){ //访客模式直接登出，到登录页面
            finish();
        }else{
            long currentTime = System.currentTimeMillis();
            // Example: a first press at 10000 ms is stored; a press at 10800 is within 1000 and
            // quits, while one at 11200 just stores the new time.
            if (currentTime - mLastBackTime <= mTimeInterval) {
                finish();
                MyApplication.getInstance().exit();
                isExit = false;
            } else {
                mLastBackTime = System.currentTimeMillis();
                ClientUtils.showToast(mContext, "再按一次退出程序");
            }
        }
        return isExit;
    }

    @Override
    public void onResponse(int key, JSONObject response) {
    	// Responses and errors are only logged under the "DC" tag.
    	Log.i("DC", "key:"+ key +"," + response.toString());
    }

    @Override
    public void onErrorResponse(int key, VolleyError error) {
        if(error != null && !TextUtils.isEmpty(error.getMessage())){
        	Log.i("DC", error.getMessage());
        }else{
        	Log.i("DC", "error");
        }
    }
}
