/*
 * A wheel that keeps its position as currentItem plus a pixel offset. Touches go to a
 * GestureDetector: drags call scrollBy directly, and a fling starts the Scroller, whose movement
 * animate feeds to scrollBy every 16 ms. When a fling ends, or a finger lifts with no fling
 * running, settle scrolls the remaining offset away. The settling flag makes the end of that
 * scroll clear offset instead of settling again. Cyclic wheels wrap indexes modulo the item count;
 * other wheels clamp to the first and last item.
 */
package com.zallatia.userapp.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zallatia.userapp.common.Variable;

/**
 * A wheel of items: a drag or fling turns it, then it settles with the nearest item in the
 * centre slot, which getCurrentItem gives.
 */
public class WheelView extends View {
	/**
	 * Sets the measured height to five item heights. onDraw paints one extra row beyond these on
	 * each side.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/** Item text size in pixels. */
	public int TEXT_SIZE = Variable.TEXTSIZE;
	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private int textColor = Color.BLACK;
	/** Pixels the wheel is turned past the centre of currentItem (positive: towards later items). */
	private float offset;
	/**
	 * The last Scroller Y already applied, so animate passes only the change since the previous
	 * frame.
	 */
	private int lastScrollY;
	/**
	 * True while the snap-back scroll runs, so its end finishes the motion rather than starting
	 * another settle.
	 */
	private boolean settling;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final GestureDetector detector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or settle that is running.
				scroller.forceFinished(true);
				removeCallbacks(animate);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollBy(distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				settling = false;
				// The fling starts at 0 with the velocity negated. A finger moving up (negative
				// velocityY) then turns the wheel towards later items, the same direction
				// onScroll's positive distanceY gives. The wide bounds leave the distance
				// unlimited in practice.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -1000000, 1000000);
				post(animate);
				return true;
			}
		});
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	void setTextColor(int color) {
		textColor = color;
		invalidate();
	}

	/** A cyclic wheel takes any index, counted round the items; otherwise one outside is ignored. */
	public void setCurrentItem(int index) {
		int count = count();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// The double modulo keeps negative indexes non-negative. With 12 items, -1 gives 11
			// and 25 gives 1.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		scroller.forceFinished(true);
		removeCallbacks(animate);
		currentItem = index;
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		return TEXT_SIZE * 3 / 2;
	}

	private void scrollBy(float dy) {
		int count = count();
		if (count == 0) {
			return;
		}
		int h = itemHeight();
		// p is the absolute position in pixels. Rounding it to the nearest multiple of h picks the
		// item whose centre is closest and leaves offset within h/2 of zero. For example, with h =
		// 30, currentItem 2, offset 10 and dy 8: p = 78, 78/30 = 2.6 rounds to 3, and offset = 78
		// - 90 = -12.
		float p = currentItem * h + offset + dy;
		if (!cyclic) {
			// Non-cyclic wheels stop at item 0 and at the last item, with offset 0 at each end.
			p = Math.max(0, Math.min(p, (count - 1) * h));
		}
		int n = Math.round(p / h);
		offset = p - n * h;
		currentItem = cyclic ? (n % count + count) % count : n;
		invalidate();
	}

	/** Turns the rest of the way to the nearest item's centre. */
	private void settle() {
		lastScrollY = 0;
		settling = true;
		// Scrolls by -offset over 200 ms. Continuing the example, dy 12 makes p = 90, so n stays 3
		// and offset becomes 0.
		scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
		post(animate);
	}

	private final Runnable animate = new Runnable() {
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			scrollBy(y - lastScrollY);
			lastScrollY = y;
			if (more) {
				postDelayed(this, 16);
			} else if (!settling) {
				settle();
			} else {
				settling = false;
				// Clears the fraction of a pixel left over because the settle distance was rounded
				// to whole pixels.
				offset = 0;
				invalidate();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (count() == 0) {
			return false;
		}
		detector.onTouchEvent(event);
		int action = event.getAction();
		// A lift while a fling is running is left to the fling, whose end calls settle. Otherwise
		// the drag snaps at once. onFling has already run above, so the scroller is busy after a
		// fling.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			settle();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		float width = 0;
		for (int i = 0; i < count(); i++) {
			width = Math.max(width, paint.measureText(adapter.getItem(i)));
		}
		// The width is the widest item plus one text size of padding on each side.
		setMeasuredDimension(resolveSize((int) width + TEXT_SIZE * 2, widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		int h = itemHeight();
		float centreY = getHeight() / 2f;
		paint.setTextSize(TEXT_SIZE);
		paint.setColor(textColor);
		paint.setStrokeWidth(2);
		canvas.drawLine(0, centreY - h / 2f, getWidth(), centreY - h / 2f, paint);
		canvas.drawLine(0, centreY + h / 2f, getWidth(), centreY + h / 2f, paint);
		// Moves the baseline down by half the glyph height, so the text is centred vertically on
		// y.
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		// Rows i = -3..3 cover the five visible rows plus one on each side, so rows turned part
		// way in at the edges are also painted.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				// Keeps a short cyclic list from repeating rows. With 4 items, i runs from -1 to
				// 2.
				if (i < -(count - 1) / 2 || i > count / 2) {
					continue; // each item shows once
				}
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centreY + i * h - offset;
			// Set after setColor, which would otherwise set the alpha. Only the row within half an
			// item of the centre is fully opaque; every other row is drawn at alpha 110.
			paint.setAlpha(Math.abs(y - centreY) < h / 2f ? 255 : 110);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y + baseline, paint);
		}
	}
}
