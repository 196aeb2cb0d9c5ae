/*
 * Collects the pickup and delivery contacts and addresses for an order and passes them on to
 * Publish_3_Activity. It receives person from the previous screen and writes into the map person
 * returns. Addresses come either from a location lookup or from a province-list popup, each
 * writing city, district, their codes and the address text under iget_ or ipost_ keys. The next
 * button reads the fields, fills defaults when no delivery place is given and validates on a
 * worker thread. The handler then shows a toast or starts the next screen with person.
 */
package com.example.a_pro_shunlu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.example.baiduUtils.LocationApplication;
import com.example.baiduUtils.MapUtils;
import com.example.costbean.BaiduLocatResult;
import com.example.customView.Address_PopupWindow;
import com.example.util.PersonUtil;
import com.example.util.XmlUtils;

import java.util.Map;

public class Publish_2_Activity extends Activity implements View.OnClickListener {
	private EditText et_iget_name, et_iget_phone, et_ipost_name,
			et_ipost_phone, tv_gob;
	private TextView tv_iget_address;
	private Button btn_next;
	private ActionBar actionBar;
	private String title = "\t|\t上一步";
	private ImageView iv_iget_address,iv_gob;
	private ImageButton back_imgButton;
	private LocationClient mLocationClient;
	private Address_PopupWindow popupWindow;
	private String iget_name, iget_phone, iget_address, gob, ipost_name,
			ipost_phone,address;
	/**
	 * Pickup city and district codes, copied whenever a pickup address is set. If the delivery
	 * place is left empty they are reused as the delivery codes, and they stay null if no pickup
	 * address was ever set.
	 */
	private String ipost_city_code, ipost_district_code;
	private LatLng locattion;
	private PersonUtil person;
	private Map<String, String> map;
	private LinearLayout pu_2;
	/**
	 * Set only when the handler starts the next screen, so it is null until then and
	 * onSaveInstanceState stores null.
	 */
	private Bundle data;

