/*
 * Wraps android.util.Log behind one static switch. Every level method first checks isLog, replaces
 * a null or empty message with a fixed placeholder, then forwards to the matching Log call. Each
 * level has a two-argument form with an explicit tag and a one-argument form that uses
 * BaseVariable.DEFAULT_LOG_TAG. Setting isLog to false silences all of them, since the flag is
 * read on each call.
 */
package com.base.library.log;

import android.util.Log;

import com.base.library.common.BaseVariable;

public class Logger
{
    // LOG总开关
    public static boolean isLog = true;

    public final static void i(String tag, String msg)
    {
        if (isLog)
        {
            // A null or empty message is swapped for the placeholder, so a blank call still leaves
            // a visible line and android.util.Log never receives null.
            if (msg == null || "".equals(msg))
            {
                msg = "Logger";
            }
            Log.i(tag, msg);
        }
    }

    public final static void i(String msg)
    {
        if (isLog)
        {
            if (msg == null || "".equals(msg))
            {
                msg = "Logger";
            }
            Log.i(BaseVariable.DEFAULT_LOG_TAG, msg);
        }
    }

    public final static void e(String tag, String msg)
    {
        if (isLog)
        {
            if (msg == null || "".equals(msg))
            {
                msg = "Logger";
            }
            Log.e(tag, msg);
        }
    }

    public final static void e(String msg)
    {
        if (isLog)
        {
            if (msg == null || "".equals(msg))
            {
                msg = "Logger";
            }
            Log.e(BaseVariable.DEFAULT_LOG_TAG, msg);
        }
    }

    public final static void d(String tag, String msg)
    {
        if (isLog)
        {
            if (msg == null || "".equals(msg))
            {
                msg = "Logger";
            }
            Log.d(tag, msg);
        }
    }

    public final static void d(String msg)
    {
        if (isLog)
        {
            if (msg == null || "".equals(msg))
            {
                msg = "Logger";
            }
            Log.d(BaseVariable.DEFAULT_LOG_TAG, msg);
        }
    }

    public final static void w(String tag, String msg)
    {
        if (isLog)
        {
            if (msg == null || "".equals(msg))
            {
                msg = "Logger";
            }
            Log.w(tag, msg);
        }
    }

    public final static void w(String msg)
    {
        if (isLog)
        {
            if (msg == null || "".equals(msg))
            {
                msg = "Logger";
            }
            Log.w(BaseVariable.DEFAULT_LOG_TAG, msg);
        }
    }

    /**
     * Logs at error level like e(tag, msg), but a blank message becomes the different placeholder
     * "LoggerSys", which tells these calls apart in the log.
     */
    public final static void eSys(String tag, String msg)
    {
        if (isLog)
        {
            if (msg == null || "".equals(msg))
            {
                msg = "LoggerSys";
            }
            Log.e(tag, msg);
        }
    }
}
