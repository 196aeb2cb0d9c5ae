/*
 * Robolectric tests that drive the app's personal centre, head picture, sign-in, settings, update,
 * location and nickname screens against the in-process server inherited from AppTestBase. Most
 * tests register and log in by posting to the server, install the cookie, launch MainActivity and
 * open the centre page. They then click views or buttons inside popup windows and check both what
 * the UI shows and what the server stored. The helpers at the end find the centre fragment by its
 * pager tag and reach private popup fields by reflection. The draw helper forces a 320x480 layout
 * and drawing pass, and native graphics mode makes bitmaps really decode, cut and compress.
 */
package com.example.a_pro_shunlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.baiduUtils.LocationApplication;
import com.example.costbean.BaiduLocatResult;
import com.example.customView.CutImageView;
import com.example.customView.UpdateCheckDialog;
import com.example.customView.UpdateProgressDialog;
import com.example.fragments.Personal_center_Fragment_2;
import com.example.util.Contant;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ShunluServer;

/**
 * 个人中心的任务：用户信息、昵称和性别、头像、签到、设置、更新、定位页、修改昵称页。
 * 头像要真的解码、剪切、压缩图片，所以用真实的图形库。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalCenterJobsTest extends AppTestBase {

	// ---------------- 个人中心 ----------------

	@Test
	public void centreShowsUserInfoFromServer() throws Exception {
		String cookie = registerAndLogin("13800110001", "pw1101");
		// The server's user record gets its ID card number by reflection, because the app sends no
		// request that sets it.
		setIdCard("13800110001", "440305199001011234");
		// Gender "1" is what the fourth row must render as the female label;
		// changeNicknameAndGender checks the same mapping from the other side.
		post(cookie, "type", "u_info", "nickname", "小顺", "gender", "1");
		useCookie(cookie);
		// true means the tab is clicked as a logged-in user; the rows are filled only after the
		// user-info reply arrives, hence waitForRows.
		View v = openCentre(launch(MainActivity.class), true);
		waitForRows(v);
		// Rows 0 to 3 are phone, ID card, nickname and gender in that order, and the header name
		// repeats the nickname.
		assertEquals("13800110001", row(v, 0));
		assertEquals("440305199001011234", row(v, 1));
		assertEquals("小顺", row(v, 2));
		assertEquals("女", row(v, 3));
		assertEquals("小顺", text(v, R.id.user_name));
	}

	@Test
	public void loggedOutLoginButtonOpensLogin() throws Exception {
		// 未登录时滑到第三页，点登录按钮
		View v = openCentre(launch(MainActivity.class), false);
		// Without a cookie the centre shows btn_login, and clicking it must start Login_Activity.
		v.findViewById(R.id.btn_login).performClick();
		assertEquals(Login_Activity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void changeNicknameAndGender() throws Exception {
		final String cookie = registerAndLogin("13800110002", "pw1102");
		useCookie(cookie);
		MainActivity main = launch(MainActivity.class);
		View v = openCentre(main, true);
		waitForRows(v);
		Personal_center_Fragment_2 f = centre(main);
		// 设置按钮 → 修改昵称 → 对话框里输入新昵称
		v.findViewById(R.id.ibn_setting_).performClick();
		// tap asserts the popup is showing, so the settings button has to be clicked first each
		// time.
		tap(f, "userInfoPopupWindow", R.id.headmanageBt3);
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) nameDialog.findViewById(R.id.et_nickName)).setText("顺路小王");
		// The positive button sends the new nickname; the rows are checked only after the success
		// toast, because the reply is asynchronous.
		nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("修改成功");
		assertEquals("顺路小王", row(v, 2));
		assertEquals("顺路小王", text(v, R.id.user_name));
		assertEquals("顺路小王", info(cookie).getString("nickname"));
		// 设置按钮 → 修改性别 → 选“女”
		v.findViewById(R.id.ibn_setting_).performClick();
		tap(f, "userInfoPopupWindow", R.id.headmanageBt2);
		// Choosing item index 1 must show the female label at once, and the server must end up
		// storing gender "1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", row(v, 3));
		// The server save is polled rather than asserted, because the row changes before the reply
		// comes back.
		waitUntil("服务器存下性别", () -> info(cookie).getString("gender").equals("1"));
		// Changing gender must leave the nickname stored a moment earlier untouched.
		assertEquals("顺路小王", info(cookie).getString("nickname"));
	}

	// 用户信息没取到（没登录，服务器拒绝）时点修改昵称、修改性别：不弹修改框，不会按空列表去改
	@Test
	public void changeWithoutUserInfoOpensNothing() throws Exception {
		MainActivity main = launch(MainActivity.class);
		View v = openCentre(main, false);
		// No cookie is set, so this idle gives the user-info request time to be refused before the
		// buttons are tapped.
		idleFor(500);
		Personal_center_Fragment_2 f = centre(main);
		v.findViewById(R.id.ibn_setting_).performClick();
		tap(f, "userInfoPopupWindow", R.id.headmanageBt3);
		v.findViewById(R.id.ibn_setting_).performClick();
		tap(f, "userInfoPopupWindow", R.id.headmanageBt2);
		// Neither tap may open an alert dialog, so a single null check covers both the nickname
		// and gender paths.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// 主界面被销毁（如转屏）后才到的回复（改性别、签到、用户信息）不再碰已关闭的界面
	@Test
	public void answersAfterLeavingAreDropped() throws Exception {
		String cookie = registerAndLogin("13800110006", "pw1106");
		useCookie(cookie);
		// The controller is kept so the activity can be paused, stopped and destroyed while
		// replies are still in flight.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		View v = openCentre(c.get(), true);
		waitForRows(v);
		// 改性别、签到，不等回复就销毁
		v.findViewById(R.id.ibn_setting_).performClick();
		tap(centre(c.get()), "userInfoPopupWindow", R.id.headmanageBt2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		v.findViewById(R.id.center_layout4).performClick();
		// Destroying the activity before the gender and sign-in replies arrive is the point of the
		// test: the later idle must not throw.
		c.pause().stop().destroy();
		idleFor(1000);
		// Destroying the screen must not cancel the server update that was already sent.
		assertEquals("1", info(cookie).getString("gender"));
		// 点“我的”就开始取用户信息，不等回复就销毁
		ActivityController<MainActivity> c2 = Robolectric.buildActivity(MainActivity.class).setup();
		// Clicking the tab starts the user-info request, and the activity is destroyed before that
		// reply lands.
		click(c2.get(), R.id.main_usercenter_imgv);
		assertNotNull(centre(c2.get()));
		c2.pause().stop().destroy();
		idleFor(1000);
	}

	// ---------------- 头像 ----------------

	@Test
	public void headFromGalleryIsCutUploadedAndShown() throws Exception {
		String cookie = registerAndLogin("13800110003", "pw1103");
		useCookie(cookie);
		MainActivity main = launch(MainActivity.class);
		Personal_center_Fragment_2 f = openHeadChoice(main);
		tap(f, "imagePopupWindow", R.id.selectFromAlbum);
		// Choosing the album must start a pick for result; that intent is needed again to deliver
		// the result.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// 相册交回一张 200x200 的图片
		Uri uri = Uri.parse("content://media/external/images/media/11");
		final byte[] png = png(Color.rgb(40, 150, 220), 200, 200);
		// The content resolver serves a generated 200x200 PNG for the picked URI, so the app
		// decodes a real image.
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The app reacts to the pick result by starting PictureCutActivity, which is launched here
		// with that intent.
		PictureCutActivity cut = launch(PictureCutActivity.class, nextStarted());
		click(cut, R.id.cut_save);
		// Save is clicked first and then draw runs a layout and drawing pass; the draw helper
		// notes that CutImageView shows and cuts during drawing.
		draw(cut);
		waitForToast("头像上传成功");
		assertTrue(ShadowToast.showedToast("保存成功!"));
		assertTrue(cut.isFinishing());
		// 服务器存下剪成的方形头像，get_head 给出它的地址
		JSONObject head = new JSONObject(post(cookie, "type", "get_head"));
		assertEquals("true", head.getString("IsSuccess"));
		final Bitmap stored = BitmapFactory.decodeStream(new URL(head.getString("Message")).openStream());
		assertEquals(stored.getWidth(), stored.getHeight());
		// A square result smaller than the 200-pixel source shows the picture was cut and not
		// uploaded whole.
		assertTrue(stored.getWidth() < 200);
		// 本地没有缓存时，新开的个人中心由 get_head 显示这个头像
		new File(Contant.headImagePath).delete();
		final ImageView pic = (ImageView) openCentre(launch(MainActivity.class), true).findViewById(R.id.head_pic);
		waitUntil("显示头像", () -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == stored.getWidth());
	}

	@Test
	public void headFromCameraCancelUploadsNothing() throws Exception {
		String cookie = registerAndLogin("13800110004", "pw1104");
		useCookie(cookie);
		MainActivity main = launch(MainActivity.class);
		Personal_center_Fragment_2 f = openHeadChoice(main);
		// The provider is registered under the media authority before the camera tap, because the
		// capture path turns the file output address into a URI through it.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		tap(f, "imagePopupWindow", R.id.selectCamera);
		Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// 相机把照片写进 Intent 指定的文件
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes its picture to the EXTRA_OUTPUT file; a 240x160 PNG is written there
		// directly.
		FileOutputStream file = new FileOutputStream(out.getPath());
		file.write(png(Color.rgb(40, 150, 220), 240, 160));
		file.close();
		// The result carries no data, as with a camera that writes to the supplied file.
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		PictureCutActivity cut = launch(PictureCutActivity.class, nextStarted());
		draw(cut);
		// Width 240 shows the cut screen loaded the full photo before any cutting.
		assertEquals(240, ((CutImageView) cut.findViewById(R.id.myCutView)).getBitmap().getWidth());
		click(cut, R.id.cut_cancel);
		assertTrue(cut.isFinishing());
		// Drawing again after cancel checks that the finishing screen neither cuts nor uploads
		// anything.
		draw(cut);
		idleFor(300);
		// IsSuccess "false" from get_head means no head picture was stored for this user.
		assertEquals("false", new JSONObject(post(cookie, "type", "get_head")).getString("IsSuccess"));
	}

	// ---------------- 签到 ----------------

	@Test
	public void signInOncePerDay() throws Exception {
		useCookie(registerAndLogin("13800110005", "pw1105"));
		final View v = openCentre(launch(MainActivity.class), true);
		// A new user starts with 20, so one sign-in must show 25.
		waitUntil("积分", () -> text(v, R.id.score).equals("20人品"));
		v.findViewById(R.id.center_layout4).performClick();
		waitForToast("签到成功，积分+5");
		assertEquals("25人品", text(v, R.id.score));
		// 同一天再签到：服务器拒绝，积分不变
		v.findViewById(R.id.center_layout4).performClick();
		waitForToast("今天已经签到过了");
		assertEquals("25人品", text(v, R.id.score));
	}

	// ---------------- 设置 ----------------

	@Test
	public void settingsClearCache() throws Exception {
		MainActivity main = launch(MainActivity.class);
		// Settings is reached while logged out, so clearing the cache does not need a session.
		openCentre(main, false).findViewById(R.id.ibn_setting_).performClick();
		tap(centre(main), "userInfoPopupWindow", R.id.headmanageBt4);
		Setting_Activity set = launch(Setting_Activity.class, nextStarted());
		File a = new File(Contant.CACHEPATH, "a.jpg");
		// A file inside a subfolder checks that clearing reaches nested directories, not only
		// top-level files.
		File b = new File(Contant.CACHEPATH, "sub" + File.separator + "b.jpg");
		b.getParentFile().mkdirs();
		Files.write(a.toPath(), new byte[] { 1 });
		Files.write(b.toPath(), new byte[] { 2 });
		click(set, R.id.setNotifLayout_cache);
		// Clearing runs only after the confirmation dialog's positive button is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("清除成功");
		assertFalse(a.exists());
		assertFalse(b.exists());
	}

	@Test
	public void settingsFeedbackAndAbout() throws Exception {
		Setting_Activity set = launch(Setting_Activity.class);
		click(set, R.id.setNotifLayout_feedback);
		FeedBack feedback = launch(FeedBack.class, nextStarted());
		type(feedback, R.id.feedb_etId, "希望能多几个城市");
		click(feedback, R.id.handle_Id);
		// Sending feedback shows a toast and closes the feedback screen.
		assertTrue(ShadowToast.showedToast("上传成功!"));
		assertTrue(feedback.isFinishing());
		click(set, R.id.setNotifLayout_about);
		IntruduceApk_Activity about = launch(IntruduceApk_Activity.class, nextStarted());
		assertTrue(text(about.getWindow().getDecorView(), R.id.intruduceText).startsWith("[顺路]是一个有偿的互助服务平台"));
		click(about, R.id.ok_button);
		assertTrue(about.isFinishing());
	}

	@Test
	public void protocolFromRegister() throws Exception {
		Register_Activity register = launch(Register_Activity.class);
		click(register, R.id.protocol);
		Protocol_Activity protocol = launch(Protocol_Activity.class, nextStarted());
		// The protocol text is the first child of the scroll view that is the root of the content
		// layout.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) protocol.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().startsWith("顺路用户协议"));
	}

	// ---------------- 更新 ----------------

	@Test
	public void updateDownloadsApkAndStartsInstall() throws Exception {
		// Advertising version 2.0 makes the installed app see an update; finally puts 1.0 back so
		// later tests see none.
		server.setApkVersion("2.0");
		try {
			launch(MainActivity.class);
			waitUntil("更新提示", () -> shown(UpdateCheckDialog.class) != null);
			UpdateCheckDialog check = shown(UpdateCheckDialog.class);
			assertEquals("发现新版本2.0，是否更新？", text(check.getWindow().getDecorView(), R.id.checkupdate_infoText));
			check.findViewById(R.id.checkupdate_toUpdateButton).performClick();
			// Accepting closes the check dialog and opens a progress dialog in its place.
			assertFalse(check.isShowing());
			UpdateProgressDialog progress = shown(UpdateProgressDialog.class);
			assertNotNull(progress);
			// The install screen starts only after the download completes, so the test waits for
			// it.
			waitUntil("安装界面", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			Intent install = nextStarted();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			assertEquals(new File(Contant.BASEPATH, "wayApp-setup.apk"), apk);
			// The downloaded file must match the server's APK byte for byte.
			assertTrue(Arrays.equals(bytes(new URL(serverUrl + "/file/program/apk/wayApp-setup.apk").openStream()),
					Files.readAllBytes(apk.toPath())));
			// The progress dialog ends at 100% and closes once the download is done.
			assertEquals("100%", text(progress.getWindow().getDecorView(), R.id.updateProgress_percent));
			assertFalse(progress.isShowing());
		} finally {
			server.setApkVersion("1.0");
		}
	}

	@Test
	public void updateCancelAndSameVersion() throws Exception {
		server.setApkVersion("2.0");
		try {
			launch(MainActivity.class);
			waitUntil("更新提示", () -> shown(UpdateCheckDialog.class) != null);
			UpdateCheckDialog check = shown(UpdateCheckDialog.class);
			check.findViewById(R.id.checkupdate_toCancleButton).performClick();
			assertFalse(check.isShowing());
			idleFor(300);
			assertNull(shown(UpdateProgressDialog.class));
			// Cancelling must start neither a download nor an install screen.
			assertNull(nextStarted());
		} finally {
			server.setApkVersion("1.0");
		}
		// 与已装版本相同：不提示
		ShadowDialog.reset();
		launch(MainActivity.class);
		// This pause gives the version check time to finish; no dialog may appear when the
		// versions match.
		idleFor(1500);
		assertNull(shown(UpdateCheckDialog.class));
	}

	// ---------------- 定位页、修改昵称页 ----------------

	@Test
	public void showMapStartsAndStopsLocation() throws Exception {
		final ShowMapActivity map = launch(ShowMapActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowMapActivity.class));
		LocationApplication app = (LocationApplication) map.getApplication();
		Button button = (Button) map.findViewById(R.id.startLocation);
		// The button's label toggles between start and stop, which the three clicks below follow.
		assertEquals(map.getString(R.string.startlocation), button.getText().toString());
		button.performClick();
		assertEquals(map.getString(R.string.stoplocation), button.getText().toString());
		waitUntil("街道", () -> text(map.getWindow().getDecorView(), R.id.showMap_address2).equals("科技园路1号"));
		button.performClick();
		assertEquals(map.getString(R.string.startlocation), button.getText().toString());
		// 再开始：文字摘要是上一次定位的；马上停止，这次的定位不再送来
		button.performClick();
		assertTrue(text(map.getWindow().getDecorView(), R.id.showMap_address).contains("latitude : 22.54"));
		// The last result is kept so that an identical reference afterwards proves no new fix was
		// delivered after stopping.
		BaiduLocatResult last = app.locatResult;
		button.performClick();
		idleFor(300);
		assertSame(last, app.locatResult);
	}

	@Test
	public void nickNameMenuSavesAndHomeFinishes() throws Exception {
		NickName_Activity nick = launch(NickName_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), NickName_Activity.class));
		ShadowActivity shadow = shadowOf(nick);
		Menu menu = shadow.getOptionsMenu();
		assertEquals("保存", menu.findItem(R.id.btn_save).getTitle().toString());
		// Saving from the options menu shows the success toast but leaves the screen open.
		menu.performIdentifierAction(R.id.btn_save, 0);
		assertTrue(ShadowToast.showedToast("修改成功"));
		assertFalse(nick.isFinishing());
		// Only the home item finishes the activity.
		shadow.clickMenuItem(android.R.id.home);
		assertTrue(nick.isFinishing());
	}

	// ---------------- 小工具 ----------------

	/**
	 * 手机上的媒体库（Robolectric 里没有）：Android 把相机 Intent 里 file:// 的输出地址登记进媒体库
	 * （targetSdkVersion 低于 30 时），这里原样交回那个文件地址。
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Answers every call with a bundle whose EXTRA_STREAM is a file URI built from arg, the
		 * path it was given.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		/**
		 * The other operations do nothing and return null or 0, because the camera path relies
		 * only on call.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static Personal_center_Fragment_2 centre(MainActivity main) {
		FragmentManager fm = main.getSupportFragmentManager();
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// position 2 is the centre page; the result is null until the page is created.
		return (Personal_center_Fragment_2) fm.findFragmentByTag("android:switcher:" + R.id.main_ViewPager + ":2");
	}

	/** 打开个人中心页：已登录点“我的”选项卡，未登录像滑动一样翻到第三页；返回它的视图 */
	private static View openCentre(final MainActivity main, boolean loggedIn) throws Exception {
		if (loggedIn) {
			click(main, R.id.main_usercenter_imgv);
		} else {
			// Logged out, the page is selected through the static pager, as a swipe would.
			MainActivity.main_viewPager.setCurrentItem(2);
		}
		// Both the fragment and its view must exist, since callers look up child views at once.
		waitUntil("个人中心", () -> centre(main) != null && centre(main).getView() != null);
		return centre(main).getView();
	}

	/** 个人中心 → 设置按钮 → 更换头像，返回个人中心 Fragment */
	private static Personal_center_Fragment_2 openHeadChoice(MainActivity main) throws Exception {
		// Only the logged-in route is used, because changing the head picture needs a session.
		openCentre(main, true).findViewById(R.id.ibn_setting_).performClick();
		Personal_center_Fragment_2 f = centre(main);
		tap(f, "userInfoPopupWindow", R.id.headmanageBt1);
		return f;
	}

	/** 点 Fragment 字段里那个正在显示的弹窗上的按钮 */
	private static void tap(Object owner, String field, int id) throws Exception {
		// getDeclaredField looks only at the owner's own class and throws NoSuchFieldException if
		// the field lives elsewhere.
		Field f = owner.getClass().getDeclaredField(field);
		f.setAccessible(true);
		PopupWindow popup = (PopupWindow) f.get(owner);
		// If the popup is not showing, the assertion fails with a message naming the field.
		assertTrue(field + " 没有显示", popup.isShowing());
		popup.getContentView().findViewById(id).performClick();
	}

	private static void waitForRows(final View v) throws Exception {
		// The list's adapter is set only when user info arrives, so a non-null adapter means the
		// rows are ready.
		waitUntil("用户信息", () -> ((ListView) v.findViewById(R.id.personal_info_lv)).getAdapter() != null);
	}

	/** 个人信息列表第 i 行的内容（读适配器的 getView） */
	private static String row(View v, int i) {
		ListView lv = (ListView) v.findViewById(R.id.personal_info_lv);
		// A null convertView makes the adapter build a fresh row, so the result reflects the
		// adapter's data and not the views on screen.
		return text(lv.getAdapter().getView(i, null, lv), R.id.info_cont);
	}

	private static JSONObject info(String cookie) throws Exception {
		// The "load" object of an info request for page 0 holds the user's stored nickname and
		// gender.
		return new JSONObject(post(cookie, "type", "info", "page", "0")).getJSONObject("load");
	}

	/** 前提：服务器上这个用户的身份证号（App 里没有填身份证号的请求） */
	private static void setIdCard(String phone, String idCard) throws Exception {
		// The server's private users map is keyed by phone number; an unregistered phone gives
		// null and a NullPointerException below.
		Field users = ShunluServer.class.getDeclaredField("users");
		users.setAccessible(true);
		// The write happens while holding the server's monitor, so it cannot interleave with code
		// that locks the same server.
		synchronized (server) {
			Object user = ((Map<?, ?>) users.get(server)).get(phone);
			Field f = user.getClass().getDeclaredField("idCard");
			f.setAccessible(true);
			f.set(user, idCard);
		}
	}

	/** 显示过的最后一个 cls 类型的对话框 */
	private static <D extends Dialog> D shown(Class<D> cls) {
		D found = null;
		// All shown dialogs are scanned and the last match wins, giving the most recent one; null
		// if none match.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (cls.isInstance(d)) {
				found = cls.cast(d);
			}
		}
		return found;
	}

	/** 像屏幕一样把 Activity 布局并画一次（CutImageView 在绘制时显示、剪切） */
	private static void draw(Activity a) {
		View root = a.getWindow().getDecorView();
		// Exact 320x480 specs give every view a real size, because a view with no size has nothing
		// to draw.
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 480);
		// The canvas targets a throwaway bitmap; only the side effects of drawing matter.
		root.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
	}

	private static byte[] bytes(InputStream in) throws Exception {
		// The whole stream is read into memory and then closed; if the read throws, the stream
		// stays open.
		byte[] b = in.readAllBytes();
		in.close();
		return b;
	}
}