	/**
	 * The handler is created on the activity's thread, so the worker thread in onClick reaches the
	 * UI through it. Codes 291 and 547 show msg.obj as a toast, 273 puts msg.obj in the delivery
	 * field, and 1110 opens Publish_3_Activity with person.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 291:
				Toast.makeText(Publish_2_Activity.this, msg.obj + "",
						Toast.LENGTH_SHORT).show();
				break;
			case 1110:
				Intent intent = new Intent(Publish_2_Activity.this,
						Publish_3_Activity.class);
				data=new Bundle();
				data.putSerializable("person", person);
				intent.putExtras(data);
				startActivity(intent);
				break;
			case 273:
				tv_gob.setText(msg.obj + "");
				break;
			case 547:
				Toast.makeText(Publish_2_Activity.this, msg.obj + "",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.publish_2);
		pu_2=(LinearLayout) findViewById(R.id.pu_2);
		initView();
	}

	// 定位并填写地址信息
	public void InnitLocationAndData(final TextView textView) {
		// 1、获取定位服务客户端
		mLocationClient = ((LocationApplication) getApplication()).mLocationClient;
		// 2、配置定位参数
		LocationClientOption option = MapUtils.innitLocation();
		// Options are applied before the callback is registered and before start is called, so the
		// lookup runs with them.
		mLocationClient.setLocOption(option);// 注册定位参数
		// 3、定位回调接口
		((LocationApplication) getApplication())
				.getLocationCallback(new LocationApplication.LocationCallback() {
					@Override
					public void getLocationData(BaiduLocatResult result) {
						// 4、运行结束后会获取到我的位置
						locattion = new LatLng(result.getX(), result.getY());
						// The address is province, city, area and street joined with no separator.
						// The passed view's id decides where results go: the pickup view fills
						// iget_ keys and the fallback codes, the delivery view fills ipost_ keys,
						// and any other view only gets the text.
						address=result.getCurrProvince()+result.getCurrCity()+result.getCurrArea()+result.getCurrstreet();
						// 以下选择了我当前的位置点击完成后信息的填写
						if(R.id.tv_iget_address==textView.getId()){
							// 取件信息的填写
							map.put("iget_city", result.getCurrCity());
							map.put("iget_city_code", result.getCurrCityid());
							map.put("iget_district", result.getCurrArea());
							map.put("iget_district_code", result.getCurrAreaid());
							map.put("iget_address", address);
							ipost_city_code = result.getCurrCityid();
							ipost_district_code = result.getCurrAreaid();
						}else if (R.id.tv_gob==textView.getId()) {
							// 给谁送
							map.put("ipost_city", result.getCurrCity());
							map.put("ipost_city_code", result.getCurrCityid());
							map.put("ipost_district", result.getCurrArea());
							map.put("ipost_district_code", result.getCurrAreaid());
							map.put("ipost_address", address);
						}
						// 显示当前的地址
						textView.setText(address);
						// Stopping after the first result makes each tap a single lookup.
						mLocationClient.stop();
					}
				});
		mLocationClient.start();// 开始定位
	}

	public void initView() {
		// 当前界面的控件初始化以及监听事件
		btn_next = (Button) findViewById(R.id.btn_next_2);
		// 取件
		et_iget_name = (EditText) findViewById(R.id.receive_name);
		et_iget_phone = (EditText) findViewById(R.id.receive_phone);
		tv_iget_address = (TextView) findViewById(R.id.tv_iget_address);
		iv_iget_address = (ImageView) findViewById(R.id.iv_iget_address);
		// 送到哪里
		tv_gob = (EditText) findViewById(R.id.tv_gob);
		iv_gob = (ImageView) findViewById(R.id.iv_gob);
		// 送
		 et_ipost_name = (EditText) findViewById(R.id.ipost_name);
		 et_ipost_phone = (EditText) findViewById(R.id.ipost_phone);
		// 按钮的监听事件初始化
		btn_next.setOnClickListener(this);
		// Tapping the pickup address text runs a location lookup that fills this same view.
		tv_iget_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 定位当前的地址
				InnitLocationAndData(tv_iget_address);
			}
		});
		iv_iget_address.setOnClickListener(this);
		iv_gob.setOnClickListener(this);
		back_imgButton = (ImageButton) findViewById(R.id.publish_2_backImage);
		back_imgButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 接收上一个页面穿过来的数据
		person = (PersonUtil) getIntent().getSerializableExtra("person");
		// Requires the starting intent to carry a PersonUtil under "person", as Publish_1_Activity
		// sends; without it person is null and getMap throws a NullPointerException.
		map = person.getMap();
	}

	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_iget_address:
			// Each tap builds a new popup from the province list. Its callback copies the chosen
			// city, district, their ids and the address into pickup keys and also sets the
			// fallback codes.
			popupWindow=new Address_PopupWindow(Publish_2_Activity.this, XmlUtils.innitProvinces(this),
					new Address_PopupWindow.AddressPopCallBack() {
						
						@Override
						public void finish() {
							Map<String, String> aMap=popupWindow.getAddress();
							map.put("iget_city", aMap.get("cName"));
							map.put("iget_city_code", aMap.get("cID"));
							map.put("iget_district", aMap.get("aName"));
							map.put("iget_district_code", aMap.get("aID"));
							map.put("iget_address", aMap.get("address"));
							ipost_city_code = aMap.get("cID");
							ipost_district_code = aMap.get("aID");
							tv_iget_address.setText(aMap.get("address"));
							Log.d("address", aMap.get("address")+"");
							popupWindow.dismiss();
						}
					});
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}else {
				popupWindow.showAtLocation(pu_2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			
			break;
		case R.id.iv_gob:
			// Same as the pickup popup but writes ipost_ keys and leaves the fallback codes alone.
			popupWindow=new Address_PopupWindow(Publish_2_Activity.this, XmlUtils.innitProvinces(this),
					new Address_PopupWindow.AddressPopCallBack() {
						
						@Override
						public void finish() {
							Map<String, String> aMap=popupWindow.getAddress();
							map.put("ipost_city", aMap.get("cName"));
							map.put("ipost_city_code", aMap.get("cID"));
							map.put("ipost_district", aMap.get("aName"));
							map.put("ipost_district_code", aMap.get("aID"));
							map.put("ipost_address", aMap.get("address"));
							tv_gob.setText(aMap.get("address"));
							popupWindow.dismiss();
						}
					});
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}else {
				popupWindow.showAtLocation(pu_2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.btn_next_2:
			// 获取相对应的值
			iget_name = et_iget_name.getText().toString();
			iget_phone = et_iget_phone.getText().toString();
			iget_address = tv_iget_address.getText().toString();
			gob = tv_gob.getText().toString();
			// An empty delivery field blanks the delivery names and address, reuses the pickup
			// codes and records gob as the no-preference label. Otherwise gob holds the typed text
			// and earlier ipost_ entries stay.
			if (gob.equals("")) {
				map.put("ipost_city", "");
				map.put("ipost_city_code", ipost_city_code);
				map.put("ipost_district", "");
				map.put("ipost_district_code", ipost_district_code);
				map.put("ipost_address", ""); // 收件人地址
				map.put("gob", "不限");
			} else {
				map.put("gob", gob);
			}
			ipost_name = et_ipost_name.getText().toString();
			ipost_phone = et_ipost_phone.getText().toString();
			new Thread() {
				public void run() {
					Message m = new Message();
					// Compares the address against the literal prompt text, so an address still
					// showing that text counts as missing. Only the pickup phone's length is
					// checked: a 10-digit number gives what 547.
					if (iget_name.equals("") || iget_phone.equals("")
							|| iget_address.equals("获取我的位置")) {
						m.obj = "请按提示填写完整订单信息";
						m.what = 291;
					} else if (iget_phone.length()!=11) {
						//判断手机格式是不是不正确
						m.obj = "手机号格式不正确";
						m.what = 547;
					}else {
						// Map entries are written before sendMessage, so they are in place when
						// the handler sends person on; iget_address is overwritten with the
						// displayed text.
						m.what = 1110;
						// 取件
						map.put("iget", iget_name);
						map.put("iget_phone", iget_phone);
						map.put("iget_address", iget_address);
						// 送
						map.put("ipost", ipost_name);
						map.put("ipost_phone", ipost_phone);
					}
					handler.sendMessage(m);
				};
			}.start();
			break;
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the bundle built for the last forward navigation is kept; field contents are not
		// saved here.
		outState.putBundle("bundle", data);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		data=savedState.getBundle("bundle");
	}
	
}
