/*
 * Shows the logged-in user's profile and the customer service number, both fetched from the server
 * when the view is created. Name, phone and ID number are read-only; the province/city/district
 * and the detail address can be edited. onCreateView must run initViews before initData and
 * setListener, because those two use the views it looks up. The header's right label is the only
 * mode flag: while it reads the compile string the screen is in view mode, and while it reads
 * complete it is in edit mode. The click handler, back handling and address pickers all decide
 * what to do by comparing against that label.
 */
package com.zallatia.userapp.settings;

import com.zallatia.userapp.common.Constant;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.base.library.file.SharedPreferenceService;
import com.base.library.utils.Utils;
import com.zallatia.userapp.R;
import com.zallatia.userapp.adapter.DialogAddress;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.bean.UserInfo;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.dialog.CustomDialog;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName PersonalDataFragment
 * @PackageName com.zallatia.userapp.settings
 * @describe 个人资料页面
 */

public class PersonalDataFragment extends BaseFragment {
    public static final String TAG = "PersonalDataFragment";
    private ImageView header_left_iv;//返回键
    private LinearLayout ll_fragment_personal_data;//整体线性布局
    private EditText et_added_detailed_information;//补充详单信息 输入框
    private TextView header_center_tv, tv_added_detailed_information;//头部标题
    private TextView tv_the_customer_service_number;//客服号码；
    private TextView header_right_tv;//右上角标签
    private ImageView header_right_iv;//右上角图片
    private TextView tv_name, tv_phone, tv_idNumber;//姓名，手机号码，证件号码
    private SharedPreferenceService mService;//SharedPreferenceService
    /**
     * Created in initData; its show methods write the picked names straight into the province,
     * city and district TextViews passed to them.
     */
    private DialogAddress dialog;//区域地址选择
    private TextView tv_personal_province, tv_city, tv_district;//个人资料，省市区
    private UserInfo userinfo;//用户信息JavaBeans
    private String district, province, city;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContentView = mInflater.inflate(R.layout.fragment_personal_data, null);
        // Order matters: initData and setListener dereference the fields that initViews assigns,
        // so either one running first would throw a NullPointerException.
        initViews();
        initData();
        setListener();
        return mContentView;
    }

    @Override
    protected void initViews() {
        tv_name = (TextView) mContentView.findViewById(R.id.tv_name);
        tv_phone = (TextView) mContentView.findViewById(R.id.tv_phone);
        tv_idNumber = (TextView) mContentView.findViewById(R.id.tv_idNumber);
        tv_the_customer_service_number = (TextView) mContentView.findViewById(R.id.tv_the_customer_service_number);
        tv_added_detailed_information = (TextView) mContentView.findViewById(R.id.tv_added_detailed_information);
        header_center_tv = (TextView) mContentView.findViewById(R.id.header_center_tv);
        header_right_tv = (TextView) mContentView.findViewById(R.id.header_right_tv);
        header_left_iv = (ImageView) mContentView.findViewById(R.id.header_left_iv);
        header_right_iv = (ImageView) mContentView.findViewById(R.id.header_right_iv);
        tv_district = (TextView) mContentView.findViewById(R.id.tv_district);
        tv_personal_province = (TextView) mContentView.findViewById(R.id.tv_personal_province);
        tv_city = (TextView) mContentView.findViewById(R.id.tv_city);
        et_added_detailed_information = (EditText) mContentView.findViewById(R.id.et_added_detailed_information);
        ll_fragment_personal_data = (LinearLayout) mContentView.findViewById(R.id.ll_fragment_personal_data);
    }

    @Override
    protected void setListener() {
        // One listener instance serves every clickable view and tells them apart by view id in
        // onClick.
        Click click = new Click();

        header_left_iv.setOnClickListener(click);
        ll_fragment_personal_data.setOnClickListener(click);
        tv_personal_province.setOnClickListener(click);
        tv_city.setOnClickListener(click);
        tv_district.setOnClickListener(click);
        header_right_tv.setOnClickListener(click);
    }

    /**
     * Routes header, background and address clicks, with most branches depending on whether the
     * header label currently reads compile (view mode) or complete (edit mode).
     */
    private class Click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.header_left_iv: //返回键
                    ClientUtils.hideInput(mContext);
                    // In edit mode, back only returns to view mode without saving, and the typed
                    // text stays in the EditText; in view mode it closes the page.
                    if (mContext.getResources().getString(R.string.complete).equals(header_right_tv.getText().toString())) {
                        header_right_tv.setText(R.string.compile);
                        et_added_detailed_information.setVisibility(View.GONE);
                        tv_added_detailed_information.setVisibility(View.VISIBLE);
                    } else {
                        finish();
                    }
                    break;
                case R.id.header_right_tv: //完成键
                    // A quick second tap is ignored. In view mode this tap switches to editing; the
                    // else branch saves.
                    if (ClientUtils.isFastDoubleClick()) {
                        break;
                    }
                    if (mContext.getResources().getString(R.string.compile).equals(header_right_tv.getText().toString())) { //编辑
                        tv_added_detailed_information.setVisibility(View.GONE);
                        et_added_detailed_information.setVisibility(View.VISIBLE);
                        header_right_tv.setText(R.string.complete);
                    } else {
                        // Only the detail address is validated; the three address TextViews are
                        // sent as displayed, and street is always the literal four-character
                        // string "null".
                        if (checkPersonal()) {
                            SetUserInfo(tv_personal_province.getText().toString(), tv_city.getText().toString(), tv_district.getText().toString(), "null", et_added_detailed_information.getText().toString());
                            // The screen returns to view mode as soon as the request is sent,
                            // before any reply; the read-only detail text only changes after the
                            // refetch triggered by a successful save.
                            header_right_tv.setText(R.string.compile);
                            et_added_detailed_information.setVisibility(View.GONE);
                            tv_added_detailed_information.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                case R.id.ll_fragment_personal_data:
                    ClientUtils.hideInput(mContext);
                    break;
                case R.id.tv_personal_province:
                    // Pickers open only in edit mode, that is, whenever the label is anything
                    // other than compile.
                    if (!getResources().getString(R.string.compile).equals(header_right_tv.getText().toString())) {
                        if (!ClientUtils.isFastDoubleClick()) {
                            dialog.showProvinceDialog(mContext, tv_personal_province, tv_city, tv_district);
                        }
                    }

                    break;
                case R.id.tv_city:
                    if (!getResources().getString(R.string.compile).equals(header_right_tv.getText().toString())) {
                        if (!ClientUtils.isFastDoubleClick()) {
                            // The city list is keyed by the shown province, so with an empty
                            // province the tap does nothing; the district picker below likewise
                            // needs a city, which is trimmed first.
                            if (!ClientUtils.isEmpty(tv_personal_province.getText().toString())) {
                                dialog.showCityDialog(mContext, tv_personal_province.getText().toString(), tv_city, tv_district);
                            }
                        }
                    }
                    break;
                case R.id.tv_district:
                    if (!getResources().getString(R.string.compile).equals(header_right_tv.getText().toString())) {
                        if (!ClientUtils.isFastDoubleClick()) {
                            if (!ClientUtils.isEmpty(tv_city.getText().toString())) {
                                dialog.showDistrictDialog(mContext, tv_city.getText().toString().trim(), tv_district);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Returns true when the back press was consumed by leaving edit mode; false leaves
        // handling of the press to BaseFragment.
        boolean flag = false;
        if (mContext.getResources().getString(R.string.complete)
                .equals(header_right_tv.getText().toString())) {
            header_right_tv.setText(R.string.compile);
            et_added_detailed_information.setVisibility(View.GONE);
            tv_added_detailed_information.setVisibility(View.VISIBLE);
            flag = true;
        }
        return flag;
    }

    @Override
    protected void initData() {
        header_center_tv.setText(R.string.personal_data);
        // Every visit starts in view mode, so pickers and the detail EditText stay inactive until
        // the user taps the label.
        header_right_tv.setText(R.string.compile);
        header_left_iv.setVisibility(View.VISIBLE);
        header_center_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.personaldata, 0, 0, 0);
        // Created here, before setListener runs, so address clicks never see a null dialog.
        dialog = new DialogAddress();
        tv_name.setText("");//姓名
        tv_phone.setText("");
        tv_idNumber.setText("");
        mService = SharedPreferenceService.getInstance(mContext);

        // Two independent requests go out back to back; their replies may arrive in either order,
        // and each is matched by its own key in onResponse.
        getUserInfo();
        getOfficialCSInfo();
    }

    private void getUserInfo() {
        Map<String, String> map = new HashMap<String, String>();
        // The login id is the static Variable.USER_PHONE; the same value is sent by all three
        // requests.
        map.put("loginId", Variable.USER_PHONE);
        request("getUserInfo", map, Constant.REQUEST_GETUSERINFO);
    }

    /**
     * Sends the edited address; the reply arrives in onResponse under REQUEST_SETUSERINFO.
     */
    private void SetUserInfo(String province, String city, String district, String street, String detailAdress) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("loginId", Variable.USER_PHONE);
        map.put("province", province);
        map.put("city", city);
        map.put("district", district);
        map.put("street", street);
        map.put("detailAdress", detailAdress);
        request("setUserInfo", map, Constant.REQUEST_SETUSERINFO);
    }

    private void getOfficialCSInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("loginId", Variable.USER_PHONE);
        request("getOfficialCSInfo", map, Constant.REQUEST_GETOFFICIALCSINFO);
    }

    @Override
    public void onResponse(int key, JSONObject response) {
        // The base class sees every reply first; the switch then handles the keys this page
        // issued.
        super.onResponse(key, response);
        switch (key) {
            case Constant.REQUEST_GETUSERINFO:
                try {
                    // On failure the server's msg is toasted; a reply without msg makes getString
                    // throw, which the catch only prints.
                    if (ClientUtils.isSuccessful(response)) {
                        String cusName = ClientUtils
                                .getStringFromJsonObject(response, "cusName");
                        String idCard = ClientUtils.getStringFromJsonObject(
                                response, "idCard");
                        String cusMobile = ClientUtils.getStringFromJsonObject(
                                response, "cusMobile");
                        String province = ClientUtils.getStringFromJsonObject(
                                response, "province");
                        String city = ClientUtils.getStringFromJsonObject(
                                response, "city");
                        String district = ClientUtils.getStringFromJsonObject(
                                response, "district");
                        String street = ClientUtils.getStringFromJsonObject(
                                response, "street");
                        String detailAdress = ClientUtils
                                .getStringFromJsonObject(response, "detailAdress");
                        userinfo = new UserInfo(cusName, idCard, cusMobile,
                                province, city, district, street, detailAdress);
                        tv_name.setText(cusName);//姓名
                        tv_phone.setText(cusMobile);
                        tv_idNumber.setText(idCard);
                        //个人资料地址
                        Log.i(TAG, ClientUtils.isEmpty(province) + "------" +
                                province + "--------" + ClientUtils.isEmpty(city) + "------"
                                + city + "------" + ClientUtils.isEmpty(district) + "-------"
                                + district);
                        // Address views are overwritten only with non-empty values, so an empty
                        // server field leaves whatever the view already shows, such as a name
                        // picked earlier.
                        if (!ClientUtils.isEmpty(province)) {
                            tv_personal_province.setText(province);
                        }
                        if (!ClientUtils.isEmpty(city)) {
                            tv_city.setText(city);
                        }
                        if (!ClientUtils.isEmpty(district)) {
                            tv_district.setText(district);
                        }
                        // The same text goes into both the editor and the read-only view, so
                        // switching modes shows matching content.
                        et_added_detailed_information.setText(detailAdress);//补充详单信息
                        tv_added_detailed_information.setText(detailAdress);
                    } else {
                        ClientUtils.showToast(mContext,
                                response.getString("msg"));
                    }
                    Log.i(TAG, "key:" + key + "," + response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case Constant.REQUEST_SETUSERINFO:
                if (ClientUtils.isSuccessful(response)) {
                    // Refetching after a successful save refreshes every field from the server,
                    // including the read-only detail text.
                    getUserInfo();
                    CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
                    customBuilder.setTitle(getString(R.string.operation_successfully_completed));
                    customBuilder.create().show();
                } else {
                    try {
                        ClientUtils.showToast(mContext,
                                response.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i(TAG, "key:" + key + "," + response.toString());
                break;
            case Constant.REQUEST_GETOFFICIALCSINFO://客服热线
                try {
                    if (ClientUtils.isSuccessful(response)) {
                        String telephone = ClientUtils
                                .getStringFromJsonObject(response, "telephone");
                        String serviceTime = ClientUtils
                                .getStringFromJsonObject(response, "serviceTime");
                        // The visible line is the label resource followed directly by the number,
                        // with no separator added here.
                        tv_the_customer_service_number.setText(Utils.getResouceStr(mContext, R.string.the_customer_service_number) + telephone);

                    } else {
                        ClientUtils.showToast(mContext,
                                response.getString("msg"));
                    }
                    Log.i(TAG, "key:" + key + "," + response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(int key, VolleyError error) {
        super.onErrorResponse(key, error);
        switch (key) {
            case Constant.REQUEST_GETUSERINFO:
                if (error != null && !TextUtils.isEmpty(error.getMessage()))
                    Log.i(TAG, error.getMessage());
                else
                    Log.i(TAG, "error");
                break;
            case Constant.REQUEST_GETOFFICIALCSINFO:
                if (error != null && !TextUtils.isEmpty(error.getMessage()))
                    Log.i(TAG, error.getMessage());
                else
                    Log.i(TAG, "error");
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the detail address is non-empty; otherwise it shows a toast and the
     * save is skipped.
     */
    private boolean checkPersonal() {
        boolean flag = false;
        String text = "";

        if (ClientUtils.isEmpty(et_added_detailed_information.getText()
                .toString())) {
            text = "请补充详细信息";
            flag = false;
            ClientUtils.showToast(mContext, text);
        } else {
            flag = true;
        }
        return flag;
    }
}
