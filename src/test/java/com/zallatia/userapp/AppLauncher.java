/*
 * A Robolectric test that starts the app at WelcomeActivity and follows the activities it starts
 * over 30 simulated seconds. Each loop moves the main looper on by one second and takes the
 * current activity's next started intent. If there is one, it pauses and stops the current
 * activity, destroys it if it is finishing, and builds the next activity from the intent. save
 * lays out the decor view at the screen size, draws it to a PNG and writes the text of each shown
 * TextView, numbering the files in launch order.
 */
package com.zallatia.userapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallatia.userapp.login.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the host's part only. Android (Robolectric here) creates the
 * manifest's launcher activity and each activity it starts; what each screen shows is saved
 * under target/screens as a PNG and its visible text. The server stand-in runs in process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

	@Rule
	public StubServerRule server = new StubServerRule();

	private final File mDir = new File("target/screens");
	private int mScreens;

	@Test
	public void start() throws Exception {
		mDir.mkdirs();
		// setup takes the activity through create, start, resume and visible.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Activity activity = controller.get();
		save(activity);
		// Run the app for a while; follow every activity it starts, as Android would.
		for (int second = 0; second < 30; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			StubServerRule.idleUntil(() -> true);
			// getNextStartedActivity removes the intent it returns, so each start is followed only
			// once.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				// The activity that started it goes to the background, or away when it finished.
				controller.pause().stop();
				if (activity.isFinishing()) {
					controller.destroy();
				}
				// Built from the intent, so the new activity receives its extras.
				controller = Robolectric.buildActivity(type, next).setup();
				activity = controller.get();
				StubServerRule.idleUntil(() -> true);
				save(activity);
			}
		}
		// Saves the final state after the 30 seconds, even when it is the same activity as the
		// last file.
		save(activity);
	}

	private void save(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Measures and lays out the view at the full display size before drawing, so the bitmap
		// gets a width and a height.
		root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// For example, a third screen that is a LoginActivity is saved as 03-LoginActivity.
		String name = String.format("%02d-%s", ++mScreens, activity.getClass().getSimpleName());
		FileOutputStream png = new FileOutputStream(new File(mDir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		Writer text = new OutputStreamWriter(new FileOutputStream(new File(mDir, name + ".txt")), "UTF-8");
		writeText(root, text);
		text.close();
		System.out.println("screen " + name);
	}

	private static void writeText(View view, Writer out) throws Exception {
		// isShown also checks the ancestors, so hidden views and their whole subtrees are skipped.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are not written. Lines come out in depth-first view order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.write(((TextView) view).getText() + "\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				writeText(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
