/*
 * Parses the address tree from an asset once into flat lookup tables. initProvinceDatas reads the
 * whole JSON file, walks provinces, cities and districts, and fills the province array plus three
 * maps keyed by the parent's name. toDistrict turns each district object into a DistrictModel with
 * its station list. The mCurrent fields are not set here; callers pick names from these tables and
 * store them.
 */
package com.zallatia.userapp.adapter;

import android.content.Context;

import com.base.library.log.Logger;
import com.zallatia.userapp.model.DistrictModel;
import com.zallatia.userapp.model.LocalPoliceStationModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Province, city, district and police-station names from the asset address.json:
 * [{name, cities: [{name, districts: [{name, stations: [name]}]}]}].
 */
public class DialogAddressBase {
	public String[] mProvinceDatas;
	/** Province name to its cities. */
	public Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** City name to its districts. */
	public Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** District name to its police stations. */
	public Map<String, String[]> mLocalPoliceStationDatasMap = new HashMap<String, String[]>();
	public String mCurrentProviceName;
	public String mCurrentCityName;
	public String mCurrentDistrictName;
	public String mCurrentLocalPoliceStationName;

	public void initProvinceDatas(Context context) {
		try {
			InputStream in = context.getAssets().open("address.json");
			// The \A delimiter matches only at the input's start, so next() returns the whole
			// stream as one token.
			String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			JSONArray provinces = new JSONArray(text);
			// Sized before the loop; if parsing throws partway, slots after the failing province
			// stay null and the maps hold only what was read before the error was logged.
			mProvinceDatas = new String[provinces.length()];
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				mProvinceDatas[i] = province.getString("name");
				JSONArray cities = province.getJSONArray("cities");
				String[] cityNames = new String[cities.length()];
				for (int j = 0; j < cities.length(); j++) {
					JSONObject city = cities.getJSONObject(j);
					cityNames[j] = city.getString("name");
					JSONArray districts = city.getJSONArray("districts");
					String[] districtNames = new String[districts.length()];
					for (int k = 0; k < districts.length(); k++) {
						DistrictModel district = toDistrict(districts.getJSONObject(k));
						districtNames[k] = district.getName();
						List<LocalPoliceStationModel> stations = district.getLocalpolicestation();
						String[] stationNames = new String[stations.size()];
						for (int m = 0; m < stationNames.length; m++) {
							stationNames[m] = stations.get(m).getName();
						}
						// Maps are keyed by name alone, so a district or city name that appears
						// twice keeps the list of the one read last.
						mLocalPoliceStationDatasMap.put(district.getName(), stationNames);
					}
					mDistrictDatasMap.put(cityNames[j], districtNames);
				}
				mCitisDatasMap.put(mProvinceDatas[i], cityNames);
			}
		} catch (Exception e) {
			Logger.e("address data: " + e);
		}
	}

	private static DistrictModel toDistrict(JSONObject json) throws Exception {
		// A district without a stations array throws here, which ends the whole parse in
		// initProvinceDatas.
		JSONArray names = json.getJSONArray("stations");
		List<LocalPoliceStationModel> stations = new ArrayList<LocalPoliceStationModel>();
		for (int i = 0; i < names.length(); i++) {
			stations.add(new LocalPoliceStationModel(names.getString(i)));
		}
		return new DistrictModel(json.getString("name"), stations, null);
	}
}
