package com.evletix.originalring;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evletix.originalring.activity.StartAppActivity;
import com.evletix.stub.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (mvn -Pstart test): launches the app as a phone does, prints each activity
 * that comes to the front with its visible texts and saves a PNG of each screen in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private int shot;

	@Test
	public void start() throws Exception {
		BackendServer.start();
		// a phone's storage: the data directory and a mounted SD card, both with free space
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		// first run: the guide, passed with its jump button
		Activity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();
		show(start);
		ViewPager guide = (ViewPager) start.findViewById(R.id.viewpager);
		for (int page = 1; page < guide.getAdapter().getCount(); page++) {
			guide.setCurrentItem(page);
			show(start);
		}
		start.findViewById(R.id.jump_button).performClick();
		TabActivity main = (TabActivity) follow(start);
		// the main screen offers the server's newer version
		for (int i = 0; i < 100 && Shadows.shadowOf(main).peekNextStartedActivity() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		follow(main);
		for (int i = 0; i < 4; i++) {
			show(Tabs.open(main, i));
		}
		// later runs: the splash, then on by itself
		start = Robolectric.buildActivity(StartAppActivity.class).setup().get();
		show(start);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		follow(start);
	}

	/** Brings up the activity that the given one started, as the system would. */
	private Activity follow(Activity from) throws Exception {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, next).setup().get();
		show(a);
		return a;
	}

	void show(Activity a) throws Exception {
		ShadowLooper.idleMainLooper();
		View root = a.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + a.getClass().getSimpleName() + ":" + texts);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, (++shot) + "-" + a.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   saved " + f);
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
