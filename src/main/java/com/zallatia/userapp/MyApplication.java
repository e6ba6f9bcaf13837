/*
 * Sets up the app process. After the base initialisation it loads system properties if
 * Variable.FILE_PATH is still empty, starts the Baidu map SDK and JPush, and stores the push
 * registration id in Variable. release and exit reset the shared login fields to guest state. A
 * list of registration-flow activities lets exitRegist finish them together.
 */
package com.zallatia.userapp;

import android.app.Activity;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.base.library.BaseApplication;
import com.base.library.log.Logger;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.utils.SystemPropertyUtil;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends BaseApplication
{
	private static MyApplication instance;
	private List<Activity> mList = new LinkedList<Activity>();
    @Override
    protected void init()
    {
        super.init();
        if (TextUtils.isEmpty(Variable.FILE_PATH))
        {
            SystemPropertyUtil.initSystemProperties(getApplicationContext());
        }
        SDKInitializer.initialize(this);
		// 设置开启日志,发布时请关闭日志
		JPushInterface.setDebugMode(Variable.IS_DEBUG);
		// 初始化极光推送
		JPushInterface.init(this);
		
		// get registrationID
		Variable.JPUSH_REGISTRATION_ID = JPushInterface.getRegistrationID(this);
		Logger.i("RegistrationID:" + Variable.JPUSH_REGISTRATION_ID);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void release() {
        // Resets the user fields to an empty, guest-mode session and sets both update flags.
        Variable.ISUPDATE = true;
        Variable.ISUPDATEFLAG = true;
        Variable.USER_PHONE = "";
        Variable.USER_BID = "";
        Variable.GUEST_MODE = true;
    }

    @Override
    public void exit() {
        release();
    }
    
	/**
	 * Lazily creates one instance on first call; synchronized so concurrent first calls share it.
	 */
	public static synchronized MyApplication getRegistInstance()
	{
		if (instance == null) 
		{
			instance = new MyApplication();
		}
		return instance;
	}
	public void addRegistActivity(Activity activity)
	{

		mList.add(activity);
	}
	public void exitRegist()
	{
		// Finishes every registered activity and forgets them.
		try
		{
			// Null entries are skipped; the list is cleared afterwards so finished activities are
			// not kept.
			for (Activity activity : mList) 
			{
				if (activity != null)
					activity.finish();
			}
			mList.clear();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
