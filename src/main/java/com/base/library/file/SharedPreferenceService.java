/*
 * Wraps one private SharedPreferences file behind a process-wide singleton. getInstance builds or
 * reuses the service for the caller's application context, and the get and put overloads read and
 * write boolean and string values by key. Every put commits synchronously, so the value is on disk
 * before it returns.
 */
package com.base.library.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings, one SharedPreferences file.
 */
public class SharedPreferenceService
{
    private static final String PREFERENCE_NAME = "app_preferences";

    private static SharedPreferenceService instance;

    private Context mContext;

    private SharedPreferences mPreferences;

    private SharedPreferenceService(Context context)
    {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One service for the running application.
     */
    public static synchronized SharedPreferenceService getInstance(Context context)
    {
        Context application = context.getApplicationContext();
        // A new service replaces the kept one when the application context differs, so the
        // instance is never tied to an activity context.
        if (instance == null || instance.mContext != application)
        {
            instance = new SharedPreferenceService(application);
        }
        return instance;
    }

    public boolean get(String key, boolean defValue)
    {
        return mPreferences.getBoolean(key, defValue);
    }

    public String get(String key, String defValue)
    {
        return mPreferences.getString(key, defValue);
    }

    public void put(String key, boolean value)
    {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public void put(String key, String value)
    {
        mPreferences.edit().putString(key, value).commit();
    }
}
