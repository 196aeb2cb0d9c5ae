/*
 * Drives the My Orders and My Shares screens end to end. The helpers at the bottom create users,
 * orders and shares by posting straight to the test server. openFromCentre then opens the personal
 * centre as a given user and launches the Intent the chosen row fires. Each test clicks real row
 * buttons, popups and dialogs, then calls settle so every Volley dispatcher and the main looper go
 * idle. It checks both the rows on screen, found by their text through row and has, and the server
 * lists read back through state and shares. volleyThreads is sampled before and after actions to
 * show the screens reuse one request queue.
 */
package com.example.a_pro_shunlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的订单和我的闲置：登录后从个人中心的 center_layout2 / center_layout3 进入，
 * 点真实的行按钮、弹窗和对话框，替身服务器上的状态和两个用户的列表随之改变。
 */
public class MyOrdersSharesJobsTest extends AppTestBase {

	// ---------------- 我的订单 ----------------

	/** 接的单显示发单人；发的单显示状态和接单人；单选钮切换列表，上拉翻页（每页 3 条） */
	@Test
	public void myOrdersListsShowStatesTakerAndPublisher() throws Exception {
		// Two users per test, so one can publish while the other takes. Each test uses its own
		// phone numbers, which keeps its server lists apart from other tests.
		String a = user("13800090101", "小安"), b = user("13800090102", "小白");
		// Four orders by the first user, and only the first is taken later. With newest-first
		// pages of three, that order falls on page two.
		String bag = publish(a, "书包");
		publish(a, "雨伞");
		publish(a, "水杯");
		publish(a, "台灯");
		take(b, bag);
		// The second user publishes and the first user takes it, so the first user has exactly one
		// taken order.
		take(a, publish(b, "西瓜"));
		// Opened as the first user, the received list is the one shown at first.
		Myorder_Activity act = openFromCentre(a, R.id.center_layout2, Myorder_Activity.class);
		// 先显示“我接的单”：西瓜，发单人小白
		ListView got = act.findViewById(R.id.orderReceiveList);
		// A taken row names its publisher, not the taker.
		assertEquals("小白", text(row(got, "西瓜"), R.id.ordersName));
		// 切到“我发的单”：新的在前，第一页 3 条，没人接的显示等待
		act.findViewById(R.id.myorder_PublicRadio).performClick();
		// Switching tabs loads the published list over the network, so the check waits for the
		// reply.
		settle();
		PullToRefreshListView pub = act.findViewById(R.id.orderPublishList);
		assertEquals(View.VISIBLE, pub.getVisibility());
		assertEquals(View.GONE, got.getVisibility());
		ListView list = pub.getRefreshableView();
		// Four own orders, newest first, in pages of three: lamp, cup and umbrella are here, and
		// the bag is not.
		assertEquals(3, count(list));
		assertEquals("暂无接单人!请耐心等待..", text(row(list, "台灯"), R.id.orderNoReceiver));
		assertNull(row(list, "书包"));
		// 上拉：第二页带来被小白接走的书包
		pullUp(pub);
		// Page two appends the single remaining order: 3 + 1 = 4.
		assertEquals(4, count(list));
		View r = row(list, "书包");
		// The bag is the only taken order, so only its row shows the taken-state layout and the
		// taker's nickname.
		assertEquals(View.VISIBLE, r.findViewById(R.id.orderGettedStateLayout).getVisibility());
		assertEquals("小白", text(r, R.id.ordersName));
		// 切到接的单再切回：从第一页重新翻，上拉仍是第二页
		act.findViewById(R.id.myorder_ReceiveRadio).performClick();
		act.findViewById(R.id.myorder_PublicRadio).performClick();
		settle();
		pullUp(pub);
		assertEquals(4, count(list));
	}

