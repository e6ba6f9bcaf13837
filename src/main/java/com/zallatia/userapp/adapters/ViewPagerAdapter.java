/*
 * Supplies a ViewPager with views it already holds: instantiateItem attaches the view from getView
 * and returns it as its own key, isViewFromObject matches by identity, and destroyItem detaches
 * it. Subclasses change the position-to-view mapping through getView.
 */
package com.zallatia.userapp.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages that are the given views, in order.
 */
public class ViewPagerAdapter extends PagerAdapter {
	protected List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	/** The view shown at a page position. */
	protected View getView(int position) {
		return views.get(position);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(position);
		// A view can have only one parent, so it is detached from wherever it still sits before
		// being added.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
