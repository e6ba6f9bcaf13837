/*
 * A dialog with a fixed progress layout; the cancelable flag decides whether back closes it, while
 * a touch outside never does.
 */
package com.zallatia.userapp.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zallatia.userapp.R;

/**
 * The loading dialog shown while a request runs.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme, boolean cancelable) {
		super(context, theme);
		setContentView(R.layout.custom_progress_dialog);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
	}
}
