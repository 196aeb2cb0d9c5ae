/*
 * Shows label and value pairs, taking row i's label from data and its value from data2 at the same
 * index.
 */
package com.example.adapterUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.a_pro_shunlu.R;

import java.util.List;

public class Personal_Center_Adapter extends BaseAdapter {
    private Context mcontext;
    private List<String> data;
    /**
     * getCount uses only data, so data2 must hold at least as many entries or getView's data2.get
     * throws for the extra rows.
     */
    private List<String> data2;
    private ListView lv;


    public Personal_Center_Adapter(Context mcontext, List<String> data, List<String> data2, ListView lv) {
        super();
        this.mcontext = mcontext;
        this.data = data;
        this.data2 = data2;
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
        // The position serves as the id, so a row's id changes when entries before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder viewholder;
        // Inflates only for a new row; recycled rows reuse the holder stored in the view's tag.
        if (contentView == null) {
            viewholder = new ViewHolder();
            contentView = LayoutInflater.from(mcontext).inflate(R.layout.personal_info_listview_itemview, null);
            viewholder.info_name = (TextView) contentView.findViewById(R.id.info_name);
            viewholder.info_cont = (TextView) contentView.findViewById(R.id.info_cont);
            contentView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) contentView.getTag();
        }

        viewholder.info_name.setText(data.get(position));
        viewholder.info_cont.setText(data2.get(position));


        return contentView;


    }

    class ViewHolder {
        TextView info_name;
        TextView info_cont;
    }

}
