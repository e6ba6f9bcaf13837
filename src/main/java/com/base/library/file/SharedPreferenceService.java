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

    private SharedPreferences mPreferences;

    private SharedPreferenceService(Context context)
    {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferenceService getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SharedPreferenceService(context);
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
