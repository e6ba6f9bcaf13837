/*
 * Builds the forced-update dialog: the Builder collects a title resource, a message string and one
 * button's text and listener, and create() inflates the layout, fills it, wires the button and
 * returns the dialog unshown.
 */
package com.zallatia.userapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallatia.userapp.R;

/**
 * The forced update's dialog: a title, the new version's notes and one button; back does not
 * close it.
 */
public class CustomDialogUpdate extends Dialog {

	public CustomDialogUpdate(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private int title;
		private String message;
		private int positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonListener = listener;
			return this;
		}

		public CustomDialogUpdate create() {
			// Final so the click handler can hand this dialog to positiveButtonListener.
			final CustomDialogUpdate dialog = new CustomDialogUpdate(context, R.style.custom_dialog);
			// Title and button text are resource ids, so setTitle and setPositiveButton must be
			// called first; an unset id stays 0, which setText cannot resolve.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout_update, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			Button positive = (Button) layout.findViewById(R.id.positiveButton);
			positive.setText(positiveButtonText);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button does not dismiss the dialog itself; the listener decides whether
					// it closes, and it must be non-null.
					positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			dialog.setContentView(layout);
			dialog.setCancelable(false);
			return dialog;
		}
	}
}
