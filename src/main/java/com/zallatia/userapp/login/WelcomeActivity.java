/*
 * First-launch introduction that pages through four images in a ViewPager and then opens
 * LoginActivity. A SharedPreferences flag, "needShowWelcome", makes it appear only once; later
 * launches go straight to login. Auto-advance is a self-reposting runnable on handler. It starts
 * in onResume and is removed in onStop, on touch-down and in enterMain. When the finger lifts, it
 * restarts after 2 s. The runnable and the page-change listener share current, so manual swipes
 * and automatic ticks stay in step.
 */
package com.zallatia.userapp.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.base.library.file.SharedPreferenceService;
import com.zallatia.userapp.R;
import com.zallatia.userapp.adapters.ViewPagerAdapter;
import com.zallatia.userapp.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

	private ViewPager vp_face;

	/**
	 * Index of the page on screen, 0..3; written by both the runnable and onPageSelected.
	 */
	private int current = 0;

	private int sesond = 3000;// 初始播放时间的,3秒播放一次

	/**
	 * viewpager播放任务
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			// isTouching is true while a finger is down. A tick during a touch does nothing and does
			// not repost itself.
			if (!isTouching) {
				// Trace: current starts at 0, and ticks at 3 s, 6 s and 9 s move it to 1, 2 and 3.
				// The tick at 12 s sees 3 and opens LoginActivity.
				if (current < 3) {
					current++;
				} else if (current == 3) {
					Intent it = new Intent(WelcomeActivity.this, LoginActivity.class);
					startActivity(it);
					finish();
				} else {
					return;
				}
				vp_face.setCurrentItem(current);
				handler.postDelayed(run, sesond);
			}
		}
	};
	private Handler handler = new Handler();
	private boolean isTouching = false;

	private SharedPreferenceService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mService = SharedPreferenceService.getInstance(this);
		// Defaults to true, so the very first launch shows the intro. The flag is written false
		// before the layout loads, so leaving early still counts as shown.
		boolean needShow = mService.get("needShowWelcome", true);
		if (!needShow) {
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			finish();
		} else {
			mService.put("needShowWelcome", false);
			setContentView(R.layout.welcome_layout);
			initViews();
			initData();
		}

	}

	/**
	 * 进入主页面
	 */
	private void enterMain() {
		// Removing the pending tick first stops the runnable from launching LoginActivity a second
		// time.
		handler.removeCallbacks(run);
		Intent it = new Intent(WelcomeActivity.this, LoginActivity.class);
		startActivity(it);
		finish();
	}

	private List<View> initSubViews() {
		List<Integer> datas = new ArrayList<Integer>();
		datas.add(R.drawable.adpic_01);
		datas.add(R.drawable.adpic_02);
		datas.add(R.drawable.adpic_03);
		datas.add(R.drawable.adpic_04);
		List<View> all = new ArrayList<View>();
		// Four pages match the four drawables, and index 3 is the last page, matching the
		// runnable's current == 3 check.
		for (int i = 0; i < 4; i++) {
			// 拼接layout
			View view = getLayoutInflater().inflate(R.layout.welcome_item_layout, null);
			// 图片
			ImageView image = (ImageView) view.findViewById(R.id.welcome_img);
			image.setImageResource(datas.get(i));
			Button enterBtn = (Button) view.findViewById(R.id.click);
			// 跳过按钮
			Button skipBtn = (Button) view.findViewById(R.id.welcome_skip);
			// 若是末尾一张，则隐藏跳过，显示点击进入
			if (i == 3) {
				enterBtn.setVisibility(View.VISIBLE);
				skipBtn.setVisibility(View.GONE);
			} else {
				enterBtn.setVisibility(View.GONE);
				skipBtn.setVisibility(View.VISIBLE);
			}
			skipBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enterMain();
				}
			});
			enterBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enterMain();
				}
			});
			all.add(view);
		}
		return all;
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(run);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted on every resume and removed in onStop, so coming back restarts the full 3 s wait.
		handler.postDelayed(run, sesond);
	}

	/**
	 * 触摸事件，去除轮播任务
	 */
	private View.OnTouchListener touch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.vp_contains:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isTouching = true;
					if (handler != null) {
						handler.removeCallbacks(run);
					}
				} else if (event.getAction() == MotionEvent.ACTION_SCROLL) {
					isTouching = false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isTouching = false;
					if (handler != null) {
						// Resumes after 2000 ms rather than the usual sesond delay.
						handler.postDelayed(run, 2000);
					}
				}
				break;
			}
			// Returning false leaves the event to the ViewPager, so swiping still works.
			return false;
		}
	};

	@Override
	protected void initViews() {
		vp_face = (ViewPager) this.findViewById(R.id.vp_contains);
		vp_face.setOnTouchListener(touch);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
		vp_face.setAdapter(new ViewPagerAdapter(initSubViews()));
		vp_face.setCurrentItem(0);
		current = 0;
		vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps current in step with manual swipes, so the next tick advances from the
				// swiped page.
				current = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
}
