/*
 * Builds the two-button update dialog. The Builder stores title and button text as resource ids, a
 * message and a content string, and two listeners. create() inflates the layout, fills the text
 * views, wires both buttons through bind and returns the dialog unshown.
 */
package com.zallatia.userapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallatia.userapp.R;

/**
 * The ordinary update's dialog: a title, a message line (hidden when empty), the new version's
 * notes and two buttons; it closes through the buttons only, so their listeners always run.
 */
public class CustomDialogUpdatePt extends Dialog {

	public CustomDialogUpdatePt(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private int title;
		private String message;
		private String content;
		private int positiveButtonText;
		private int negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonListener;
		private DialogInterface.OnClickListener negativeButtonListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message, String content) {
			this.message = message;
			this.content = content;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonListener = listener;
			return this;
		}

		public CustomDialogUpdatePt create() {
			// Final so the button handlers bound below can pass this dialog back to the caller's
			// listener.
			final CustomDialogUpdatePt dialog = new CustomDialogUpdatePt(context, R.style.custom_dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout_update_pt, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			TextView messageView = (TextView) layout.findViewById(R.id.message);
			messageView.setText(message);
			// GONE frees the view's space in the layout; null and empty strings both count as
			// empty.
			messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
			((TextView) layout.findViewById(R.id.content)).setText(content);
			// Both text ids must be set before create(), since an id of 0 cannot be resolved by
			// setText.
			bind(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			dialog.setCancelable(false);
			return dialog;
		}

		/**
		 * Shared by both buttons: sets the text and a click handler that reports the dialog and
		 * the which constant, BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both
		 * buttons.
		 */
		private void bind(final Dialog dialog, Button button, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No dismiss happens here; the listener must close the dialog, and it must be
					// non-null.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
