/*
 * Tests two wheel pickers under Robolectric by sending them synthetic touch events. One test loads
 * the region lists from DialogAddressBase into WheelMain's adapter and checks that every name can
 * be selected and read back; the other flings and drags a time wheel that does not wrap and checks
 * where it stops.
 */
package com.zallatia.userapp.wheelview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zallatia.userapp.adapter.DialogAddressBase;
import com.zallatia.userapp.adapters.NumericWheelAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	/** Drags the wheel up by dy pixels (down when negative), slowly, and lets it settle. */
	public static void drag(View wheel, float dy) {
		long t = SystemClock.uptimeMillis();
		send(wheel, t, t, MotionEvent.ACTION_DOWN, 300);
		send(wheel, t, t + 100, MotionEvent.ACTION_MOVE, 300 - dy);
		// The finger stays still from 100 ms to 1000 ms before lifting, so the release is slow and
		// the drag distance alone decides the move.
		send(wheel, t, t + 1000, MotionEvent.ACTION_MOVE, 300 - dy);
		send(wheel, t, t + 1100, MotionEvent.ACTION_UP, 300 - dy);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void send(View v, long down, long time, int action, float y) {
		// Every event is at x = 50; only y varies.
		MotionEvent e = MotionEvent.obtain(down, time, action, 50, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void theRegistrationScreensIndexShowsTheDefaultAndEveryName() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogAddressBase data = new DialogAddressBase();
		data.initProvinceDatas(activity);
		String[][] lists = { data.mProvinceDatas, data.mCitisDatasMap.get("江苏省"),
				data.mCitisDatasMap.get("浙江省"), data.mDistrictDatasMap.get("南京市") };
		for (String[] items : lists) {
			WheelMain main = new WheelMain("blue");
			NumericWheelAdapter adapter = main.getAdapter(items.length, items);
			WheelView wheel = new WheelView(activity);
			main.initProvince(wheel);
			// After initProvince the wheel shows the list's first entry.
			assertEquals(items[0], adapter.getItem(wheel.getCurrentItem()));
			for (String name : items) {
				// getItemIndex counts from one here, hence the minus one before setting the
				// wheel's zero-based current item.
				wheel.setCurrentItem(adapter.getItemIndex(name) - 1);
				assertEquals(name, adapter.getItem(wheel.getCurrentItem()));
			}
		}
	}

	@Test
	public void aFlingStopsAtTheEndOfAWheelThatDoesNotTurnRound() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		com.zallatia.userapp.wheelviewtime.WheelView wheel = new com.zallatia.userapp.wheelviewtime.WheelView(activity);
		wheel.setAdapter(new com.zallatia.userapp.wheelviewtime.NumericWheelAdapter(0, 9));
		activity.setContentView(wheel);
		long t = SystemClock.uptimeMillis();
		// 300 pixels upward in 30 ms is a fast fling on a wheel of ten items, 0 to 9.
		send(wheel, t, t, MotionEvent.ACTION_DOWN, 600);
		send(wheel, t, t + 10, MotionEvent.ACTION_MOVE, 500);
		send(wheel, t, t + 20, MotionEvent.ACTION_MOVE, 400);
		send(wheel, t, t + 30, MotionEvent.ACTION_UP, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// After ten seconds of looper time the fling has run out on the last item, 9, without
		// wrapping round to the start.
		assertEquals(9, wheel.getCurrentItem());

		// This downward drag moves the wheel back two items, from 9 to 7.
		drag(wheel, -wheel.TEXT_SIZE * 3 / 2 * 2.4f);
		assertEquals(7, wheel.getCurrentItem());
	}
}
