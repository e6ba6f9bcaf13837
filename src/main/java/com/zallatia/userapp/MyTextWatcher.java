/*
 * Adapts TextWatcher to a single callback: the before and during hooks are empty, and
 * afterTextChanged forwards the final Editable to the AfterTextChanged given at construction.
 */
package com.zallatia.userapp;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that hands each finished change to one callback; without one it does nothing.
 */
public class MyTextWatcher implements TextWatcher {

	public interface AfterTextChanged {
		public void afterTextChanged(Editable s);
	}

	private AfterTextChanged mAfterTextChanged;

	public MyTextWatcher() {
	}

	public MyTextWatcher(AfterTextChanged afterTextChanged) {
		mAfterTextChanged = afterTextChanged;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mAfterTextChanged != null) {
			// The view's own Editable is handed on, so edits the callback makes to it change the
			// field's text.
			mAfterTextChanged.afterTextChanged(s);
		}
	}
}
