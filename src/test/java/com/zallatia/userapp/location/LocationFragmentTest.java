/*
 * Drives the location tab of the signed-in main screen. It covers the real-time marker and its
 * timed refresh, the marker's info window, history mode drawn as a walking route or as
 * per-position markers, map type and zoom, and the range checks of the history day and times. Each
 * test signs in through StubServerRule and reads overlays off the map, idling the looper for
 * replies. Before each test the default time zone and the refresh period are swapped, and they are
 * restored after it.
 */
package com.zallatia.userapp.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.zallatia.userapp.MainActivity;
import com.zallatia.userapp.R;
import com.zallatia.userapp.StubServerRule;
import com.zallatia.userapp.common.Variable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The location tab of the signed-in main screen against the server stand-in. The clock's zone is
 * set so that the tests start at noon: the tab's default range (the last hour) then lies in one
 * day. Bike 100001's positions are 5 to 180 minutes old; those 80 and 75 minutes old are the same.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFragmentTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * The newest position of bike 100001: the real-time marker sits there, and the history route
	 * starts there.
	 */
	private static final LatLng NEWEST = new LatLng(32.018006, 118.806466);
	/**
	 * The zone in force before the test, restored in restore so that other tests keep their clock.
	 */
	private TimeZone mZone;
	/**
	 * Saved because one test shortens the refresh period.
	 */
	private int mPeriod;
	private MainActivity mMain;

	@Before
	public void startAtNoon() {
		mZone = TimeZone.getDefault();
		mPeriod = Variable.REPEAR_LOAD_DATA_TIME;
		// The offset makes local time noon now: at 03:00 UTC, now mod day is 3 h, so the offset is
		// 12 − 3 = +9 h, and at 18:00 UTC it is −6 h. The offset lies within ±12 h, so it fits an
		// int in milliseconds.
		long day = 86400000L, offset = day / 2 - System.currentTimeMillis() % day; // within 12 h
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "noon"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(mZone);
		Variable.REPEAR_LOAD_DATA_TIME = mPeriod;
	}

	private BaiduMap start(String phone, String bid) throws Exception {
		mMain = server.startMain(phone, bid);
		// The map is returned so tests can read its overlays, status and info window.
		return ((MapView) mMain.findViewById(R.id.bmap_view)).getMap();
	}

	private void tap(int id) throws Exception {
		mMain.findViewById(id).performClick();
		StubServerRule.idle(500);
	}

	/**
	 * Filters the map's overlays by class, keeping the map's order, which the tests rely on for
	 * the route's end markers.
	 */
	private static <T> List<T> overlays(BaiduMap map, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Overlay o : map.getOverlays()) {
			if (type.isInstance(o)) {
				found.add(type.cast(o));
			}
		}
		return found;
	}

	private static void assertAt(LatLng expected, LatLng actual) {
		// A 1e-9 tolerance compares coordinates exactly to the six decimals used here.
		assertEquals(expected.latitude, actual.latitude, 1e-9);
		assertEquals(expected.longitude, actual.longitude, 1e-9);
	}

	/** Opens history mode and waits for the walking plan of the default range (11:00 to 12:00). */
	private void openHistory(BaiduMap map) throws Exception {
		tap(R.id.header_right_tv);
		// The plan comes with a later reply, so the wait is for the first polyline rather than a
		// fixed time.
		StubServerRule.idleUntil(() -> !overlays(map, Polyline.class).isEmpty());
	}

	private static void pickTime(int hour, int minute) throws Exception {
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServerRule.idle(500);
	}

	@Test
	public void realTimeMarkerShowsTheNewestPositionAndHidesWhenATimedFetchFails() throws Exception {
		// A 200 ms period makes the timer fetch again within the test's wait.
		Variable.REPEAR_LOAD_DATA_TIME = 200;
		BaiduMap map = start("13800000001", "100001");
		Marker marker = overlays(map, Marker.class).get(0);
		// In real-time mode the marker is the only overlay.
		assertEquals(1, map.getOverlays().size());
		assertAt(NEWEST, marker.getPosition());
		assertTrue(marker.isVisible());

		Variable.USER_BID = "100003"; // a bike with no position: the timer's next fetch fails
		// A failed timed fetch hides the marker rather than removing it.
		StubServerRule.idleUntil(() -> !marker.isVisible());
	}

	@Test
	public void userWithoutBikeIsToldSoAndGetsTheInvalidRouteDialog() throws Exception {
		// An empty bike id stands for a user with no registered bike.
		start("13800000009", "");
		assertEquals("用户未正常注册车辆信息！", ShadowToast.getTextOfLatestToast());
		// In history mode this user gets the invalid route dialog, and the time picker stays
		// hidden.
		tap(R.id.header_right_tv);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(mMain.getString(R.string.route_invalid),
				((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals(View.GONE, mMain.findViewById(R.id.map_time_picker_layout).getVisibility());
	}

	@Test
	public void tappingTheMarkerShowsTimePhoneAndAddress() throws Exception {
		BaiduMap map = start("13800000001", "100001");
		map.performMarkerClick(overlays(map, Marker.class).get(0)); // the lookup finds nothing
		StubServerRule.idle(500);
		// With no address found, no info window opens.
		assertNull(map.getInfoWindow());
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "江苏省南京市秦淮区中山南路1号");
		shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.singletonList(address));
		map.performMarkerClick(overlays(map, Marker.class).get(0));
		StubServerRule.idleUntil(() -> map.getInfoWindow() != null);
		String text = ((TextView) map.getInfoWindow().getView().findViewById(R.id.map_info_tv))
				.getText().toString();
		// Today is taken in the noon zone, so the newest fix, 5 minutes old, reads 11:5x.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(text, text.matches("定位时间：" + today + " 11:5\\d:\\d\\d\n告警号码：13800000001\n"
				+ "当前位置：江苏省南京市秦淮区中山南路1号"));
		// A tap on the map closes the info window.
		map.performMapClick(NEWEST);
		assertNull(map.getInfoWindow());
	}

	@Test
	public void historyDrawsTheLastHourAsWalkingPlanOrAsDatedCoordinates() throws Exception {
		BaiduMap map = start("13800000001", "100001");
		openHistory(map);
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.map_time_picker_layout).getVisibility());
		// The default range is the last hour, 11:00 to 12:00 under the noon zone.
		assertEquals("11:00", ((TextView) mMain.findViewById(R.id.map_time_start_tv)).getText());
		assertEquals("12:00", ((TextView) mMain.findViewById(R.id.map_time_end_tv)).getText());
		// 11 positions, 55 to 5 minutes old: 10 legs, from the newest (start) to the oldest.
		assertEquals(20, overlays(map, Polyline.class).get(0).getPoints().size());
		// The first end marker is the route's start (the newest position), the second its end (the
		// oldest).
		List<Marker> ends = overlays(map, Marker.class);
		assertAt(NEWEST, ends.get(0).getPosition());
		assertAt(new LatLng(32.034207, 118.766422), ends.get(1).getPosition());

		// The coordinate-type popup's item switches history from the route to dated markers and
		// closes the popup.
		tap(R.id.location_swith_map_coord_type_iv);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.coord_type_layout).performClick();
		assertFalse(popup.isShowing());
		// Each position: its icon and its time label.
		assertEquals(22, overlays(map, Marker.class).size());
		// The map is centred on the newest position.
		assertAt(NEWEST, map.getMapStatus().target);
	}

	@Test
	public void mapTypeSwitchesAndZoomSteps() throws Exception {
		BaiduMap map = start("13800000001", "100001");
		float zoom = map.getMapStatus().zoom;
		tap(R.id.zoom_in);
		// Each zoom button steps the zoom by exactly one level.
		assertEquals(zoom + 1, map.getMapStatus().zoom, 0f);
		tap(R.id.zoom_out);
		assertEquals(zoom, map.getMapStatus().zoom, 0f);
		tap(R.id.location_swith_map_type_iv);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The satellite item sets the map type and closes the popup.
		popup.getContentView().findViewById(R.id.map_type_satellite_layout).performClick();
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertFalse(popup.isShowing());
	}

	@Test
	public void rangeRefusesADayAfterTodayAndAStartNotBeforeItsEnd() throws Exception {
		BaiduMap map = start("13800000001", "100001");
		openHistory(map);
		TextView day = (TextView) mMain.findViewById(R.id.map_time_tv);
		String today = day.getText().toString();
		// A step forward from today brings the timeaftercur toast, and a step back leaves the
		// field on today again.
		tap(R.id.map_time_add_iv);
		assertEquals(mMain.getString(R.string.timeaftercur), ShadowToast.getTextOfLatestToast());
		tap(R.id.map_time_reduce_iv);
		assertEquals(today, day.getText().toString());

		// A day long past: its hour holds no position, so the route is cleared.
		tap(R.id.map_time_tv);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 0 is January.
		dialog.getDatePicker().updateDate(2000, 0, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServerRule.idle(500);
		assertEquals("2000-01-01", day.getText().toString());
		// The route and its end markers are all removed when the hour holds no position.
		assertTrue(map.getOverlays().isEmpty());

		tap(R.id.map_time_start_tv);
		// A start equal to the 12:00 end brings the startafterend toast, while the start field
		// shows the picked 12:00.
		pickTime(12, 0);
		assertEquals(mMain.getString(R.string.startafterend), ShadowToast.getTextOfLatestToast());
		assertEquals("12:00", ((TextView) mMain.findViewById(R.id.map_time_start_tv)).getText());
	}

	@Test
	public void routeDropsConsecutiveDuplicatesAndStartsAtTheNewestPosition() throws Exception {
		BaiduMap map = start("13800000001", "100001");
		openHistory(map);
		tap(R.id.map_time_start_tv);
		// Positions lie 5 minutes apart, so from 10:33 the oldest one in range is 85 minutes
		// before noon, at 10:35.
		pickTime(10, 33);
		// 17 positions, 85 to 5 minutes old, two of them alike in a row: 15 legs.
		StubServerRule.idleUntil(() -> overlays(map, Polyline.class).size() == 1
				&& overlays(map, Polyline.class).get(0).getPoints().size() == 30);
		List<Marker> ends = overlays(map, Marker.class);
		assertAt(NEWEST, ends.get(0).getPosition());
		// The route ends at the oldest position in the range.
		assertAt(new LatLng(32.047012, 118.761005), ends.get(1).getPosition());
	}
}
