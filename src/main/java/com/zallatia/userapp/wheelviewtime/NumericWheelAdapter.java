/*
 * Supplies zero-padded numbers to a WheelView. The count, the item text and the maximum length all
 * come from the two bounds alone.
 */
package com.zallatia.userapp.wheelviewtime;

import com.zallatia.userapp.wheelview.WheelAdapter;

/**
 * The numbers minValue..maxValue, two digits at least: index i shows minValue + i.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// For example, with min 1, index 5 gives "06". Values of three or more digits print in
		// full.
		return String.format("%02d", minValue + index);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Never below 2, to match the padding. A maximum of 2015 gives 4.
		return Math.max(2, String.valueOf(maxValue).length());
	}
}
