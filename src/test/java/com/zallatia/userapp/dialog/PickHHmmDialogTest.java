/*
 * Checks that PickHHmmDialog opens its hour and minute wheels on the time of the date given to
 * setData, and that the hour wheel wraps past 23. On confirm, the listener gets a Calendar with
 * the picked hour and minute on the given day, together with the key passed in.
 */
package com.zallatia.userapp.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;

import com.zallatia.userapp.R;
import com.zallatia.userapp.wheelviewtime.WheelView;
import com.zallatia.userapp.wheelview.WheelViewTest;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickHHmmDialogTest {

	@Test
	public void confirmHandsBackTheWheelsHourAndMinuteOnTheGivenDate() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PickHHmmDialog.Builder builder = new PickHHmmDialog.Builder(activity);
		// Months count from zero in GregorianCalendar; the wheels start at 08:30, and 7 is the key
		// handed back on confirm.
		builder.setData(new GregorianCalendar(2015, 5, 1, 8, 30).getTime(), 7);
		// Holds the calendar and key the listener receives, since an anonymous class can only
		// capture effectively final locals.
		final Object[] answer = new Object[2];
		builder.setPositiveButtonListener(new PickHHmmDialog.PositiveButtonListener() {
			@Override
			public void onClick(DialogInterface dialog, Calendar calendar, int key) {
				answer[0] = calendar;
				answer[1] = key;
			}
		});
		PickHHmmDialog dialog = builder.create();
		dialog.show();
		WheelView hours = (WheelView) dialog.findViewById(R.id.hours);
		WheelView mins = (WheelView) dialog.findViewById(R.id.mins);
		// From 8, the 17-row drag below reaches 25, which wraps round to 1; each row is one and a
		// half text sizes tall.
		assertEquals(8, hours.getCurrentItem());
		// Up past 23 the hours turn round to 0.
		WheelViewTest.drag(hours, hours.TEXT_SIZE * 3 / 2 * 17);
		// A drag of five rows the other way moves the minutes back from 30 to 25.
		WheelViewTest.drag(mins, -mins.TEXT_SIZE * 3 / 2 * 5);
		dialog.findViewById(R.id.confirm).performClick();

		Calendar calendar = (Calendar) answer[0];
		assertEquals(7, answer[1]);
		assertEquals(1, calendar.get(Calendar.HOUR_OF_DAY));
		assertEquals(25, calendar.get(Calendar.MINUTE));
		// The day stays that of the given date; only hour and minute come from the wheels.
		assertEquals(1, calendar.get(Calendar.DAY_OF_MONTH));
	}
}
