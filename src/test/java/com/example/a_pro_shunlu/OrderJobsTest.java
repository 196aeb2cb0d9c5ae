/*
 * Exercises the home order list, city and area choice, and the three-step publish flow. It also
 * covers taking an order, sharing an order, and turning an order into a discover post, plus the
 * plain rules of XmlUtils and OrderUtils. Setup goes straight to the test server through order and
 * registerAndLogin. The UI is driven through launched activities, through the content of the
 * latest PopupWindow, and through pull listeners read by reflection. Home rows are built by
 * calling the adapter's getView directly, via rows, which strips the PullToRefresh wrapper.
 * Replies arrive on Volley threads, so checks poll with waitUntil.
 */
package com.example.a_pro_shunlu;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.example.costbean.Area;
import com.example.costbean.City;
import com.example.costbean.OrderForm;
import com.example.costbean.Province;
import com.example.customView.OrderDialog;
import com.example.fragments.Home_Fragment;
import com.example.util.OrderUtils;
import com.example.util.XmlUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * 订单的几件事：首页订单列表、城市和区域、发布订单、接单、分享订单、把订单分享成说说；
 * 以及 XmlUtils、OrderUtils 的规则。
 */
public class OrderJobsTest extends AppTestBase {

	/** 1. 首页列表：深圳（默认 2806）的订单每页 5 条，上拉下一页（列表停在原处）；翻过页后换城市从第一页翻起；下拉重新第一页；翻页不新建请求队列 */
	@Test
	public void homeListPages() throws Exception {
		String cookie = registerAndLogin("13800080001", "pw8001");
		for (int i = 1; i <= 7; i++) {
			// Seven orders in each of two cities, so each city has a full first page of five and a
			// second page of two.
			order(cookie, "首页件" + i, "2806", "280601");
			order(cookie, "广州件" + i, "2801", "280101");
		}
		Activity main = launch(MainActivity.class);
		waitForHome(main);
		assertEquals("深圳", text(main, R.id.homeFrag_citytext));
		assertEquals("不限", text(main, R.id.home_selectAreaBut));
		// Newest first, five per page, so orders 7 down to 3 are on page one.
		assertEquals(asList("首页件7", "首页件6", "首页件5", "首页件4", "首页件3"), items(main));
		int threads = volleyThreads();
		// 滚到第一页的底部再上拉：第二页接在后面，列表不跳回顶部
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.homeFragListView)).getRefreshableView();
		// Scrolls away from the top first, so the later check can show the appended page did not
		// reset the position.
		lv.scrollListBy(400);
		assertTrue(lv.getFirstVisiblePosition() > 0);
		pull(main, true);
		waitUntil("第二页", () -> rows(main).getCount() > 5);
		// Runs pending main-thread work, so the list has applied the new rows before its position
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lv.getFirstVisiblePosition() > 0);
		List<String> both = items(main);
		// 其他测试可能在深圳留下了更早的订单，排在本测试的 7 条后面
		assertEquals(asList("首页件7", "首页件6", "首页件5", "首页件4", "首页件3", "首页件2", "首页件1"),
				both.subList(0, 7));
		// At most two pages of five, even counting leftover Shenzhen orders from other tests.
		assertTrue(both.size() <= 10);
		// 选广州：上拉是广州的第二页
		chooseCity(main, 0, "广州");
		// Waits until the city switch has replaced the list, with Guangzhou's newest order first.
		waitUntil("广州的订单", () -> orders(main).indexOf("广州件7") == 0);
		// If the page counter had not been reset by the city change, this pull would not bring
		// Guangzhou's item 2.
		pull(main, true);
		waitUntil("广州第二页", () -> orders(main).contains("广州件2"));
		pull(main, false);
		// A pull-down starts over at page one, so the list shrinks back to five rows.
		waitUntil("重新第一页", () -> rows(main).getCount() == 5);
		assertEquals(asList("广州件7", "广州件6", "广州件5", "广州件4", "广州件3"), items(main));
		assertEquals(threads, volleyThreads());
	}

	/** 1b. 首页下拉时连不上服务器、或没有网络：下拉刷新结束，等待框关掉 */
	@Test
	public void homePullFailsEndsRefresh() throws Exception {
		Activity main = launch(MainActivity.class);
		// The home fragment is the first entry in MainActivity's fragmentList.
		Home_Fragment home = (Home_Fragment) ((List<?>) field(main, "fragmentList")).get(0);
		Dialog wait = field(home, "progressDialog");
		// Waits for the initial load, so the dialog seen below belongs to the pull.
		waitUntil("首页加载完", () -> !wait.isShowing());
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.homeFragListView);
		System.setProperty("shunlu.server", "http://127.0.0.1:1");
		try {
			// 手势松开时列表进入刷新状态，再调用下拉的监听
			list.setRefreshing(false);
			pull(main, false);
			// The wait dialog opens as soon as the pull sends its request.
			assertTrue(wait.isShowing());
			waitUntil("连不上：刷新结束", () -> !list.isRefreshing() && !wait.isShowing());
		} finally {
			System.setProperty("shunlu.server", serverUrl);
		}
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the pull must end at once. The checks below run without waiting,
		// so no request should be sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		list.setRefreshing(false);
		pull(main, false);
		assertEquals("当前无网络连接", latestToast());
		assertFalse(list.isRefreshing());
		assertFalse(wait.isShowing());
	}

	/** 2. 城市和区域：选城市后按城市号重新加载、区域回到不限；选区域后按区域号（igo）加载；没有订单时提示 */
	@Test
	public void cityAndArea() throws Exception {
		String cookie = registerAndLogin("13800080011", "pw8011");
		// Each order carries a city code and a district code, so both the city and the area
		// filters can be checked.
		order(cookie, "深圳罗湖件", "2806", "280603");
		order(cookie, "北京东城件", "101", "10101");
		order(cookie, "北京海淀件", "101", "10104");
		Activity main = launch(MainActivity.class);
		waitForHome(main);
		assertTrue(items(main).contains("深圳罗湖件"));
		assertFalse(items(main).contains("北京东城件"));
		// Province index 1 is Beijing in the province list.
		chooseCity(main, 1, "北京");
		// Newest first, so Haidian, posted last, leads.
		waitUntil("北京的订单", () -> orders(main).equals(asList("北京海淀件", "北京东城件")));
		assertEquals(asList("北京海淀件", "北京东城件"), items(main));
		assertEquals("北京", text(main, R.id.homeFrag_citytext));
		assertEquals("不限", text(main, R.id.home_selectAreaBut));
		// 点区域：选“海淀”
		click(main, R.id.home_selectAreaBut);
		// Choosing an area reloads by its district code and shows its name on the area button.
		pick((AdapterView<?>) popup().findViewById(R.id.selectAreaGrid), "海淀", R.id.selectAreaPopup_griditem);
		waitUntil("海淀的订单", () -> orders(main).equals(asList("北京海淀件")));
		assertEquals(asList("北京海淀件"), items(main));
		assertEquals("海淀", text(main, R.id.home_selectAreaBut));
		// 没有订单的区域：列表清空，提示 没有订单了 ！
		click(main, R.id.home_selectAreaBut);
		// An area with no orders clears the list and shows a toast.
		pick((AdapterView<?>) popup().findViewById(R.id.selectAreaGrid), "西城", R.id.selectAreaPopup_griditem);
		waitForToast("没有订单了 ！");
		assertEquals(0, rows(main).getCount());
	}

	/** 3. 发布订单：Publish_1 → 2 → 3 → submit → Publish_Success，订单出现在深圳的首页列表 */
	@Test
	public void publishOrder() throws Exception {
		// 未登录：发布按钮送去登录
		Activity main = launch(MainActivity.class);
		// Without a login cookie, publishing sends the user to the login screen instead.
		click(main, R.id.publish_image);
		assertStarted(Login_Activity.class, nextStarted());
		useCookie(registerAndLogin("13800080021", "pw8021"));
		main = launch(MainActivity.class);
		click(main, R.id.publish_image);
		Activity p1 = launch(Publish_1_Activity.class, assertStarted(Publish_1_Activity.class, nextStarted()));
		// 物品没填就下一步
		click(p1, R.id.btn_next_1);
		waitForToast("请按提示填写完整订单");
		type(p1, R.id.et_item_name, "文件袋");
		click(p1, R.id.time);
		View date = popup();
		// 不到两个小时以后（今天；快到午夜时是明天凌晨）：不接受，重选
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		TimePicker clock = (TimePicker) date.findViewById(R.id.time_pic);
		date.findViewById(hour < 22 ? R.id.date_1 : R.id.date_2).performClick();
		clock.setHour((hour + 2) % 24);
		clock.setMinute(now.get(Calendar.MINUTE));
		date.findViewById(R.id.finish).performClick();
		assertEquals("送达时间需大于两个小时", latestToast());
		// A rejected time leaves the field empty.
		assertEquals("", text(p1, R.id.time));
		// Tomorrow at noon is at least twelve hours away whatever the current time, so it is
		// always accepted.
		date.findViewById(R.id.date_2).performClick(); // 明天中午
		clock.setHour(12);
		clock.setMinute(0);
		date.findViewById(R.id.finish).performClick();
		String time = text(p1, R.id.time);
		assertNotEquals("", time);
		type(p1, R.id.et_price, "30");
		type(p1, R.id.et_other, "易碎");
		((Spinner) p1.findViewById(R.id.transport)).setSelection(2); // 步行
		click(p1, R.id.btn_next_1);
		Activity p2 = launch(Publish_2_Activity.class, waitForStart(Publish_2_Activity.class));
		// 取件地址取自定位
		type(p2, R.id.receive_name, "张三");
		// A 10-digit phone is rejected at the second step.
		type(p2, R.id.receive_phone, "1380008002");
		click(p2, R.id.tv_iget_address);
		// The pickup address is filled from the location result, not typed.
		waitUntil("定位地址", () -> text(p2, R.id.tv_iget_address).equals("广东深圳南山科技园路1号"));
		type(p2, R.id.tv_gob, "福田车公庙");
		type(p2, R.id.ipost_name, "李四");
		type(p2, R.id.ipost_phone, "13900000002");
		// 10 位的取件电话
		click(p2, R.id.btn_next_2);
		waitForToast("手机号格式不正确");
		type(p2, R.id.receive_phone, "13800080022");
		click(p2, R.id.btn_next_2);
		Activity p3 = launch(Publish_3_Activity.class, waitForStart(Publish_3_Activity.class));
		type(p3, R.id.et_cash, "8");
		SeekBar score = (SeekBar) p3.findViewById(R.id.seekbar);
		// Progress 3 is below the 5-point minimum. Submit then only shows a toast and starts
		// nothing.
		score.setProgress(3);
		click(p3, R.id.btn_submit);
		assertEquals("悬赏积分不能小于5分哦！", latestToast());
		assertNull(nextStarted());
		score.setProgress(10);
		click(p3, R.id.btn_submit);
		Intent success = waitForStart(Publish_Success_Activity.class);
		assertTrue(ShadowToast.showedToast("发布成功"));
		// 服务器上：深圳的订单里有这一条，带着三步填的内容
		String id = success.getStringExtra("id");
		// Looks the order up among the untaken orders of city 2806.
		JSONObject o = serverOrder("2806", id);
		assertEquals("文件袋", o.getString("item_name"));
		assertEquals(time, o.getString("time"));
		assertEquals("13800080022", o.getString("iget_phone"));
		assertEquals("广东深圳南山科技园路1号", o.getString("iget_address"));
		// The district code is derived from the located address, not entered by hand.
		assertEquals("280601", o.getString("iget_district_code"));
		assertEquals("福田车公庙", o.getString("gob"));
		assertEquals("步行", o.getString("transport"));
		assertEquals("8", o.getString("cash"));
		assertEquals("10", o.getString("score"));
		assertEquals("文件袋", success.getStringExtra("item_name"));
		assertEquals("8", success.getStringExtra("reward"));
		// 回到首页：订单在深圳的列表里
		Activity back = launch(MainActivity.class);
		waitUntil("首页有新订单", () -> orders(back).contains("文件袋"));
		assertEquals("文件袋", items(back).get(0));
	}

	/** 3b. 送达时间的“明天”“后天”：跨月（二月底）、跨年时显示真正的日期 */
	@Test
	public void deliveryDateAcrossMonthAndYear() throws Exception {
		Activity p1 = launch(Publish_1_Activity.class);
		// Reads by reflection the Calendar the date popup treats as today. Changing it moves the
		// today, tomorrow and day-after buttons.
		Calendar today = field(field(p1, "datePopupWindow"), "current");
		// 打开选择器时的“今天”定在 2099 年（远在以后，完成时不会因太早被拒）；先点“今天”，再点明天、后天
		today.set(2099, Calendar.FEBRUARY, 28);
		// 2099 is not a leap year, so the day after February 28 is March 1.
		assertEquals("2099/3/1", pickDate(p1, R.id.date_1, R.id.date_2));
		assertEquals("2099/3/2", pickDate(p1, R.id.date_1, R.id.date_3));
		today.set(2099, Calendar.DECEMBER, 31);
		// The day after December 31 rolls over to January 1 of the next year.
		assertEquals("2100/1/1", pickDate(p1, R.id.date_1, R.id.date_2));
	}

	/** 4. 接单：另一个登录用户点接单，服务器记下接单人，对话框的打电话按钮拨给发单人，订单离开列表 */
	@Test
	public void takeOrder() throws Exception {
		String publisher = registerAndLogin("13800080031", "pw8031");
		String taker = registerAndLogin("13800080032", "pw8032");
		String id = order(publisher, "接单件", "2806", "280602");
		// 未登录：接单按钮送去登录
		Activity main = launch(MainActivity.class);
		waitForHome(main);
		// Taking while logged out leads to the login screen.
		row(main, "接单件").findViewById(R.id.getOrderButton).performClick();
		assertStarted(Login_Activity.class, nextStarted());
		useCookie(taker);
		Activity main2 = launch(MainActivity.class);
		waitForHome(main2);
		int threads = volleyThreads();
		row(main2, "接单件").findViewById(R.id.getOrderButton).performClick();
		// The success dialog appears after the take request returns, so the test polls until it
		// shows.
		waitUntil("接单对话框", () -> ShadowDialog.getLatestDialog() instanceof OrderDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowToast.showedToast("接单成功"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's texts are read from its window's decor view.
		View words = dialog.getWindow().getDecorView();
		assertEquals(asList("接单成功，联系发单人？", "去看看其他定单", "拨打电话"), asList(text(words, R.id.orderDialog_title),
				text(words, R.id.tolistButton), text(words, R.id.toEmployButton)));
		// The call button starts ACTION_CALL with the publisher's phone and closes the dialog.
		dialog.findViewById(R.id.toEmployButton).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800080031", call.getDataString());
		assertFalse(dialog.isShowing());
		// The taken order leaves the taker's home list.
		assertFalse(items(main2).contains("接单件"));
		// 接单用应用共用的请求队列，不新建
		assertEquals(threads, volleyThreads());
		// 服务器上：订单已被接，发单人的我的订单里是这个接单人
		JSONObject mine = new JSONArray(post(publisher, "type", "swipe_app", "page_type", "myorder", "page", "1",
				"count", "3")).getJSONObject(0);
		assertEquals(id, mine.getString("id"));
		// Program "0" with the taker's phone in c_phone marks the order as taken.
		assertEquals("0", mine.getString("program"));
		assertEquals("13800080032", mine.getString("c_phone"));
		// A taken order is no longer among the city's untaken orders.
		assertNull(serverOrder("2806", id));
	}

	/** 4b. 点一行的标题：展开的是这一行，箭头也是这一行的；再点另一行，它展开，前一行收起 */
	@Test
	public void homeRowExpands() throws Exception {
		String cookie = registerAndLogin("13800080061", "pw8061");
		order(cookie, "展开件1", "2806", "280601");
		order(cookie, "展开件2", "2806", "280601");
		Activity main = launch(MainActivity.class);
		waitForHome(main);
		// The second order is newer, so it sits above the first.
		expandTopThenBottom(row(main, "展开件2"), row(main, "展开件1"), R.id.homelist_part1_layout, R.id.homelist_part2_layout,
				R.id.home_moreimageid);
	}

	/** 4c. 发单人的头像：下载一次后进内存缓存，行重建时（滚回来）直接显示，不再下载 */
	@Test
	public void homeHeadFromCache() throws Exception {
		String cookie = registerAndLogin("13800080071", "pw8071");
		// Uploads a small solid image as the publisher's head before the order exists, so the row
		// has a head to load.
		uploadHead(cookie, png(0xff3366cc, 8, 8));
		order(cookie, "头像件", "2806", "280601");
		Activity main = launch(MainActivity.class);
		waitForHome(main);
		// The row starts with this drawable. It changes once the head is in the cache and a
		// rebuilt row reads it from there.
		waitUntil("头像从缓存显示",
				() -> shownImage(row(main, "头像件"), R.id.home_userImage) != R.drawable.nsdk_drawable_rg_hud_turn_back);
	}

	/** 5. 分享订单：Publish_Success 的分享按钮 → 四个平台，ShareSDK 替身收到订单的标题、文字和链接，提示 分享成功 */
	@Test
	public void shareOrder() throws Exception {
		String cookie = registerAndLogin("13800080041", "pw8041");
		useCookie(cookie);
		Intent intent = successIntent(cookie, "雨伞");
		// Built from the order id; only the WeChat platforms are checked against it.
		String link = "http://203.0.113.10/abc.aspx?id=" + intent.getStringExtra("id");
		Activity success = launch(Publish_Success_Activity.class, intent);
		// 打开时 ShareObj 向服务器报一次分享统计（addshare），回复也是 分享成功
		waitForToast("分享成功");
		int[] buttons = { R.id.weixinfriend, R.id.weixinfriends, R.id.qqfriend, R.id.qqzone };
		String[] platforms = { "Wechat", "WechatMoments", "QQ", "QZone" };
		for (int i = 0; i < buttons.length; i++) {
			click(success, R.id.onekeyshare_button);
			// Each share is confirmed by a new toast, counted from here.
			int shown = ShadowToast.shownToastCount();
			popup().findViewById(buttons[i]).performClick();
			waitUntil("分享完成", () -> ShadowToast.shownToastCount() > shown);
			assertEquals("分享成功", latestToast());
			// Each click writes one ShareSDK log line, so line i belongs to platform i.
			String shared = ShadowLog.getLogsForTag("ShareSDK").get(i).msg;
			assertTrue(shared, shared.startsWith("share to " + platforms[i] + ":"));
			assertTrue(shared, shared.contains("小伙伴们,求帮忙顺路送一份雨伞"));
			// 微信的链接在 url 里（QQ 的在 siteUrl 里，替身的日志不写它）
			assertTrue(shared, i >= 2 || shared.contains("url=" + link));
		}
		click(success, R.id.look_order);
		assertStarted(MainActivity.class, nextStarted());
		// Look-order opens the main screen and finishes the success screen.
		assertTrue(success.isFinishing());
	}

	/** 6. 把订单分享成说说：文字和相册里的图片，discover 存下，带订单号、时间和酬劳，出现在发现列表里 */
	@Test
	public void shareOrderAsPost() throws Exception {
		String cookie = registerAndLogin("13800080051", "pw8051");
		useCookie(cookie);
		Intent intent = successIntent(cookie, "相机");
		Activity success = launch(Publish_Success_Activity.class, intent);
		click(success, R.id.share_order);
		Activity show = launch(ShowOrderDiscussionActivity.class,
				assertStarted(ShowOrderDiscussionActivity.class, nextStarted()));
		// The reward shown is the Intent's reward extra, 12, with the currency unit appended.
		assertEquals("12元", text(show, R.id.showOrder_rewardtext));
		// 点定位图标，定位到后地址换成定位的地点
		waitUntil("定位", () -> {
			// Location arrives asynchronously, so the icon is clicked again on each poll until the
			// address appears.
			click(show, R.id.showOrder_baidulocation);
			return text(show, R.id.showOrder_mylocation).equals("深圳南山科技园路1号");
		});
		type(show, R.id.showOrder_inputEditText, "谁顺路帮我送相机");
		// 点图片 → 从相册选，相册返回一张图片
		click(show, R.id.showOrder_Imageview);
		popup().findViewById(R.id.selectFromAlbum).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/8051");
		byte[] png = png(0xff2e9e6e, 8, 8);
		// Backs the content URI with the image bytes, so the screen can read the picked image.
		shadowOf(show.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
		// Delivers the album result as if the user had picked that image.
		shadowOf(show).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// 网络不通：进度框关掉，留在本页
		System.setProperty("shunlu.server", "http://127.0.0.1:1");
		try {
			click(show, R.id.activity_publishbutton);
			Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(wait.isShowing());
			waitUntil("进度框关掉", () -> !wait.isShowing());
		} finally {
			System.setProperty("shunlu.server", serverUrl);
		}
		assertNull(nextStarted());
		// The second attempt, against the real server, succeeds and returns to the main screen.
		click(show, R.id.activity_publishbutton);
		Intent main = waitForStart(MainActivity.class);
		assertTrue(ShadowToast.showedToast("发布成功"));
		// 服务器上的说说
		JSONObject post = new JSONArray(post(cookie, "type", "discussion", "lat", "22.54", "long", "113.95", "page",
				"1", "count", "10")).getJSONObject(0);
		assertEquals("谁顺路帮我送相机", post.getString("text"));
		assertEquals(intent.getStringExtra("id"), post.getString("orderid"));
		// Help time and reward come from the Intent's time and reward extras, not from the order
		// on the server.
		assertEquals("2015/6/2 18:30", post.getString("helptime"));
		assertEquals("12", post.getString("reward"));
		assertEquals("深圳南山科技园路1号", post.getString("location"));
		// A non-empty img field shows the picked image was uploaded.
		assertNotEquals("", post.getString("img"));
		// 回到主界面：发现列表里有这条说说和它的订单信息
		Activity back = launch(MainActivity.class, main);
		PullToRefreshListView feed = (PullToRefreshListView) back.findViewById(R.id.discover_listview);
		waitUntil("发现列表", () -> rows(feed) != null && rows(feed).getCount() > 0);
		// Builds the first row directly from the adapter, without layout.
		View first = rows(feed).getView(0, null, feed.getRefreshableView());
		assertEquals("谁顺路帮我送相机", text(first, R.id.dis_publishInfotext));
		assertEquals("12", text(first, R.id.dis_rewardText));
		assertEquals("2015/6/2 18:30", text(first, R.id.dis_helpTimeText));
		assertEquals("帮助", text(first, R.id.dis_addrequest));
	}

	/** 规则：省市区表（真实的 city.xml）的查找与名字的截短 */
	@Test
	public void xmlUtilsRules() {
		// The real city.xml holds two provinces in this order.
		ArrayList<Province> all = XmlUtils.innitProvinces(RuntimeEnvironment.getApplication());
		assertEquals(asList("广东", "北京"), all.stream().map(Province::getName).collect(Collectors.toList()));
		// getCutName drops the trailing province or city word. It returns null for empty or null
		// input.
		assertEquals("广东", XmlUtils.getCutName("广东省"));
		assertEquals("深圳", XmlUtils.getCutName("深圳市"));
		assertNull(XmlUtils.getCutName(""));
		assertNull(XmlUtils.getCutName(null));
		assertEquals("19", XmlUtils.getProvinceId(all, "广东"));
		// IDs are looked up by the cut name, so the full name finds nothing.
		assertNull(XmlUtils.getProvinceId(all, "广东省"));
		ArrayList<City> cities = XmlUtils.getCitiesForProvince("广东", all);
		assertEquals(asList("深圳", "广州"), cities.stream().map(City::getName).collect(Collectors.toList()));
		// A province not in the table gives an empty list, not null.
		assertTrue(XmlUtils.getCitiesForProvince("上海", all).isEmpty());
		assertEquals("2806", XmlUtils.getCityId(cities, "深圳"));
		assertEquals("2801", XmlUtils.getCityId(cities, "广州"));
		assertNull(XmlUtils.getCityId(cities, "北京"));
		ArrayList<Area> areas = XmlUtils.getAllarea("深圳", cities);
		// Areas keep their order in the table.
		assertEquals(asList("南山", "福田", "罗湖", "宝安"), areas.stream().map(Area::getName).collect(Collectors.toList()));
		assertEquals("280602", XmlUtils.getAreaId(areas, "福田"));
		// An area from another city is not found.
		assertNull(XmlUtils.getAreaId(areas, "天河"));
	}

	/** 规则：订单、说说时间显示成多久以前（setOrderTime 用 yyyy-MM-dd，setOrderTime2 用 yyyy/MM/dd） */
	@Test
	public void orderTimeRules() {
		long now = System.currentTimeMillis(), minute = 60000, hour = 60 * minute;
		SimpleDateFormat dash = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat slash = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// 49 hours ago reads as 2 days, 49 / 24 = 2 in whole days. Hours and minutes are likewise
		// whole units.
		assertEquals("2天前", OrderUtils.setOrderTime(dash.format(new Date(now - 49 * hour))));
		assertEquals("3小时前", OrderUtils.setOrderTime(dash.format(new Date(now - 3 * hour - minute))));
		assertEquals("5分钟前", OrderUtils.setOrderTime(dash.format(new Date(now - 5 * minute - 10000))));
		// Twenty seconds may read 20 or 21, depending on a clock tick between taking now and the
		// call.
		assertTrue(OrderUtils.setOrderTime(dash.format(new Date(now - 20000))).matches("2[01]秒"));
		// Each method returns null for the other's date format.
		assertNull(OrderUtils.setOrderTime(slash.format(new Date(now - hour))));
		assertEquals("2天前", OrderUtils.setOrderTime2(slash.format(new Date(now - 49 * hour))));
		assertEquals("3小时前", OrderUtils.setOrderTime2(slash.format(new Date(now - 3 * hour - minute))));
		assertEquals("5分钟前", OrderUtils.setOrderTime2(slash.format(new Date(now - 5 * minute - 10000))));
		assertTrue(OrderUtils.setOrderTime2(slash.format(new Date(now - 20000))).matches("2[01]秒"));
		assertNull(OrderUtils.setOrderTime2(dash.format(new Date(now - hour))));
	}

	// ---------------- 小工具 ----------------

	/** 直接向服务器发布一个订单（测试的前提），返回订单号 */
	private static String order(String cookie, String item, String city, String area) throws Exception {
		// Publishes through the API with fixed time, price and reward, so tests that read those
		// values know them.
		return new JSONObject(post(cookie, "type", "submit", "item_name", item, "time", "2015/6/2 18:30", "price", "50",
				"other", "", "iget", "王五", "iget_phone", "13900000001", "iget_address", "取件的地方", "iget_city_code",
				city, "iget_district_code", area, "ipost_address", "送到的地方", "cash", "12", "score", "5"))
				.getJSONObject("Message").getString("id");
	}

	/** 一个已发布的订单（广州）和发布成功后 Publish_3 启动 Publish_Success 的那个 Intent */
	private static Intent successIntent(String cookie, String item) throws Exception {
		// Published in Guangzhou, which keeps it out of the Shenzhen home list used by other
		// tests.
		String id = order(cookie, item, "2801", "280101");
		return new Intent(RuntimeEnvironment.getApplication(), Publish_Success_Activity.class).putExtra("id", id)
				.putExtra("item_name", item).putExtra("address", "取件的地方").putExtra("time", "2015/6/2 18:30")
				.putExtra("reward", "12");
	}

	/** 服务器上某城市的没人接的订单里订单号为 id 的那条（没有为 null） */
	private static JSONObject serverOrder(String city, String id) throws Exception {
		// Only page one, up to 100 orders, is searched.
		JSONArray list = new JSONArray(post(null, "type", "get", "city_code", city, "igo", "", "page", "1", "count", "100"));
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("id").equals(id)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** 等首页列表的第一页。启动时 onCreateView 和 onResume 各请求一次第一页，再空转一会儿让第二个回复也到 */
	private static void waitForHome(Activity main) throws Exception {
		// A first reply with rows is not enough. The short idle lets the second request's reply
		// land before tests read the list.
		waitUntil("首页列表", () -> rows(main) != null && rows(main).getCount() > 0);
		idleFor(300);
	}

	/** 列表的适配器（去掉 PullToRefresh 加的头尾） */
	private static ListAdapter rows(PullToRefreshListView list) {
		// Returns null until the list has an adapter, which the waits above check for.
		ListAdapter a = list.getRefreshableView().getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static ListAdapter rows(Activity main) {
		return rows((PullToRefreshListView) main.findViewById(R.id.homeFragListView));
	}

	/** 首页列表每一行显示的物品名 */
	private static List<String> items(Activity main) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(main).getCount(); i++) {
			// Builds each row view to read its item name, so this sees what a row would show.
			names.add(text(row(main, i), R.id.home_typeid));
		}
		return names;
	}

	/** 列表里的订单（等待时用；每次 getView 都会开一个读头像的线程） */
	private static List<String> orders(Activity main) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(main).getCount(); i++) {
			// Reads item names from the data alone, so polling does not build views.
			names.add(((OrderForm) rows(main).getItem(i)).getCargoname());
		}
		return names;
	}

	private static View row(Activity main, int i) {
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.homeFragListView);
		// A null convertView gives a fresh view, built from the item data alone.
		return rows(list).getView(i, null, list.getRefreshableView());
	}

	private static View row(Activity main, String item) {
		// An item not in the list gives index -1, so the getView call receives an invalid
		// position.
		return row(main, items(main).indexOf(item));
	}

	/** 上拉（up）或下拉：调用代码注册的 OnRefreshListener2，与手势走同一条路 */
	@SuppressWarnings("unchecked")
	private static void pull(Activity main, boolean up) throws Exception {
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.homeFragListView);
		// The listener field is declared on PullToRefreshBase, so it is looked up there rather
		// than on the subclass.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
		if (up) {
			l.onPullUpToRefresh(list);
		} else {
			l.onPullDownToRefresh(list);
		}
	}

	/** 点城市：弹窗里先点第 province 个省份（0 广东，1 北京），再在城市格子里选城市 */
	private static void chooseCity(Activity main, int province, String city) {
		click(main, R.id.homeFrag_citytext);
		View cityPopup = popup();
		ListView provinces = (ListView) cityPopup.findViewById(R.id.selectProvinceList);
		// Builds the province's view from the adapter and clicks its button. That fills the city
		// grid.
		provinces.getAdapter().getView(province, null, provinces).findViewById(R.id.provincebutton).performClick();
		pick((AdapterView<?>) cityPopup.findViewById(R.id.selectCityGrid), city, R.id.citybutton);
	}

	/** 在弹窗的格子里点显示为 name 的那一格 */
	private static void pick(AdapterView<?> grid, String name, int textId) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (name.equals(text(cell, textId))) {
				// Triggers the grid's item-click listener with the built cell and its position, as
				// a tap would.
				grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
				return;
			}
		}
		// Fails the test at once with the missing name, rather than letting a later wait time out.
		throw new AssertionError("没有这一格：" + name);
	}

	/** 以 multipart 上传头像（与应用上传的格式相同） */
	private static void uploadHead(String cookie, byte[] png) throws Exception {
		// The upload posts a multipart form straight to the server root, using the user's cookie.
		HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + "/").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", cookie);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
		OutputStream out = c.getOutputStream();
		out.write("--xx\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\nhead\r\n".getBytes("UTF-8"));
		out.write("--xx\r\nContent-Disposition: form-data; name=\"head\"; filename=\"h.png\"\r\n\r\n".getBytes("UTF-8"));
		out.write(png);
		out.write("\r\n--xx--\r\n".getBytes("UTF-8"));
		out.close();
		// Reading the response makes the request go out and finishes the upload before the test
		// continues.
		c.getInputStream().close();
	}

	/** 代码最近弹出的 PopupWindow 的内容 */
	/** 在发布第一步的时间选择器里依次点 days（今天、明天或后天），再点完成，返回时间栏显示的日期 */
	private static String pickDate(Activity p1, int... days) {
		click(p1, R.id.time);
		View date = popup();
		for (int day : days) {
			// Each button in days is clicked in turn; the tests click today first, then the target
			// day.
			date.findViewById(day).performClick();
		}
		date.findViewById(R.id.finish).performClick();
		// The time field holds the date, a space, then the time; only the date part is returned.
		return text(p1, R.id.time).split(" ")[0];
	}

	private static View popup() {
		// The latest PopupWindow the app created, wherever it was opened from.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static Intent assertStarted(Class<? extends Activity> cls, Intent intent) {
		// Returns the Intent after checking its target, so a call can both check it and launch it.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
