package com.base.library;

import android.app.Application;

import com.base.library.common.BaseVariable;

/**
 * Application base: keeps the running instance and calls init once the app is created.
 */
public class BaseApplication extends Application
{
    private static BaseApplication instance;

    public static BaseApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Taken here, not in the constructor: only the Application the system creates is kept.
        instance = this;
        BaseVariable.PACKAGE_NAME = getPackageName();
        init();
    }

    protected void init()
    {
    }

    public void release()
    {
    }

    public void exit()
    {
        release();
    }
}
