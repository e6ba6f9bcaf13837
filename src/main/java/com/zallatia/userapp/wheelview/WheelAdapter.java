package com.zallatia.userapp.wheelview;

/**
 * Items of a WheelView.
 */
public interface WheelAdapter {
	/** Text of the item at index, or null outside the items. */
	String getItem(int index);

	int getItemsCount();

	/** Maximum text length of an item. */
	int getMaximumLength();
}
