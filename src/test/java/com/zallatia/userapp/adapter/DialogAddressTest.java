/*
 * Drives the DialogAddress wheel dialogs in turn on a bare activity: province, then city, then
 * district, then the acknowledgement picker. Each step checks which of the passed TextViews the
 * confirm button fills or clears. The value picked in one step is passed into the next dialog.
 */
package com.zallatia.userapp.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.zallatia.userapp.R;
import com.zallatia.userapp.wheelview.WheelViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogAddressTest {

	/**
	 * One wheel row in pixels, taken as one and a half times the wheel's text size; the drags
	 * below are given in rows, so 1.3 rows goes past one item and 0.8 rows stays short of a full
	 * row.
	 */
	private static float item(Dialog dialog, int wheel) {
		return ((com.zallatia.userapp.wheelview.WheelView) dialog.findViewById(wheel)).TEXT_SIZE * 3 / 2f;
	}

	@Test
	public void pickingProvinceCityAndDistrictFillsTheFieldsInTurn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView province = new TextView(activity);
		TextView city = new TextView(activity);
		TextView district = new TextView(activity);
		city.setText("南京市");
		district.setText("玄武区");
		DialogAddress address = new DialogAddress();

		// Cancel (the positive button) keeps everything.
		address.showProvinceDialog(activity, province, city, district);
		// In these dialogs the positive button is the cancel, so nothing is written and the preset
		// city and district stay.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("", province.getText().toString());
		assertEquals("南京市", city.getText().toString());

		// The wheel opens on 江苏省; one item and a bit further down is 浙江省.
		address.showProvinceDialog(activity, province, city, district);
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelViewTest.drag(dialog.findViewById(R.id.wl_province), item(dialog, R.id.wl_province) * 1.3f);
		// The negative button confirms; a new province empties city and district, since their old
		// values belonged to another province.
		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("浙江省", province.getText().toString());
		assertEquals("", city.getText().toString());
		assertEquals("", district.getText().toString());

		// The city wheel is built from the province just picked, and confirming without a drag
		// takes its current item.
		address.showCityDialog(activity, province.getText().toString(), city, district);
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertEquals("杭州市", city.getText().toString());

		address.showDistrictDialog(activity, city.getText().toString(), district);
		dialog = ShadowDialog.getLatestDialog();
		WheelViewTest.drag(dialog.findViewById(R.id.wl_district), item(dialog, R.id.wl_district) * 0.8f);
		dialog.findViewById(R.id.negativeButton).performClick();
		assertEquals("西湖区", district.getText().toString());
		// The pick is also kept in the public district field, not only written to the TextView.
		assertEquals("西湖区", address.district);

		// The acknowledgement dialog is built from the district and writes its choice into the
		// last view passed, here the city field.
		address.showAcknowledgeDialog(activity, district.getText().toString(), city);
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertEquals("北山", city.getText().toString());
	}
}
