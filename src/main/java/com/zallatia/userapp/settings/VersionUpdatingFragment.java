/*
 * Shows the installed version and asks the server whether a newer one exists. initData sends a
 * "checkVersion" request with the current version name, and onResponse copies the reply's fields
 * into static Variable fields and onto the labels. Those Variable fields are read later by
 * UpdateCode, so the check must finish before the update button is useful. The update button
 * appears only when the reply's flag is 1, and a tap on it hands off to
 * UpdateCode.dialogUpdatePopUp.
 */
package com.zallatia.userapp.settings;

import com.zallatia.userapp.common.Constant;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.base.library.file.SharedPreferenceService;
import com.base.library.utils.Utils;
import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.update.UpdateCode;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新
 * 
 */
public class VersionUpdatingFragment extends BaseFragment
{
	public static final String TAG = "VersionUpdatingFragment";
	private TextView tv_version;
	private TextView tv_latest_version;
	private TextView header_center_tv;
	private TextView header_right_tv;
	private TextView tv_version_size;
	private TextView tv_update;
	private ImageView header_left_iv;
	private ImageView header_right_iv;
	private TextView tv_no_umd;
	private LinearLayout mUpdateVersionLl;
	private SharedPreferenceService mService;

	private String isForcedToUpload = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		this.mInflater = inflater;
		mContentView = inflater.inflate(R.layout.fragment_version_updating,
				null);
		// initViews must run first, because initData and setListener both dereference the view
		// fields it assigns.
		initViews();
		initData();
		setListener();
		return mContentView;
	}

	@Override
	protected void initViews()
	{
		tv_version = (TextView) mContentView.findViewById(R.id.tv_version);
		tv_latest_version = (TextView) mContentView
				.findViewById(R.id.tv_latest_version);
		tv_version_size = (TextView) mContentView
				.findViewById(R.id.tv_version_size);
		tv_no_umd = (TextView) mContentView.findViewById(R.id.tv_no_umd);
		header_center_tv = (TextView) mContentView
				.findViewById(R.id.header_center_tv);
		header_right_tv = (TextView) mContentView
				.findViewById(R.id.header_right_tv);
		header_left_iv = (ImageView) mContentView
				.findViewById(R.id.header_left_iv);
		header_right_iv = (ImageView) mContentView
				.findViewById(R.id.header_right_iv);
		tv_update = (TextView) mContentView.findViewById(R.id.tv_update);
		mUpdateVersionLl = (LinearLayout) mContentView
				.findViewById(R.id.ll_updateversion);
	}

	@Override
	protected void setListener()
	{
		Click click = new Click();
		header_left_iv.setOnClickListener(click);
		tv_update.setOnClickListener(click);
		mUpdateVersionLl.setOnClickListener(click);
	}

	@Override
	protected void initData()
	{
		header_center_tv.setText(R.string.version_updating);
		header_left_iv.setVisibility(View.VISIBLE);
		header_center_tv.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.update, 0, 0, 0);
		mService = SharedPreferenceService.getInstance(mContext);
		// The label is the version prefix, then the installed version name, then the edition
		// suffix.
		tv_version.setText(Utils.getResouceStr(mContext, R.string.version_v)
				+ ClientUtils.getVersionName(mContext)
				+ Utils.getResouceStr(mContext, R.string.edition));
		tv_version_size.setText(Utils.getResouceStr(mContext,
				R.string.new_version_size));
		tv_latest_version.setText(Utils.getResouceStr(mContext,
				R.string.latest_version));
		tv_no_umd.setText(Utils.getResouceStr(mContext, R.string.no_umd));
		// The reply comes back asynchronously through onResponse or onErrorResponse, matched by
		// the key REQUEST_CHECKVERSION.
		checkVersion(ClientUtils.getVersionName(mContext));
	}

	/**
	 * 检测版本号
	 * 
	 * @param vesionid
	 */
	private void checkVersion(String vesionid)
	{
		Map<String, String> params = new HashMap<String, String>();
		// The key is spelled "vesionid" and the type is fixed at "0"; both are sent exactly as
		// written.
		params.put("vesionid", vesionid);
		params.put("type", "0");
		request("checkVersion",
				params,
				Constant.REQUEST_CHECKVERSION);
	}

	@Override
	public void onResponse(int key, JSONObject response)
	{
		super.onResponse(key, response);
		switch (key)
		{
		case Constant.REQUEST_CHECKVERSION:
			// A JSONException here can only come from getString on "msg"; it skips every later
			// field, so the update button keeps whatever visibility it had.
			try
			{
				// 版本信息
				Variable.VERSIONFLAG = ClientUtils.getIntFromJsonObject(
						response,
						"flag");
				// 是否强制升级
				if (response.has("isForcedToUpload"))
				{
					Variable.ISFORCEDTOUPLOAD = ClientUtils
							.getStringFromJsonObject(response,
									"isForcedToUpload");
				}
				// 版本号描述
				if (response.has("msg"))
					tv_latest_version.setText(response.getString("msg"));

				// 新版本号
				if (response.has("newVersionId"))
				{
					Variable.NEWVERSIONID = ClientUtils
							.getStringFromJsonObject(response, "newVersionId");
					if (ClientUtils.isEmpty(Variable.NEWVERSIONID))
					{
						Variable.NEWVERSIONID = "";
					}
					// If both "msg" and "newVersionId" are present, this text replaces the "msg"
					// text set just above.
					tv_latest_version.setText(Utils.getResouceStr(mContext,
							R.string.latest_version)
							+ Variable.NEWVERSIONID);
				}

				// 新版本描述
				if (response.has("versionInfo"))
				{
					Variable.VERSIONINFO = ClientUtils.getStringFromJsonObject(
							response,
							"versionInfo");
					if (ClientUtils.isEmpty(Variable.VERSIONINFO))
					{
						// Empty values are reset to "" so that the label shows only its prefix.
						Variable.VERSIONINFO = "";
					}
					tv_no_umd.setText(Utils.getResouceStr(mContext,
							R.string.no_umd)
							+ Variable.VERSIONINFO);
				}
				else
				{
					// Once hidden, this label is not made visible again anywhere in this class.
					tv_no_umd.setVisibility(View.GONE);
				}
				// 新版本大小
				if (response.has("versionSize"))
				{
					Variable.VERSIONSIZE = ClientUtils.getStringFromJsonObject(
							response,
							"versionSize");
					if (ClientUtils.isEmpty(Variable.VERSIONSIZE))
					{
						Variable.VERSIONSIZE = "";
					}
					tv_version_size.setText(Utils.getResouceStr(mContext,
							R.string.new_version_size)
							+ Variable.VERSIONSIZE);
				}
				else
				{
					tv_version_size.setVisibility(View.GONE);
				}
				// newVersionUrl
				if (response.has("newVersionUrl"))
				{
					// The URL is stored without the empty check the other fields get; UpdateCode
					// checks it before downloading.
					Variable.NEWVERSIONURL = ClientUtils
							.getStringFromJsonObject(response, "newVersionUrl");
				}
				// Only flag 1 shows the button; any other value, including 0, hides it.
				if (Variable.VERSIONFLAG == 1)
				{
					tv_update.setVisibility(View.VISIBLE);
				}
				else
				{
					tv_update.setVisibility(View.GONE);
				}
				Log.i(TAG, "key:" + key + "," + response.toString());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorResponse(int key, VolleyError error)
	{
		// Failures are only logged, so the Variable fields and labels keep their earlier values.
		super.onErrorResponse(key, error);
		switch (key)
		{
		case Constant.REQUEST_CHECKVERSION:
			if (error != null
					&& !TextUtils.isEmpty(error.getMessage()))
			{
				Log.i(TAG, error.getMessage());
			}
			else
			{
				Log.i(TAG, "error");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One listener serves three views; the ll_updateversion row has no case and falls to default,
	 * so taps on it do nothing.
	 */
	private class Click implements View.OnClickListener
	{

		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.header_left_iv:
				// isFastDoubleClick screens out repeated taps so the fragment is not finished
				// twice.
				if (!ClientUtils.isFastDoubleClick())
				{
					finish();
				}
				break;
			case R.id.tv_update:// 升级
				if (!ClientUtils.isFastDoubleClick())
				{
					// A new UpdateCode is built on every tap from the application context, while
					// the dialog itself is built from the fragment's context.
					UpdateCode code = new UpdateCode((MyApplication) mContext
							.getApplicationContext());
					code.dialogUpdatePopUp(mContext);
				}
				break;
			default:
				break;
			}

		}
	}

}
