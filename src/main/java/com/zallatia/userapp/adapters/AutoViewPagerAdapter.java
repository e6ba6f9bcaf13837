package com.zallatia.userapp.adapters;

import android.view.View;

import java.util.List;

/**
 * Pages without end: page n shows view n % size, so a banner that keeps advancing starts over
 * after its last view.
 */
public class AutoViewPagerAdapter extends ViewPagerAdapter {

	public AutoViewPagerAdapter(List<View> views) {
		super(views);
	}

	@Override
	protected View getView(int position) {
		return views.get(position % views.size());
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}
}
