/*
 * Shows one bicycle on a Baidu map in two modes: a live position, polled from the server and drawn
 * as a single marker, and a historical route, fetched for a chosen day and time range and drawn as
 * dots, a polyline or a chain of walking-route plans. Header taps switch modes, but entering
 * history first fetches the user's bicycles and goes ahead only when the matching one has status
 * "1". Server replies arrive in onResponse keyed by request constant. Walking plans arrive in
 * onGetWalkingRouteResult, and addresses for the marker's info window arrive in
 * onGetReverseGeoCodeResult. Shared flags in Variable, together with mRTPMode and requestComplete,
 * decide whether timer polls and late replies take effect.
 */
package com.zallatia.userapp.location;

import com.zallatia.userapp.common.Constant;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.base.library.log.Logger;
import com.base.library.utils.Utils;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.bean.Position;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.dialog.CustomDialog;
import com.zallatia.userapp.dialog.PickHHmmDialog;
import com.zallatia.userapp.utils.ClientUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the route-plan, map-click and geocoder listener, so this one instance receives
 * every asynchronous map result. The route search and geocoder are created and bound to it in
 * initData.
 */
public class LocationFragment extends BaseFragment implements
		OnGetRoutePlanResultListener, BaiduMap.OnMapClickListener,
		OnGetGeoCoderResultListener {

	/**
	 * Starting zoom level used when initData centres the map; the zoom buttons step the map
	 * directly and never update this field.
	 */
	private int zoom = 14;
	private BaiduMap mBaiduMap;
	private ImageView mSwitchTypeIv;
	private ImageView mSwitchRouteTypeIv;
	private ImageView mZoomIn;
	private ImageView mZoomOut;
	private MapView mMapView;
	private MapStatus mMapStatus;
	private TextView mTimeTv;
	private TextView mTimeStartTv;
	private TextView mTimeEndTv;
	private ImageView mTimeReduceIv;
	private ImageView mTimeAddIv;
	private UiSettings mUiSettings;
	private LinearLayout mTimePickerLayout;
	/**
	 * Chosen history day; getStartTime and getEndTime take its date, seconds and milliseconds from
	 * here.
	 */
	private Calendar mCalendar;
	/**
	 * Only the hour and minute of mStartTime and mEndTime are read when the request range is
	 * built.
	 */
	private Calendar mStartTime;
	private Calendar mEndTime;

	/**
	 * Keys that tell the pickers and update helpers which end of the range to change; updateTime,
	 * updateHmTime and showTimeDailog treat any value other than START_TIME as the end.
	 */
	private static final int START_TIME = 0;
	private static final int END_TIME = 1;

	private enum LocationType {
		COORD, PATH
	}

	/**
	 * History drawing style: PATH draws according to mPathDrawType, while COORD drops a dot and a
	 * time label for each point.
	 */
	private LocationType mLocationType = LocationType.PATH;

	/**
	 * Latest live fix from the server; its posdate supplies the time shown in the info window.
	 */
	private Position mRTPosition;
	/**
	 * Marker for the live position, created on the first successful fix and then moved; one-point
	 * paths and setRTPMode also assign it.
	 */
	private Marker mMarker;
	/**
	 * True in live mode and false in history mode; it starts false so that the first setRTPMode in
	 * initData takes effect.
	 */
	private boolean mRTPMode = false;

	/**
	 * Cleared by getRTP and set again when any response or error arrives; the timer skips its tick
	 * while this is false.
	 */
	protected boolean requestComplete = true;

	private Timer mTimer;
	private RefreshRunnable mRefreshRunable;
	/**
	 * False only until the first setRTPMode, so the initial entry draws no placeholder marker,
	 * while later returns to live mode draw one at the last known coordinates.
	 */
	private boolean isShowDefaultPos;
	/**
	 * Key and value stamped into the live marker's extra info, so the marker click handler can
	 * tell it apart from route markers.
	 */
	private final String MARKER_INFO = "info";
	private final String MARKER_INFO_CONTENT = "RTP";
	/**
	 * True when no reverse-geocode request is outstanding.
	 */
	private boolean isInfoWindowCompleted;

	/**
	 * Pattern for the fix time in the info window; TARGET_TIME_FORMAT labels the dots in COORD
	 * mode.
	 */
	private static final String SOURCE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String TARGET_TIME_FORMAT = "yyyy.MM.dd HH:mm";

	/**
	 * In guest mode only the views are bound: no listeners, map setup, polling or time data, so
	 * the page stays static with the guest image shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.commonLog(this);
		this.mInflater = inflater;
		mContentView = inflater.inflate(R.layout.fragment_location, null);

		initViews();
		if (!Variable.GUEST_MODE) {
			initData();
			setListener();
			// initTimeData runs after initData, so mRTPMode is already true and its getHisRoute
			// call sends no history request.
			initTimeData();
		}
		return mContentView;
	}

	/**
	 * Only looks up views and sets the static header text; it must run before initData and
	 * setListener, which use these fields.
	 */
	protected void initViews() {
		mHeaderTitleTv = (TextView) mContentView
				.findViewById(R.id.header_center_tv);
		mHeaderTitleTv.setText(getString(R.string.real_time_position));
		setDrawableLeft(mHeaderTitleTv, R.drawable.rtp_select_icon);

		mHeaderRightTv = (TextView) mContentView
				.findViewById(R.id.header_right_tv);
		mHeaderRightTv.setText(getString(R.string.historical_route));
		setDrawableLeft(mHeaderRightTv, R.drawable.his_route_icon);
		mMapView = (MapView) mContentView.findViewById(R.id.bmap_view);
		mBaiduMap = mMapView.getMap();
		mSwitchTypeIv = (ImageView) mContentView
				.findViewById(R.id.location_swith_map_type_iv);
		mSwitchRouteTypeIv = (ImageView) mContentView
				.findViewById(R.id.location_swith_map_coord_type_iv);
		mZoomIn = (ImageView) mContentView.findViewById(R.id.zoom_in);
		mZoomOut = (ImageView) mContentView.findViewById(R.id.zoom_out);
		mTimePickerLayout = (LinearLayout) mContentView
				.findViewById(R.id.map_time_picker_layout);
		mTimeReduceIv = (ImageView) mContentView
				.findViewById(R.id.map_time_reduce_iv);
		mTimeAddIv = (ImageView) mContentView.findViewById(R.id.map_time_add_iv);
		mTimeTv = (TextView) mContentView.findViewById(R.id.map_time_tv);
		mTimeStartTv = (TextView) mContentView
				.findViewById(R.id.map_time_start_tv);
		mTimeEndTv = (TextView) mContentView.findViewById(R.id.map_time_end_tv);

		if (Variable.GUEST_MODE) {
			mContentView.findViewById(R.id.tourist_mode_iv).setVisibility(
					View.VISIBLE);
		} else {
			mContentView.findViewById(R.id.tourist_mode_iv).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Opens the custom hour-minute dialog, seeded from the matching calendar or, for any other
	 * key, from the day calendar. On confirm, the chosen time replaces the whole start or end
	 * calendar and history is requested again.
	 */
	private void showTimePicker(int type) {
		PickHHmmDialog.Builder builder = new PickHHmmDialog.Builder(mContext);
		if (type == START_TIME) {
			builder.setData(mStartTime.getTime(), type);
		} else if (type == END_TIME) {
			builder.setData(mEndTime.getTime(), type);
		} else {
			builder.setData(mCalendar.getTime(), type);
		}
		builder.setPositiveButtonListener(new PickHHmmDialog.PositiveButtonListener() {

			@Override
			public void onClick(DialogInterface dialog, Calendar calendar,
					int key) {
				dialog.cancel();
				updateHmTime(calendar, key);
				getHisRoute();
			}
		});
		builder.create().show();
	}

	/**
	 * Seeded from mCalendar; the chosen date goes through mDateListener to updateDate, which also
	 * reloads history.
	 */
	private void showDateDialog() {
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dpd = new DatePickerDialog(mContext, mDateListener,
				year, month, dayOfMonth);
		dpd.show();

	}

	/**
	 * Uses the platform 24-hour TimePickerDialog; each listener writes back only the hour and
	 * minute, then reloads history.
	 */
	private void showTimeDailog(int type) {
		TimePickerDialog tpd;
		int hourOfDay, minute;
		if (type == START_TIME) {
			hourOfDay = mStartTime.get(Calendar.HOUR_OF_DAY);
			minute = mStartTime.get(Calendar.MINUTE);
			tpd = new TimePickerDialog(mContext, mStartTimeListener, hourOfDay,
					minute, true);
		} else {
			hourOfDay = mEndTime.get(Calendar.HOUR_OF_DAY);
			minute = mEndTime.get(Calendar.MINUTE);
			tpd = new TimePickerDialog(mContext, mEndTimeListener, hourOfDay,
					minute, true);
		}
		tpd.show();
	}

	private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			updateDate(year, monthOfYear, dayOfMonth);

		}
	};

	private TimePickerDialog.OnTimeSetListener mStartTimeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			updateTime(START_TIME, hourOfDay, minute);
			getHisRoute();
		}
	};
	private TimePickerDialog.OnTimeSetListener mEndTimeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			updateTime(END_TIME, hourOfDay, minute);
			getHisRoute();
		}
	};

	/**
	 * Only year, month and day change; updateDayTime(0) then relabels the day without shifting it
	 * and reloads history.
	 */
	private void updateDate(int year, int monthOfYear, int dayOfMonth) {

		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, monthOfYear);
		mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		updateDayTime(0);
	}

	/**
	 * Stores the hour and minute first, then updateTime(type) refreshes the label from the stored
	 * calendar.
	 */
	private void updateTime(int type, int hourOfDay, int minute) {

		if (type == START_TIME) {
			mStartTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mStartTime.set(Calendar.MINUTE, minute);
		} else {
			mEndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mEndTime.set(Calendar.MINUTE, minute);
		}
		updateTime(type);
	}

	/**
	 * Zero-pads both parts for the label, so 9 and 5 become "09:05" and 14 and 30 become "14:30";
	 * the same values are then written back to the calendar.
	 */
	private void updateTime(int type) {
		int hourOfDay = 0;
		int minute = 0;
		if (type == START_TIME) {
			hourOfDay = mStartTime.get(Calendar.HOUR_OF_DAY);
			minute = mStartTime.get(Calendar.MINUTE);
		} else {
			hourOfDay = mEndTime.get(Calendar.HOUR_OF_DAY);
			minute = mEndTime.get(Calendar.MINUTE);
		}
		String hourOfDayStr = "";
		if (hourOfDay < 10) {
			hourOfDayStr = "0" + hourOfDay;
		} else {
			hourOfDayStr = hourOfDay + "";
		}
		String minuteStr = "";
		if (minute < 10) {
			minuteStr = "0" + minute;
		} else {
			minuteStr = minute + "";
		}
		String time = hourOfDayStr + ":" + minuteStr;
		if (type == START_TIME) {
			if (mTimeStartTv != null) {
				mTimeStartTv.setText(time);
			}

			if (mStartTime != null) {
				mStartTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				mStartTime.set(Calendar.MINUTE, minute);
			}
		} else {
			if (mTimeEndTv != null) {
				mTimeEndTv.setText(time);
			}
			if (mEndTime != null) {
				mEndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				mEndTime.set(Calendar.MINUTE, minute);
			}

		}
	}

	/**
	 * Pauses live polling while the dialog is up; dismissing it sets RTP_REFRESH to true whatever
	 * its earlier value was.
	 */
	private void showInvalidDialog() {
		Variable.RTP_REFRESH = false;
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(getString(R.string.route_invalid));
		builder.setContent(getString(R.string.route_invalid_content));
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Variable.RTP_REFRESH = true;
			}
		});
		builder.create().show();
	}

	/**
	 * Unlike updateTime, this copies the full instant, date included, into the target calendar,
	 * while only the hour and minute reach the label. A null calendar is ignored.
	 */
	private void updateHmTime(Calendar calendar, int key) {
		if (calendar != null) {
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			String hourOfDayStr = "";
			if (hourOfDay < 10) {
				hourOfDayStr = "0" + hourOfDay;
			} else {
				hourOfDayStr = hourOfDay + "";
			}
			String minuteStr = "";
			if (minute < 10) {
				minuteStr = "0" + minute;
			} else {
				minuteStr = minute + "";
			}
			String time = hourOfDayStr + ":" + minuteStr;
			if (key == START_TIME) {
				if (mTimeStartTv != null) {
					mTimeStartTv.setText(time);
				}

				if (mStartTime != null) {
					mStartTime.setTime(calendar.getTime());
				}
			} else {
				if (mTimeEndTv != null) {
					mTimeEndTv.setText(time);
				}
				if (mEndTime != null) {
					mEndTime.setTime(calendar.getTime());
				}

			}
		}
	}

	/**
	 * The default range is the last hour: start is now minus one hour, end is now, and the day is
	 * today. Passing mStartTime to updateHmTime only formats the label and stores the same instant
	 * again.
	 */
	private void initTimeData() {
		mCalendar = Calendar.getInstance();
		mStartTime = Calendar.getInstance();
		mEndTime = Calendar.getInstance();
		mStartTime.add(Calendar.HOUR, -1);
		updateDayTime(0);
		updateHmTime(mStartTime, START_TIME);
		updateHmTime(mEndTime, END_TIME);

	}

	/**
	 * Shifts the chosen day by the given count: -1 or +1 from the arrows, or 0 to just refresh.
	 * Adding to DAY_OF_YEAR carries into month and year, so stepping back from the first of a
	 * month lands on the previous month's last day.
	 */
	private void updateDayTime(int day) {
		if (day != 0) {
			mCalendar.add(Calendar.DAY_OF_YEAR, day);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String timeStr = format.format(mCalendar.getTime());
		if (!TextUtils.isEmpty(timeStr) && mTimeTv != null) {
			mTimeTv.setText(timeStr);
		}
		getHisRoute();
	}

	/**
	 * ------------------setListener------------------
	 */
	protected void setListener() {
		// All view clicks share mAllClickListener, which dispatches on view id; the marker
		// listener reacts only to markers tagged as the live marker.
		mHeaderTitleTv.setOnClickListener(mAllClickListener);
		mHeaderRightTv.setOnClickListener(mAllClickListener);
		mSwitchTypeIv.setOnClickListener(mAllClickListener);
		mSwitchRouteTypeIv.setOnClickListener(mAllClickListener);
		mZoomIn.setOnClickListener(mAllClickListener);
		mZoomOut.setOnClickListener(mAllClickListener);
		mTimeReduceIv.setOnClickListener(mAllClickListener);
		mTimeAddIv.setOnClickListener(mAllClickListener);
		mTimeStartTv.setOnClickListener(mAllClickListener);
		mTimeEndTv.setOnClickListener(mAllClickListener);
		mTimeTv.setOnClickListener(mAllClickListener);
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// isInfoWindowCompleted allows one reverse-geocode request at a time. It is set
				// back by each result in onGetReverseGeoCodeResult.
				if (marker != null) {
					Bundle bundle = marker.getExtraInfo();
					if (bundle != null) {
						String info = bundle.getString(MARKER_INFO);
						if (!TextUtils.isEmpty(info)) {
							if (TextUtils.equals(info, MARKER_INFO_CONTENT)) {
								LatLng point = marker.getPosition();
								if (isInfoWindowCompleted) {
									isInfoWindowCompleted = false;
									mPosSearch
											.reverseGeoCode(new ReverseGeoCodeOption()
													.location(point));
								}
							}
						}
					}
				}
				return false;
			}
		});

	}

	/**
	 * ------------------onClick------------------
	 */
	private View.OnClickListener mAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != null) {
				switch (v.getId()) {
				case R.id.zoom_in:
					updateZoom(Zoom.ZOOMIN);
					break;
				case R.id.zoom_out:
					updateZoom(Zoom.ZOOMOUT);
					break;
				case R.id.location_swith_map_type_iv:
					showSwitchMapType();
					break;
				case R.id.location_swith_map_coord_type_iv:
					showSwitchLocationType();
					break;
				case R.id.map_time_reduce_iv:
					updateDayTime(-1);
					break;
				case R.id.map_time_tv:
					showDateDialog();
					break;
				case R.id.map_time_add_iv:
					updateDayTime(1);
					break;
				case R.id.map_time_start_tv:
					showTimeDailog(START_TIME);
					break;
				case R.id.map_time_end_tv:
					showTimeDailog(END_TIME);
					break;
				// Switches straight back to live mode with no server check.
				case R.id.header_center_tv:
					setRTPMode();
					break;
				case R.id.header_right_tv:
					// This header does not switch modes itself: it fetches the user's bicycles
					// first, and onResponse calls setHisRouteMode only when the matching bicycle
					// is active.
					getEbicycleInfo();
					break;
				}
		}
	}
	};

	/**
	 * Steps the map one zoom level through the SDK; a null argument does nothing.
	 */
	private void updateZoom(Zoom zoom) {
		if (zoom != null) {
			MapStatusUpdate update;
			if (zoom == Zoom.ZOOMIN) {
				update = MapStatusUpdateFactory.zoomIn();
			} else {
				update = MapStatusUpdateFactory.zoomOut();
			}
			mBaiduMap.setMapStatus(update);
		}
	}

	private enum Zoom {
		ZOOMIN, ZOOMOUT
	}

	/**
	 * Full-screen focusable popup: tapping its background closes it and the icons mark the current
	 * map type. Tapping the type already in use leaves the popup open, because each handler acts
	 * only on a change.
	 */
	private void showSwitchMapType() {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.location_map_type_pop_layout, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		RelativeLayout layout = (RelativeLayout) contentView
				.findViewById(R.id.location_map_type_layout);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		LinearLayout normal = (LinearLayout) contentView
				.findViewById(R.id.map_type_normal_layout);
		LinearLayout satellite = (LinearLayout) contentView
				.findViewById(R.id.map_type_satellite_layout);
		ImageView normalIv = (ImageView) contentView
				.findViewById(R.id.map_type_normal_iv);
		ImageView satelliteIv = (ImageView) contentView
				.findViewById(R.id.map_type_satellite_iv);
		int mapType = mBaiduMap.getMapType();
		if (mapType == BaiduMap.MAP_TYPE_NORMAL) {
			normalIv.setImageResource(R.drawable.map_normal_selcet);
			satelliteIv.setImageResource(R.drawable.map_satellite);
		} else {
			normalIv.setImageResource(R.drawable.map_normal);
			satelliteIv.setImageResource(R.drawable.map_satellite_select);
		}
		normal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_SATELLITE) {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
					popupWindow.dismiss();
				}
			}
		});
		satellite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
					popupWindow.dismiss();
				}
			}
		});

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("PopTouch", "onTouch : ");
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		popupWindow
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pop_bg));

		popupWindow.showAtLocation(mContentView, Gravity.CENTER, 0, 0);

	}

	/**
	 * Same popup pattern as showSwitchMapType, here for the history drawing style; a change
	 * redraws the already fetched mRouteList through updateRoute without a new request.
	 */
	private void showSwitchLocationType() {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.location_coord_type_pop_layout, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		RelativeLayout layout = (RelativeLayout) contentView
				.findViewById(R.id.location_coord_type_layout);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		LinearLayout coord = (LinearLayout) contentView
				.findViewById(R.id.coord_type_layout);
		LinearLayout path = (LinearLayout) contentView
				.findViewById(R.id.path_type_layout);
		if (mLocationType == LocationType.COORD) {
			coord.setBackgroundResource(R.drawable.coord_position_select_bg);
			path.setBackgroundResource(R.drawable.coord_position_bg);
		} else {
			coord.setBackgroundResource(R.drawable.coord_position_bg);
			path.setBackgroundResource(R.drawable.coord_position_select_bg);
		}
		coord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLocationType == LocationType.PATH) {
					mLocationType = LocationType.COORD;
					popupWindow.dismiss();
					updateRoute();
				}
			}
		});
		path.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLocationType == LocationType.COORD) {
					mLocationType = LocationType.PATH;
					popupWindow.dismiss();
					updateRoute();
				}
			}
		});

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("PopTouch", "onTouch : ");
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		popupWindow
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pop_bg));

		popupWindow.showAtLocation(mContentView, Gravity.CENTER, 0, 0);

	}

	/**
	 * PLAN chains walking-route searches between neighbouring points; LINE joins the points with a
	 * straight polyline.
	 */
	private enum PathDrawType {
		PLAN, LINE
	};

	/**
	 * Last successfully planned leg, drawn at the end if the final leg fails.
	 */
	private WalkingRouteLine mWalingRouteLine;
	/**
	 * Steps of all successful legs so far, in order; each new leg's steps are appended to them.
	 */
	private List<WalkingRouteLine.WalkingStep> mLastWalkingStepList;

	/**
	 * Clears all overlays before redrawing, so both drawing styles start from an empty map.
	 */
	private void updateRoute() {
		mBaiduMap.clear();
		if (mLocationType == LocationType.COORD) {
			updateRouteCoord();
		} else {
			updateRoutePath();
		}
	}

	/**
	 * History points from the last response, sorted newest first by routeDataSort; updateRoutePath
	 * also rewrites the list in place with repeated neighbours removed.
	 */
	private List<Position> mRouteList;

	/**
	 * Sorts descending by posdate, so posdates 100, 300, 200 become 300, 200, 100. Index 0 is then
	 * the newest fix, and paths run from the latest point backwards.
	 */
	private void routeDataSort() {
		if (mRouteList != null && mRouteList.size() != 0) {
			Collections.sort(mRouteList, new Comparator<Position>() {

				@Override
				public int compare(Position lhs, Position rhs) {
					long l, r;
					l = lhs.getPosdate();
					r = rhs.getPosdate();
					return l < r ? 1 : (l == r ? 0 : -1);
				}
			});
		}
	}

	/**
	 * Adds two markers per point: a dot, and a label view with the time that is anchored at its
	 * bottom-left corner so it sits above and to the right of the dot. The 40-pixel left margin
	 * keeps the label clear of the dot, and the map centres on the first, newest point.
	 */
	private void updateRouteCoord() {
		if (mRouteList == null || mRouteList.size() == 0) {
			return;
		}
		for (int i = 0; i < mRouteList.size(); i++) {
			Position position = mRouteList.get(i);
			LatLng pt = new LatLng(position.getLat(), position.getLon());
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.coord_position);
			OverlayOptions option = new MarkerOptions().position(pt).icon(
					bitmap);
			mBaiduMap.addOverlay(option);
			if (i == 0) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(pt));
			}

			String date = Utils.parseTimeFormat(position.getPosdate(),
					TARGET_TIME_FORMAT);
			// A point whose formatted time is empty gets a dot but no label.
			if (!TextUtils.isEmpty(date)) {
				TextView location = new TextView(mContext);
				LinearLayout ll = new LinearLayout(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(40, 0, 0, 0);
				ll.addView(location, params);
				location.setPadding(25, 5, 10, 5);
				location.setText(date);
				location.setTextSize(12f);
				location.setTextColor(Color.WHITE);
				location.setGravity(Gravity.CENTER);
				location.setBackgroundResource(R.drawable.anchor_date_bg);
				bitmap = BitmapDescriptorFactory.fromView(ll);
				option = new MarkerOptions().position(pt).icon(bitmap)
						.anchor(0f, 1f);
				mBaiduMap.addOverlay(option);
			}

		}
	}

	/**
	 * Removes repeated neighbouring coordinates, then either plans walking legs or draws a
	 * polyline, depending on mPathDrawType.
	 */
	private void updateRoutePath() {
		if (mRouteList == null || mRouteList.size() == 0) {
			return;
		}
		Logger.d("获取到线路点数：" + mRouteList.size());
		// Keeps a point only when it differs from the last kept one, comparing exact double bits;
		// the first point is kept up front and skipped in the loop because it equals itself. For
		// example, A, A, B, A becomes A, B, A, since only neighbours are compared.
		List<Position> cache = new ArrayList<Position>();
		Position pos = mRouteList.get(0);
		cache.add(pos);
		for (Position position : mRouteList) {
			if (Double.doubleToLongBits(position.getLat()) == Double
					.doubleToLongBits(pos.getLat())
					&& Double.doubleToLongBits(position.getLon()) == Double
							.doubleToLongBits(pos.getLon())) {
				continue;
			}
			pos = position;
			cache.add(position);
		}
		// Replaced in place so that startSearchRoute, which indexes mRouteList, sees the reduced
		// points.
		mRouteList.clear();
		mRouteList.addAll(cache);

		if (mPathDrawType == PathDrawType.PLAN) {
			// Resets the chain state left by any earlier plan before a new one starts.
			mPlanningTime = 0;
			Logger.d("线路点数：" + mRouteList.size());
			// One walking leg per neighbouring pair: 4 points give 3 legs, and 1 point gives 0.
			mRouteLines = mRouteList.size() - 1;
			if (mLastWalkingStepList != null) {
				mLastWalkingStepList.clear();
			}
			if (mWalingRouteLine != null) {
				mWalingRouteLine = null;
			}
			if (mStartNode != null) {
				mStartNode = null;
			}
			Position position = mRouteList.get(0);
			LatLng pt = new LatLng(position.getLat(), position.getLon());

			// A single point cannot be planned, so only a start icon marks it.
			if (mRouteLines == 0) {
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_st);
				OverlayOptions option = new MarkerOptions().position(pt).icon(
						bitmap);
				mMarker = (Marker) mBaiduMap.addOverlay(option);
				return;
			}
			// Legs are planned one at a time: leg 1 starts here, from point 0 to point 1, and
			// onGetWalkingRouteResult requests each next leg until mPlanningTime reaches
			// mRouteLines.
			startLoading();
			mStartPt = pt;
			mPlanningTime = 1;
			startSearchRoute(mPlanningTime);
		} else {
			// Draws a straight polyline through the points in sorted order, 10 wide and blue, and
			// centres the map on the newest point.
			List<LatLng> points = new ArrayList<LatLng>();
			for (Position position : mRouteList) {
				points.add(new LatLng(position.getLat(), position.getLon()));
			}

			if (points == null || points.size() == 0) {
				return;
			}
			OverlayOptions ooPolyline = new PolylineOptions().width(10)
					.color(Color.BLUE).points(points);
			mBaiduMap.addOverlay(ooPolyline);
			Position pos1 = mRouteList.get(0);
			LatLng loc = new LatLng(pos1.getLat(), pos1.getLon());
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(loc));
		}

	}

	/**
	 * ------------------initData------------------
	 */
	protected void initData() {
		// Resets the flags that gate polling and the info window, so the first live request and
		// the first marker tap can go ahead.
		requestComplete = true;
		isShowDefaultPos = false;
		isInfoWindowCompleted = true;
		mRTPosition = new Position();
		mRouteList = new ArrayList<Position>();
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(false);
		// Hides the map view's second child when it is an image or zoom control; the built-in zoom
		// and scale controls are turned off too, because the layout has its own zoom buttons.
		View child = mMapView.getChildAt(1);
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		MapStatus ms = new MapStatus.Builder().overlook(-30).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		mBaiduMap.animateMapStatus(u, 1000);
		// Centres on the last known coordinates held in Variable, which onResponse updates on each
		// moved fix; the same point seeds mStartPt.
		LatLng cenpt = new LatLng(Variable.LATITUDE, Variable.LONGITUDE);

		mStartPt = cenpt;
		mMapStatus = new MapStatus.Builder().target(cenpt).zoom(zoom).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
		mBaiduMap.setOnMapClickListener(this);
		// Enters live mode before any request, so mRTPMode is true when the first response
		// arrives; isShowDefaultPos is still false here, so no placeholder marker is drawn.
		setRTPMode();

		// The route search and geocoder must exist before any history response or marker tap uses
		// them.
		mRouteSearch = RoutePlanSearch.newInstance();
		mRouteSearch.setOnGetRoutePlanResultListener(this);
		mPosSearch = GeoCoder.newInstance();
		mPosSearch.setOnGetGeoCodeResultListener(this);

		// The first fix shows the loading indicator; the timer's later polls do not.
		getRTP(true);
		refreshRepeat();
	}

	/**
	 * Runs only when leaving live mode: it clears the map, shows the date and time controls and
	 * the drawing-style switch, then fetches history for the current range.
	 */
	private void setHisRouteMode() {
		if (mRTPMode) {
			mRTPMode = false;
			mBaiduMap.clear();
			mTimePickerLayout.setVisibility(View.VISIBLE);
			setDrawableLeft(mHeaderTitleTv, R.drawable.rtp_icon);
			setDrawableLeft(mHeaderRightTv, R.drawable.his_route_select_icon);
			mSwitchRouteTypeIv.setVisibility(View.VISIBLE);
			getHisRoute();
		}
	}

	/**
	 * Runs only when leaving history mode. The placeholder marker, when drawn, is tagged like the
	 * live one, so tapping it opens the address window, and the next moved fix repositions it.
	 */
	private void setRTPMode() {
		if (!mRTPMode) {
			mRTPMode = true;
			mBaiduMap.clear();
			if (isShowDefaultPos) {
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_anchor);
				LatLng pt = new LatLng(Variable.LATITUDE, Variable.LONGITUDE);
				OverlayOptions option = new MarkerOptions().position(pt).icon(
						bitmap);
				mMarker = (Marker) mBaiduMap.addOverlay(option);
				Bundle bundle = new Bundle();
				bundle.putSerializable(MARKER_INFO, MARKER_INFO_CONTENT);
				mMarker.setExtraInfo(bundle);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(pt));
			}
			isShowDefaultPos = true;
			mTimePickerLayout.setVisibility(View.GONE);
			setDrawableLeft(mHeaderTitleTv, R.drawable.rtp_select_icon);
			setDrawableLeft(mHeaderRightTv, R.drawable.his_route_icon);
			mSwitchRouteTypeIv.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Runs on the Timer's own thread, not the UI thread. It polls only when refreshing is enabled,
	 * the page is in live mode and no earlier live request is pending.
	 */
	private class RefreshRunnable extends TimerTask {
		public void run() {
			// 刷新实时定位信息
			if (Variable.RTP_REFRESH && mRTPMode && requestComplete) {
				getRTP(false);
			}
		}
	}

	/**
	 * Schedules a new task on each call, using the same value as both first delay and period;
	 * nothing is scheduled unless REPEAT_LOAD_RTP_DATA is set.
	 */
	private void refreshRepeat() {
		if (Variable.REPEAT_LOAD_RTP_DATA) {
			if (mTimer == null) {
				mTimer = new Timer();
			}
			mRefreshRunable = new RefreshRunnable();
			mTimer.schedule(mRefreshRunable, Variable.REPEAR_LOAD_DATA_TIME,
					Variable.REPEAR_LOAD_DATA_TIME);
		}
	}

	/**
	 * With no bicycle id, no request is made; the toast goes through mHandler because this method
	 * can run on the timer thread.
	 */
	private void getRTP(boolean showLoading) {
		requestComplete = false;
		if (!TextUtils.isEmpty(Variable.USER_BID)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("bid", Variable.USER_BID);
			if (showLoading) {
				request("getRTPosition", params, Constant.RTP_REQEUST);
			} else {
				requestWithoutLoading("getRTPosition", params, Constant.RTP_REQEUST);
			}

		} else {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * With no user phone nothing happens, and the mode stays as it was.
	 */
	private void getEbicycleInfo() {
		if (!TextUtils.isEmpty(Variable.USER_PHONE)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginId", Variable.USER_PHONE);
			request("getEbicycleInfo", params, Constant.EBICYCLE_INFO_REQEUST);
		}
	}

	/**
	 * Requests positions only in history mode, and only when the chosen day is not after now and
	 * start comes before end; both ends are sent as epoch milliseconds. For example, start 09:30
	 * and end 08:00 give a start-after-end toast and no request, and equal times are rejected too
	 * because before() is strict.
	 */
	private void getHisRoute() {
		if (!TextUtils.isEmpty(Variable.USER_BID)) {
			if (!mRTPMode) {
				if (mCalendar == null) {
					mCalendar = Calendar.getInstance();
				}
				if (mCalendar.after(Calendar.getInstance())) {
					ClientUtils.showToast(mContext, R.string.timeaftercur);
					return;
				}
				Calendar start = getStartTime();
				Calendar end = getEndTime();
				if (start.before(end)) {
					// Removes the previous walking overlay before new data arrives.
					if (mRouteOverlay != null) {
						mRouteOverlay.removeFromMap();
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("bid", Variable.USER_BID);
					params.put("startTime", String.valueOf(start
							.getTimeInMillis()));
					params.put("endTime", String.valueOf(end.getTimeInMillis()));
					request("getHistoryPositions", params, Constant.HISTORY_POSITIONS_REQEUST);
				} else {
					ClientUtils.showToast(mContext, R.string.startafterend);
				}
			}
		} else {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Builds a fresh calendar from the chosen day with the start hour and minute; seconds and
	 * milliseconds stay those of mCalendar, so start and end differ only in hour and minute. Falls
	 * back to now when no day is set.
	 */
	private Calendar getStartTime() {
		Calendar instance;
		if (mCalendar != null) {
			instance = Calendar.getInstance();
			instance.setTime(mCalendar.getTime());
			if (mStartTime != null) {
				instance.set(Calendar.HOUR_OF_DAY,
						mStartTime.get(Calendar.HOUR_OF_DAY));
				instance.set(Calendar.MINUTE, mStartTime.get(Calendar.MINUTE));
			}
		} else {
			instance = Calendar.getInstance();
		}
		return instance;
	}

	/**
	 * Same as getStartTime, but uses the end hour and minute.
	 */
	private Calendar getEndTime() {
		Calendar instance;
		if (mCalendar != null) {
			instance = Calendar.getInstance();
			instance.setTime(mCalendar.getTime());
			if (mEndTime != null) {
				instance.set(Calendar.HOUR_OF_DAY,
						mEndTime.get(Calendar.HOUR_OF_DAY));
				instance.set(Calendar.MINUTE, mEndTime.get(Calendar.MINUTE));
			}
		} else {
			instance = Calendar.getInstance();
		}
		return instance;
	}

	/**
	 * ------------------回调------------------
	 */

	@Override
	public void onResponse(int key, JSONObject response) {
		// Each branch handles one request key; requestComplete is set again after the switch
		// whatever the outcome, which frees the live-polling timer.
		super.onResponse(key, response);
		Logger.d("LocationFragment onResponse key:" + key);
		Logger.i(response.toString());
		switch (key) {
		case Constant.RTP_REQEUST:// 获取实时定位信息
			// Late live replies are ignored once the user has left live mode or refreshing is
			// paused.
			if (!mRTPMode || !Variable.RTP_REFRESH) {
				break;
			}
			if (ClientUtils.isSuccessful(response)) {
				try {
					double lon = response.getDouble("lon");
					double lat = response.getDouble("lat");
					mRTPosition.setLat(lat);
					mRTPosition.setLon(lon);
					mRTPosition.setGpsflag(ClientUtils
							.getIntFromJsonObject(response, "gpsFlag"));
					mRTPosition.setPosdate(ClientUtils.getLongFromJsonObject(
							response, "posdate"));
					// The map changes only when the fix differs exactly from the last known global
					// coordinates or no marker exists yet; an unchanged fix leaves any open info
					// window shown.
					if (Variable.LONGITUDE != lon
							|| Variable.LATITUDE != lat
							|| mMarker == null) {
						if (mMarker == null) {
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.icon_anchor);
							LatLng pt = new LatLng(lat, lon);
							OverlayOptions option = new MarkerOptions().position(
									pt).icon(bitmap);
							mMarker = (Marker) mBaiduMap.addOverlay(option);
							Bundle bundle = new Bundle();
							bundle.putSerializable(MARKER_INFO, MARKER_INFO_CONTENT);
							mMarker.setExtraInfo(bundle);
							mBaiduMap.setMapStatus(MapStatusUpdateFactory
									.newLatLng(pt));
						} else {
							try{
								if (!mMarker.isVisible()) {
									mMarker.setVisible(true);
								}
								LatLng loc = new LatLng(lat, lon);
								mMarker.setPosition(loc);
								mBaiduMap.setMapStatus(MapStatusUpdateFactory
										.newLatLng(loc));
							}catch(Exception e){
								e.printStackTrace();
							}
							
						}
						// Storing the fix globally turns the next identical fix into a no-op and
						// gives initData and setRTPMode a starting point.
						Variable.LONGITUDE = lon;
						Variable.LATITUDE = lat;
						mBaiduMap.hideInfoWindow();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A failed reply hides the marker rather than removing it, so a later success
				// shows and moves the same marker.
				if (mMarker != null && mMarker.isVisible()) {
					try{
						mMarker.setVisible(false);
					}catch(Exception e){
						e.printStackTrace();
					}					
				}
			}
			break;
		case Constant.HISTORY_POSITIONS_REQEUST:// 获取历史定位信息
			// History replies that arrive after a return to live mode are dropped.
			if (mRTPMode) {
				break;
			}
			// Old points are cleared even on failure, so a failed or empty reply leaves a cleared
			// map with nothing drawn.
			mRouteList.clear();
			if (ClientUtils.isSuccessful(response)) {
				try {
					JSONArray list = response.getJSONArray("positions");
					if (list != null && list.length() != 0) {
						for (int i = 0; i < list.length(); i++) {
							JSONObject pos = list.getJSONObject(i);
							Position bean = new Position();
							if (pos != null) {
								bean.setGpsflag(ClientUtils.getIntFromJsonObject(
										pos, "gpsflag"));
								bean.setLat(pos.getDouble("lat"));
								bean.setLon(pos.getDouble("lon"));
								bean.setPosdate(ClientUtils.getLongFromJsonObject(
										pos, "posdate"));
								mRouteList.add(bean);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Sorted before drawing so that index 0 is the newest point in every drawing style.
			routeDataSort();
			updateRoute();
			break;
		case Constant.EBICYCLE_INFO_REQEUST:// 获取当前骑手的电动车信息
			if (ClientUtils.isSuccessful(response)) {
				try {
					// An empty list shows the invalid dialog. Otherwise the entry whose bid equals
					// USER_BID decides: status "1" enters history mode and anything else shows the
					// dialog. When no entry matches, nothing happens.
					JSONArray list = response.getJSONArray("bicycleLists");
					if (list == null || list.length() == 0) {
						showInvalidDialog();
						break;
					}
					for (int i = 0; i < list.length(); i++) {
						JSONObject bicycle = list.getJSONObject(i);
						if (bicycle != null) {
							String bid = ClientUtils.getStringFromJsonObject(
									bicycle, "bid");
							if (TextUtils.equals(bid, Variable.USER_BID)) {
								String status = ClientUtils
										.getStringFromJsonObject(bicycle,
												"status");
								if (TextUtils.equals("1", status)) {
									setHisRouteMode();
								} else {
									showInvalidDialog();
								}
								// Stops the search at the first matching bicycle.
								break;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showInvalidDialog();
				}
			} else {
				showInvalidDialog();
			}
			break;
		}
		requestComplete = true;
	}

	@Override
	public void onErrorResponse(int key, VolleyError error) {
		// An error from any request kind also frees the polling timer.
		super.onErrorResponse(key, error);
		requestComplete = true;
	}

	@Override
	public void onResume() {
		// Map view lifecycle calls are forwarded to the SDK, and polling is allowed again only
		// while the page is visible.
		mMapView.onResume();
		super.onResume();
		Variable.RTP_REFRESH = true;
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		// Polling pauses whenever the page leaves the foreground.
		Variable.RTP_REFRESH = false;
		super.onPause();
	}

	@Override
	public void onStop() {
		// Stopping also keeps polling off.
		super.onStop();
		Variable.RTP_REFRESH = false;
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		// The timer is this page's: a page that is gone polls no more.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Plans the leg that ends at mRouteList[which], starting from mStartPt; if which is past the
	 * end of the list, mEndPt keeps its earlier value.
	 */
	private void startSearchRoute(int which) {
		if (mRouteList.size() > which) {
			Position position = mRouteList.get(which);
			mEndPt = new LatLng(position.getLat(), position.getLon());
		}
		PlanNode stNode = PlanNode.withLocation(mStartPt);
		PlanNode enNode = PlanNode.withLocation(mEndPt);
		Logger.d("规划 " + mPlanningTime);
		mRouteSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode)
				.to(enNode));
	}

	/**
	 * This code never reassigns it, so path mode always plans walking legs.
	 */
	private PathDrawType mPathDrawType = PathDrawType.PLAN;

	private RoutePlanSearch mRouteSearch = null;
	private LatLng mStartPt;
	private LatLng mEndPt;
	/**
	 * Starting node of the first successful leg; it is copied onto the final drawn line so the
	 * start icon sits at the beginning of the whole chain.
	 */
	private RouteNode mStartNode;
	/**
	 * mPlanningTime is the 1-based index of the leg being planned, and mRouteLines is the number
	 * of legs; together they drive the chain in onGetWalkingRouteResult.
	 */
	private int mPlanningTime = 0;
	private int mRouteLines = 1;
	/**
	 * Overlay from the most recent successful leg; getHisRoute removes it before a new request.
	 */
	private WalkingRouteOverlay mRouteOverlay;

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		Logger.d("规划完成");
		// An ambiguous result ends the chain here: no further leg is requested, nothing is drawn
		// and loading stops.
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			stopLoading();
			return;
		}
		// On success, the leg's end becomes the next leg's start; on failure mStartPt stays, so
		// the next leg runs from the last point reached. For points P0 to P3 where leg P1 to P2
		// fails, the legs planned are P0 to P1, P1 to P2 (which fails), then P1 to P3.
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			mStartPt = mEndPt;
			// Each success clears the map and builds a fresh overlay; only the line of the final
			// step is added to the map.
			mBaiduMap.clear();
			mRouteOverlay = new MyWalkingRouteOverlay(mBaiduMap);
			WalkingRouteLine routeLine = result.getRouteLines().get(0);
			List<WalkingRouteLine.WalkingStep> list = routeLine.getAllStep();
			// Joins the earlier steps with this leg's steps and writes the result back into
			// mLastWalkingStepList and into the step list obtained from routeLine, which is the
			// line later handed to the overlay.
			List<WalkingRouteLine.WalkingStep> joinedSteps = new ArrayList<WalkingRouteLine.WalkingStep>();
			if (mLastWalkingStepList != null) {
				joinedSteps.addAll(mLastWalkingStepList);
			} else {
				mLastWalkingStepList = new ArrayList<WalkingRouteLine.WalkingStep>();
			}
			joinedSteps.addAll(list);
			mLastWalkingStepList.clear();
			mLastWalkingStepList.addAll(joinedSteps);
			list.clear();
			list.addAll(joinedSteps);
			mWalingRouteLine = routeLine;
			Logger.d("mPlanningTime:" + mPlanningTime + " mRouteLines:"
					+ mRouteLines);
			if (mStartNode == null) {
				mStartNode = routeLine.getStarting();
			}
			// If more legs remain, the next one is requested; otherwise loading stops and the
			// route is drawn.
			if (mPlanningTime < mRouteLines) {
				mPlanningTime++;
				startSearchRoute(mPlanningTime);
			} else {
				stopLoading();
				// 显示最后规划结果
				Logger.d("画路线");
				if (mStartNode != null) {
					// The final line's start node is overwritten with the first leg's start, so
					// the start icon marks the beginning of the whole route.
					RouteNode start = routeLine.getStarting();
					start.setLocation(mStartNode.getLocation());
					start.setUid(mStartNode.getUid());
					start.setTitle(mStartNode.getTitle());
					mRouteOverlay.setData(routeLine);
					mRouteOverlay.addToMap();
					mRouteOverlay.zoomToSpan();
				} else {
					ClientUtils.showToast(mContext, "历史位置未能成功规划线路");
				}
			}
		} else {
			Logger.d("未规划到线路");
			// A failed leg still advances the chain. At the end, the last successful line is
			// drawn, and if no leg succeeded a toast reports that no route could be planned.
			if (mPlanningTime < mRouteLines) {
				mPlanningTime++;
				startSearchRoute(mPlanningTime);
			} else {
				stopLoading();
				// 显示最后规划结果
				Logger.d("画路线");
				if (mWalingRouteLine == null || mStartNode == null) {
					ClientUtils.showToast(mContext, "历史位置未能成功规划线路");
					return;
				}
				RouteNode start = mWalingRouteLine.getStarting();
				start.setLocation(mStartNode.getLocation());
				start.setUid(mStartNode.getUid());
				start.setTitle(mStartNode.getTitle());
				mRouteOverlay.setData(mWalingRouteLine);
				mRouteOverlay.addToMap();
				mRouteOverlay.zoomToSpan();
			}
		}
	}

	/**
	 * Swaps the SDK's default start and end icons for the app's own.
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}

	}

	/**
	 * Any tap on the empty map closes the address window.
	 */
	@Override
	public void onMapClick(LatLng point) {
		if (mBaiduMap != null) {
			mBaiduMap.hideInfoWindow();
		}
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	private GeoCoder mPosSearch = null;

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	/**
	 * Builds the address window only when the lookup succeeded and the page is still in live mode
	 * with a marker. The window shows the last fix time, the user's phone and the resolved address
	 * at a y offset of -130 from the marker, and it closes when tapped.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result != null
				&& result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (mRTPMode) {
				if (mMarker != null) {
					View view = mInflater.inflate(
							R.layout.map_info_window_layout, null);
					TextView content = (TextView) view
							.findViewById(R.id.map_info_tv);
					StringBuilder sb = new StringBuilder();
					String time = Utils.parseTimeFormat(
							mRTPosition.getPosdate(), SOURCE_TIME_FORMAT);
					// An empty fix time is shown as the placeholder text instead.
					if (ClientUtils.isEmpty(time)) {
						time = "未知";
					}
					sb.append("定位时间：" + time + "\n").append(
							"告警号码：" + Variable.USER_PHONE + "\n").append(
							"当前位置：" + result.getAddress());
					content.setText(sb.toString());
					// 生成一个InfoWindow
					LatLng ll = mMarker.getPosition();
					InfoWindow infoWindow = new InfoWindow(view, ll, -130);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mBaiduMap.hideInfoWindow();
						}
					});
					mBaiduMap.showInfoWindow(infoWindow);
				}
			}
		}
		isInfoWindowCompleted = true;
	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that created the fragment; message 0, sent when USER_BID is empty, shows the
	 * unregistered-vehicle toast there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "用户未正常注册车辆信息！", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};

}
