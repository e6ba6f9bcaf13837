/*
 * Collects the user's name as a registration step, saves the trimmed value into the registration
 * bean received from the previous page, and opens the province selection step. onCreate registers
 * the page with the shared registration instance, reads the bean, finds the views and then
 * attaches listeners, which need those views. A text watcher enables Next only while the trimmed
 * name is non-empty; the click handler repeats the check and shows a toast when it fails. Touches
 * that reach the activity itself hide the soft keyboard.
 */
package com.zallatia.userapp.regist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.MyTextWatcher;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.utils.ClientUtils;

/**
 * 设置姓名
 *
 */
public class RegistNameActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout mBack2HomeLayout;
	private TextView mTitleTv, mConfirmTv,back;
	private EditText nameEdit;
	/**
	 * Obtained in onCreate and used only by onTouchEvent to hide the keyboard.
	 */
	private InputMethodManager manager;
	private RegistBean mRegistBean;

	/** 输入框文本改变监听器 */
	private MyTextWatcher mTextWatcher = new MyTextWatcher(new MyTextWatcher.AfterTextChanged() {

		@Override
		public void afterTextChanged(Editable s) {
			// Trimming first means a name made only of spaces is tested as an empty string.
			String nameStr = nameEdit.getText().toString().trim();
			if (!ClientUtils.isEmpty(nameStr)) {
				mConfirmTv.setEnabled(true);
			} else {
				mConfirmTv.setEnabled(false);
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registename_layout);
        MyApplication.getRegistInstance().addRegistActivity(this);
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initData();
		initViews();
		setListener();
	}

	@Override
	protected void initViews() {
		mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
		mTitleTv = (TextView) findViewById(R.id.regist_title);
		mTitleTv.setText(R.string.regist_shenfen);
		nameEdit = (EditText) findViewById(R.id.nameverify_edittext);
		mConfirmTv = (TextView) findViewById(R.id.next);
        back = (TextView) findViewById(R.id.back);
	}

	@Override
	protected void setListener() {
		mBack2HomeLayout.setOnClickListener(this);
		mConfirmTv.setOnClickListener(this);
        back.setOnClickListener(this);
		nameEdit.addTextChangedListener(mTextWatcher);

	}

	@Override
	public void initData() {
	    mRegistBean = (RegistBean) getIntent().getSerializableExtra("mRegistBean");
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();


		switch (id) {
		case R.id.regist_back_layout:
            // The header calls exitRegist on the shared registration instance, whereas the Back
            // button below only finishes this page.
            MyApplication.getRegistInstance().exitRegist();
			break;

		/**
		 * 1.跳转到下一个注册界面。
		 */
		case R.id.next:
			//得到输入姓名
			String name = nameEdit.getText().toString().trim();
			// The trimmed text is what gets checked and stored in the bean.
			if (!ClientUtils.checkTextEmpty(name)) {
				//跳转到省市区街道的地址信息界面
				Intent in = new Intent(this, RegistProvinceActivity.class);
				// The bean is updated before it is put in the intent, so the province page
				// receives the name.
				mRegistBean.setName(name);
				in.putExtra("mRegistBean", mRegistBean);
                startActivity(in);

            } else {
                ClientUtils.showToast(this, "姓名不能为空");
            }
            break;

        case R.id.back:
            finish();
            break;
        default:
            break;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only gets touches that no view consumed, so a tap outside the
        // input hides the keyboard.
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
