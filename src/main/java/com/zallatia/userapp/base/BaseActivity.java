/*
 * Base screen for activities that host fragments in one container, issue HTTP requests and share
 * one loading dialog. Requests queued through HttpLoader start the loading state, and both
 * callbacks end it, so subclasses that override onResponse or onErrorResponse must call super or
 * the dialog stays up. Start and stop calls become handler messages. The dialog then appears only
 * if no stop follows within PREPARE_TIME, and once shown it stays up for at least LOADING_TIME.
 * Navigation swaps whatever sits in R.id.sub_container, and a back press goes first to the
 * fragment registered through setSelectedFragment, then to the back stack, then to
 * onBackKeyPressed.
 */
package com.zallatia.userapp.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.base.library.log.Logger;
import com.zallatia.userapp.R;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.dialog.CustomProgressDialog;
import com.zallatia.userapp.http.HttpLoader;
import com.zallatia.userapp.http.HttpRequest;
import com.zallatia.userapp.http.MultipartEntity;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity implements HttpRequest.HttpListener, HttpRequest.HttpErrorListener, BackHandledInterface {

    /**
     * Set to this activity in onCreate and null until then.
     */
    protected Context mContext;

    protected LayoutInflater mInflater;

    /**
     * Created on the first start message and reused for the rest of the activity's life.
     */
    private CustomProgressDialog mLoadingDialog;

    public static final int START_LOADING_MSGS = 10001;

    public static final int STOP_LOADING_MSGS = 10002;

    /**
     * Built with no Looper, so it binds to the thread that constructs the activity; startLoading
     * and stopLoading post here so dialog work runs on that thread, in the order of the calls.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_LOADING_MSGS:
                    startLoadingDialog();
                    break;
                case STOP_LOADING_MSGS:
                    stopLoadingDialog();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * One pair of timestamps serves every request, so each new start overwrites the previous start
     * time.
     */
    private long mStartLoadTime = 0;

    private long mStopLoadTime = 0;

    /**
     * Set only when the dialog actually appears, and used to measure how long it has been visible.
     */
    private long mStartShowTime = 0;

    /**
     * Fragment that gets the first chance at back presses; when null, the back stack handles them
     * directly.
     */
    private BackHandledFragment mBackHandedFragment;

    protected FragmentManager fm;
    protected FragmentTransaction tx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window and to every view
        // created afterwards.
        setTheme(R.style.theme_default);
        super.onCreate(savedInstanceState);
        mContext = this;
        mInflater = getLayoutInflater();
        // The fragment navigation methods use fm, so they need onCreate to have run first.
        fm = getSupportFragmentManager();
    }

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void setListener();

    public void startLoading() {
        mHandler.sendEmptyMessage(START_LOADING_MSGS);
    }

    public void stopLoading() {
        mHandler.sendEmptyMessage(STOP_LOADING_MSGS);
    }

    private void startLoadingDialog() {

        Logger.d("startLoading");

        if (mLoadingDialog == null) {
            mLoadingDialog = new CustomProgressDialog(this, R.style.CustomProgressDialog,
                    true);
        }

        mStartLoadTime = System.currentTimeMillis();

        // The dialog is not shown at once. After PREPARE_TIME this check runs and skips the dialog
        // if a stop arrived within PREPARE_TIME of this start, so quick responses never flash it.
        // For example, a start at T and a stop at T+100 ms suppress it whenever PREPARE_TIME is
        // over 100 ms. A stop recorded before T counts as stale, and the dialog shows.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (mStopLoadTime >= mStartLoadTime
                        && mStopLoadTime - mStartLoadTime < Variable.PREPARE_TIME) {
                } else {
                    // Prevents a second show when a later start's check fires while the dialog is
                    // already up.
                    if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                        Logger.d("show loading dialog");
                        mStartShowTime = System.currentTimeMillis();
                        mLoadingDialog.show();
                    }
                }
            }
        }, Variable.PREPARE_TIME);

    }

    private void stopLoadingDialog() {

        Logger.d("stopLoading");
        // Recorded even when the dialog is not showing, so a pending show check can still see this
        // stop.
        mStopLoadTime = System.currentTimeMillis();

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            long dur = System.currentTimeMillis() - mStartShowTime;
            // Keeps the dialog up for a minimum time. If it has been visible for dur ms and dur is
            // under LOADING_TIME, dismissal is put off by LOADING_TIME minus dur; shown 200 ms
            // ago, it closes after LOADING_TIME minus 200 ms.
            if (dur >= Variable.LOADING_TIME) {
                Logger.d("dismiss loading dialog");
                mLoadingDialog.dismiss();
            } else {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again because a later stop or onDestroy may already have
                        // dismissed it.
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            Logger.d("dismiss loading dialog");
                            mLoadingDialog.dismiss();
                        }
                    }
                }, Variable.LOADING_TIME - dur);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the lifecycle to the JPush SDK, paired with the onPause call below.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // A pending show or dismiss must not reach a finished activity's window.
        mHandler.removeCallbacksAndMessages(null);
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * A null or empty url does nothing, not even the loading state. This activity takes both
     * callbacks, and each one calls stopLoading.
     */
    protected void request(String url, Map<String, String> params, int key) {

        if (!TextUtils.isEmpty(url)) {
            startLoading();
            Logger.d(url);
            HttpRequest request = new HttpRequest(url, params, key, this, this);
            HttpLoader.getInstance().add(request);

        }
    }

    /**
     * Queues the request without the dialog, but its callbacks still send a stop message, and that
     * message ends any dialog that is currently showing.
     */
    protected void requestWithoutLoading(String url, Map<String, String> params, int key) {

        if (!TextUtils.isEmpty(url)) {
            Logger.d(url);
            HttpRequest request = new HttpRequest(url, params, key, this, this);
            HttpLoader.getInstance().add(request);

        }
    }

    /**
     * Multipart uploads go through HttpLoader's upload queue instead of add.
     */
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
        if (error != null) {
            // Only timeouts and server errors show a toast, a network-retry message and a
            // data-error message; any other error type, and a null error, is only logged.
            if (error instanceof TimeoutError) {
                // 连接超时
                ClientUtils.showToast(mContext, "网络异常，请重试");
            } else if (error instanceof ServerError) {
                // 服务器错误
                ClientUtils.showToast(mContext, "数据错误，请重试");
            }
            Logger.e("key:" + key + ", error msg:" + error.getMessage());
        } else {
            // 网络错误
            Logger.e("key:" + key + ",  request error");
        }
    }

    /** fragment操作 */

    /** 单独追加一个fragment，不清空fragment栈 */
    public boolean startFragment(Fragment f, String tag) {
        // A null or empty tag falls back to the one-argument overload, which tags the fragment by
        // its simple class name.
        if (TextUtils.isEmpty(tag)) {
            return startFragment(f);
        }
        if (f != null) {
            FragmentTransaction tx = fm.beginTransaction();
            Fragment old = fm.findFragmentById(R.id.sub_container);

            // A fragment that is already added is not added a second time.
            if (!f.isAdded()) {
                tx.add(R.id.sub_container, f, tag);
            }

            // The current fragment is removed, not hidden. A back-stack entry is recorded only
            // when something was replaced, so back re-adds it; the first fragment gets no entry,
            // and back then finishes the activity.
            if (old != null) {
                tx.remove(old);

                tx.addToBackStack(null);
            }
            // commitAllowingStateLoss does not throw after onSaveInstanceState, but the change can
            // be lost when the state is restored.
            tx.commitAllowingStateLoss();

            return true;
        } else {
            return false;
        }
    }

    /** 单独追加一个fragment，不清空fragment栈 */
    public boolean startFragment(Fragment f) {
        // Works like the tagged overload, using the simple class name as the tag; a null fragment
        // returns false.
        if (f != null) {
            FragmentTransaction tx = fm.beginTransaction();
            Fragment old = fm.findFragmentById(R.id.sub_container);

            if (!f.isAdded()) {
                tx.add(R.id.sub_container, f, f.getClass().getSimpleName());
            }

            if (old != null) {
                tx.remove(old);

                tx.addToBackStack(null);
            }
            tx.commitAllowingStateLoss();

            return true;
        } else {
            return false;
        }
    }

    /** 直接切换fragment，清空fragment栈 */
    public boolean changeFragment(Fragment f) {
        // Loading stops before navigation, even when f is null.
        stopLoading();
        if (f != null) {
            // Pops every entry synchronously, so the lookup below sees the first fragment.
            clearFragmentStack();

            FragmentTransaction tx = fm.beginTransaction();
            Fragment old = fm.findFragmentById(R.id.sub_container);

            if (!f.isAdded()) {
                tx.add(R.id.sub_container, f, f.getClass().getSimpleName());
            }

            // No back-stack entry is added, so after a change the stack is empty and back goes to
            // onBackKeyPressed.
            if (old != null) {
                tx.remove(old);
            }
            tx.commitAllowingStateLoss();
            return true;
        } else {
            return false;
        }
    }

    public void clearFragmentStack() {
        if (fm.getBackStackEntryCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and it does so at once
            // rather than queueing.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        mBackHandedFragment = selectedFragment;
    }

    /**
     * Runs when back reaches an empty stack and finishes the activity; subclasses override it to
     * change that, and onBackPressed ignores the return value.
     */
    protected boolean onBackKeyPressed() {
        finish();
        return false;
    }

    public void popFragment() {
        if (fm.getBackStackEntryCount() > 0) {
            // onNewIntent runs with a null intent before the pop, so overrides must accept null;
            // the pop itself is queued, and nothing happens when the stack is empty.
            onNewIntent(null);
            fm.popBackStack();
        }
    }

    @Override
    public void onBackPressed() {

        // A registered fragment that returns true consumes the press. Otherwise the back stack is
        // popped, or onBackKeyPressed runs when the stack is empty.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                onBackKeyPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }
}
