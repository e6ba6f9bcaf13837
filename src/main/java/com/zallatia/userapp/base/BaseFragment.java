/*
 * Base for fragments that issue HTTP requests and navigate inside a BaseActivity host. Loading,
 * navigation and tab-style calls are passed to the host only when it is of the matching type, and
 * do nothing otherwise. Requests register this fragment for both callbacks, so subclasses that
 * override onResponse or onErrorResponse should call super to end the loading state. onStop also
 * ends that state when the fragment leaves the screen.
 */
package com.zallatia.userapp.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.base.library.log.Logger;
import com.base.library.utils.Utils;
import com.zallatia.userapp.MainActivity;
import com.zallatia.userapp.http.HttpLoader;
import com.zallatia.userapp.http.HttpRequest;
import com.zallatia.userapp.http.MultipartEntity;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseFragment extends BackHandledFragment implements
        HttpRequest.HttpListener, HttpRequest.HttpErrorListener {

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void setListener();

    protected Context mContext;

    protected LayoutInflater mInflater;

    /**
     * Replaced in onCreate by the fully qualified class name.
     */
    protected String TAG = "007";

    protected ImageView mHeaderBackIv;

    protected TextView mHeaderTitleTv;

    protected TextView mHeaderRightTv;

    protected View mContentView;

    /**
     * Tab style sent to a MainActivity host on every resume; subclasses set it, and it is 0 by
     * default.
     */
    protected int mStyle = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity, null before onCreate; the navigation methods below check for that.
        mContext = getActivity();
        Utils.commonLog(this);
        TAG = getClass().getName();
    }

    /**
     * Does nothing when the host is not a BaseActivity, so the dialog appears only under
     * BaseActivity.
     */
    public void startLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startLoading();
        }
    }

    public void stopLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).stopLoading();
        }
    }

    /**
     * Same as BaseActivity.request, but the callbacks come to this fragment.
     */
    protected void request(String url, Map<String, String> params, int key) {

        if (!TextUtils.isEmpty(url)) {
            startLoading();
            Logger.d(url);
            HttpRequest request = new HttpRequest(url, params, key, this, this);
            HttpLoader.getInstance().add(request);

        }
    }

    protected void requestWithoutLoading(String url, Map<String, String> params, int key) {

        if (!TextUtils.isEmpty(url)) {
            Logger.d(url);
            HttpRequest request = new HttpRequest(url, params, key, this, this);
            HttpLoader.getInstance().add(request);

        }
    }

    protected void setDrawableLeft(TextView tv, int id) {
        if (tv == null || id == 0)
            return;
        Drawable drawable = getResources().getDrawable(id);

        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first; with empty bounds nothing would be drawn.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());

        tv.setCompoundDrawables(drawable, null, null, null);
        // The padding is given in pixels, not density-independent units.
        tv.setCompoundDrawablePadding(8);

    }

    /**
     * Only a MainActivity host has tabs; any other host ignores the call.
     */
    protected void changetTabStyle(int style) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).changeTabStyle(style);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.commonLog(this);
        // Applied again on each resume, so coming back to this fragment restores its style after
        // another fragment has changed it.
        changetTabStyle(mStyle);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the loading state once the fragment is no longer visible, even if a request is
        // still running.
        stopLoading();
        Utils.commonLog(this);
    }

    protected void upLoadRequest(String url, MultipartEntity multipartEntity, int key) {

        if (!TextUtils.isEmpty(url)) {
            startLoading();
            Logger.d(url);
            HttpRequest request = new HttpRequest(url, multipartEntity, key, this, this);
            HttpLoader.getInstance().addUploadRequest(request);

        }
    }

    @Override
    public void onResponse(int key, JSONObject response) {
        stopLoading();

    }

    @Override
    public void onErrorResponse(int key, VolleyError error) {
        stopLoading();
        // Unlike BaseActivity, every failure shows a toast: a data-error message for server
        // errors, and a network-retry message for timeouts, other types and a null error.
        if (error != null) {
            if (error instanceof TimeoutError) {
                // 连接超时
                ClientUtils.showToast(mContext, "网络异常，请重试");
            } else if (error instanceof ServerError) {
                // 服务器错误
                ClientUtils.showToast(mContext, "数据异常，请重试");
            } else {
                ClientUtils.showToast(mContext, "网络异常，请重试");
            }
            Logger.e("key:" + key + ", error msg:" + error.getMessage());
        } else {
            // 网络错误
            Logger.e("key:" + key + ",  request error");
            ClientUtils.showToast(mContext, "网络异常，请重试");
        }
    }

    /**
     * Does nothing before onCreate or when the fragment is hosted outside a BaseActivity.
     */
    public void startFragment(Fragment f) {
        if (mContext != null && mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).startFragment(f);
        }
    }

    public void startFragment(Fragment f, String tag) {
        if (mContext != null && mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).startFragment(f, tag);
        }
    }

    /**
     * Returning false leaves the press to BaseActivity, which pops the back stack or calls
     * onBackKeyPressed; subclasses return true to consume it.
     */
    @Override
    protected boolean onBackPressed() {
        return false;
    }

    public void finish() {
        if (mContext != null && mContext instanceof BaseActivity) {
            // The fragment's own back hook runs first and its result is ignored, then the host
            // pops its back stack.
            onBackPressed();
            ((BaseActivity) mContext).popFragment();
        }
    }

}
