package com.zallatia.userapp.wheelview;

import android.graphics.Color;

import com.zallatia.userapp.adapters.NumericWheelAdapter;

/**
 * Sets up the address wheels: items in the given text colour, turning round.
 */
public class WheelMain {
	private int color;
	private NumericWheelAdapter adapter;

	/** @param colour a colour name or #RRGGBB for the items' text */
	public WheelMain(String colour) {
		color = Color.parseColor(colour);
	}

	/** The adapter for max items; wheel index i shows items[(i + 1) % max]. */
	public NumericWheelAdapter getAdapter(int max, String[] items) {
		adapter = new NumericWheelAdapter(1, max, items);
		return adapter;
	}

	public void initProvince(WheelView wheel) {
		wheel.setAdapter(adapter);
		wheel.setCyclic(true);
		wheel.setTextColor(color);
		// The last index shows items[0]: the wheel opens on the list's first entry.
		wheel.setCurrentItem(adapter.getItemsCount() - 1);
	}

	public void initCities(WheelView wheel) {
		initProvince(wheel);
	}
}
