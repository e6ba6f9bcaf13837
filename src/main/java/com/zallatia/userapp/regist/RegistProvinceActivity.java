/*
 * Lets the user pick a province on a wheel during registration, starting at a default province,
 * and passes the choice on. onCreate sets the layout and calls initData, which reads the
 * RegistBean from the intent, finds the views, fills the wheel adapter and selects the default.
 * The next button stores the selected name in the bean and starts RegistCitiesActivity with both.
 */
package com.zallatia.userapp.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.R;
import com.zallatia.userapp.adapters.NumericWheelAdapter;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.wheelview.WheelMain;
import com.zallatia.userapp.wheelview.WheelView;

/**
 * 注册-选择省级行政区
 */
public class RegistProvinceActivity extends RegistBaseActivity implements View.OnClickListener {
    private LinearLayout mBack2HomeLayout;
    private TextView mTitleTv;
    NumericWheelAdapter mProvinceAdapter;
    private TextView next, back;
    private WheelView province;
    private String mDefaultProvince = "江苏省";
    private WheelMain mWheelMain;
    private RegistBean mRegistBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provinceregister_layout);
        // Registers with the same registration tracker whose exitRegist() the back layout calls.
        MyApplication.getRegistInstance().addRegistActivity(this);
        initData();
    }

    public void initView() {
        mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
        mTitleTv = (TextView) findViewById(R.id.regist_title);
        mTitleTv.setText(R.string.regist_shenfen);
        province = (WheelView) findViewById(R.id.province);
        next = (TextView) findViewById(R.id.next);
        back = (TextView) findViewById(R.id.back);
        next.setOnClickListener(this);
        mBack2HomeLayout.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    public void initData() {
        mRegistBean= (RegistBean) getIntent().getSerializableExtra("mRegistBean");
        mWheelMain = new WheelMain("blue");
        // initView has to run before the wheel setup, because it finds the province wheel that
        // initProvince and setCurrentItem then use.
        initView();
        initProvinceDatas();
        int max = mProvinceDatas.length;
        mProvinceAdapter = mWheelMain.getAdapter(max, mProvinceDatas);
        mWheelMain.initProvince(province);
        // The default's adapter index is lowered by one before it is used as the wheel position.
        province.setCurrentItem(mProvinceAdapter.getItemIndex(mDefaultProvince) - 1);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.regist_back_layout:
                MyApplication.getRegistInstance().exitRegist();
                break;
            case R.id.next:
            	// mCurrentProviceName and mProvinceDatas are inherited from RegistBaseActivity;
            	// the name is read from the adapter at the wheel's current position.
            	mCurrentProviceName = mProvinceAdapter.getItem(province.getCurrentItem());
                mRegistBean.setProvince(mCurrentProviceName);
               Intent in=new Intent(this, RegistCitiesActivity.class);
                in.putExtra("province", mCurrentProviceName);
                in.putExtra("mRegistBean", mRegistBean);
                startActivity(in);
                break;
            case R.id.back:
                // This view only closes this screen, while the back layout ends the whole
                // registration flow.
                finish();
                break;
        }
    }
}
