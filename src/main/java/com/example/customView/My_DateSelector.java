/*
 * A popup for picking an order time, with three day tabs for today, tomorrow and the day after
 * plus a 24-hour TimePicker. Taps and time changes rewrite the public strings order_Date and
 * order_time and the fields day and hour_day, all counted from the Calendar captured at
 * construction. order_Date reads year/month/day with a 1-based month. Cancel and Finish only call
 * the PopupCallback, so the owner reads the getters in finish() and dismisses the popup itself.
 */
package com.example.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.example.a_pro_shunlu.R;

import java.util.Calendar;

/**自定义时间选择器**/
public class My_DateSelector extends PopupWindow implements OnClickListener,OnTimeChangedListener{

	private Context mContext;
	private View popupWindow;
	private TimePicker time_pic;
	private int mScreenHeight;
	private int mScreenWidth;
	/**时间天显示**/
	private TextView tv_date_1;
	private TextView tv_date_2;
	private TextView tv_date_3;
	
	private Calendar current;
	private int year;
	private int month;
	private int day;
	public String order_Date;
	public String order_time;
	/**
	 * Stays 0 until the picker reports a change, so getHour can return 0 while order_time starts
	 * at the current time.
	 */
	private int hour_day;
	
	private TextView tv_cancle;
	private TextView tv_finish;
	private PopupCallback callback = null;
	
	public My_DateSelector(Context context,PopupCallback callback) {
		this.mContext = context;
		this.callback = callback;
		initPopupLayout();
		// current is captured after the layout is built and never refreshed, so the tabs keep
		// counting from the moment the popup was created.
		current = Calendar.getInstance();
		year = current.get(Calendar.YEAR);
		month = current.get(Calendar.MONTH);
		day = current.get(Calendar.DAY_OF_MONTH);
		order_Date = ""+year+"/"+(month+1)+"/"+day;
		order_time = current.get(Calendar.HOUR_OF_DAY)+":"+current.get(Calendar.MINUTE);
	}
	
	public void initPopupLayout(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		popupWindow = inflater.inflate(R.layout.my_timepicker_layout, null);
		
		time_pic = (TimePicker) popupWindow.findViewById(R.id.time_pic);
		time_pic.setIs24HourView(true);
		tv_date_1 = (TextView) popupWindow.findViewById(R.id.date_1);
		tv_date_2 = (TextView) popupWindow.findViewById(R.id.date_2);
		tv_date_3 = (TextView) popupWindow.findViewById(R.id.date_3);
		tv_finish = (TextView) popupWindow.findViewById(R.id.finish);
		tv_cancle = (TextView) popupWindow.findViewById(R.id.cancle);
		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		setContentView(popupWindow);
		setWidth(mScreenWidth);		
		setHeight(mScreenHeight*2/5);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		update();
		setAnimationStyle(com.baidu.navisdk.R.style.Text_CurRoadName);
		tv_date_1.setOnClickListener(this);
		tv_date_2.setOnClickListener(this);
		tv_date_3.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		time_pic.setOnTimeChangedListener(this);
        
	}
	
