/*
 * Lets the user change the login password: three fields are checked locally, and a passing set is
 * sent as a resetPwd request with the user's phone as loginId. The reply comes back through
 * onResponse under Constant.REQUEST_CHANGEPASSWORD. On success the new password text is stored in
 * shared preferences and a dialog is shown that closes the screen when its positive button is
 * tapped; otherwise the server's msg is toasted. Network errors are only logged. initViews must
 * run before initData and setListener, which use the views it finds.
 */
package com.zallatia.userapp.settings;

import com.zallatia.userapp.common.Constant;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.base.library.file.SharedPreferenceService;
import com.base.library.utils.Utils;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.dialog.CustomDialog;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:修改密码
 */
public class ChangePasswrdFragment extends BaseFragment {

	private TextView header_center_tv;
	private TextView header_right_tv;
	private ImageView header_left_iv;
	private ImageView header_right_iv;
	private LinearLayout ll_PrivacProtection;
	private TextView tv_confirmUpdate;
	private EditText et_oldPassword, et_newPassword, et_confirmPassword;

	/**
	 * Obtained in initData; onResponse writes into it, so initData must have run before any reply
	 * arrives.
	 */
	private SharedPreferenceService mService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mContentView = mInflater.inflate(R.layout.fragment_change_password,
				null);
		initViews();
		initData();
		setListener();
		return mContentView;
	}

	@Override
	protected void initViews() {
		et_newPassword = (EditText) mContentView
				.findViewById(R.id.et_newPassword);
		et_confirmPassword = (EditText) mContentView
				.findViewById(R.id.et_confirmPassword);
		et_oldPassword = (EditText) mContentView
				.findViewById(R.id.et_oldPassword);
		header_center_tv = (TextView) mContentView
				.findViewById(R.id.header_center_tv);
		header_right_tv = (TextView) mContentView
				.findViewById(R.id.header_right_tv);
		header_left_iv = (ImageView) mContentView
				.findViewById(R.id.header_left_iv);
		header_right_iv = (ImageView) mContentView
				.findViewById(R.id.header_right_iv);
		tv_confirmUpdate = (TextView) mContentView
				.findViewById(R.id.tv_confirmUpdate);
		ll_PrivacProtection = (LinearLayout) mContentView
				.findViewById(R.id.ll_PrivacProtection);
	}

	@Override
	protected void setListener() {
		Click click = new Click();
		tv_confirmUpdate.setOnClickListener(click);
		header_left_iv.setOnClickListener(click);
		ll_PrivacProtection.setOnClickListener(click);
	}

	@Override
	protected void initData() {
		header_center_tv.setText(R.string.change_password);
		header_left_iv.setVisibility(View.VISIBLE);
		header_center_tv.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.changepassword, 0, 0, 0);
		mService = SharedPreferenceService.getInstance(mContext);
	}

	/**
	 * loginId is read from the static Variable.USER_PHONE at call time. The key handed to request
	 * is the same one that onResponse and onErrorResponse switch on to pick out this reply.
	 */
	private void ChangePassword(final String oldpwd, final String newpwd) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", Variable.USER_PHONE);
		params.put("oldPwd", oldpwd);
		params.put("newPwd", newpwd);
		request("resetPwd", params, Constant.REQUEST_CHANGEPASSWORD);
	}

	@Override
	public void onResponse(int key, JSONObject response) {
		// Base handling runs first; this override acts only on the password-change key and ignores
		// all others.
		super.onResponse(key, response);
		switch (key) {
		case Constant.REQUEST_CHANGEPASSWORD:
			try {
				Log.i(TAG, "key:" + key + "," + response.toString());
				if (ClientUtils.isSuccessful(response)) {
					// Reads the field again instead of using the value sent, so it stores whatever
					// the new-password field holds when the reply arrives.
					mService.put("password", et_newPassword
							.getText().toString());
					

					CustomDialog.Builder builder = new CustomDialog.Builder(
							mContext);
					builder.setTitle(Utils.getResouceStr(mContext,
							R.string.operation_successfully_completed));
					// The screen closes only when the dialog's positive button is tapped, not when
					// the dialog appears.
					builder.setPositiveButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
					builder.create().show();
				} else {
					// A failed reply must carry a msg field; if it has none, getString throws, the
					// JSONException is only printed, and the user sees no message.
					ClientUtils.showToast(mContext, response.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorResponse(int key, VolleyError error) {
		super.onErrorResponse(key, error);
		switch (key) {
		case Constant.REQUEST_CHANGEPASSWORD:
			// A Volley error may be null or carry no message, so a generic text is logged in that
			// case; nothing is shown to the user.
			if (null != error && !TextUtils.isEmpty(error.getMessage())) {
				Log.i(TAG, error.getMessage());
			} else {
				Log.i(TAG, "error");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only if every check passes. Checks run in order, and the first failure shows a
	 * single toast and stops. Example: old, new and confirm all "Abc123" pass the empty and length
	 * checks; if IsPasswLength accepts all three, the old-equals-new check then rejects them.
	 */
	private boolean checkPassword() {
		boolean isValid = false;

		if (ClientUtils.isEmpty(et_oldPassword.getText().toString())) {
			ClientUtils.showToast(mContext, "旧密码不能为空");
		} else if (ClientUtils.isEmpty(et_newPassword.getText().toString())) {
			ClientUtils.showToast(mContext, "新密码不能为空");
		} else if (ClientUtils.isEmpty(et_confirmPassword.getText().toString())) {
			ClientUtils.showToast(mContext, "确认密码不能为空");
		} else if (et_oldPassword.getText().toString().length() < 6
				|| et_oldPassword.getText().toString().length() > 12) {
			// Both too-short and too-long lengths land here, so the range accepted is 6 to 12
			// characters; a 13-character old password gets this same toast.
			ClientUtils.showToast(mContext, "旧密码不能小于6位");
		} else if (et_newPassword.getText().toString().length() < 6
				|| et_newPassword.getText().toString().length() > 12) {
			ClientUtils.showToast(mContext, "新密码不能小于6位");
		} else if (et_confirmPassword.getText().toString().length() < 6
				|| et_confirmPassword.getText().toString().length() > 12) {
			ClientUtils.showToast(mContext, "确认密码不能小于6位");
		} else if (!ClientUtils.IsPasswLength(et_oldPassword.getText()
				.toString())) {
			ClientUtils.showToast(mContext, "旧密码必须包括大小写字母和数字，请重新输入");
		} else if (!ClientUtils.IsPasswLength(et_newPassword.getText()
				.toString())) {
			ClientUtils.showToast(mContext, "新密码必须包括大小写字母和数字，请重新输入");
		} else if (!ClientUtils.IsPasswLength(et_confirmPassword.getText()
				.toString())) {
			ClientUtils
					.showToast(mContext, "确认密码必须包括大小写字母和数字，请重新输入");
		} else if (et_oldPassword.getText().toString()
				.equals(et_newPassword.getText().toString())) {
			ClientUtils.showToast(mContext, "旧密码和新密码必须不一致");
		}

		else if (!et_confirmPassword.getText().toString()
				.equals(et_newPassword.getText().toString())) {
			ClientUtils.showToast(mContext, "新密码和确认密码必须一致");
		} else {
			isValid = true;
		}

		return isValid;
	}

	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.header_left_iv:
				// isFastDoubleClick drops a rapid second tap, so the screen is not finished twice.
				if (!ClientUtils.isFastDoubleClick()) {
					finish();
					ClientUtils.hideInput(mContext);
				}
				break;

			case R.id.tv_confirmUpdate:
				// Validation runs before the double-click guard, so every tap still shows any
				// validation toast; only a quick repeat of a valid submission is dropped.
				if (checkPassword()) {
					if (!ClientUtils.isFastDoubleClick()) {
						ChangePassword(et_oldPassword.getText().toString(),
								et_newPassword.getText().toString());

					}
				}
				break;
			case R.id.ll_PrivacProtection:
				ClientUtils.hideInput(mContext);
				break;
			default:
				break;
			}
		}
	}
}
