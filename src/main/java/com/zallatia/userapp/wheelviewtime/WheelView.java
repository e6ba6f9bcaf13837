package com.zallatia.userapp.wheelviewtime;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The time pickers' wheel: the same widget as the address wheels.
 */
public class WheelView extends com.zallatia.userapp.wheelview.WheelView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
