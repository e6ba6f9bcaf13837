/*
 * Builds four chained wheel-picker dialogs that fill text views with a province, then a city, a
 * district and finally an entry keyed by district. Each show method inflates its layout, calls
 * initProvinceDatas to load the inherited arrays and maps, looks up the choices for the parent
 * name it is given, and hands them to a new WheelMain. Nothing is written until the negativeButton
 * is clicked. That click reads the inherited field, the adapter field and the wheel field at that
 * moment. The public province, city and district fields keep the last committed names, so changing
 * a parent clears the text views that depend on it.
 */
package com.zallatia.userapp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallatia.userapp.R;
import com.zallatia.userapp.adapters.NumericWheelAdapter;
import com.zallatia.userapp.wheelview.WheelMain;
import com.zallatia.userapp.wheelview.WheelView;

public class DialogAddress extends DialogAddressBase {
	/**
	 * Shared by all four show methods and replaced on each call, so a dismiss click closes
	 * whichever dialog this field holds at that time.
	 */
	private Dialog dialog;
	Button positiveButton;
	Button negativeButton;
	NumericWheelAdapter mProvinceAdapter;
	NumericWheelAdapter mCitiesAdapter;
	NumericWheelAdapter mDistrictAdapter;
	NumericWheelAdapter mAcknowledgeAdapter;
	private WheelView wl_province;
	private WheelView cities;
	private WheelView wl_district;
	private WheelMain mWheelMain;
	/**
	 * Start empty, so the first commit of a non-empty name always counts as a change and clears
	 * the dependent text views.
	 */
	public String province = "";
	public String city = "";
	public String district = "";
	
	public void showProvinceDialog(final Context context, final TextView textivew,final TextView tv_city, final TextView tv_district) {
		dialog = new Dialog(context, R.style.Translucent_NoTitle);
		// The back key cannot close the dialog, so only the two buttons can dismiss it.
		dialog.setCancelable(false);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout_province, null);
		TextView title = (TextView) v.findViewById(R.id.title);
		wl_province = (WheelView) v.findViewById(R.id.wl_province);
		positiveButton = (Button) v.findViewById(R.id.positiveButton);
		negativeButton = (Button) v.findViewById(R.id.negativeButton);

		title.setText(R.string.your_locatio);
		title.setTextSize(20.0f);
		mWheelMain = new WheelMain("white");
		// Runs again on every show, before the inherited province data is read on the next line.
		initProvinceDatas(context);
		int max = mProvinceDatas.length;
		mProvinceAdapter = mWheelMain.getAdapter(max, mProvinceDatas);
		mWheelMain.initProvince(wl_province);

		dialog.setContentView(v);

		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Only closes the dialog: the wheel position is discarded and no field or text
				// view changes.
				dialog.dismiss();
			}
		});
		
		negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				 // The adapter and wheel fields are read at click time, so a later show call made
				 // before this click would change what is read here.
				 mCurrentProviceName = mProvinceAdapter.getItem(wl_province.getCurrentItem());
				 // If the province changes from A to B, the old city and district no longer apply,
				 // so both views are emptied. Picking A again keeps them.
				 if(!province.equals(mCurrentProviceName)){
					 tv_city.setText("");
					 tv_district.setText("");
				 }
				 province = mCurrentProviceName;
				 textivew.setText( province);
			}
		});
		dialog.show();
	}
	
	public void showCityDialog(final Context context,String provinceName, final TextView textivew,final TextView tv_district) {
		dialog = new Dialog(context, R.style.Translucent_NoTitle);
		dialog.setCancelable(false);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout_city, null);
		TextView title = (TextView) v.findViewById(R.id.title);
		cities = (WheelView) v.findViewById(R.id.wl_city);
		positiveButton = (Button) v.findViewById(R.id.positiveButton);
		negativeButton = (Button) v.findViewById(R.id.negativeButton);
		title.setText(R.string.your_locatio);
		title.setTextSize(20.0f);
		mWheelMain = new WheelMain("white");
		initProvinceDatas(context);
		// If the lookup yields null for provinceName, the .length on the next line throws
		// NullPointerException.
		String[] citiesData = mCitisDatasMap.get(provinceName);
		int max = citiesData.length;
		mCitiesAdapter = mWheelMain.getAdapter(max, citiesData);
		mWheelMain.initCities(cities);
		dialog.setContentView(v);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				 mCurrentCityName = mCitiesAdapter.getItem(cities.getCurrentItem());
				 // A new city clears only the district view, because the province is unaffected.
				 if(!city.equals(mCurrentCityName)){
					 tv_district.setText("");
				 }
				 city = mCurrentCityName;
				 textivew.setText(city);
			}
		});
		dialog.show();
	}
	
	public void showDistrictDialog(final Context context,String cityName, final TextView textivew) {
		dialog = new Dialog(context, R.style.Translucent_NoTitle);
		dialog.setCancelable(false);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout_district, null);
		TextView title = (TextView) v.findViewById(R.id.title);
		wl_district = (WheelView) v.findViewById(R.id.wl_district);
		positiveButton = (Button) v.findViewById(R.id.positiveButton);
		negativeButton = (Button) v.findViewById(R.id.negativeButton);

		title.setText(R.string.your_locatio);
		title.setTextSize(20.0f);
		mWheelMain = new WheelMain("white");
		initProvinceDatas(context);
		String[] districtData = mDistrictDatasMap.get(cityName);
		int max = districtData.length;
		mDistrictAdapter = mWheelMain.getAdapter(max, districtData);
		// The district wheel is set up through initCities, the same call used for the city wheel.
		mWheelMain.initCities(wl_district);
		dialog.setContentView(v);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				 mCurrentDistrictName = mDistrictAdapter.getItem(wl_district.getCurrentItem());
				 // No view is cleared here, because no other view in this class depends on the
				 // district.
				 district = mCurrentDistrictName;
				 textivew.setText(district);
			}
		});
		dialog.show();
	}
	
	/**
	 * 选择执法机关
	 * @param context
	 * @param districtName
	 * @param textivew
	 */
	public void showAcknowledgeDialog(final Context context,String districtName, final TextView textivew) {
		dialog = new Dialog(context, R.style.Translucent_NoTitle);
		dialog.setCancelable(false);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout_acknowledge, null);
		TextView title = (TextView) v.findViewById(R.id.title);
		// Stores the wheel from the acknowledge layout in the wl_district field, replacing any
		// district wheel held there.
		wl_district = (WheelView) v.findViewById(R.id.wl_acknowledge);
		positiveButton = (Button) v.findViewById(R.id.positiveButton);
		negativeButton = (Button) v.findViewById(R.id.negativeButton);

		title.setText(R.string.your_locatio);
		title.setTextSize(20.0f);
		mWheelMain = new WheelMain("white");
		initProvinceDatas(context);
		String[] localpolicestationData = mLocalPoliceStationDatasMap.get(districtName);
		int max = localpolicestationData.length;
		mAcknowledgeAdapter = mWheelMain.getAdapter(max, localpolicestationData);
		mWheelMain.initCities(wl_district);
		dialog.setContentView(v);
		
		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// The choice goes only to the inherited field and the text view; unlike the other
				// dialogs, no public field of this class records it.
				mCurrentLocalPoliceStationName = mAcknowledgeAdapter.getItem(wl_district.getCurrentItem());
				textivew.setText(mCurrentLocalPoliceStationName);
			}
		});
		dialog.show();
	}

}
