/*
 * Sets a new password for the phone number passed in the "phone" extra. A text watcher enables the
 * confirm button only while both trimmed fields are non-empty and equal. On a click, checkData
 * writes the first rule that fails into one of two hint views. A "setPwd" request is sent only
 * after all checks pass and the network is available. A successful reply shows a dialog whose
 * button clears autologin and returns to LoginActivity, while a failed or error reply shows a
 * toast.
 */
package com.zallatia.userapp.login;

import com.zallatia.userapp.common.Constant;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.base.library.file.SharedPreferenceService;
import com.base.library.log.Logger;
import com.base.library.utils.Utils;
import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.MyTextWatcher;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.dialog.CustomDialog;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置密码
 */
public class LoginChanngePwdActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private LinearLayout mBack2HomeLayout;
    private TextView mTitleTv;
    private EditText mAgainPwdEt, mPwdEt;
    private RegistBean mRegistBean;
    private TextView mConfirmTv, back, mHintSetTv, mHintEnsureTv;
    private SharedPreferenceService mService;
    private InputMethodManager manager;
    /**
     * Replaced in initData by the "phone" extra, which is null when the intent has none. It is
     * sent as loginId by setPwd.
     */
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginpsw_layout);
        // The activity adds itself to the list held by MyApplication.getRegistInstance() before
        // any other setup.
        MyApplication.getRegistInstance().addRegistActivity(this);
        // 隐藏软键盘
        manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // initData touches no views, so it can run before initViews. It still must run before any
        // click, because the back branch uses mService.
        initData();
        initViews();
        setListener();
    }

    @Override
    protected void initData() {
        mService = SharedPreferenceService.getInstance(this);
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    protected void initViews() {
        mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
        mTitleTv = (TextView) findViewById(R.id.regist_title);
        mTitleTv.setText("设置密码");
        mBack2HomeLayout.setOnClickListener(this);
        mAgainPwdEt = (EditText) findViewById(R.id.surepsw_edittext);
        mPwdEt = (EditText) findViewById(R.id.setpsw_edittext);
        mConfirmTv = (TextView) findViewById(R.id.next);
        back = (TextView) findViewById(R.id.back);
        mHintSetTv = (TextView) findViewById(R.id.wsetpsw_text);
        mHintEnsureTv = (TextView) findViewById(R.id.wsurepsw_text);
    }

    @Override
    protected void setListener() {
        mConfirmTv.setOnClickListener(this);
        mConfirmTv.setOnTouchListener(this);
        // Both fields share one watcher, so editing either one re-evaluates the button state.
        mAgainPwdEt.addTextChangedListener(mTextWatcher);
        mPwdEt.addTextChangedListener(mTextWatcher);
    }

    /**
     * Each edit clears both hints and disables the button, then re-enables it only for equal
     * non-empty trimmed values. For example, "Abc123" and "Abc123 " trim to the same text and
     * enable it.
     */
    private MyTextWatcher mTextWatcher = new MyTextWatcher(new MyTextWatcher.AfterTextChanged() {
        @Override
        public void afterTextChanged(Editable s) {
            mHintSetTv.setText("");
            mHintEnsureTv.setText("");
            String setpsw = mPwdEt.getText().toString().trim();
            String surepsw = mAgainPwdEt.getText().toString().trim();
            mConfirmTv.setEnabled(false);

            if (!TextUtils.isEmpty(setpsw) && !TextUtils.isEmpty(surepsw)) {
                if (TextUtils.equals(setpsw, surepsw)) {
                    mConfirmTv.setEnabled(true);
                }
            }
        }
    });

    // 验证数据合法性
    private boolean checkData(String newPwd, String confirmPwd) {
        // The new password is checked first: empty, then String length 6–12, then the
        // IsPasswLength rule. The confirm field goes through the same steps, and equality is
        // checked last. The message goes under the field that failed and the other hint is
        // cleared. For example, a 5-character new password reports the length message whatever the
        // confirm field holds.
        boolean result = false;
        if (ClientUtils.checkTextEmpty(newPwd)) {
            mHintSetTv.setText("*输入密码不能为空");
            mHintEnsureTv.setText("");
        } else if ((newPwd.length() >= 6) && (newPwd.length() <= 12)) {
            if (!ClientUtils.IsPasswLength(newPwd)) {
                mHintSetTv.setText("*密码必须包括大小写字母和数字，请重新输入");
                mHintEnsureTv.setText("");
            } else {
                if (ClientUtils.checkTextEmpty(confirmPwd)) {
                    mHintSetTv.setText("");
                    mHintEnsureTv.setText("*确认密码不能为空");
                } else if ((confirmPwd.length() >= 6) && (confirmPwd.length() <= 12)) {

                    if (!ClientUtils.IsPasswLength(confirmPwd)) {
                        mHintSetTv.setText("");
                        mHintEnsureTv.setText("*密码必须包括大小写字母和数字，请重新输入");
                    } else {
                        if (!confirmPwd.equals(newPwd)) {
                            mHintSetTv.setText("");
                            mHintEnsureTv.setText("*确认密码和新密码不一致");
                        } else {
                            result = true;

                            // After full success, focus moves to the hint view and both hints are
                            // cleared 100 ms later.
                            mHintSetTv.requestFocus();
                            mHintSetTv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mHintSetTv.setText("");
                                    mHintEnsureTv.setText("");
                                }
                            }, 100);

                        }
                    }

                } else {
                    mHintSetTv.setText("");
                    mHintEnsureTv.setText("*输入确认密码长度不合法");
                }
            }
        } else {
            mHintSetTv.setText("*输入新密码长度不合法");
            mHintEnsureTv.setText("");
        }
        return result;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.next:

                String setpsw = mPwdEt.getText().toString().trim();
                String surepsw = mAgainPwdEt.getText().toString().trim();
                if (checkData(setpsw, surepsw)) {
                    // Repeats the non-empty, IsPasswLength and equality checks already done by
                    // checkData. The network check comes last, so an offline device gets a toast
                    // and no request.
                    if (verifyPassword(surepsw) && verifyPassword(setpsw) && TextUtils.equals(setpsw, surepsw)) {
                        if (!ClientUtils.isNetworkAvailable()) {
                            ClientUtils.showToast(mContext, "网络异常，请重试");
                            return;
                        }
                        setPwd();
                    }
                }

                break;
            case R.id.regist_back_layout:
                // Clearing autologin before returning makes LoginActivity show the form instead of
                // logging in with the stored credentials.
                mService.put("autologin", false);
                Intent it = new Intent(LoginChanngePwdActivity.this, LoginActivity.class);
                startActivity(it);
                finish();
                break;
        }

    }

    /**
     * 验证密码是否有效
     */
    private boolean verifyPassword(String pwd) {
        // True only for a non-empty value that passes ClientUtils.IsPasswLength. An empty string
        // returns false without calling it.
        boolean isValid = false;
        if (!TextUtils.isEmpty(pwd)) {
            if (ClientUtils.IsPasswLength(pwd)) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * The password sent is the trimmed first field, the same value checkData accepted. The phone
     * comes from the intent extra.
     */
    public void setPwd() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginId", phone);
        params.put("loginPwd", mPwdEt.getText().toString().trim());
        request("setPwd", params, Constant.SET_PWD_REQUEST);
    }

    // 点击改变文字颜色，这里是监听touch
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressed and released get different text colours. Returning false lets the view still run
        // its own handling, so onClick is still delivered.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 手指按下
                mConfirmTv.setTextColor(Color.parseColor("#056BD8"));
                break;
            case MotionEvent.ACTION_UP:// 手指松开
                mConfirmTv.setTextColor(Color.parseColor("#8ADAFB"));
                break;
        }
        return false;
    }


    @Override
    public void onErrorResponse(int key, VolleyError error) {
        super.onErrorResponse(key, error);
        // The same failure toast is shown for any request key.
        Utils.showToast(mContext, "激活失败");
    }

    @Override
    public void onResponse(int key, JSONObject response) {
        super.onResponse(key, response);
        switch (key) {
            case Constant.SET_PWD_REQUEST:
                // On success the dialog's button clears autologin and returns to LoginActivity. A
                // failure reply only logs and toasts, which leaves the user on this screen.
                if (ClientUtils.isSuccessful(response)) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setPositiveButtonListener(new View.OnClickListener() {

                                                          @Override
                                                          public void onClick(View v) {
                                                              mService.put("autologin", false);
                                                              Intent it = new Intent(LoginChanngePwdActivity.this, LoginActivity.class);
                                                              startActivity(it);
                                                              finish();
                                                          }
                                                      }
                    );
                    builder.setContent("操作已成功！");
                    builder.create().show();
                    Logger.e("key:2014,激活成功");
                } else {
                    Logger.e("key:2014,激活失败");
                    Utils.showToast(mContext, "激活失败");
                }
                Log.i("LoginPwsActivity", "key:" + key + "," + response.toString());
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumes reach here. On ACTION_DOWN the keyboard is hidden, but
        // only when a focused view with a window token exists, since getCurrentFocus can be null.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
