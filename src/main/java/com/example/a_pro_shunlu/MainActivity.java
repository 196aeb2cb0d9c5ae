/*
 * Hosts a three-page ViewPager (home, discover, personal center) and keeps the bottom tab icons
 * and labels in step with the visible page, whether the user swipes or taps. onCreate reads the
 * stored login cookie once, builds the pager and tabs, registers the order and discussion
 * broadcast receivers, and starts a version check. The order timer service is started in onStart
 * and stopped, along with both receivers being unregistered, in onDestroy. Opening the
 * personal-center tab depends on the cookie read at creation.
 */
package com.example.a_pro_shunlu;

import android.app.ActionBar;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.adapterUtil.MyViewPagerAdapter;
import com.example.fragments.Discover_fragment;
import com.example.fragments.Home_Fragment;
import com.example.fragments.Personal_center_Fragment_2;
import com.example.refreshservice.ToUpdateApk;
import com.example.service.DiscussionBroadcast;
import com.example.service.OrderBroadcast;
import com.example.service.OrderTimerService;
import com.example.util.Contant;
import com.example.util.UrlUtil;
import com.example.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Both lists are indexed by tab position 0 to 2, in the same order as fragmentList, which
	 * setCurrentTab relies on.
	 */
	private List<ImageView> mImageViewList = new ArrayList<ImageView>();
	private List<TextView> mTextViewList = new ArrayList<TextView>();
	/**
	 * Static, so it holds the pager of the most recently created instance; creating a new
	 * MainActivity replaces it.
	 */
	public static ViewPager main_viewPager = null;
	private ArrayList<Fragment> fragmentList;
	public static TextView discoverNum = null;
	// 选项卡
	private ImageView homeImageTab, discoverImageTab, centerImageTab;
	private TextView homeTextView, discoverTextView, centerTextView;
	// 隐藏actionbar
	private ActionBar bar;
	// 判断本地cookie
	private String cookie;
	private Intent orderServiceIntent;
	private OrderBroadcast orderBroadcast;
	private DiscussionBroadcast discussionBroadcast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintab);
		bar = this.getActionBar();
		bar.hide();
		// Read only here, so a login made later is seen only by a newly created instance of this
		// activity.
		cookie = new UserInfoUtil(this).getCookie();
		this.initViewPager();
		this.initView();
		orderServiceIntent = new Intent(this, OrderTimerService.class);
		registerOrderBroadcastReceiver();
		registerDiscBroadcastReceiver();
		checkVersion();
	}

	/**
	 * 主页面图标点击初始化方法
	 */
	public void initView() {
		// 初始化标题图标
		homeImageTab = (ImageView) findViewById(R.id.main_home_imgv);
		discoverImageTab = (ImageView) findViewById(R.id.main_discover_imgv);
		centerImageTab = (ImageView) findViewById(R.id.main_usercenter_imgv);
		mImageViewList.add(homeImageTab);
		mImageViewList.add(discoverImageTab);
		mImageViewList.add(centerImageTab);

		// 初始化标题文本
		homeTextView = (TextView) findViewById(R.id.main_home_text);
		discoverTextView = (TextView) findViewById(R.id.main_discover_text);
		centerTextView = (TextView) findViewById(R.id.main_usercenter_text);
		mTextViewList.add(homeTextView);
		mTextViewList.add(discoverTextView);
		mTextViewList.add(centerTextView);

		// 标题添加点击事件
		homeImageTab.setOnClickListener(this);
		discoverImageTab.setOnClickListener(this);
		centerImageTab.setOnClickListener(this);
		
		discoverNum = (TextView) findViewById(R.id.main_discover_num);

		// 默认情况下
		setCurrentTab(0);

	}

	/**
	 * Selects exactly the icon and label at index i and clears the other two; for example, i = 1
	 * selects the discover pair and deselects home and center.
	 */
	private void setCurrentTab(int i) {
		for (int j = 0; j < 3; j++) {
			if (j == i) {
				mImageViewList.get(j).setSelected(true);
				mTextViewList.get(j).setSelected(true);
			} else {
				mImageViewList.get(j).setSelected(false);
				mTextViewList.get(j).setSelected(false);
			}
		}
	}

	/**
	 * 主页面ViewPager初始化方法
	 */
	public void initViewPager() {

		main_viewPager = (ViewPager) findViewById(R.id.main_ViewPager);

		fragmentList = new ArrayList<Fragment>();
		Fragment fragment_Home = new Home_Fragment();
		Fragment fragmen_Disc = new Discover_fragment();
		Fragment fragmen_UserCenter = new Personal_center_Fragment_2();
		fragmentList.add(fragment_Home);
		fragmentList.add(fragmen_Disc);
		fragmentList.add(fragmen_UserCenter);

		main_viewPager.setAdapter(new MyViewPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		main_viewPager.setCurrentItem(0);
		// Swipes reach MyViewListener, which re-syncs the tab highlight; taps go through onClick
		// instead.
		main_viewPager.setOnPageChangeListener(new MyViewListener());
	}

	public class MyViewListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Reads the pager's current item rather than the arg0 parameter to choose which tab to
			// highlight.
			int currentID = main_viewPager.getCurrentItem();
			switch (currentID) {
			case 0:
				setCurrentTab(0);
				break;
			case 1:
				setCurrentTab(1);
				break;
			case 2:
				setCurrentTab(2);
				break;
			case 3:
				setCurrentTab(3);
				break;
			}
		}

	}
	
	/**
	 * 注册监听订单状态的广播接收者
	 */
	private void registerOrderBroadcastReceiver() {
		
		orderBroadcast = new OrderBroadcast();
		IntentFilter intentFilter = new IntentFilter(Contant.ORDERSTATE_ACTION);
		// Must stay paired with the unregisterReceiver calls in onDestroy; Android reports a
		// leaked receiver if an activity is destroyed while still registered.
		registerReceiver(orderBroadcast, intentFilter);
		
	}
	
	/**
	 * 注册监听讨论状态的广播接收者
	 */
	private void registerDiscBroadcastReceiver() {
		
		discussionBroadcast = new DiscussionBroadcast();
		IntentFilter intentFilter = new IntentFilter(Contant.DISCUSSIONSTATE_ACTION);
		registerReceiver(discussionBroadcast, intentFilter);
		
	}
	
	/**
	 * 检测版本号（自动更新）
	 */
	public void checkVersion() {
		
		String oldVersion = ToUpdateApk.getVersion(MainActivity.this);
		ToUpdateApk toUpdateApk = new ToUpdateApk(MainActivity.this);
		// The installed version string is passed to ToUpdateApk with this activity as its context.
		toUpdateApk.getServiceVersion(MainActivity.this, oldVersion);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart; with the service already running, Android hands the intent to the
		// existing service instead of creating another instance.
		startService(orderServiceIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService(orderServiceIntent);
		// 注销广播接收者
		unregisterReceiver(orderBroadcast);
		unregisterReceiver(discussionBroadcast);
	}

	@Override
	public void onClick(View view) {
		// Defaults to 0, so any click that matches none of the cases moves the pager to the home
		// page.
		int currentID = 0;
		switch (view.getId()) {

		case R.id.main_home_imgv:
			setCurrentTab(0);
			currentID = 0;
			break;

		case R.id.main_discover_imgv:
			setCurrentTab(1);
			currentID = 1;
			// 隐藏未读数量提示
			if (discoverNum.getVisibility() == View.VISIBLE) {
				discoverNum.setVisibility(View.GONE);
			}
			break;

		case R.id.main_usercenter_imgv:
			// With no stored cookie, UrlUtil.checkLogin is called and the home tab stays selected
			// instead of the personal center.
			if (cookie == null) {
				UrlUtil.checkLogin(this);
				setCurrentTab(0);
				currentID = 0;
			} else {
				currentID = 2;
				setCurrentTab(2);
			}
			break;
		}
		// setCurrentItem is called only on a change; the resulting page selection then re-syncs
		// the tabs through MyViewListener.
		if (main_viewPager.getCurrentItem() != currentID) {
			main_viewPager.setCurrentItem(currentID);
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 重写onKeyDown，当返回键按下时发生操作，此处是调用系统Home
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Back does not finish this activity: it opens the launcher home screen, so the
			// activity, its service and its receivers stay alive; returning true consumes the key.
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
