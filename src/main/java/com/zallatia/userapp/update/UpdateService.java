/*
 * Runs an app update as a started service. onStartCommand reads the app name and download URL from
 * the intent, shows a 0% notification and starts a worker thread that streams the file to
 * download/<name>.apk. Progress and the final result are posted back through the main-looper
 * Handler, so notify and finish run on the main thread. finish runs once after every download,
 * whether it worked or not, and stops the service.
 */
package com.zallatia.userapp.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.base.library.log.Logger;
import com.zallatia.userapp.R;
import com.zallatia.userapp.common.Variable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version from the extra Key_Down_Url to download/ on the storage card,
 * showing its progress in a notification, then asks the system to install it. Variable.ISUPDATEFLAG
 * is set again once the download has ended, so the update can be asked for anew.
 */
public class UpdateService extends Service {
	/**
	 * Every notification uses this one ID, so progress, success and failure replace one another in
	 * place.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Bound to the main looper, so Runnables posted from the download thread run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private NotificationManager manager;
	private String appName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		appName = intent.getStringExtra("Key_App_Name");
		final String url = intent.getStringExtra("Key_Down_Url");
		// The path is fixed before the thread starts and is handed to both download and finish, so
		// the install intent points at the file that was written. An app name of X gives <external
		// storage>/download/X.apk.
		final File apk = new File(new File(Environment.getExternalStorageDirectory(), "download"), appName + ".apk");
		notify(getString(R.string.is_downing), 0);
		new Thread() {
			@Override
			public void run() {
				final boolean done = download(url, apk);
				handler.post(new Runnable() {
					public void run() {
						finish(done, apk);
					}
				});
			}
		}.start();
		// The system does not recreate the service after killing it, so an interrupted download is
		// not resumed.
		return START_NOT_STICKY;
	}

	private boolean download(String url, File apk) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			apk.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int count = 0;
			int shown = 0;
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				count += n;
				// Multiplying in long keeps large files from overflowing int. A missing
				// Content-Length (-1) gives 0%. For example, 3,000,000 of 6,000,000 bytes gives
				// 50.
				final int percent = length > 0 ? (int) (count * 100L / length) : 0;
				// Posts only when the whole percent rises, so there are at most about 100 progress
				// updates instead of one per 8 KB block.
				if (percent > shown) {
					shown = percent;
					handler.post(new Runnable() {
						public void run() {
							UpdateService.this.notify(getString(R.string.is_downing), percent);
						}
					});
				}
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			Logger.e("update download: " + e);
			return false;
		}
	}

	private void finish(boolean done, File apk) {
		Variable.ISUPDATEFLAG = true;
		if (done) {
			notify(getString(R.string.down_sucess), 100);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apk.toString()), "application/vnd.android.package-archive");
			startActivity(i);
		} else {
			notify(getString(R.string.down_fail), 0);
		}
		stopSelf();
	}

	private void notify(String text, int percent) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_item);
		views.setTextViewText(R.id.notificationTitle, appName + " " + text);
		views.setTextViewText(R.id.notificationKBS, percent + "%");
		// The bar's maximum is 100, so percent is used as it is.
		views.setProgressBar(R.id.notificationProgress, 100, percent, false);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContent(views)
				.build();
		manager.notify(NOTIFICATION_ID, notification);
	}
}
