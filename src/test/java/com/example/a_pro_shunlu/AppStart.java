/*
 * Launches the app the way a phone would and records its first screen. It starts a ShunluServer
 * and points the app at it through the shunlu.server system property. It then resolves the
 * launcher activity declared in the manifest and brings it up with Robolectric, and lets the main
 * looper run for three seconds. After that it prints every visible, non-empty text in the view
 * tree and renders the window at 480×800 into target/start.png. The properties are set before the
 * activity is built so that code running during setup already sees them.
 */
package com.example.a_pro_shunlu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.ShunluServer;

/**
 * 启动命令（README），不是测试：在宿主 Robolectric 里启动替身服务器和应用，
 * 按清单找到启动 Activity，打印第一屏上的文字，并把截图写到 target/start.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShunluServer server = ShunluServer.start(0);
		// The URL is built from getPort() rather than from the argument passed to start, so the
		// port the server actually reports is the one the app uses.
		System.setProperty("shunlu.server", "http://127.0.0.1:" + server.getPort());
		// A location given on the command line with -Dshunlu.location is kept; only when none is
		// set does AppTestBase.LOCATION fill in.
		if (System.getProperty("shunlu.location") == null) {
			System.setProperty("shunlu.location", AppTestBase.LOCATION);
		}
		// Restricting the intent to this package makes resolveActivity match only this app's
		// launcher; the same intent is handed to buildActivity so the activity sees it as its
		// starting intent.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0);
		// The class name comes from the manifest at run time, so the cast cannot be checked;
		// Class.forName throws if that class is not on the test classpath.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class
				.forName(launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(cls, main).setup().get();
		// A fixed three seconds rather than a condition: each idle() delivers work posted to the
		// main looper (such as network replies), and the 20 ms sleep gives background threads time
		// to produce more.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + cls.getSimpleName() + " ==");
		printTexts(root);
		// Measuring and laying out with exact 480×800 specs gives the decor view the same size as
		// the bitmap, so the drawing is neither empty nor clipped.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		// The relative path resolves against the working directory; FileOutputStream throws if the
		// target directory does not exist there.
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("截图: " + file.getAbsolutePath());
		server.stop();
	}

	/**
	 * Depth-first, parent before children; returning early on a non-VISIBLE view skips its whole
	 * subtree, so text inside a GONE container is never printed.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
