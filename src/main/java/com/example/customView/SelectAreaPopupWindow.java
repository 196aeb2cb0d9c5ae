/*
 * Offers a grid of areas in a screen-wide popup, reports the tapped one to a Handler and then
 * closes. The list given to the constructor backs both the adapter and the click listener, so grid
 * positions map straight to list indexes. Each selection is sent as a Message whose arg1 is 2 and
 * whose obj is the chosen Area, which lets one handler tell it apart from other message kinds.
 * makeToast is a separate helper that shows a large red text toast near the top of the screen.
 */
package com.example.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.a_pro_shunlu.R;
import com.example.adapterUtil.SelectAreaAdapter;
import com.example.costbean.Area;

import java.util.ArrayList;

public class SelectAreaPopupWindow extends PopupWindow {
    private Context mContext;
    private Handler handler;
    private int mScreenWidth;
    private int mScreenHeight;
    private View popupwindow;
    private GridView areaGridView;
    private ArrayList<Area> areas;
    private SelectAreaAdapter areaAdapter;

    /**
     * handler must be non-null, since a tap sends to it without a check.
     */
    public SelectAreaPopupWindow(Context context, ArrayList<Area> arealist,
            Handler handler) {
        this.mContext = context;
        this.areas = arealist;
        this.handler = handler;
        innitLayout();
    }

    private void innitLayout() {
        popupwindow = LayoutInflater.from(mContext)
                .inflate(R.layout.homefrag_selectarea_populayout, null);
        areaGridView = (GridView)popupwindow.findViewById(R.id.selectAreaGrid);

        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        setContentView(popupwindow);
        setWidth(mScreenWidth);
        // Height follows the grid's content, while width spans the whole screen.
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        // The adapter gets the same list the listener indexes, so adding or removing areas without
        // notifying the adapter would put the grid and the list out of step.
        areaAdapter = new SelectAreaAdapter(areas, mContext);
        areaGridView.setAdapter(areaAdapter);
        areaGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // arg1 = 2 marks an area selection for the receiving handler
                Message message = Message.obtain();
                message.arg1 = 2;
                message.obj = areas.get(position);
                handler.sendMessage(message);
                Log.i("info", "SelectAreaPopupWindow_clickPosition="
                        + position);
                Log.i("info",
                        "SelectAreaPopupWindow_clickPosition.areaName="
                                + areas.get(position).getName());
                // Dismissing right after sending means each opening yields at most one selection.
                dismiss();
            }
        });

    }

    /**
     * Builds the toast from a bare TextView at size 25, centred horizontally and shifted 100
     * pixels down from the top.
     */
    public void makeToast(String string) {
        TextView tView = new TextView(mContext);
        tView.setText(string);
        tView.setTextSize(25);
        tView.setTextColor(Color.RED);
        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.setView(tView);
        toast.show();
    }

}
