package com.zallatia.userapp.wheelviewtime;

import android.view.View;

import com.zallatia.userapp.R;

import java.util.Calendar;

/**
 * The purchase-time picker: wheels year and month of the given view.
 */
public class WheelMain {
	private static final int START_YEAR = 1990;
	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private NumericWheelAdapter yearAdapter;
	private NumericWheelAdapter monthAdapter;

	public WheelMain(View view) {
		this.view = view;
	}

	/** Years from START_YEAR to this year, months 1-12; both open on the current month. */
	public void initDateTimePicker() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		yearAdapter = new NumericWheelAdapter(START_YEAR, year);
		monthAdapter = new NumericWheelAdapter(1, 12);
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(yearAdapter);
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(monthAdapter);
		wv_month.setCyclic(true);
		wv_month.setCurrentItem(calendar.get(Calendar.MONTH));
	}

	/** The chosen year and month, e.g. "2015-06". */
	public String getTime() {
		return yearAdapter.getItem(wv_year.getCurrentItem()) + "-" + monthAdapter.getItem(wv_month.getCurrentItem());
	}
}
