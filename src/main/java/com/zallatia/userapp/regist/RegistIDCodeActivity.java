/*
 * Collects the ID card number, has the server verify it against the user's login id, and only
 * after a successful reply stores it in the registration bean and opens the ID photo step. A click
 * on Next checks that the input is non-empty and exactly 18 characters long before sending the
 * request through the inherited request method. The reply arrives in onResponse under the same
 * request key, which reads the number saved in a field at click time. Network errors are handed to
 * the base class unchanged.
 */
package com.zallatia.userapp.regist;

import com.zallatia.userapp.common.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.MyTextWatcher;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 输入身份证号码界面
 *
 */
public class RegistIDCodeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBack2HomeLayout;
    private TextView mTitleTv, mConfirmTv, back;
    private EditText mIdentityEt;

    private RegistBean mRegistBean;
    /** 输入框文本改变监听器 */
    private MyTextWatcher mTextWatcher = new MyTextWatcher(new MyTextWatcher.AfterTextChanged() {

        @Override
        public void afterTextChanged(Editable s) {
            // Next is enabled only when the trimmed text is non-empty.
            String idcardNum = mIdentityEt.getText().toString().trim();
            if (!ClientUtils.isEmpty(idcardNum)) {
                mConfirmTv.setEnabled(true);
            } else {
                mConfirmTv.setEnabled(false);
            }
        }
    });
    /**
     * Set on each Next click and read later in onResponse, so the number stored in the bean is the
     * most recent one submitted for verification.
     */
    private String mIdcardNum;
    private InputMethodManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registeidentfiy_layout);
        MyApplication.getRegistInstance().addRegistActivity(this);
        // Fetched once; onTouchEvent uses it to hide the keyboard.
        manager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        initData();
        initViews();
        setListener();
    }

    @Override
    public void initData() {
        //接收注册传过来的数据信息
        mRegistBean=(RegistBean) getIntent().getSerializableExtra("mRegistBean");

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.regist_back_layout:
                MyApplication.getRegistInstance().exitRegist();
                break;

            case R.id.next1:
                //获取身份证号码
                mIdcardNum = mIdentityEt.getText().toString();
                if (!ClientUtils.checkTextEmpty(mIdcardNum)) {
                    // Only the length is checked locally: 17 or 19 characters get the
                    // incorrect-number toast, while 18 goes to the server.
                    if (mIdcardNum.length()==18) {
                        verifyIDCardNum();
                    }else {

                        ClientUtils.showToast(this, "身份证号不正确");
                    }
                } else {


                    ClientUtils.showToast(this, "身份证号不能为空");
                }
                break;

            case R.id.back1:
                finish();
                break;
        }
    }

    //校验身份证号码
    private void verifyIDCardNum(){
        Map<String, String> params = new HashMap<String, String>();
        // loginId comes from the bean built in earlier steps and is sent alongside the card
        // number.
        params.put("loginId", mRegistBean.getLoginId());
        params.put("cardId", mIdcardNum);
        // The request key passed here is the one onResponse switches on to recognize the reply.
        request("verifyIDCardNum", params, Constant.VERIFY_IDCARD_NUM_REQUEST);

    }


    /**
     * 方法描述：点击屏幕隐藏软键盘。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 隐藏软键盘。
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void initViews() {
        mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
        mTitleTv = (TextView) findViewById(R.id.regist_title);
        mTitleTv.setText(R.string.regist_shenfen);

        mBack2HomeLayout.setOnClickListener(this);
        mIdentityEt = (EditText) findViewById(R.id.shenfenverify_edittext);

        mConfirmTv = (TextView) findViewById(R.id.next1);
        back = (TextView) findViewById(R.id.back1);
    }

    @Override
    protected void setListener() {
        // Next is not disabled here, so it starts in its default state; the text watcher toggles
        // it once typing begins.
        mConfirmTv.setOnClickListener(this);
        back.setOnClickListener(this);
        mIdentityEt.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onResponse(int key, JSONObject response) {
        super.onResponse(key, response);
        switch (key){
            case Constant.VERIFY_IDCARD_NUM_REQUEST:
                // On success the bean gains the number and the next page starts; any other reply
                // only shows a toast and the user stays here.
                if (ClientUtils.isSuccessful(response)){
                    //跳转到添加身份证目录页面
                    Intent in = new Intent(this, RegistIdCardActivity.class);
                    mRegistBean.setIdcardNum(mIdcardNum);
                    in.putExtra("mRegistBean", mRegistBean);
                    startActivity(in);
                }else {
                    Toast.makeText(mContext, "身份证号验证失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(int key, VolleyError error) {
        // Errors go only to the base class, so a failed request leaves this page as it was, with
        // no local message.
        super.onErrorResponse(key, error);
    }
}
