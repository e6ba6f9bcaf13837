/*
 * A toggle view. A touch release goes to performClick, which flips checked, redraws and then
 * passes the new state to the listener. Its size defaults to 52x28 dp unless the parent's measure
 * spec overrides it.
 */
package com.zallatia.userapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch: a green track with the knob on the right when on, grey with the knob on the
 * left when off. A tap toggles it and tells the listener; setChecked does not.
 */
public class Slipbutton extends View {
	private boolean checked;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public Slipbutton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Consumes every event so that ACTION_UP arrives. There is no bounds or drag check, so any
		// release after a press in this view toggles it.
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// The state flips before the listener call, so checkState is always the new value.
		setChecked(!checked);
		if (listener != null) {
			listener.OnChanged(this, checked);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the 52x28 dp default only where the spec allows it. At density 2 that
		// is 104x56 pixels.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		rect.set(0, 0, w, h);
		paint.setColor(checked ? Color.rgb(0x2E, 0xB8, 0x4C) : Color.rgb(0xBB, 0xBB, 0xBB));
		// A corner radius of h/2 makes both ends of the track semicircles.
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// The knob's radius of h/2 - 3 leaves a 3-pixel rim of track. Its centre sits h/2 in from
		// the left or right edge.
		canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
	}

	public interface OnChangedListener {
		void OnChanged(Slipbutton slipbtn, boolean checkState);
	}
}
