/*
 * Shows an hour-and-minute picker built from two cyclic wheels, 0–23 and 0–59. The Builder keeps
 * one Calendar, seeded with the current time or by setData; create() moves the wheels to its hour
 * and minute, and confirm writes the chosen values back into that same Calendar before handing it,
 * with the caller's key, to the listener. Confirm never closes the dialog itself, so the listener
 * must dismiss it through the DialogInterface it receives.
 */
package com.zallatia.userapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.zallatia.userapp.R;
import com.zallatia.userapp.wheelviewtime.NumericWheelAdapter;
import com.zallatia.userapp.wheelviewtime.WheelView;

import java.util.Calendar;
import java.util.Date;

public class PickHHmmDialog extends Dialog {

	public PickHHmmDialog(Context context) {
		super(context);
	}

	public PickHHmmDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context mContext;
		PositiveButtonListener mPositiveButtonListener;
		Calendar mCalendar;
		int key;


		public Builder(Context context) {
			this.mContext = context;
			mCalendar = Calendar.getInstance();
		}

		/**
		 * The key is not read here; it is passed back unchanged in onClick, which lets one
		 * listener tell several pickers apart.
		 */
		public void setData(Date date,int key) {
			mCalendar.setTime(date);
			this.key=key;
		}

		public void setPositiveButtonListener(PositiveButtonListener positiveButtonListener) {
			this.mPositiveButtonListener = positiveButtonListener;
		}

		public PickHHmmDialog create() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final PickHHmmDialog dialog = new PickHHmmDialog(mContext, R.style.custom_dialog);
			View layout = inflater.inflate(R.layout.dialog_time, null);
			dialog.setContentView(layout);
			final WheelView hours = (WheelView) layout.findViewById(R.id.hours);
			final WheelView mins = (WheelView) layout.findViewById(R.id.mins);

			hours.setAdapter(new NumericWheelAdapter(0, 23));
			hours.setCyclic(true);
			hours.TEXT_SIZE=45;
			mins.setAdapter(new NumericWheelAdapter(0, 59));
			mins.setCyclic(true);
			mins.TEXT_SIZE=45;

			if(null!=mCalendar){
				int hour, min;
				hour = mCalendar.get(Calendar.HOUR_OF_DAY);
				min = mCalendar.get(Calendar.MINUTE);
				// Wheels are positioned and read by item index, so 14:05 selects hour item 14 and
				// minute item 5.
				hours.setCurrentItem(hour);
				mins.setCurrentItem(min);
			}

			View confirmBtn = layout.findViewById(R.id.confirm);
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(null!=mPositiveButtonListener){
						// Only hour and minute change; the date, seconds and milliseconds from
						// setData stay as they were.
						mCalendar.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
						mCalendar.set(Calendar.MINUTE, mins.getCurrentItem());
						mPositiveButtonListener.onClick(dialog,mCalendar,key);
					}
				}
			});
			return dialog;
		}
	}

	public interface PositiveButtonListener{
		void onClick(DialogInterface dialog,Calendar calendar,int key);
	}
}