	public interface PopupCallback { 
        void cancle(); 
        void finish();
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.date_1:
				tv_date_1.setBackgroundColor(Color.WHITE);
				tv_date_2.setBackgroundColor(Color.LTGRAY);
				tv_date_3.setBackgroundColor(Color.LTGRAY);
				year = current.get(Calendar.YEAR);
				month = current.get(Calendar.MONTH);
				day = current.get(Calendar.DAY_OF_MONTH);
				order_Date = ""+year+"/"+(month+1)+"/"+day;
				break;
			case R.id.date_2:
				tv_date_1.setBackgroundColor(Color.LTGRAY);
				tv_date_2.setBackgroundColor(Color.WHITE);
				tv_date_3.setBackgroundColor(Color.LTGRAY);
				dateCal1(month);
				// Tomorrow's day of month wraps by the month length: on the 31st of a 31-day
				// month, 31 % 31 + 1 = 1; on the 15th, 16.
				day=current.get(Calendar.DAY_OF_MONTH)%current.getActualMaximum(Calendar.DAY_OF_MONTH)+1;
				break;
			case R.id.date_3:
				tv_date_1.setBackgroundColor(Color.LTGRAY);
				tv_date_2.setBackgroundColor(Color.LTGRAY);
				tv_date_3.setBackgroundColor(Color.WHITE);
				dateCal2(month);
				// The same wrap two days ahead: the 30th of a 31-day month gives 31 % 31 + 1 = 1,
				// the 31st gives 32 % 31 + 1 = 2.
				day=(current.get(Calendar.DAY_OF_MONTH)+1)%current.getActualMaximum(Calendar.DAY_OF_MONTH)+1;
				break;
			case R.id.cancle:
				callback.cancle();
				break;
			case R.id.finish:
				callback.finish();
				break;
		}
		
	}
	
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Minutes are not zero-padded, so 9:05 is stored as 9:5.
		order_time = hourOfDay+":"+minute;
		hour_day = hourOfDay;
	}
	
	public String getDate(){
		return order_Date;
	}
	public String getTime(){
		return order_time;
	}
	public int getDay(){
		return day;
	}
	public int getHour(){
		return hour_day;
	}
	
	/**想要当前日期的后一天**/
	public void dateCal1(int months){
		// Builds tomorrow's order_Date from the 0-based month passed in. In 31-day months the 31st
		// rolls to the 1st of the next month, and (months+1)/12 adds a year only for December, so
		// January 31 gives year/2/1.
		switch((months+1)){
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				if(current.get(Calendar.DAY_OF_MONTH)==31){
					order_Date = ""+(year+(months+1)/12)+"/"+((months+1)%12+1)+"/"+1;//12月31日的后一天是下一年的1月1日
				}else{
					order_Date = ""+year+"/"+(months+1)+"/"+(current.get(Calendar.DAY_OF_MONTH)+1);
				}
				break;
			case 2:
			case 4:
			case 6:
			case 9:
			case 11:
				// Here the month's real length decides the roll-over; months+2 never passes 12
				// because December falls in the group above.
				if(current.get(Calendar.DAY_OF_MONTH)==current.getActualMaximum(Calendar.DAY_OF_MONTH)){//2月只有28或29天
					order_Date = ""+year+"/"+(months+2)+"/"+1;
				}else{
					order_Date = ""+year+"/"+(months+1)+"/"+(current.get(Calendar.DAY_OF_MONTH)+1);
				}
				break;
				
		}
	}
	
	/**
	 * Like dateCal1 but two days ahead: the month's last two days move to the 1st and 2nd of the
	 * next month, so December 30 gives next year/1/1 and April 30 gives year/5/2.
	 */
	public void dateCal2(int months){
		switch((months+1)){
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				if(current.get(Calendar.DAY_OF_MONTH)==30){
					order_Date = ""+(year+(months+1)/12)+"/"+((months+1)%12+1)+"/"+1;
				}else if(current.get(Calendar.DAY_OF_MONTH)==31){
					order_Date = ""+(year+(months+1)/12)+"/"+((months+1)%12+1)+"/"+2;
				}else{
					order_Date = ""+year+"/"+(months+1)+"/"+(current.get(Calendar.DAY_OF_MONTH)+2);
				}
				break;
			case 2:
			case 4:
			case 6:
			case 9:
			case 11:
				if(current.get(Calendar.DAY_OF_MONTH)==current.getActualMaximum(Calendar.DAY_OF_MONTH)-1){
					order_Date = ""+year+"/"+(months+2)+"/"+1;
				}else if(current.get(Calendar.DAY_OF_MONTH)==current.getActualMaximum(Calendar.DAY_OF_MONTH)){
					order_Date = ""+year+"/"+(months+2)+"/"+2;
				}else{
					order_Date = ""+year+"/"+(months+1)+"/"+(current.get(Calendar.DAY_OF_MONTH)+2);
				}
				break;
				
		}
	}
	
}
