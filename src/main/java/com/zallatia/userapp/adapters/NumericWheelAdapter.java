package com.zallatia.userapp.adapters;

import android.text.TextUtils;

import com.zallatia.userapp.wheelview.WheelAdapter;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;

	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;

	// Values
	private int minValue;
	private int maxValue;

	// format
	private String format;
	private String MinOrHour = null;
	
	private String[] items;
	
	/**
	 * Default constructor
	 */
	public NumericWheelAdapter() {
		// Only the three-argument constructor supplies the item array; with this one getItem and
		// getItemIndex have none to read.
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE,null);
	}

	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 * @param items the items shown on the wheel
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String[] items) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.items=items;
	}

	@Override
	public String getItem(int index) {
		String result = null;
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			// The modulo wraps the last index back to the first entry. For example, minValue 0,
			// maxValue 3 and three strings give items 0, 1, 2, 0. This needs minValue ≥ 0,
			// maxValue > 0 and at least maxValue strings.
			result = items[value % maxValue];
		}
		return result;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Width of the numeric range, not of the strings: minValue -5 and maxValue 12 give 2
		// digits plus 1 for the sign, so 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
	
	 /**
     * 获取需要选中位置
     * 
     * @param value item text
     * @return index of the item, or -1 if not found
     */
    public int getItemIndex(String value) {
        // Null or empty text returns -1; with duplicates the first match wins.
        if (!TextUtils.isEmpty(value)) {
            for (int i = 0; i < items.length; i++) {
                if (TextUtils.equals(items[i], value)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
