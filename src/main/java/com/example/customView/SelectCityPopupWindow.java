/*
 * Lets the user pick a city from a popup that lists provinces beside a grid of the cities in the
 * selected province. On construction the first province is chosen and its cities are loaded. The
 * province list is then given the same grid, city adapter and city list so that it can work on
 * them. Tapping a city sends a Message with arg1 1 and the City as obj to the handler, then closes
 * the popup. makeToast is an unrelated helper for a large red toast near the top.
 */
package com.example.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.example.adapterUtil.SelectCityAdapter;
import com.example.adapterUtil.SelectProvinceAdapter;
import com.example.costbean.City;
import com.example.costbean.Province;
import com.example.util.XmlUtils;

import java.util.ArrayList;

public class SelectCityPopupWindow extends PopupWindow {
    private Context mContext;
    private ArrayList<Province> allProvinces;
    private Handler handler;
    private int mScreenWidth;
    private int mScreenHeight;
    private View popupwindow;
    private ListView provinceList;
    private GridView cityGridView;
    /**
     * Created once and afterwards only cleared and refilled, because this exact list object is
     * shared with the province adapter and read by the grid's click listener.
     */
    private ArrayList<City> cities=new ArrayList<City>();
    private SelectProvinceAdapter provinceAdapter;
    private SelectCityAdapter cityAdapter;

    private String provinceName;

    
    /**
     * allProvinces must hold at least one entry, since the first one is read during setup.
     */
    public SelectCityPopupWindow(Context context, ArrayList<Province> allProvinces,Handler handler)  {
        this.mContext = context;
        this.allProvinces = allProvinces;
        this.handler=handler;
        innitLayout();
    }

    private void innitLayout()  {
        popupwindow = LayoutInflater.from(mContext).inflate(R.layout.nsdk_layout_rg_selectpt_view, null);
        provinceList = (ListView)popupwindow.findViewById(com.example.a_pro_shunlu.R.id.selectProvinceList);
        cityGridView = (GridView)popupwindow.findViewById(com.example.a_pro_shunlu.R.id.selectCityGrid);

        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        setContentView(popupwindow);
        setWidth(mScreenWidth);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        provinceName = allProvinces.get(0).getName();
        // Must run before the province adapter is built, so cityAdapter is already assigned when
        // it is passed in rather than still null.
        onRefreshAdapter();
        provinceAdapter = new SelectProvinceAdapter(allProvinces, mContext,cityGridView,cityAdapter,cities);
        provinceList.setAdapter(provinceAdapter);
        provinceList.setSelection(0);
        cityGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // arg1 = 1 marks a city selection for the receiving handler
                Message message=Message.obtain();
                message.arg1=1;
                // position indexes the shared cities list, which holds whatever the grid was last
                // given.
                message.obj=cities.get(position);
                handler.sendMessage(message);
                dismiss();
            }
        });
        
       
    }

    

    private void onRefreshAdapter()   {
        cities.clear();
        // Replaces the contents in place with XmlUtils' result for provinceName; an empty result
        // leaves an empty grid.
        cities.addAll(XmlUtils.getCitiesForProvince(provinceName, allProvinces));
        // A new adapter is made and set on each call, so cityAdapter always refers to the one the
        // grid currently uses.
        cityAdapter = new SelectCityAdapter(cities, mContext);
        cityGridView.setAdapter(cityAdapter);
        cityAdapter.notifyDataSetChanged();
    }

    public void makeToast(String string)   {
        TextView tView= new TextView(mContext);
        tView.setText(string);
        tView.setTextSize(25);
        tView.setTextColor(Color.RED);
        Toast toast=new Toast(mContext);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.setView(tView);
        toast.show();
    }
    
}