	/** 发单人取消没人接的订单（dt）：它离开服务器的首页；已被接的订单只提示，仍被接着 */
	@Test
	public void publisherCancelsUntakenOrderButNotATakenOne() throws Exception {
		String a = user("13800090201", "小安"), b = user("13800090202", "小白");
		// One order stays open, and the other is taken by the second user below.
		String open = publish(a, "快递"), taken = publish(a, "蛋糕");
		take(b, taken);
		ListView list = publishedOrders(openFromCentre(a, R.id.center_layout2, Myorder_Activity.class));
		// Kept so the popup the adapter stores in its popupwindow field can be read by reflection
		// after each click.
		Object adapter = adapter(list);
		// 已被接单：提示，不弹出取消原因
		row(list, "蛋糕").findViewById(R.id.orderCancelOrder).performClick();
		// A taken order only shows this toast. The reason popup must stay closed.
		assertTrue(ShadowToast.showedToast("订单以被接单,请与接单人商榷后,再取消"));
		assertFalse(((PopupWindow) field(adapter, "popupwindow")).isShowing());
		settle();
		assertNotNull(row(list, "蛋糕"));
		// State "0" in the taker's myget list means the order is still taken.
		assertEquals("0", state(b, "myget", taken));
		// 没人接：canceldailog 弹窗，选一个原因
		row(list, "快递").findViewById(R.id.orderCancelOrder).performClick();
		// Read after the click, so this is the popup that click opened.
		PopupWindow popup = (PopupWindow) field(adapter, "popupwindow");
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.popuSelectBt1).performClick();
		settle();
		assertTrue(ShadowToast.showedToast("订单已取消"));
		assertFalse(popup.isShowing());
		assertNull(row(list, "快递"));
		// A cancelled order leaves both the home list and the publisher's own list, where state
		// returns null.
		assertFalse(onHome(open));
		assertNull(state(a, "myorder", open));
	}

	/** 接单人说明原因放弃订单（cb）：订单回到首页，发单人那里又没人接 */
	@Test
	public void takerGivesUpOrderWithReason() throws Exception {
		String a = user("13800090301", "小安"), b = user("13800090302", "小白");
		String id = publish(a, "花束");
		take(b, id);
		Myorder_Activity act = openFromCentre(b, R.id.center_layout2, Myorder_Activity.class);
		ListView got = act.findViewById(R.id.orderReceiveList);
		row(got, "花束").findViewById(R.id.orderCancelOrder).performClick();
		PopupWindow popup = (PopupWindow) field(adapter(got), "popupwindow");
		assertTrue(popup.isShowing());
		// The taker's popup gives its reason through a button ID named differently from the
		// publisher's.
		popup.getContentView().findViewById(R.id.popuSelectB2).performClick();
		settle();
		assertTrue(ShadowToast.showedToast("已放弃订单"));
		assertNull(row(got, "花束"));
		// Giving up puts the order back on the home list. The publisher's entry reads "-1" and the
		// taker's entry is gone.
		assertTrue(onHome(id));
		assertEquals("-1", state(a, "myorder", id));
		assertNull(state(b, "myget", id));
	}

	/** 发单人确认被接的订单完成（pt）：两人的列表里都是已完成（3），下拉刷新后不再显示操作按钮 */
	@Test
	public void publisherConfirmsTakenOrderDone() throws Exception {
		String a = user("13800090401", "小安"), b = user("13800090402", "小白");
		String id = publish(a, "文件");
		take(b, id);
		Myorder_Activity act = openFromCentre(a, R.id.center_layout2, Myorder_Activity.class);
		ListView list = publishedOrders(act);
		// This button sends the pt action on the server, which marks a taken order done.
		row(list, "文件").findViewById(R.id.orderReceiveButton).performClick();
		settle();
		assertTrue(ShadowToast.showedToast("订单已完成"));
		// Both sides read state 3, which the test treats as completed.
		assertEquals("3", state(a, "myorder", id));
		assertEquals("3", state(b, "myget", id));
		PullToRefreshListView pub = act.findViewById(R.id.orderPublishList);
		// A pull-down reloads page one, so the row is rebuilt from the new state.
		listener(pub).onPullDownToRefresh(pub);
		settle();
		// The finish area is INVISIBLE rather than GONE once the order is done.
		assertEquals(View.INVISIBLE, row(list, "文件").findViewById(R.id.finishOrderLayout).getVisibility());
		assertEquals("小白", text(row(list, "文件"), R.id.ordersName));
	}

	/** 接的单：点标题展开的是这一行、箭头是这一行的；放弃最上面一单后下面的行复用上面的行，没完成的仍能放弃；不新建请求队列 */
	@Test
	public void takenRowsExpandAndKeepTheirButtons() throws Exception {
		String a = user("13800090311", "小安"), b = user("13800090312", "小白");
		String letter = publish(a, "信封"), keys = publish(a, "钥匙"), pills = publish(a, "药品");
		take(b, letter);
		take(b, keys);
		take(b, pills);
		// Marks the keys order done directly on the server with the same pt action, so the list
		// holds one finished row and two open ones.
		post(a, "type", "button", "bty", "pt", "id", "10000000" + keys);
		Myorder_Activity act = openFromCentre(b, R.id.center_layout2, Myorder_Activity.class);
		ListView got = act.findViewById(R.id.orderReceiveList);
		// Sampled after the screen has loaded, so only threads created by later clicks would
		// change the count.
		int threads = volleyThreads();
		expandTopThenBottom(row(got, "药品"), row(got, "信封"), R.id.orderlist_part1_layout, R.id.orderlist_part2_layout,
				R.id.order_moreimageid);
		row(got, "药品").findViewById(R.id.orderCancelOrder).performClick();
		((PopupWindow) field(adapter(got), "popupwindow")).getContentView().findViewById(R.id.popuSelectB2).performClick();
		// The top row is removed, so each row below now reuses the view of the row above it.
		settle();
		assertTrue(ShadowToast.showedToast("已放弃订单"));
		// The finished keys row must not keep the cancel button it had before, and the open letter
		// row must still have one.
		assertEquals(View.GONE, row(got, "钥匙").findViewById(R.id.orderCancelOrder).getVisibility());
		assertEquals(View.VISIBLE, row(got, "信封").findViewById(R.id.orderCancelOrder).getVisibility());
		assertEquals(threads, volleyThreads());
	}

	/** 发的单：同样展开；取消最上面一单后，没完成的行仍有确认收货一栏，完成的行显示接单人和头像；不新建请求队列 */
	@Test
	public void publishedRowsExpandAndShowTheirOwnState() throws Exception {
		String a = user("13800090411", "小安"), b = user("13800090412", "小白");
		publish(a, "信封");
		String keys = publish(a, "钥匙");
		publish(a, "药品");
		take(b, keys);
		// Same setup as the taken-side test: one finished order between two untaken ones.
		post(a, "type", "button", "bty", "pt", "id", "10000000" + keys);
		ListView list = publishedOrders(openFromCentre(a, R.id.center_layout2, Myorder_Activity.class));
		int threads = volleyThreads();
		expandTopThenBottom(row(list, "药品"), row(list, "信封"), R.id.orderlist_part1_layout, R.id.orderlist_part2_layout,
				R.id.order_moreimageid);
		row(list, "药品").findViewById(R.id.orderCancelOrder).performClick();
		((PopupWindow) field(adapter(list), "popupwindow")).getContentView().findViewById(R.id.popuSelectBt1).performClick();
		settle();
		assertTrue(ShadowToast.showedToast("订单已取消"));
		View done = row(list, "钥匙");
		assertEquals("小白", text(done, R.id.ordersName));
		// The finished row shows the taker's nickname and this drawable in its image slot.
		assertEquals(R.drawable.nsdk_drawable_rg_hud_turn_back, shownImage(done, R.id.ordersImage));
		// The untaken row that moved up still shows its confirm-receipt area.
		assertEquals(View.VISIBLE, row(list, "信封").findViewById(R.id.finishOrderLayout).getVisibility());
		assertEquals(threads, volleyThreads());
	}

	/** 从我的订单分享：SharePopupWindow → 微信好友，ShareSDK 替身收到这张订单的链接，提示分享成功 */
	@Test
	public void shareOrderFromMyOrders() throws Exception {
		String a = user("13800090501", "小安");
		String id = publish(a, "月饼");
		ListView list = publishedOrders(openFromCentre(a, R.id.center_layout2, Myorder_Activity.class));
		row(list, "月饼").findViewById(R.id.orderShare).performClick();
		settle();
		// The share popup lives in a separate adapter field from the cancel popup.
		PopupWindow popup = (PopupWindow) field(adapter(list), "sharePopupWindow");
		assertTrue(popup.isShowing());
		// Cleared so the wait below matches only the toast from this share.
		ShadowToast.reset();
		popup.getContentView().findViewById(R.id.weixinfriend).performClick();
		waitForToast("分享成功");
		// The last ShareSDK log line is the one for this share. Its text must start with the
		// order's title and end with the link built from this order id.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
		String shared = logs.get(logs.size() - 1).msg;
		assertTrue(shared, shared.startsWith("share to Wechat: title=小伙伴们,求帮忙顺路送一份月饼"));
		assertTrue(shared, shared.endsWith("url=http://203.0.113.1/abc.aspx?id=" + id));
	}

	/** 下拉时网络不通：每次刷新都会结束，列表还在；一再刷新也不新建请求队列 */
	@Test
	public void myOrdersRefreshEndsOnNetworkErrorWithOneQueue() throws Exception {
		String a = user("13800090511", "小安");
		publish(a, "钥匙");
		Myorder_Activity act = openFromCentre(a, R.id.center_layout2, Myorder_Activity.class);
		ListView list = publishedOrders(act);
		PullToRefreshListView pub = act.findViewById(R.id.orderPublishList);
		int threads = volleyThreads();
		// Points the server property at an address where no reply is expected, so every request
		// fails.
		System.setProperty("shunlu.server", "http://127.0.0.1:1");
		try {
			for (int i = 0; i < 3; i++) {
				// 与松手时的手势一样：列表进入刷新状态，再调用下拉监听
				pub.setRefreshing(false);
				listener(pub).onPullDownToRefresh(pub);
				// Checked before settle, so the refresh is still open while the request is in
				// flight.
				assertTrue(pub.isRefreshing());
				settle();
				assertFalse(pub.isRefreshing());
			}
		} finally {
			// Restored in finally, so later tests reach the real server even if an assertion
			// fails.
			System.setProperty("shunlu.server", serverUrl);
		}
		assertEquals(threads, volleyThreads());
		// A failed refresh must leave the rows already loaded in place.
		assertNotNull(row(list, "钥匙"));
	}

	// ---------------- 我的闲置 ----------------

	/** 发布人：领取的列表为空时提示；发布的列表显示领取人；上拉到空页列表不被隐藏 */
	@Test
	public void publishedSharesShowClaimerAndSurviveEmptyLaterPage() throws Exception {
		String a = user("13800090601", "小安"), b = user("13800090602", "小白");
		// The share is published by the first user and claimed by the second, so the first user's
		// claimed list stays empty.
		claim(b, share(a, "旧书"));
		share(a, "旧衣服");
		Myshare_Activity act = openFromCentre(a, R.id.center_layout3, Myshare_Activity.class);
		TextView getHint = act.findViewById(R.id.myshare_getshowtext);
		// With nothing claimed, the hint text is shown in place of the claimed list.
		assertEquals(View.VISIBLE, getHint.getVisibility());
		assertEquals("您没有领取过任何闲置", getHint.getText().toString());
		act.findViewById(R.id.myshare_PublicRadio).performClick();
		settle();
		PullToRefreshListView pub = act.findViewById(R.id.myshare_PublishList);
		ListView list = pub.getRefreshableView();
		// The list must be on screen and laid out with child views, not just hold data in its
		// adapter.
		assertTrue(list.isShown());
		assertTrue(list.getChildCount() > 0);
		assertEquals(2, count(list));
		assertEquals("小白", text(row(list, "旧书"), R.id.myshare_userName));
		// An unclaimed share shows this text where the claimer's nickname would go.
		assertEquals("尚无人领取", text(row(list, "旧衣服"), R.id.myshare_userName));
		// 第二页是空的：列表仍在，不显示“没有发布过”
		pullUp(pub);
		assertEquals(View.VISIBLE, pub.getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.myshare_pubshowtext).getVisibility());
		assertEquals(2, count(list));
	}

	/** 领取人：领取的列表显示发布人；没发布过闲置时提示 */
	@Test
	public void claimedSharesShowPublisherAndEmptyPublishedHint() throws Exception {
		String a = user("13800090701", "小安"), b = user("13800090702", "小白");
		claim(b, share(a, "旧风扇"));
		Myshare_Activity act = openFromCentre(b, R.id.center_layout3, Myshare_Activity.class);
		ListView got = ((PullToRefreshListView) act.findViewById(R.id.myshare_getList)).getRefreshableView();
		// On the claimer's side the row names the publisher.
		assertEquals("小安", text(row(got, "旧风扇"), R.id.myshare_userName));
		act.findViewById(R.id.myshare_PublicRadio).performClick();
		settle();
		TextView hint = act.findViewById(R.id.myshare_pubshowtext);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("您没有发布过任何闲置", hint.getText().toString());
		// With no published shares, the hint replaces the published list, which is set to GONE.
		assertEquals(View.GONE, act.findViewById(R.id.myshare_PublishList).getVisibility());
	}

	/** 发布人删除闲置（share_delete）：从自己的列表消失，领取人那里标为已删除 */
	@Test
	public void publisherDeletesShare() throws Exception {
		String a = user("13800090801", "小安"), b = user("13800090802", "小白");
		claim(b, share(a, "旧台灯"));
		Myshare_Activity act = openFromCentre(a, R.id.center_layout3, Myshare_Activity.class);
		act.findViewById(R.id.myshare_PublicRadio).performClick();
		settle();
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.myshare_PublishList)).getRefreshableView();
		// Delete does not act at once. It opens an OrderDialog, and confirm presses its OK button.
		row(list, "旧台灯").findViewById(R.id.myshare_deleteButton).performClick();
		confirm("删除闲置");
		assertTrue(ShadowToast.showedToast("删除成功"));
		assertNull(row(list, "旧台灯"));
		// The share leaves the publisher's list, and the claimer's copy is only flagged with
		// isDelete "1".
		assertEquals(0, shares(a, "out_share").length());
		assertEquals("1", shares(b, "get_share").getJSONObject(0).getString("isDelete"));
	}

	/** 领取人取消领取（share_cancel）：从领取的列表消失，发布人那里又是没人领取 */
	@Test
	public void claimerCancelsClaim() throws Exception {
		String a = user("13800090901", "小安"), b = user("13800090902", "小白");
		claim(b, share(a, "旧吉他"));
		Myshare_Activity act = openFromCentre(b, R.id.center_layout3, Myshare_Activity.class);
		ListView got = ((PullToRefreshListView) act.findViewById(R.id.myshare_getList)).getRefreshableView();
		row(got, "旧吉他").findViewById(R.id.myshare_cancelButton).performClick();
		confirm("取消闲置");
		assertTrue(ShadowToast.showedToast("已取消领取"));
		assertNull(row(got, "旧吉他"));
		assertEquals(0, shares(b, "get_share").length());
		// After the claim is cancelled, the publisher's share returns to sharestate "0", which the
		// test treats as unclaimed.
		assertEquals("0", shares(a, "out_share").getJSONObject(0).getString("sharestate"));
	}

	/** 领取人确认完成（share_finish）：按钮变成已完成，两人的列表里都已完成；取消上面一行后行的按钮不变 */
	@Test
	public void claimerFinishesClaim() throws Exception {
		String a = user("13800091001", "小安"), b = user("13800091002", "小白");
		claim(b, share(a, "旧闹钟"));
		claim(b, share(a, "旧相机"));
		// Three claims in order, so the newest-first claimed list reads speaker, camera, alarm
		// clock.
		claim(b, share(a, "旧音箱"));
		Myshare_Activity act = openFromCentre(b, R.id.center_layout3, Myshare_Activity.class);
		ListView got = ((PullToRefreshListView) act.findViewById(R.id.myshare_getList)).getRefreshableView();
		int threads = volleyThreads();
		// The middle row, held so the same view can be checked after the click.
		View r = row(got, "旧相机");
		r.findViewById(R.id.myshare_finishButton).performClick();
		confirm("完成交易");
		// The button is updated in place on the clicked row, without waiting for a reload.
		assertEquals("已完成", text(r, R.id.myshare_finishButton));
		assertEquals(View.GONE, r.findViewById(R.id.myshare_cancelButton).getVisibility());
		assertTrue(ShadowToast.showedToast("已确认完成"));
		// Index 1 of each newest-first server list is the middle share, the camera.
		assertEquals("1", shares(b, "get_share").getJSONObject(1).getString("isFinish"));
		assertEquals("1", shares(a, "out_share").getJSONObject(1).getString("isFinish"));
		// 取消最上面的旧音箱：下面的行上移，复用上面的行，已完成的仍是已完成，没完成的仍可取消
		row(got, "旧音箱").findViewById(R.id.myshare_cancelButton).performClick();
		confirm("取消闲置");
		// Looked up again, because the camera's text now sits in a different child view.
		r = row(got, "旧相机");
		assertEquals("已完成", text(r, R.id.myshare_finishButton));
		assertEquals(View.GONE, r.findViewById(R.id.myshare_cancelButton).getVisibility());
		r = row(got, "旧闹钟");
		assertEquals("完成", text(r, R.id.myshare_finishButton));
		assertEquals(View.VISIBLE, r.findViewById(R.id.myshare_cancelButton).getVisibility());
		// 完成和取消都用应用共用的请求队列
		assertEquals(threads, volleyThreads());
	}

	// ---------------- 界面上的小工具 ----------------

	/** 登录后打开个人中心（MainActivity 第三页），点一行，像系统一样启动它发出的 Intent */
	private static <A extends Activity> A openFromCentre(String cookie, int rowId, Class<A> cls) throws Exception {
		// The cookie is set before MainActivity starts, so the app opens already logged in.
		useCookie(cookie);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.main_usercenter_imgv);
		// The centre tab builds its rows later, so the click waits until the row exists.
		waitUntil("个人中心", () -> main.findViewById(rowId) != null);
		click(main, rowId);
		// The row's click only queues an Intent. The test checks its target, then launches the
		// activity itself the way the system would.
		Intent intent = nextStarted();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		A act = launch(cls, intent);
		// Lets the activity's first list request finish before the caller looks at rows.
		settle();
		return act;
	}

	/** 切到“我发的单”，返回它的列表 */
	private static ListView publishedOrders(Myorder_Activity act) throws Exception {
		// Clicking the radio makes the published list load. settle waits for the reply before the
		// inner ListView is returned.
		act.findViewById(R.id.myorder_PublicRadio).performClick();
		settle();
		return ((PullToRefreshListView) act.findViewById(R.id.orderPublishList)).getRefreshableView();
	}

	/** 等应用发出的请求都答复完：Volley 的分发线程都在等活、队列都空，主线程没有待办的消息 */
	private static void settle() throws Exception {
		waitUntil("请求都已答复", () -> {
			// A dispatcher is busy if it is not WAITING or its queue still holds requests. The
			// queue field name depends on the dispatcher kind.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				String q = t instanceof NetworkDispatcher ? "mQueue" : t instanceof CacheDispatcher ? "mCacheQueue" : null;
				if (q != null && t.isAlive()
						&& (t.getState() != Thread.State.WAITING || !((Collection<?>) field(t, q)).isEmpty())) {
					return false;
				}
			}
			// Requests can be idle while their replies are still posted to the main thread, so the
			// main looper must be idle too.
			return shadowOf(Looper.getMainLooper()).isIdle();
		});
	}

	/** 代码注册的下拉/上拉监听（手势走的也是它） */
	@SuppressWarnings("unchecked")
	private static PullToRefreshBase.OnRefreshListener2<ListView> listener(PullToRefreshListView v) throws Exception {
		// Read by reflection from the private field PullToRefreshBase keeps, so tests call the
		// exact listener the screen registered.
		return (PullToRefreshBase.OnRefreshListener2<ListView>) field(v, "mOnRefreshListener2");
	}

	private static void pullUp(PullToRefreshListView v) throws Exception {
		listener(v).onPullUpToRefresh(v);
		settle();
	}

	/** 在最近的确认对话框（OrderDialog）上点“确定” */
	private static void confirm(String title) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog must be open and carry the expected title, which checks that the right action
		// asked for confirmation.
		assertTrue(d.isShowing());
		assertEquals(title, ((TextView) d.findViewById(R.id.orderDialog_title)).getText().toString());
		d.findViewById(R.id.tolistButton).performClick();
		// OK must also dismiss the dialog before the request runs.
		assertFalse(d.isShowing());
		settle();
	}

	/** 排好列表的版面，返回显示着 text 的那一行；没有则为 null */
	private static View row(ListView list, String text) {
		// A real measure and layout at 480x6000 px makes the ListView create child views for its
		// rows. Without it, getChildCount would be 0 and every lookup would return null.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 6000);
		// Only rows that fit in the laid-out height are searched, so a row outside it also gives
		// null.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (has(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean has(View v, String text) {
		// The text must match exactly. The search descends depth-first through every ViewGroup.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (has(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** 列表的适配器（去掉下拉控件加的头尾） */
	private static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// PullToRefreshListView adds header and footer views, which wrap the adapter, so the inner
		// adapter is returned instead.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(ListView list) {
		// A list with no adapter yet counts as empty rather than throwing.
		return adapter(list) == null ? 0 : adapter(list).getCount();
	}

	// ---------------- 直接对服务器的请求：准备前提、查看状态 ----------------

	/** 注册、登录并设昵称，返回 Cookie */
	private static String user(String phone, String nick) throws Exception {
		// Every user gets the same password. The nickname is set so rows can be matched by it.
		String cookie = registerAndLogin(phone, "123456");
		post(cookie, "type", "u_info", "nickname", nick);
		return cookie;
	}

	/** 发布一张深圳（2806）的订单，返回订单号 */
	private static String publish(String cookie, String item) throws Exception {
		// Posts the publish form directly, with city code 2806, and bypasses the three publish
		// screens.
		JSONObject r = new JSONObject(post(cookie, "type", "submit", "item_name", item, "time", "2015/6/1 9:30",
				"price", "30", "other", "轻拿轻放", "iget", "王先生", "iget_phone", "13912345678",
				"iget_address", "广东省深圳市南山区科技园路", "iget_city", "深圳市", "iget_city_code", "2806",
				"ipost_address", "深圳大学", "cash", "8"));
		// The new order id is read from the Message object of the reply.
		return r.getJSONObject("Message").getString("id");
	}

	private static void take(String cookie, String id) throws Exception {
		// Sends the order id with the same prefix the pt posts in the tests use.
		post(cookie, "type", "challorder", "id", "10000000" + id);
	}

	/** 服务器上某人 myorder / myget 列表里这张订单的状态；不在列表里为 null */
	private static String state(String cookie, String pageType, String id) throws Exception {
		// Only the first 50 entries of page one are searched. The program field holds the order's
		// state.
		JSONArray l = new JSONArray(post(cookie, "type", "swipe_app", "page_type", pageType, "page", "1", "count", "50"));
		for (int i = 0; i < l.length(); i++) {
			if (id.equals(l.getJSONObject(i).getString("id"))) {
				return l.getJSONObject(i).getString("program");
			}
		}
		return null;
	}

	/** 这张订单是否在服务器首页（深圳，不限区）的没人接订单里 */
	private static boolean onHome(String id) throws Exception {
		// Sent without a cookie, with empty ihere and igo, so no area filter applies.
		JSONArray l = new JSONArray(post(null, "type", "get", "ihere", "", "igo", "", "city_code", "2806", "page", "1", "count", "50"));
		for (int i = 0; i < l.length(); i++) {
			if (id.equals(l.getJSONObject(i).getString("id"))) {
				return true;
			}
		}
		return false;
	}

	/** 发一条闲置（discover 表单，不带图片），返回它的 id */
	private static String share(String cookie, String words) throws Exception {
		post(cookie, "type", "discover", "words", words, "mscore", "10", "orderid", "-1",
				"location", "广东省深圳市南山区", "lat", "22.54", "long", "113.95");
		// Relies on the newest share being first in out_share.
		return shares(cookie, "out_share").getJSONObject(0).getString("id");
	}

	private static void claim(String cookie, String id) throws Exception {
		post(cookie, "type", "getshare", "shareid", id);
	}

	private static JSONArray shares(String cookie, String pageType) throws Exception {
		// Only page one is read, so the index checks in the tests assume each user has few shares.
		return new JSONArray(post(cookie, "type", "share_table", "page_type", pageType, "page", "1"));
	}
}
