/*
 * Builds a themed message dialog through a nested Builder: setters store title, content, confirm
 * listener, dismiss listener and cancel-button visibility, and create() inflates the common
 * layout, fills or hides each part from those values and wires both buttons. Apart from the
 * confirm listener, values are read once inside create(), so setters must be called before it.
 */
package com.zallatia.userapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallatia.userapp.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context mContext;
		private String mTitle;
		private String mContent;
		View.OnClickListener mPositiveButtonListener;
		private DialogInterface.OnDismissListener mDismissListener;
		private boolean visible = false;
		public Builder(Context context) {
			this.mContext = context;
		}

		public void setTitle(String title) {
			this.mTitle = title;
		}

		public void setContent(String content) {
			this.mContent = content;
		}

		public void setPositiveButtonListener(View.OnClickListener positiveButtonListener) {
			this.mPositiveButtonListener = positiveButtonListener;
		}

		public void setOnDismissListener(OnDismissListener dismissListener) {
			this.mDismissListener = dismissListener;
		}

		public void setNegativeButtonVisible(boolean visible) {
			this.visible = visible;
		}

		
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(mContext, R.style.custom_dialog);
			View layout = inflater.inflate(R.layout.common_dialog_layout, null);
			dialog.setContentView(layout);
			TextView txtTitle = ((TextView) layout.findViewById(R.id.dialog_title));
			// TextUtils.isEmpty treats null and "" alike, so an unset title or content collapses
			// its view with GONE instead of leaving an empty line.
			if (!TextUtils.isEmpty(mTitle)) {
				txtTitle.setText(mTitle);
			} else {
				txtTitle.setVisibility(View.GONE);
			}
			TextView txtContent = ((TextView) layout.findViewById(R.id.dialog_content));
			if (!TextUtils.isEmpty(mContent)) {
				txtContent.setText(mContent);
			} else {
				txtContent.setVisibility(View.GONE);
			}
			View cancelBtn = layout.findViewById(R.id.dialog_cancel);
			if(visible){
				cancelBtn.setVisibility(View.VISIBLE);
			}else{
				cancelBtn.setVisibility(View.GONE);
			}
			// Cancelling also dismisses the dialog, so the dismiss listener attached below runs
			// for this button too.
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
			View confirmBtn = layout.findViewById(R.id.dialog_confirm);
			// Without a listener, confirm only cancels; with one, the listener runs first while
			// the dialog is still showing, and the dialog is cancelled afterwards.
			if (null==mPositiveButtonListener) {
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			} else
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The builder's field is read at click time, so a listener set after
						// create() replaces the one called here.
						mPositiveButtonListener.onClick(v);
						dialog.cancel();
					}
				});
			if (mDismissListener != null)
				dialog.setOnDismissListener(mDismissListener);
			return dialog;
		}
	}

}
