/*
 * Shared base for the app's Robolectric tests. Each test class gets one ShunluServer, started in
 * @BeforeClass and stopped in @AfterClass, and the shunlu.server and shunlu.location properties
 * point the app at that server and location. Tests drive real widgets through type and click. They
 * then pump the main looper with waitUntil or idleFor, because replies are delivered there. The
 * lower helpers talk to the server directly over HTTP only to set up preconditions such as
 * registered users and login cookies; useCookie then hands a cookie to the app. Subclasses may
 * change the system properties but must restore them, since every later test reads the same
 * values.
 */
package com.example.a_pro_shunlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.example.util.UserInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ShunluServer;

/**
 * 测试基类：每个测试类启动一个替身服务器，shunlu.server 指向它，shunlu.location 给出定位；
 * 应用像在手机上一样由 Robolectric 启动，测试输入真实的控件、点击真实的按钮。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Comma-separated coordinates and address parts; DiscoverJobsTest expects the publish window
	 * to show 广东深圳南山科技园路1号 and the server to store lat 22.54 and long 113.95 from this value.
	 */
	protected static final String LOCATION = "22.54,113.95,广东省,深圳市,南山区,科技园路,1号";
	protected static ShunluServer server;
	protected static String serverUrl;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ShunluServer.start(0);
		serverUrl = "http://127.0.0.1:" + server.getPort();
		System.setProperty("shunlu.server", serverUrl);
		System.setProperty("shunlu.location", LOCATION);
	}

	@AfterClass
	public static void stopServer() {
		// Runs once after the last test of the class; subclasses that start extra servers stop
		// those themselves.
		server.stop();
	}

	/** 空转主线程（Volley 把回复交给主线程），直到条件成立；最多 15 秒 */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// The condition is checked right after each idle(), so replies that Volley posted to the
		// main thread are handled before the check. On timeout, fail throws an AssertionError
		// naming what was awaited. An exception thrown by the condition propagates at once instead
		// of being retried.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("等待超时：" + what);
	}

	/** 空转主线程一段时间，用来确认某件事没有发生 */
	protected static void idleFor(long millis) throws Exception {
		// Unlike waitUntil there is nothing to stop early on, so the full time always elapses;
		// callers assert afterwards that a state did not change.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** 等待一条内容为 text 的 Toast */
	protected static void waitForToast(final String text) throws Exception {
		waitUntil("Toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				// showedToast matches any toast ShadowToast has recorded, so a toast that has
				// already disappeared still counts.
				return ShadowToast.showedToast(text);
			}
		});
	}

	/**
	 * Only the most recent toast is returned, so callers read it straight after the click that
	 * should have shown it.
	 */
	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 像系统一样从 Intent 启动一个 Activity */
	protected static <A extends Activity> A launch(Class<A> cls) {
		// setup() drives the activity through create, start, resume and becoming visible before
		// returning it.
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <A extends Activity> A launch(Class<A> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 应用最近启动的 Activity 的 Intent（没有时为 null） */
	protected static Intent nextStarted() {
		// Each call removes the intent it returns from Robolectric's queue of started activities,
		// so two calls return two different launches.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * setText fills the field directly, with no key events; a view that is not a TextView fails
	 * the cast.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		// performClick runs the click listener synchronously on the calling thread; any network
		// reply it triggers still needs a waitUntil or idleFor.
		activity.findViewById(id).performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 等应用启动 cls，返回它的 Intent（其间启动的别的界面跳过） */
	protected static Intent waitForStart(final Class<?> cls) throws Exception {
		// A one-element array is used because the anonymous Callable can only capture effectively
		// final locals, yet it must hand the match back out.
		final Intent[] found = new Intent[1];
		waitUntil("启动 " + cls.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// Drains started intents until a match; launches of other screens are consumed and
				// thrown away, and intents without a component (such as an implicit ACTION_PICK)
				// are skipped.
				for (Intent i = nextStarted(); i != null && found[0] == null; i = nextStarted()) {
					if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
						found[0] = i;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** 活着的 Volley 网络线程数：每个请求队列有四个，不变说明没有新建请求队列 */
	protected static int volleyThreads() {
		// Counts NetworkDispatcher threads across the whole JVM; tests compare the count before
		// and after an action, so only an unchanged number is meaningful.
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof NetworkDispatcher && t.isAlive()) {
				n++;
			}
		}
		return n;
	}

	/** 图片控件显示的图片的资源号 */
	protected static int shownImage(View row, int id) {
		// The shadow of the ImageView's drawable reports the resource id it was created from,
		// which tests compare with R.drawable constants.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** 先点上面一行的标题 part1：它的 part2 展开，箭头朝右，下面一行的不变；再点下面一行：它展开，上面一行收起 */
	protected static void expandTopThenBottom(View top, View bottom, int part1, int part2, int arrow) {
		// Tests the expand behaviour of two list rows. The first click must show top's part2 and
		// turn its arrow to the right-pointing drawable, while bottom keeps the plain arrow. The
		// second click expands bottom and must collapse top, so only one row is open at a time.
		top.findViewById(part1).performClick();
		assertEquals(View.VISIBLE, top.findViewById(part2).getVisibility());
		assertEquals(R.drawable.nsdk_drawable_rg_assist_rockfall_right, shownImage(top, arrow));
		assertEquals(R.drawable.nsdk_drawable_rg_assist_rockfall, shownImage(bottom, arrow));
		bottom.findViewById(part1).performClick();
		assertEquals(View.VISIBLE, bottom.findViewById(part2).getVisibility());
		assertEquals(View.GONE, top.findViewById(part2).getVisibility());
	}

	/** 读对象（或其父类）的私有字段 */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField only sees fields declared by that exact class, so the loop climbs
		// through superclasses. NoSuchFieldException is thrown only after Object has been passed.
		// The cast to T is unchecked, so a wrong type surfaces as a ClassCastException where the
		// caller assigns the result.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// 在父类里找
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** 一张纯色的小 PNG 图片 */
	protected static byte[] png(int color, int width, int height) {
		// eraseColor fills every pixel, and PNG at quality 100 is lossless, so a decoded pixel
		// must equal color exactly; tests rely on this when checking served images.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	// ---------------- 直接对替身服务器的请求：只用来准备测试的前提 ----------------

	/** 以表单 POST 一个请求 */
	private static HttpURLConnection send(String cookie, String... keysAndValues) throws Exception {
		// Every request goes to the server root path; setDoOutput makes the connection a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + "/").openConnection();
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		StringBuilder body = new StringBuilder();
		// Arguments must come in key/value pairs and an odd count throws
		// ArrayIndexOutOfBoundsException. Only values are URL-encoded, so keys must be plain text.
		// For example, ("type","verify","id","138") becomes type=verify&id=138.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// The connection is returned unread; the request completes when the caller reads the
		// response or its headers.
		return c;
	}

	/** POST 一个请求，返回回复的 JSON 文本 */
	protected static String post(String cookie, String... keysAndValues) throws Exception {
		// getInputStream throws IOException for an error status, so a failing preparation step
		// aborts the test instead of returning an error body.
		InputStream in = send(cookie, keysAndValues).getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	/** 在服务器上注册一个用户 */
	protected static void register(String phone, String pw) throws Exception {
		// Registration takes two requests: the verify request returns the code in its Message
		// field, and the register request then sends that code with the password repeated as rpw.
		String code = new JSONObject(post(null, "type", "verify", "id", phone)).getString("Message");
		post(null, "type", "register", "id", phone, "ver", code, "pw", pw, "rpw", pw);
	}

	/** 注册并登录，返回服务器给的 Cookie */
	protected static String registerAndLogin(String phone, String pw) throws Exception {
		register(phone, pw);
		HttpURLConnection c = send(null, "type", "login", "id", phone, "pw", pw);
		// Reading and closing the body completes the exchange before the Set-Cookie header is
		// read.
		c.getInputStream().close();
		return c.getHeaderField("Set-Cookie");
	}

	/** 把 Cookie 存进应用（与登录成功后 Login_Activity 的做法相同） */
	protected static void useCookie(String cookie) {
		// Writes through UserInfoUtil, so the app sees the session exactly as after its own login.
		new UserInfoUtil(RuntimeEnvironment.getApplication()).putCookie(cookie);
	}
}
