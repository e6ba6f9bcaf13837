/*
 * Shows the districts of the city chosen on the previous step in a wheel and, on Next, stores the
 * selected district in the registration bean and opens the address step. initData reads the bean
 * and the city from the launching intent, finds the views, then fills the wheel from the inherited
 * district map keyed by city name. The adapter built there is kept so onClick can turn the wheel
 * position back into a name. The header layout calls exitRegist on the shared registration
 * instance, while Back only finishes this page.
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
 * 省，市，区选择页面
 *
 */
public class RegistDistrictActivity extends RegistBaseActivity implements View.OnClickListener {
    private WheelView district;
    private LinearLayout mBack2HomeLayout;
    private TextView mTitleTv, back;
    private WheelMain mWheelMain;
    private Intent cityIntent;
    /**
     * Kept from initData so the Next handler can map the wheel's current index back to a district
     * name.
     */
    NumericWheelAdapter mDistrictAdapter;
    private TextView next;
    private RegistBean mRegistBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.districtregister_layout);
        MyApplication.getRegistInstance().addRegistActivity(this);
        initData();
    }

    public void initView() {

        mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
        mTitleTv = (TextView) findViewById(R.id.regist_title);
        mTitleTv.setText(R.string.regist_shenfen);
        mBack2HomeLayout.setOnClickListener(this);

        district = (WheelView) findViewById(R.id.district);
        next = (TextView) findViewById(R.id.next);
        back = (TextView) findViewById(R.id.back);

        next.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    public void initData() {
        mRegistBean= (RegistBean) getIntent().getSerializableExtra("mRegistBean");
        mWheelMain=new WheelMain("blue");
        cityIntent = this.getIntent();
        // Views are found here, before the wheel is filled, because the district wheel must exist
        // when initCities binds it.
        initView();
        initProvinceDatas();
        mCurrentCityName = cityIntent.getStringExtra("city");

        // The city extra must be a key of the inherited map; its names array sets both the
        // adapter's item count and its labels.
        String[] districtNames = mDistrictDatasMap.get(mCurrentCityName);
        int length = districtNames.length;
        mDistrictAdapter = mWheelMain.getAdapter(length, districtNames);
        mWheelMain.initCities(district);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.regist_back_layout:
                MyApplication.getRegistInstance().exitRegist();
                break;
            case R.id.next:
                //跳转到街道信息界面
                mCurrentDistrictName =  mDistrictAdapter.getItem(district.getCurrentItem());
                mRegistBean.setDistrct(mCurrentDistrictName);

                Intent in = new Intent(this, RegistAddressActivity.class);
                in.putExtra("province", mCurrentDistrictName);

                in.putExtra("mRegistBean",mRegistBean);
                startActivity(in);
                break;

            case R.id.back:
                finish();
                break;

        }

    }
}
