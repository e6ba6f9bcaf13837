/*
 * Runs the login screen. If a user phone is already held in Variable, it opens MainActivity at
 * once. Otherwise it builds the form, draws a captcha image and, depending on Variable.ISUPDATE,
 * sends a version check. Credentials typed in and validated by Click go out as a "login" request.
 * A successful reply stores the credentials, the autologin flag and the first bid in
 * SharedPreferenceService, then opens MainActivity. When autologin is set and no forced update
 * applies, the version-check reply reloads the stored credentials and logs in without showing the
 * form. A failed login, or a failed request of either kind, shows the form again.
 */
package com.zallatia.userapp.login;

import com.zallatia.userapp.common.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.base.library.file.SharedPreferenceService;
import com.zallatia.userapp.MainActivity;
import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.regist.RegistPhoneActivity;
import com.zallatia.userapp.update.UpdateCode;
import com.zallatia.userapp.utils.ClientUtils;
import com.zallatia.userapp.utils.CodeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText mInputName;
    private EditText mInputPwd;
    private CheckBox mSaveData;
    private TextView mRegister;
    private TextView mFindPwd;
    private Button mBtnGuest;
    private Button mBtnLogin;

    private RelativeLayout mContainer;
    private LinearLayout mArea;

    /**
     * Credentials of the current attempt, filled either from the input fields on a login click or
     * from stored preferences. onResponse saves these same fields on success, so they must stay
     * unchanged between startLogin and its reply.
     */
    private String number;
    private String password;

    private Handler handler = new Handler();
    private UpdateCode mUpdate;
    private SharedPreferenceService mService;
    /**
     * True when the launching intent carried any extras at all. The content is not inspected. It
     * is passed on to MainActivity as push_msg_key after a successful login.
     */
    private boolean isFromPush = false;

    private ImageView mCodeIv;
    private EditText mCodeEt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        isFromPush = false;
        // A non-empty USER_PHONE is set by a successful login reply, so the form is skipped.
        // CLEAR_TOP plus finish() keep this screen off the back stack.
        if (!TextUtils.isEmpty(Variable.USER_PHONE)) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.putExtra("push_msg_key", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            Intent intent = this.getIntent();
            if (intent.getExtras() != null) {
                isFromPush = true;
            }

            // initViews must run before setListener, because the listeners are attached to the
            // views it looks up.
            initViews();
            setListener();
            initData();
            // mService must be assigned before the autologin read below and before any click or
            // reply handler uses it.
            mService = SharedPreferenceService.getInstance(this);
            mUpdate = new UpdateCode((MyApplication) this.getApplicationContext());
            // A new captcha image is drawn each time the screen is created. The typed code is
            // later compared against Variable.CODE in checkNumber.
            mCodeIv.setImageBitmap(CodeUtils.getInstance().createBitmap());
            if (Variable.ISUPDATE) {
                //版本更新
                checkVersion(ClientUtils.getVersionName(mContext));
            }
            // After this assignment the flag is true, so any later creation of this screen in the
            // same process sends the version check.
            Variable.ISUPDATE = true;
            // With autologin set, the welcome background is shown, the form is hidden and the
            // stored credentials are loaded. The login request itself is sent from the
            // REQUEST_CHECKVERSION branch of onResponse.
            boolean auto = mService.get("autologin", false);
            if (auto) {
                mContainer.setBackgroundResource(R.drawable.wel1);
                mArea.setVisibility(View.GONE);
                number = mService.get("number", "");
                password = mService.get("password", "");
            } else {
                mContainer.setBackgroundResource(R.drawable.login_bg_bg);
                mArea.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Sets both the in-memory guest flag and the persisted isGuestLogin flag. It opens
     * MainActivity without finishing this screen, so Back returns to the login form.
     */
    private void startGuestLogin() {
        Variable.GUEST_MODE = true;
        mService.put("isGuestLogin", true);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Sends the current number and password with the device id and the JPush registration id
     * cached by initData. The reply arrives in onResponse under REQUEST_LOGIN.
     */
    private void startLogin() {
        String id = ClientUtils.getDeviceId(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginId", number);
        params.put("loginPwd", password);
        params.put("type", "Android");
        params.put("devide", id);
        params.put("registrationId", Variable.JPUSH_REGISTRATION_ID);
        request("login", params, Constant.REQUEST_LOGIN);
    }

    //检查版本是否更新
    private void checkVersion(String vesionid) {
        // The version name travels as vesionid with type fixed to "0". The reply comes back under
        // REQUEST_CHECKVERSION with no loading indicator.
        Map<String, String> params = new HashMap<String, String>();
        params.put("vesionid", vesionid);
        params.put("type", "0");
        requestWithoutLoading("checkVersion", params, Constant.REQUEST_CHECKVERSION);
    }

    @Override
    protected void initViews() {
        mArea = (LinearLayout) findViewById(R.id.login_area);
        mInputName = (EditText) findViewById(R.id.name);
        mInputPwd = (EditText) findViewById(R.id.password);
        mRegister = (TextView) findViewById(R.id.register);
        mFindPwd = (TextView) findViewById(R.id.findback);
        mBtnGuest = (Button) findViewById(R.id.guest);
        mBtnLogin = (Button) findViewById(R.id.login);
        mSaveData = (CheckBox) findViewById(R.id.remember);


        mCodeIv = (ImageView) findViewById(R.id.iv_code);
        mCodeEt = (EditText) findViewById(R.id.et_code);

        // The checkbox switches the password field between plain text (checked) and masked
        // (unchecked). pos puts the cursor back at the end after the swap, e.g. for a 6-character
        // entry the selection goes to 6. A null text gives 0.
        mSaveData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int pos = (mInputPwd.getText() == null) ? 0 : mInputPwd.getText().length();
                if (isChecked) {
                    mInputPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mInputPwd.setSelection(pos);
                } else {
                    mInputPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mInputPwd.setSelection(pos);
                }
            }
        });

        mContainer = (RelativeLayout) findViewById(R.id.login_container);
    }

    @Override
    protected void setListener() {
        // One Click instance serves all six views and dispatches on view id. A tap on the
        // container background only hides the keyboard.
        Click click = new Click();

        mRegister.setOnClickListener(click);
        mFindPwd.setOnClickListener(click);
        mBtnGuest.setOnClickListener(click);
        mBtnLogin.setOnClickListener(click);
        mContainer.setOnClickListener(click);
        mCodeIv.setOnClickListener(click);
    }

    @Override
    protected void initData() {
        // JPush is initialised first so that the registration id read next can be cached in
        // Variable for startLogin.
        JPushInterface.init(mContext);
        Variable.JPUSH_REGISTRATION_ID = JPushInterface.getRegistrationID(mContext);
    }

    class Click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login:
                    // The fields are copied into the activity before validation, so a later
                    // successful reply saves exactly what was sent.
                    LoginActivity.this.number = mInputName.getText().toString();
                    LoginActivity.this.password = mInputPwd.getText().toString();

                    if (checkNumber(number, password)) {
                        startLogin();
                    }
                    break;
                case R.id.findback:
                    enterFindBack();
                    break;
                case R.id.guest:
                    startGuestLogin();
                    break;
                case R.id.register:
                    startActivity(new Intent(LoginActivity.this, RegistPhoneActivity.class));
                    break;
                case R.id.iv_code:
                    mCodeIv.setImageBitmap(CodeUtils.getInstance().createBitmap());
                    break;
                case R.id.login_container:
                    ClientUtils.hideInput(mContext);
                    break;
            }
        }

        private void enterFindBack() {
            Intent intent = new Intent(LoginActivity.this, FindPwdActivity.class);
            startActivity(intent);
        }

        /**
         * Checks run in a fixed order: empty phone, empty password, password length 6–12, phone
         * format, empty captcha, captcha match. Only the first failure gets a toast, and the
         * result is true only when all checks pass. For example, a 5-character password reports
         * the length message even if the phone format is also wrong.
         */
        private boolean checkNumber(String number, String pwd) {
            boolean isValid = false;
            if (ClientUtils.checkTextEmpty(number)) {
                ClientUtils.showToast(LoginActivity.this, "手机号码不能为空");
            } else if (ClientUtils.checkTextEmpty(pwd)) {
                ClientUtils.showToast(LoginActivity.this, "密码不能为空");
            } else {
                int length = ClientUtils.strLength(pwd);
                if (length < 6 || length > 12) {
                    ClientUtils.showToast(LoginActivity.this, "密码长度不正确");
                } else {
                    if (!ClientUtils.isMobileNo(number)) {
                        ClientUtils.showToast(LoginActivity.this, "手机号码格式不对");
                    } else {
                        if (ClientUtils.isEmpty(mCodeEt.getText().toString().trim())) {
                            ClientUtils.showToast(LoginActivity.this, "验证码不能为空");
                        } else if (!mCodeEt.getText().toString().trim().equalsIgnoreCase(Variable.CODE)) {
                            ClientUtils.showToast(LoginActivity.this, "验证码错误");
                            mCodeEt.setText("");
                            mCodeIv.setImageBitmap(CodeUtils.getInstance().createBitmap());
                        } else {
                            isValid = true;
                        }
                    }

                }
            }
            return isValid;
        }

    }

    @Override
    public void onResponse(final int key, JSONObject response) {
        super.onResponse(key, response);
        switch (key) {
            case Constant.REQUEST_LOGIN:
                try {
                    // On success, autologin true and the credentials are persisted so a later
                    // launch can log in through the version-check path without typing.
                    if (ClientUtils.isSuccessful(response)) {
                        mService.put("isGuestLogin", false);
                        mService.put("number", number);
                        mService.put("password", password);
                        mService.put("autologin", true);

                        Variable.USER_PHONE = number;
                        // Only the first element's bid is kept. A missing or empty bidlist leaves
                        // the saved bid and USER_BID as they were.
                        if (response.has("bidlist")) {
                            JSONArray bidList = response.getJSONArray("bidlist");
                            if (bidList != null) {
                                if (bidList.length() > 0) {
                                    String bid = ClientUtils.getStringFromJsonObject(bidList.getJSONObject(0), "bid");
                                    mService.put("bid", bid);
                                    Variable.USER_BID = bid;
                                }
                            }
                        }

                        Variable.GUEST_MODE = false;

                        Intent intent = new Intent(this, MainActivity.class);
                        intent.putExtra("push_msg_key", isFromPush);
                        startActivity(intent);
                        finish();
                    } else {
                        //登录失败，从自动登录，修改为手动登录
                        boolean auto = mService.get("autologin", false);
                        if (auto) {
                            mService.put("autologin", false);
                            mContainer.setBackgroundResource(R.drawable.login_bg_bg);
                            mArea.setVisibility(View.VISIBLE);
                        }
                        // msg is read with getString, so a failure reply without msg throws
                        // JSONException. That exception is caught below and only printed.
                        ClientUtils.showToast(this, response.getString("msg"));
                    }
                    Log.i("LoginActivity", "key:" + key + "," + response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case Constant.REQUEST_CHECKVERSION:
                try {
                    // getInt throws when flag is absent. The catch then skips the rest of this
                    // branch, including the update dialog and the autologin decision.
                    Variable.VERSIONFLAG = response.getInt("flag");// 此处是用Int

                    // Each optional field overwrites its global only when present. Otherwise the
                    // earlier value stays in place.
                    if (response.has("isForcedToUpload")) {
                        Variable.ISFORCEDTOUPLOAD = response.getString("isForcedToUpload");
                    }
                    if (response.has("newVersionUrl")) {
                        Variable.NEWVERSIONURL = response.getString("newVersionUrl");
                    }
                    if (response.has("versionInfo")) {
                        Variable.VERSIONINFO = response.getString("versionInfo");
                    }
                    if (response.has("versionSize")) {
                        Variable.VERSIONSIZE = response.getString("versionSize");
                    }
                    if (response.has("newVersionId")) {
                        Variable.NEWVERSIONID = response.getString("newVersionId");
                    }
                    // The update dialog is shown before the autologin decision, whatever that
                    // decision turns out to be.
                    mUpdate.dialogUpdatePopUpQZ(mContext);

                    //是否需要自动登录
                    boolean auto = mService.get("autologin", false);
                    if (auto) {
                        // Autologin proceeds when isForcedToUpload is "0" or the flag is 0. For
                        // example, flag 1 with isForcedToUpload "1" shows the form instead.
                        if ("0".equals(Variable.ISFORCEDTOUPLOAD) || Variable.VERSIONFLAG == 0) {
                            mContainer.setBackgroundResource(R.drawable.wel1);
                            mArea.setVisibility(View.GONE);
                            number = mService.get("number", "");
                            password = mService.get("password", "");
                            startLogin();
                        } else {
                            mContainer.setBackgroundResource(R.drawable.login_bg_bg);
                            mArea.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mContainer.setBackgroundResource(R.drawable.login_bg_bg);
                        mArea.setVisibility(View.VISIBLE);
                    }
                    Log.i("Login", "key:" + key + "," + response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(int key, VolleyError error) {
        super.onErrorResponse(key, error);
        // Only a failed login clears autologin. Any failed request still reveals the form, so the
        // user can log in by hand.
        if (key == Constant.REQUEST_LOGIN) {
            mService.put("autologin", false);
            ClientUtils.showToast(this, "登录失败");
        }
        mContainer.setBackgroundResource(R.drawable.login_bg_bg);
        mArea.setVisibility(View.VISIBLE);
    }
}
