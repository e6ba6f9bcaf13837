package com.zallatia.userapp.regist;

import android.app.Activity;

import com.zallatia.userapp.adapter.DialogAddressBase;

import java.util.Map;

/**
 * The registration steps' base: the address names, read as DialogAddressBase reads them.
 */
public class RegistBaseActivity extends Activity {
	protected String[] mProvinceDatas;
	/** Province name to its cities. */
	protected Map<String, String[]> mCitisDatasMap;
	/** City name to its districts. */
	protected Map<String, String[]> mDistrictDatasMap;
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName;

	protected void initProvinceDatas() {
		DialogAddressBase data = new DialogAddressBase();
		data.initProvinceDatas(this);
		mProvinceDatas = data.mProvinceDatas;
		mCitisDatasMap = data.mCitisDatasMap;
		mDistrictDatasMap = data.mDistrictDatasMap;
	}
}
