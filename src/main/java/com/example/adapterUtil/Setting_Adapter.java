/*
 * Feeds a list of setting labels into a ListView using two row layouts: the first three rows show
 * a label with a toggle button, and later rows show the label only. getItemViewType tells the list
 * which layout each position uses, so a recycled view handed to getView always matches the branch
 * that casts its tag.
 */
package com.example.adapterUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.a_pro_shunlu.R;

import java.util.List;

public class Setting_Adapter extends BaseAdapter {
 private Context mcontext;
 private List<String> data;
 private ListView lv;
 
	public Setting_Adapter(Context context , List<String> data ,ListView lv ) {
	 	this.mcontext = context;
	 	this.data = data;
	 	this.lv = lv;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 两种行布局各自复用：列表不会把带开关的行交给只显示文字的位置，反之亦然
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0 to 2 are type 0 (toggle row) and the rest are type 1, matching the branches
		// of getView's switch. Change both together so a recycled row's tag is the holder that
		// branch expects.
		return position < 3 ? 0 : 1;
	}
 
	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		switch(position)
		{
		// 带开关的设置项
		case 0:
		case 1:
		case 2:
			if(contentView == null){
				viewHolder = new ViewHolder();
				contentView = LayoutInflater.from(mcontext).inflate(R.layout.setting_listview_layout, null);
				viewHolder.tv_settingContent = (TextView) contentView.findViewById(R.id.setting_content);
				viewHolder.btn_toggle = (ToggleButton)contentView.findViewById(R.id.toggleBtn);
				contentView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) contentView.getTag();
			}
			viewHolder.tv_settingContent.setText(data.get(position));
			break;
		// 只显示文字的设置项
		case 3:
		case 4:
		case 5:
			if(contentView == null){
				viewHolder = new ViewHolder();
				contentView = LayoutInflater.from(mcontext).inflate(R.layout.setting_listview_layout_2, null);
				// This layout has no toggle, so btn_toggle stays null in these holders.
				viewHolder.tv_settingContent = (TextView) contentView.findViewById(R.id.setting_content);
				contentView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) contentView.getTag();
			}
			viewHolder.tv_settingContent.setText(data.get(position));
			break;
		 }
		return contentView;
	}
	static class ViewHolder{
		TextView tv_settingContent;
		ToggleButton btn_toggle;
	}
	
	
}
