/*
 * Collects stateless helpers: toasts, dp/px conversion, network and version lookups, stream
 * closing, click throttling, caller-method logging, date reformatting and JSON parsing. The only
 * shared state is one cached Toast that both showToast overloads reuse and update. Failures are
 * mostly absorbed rather than thrown: errors are printed or logged and the method returns null,
 * "Unknown", -1 or an empty value, so callers must check those results.
 */
package com.base.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.base.library.BaseApplication;
import com.base.library.common.BaseVariable;
import com.base.library.log.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为通用函数提供方法。
 * 
 */
public class Utils
{
    /**
     * One shared Toast is reused, so rapid calls replace the visible text instead of queueing new
     * toasts. It is built from the application Context of the first call; later calls use their
     * Context only for the null check.
     */
    private static Toast toast = null;

    /*
     * 显示消息提示
     */
    public static void showToast(Context context, String msg)
    {
        // A null Context or blank text shows nothing and leaves any earlier toast unchanged.
        if (context == null || TextUtils.isEmpty(msg))
        {
            return;
        }
        if (toast == null)
        {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }
        else
        {
            // Reusing the cached toast means a second call within its display time replaces the
            // text and restarts the short duration rather than stacking.
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showToast(Context context, int resourcId)
    {
        if (context == null || resourcId == 0)
        {
            return;
        }
        if (toast == null)
        {
            // On first use this overload builds the shared toast from the Context as given, unlike
            // the String overload, which uses the application Context.
            toast = Toast.makeText(context, resourcId, Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(resourcId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: at density 1.5, 10 dp gives 15.0 + 0.5
        // = 15.5, truncated to 15; 11 dp gives 16.5 + 0.5 = 17.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: at density 1.5, 16 px gives 10.67 + 0.5 = 11.17, so 11 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 检查网络状态
     * 
     * @return true 为网络状态正常，false 为异常
     */
    public static boolean isNetworkAvailable()
    {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (manager != null)
        {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            // No active network, or one reported as unavailable, both count as offline.
            return networkinfo != null && networkinfo.isAvailable();
        }
        return false;
    }

    /**
     * 获取资源字符串
     * 
     * @param context
     * @param id
     *            资源ID
     * @return
     */
    public final static String getResouceStr(Context context, int id)
    {
        // A null Context yields an empty string; an unknown id still throws from Resources.
        return (context == null) ? "" : context.getResources().getString(id);
    }

    /**
     * 关闭流的函数，关闭失败时再尝试关闭一次
     * 
     * @param cl
     */
    public static void closeStream(Closeable cl)
    {
        if (cl != null)
        {
            try
            {
                cl.close();
                // Nulling the local only after a successful close lets the finally block tell
                // success from failure: a close that threw leaves cl set, so one more close is
                // attempted, and its failure is only logged.
                cl = null;
            }
            catch (IOException e)
            {
                Logger.e(e.getMessage());
            }
            finally
            {
                if (cl != null)
                {
                    try
                    {
                        cl.close();
                    }
                    catch (IOException e)
                    {
                        Logger.e(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 获取app的version名
     * 
     * @param context
     * @return
     */
    public static String getVersionName(Context context)
    {
        String strVerName = "Unknown";
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // "Unknown" is returned only when the app's own package cannot be found; a package
            // without a versionName yields null.
            strVerName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return strVerName;
    }

    /**
     * 获取app的version号
     * 
     * @param context 当前上下文
     * @return -1：代表获取失败
     */
    public static int getVersionCode(Context context)
    {
        int versionCode = -1;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return versionCode;
    }

    /**
     * 判断2次点击时间是否大于1s
     * 
     * @param lastClickTime
     * @return true 允许 false 不允许
     */
    public static boolean clickSpace(long lastClickTime)
    {
        // Gaps under 1000 ms in either direction block the click: with lastClickTime at 5000, now
        // at 5800 returns false and now at 6200 returns true.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 1000)
        {
            return false;
        }
        return true;
    }
    /**
     * 获取当前执行的方法名
     * @param obj
     */
    public static void commonLog(Object obj){
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        String logMethodType = null;
        for (StackTraceElement element : traceElements)
        {
            if (element != null)
            {
                // The check sits inside the loop, so an unset BaseVariable.PACKAGE_NAME is
                // reported once at the first non-null frame and nothing else is logged.
                if (TextUtils.isEmpty(BaseVariable.PACKAGE_NAME))
                {
                    Logger.e("package name is null");
                    return;
                }
                String className = element.getClassName(); // stack element
                                                           // control ,we must
                                                           // get the application
                                                           // method
                if (className.startsWith(BaseVariable.PACKAGE_NAME))
                {
                    // The first frame from the top whose class name starts with
                    // BaseVariable.PACKAGE_NAME supplies the method name; which method that is
                    // depends on the prefix, since the getStackTrace frames and this helper come
                    // first.
                    logMethodType = element.getMethodName();
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(logMethodType))
        {
            if(obj != null){
                Logger.d("run " +  obj.getClass().getName() +  " " + logMethodType + " method.");
            }else{
                Logger.d("run " + logMethodType + "method.");
            }
        }
    }
    
    /**
     * 通过原始时间格式和目标格式转换时间
     * @param content 时间字符串
     * @param source 原始时间格式
     * @param target 目标时间格式
     * @return
     */
    public static String parseTimeFormat(String content, String source, String target) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(source) || TextUtils.isEmpty(target)){
            return null;
        }
        // Both formatters use the default locale and time zone, so the text is read and written in
        // the device zone.
        SimpleDateFormat sf = new SimpleDateFormat(source);
        SimpleDateFormat st = new SimpleDateFormat(target);
        try {
            // Null is returned both for blank arguments and for text not matching the source
            // pattern; an invalid pattern instead throws IllegalArgumentException from the
            // constructor.
            Date date = sf.parse(content);
            return st.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 通过时间戳获取时间
     * @param time 时间戳
     * @param format 时间格式
     * @return
     */
    public static String parseTimeFormat(long time, String format) {
        // A timestamp of exactly 0 is treated as missing and gives an empty string, so the epoch
        // instant itself cannot be formatted.
        if (time == 0 || TextUtils.isEmpty(format)) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(time));
    }
    
    /**
     * json格式的字符串转JSONArray
     * 
     * @param content
     * @return
     */
    public static JSONArray string2JsonArray(String content) {
        JSONArray jarray = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                // Blank input yields an empty array, but malformed JSON yields null, so callers
                // must handle both.
                jarray = new JSONArray(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            jarray = new JSONArray();
        }
        return jarray;
    }
    
    /**
     * json格式的字符串转JsonObject
     * 
     * @param content
     * @return
     */
    public static JSONObject string2JsonObject(String content) {
        JSONObject jobj = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                // Unlike string2JsonArray, blank input also yields null, the same as malformed
                // JSON.
                jobj = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jobj;
    }
}
