/*
 * Shows a static about-us screen: a header titled with the about-us string and icon, and two text
 * views filled with company name and profile strings taken from resources. onCreateView runs
 * initViews, initData and setListener in that order, because the later two use the views that
 * initViews looks up. Tapping the header's left image hides the keyboard and closes the screen.
 */
package com.zallatia.userapp.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.library.utils.Utils;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.utils.ClientUtils;

/**
 * @Description:关于我们
 */
public class AboutusFragment extends BaseFragment{

	public static final String TAG = "AboutusFragment";
	
    private TextView header_center_tv;
	private TextView header_right_tv;
	private ImageView header_left_iv;
	private ImageView header_right_iv;
	private TextView tv_company,tv_company_profilen;
	private LinearLayout mAboutLl;
	
	@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// Inflated with a null parent, so the root's layout parameters are not resolved against
		// container.
		mContentView = mInflater.inflate(R.layout.fragment_aboutus, null);
	    initViews();
	    initData();
	    setListener();
	    return mContentView;
	    }
	
	@Override
	protected void initViews() {
		tv_company = (TextView) mContentView.findViewById(R.id.tv_company);
		tv_company_profilen = (TextView) mContentView.findViewById(R.id.tv_company_profilen);
		header_center_tv = (TextView) mContentView.findViewById(R.id.header_center_tv);
		header_right_tv = (TextView) mContentView.findViewById(R.id.header_right_tv);
		header_left_iv = (ImageView) mContentView.findViewById(R.id.header_left_iv);
		header_right_iv = (ImageView) mContentView.findViewById(R.id.header_right_iv);
		mAboutLl = (LinearLayout) mContentView.findViewById(R.id.ll_about);
		
	}

	@Override
	protected void setListener() {
		Click click = new Click();
		header_left_iv.setOnClickListener(click);
		// Both views share one listener instance, which tells them apart by view id; only the
		// header's left image has a case, so clicks on the about layout fall to default.
		mAboutLl.setOnClickListener(click);
	}

	@Override
	protected void initData() {
		header_center_tv.setText(R.string.about_us);
		// Only the left image is made visible; the right-side header views are looked up but left
		// as the layout defines them.
		header_left_iv.setVisibility(View.VISIBLE);
		header_center_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aboutus, 0, 0, 0);

		tv_company.setText(Utils.getResouceStr(mContext, R.string.company));
		tv_company_profilen.setText(Utils.getResouceStr(mContext, R.string.company_profilen));
	}
	
	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.header_left_iv:
				// Hides the soft keyboard first, then calls finish() to leave the screen.
				ClientUtils.hideInput(mContext);
				finish();
				break;
				
				
				
			default:
				break;
			}
		}
	}
}
