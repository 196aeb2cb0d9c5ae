/*
 * Tests for the Discover tab: the post feed and its paging, publishing a share with a picture,
 * comments and replies, claiming and helping, the full-size picture popup, and update
 * notifications from OrderTimerService. Each test first prepares users and posts over direct HTTP,
 * then drives MainActivity and its Discover_fragment through real widgets. It reaches private
 * state (adapter, popups, refresh listener) by reflection and checks both the screen and what the
 * server stored. openDiscover must run before helpers that read main or disc. Tests that clear
 * shunlu.location or redirect shunlu.server restore them in finally.
 */
package com.example.a_pro_shunlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.fragments.Discover_fragment;
import com.example.service.OrderTimerService;
import com.example.util.Contant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.ShunluServer;

/**
 * 发现页的工作：说说列表、发布闲置、评论与回复、领取与帮助、看大图、更新通知
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverJobsTest extends AppTestBase {
	/**
	 * Both fields are set by openDiscover or directly by a test; JUnit makes a new instance per
	 * test, so they never carry over between tests.
	 */
	private MainActivity main;
	private Discover_fragment disc;

	// 说说列表：定位后显示服务器的说说（闲置与晒单），上拉翻页，下拉刷新
	@Test
	public void feedShowsPostsPagesAndReloads() throws Exception {
		// One order-backed post is made first and ten plain ones after it. The assertions below
		// depend on the server returning ten posts per page, newest first. That puts all ten 闲置
		// posts on page one and the older order post on page two.
		String p = registerAndLogin("13800010001", "123456");
		String oid = new JSONObject(post(p, "type", "submit", "item_name", "雨伞")).getJSONObject("Message").getString("id");
		post(p, "type", "discover", "words", "帮我带把伞", "orderid", oid, "helptime", "今天18:00", "reward", "8", "location", "深圳南山");
		for (int i = 1; i <= 10; i++) {
			post(p, "type", "discover", "words", "闲置" + i, "mscore", "5", "location", "深圳南山");
		}
		post(p, "type", "comment", "id", postId("闲置10"), "at", "-1", "text", "还在吗");

		openDiscover();
		waitForRow("闲置10");
		assertEquals(10, adapterCount());
		View row = row("闲置10");
		assertEquals("13800010001", text(row, R.id.dis_userName));
		assertEquals("深圳南山", text(row, R.id.dis_userlocation));
		// A share without an order shows its mscore value in the claim button, here 5.
		assertEquals("5人品领取", text(row, R.id.dis_addrequest));
		assertEquals("13800010001:还在吗", commentText(row, 0));

		// 上拉：第二页接在后面，有晒单的酬劳和时间
		refreshListener().onPullUpToRefresh(pullList());
		waitForRow("帮我带把伞");
		assertTrue(adapterCount() > 10);
		row = row("帮我带把伞");
		assertEquals("8", text(row, R.id.dis_rewardText));
		assertEquals("今天18:00", text(row, R.id.dis_helpTimeText));
		assertEquals("帮助", text(row, R.id.dis_addrequest));

		// 下拉：重新取第一页
		post(p, "type", "discover", "words", "闲置11", "mscore", "5", "location", "深圳南山");
		// Pull-down replaces the list with page one: the count is back to 10 and the page-two row
		// is gone, instead of 闲置11 being added to the 11+ rows.
		refreshListener().onPullDownToRefresh(pullList());
		waitForRow("闲置11");
		assertEquals(10, adapterCount());
		assertNull(row("帮我带把伞"));
	}

	// 没有定位时上拉不翻页（代码自己的规则）
	@Test
	public void pullUpWithoutFixDoesNotPage() throws Exception {
		String p = registerAndLogin("13800010011", "123456");
		for (int i = 0; i < 11; i++) {
			post(p, "type", "discover", "words", "没有定位" + i, "mscore", "5", "location", "深圳南山");
		}
		// With no location set, the fix fails; the finally block restores it because every later
		// test in the class reads the same property.
		System.clearProperty("shunlu.location");
		try {
			openDiscover();
			waitUntil("第一页", () -> adapter() != null && adapterCount() == 10);
			// 没有定位时上拉只重新定位，不请求下一页
			refreshListener().onPullUpToRefresh(pullList());
			idleFor(1000);
			assertEquals(10, adapterCount());
		} finally {
			System.setProperty("shunlu.location", LOCATION);
		}
	}

	// 发布闲置：没登录去登录；登录后相册选图 → 填文字和价值 → 发布，服务器存下图片和位置，列表刷新后只出现一次
	@Test
	public void publishShare() throws Exception {
		openDiscover();
		// When no cookie is stored, the plus button only shows the login toast and starts
		// Login_Activity instead of opening the picture chooser.
		click(main, R.id.discover_moreImage);
		waitForToast("亲，您还没有登录哦 ！");
		assertEquals(Login_Activity.class.getName(), nextStarted().getComponent().getClassName());

		useCookie(registerAndLogin("13800010021", "123456"));
		click(main, R.id.discover_moreImage);
		// An 8×6 red PNG served through the content resolver as if picked from the gallery.
		View share = pickPicture(png(Color.RED, 8, 6));
		assertEquals("广东深圳南山科技园路1号", text(share, R.id.publishShare_mylocation));
		// 文字为空、价值为空
		type(share, R.id.publishShare_et_score, "5");
		share.findViewById(R.id.publishShare_publishbutton).performClick();
		assertEquals("文字不能为空", latestToast());
		type(share, R.id.publishShare_inputEditText, "九成新自行车");
		type(share, R.id.publishShare_et_score, "");
		share.findViewById(R.id.publishShare_publishbutton).performClick();
		assertEquals("物品价值不能为空", latestToast());

		type(share, R.id.publishShare_et_score, "5");
		share.findViewById(R.id.publishShare_publishbutton).performClick();
		waitForToast("发布成功");
		// 列表重新取回服务器上的说说，这条只出现一次
		waitUntil("刷新后的列表", () -> rowsWith("九成新自行车", "url") == 1);
		assertEquals(1, rowsWith("九成新自行车", null));

		// 服务器存下文字、价值、位置和图片，图片由服务器取回
		JSONObject saved = serverPost("九成新自行车");
		assertEquals("5", saved.getString("mscore"));
		assertEquals("广东深圳南山科技园路1号", saved.getString("location"));
		assertEquals("22.54", saved.getString("lat"));
		assertEquals("113.95", saved.getString("long"));
		Bitmap served = download(saved.getString("img"));
		// Pixel (1,1) lies inside the 8×6 image, and the round trip through PNG is lossless, so
		// the stored picture must still be pure red.
		assertEquals(Color.RED, served.getPixel(1, 1));
	}

	// 发不出去的说说不当作已发布：上传时连不上服务器、没有定位时发布，先加到列表的那一条都去掉
	@Test
	public void unsentShareIsNotShown() throws Exception {
		useCookie(registerAndLogin("13800010091", "123456"));
		openDiscover();
		click(main, R.id.discover_moreImage);
		View share = pickPicture(png(Color.YELLOW, 8, 6));
		type(share, R.id.publishShare_inputEditText, "连不上时发的");
		type(share, R.id.publishShare_et_score, "5");
		// Nothing answers on port 1, so the upload fails. The row added on publish (with a local
		// image, path type contant) must appear at once and disappear after the failure.
		System.setProperty("shunlu.server", "http://127.0.0.1:1");
		try {
			share.findViewById(R.id.publishShare_publishbutton).performClick();
			assertEquals(1, rowsWith("连不上时发的", "contant"));
			waitUntil("上传失败后去掉", () -> rowsWith("连不上时发的", null) == 0);
		} finally {
			System.setProperty("shunlu.server", serverUrl);
		}
		// Runs only after the real server URL is back, confirming nothing was stored.
		assertNull(serverPost("连不上时发的"));

		System.clearProperty("shunlu.location");
		try {
			openDiscover();
			// The wait label marks this as a failed fix, yet the test still expects locattion to
			// become non-null.
			waitUntil("定位（失败）", () -> field(disc, "locattion") != null);
			click(main, R.id.discover_moreImage);
			share = pickPicture(png(Color.YELLOW, 8, 6));
			type(share, R.id.publishShare_inputEditText, "没有定位时发的");
			type(share, R.id.publishShare_et_score, "5");
			share.findViewById(R.id.publishShare_publishbutton).performClick();
			// Without a location the post is refused up front: no row is added even briefly, and
			// after half a second the server still has nothing.
			assertEquals(0, rowsWith("没有定位时发的", null));
			idleFor(500);
			assertNull(serverPost("没有定位时发的"));
		} finally {
			System.setProperty("shunlu.location", LOCATION);
		}
	}

	// 说说列表取不到（连不上服务器）或是空的：等待框关掉，下拉刷新结束
	@Test
	public void feedUnreachableOrEmptyEndsWaiting() throws Exception {
		System.setProperty("shunlu.server", "http://127.0.0.1:1");
		try {
			openDiscover();
			Dialog wait = field(disc, "progressDialog");
			// The lambda captures wait once, so the check keeps watching the dialog that existed
			// when the fragment opened.
			waitUntil("连不上：等待框关掉", () -> !wait.isShowing());
			// 手势松开时列表进入刷新状态，再调用下拉的监听
			pullList().setRefreshing(false);
			refreshListener().onPullDownToRefresh(pullList());
			waitUntil("连不上：刷新结束", () -> !pullList().isRefreshing());
		} finally {
			System.setProperty("shunlu.server", serverUrl);
		}
		// 一条说说也没有的服务器
		ShunluServer empty = ShunluServer.start(0);
		System.setProperty("shunlu.server", "http://127.0.0.1:" + empty.getPort());
		try {
			openDiscover();
			Dialog wait = field(disc, "progressDialog");
			waitUntil("空列表：等待框关掉", () -> !wait.isShowing());
		} finally {
			System.setProperty("shunlu.server", serverUrl);
			empty.stop();
		}
	}

	// 主界面被销毁（如转屏）后才到的回复（首页的空列表、发现的说说、发布的结果、定位）不再碰已关闭的界面
	@Test
	@SuppressWarnings("unchecked")
	public void answersAfterLeavingAreDropped() throws Exception {
		String p = registerAndLogin("13800010101", "123456");
		post(p, "type", "discover", "words", "退出后才到", "mscore", "5", "location", "深圳南山");
		useCookie(p);
		// The controller is kept so the activity can be taken through pause, stop and destroy
		// while replies are still outstanding.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		click(main, R.id.main_discover_imgv);
		// Index 1 of fragmentList is the Discover fragment, the same one openDiscover uses.
		disc = (Discover_fragment) ((List<?>) field(main, "fragmentList")).get(1);
		waitUntil("定位", () -> field(disc, "locattion") != null);
		// 发布一条、两个列表都下拉，不等回复主界面就被销毁
		click(main, R.id.discover_moreImage);
		View share = pickPicture(png(Color.CYAN, 8, 6));
		type(share, R.id.publishShare_inputEditText, "销毁前发的");
		type(share, R.id.publishShare_et_score, "5");
		share.findViewById(R.id.publishShare_publishbutton).performClick();
		refreshListener().onPullDownToRefresh(pullList());
		PullToRefreshListView home = (PullToRefreshListView) main.findViewById(R.id.homeFragListView);
		((PullToRefreshBase.OnRefreshListener2<ListView>) field(home, "mOnRefreshListener2")).onPullDownToRefresh(home);
		// The activity is destroyed before any reply is handled; the following idle delivers the
		// publish, both list replies and the location, and any handler that still touches the
		// closed screen would throw here.
		c.pause().stop().destroy();
		idleFor(1500);
		// A null activity confirms the fragment was detached by the destroy.
		assertNull(disc.getActivity());
		// The publish request already sent still completes on the server, even though its reply
		// was dropped.
		assertEquals("5", serverPost("销毁前发的").getString("mscore"));

		// 没有定位时下拉重新定位，定位结果在销毁后才到
		System.clearProperty("shunlu.location");
		try {
			c = Robolectric.buildActivity(MainActivity.class).setup();
			main = c.get();
			disc = (Discover_fragment) ((List<?>) field(main, "fragmentList")).get(1);
			waitUntil("定位（失败）", () -> field(disc, "locattion") != null);
			// With no fix, pull-down starts a new location request whose result only arrives after
			// the destroy below.
			refreshListener().onPullDownToRefresh(pullList());
			c.pause().stop().destroy();
			idleFor(500);
		} finally {
			System.setProperty("shunlu.location", LOCATION);
		}
	}

	// 点已选的图片：ManagerImageActivity 删除后换回默认图片，再点默认图片重新选图
	@Test
	public void deleteChosenPicture() throws Exception {
		useCookie(registerAndLogin("13800010031", "123456"));
		openDiscover();
		click(main, R.id.discover_moreImage);
		View share = pickPicture(png(Color.BLUE, 8, 6));
		// Tapping the picture once one is chosen opens ManagerImageActivity, which nextStarted
		// returns.
		share.findViewById(R.id.publishShare_publicImageview).performClick();
		Intent manage = nextStarted();
		assertEquals(ManagerImageActivity.class.getName(), manage.getComponent().getClassName());
		ManagerImageActivity m = launch(ManagerImageActivity.class, manage);
		click(m, R.id.dismissButton);
		assertTrue(m.isFinishing());
		assertEquals(4, shadowOf(m).getResultCode());
		// m was launched on its own, so its result does not reach the fragment automatically; it
		// is passed by hand with request code 3 and the result code 4 read above.
		disc.onActivityResult(3, 4, null);

		Bitmap shown = shownBitmap(share.findViewById(R.id.publishShare_publicImageview));
		Bitmap def = BitmapFactory.decodeResource(main.getResources(),
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_fullview_prj_right_normal_night);
		// sameAs compares size, config and every pixel, so the view must show the decoded default
		// resource, not just some bitmap.
		assertTrue(shown.sameAs(def));
		// 默认图片：点它重新打开选图窗口
		share.findViewById(R.id.publishShare_publicImageview).performClick();
		assertTrue(((PopupWindow) field(disc, "imagePopupWindow")).isShowing());
	}

	// 评论与回复：空内容不发送；评论后列表显示它（输入时列表滚动重绑也不丢）；点评论回复评论人
	@Test
	public void commentAndReply() throws Exception {
		String p = registerAndLogin("13800010041", "123456");
		post(p, "type", "discover", "words", "旧书一本", "mscore", "3", "location", "深圳南山");
		for (int i = 1; i <= 5; i++) {
			post(p, "type", "discover", "words", "旧杂志" + i, "mscore", "3", "location", "深圳南山");
		}
		String c = registerAndLogin("13800010042", "123456");
		useCookie(c);
		openDiscover();
		waitForRow("旧书一本");
		// Baseline taken after the feed loaded; the final assertion shows that commenting creates
		// no new request queue.
		int threads = volleyThreads();

		row("旧书一本").findViewById(R.id.dis_toComment).performClick();
		View input = inputPopup();
		// Sending with an empty field shows a toast and sends nothing; the half-second idle gives
		// a stray request time to reach the server before the check.
		input.findViewById(R.id.input_inputbutton).performClick();
		assertEquals("内容不能为空", latestToast());
		idleFor(500);
		assertEquals(0, serverPost("旧书一本").getJSONArray("cs").length());

		row("旧书一本").findViewById(R.id.dis_toComment).performClick();
		input = inputPopup();
		// The popup is captured now so the check later refers to this instance, even if the
		// adapter builds another.
		PopupWindow shown = field(adapter(), "inputpopupwindow");
		// 输入时列表滚到最上面，重绑别的行
		row("旧杂志5");
		type(input, R.id.input_editext, "还能看吗");
		input.findViewById(R.id.input_inputbutton).performClick();
		assertFalse(shown.isShowing());
		waitUntil("评论显示", () -> commentCount("旧书一本") == 1);
		assertEquals("13800010042:还能看吗", commentText(row("旧书一本"), 0));

		// 发布人点这条评论，回复评论人
		useCookie(p);
		ListView comments = (ListView) row("旧书一本").findViewById(R.id.dis_comments);
		// Clicking the first comment as the publisher opens the input as a reply to that
		// commenter.
		comments.performItemClick(comments.getChildAt(0), 0, 0);
		input = inputPopup();
		type(input, R.id.input_editext, "能看");
		input.findViewById(R.id.input_inputbutton).performClick();
		waitUntil("回复显示", () -> commentCount("旧书一本") == 2);
		// A reply is shown as replier@target:text, whereas a plain comment is commenter:text.
		assertEquals("13800010041@13800010042:能看", commentText(row("旧书一本"), 1));
		assertEquals("回复", item(indexOf("旧书一本")).getComments().get(1).getCommenttype());
		JSONObject reply = serverPost("旧书一本").getJSONArray("cs").getJSONObject(1);
		assertEquals("13800010041", reply.getJSONObject("user").getString("phone"));
		assertEquals("13800010042", reply.getJSONObject("at").getString("phone"));
		// 评论用应用共用的请求队列，不每次新建
		assertEquals(threads, volleyThreads());
	}

	// 领取别人的闲置：确认 → 按钮显示已领取，刷新后已被领取，出现在两人的我的闲置里
	@Test
	public void claimShare() throws Exception {
		String p = registerAndLogin("13800010061", "123456");
		post(p, "type", "discover", "words", "台灯", "mscore", "5", "location", "深圳南山");
		String c = registerAndLogin("13800010062", "123456");
		useCookie(c);
		openDiscover();
		waitForRow("台灯");
		// The same Button instance is checked after confirming, showing the row updates in place
		// without a reload.
		final Button claim = (Button) row("台灯").findViewById(R.id.dis_addrequest);
		assertEquals("5人品领取", claim.getText().toString());
		int threads = volleyThreads();
		claim.performClick();
		// The click opens a confirm dialog; tolistButton is its confirm button.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定领取吗", text(confirm.findViewById(R.id.orderDialog_title)));
		confirm.findViewById(R.id.tolistButton).performClick();
		waitForToast("领取成功！");
		assertEquals("已领取", claim.getText().toString());
		assertEquals(threads, volleyThreads());

		refreshListener().onPullDownToRefresh(pullList());
		waitUntil("已被领取", () -> adapter() != null && "已被领取".equals(text(row("台灯").findViewById(R.id.dis_addrequest))));
		// The server lists the claim on both sides: the claimer's get_share page and the
		// publisher's out_share page, which also records the claimer's phone.
		JSONObject got = new JSONArray(post(c, "type", "share_table", "page_type", "get_share", "page", "1")).getJSONObject(0);
		assertEquals("台灯", got.getString("text"));
		JSONObject out = new JSONArray(post(p, "type", "share_table", "page_type", "out_share", "page", "1")).getJSONObject(0);
		assertEquals("台灯", out.getString("text"));
		assertEquals("13800010062", out.getString("c_phone"));
	}

	// 晒单的“帮助”：接下这个订单
	@Test
	public void helpOnOrderPost() throws Exception {
		String p = registerAndLogin("13800010081", "123456");
		String oid = new JSONObject(post(p, "type", "submit", "item_name", "取快递")).getJSONObject("Message").getString("id");
		post(p, "type", "discover", "words", "帮我取快递", "orderid", oid, "helptime", "今天", "reward", "6", "location", "深圳南山");
		String c = registerAndLogin("13800010082", "123456");
		useCookie(c);
		openDiscover();
		waitForRow("帮我取快递");
		Button help = (Button) row("帮我取快递").findViewById(R.id.dis_addrequest);
		assertEquals("帮助", help.getText().toString());
		int threads = volleyThreads();
		help.performClick();
		waitForToast("接单成功");
		assertEquals(threads, volleyThreads());
		// The help click takes the linked order; the helper's myget list must hold that order id.
		JSONObject taken = new JSONArray(post(c, "type", "swipe_app", "page_type", "myget", "page", "1")).getJSONObject(0);
		assertEquals(oid, taken.getString("id"));
		refreshListener().onPullDownToRefresh(pullList());
		waitUntil("已被接", () -> adapter() != null && "已被接".equals(text(row("帮我取快递").findViewById(R.id.dis_addrequest))));
	}

	// 点说说的图片：全屏弹窗显示这张图
	@Test
	public void tapPictureShowsIt() throws Exception {
		postPicture(registerAndLogin("13800010051", "123456"), "看看这盆花", png(Color.GREEN, 8, 6));
		openDiscover();
		waitForRow("看看这盆花");
		// 图片从服务器下载后显示，第一次点就打开
		waitUntil("图片下载", () -> shownBitmap(row("看看这盆花").findViewById(R.id.dis_listImage)) != null);
		row("看看这盆花").findViewById(R.id.dis_listImage).performClick();
		PopupWindow show = field(adapter(), "showImage_popupwindow");
		assertTrue(show.isShowing());
		Bitmap big = shownBitmap(show.getContentView().findViewById(R.id.showimage_image));
		assertEquals(Color.GREEN, big.getPixel(1, 1));

		// 每行的图片加载共用一个线程池：列表重新加载两次，线程池不增加，图片照样显示
		int pools = imagePools();
		for (int i = 0; i < 2; i++) {
			final Object before = item(indexOf("看看这盆花"));
			refreshListener().onPullDownToRefresh(pullList());
			waitUntil("重新加载", () -> indexOf("看看这盆花") >= 0 && item(indexOf("看看这盆花")) != before
					&& row("看看这盆花") != null && shownBitmap(row("看看这盆花").findViewById(R.id.dis_listImage)) != null);
		}
		assertEquals(pools, imagePools());
	}

	// 更新通知：主界面启动 OrderTimerService，别人接了我的订单、评论了我的说说，下一次轮询各报一次
	@Test
	public void updateNotifications() throws Exception {
		String a = registerAndLogin("13800010071", "123456");
		String oid = new JSONObject(post(a, "type", "submit", "item_name", "买早餐")).getJSONObject("Message").getString("id");
		post(a, "type", "discover", "words", "出一把吉他", "mscore", "9", "location", "深圳南山");
		String b = registerAndLogin("13800010072", "123456");
		useCookie(a);
		main = launch(MainActivity.class);
		// Robolectric only records the start request, so the service is built and started by hand
		// from that same intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(OrderTimerService.class.getName(), started.getComponent().getClassName());
		ServiceController<OrderTimerService> service = Robolectric.buildService(OrderTimerService.class, started)
				.create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// 别人接了我的订单（服务每 10 秒轮询一次）
			post(b, "type", "challorder", "id", "10000000" + oid);
			// The service polls every 10 seconds, which fits inside waitUntil's 15-second limit.
			waitUntil("订单通知", () -> shadowOf(nm).size() == 1);
			assertEquals("您的订单有更新!", title(shadowOf(nm).getAllNotifications().get(0)));
			assertEquals(1, broadcasts(Contant.ORDERSTATE_ACTION));
			assertEquals(0, broadcasts(Contant.DISCUSSIONSTATE_ACTION));

			// 别人评论了我的说说；订单没有变化，不再通知
			nm.cancelAll();
			post(b, "type", "comment", "id", postId("出一把吉他"), "at", "-1", "text", "还卖吗");
			waitUntil("评论通知", () -> shadowOf(nm).size() == 1);
			assertEquals("您有1条评论更新!", title(shadowOf(nm).getAllNotifications().get(0)));
			// discoverNum is a static view on MainActivity; the comment poll makes it visible with
			// the count 1.
			assertEquals(View.VISIBLE, MainActivity.discoverNum.getVisibility());
			assertEquals("1", MainActivity.discoverNum.getText().toString());
			idleFor(1000);
			assertEquals(1, broadcasts(Contant.ORDERSTATE_ACTION));
			assertEquals(1, broadcasts(Contant.DISCUSSIONSTATE_ACTION));
		} finally {
			service.destroy();
		}
	}

	// 回到主界面时服务又被启动一次：只有一个定时器在轮询，轮询用共用的请求队列；服务停止后不再轮询
	@Test
	public void timerServiceStartedAgain() throws Exception {
		String a = registerAndLogin("13800010091", "123456");
		String oid = new JSONObject(post(a, "type", "submit", "item_name", "买午饭")).getJSONObject("Message").getString("id");
		String b = registerAndLogin("13800010092", "123456");
		useCookie(a);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		ServiceController<OrderTimerService> service = Robolectric.buildService(OrderTimerService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// 去别的界面再回来：主界面的 onStart 又启动一次服务
		screen.pause().stop().restart().resume();
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(OrderTimerService.class.getName(), again.getComponent().getClassName());
		service.withIntent(again).startCommand(0, 2);
		idleFor(1000);
		int threads = volleyThreads();
		// 21 seconds covers two 10-second polls; an unchanged thread count means polling reuses
		// the shared queue, and creating a second timer would show in the later assertions.
		idleFor(21000); // 两次轮询
		assertEquals(threads, volleyThreads());

		// 主界面退出时停止服务：之后别人接单，不再轮询到，也不再通知
		service.destroy();
		post(b, "type", "challorder", "id", "10000000" + oid);
		idleFor(11000);
		assertEquals(0, broadcasts(Contant.ORDERSTATE_ACTION));
	}

	// ---------------- 帮助方法 ----------------

	/** 启动主界面，点“发现”页签 */
	private void openDiscover() throws Exception {
		// Launches a new MainActivity, selects the Discover tab and stores both main and disc;
		// every helper below depends on them.
		main = launch(MainActivity.class);
		click(main, R.id.main_discover_imgv);
		List<?> fragments = field(main, "fragmentList");
		disc = (Discover_fragment) fragments.get(1);
	}

	/** 像手机一样选一张相册图片：选图窗口 → 相册 → 相册的结果；返回发布窗口的内容 */
	private View pickPicture(final byte[] png) throws Exception {
		PopupWindow choose = field(disc, "imagePopupWindow");
		assertTrue(choose.isShowing());
		choose.getContentView().findViewById(R.id.selectFromAlbum).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The Uri only needs to be a content Uri; registerInputStreamSupplier makes the content
		// resolver serve the PNG bytes for it. The fragment then gets the pick result by hand with
		// request code 2.
		Uri uri = Uri.parse("content://media/external/images/media/" + png.length);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
				() -> new ByteArrayInputStream(png));
		disc.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(uri));
		PopupWindow share = field(disc, "sharePopupWindow");
		assertTrue(share.isShowing());
		return share.getContentView();
	}

	private static Bitmap download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		Bitmap b = BitmapFactory.decodeStream(in);
		in.close();
		return b;
	}

	private PullToRefreshListView pullList() {
		return (PullToRefreshListView) main.findViewById(R.id.discover_listview);
	}

	/** 代码注册的上拉/下拉监听（手势走的也是它） */
	@SuppressWarnings("unchecked")
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener() throws Exception {
		// The field is declared on PullToRefreshBase, so getDeclaredField is called on that class,
		// not on the list's own class.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(pullList());
	}

	private com.example.adapterUtil.DiscussionListAdapter adapter() throws Exception {
		return field(disc, "discussionListAdapter");
	}

	private int adapterCount() throws Exception {
		return adapter().getCount();
	}

	private com.example.costbean.Discussion item(int i) throws Exception {
		return (com.example.costbean.Discussion) adapter().getItem(i);
	}

	/** 把列表滚到说说文字为 text 的那一行并排版，返回这一行（没有为 null） */
	private View row(String text) throws Exception {
		// setSelection accounts for header views, and idle() lays the list out. The visible
		// children are then searched by their text, because the adapter position need not equal
		// the child index. Null means no such item, or it was not laid out.
		ListView list = pullList().getRefreshableView();
		for (int i = 0; adapter() != null && i < adapterCount(); i++) {
			if (text.equals(item(i).getDiscusiontext())) {
				list.setSelection(i + list.getHeaderViewsCount());
				shadowOf(Looper.getMainLooper()).idle();
				for (int c = 0; c < list.getChildCount(); c++) {
					TextView t = (TextView) list.getChildAt(c).findViewById(R.id.dis_publishInfotext);
					if (t != null && text.equals(t.getText().toString())) {
						return list.getChildAt(c);
					}
				}
			}
		}
		return null;
	}

	/** 列表里文字为 text 的说说条数（pathType 不为 null 时只数图片来自该处的：url 服务器，contant 本机） */
	private int rowsWith(String text, String pathType) throws Exception {
		int n = 0;
		for (int i = 0; adapter() != null && i < adapterCount(); i++) {
			// With pathType null every matching row counts; otherwise only rows whose image path
			// type equals it, url for server images and contant for local ones.
			boolean type = pathType == null || pathType.equals(item(i).getImagePathType());
			n += text.equals(item(i).getDiscusiontext()) && type ? 1 : 0;
		}
		return n;
	}

	private void waitForRow(final String text) throws Exception {
		waitUntil("列表里的 " + text, () -> row(text) != null);
	}

	/** 适配器最近建的输入弹窗（正在显示）的内容 */
	private View inputPopup() throws Exception {
		// Returns the popup the adapter created most recently and asserts it is showing, so
		// callers fail fast if the tap did not open it.
		PopupWindow input = field(adapter(), "inputpopupwindow");
		assertTrue(input.isShowing());
		return input.getContentView();
	}

	private int indexOf(String words) throws Exception {
		for (int i = 0; i < adapterCount(); i++) {
			if (words.equals(item(i).getDiscusiontext())) {
				return i;
			}
		}
		// -1 when the adapter has no item with that text; callers wait for indexOf(...) >= 0
		// before using it.
		return -1;
	}

	/** 列表里这条说说的评论条数（评论列表显示的行数） */
	private int commentCount(String words) throws Exception {
		// Counts the comments adapter's items, not laid-out children, so comments beyond the
		// visible area still count.
		return ((ListView) row(words).findViewById(R.id.dis_comments)).getAdapter().getCount();
	}

	private static Bitmap shownBitmap(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		// Null for any drawable that is not a BitmapDrawable, or none; tests wait on this to know
		// a downloaded picture is shown.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** 活着的线程池个数（Executors 默认的线程名 pool-N-thread-M 里不同的 N） */
	private static int imagePools() {
		Set<String> pools = new HashSet<String>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getName().matches("pool-\\d+-thread-\\d+")) {
				pools.add(t.getName().replaceAll("-thread-\\d+", ""));
			}
		}
		return pools.size();
	}

	private static String title(Notification n) {
		return n.extras.getString(Notification.EXTRA_TITLE);
	}

	/** 应用发出的某种广播的次数 */
	private static int broadcasts(String action) {
		int n = 0;
		// Counts every broadcast the application has sent since the test began, so a count stays
		// at 1 only if no second one was sent.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += action.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	/** 以 multipart 发一条带图片的说说（与应用上传的格式相同） */
	private static void postPicture(String cookie, String words, byte[] png) throws Exception {
		// Builds the body by hand with boundary xx. Each field is written as its own part,
		// followed by the picture as a file part named img, and the final --xx-- line closes the
		// body. Reading the response completes the upload.
		HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + "/").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", cookie);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
		OutputStream out = c.getOutputStream();
		String[] kv = { "type", "discover", "words", words, "mscore", "5", "location", "深圳南山" };
		for (int i = 0; i < kv.length; i += 2) {
			out.write(("--xx\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n")
					.getBytes("UTF-8"));
		}
		out.write("--xx\r\nContent-Disposition: form-data; name=\"img\"; filename=\"a.png\"\r\n\r\n".getBytes("UTF-8"));
		out.write(png);
		out.write("\r\n--xx--\r\n".getBytes("UTF-8"));
		out.close();
		c.getInputStream().close();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** 一行里第 i 条评论显示的文字 */
	private static String commentText(View row, int i) {
		ListView comments = (ListView) row.findViewById(R.id.dis_comments);
		// A new row view is built from the comments adapter with no recycled view, so the text is
		// read even if that row is not on screen.
		return text(comments.getAdapter().getView(i, null, comments), R.id.commentText);
	}

	/** 服务器上文字为 words 的说说 */
	private static JSONObject serverPost(String words) throws Exception {
		// Asks for 100 posts on page one, so every post in these tests is found; null when no post
		// has that text.
		JSONArray all = new JSONArray(post(null, "type", "discussion", "page", "1", "count", "100"));
		for (int i = 0; i < all.length(); i++) {
			if (words.equals(all.getJSONObject(i).getString("text"))) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private static String postId(String words) throws Exception {
		return serverPost(words).getString("id");
	}
}
