/*
 * Collects the vehicle frame number during registration, writes it into the registration bean
 * passed in the intent and opens the password step. onCreate reads the bean, finds the views and
 * only then wires listeners, since setListener uses those views. A text watcher keeps Next enabled
 * only while the trimmed input is non-empty, and the click handler checks the same trimmed text
 * again before moving on. A touch on the activity background hides the soft keyboard.
 */
package com.zallatia.userapp.regist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.MyTextWatcher;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.utils.ClientUtils;

/**
 * 输入车架号界面
 *
 */
public class RegistFrameNumberActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener {
    private LinearLayout mBack2HomeLayout;
    private TextView mTitleTv, mConfirmTv, back;
    private EditText mFramNumEt;
    private RegistBean mRegistBean;
    /** 输入框文本改变监听器 */
    private MyTextWatcher mTextWatcher = new MyTextWatcher(new MyTextWatcher.AfterTextChanged() {

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed first, so input made only of spaces is tested as an empty
            // string.
            String framStr = mFramNumEt.getText().toString().trim();
            if (!ClientUtils.isEmpty(framStr)) {
                mConfirmTv.setEnabled(true);
            } else {
                mConfirmTv.setEnabled(false);
            }
        }
    });
    private InputMethodManager manager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registframnum_layout);
        MyApplication.getRegistInstance().addRegistActivity(this);
        // Fetched once here; onTouchEvent uses it to hide the keyboard.
        manager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        initData();
        initViews();
        setListener();
    }

    @Override
    protected void initViews() {
        mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
        mTitleTv = (TextView) findViewById(R.id.regist_title);
        mTitleTv.setText(R.string.car);
        mFramNumEt = (EditText) findViewById(R.id.framnum_edittext);
        mConfirmTv = (TextView) findViewById(R.id.next);
        back = (TextView) findViewById(R.id.back);
    }

    @Override
    protected void setListener() {
        mBack2HomeLayout.setOnClickListener(this);
        // Next starts disabled and is enabled by the text watcher as soon as the trimmed input
        // passes the non-empty check.
        mConfirmTv.setEnabled(false);
        mConfirmTv.setClickable(false);
        mConfirmTv.setOnClickListener(this);
        back.setOnClickListener(this);
        mFramNumEt.addTextChangedListener(mTextWatcher);

    }

    @Override
    public void initData() {
        mRegistBean=(RegistBean) getIntent().getSerializableExtra("mRegistBean");

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.regist_back_layout:
                MyApplication.getRegistInstance().exitRegist();
                break;

            case R.id.next:
                // 跳转到设置密码界面
                String framNum = mFramNumEt.getText().toString().trim();
                // Checked again on click, so an empty number shows a toast instead of reaching the
                // bean.
                if (!ClientUtils.isEmpty(framNum)) {
                    // The trimmed value is what the bean keeps.
                    mRegistBean.setFrameId(framNum);
                    Intent in = new Intent(this, RegistPswActivity.class);
                    in.putExtra("mRegistBean",mRegistBean);
                    startActivity(in);
                } else {
                    Toast.makeText(this, "车架号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.back:
                finish();
                break;
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Switches Next's text color while pressed: one color on press down, another on release.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mConfirmTv.setTextColor(Color.parseColor("#056BD8"));
                break;
            case MotionEvent.ACTION_UP:
                mConfirmTv.setTextColor(Color.parseColor("#8ADAFB"));
                break;
        }

        // Returning false leaves the event unconsumed, so the view's normal click handling still
        // runs.
        return false;
    }

    /**
     *
     * 方法描述：点击屏幕隐藏软键盘。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping outside
        // the input hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 隐藏软键盘。
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return super.onTouchEvent(event);
    }

}
