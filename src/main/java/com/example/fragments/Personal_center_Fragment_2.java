/*
 * Shows the signed-in user's personal center: a profile list, a nickname, an avatar and a score,
 * plus entry points to login, orders, shares, check-in and settings. Each server call is a Volley
 * POST sent with the stored cookie, and each reply updates views on the main thread. The labels in
 * data1 and the values in data2 are parallel lists feeding one adapter, so each value must sit at
 * the same index as its label. Avatar changes go through the picker popup and PictureCutActivity;
 * on resume the avatar is read from the local cache, and only if that fails is it fetched from the
 * server.
 */
package com.example.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectPostRequest;
import com.example.a_pro_shunlu.Login_Activity;
import com.example.a_pro_shunlu.Myorder_Activity;
import com.example.a_pro_shunlu.Myshare_Activity;
import com.example.a_pro_shunlu.PictureCutActivity;
import com.example.a_pro_shunlu.R;
import com.example.a_pro_shunlu.Security_Center_Activity;
import com.example.a_pro_shunlu.Setting_Activity;
import com.example.adapterUtil.Personal_Center_Adapter;
import com.example.baiduUtils.LocationApplication;
import com.example.customView.SelectImagePopupWindow;
import com.example.customView.UserInfoPopupWindow;
import com.example.dialogUtil.PromptUtil;
import com.example.util.BitmapToServerUtil;
import com.example.util.Contant;
import com.example.util.SDcardUtils;
import com.example.util.UserInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Personal_center_Fragment_2 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Opens Login_Activity from onClick; it does not check whether a user is already signed in.
     */
    private Button loginButton;//登陆按钮
    private RelativeLayout userinfoLayout, shareLayout, orderLayout, qiandaoLayout;//用户信息、我的分享、我的预订，签到布局
    private ListView info_lv;
    private Personal_Center_Adapter adapter;
    /**
     * Fixed row labels added in initListData; index 4 is the security-center row that onItemClick
     * opens.
     */
    private List<String> data1=new ArrayList<>();
    /**
     * Server values matching data1 by index: 0 phone, 1 id card, 2 nickname, 3 gender shown as
     * 男/女, 4 an empty placeholder. It stays empty until the info reply arrives, which is why the
     * edit dialogs check its size.
     */
    private List<String> data2=new ArrayList<>();
    private ImageView headImageView;
    private Bitmap headbtm;
    private SelectImagePopupWindow imagePopupWindow;
    private UserInfoPopupWindow userInfoPopupWindow;
    private View nick_Name_view;
    /**
     * Order matters: changeSex uses the chosen index to pick the text, and that text is later
     * mapped to "0" for 男 and "1" for 女.
     */
    private String[] GENDER = {"男", "女"};
    private TextView tv_userName,scoretv;
    private ImageButton ibn_setting;
    /**
     * Handler() with no arguments binds to the looper of the thread that constructs the fragment.
     * That lets getHead's download thread hand the bitmap back here so the ImageView is touched
     * off the worker thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            headbtm=(Bitmap)msg.obj;
            headImageView.setImageBitmap(headbtm);
            // Saving the downloaded avatar to headImagePath is what lets onResume load it locally
            // next time instead of asking the server again.
            SDcardUtils.saveheadImage(Contant.headImagePath, headbtm);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so it only fills the labels and starts the first info
        // request.
        initListData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as the parent means the layout's root params are not resolved against the
        // container.
        View v = inflater.inflate(R.layout.personal_center_2, null);
        initData(v);
        return v;
    }

    public void initData(View v) {
        loginButton = (Button) v.findViewById(R.id.btn_login);//登陆按钮
        userinfoLayout = (RelativeLayout) v.findViewById(R.id.userinfoLayout);//用户信息
        shareLayout = (RelativeLayout) v.findViewById(R.id.center_layout3);//我的分享
        orderLayout = (RelativeLayout) v.findViewById(R.id.center_layout2);//我的预订
        qiandaoLayout = (RelativeLayout) v.findViewById(R.id.center_layout4);//我的签到
        headImageView = (ImageView) v.findViewById(R.id.head_pic);//用户头像
        headImageView.setBackgroundColor(Color.WHITE);
        scoretv = (TextView) v.findViewById(R.id.score);//用户积分
        ibn_setting = (ImageButton) v.findViewById(R.id.ibn_setting_);//设置
        tv_userName = (TextView) v.findViewById(R.id.user_name);//用户姓名
        info_lv = (ListView) v.findViewById(R.id.personal_info_lv);//用户信息列表
        ibn_setting = (ImageButton) v.findViewById(R.id.ibn_setting_);//设置按钮
        // The adapter keeps references to data1 and data2 rather than copies of their contents, so
        // later edits to data2 plus notifyDataSetChanged refresh the list. It is attached to
        // info_lv only once the info reply has arrived.
        adapter = new Personal_Center_Adapter(getActivity(), data1, data2, info_lv);
        // A second info request after the one from onCreate. Whichever reply arrives last fills
        // data2.
        getUserInfo();//获取用户信息
        getHead();

        imagePopupWindow = new SelectImagePopupWindow(getActivity(), new SelectImagePopupWindow.popupCallback() {
            @Override
            public void onPhotoBookClick() {
                // Request code 2 marks a gallery pick; onActivityResult forwards the returned
                // content Uri to the crop screen.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
                imagePopupWindow.dismiss();
            }

            @Override
            public void onCancelClick() {
                imagePopupWindow.dismiss();
            }

            @Override
            public void onCameraClick() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The cache directory must exist before the camera is told to write into
                // cameraImagePath.
                SDcardUtils.initCacheDir();
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Contant.cameraImagePath)));
                // Request code 1 marks a camera capture. The photo goes to the fixed path rather
                // than the result intent, so onActivityResult passes that path on.
                startActivityForResult(intent, 1);
                imagePopupWindow.dismiss();
            }
        });

        userInfoPopupWindow = new UserInfoPopupWindow(getActivity(), new UserInfoPopupWindow.userPopupCallback() {
            @Override
            public void onSettingClick() {
                startActivity(new Intent(getActivity(),Setting_Activity.class));
            }

            @Override
            public void onChangeNameClick() {
                changeNickName();
                userInfoPopupWindow.dismiss();
            }

            @Override
            public void onChangeImageClick() {
                // Opening the image chooser from this menu swaps one popup for the other, both
                // centered over the user info area.
                imagePopupWindow.showAtLocation(userinfoLayout, Gravity.CENTER, 0, 0);
                userInfoPopupWindow.dismiss();
            }

            @Override
            public void onCancelClick() {
                userInfoPopupWindow.dismiss();
            }

            @Override
            public void onCheckSexClick() {
                changeSex();
                userInfoPopupWindow.dismiss();
            }
        });
        loginButton.setOnClickListener(this);
        info_lv.setOnItemClickListener(this);
        ibn_setting.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        qiandaoLayout.setOnClickListener(this);
    }

    /**
     * Must run before the info reply is shown, since the list needs all five labels to line up
     * with data2's five values.
     */
    public void initListData() {
        String[] s1 = {"绑定手机", "身份证号", "我的昵称", "我的性别", "安全中心"};
        for (String temp : s1) {
            data1.add(temp);
        }
         getUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                Intent longinintent = new Intent(getActivity(), Login_Activity.class);
                startActivity(longinintent);
                break;
            case R.id.ibn_setting_:
                userInfoPopupWindow.showAtLocation(userinfoLayout, Gravity.CENTER, 0, 0);
                break;
            case R.id.center_layout2://我的预订
                Intent orderintent = new Intent(getActivity(), Myorder_Activity.class);
                startActivity(orderintent);
                break;
            case R.id.center_layout3://我的分享
                Intent shareintent = new Intent(getActivity(), Myshare_Activity.class);
                startActivity(shareintent);
                break;
            case R.id.center_layout4://签到
                Log.i("info","qiandao");
                setMycore();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only position 4, the security-center row, reacts; tapping the other rows does nothing.
        switch (position) {
            case 4:
                startActivity(new Intent(getActivity(), Security_Center_Activity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for the profile with type "info" and page "0". On success it refills data2
     * in label order, shows the nickname in the header and then shows the locally stored score.
     */
    public void getUserInfo() {
        RequestQueue queue = ((LocationApplication) getActivity().getApplicationContext()).mRequestQueue;
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "info");
        map.put("page", "0");
        JsonObjectPostRequest request = new JsonObjectPostRequest(Request.Method.POST, "http://203.0.113.10/ashx/PageHandle.ashx", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The reply can arrive after the fragment has detached; without an activity the
                // views and context below would be unusable.
                if (getActivity() == null)//界面已关闭
                    return;
                try {
                    JSONObject json=response.getJSONObject("load");
                        data2.clear();//onCreate和initData各请求一次，只留最后一次的
                        data2.add(json.getString("phone"));//添加电话返回列表
                        data2.add(json.getString("id_card"));//添加身份证返回列表
                        data2.add(json.getString("nickname"));//添加昵称返回列表
                        // The server sends gender as a code: "1" shows 女 and any other value shows
                        // 男. changeNickName and changeSex reverse this mapping when sending.
                        if (json.getString("gender").equals("1"))//判断性别，添加返回列表
                            data2.add("女");
                        else
                            data2.add("男");
                        // Placeholder so data2 has five entries, one for each label, including the
                        // security-center row, which has no value.
                        data2.add("");//添加安全中心返回列表
                        info_lv.setAdapter(adapter);
                        tv_userName.setText(json.getString("nickname"));
                        // Shows the score already stored by UserInfoUtil; it does not ask the
                        // server.
                        getMycore();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }, map);
        request.setSendCookie(new UserInfoUtil(getActivity()).getCookie());
        queue.add(request);
    }

    /**
     * Sends both fields in one "u_info" update, so callers must pass the current value of
     * whichever field they did not change. The server's Message text is shown as a toast, and the
     * local list is not rolled back if the update fails.
     */
    public void changeInfo(String nickName, String gender) {
        RequestQueue queue = ((LocationApplication) getActivity().getApplicationContext()).mRequestQueue;
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "u_info");
        map.put("nickname", nickName);
        map.put("gender", gender);
        JsonObjectPostRequest request = new JsonObjectPostRequest(Request.Method.POST, "http://203.0.113.10/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null)//界面已关闭
                    return;
                try {
                    PromptUtil.showToast(getActivity(), response.getString("Message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }, map);
        request.setSendCookie(new UserInfoUtil(getActivity()).getCookie());
        queue.add(request);
    }

    private void changeNickName() {
        // With fewer than four entries, the remove/get calls at index 2 and 3 below would throw
        // IndexOutOfBoundsException.
        if (data2.size() < 4)//用户信息还没取到，不能修改
            return;
        nick_Name_view = getLayoutInflater(getArguments()).inflate(R.layout.nickname_activity, null);
        final EditText et_nickName = (EditText) nick_Name_view.findViewById(R.id.et_nickName);//修改昵称页面edittext

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(nick_Name_view).setTitle("修改昵称").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // An empty nickname is not rejected; it is stored and sent as typed.
                String nick_Name = et_nickName.getText().toString();
                    // Remove then add at index 2 keeps the nickname in its slot; add alone would
                    // shift the gender to index 3's neighbor.
                    data2.remove(2);
                    data2.add(2, nick_Name);
                    adapter.notifyDataSetChanged();
                    String gender;
                    // Turns the displayed gender back into the server code so the update keeps it,
                    // e.g. a shown 女 sends "1".
                    if (data2.get(3).equals("男"))
                        gender = "0";
                    else
                        gender = "1";
                    changeInfo(data2.get(2), gender);
                    tv_userName.setText(data2.get(2));
            }
        }).create();
        dialog.show();
    }

    private void changeSex() {
        if (data2.size() < 4)//用户信息还没取到，不能修改
            return;
        // The preselected item is always index 0 (男), whatever the user's current gender is.
        // Tapping an item applies it at once with no confirm button.
        new AlertDialog.Builder(getActivity()).setTitle("性别").setSingleChoiceItems(GENDER, 0, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Example: tapping 女 gives which = 1, so data2[3] becomes "女" and the request
                // sends the unchanged nickname with gender "1".
                data2.remove(3);
                data2.add(3, GENDER[which]);
                adapter.notifyDataSetChanged();
                String gender;
                if (data2.get(3).equals("男"))
                    gender = "0";
                else
                    gender = "1";
                changeInfo(data2.get(2), gender);
                dialog.cancel();
            }
        }).create()
                .show();
    }

    @Override
    public void onResume() {
        // The locally cached avatar wins. The server is asked only when there is no readable
        // cached image, and that fetch then refreshes the cache through the handler.
        headbtm=SDcardUtils.getHeadImage(Contant.headImagePath);
        if(headbtm==null)
            getHead();
        else
            headImageView.setImageBitmap(headbtm);
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1: camera capture, 2: gallery pick
        if (requestCode == 1 && resultCode == getActivity().RESULT_OK) {
            // The cropper is started with startActivity, not for a result, so the new avatar is
            // picked up from the cache in onResume when the user returns here.
            Intent pubActIntent = new Intent(getActivity(), PictureCutActivity.class);
            pubActIntent.putExtra("requestCode", requestCode);
            pubActIntent.putExtra("imagePath", Contant.cameraImagePath);
            startActivity(pubActIntent);
            super.onActivityResult(requestCode, resultCode, data);
            // Returns early so super.onActivityResult runs only once for the camera case.
            return;
        }

        if (requestCode == 2 && resultCode == getActivity().RESULT_OK) {
            // For gallery picks the image comes back as a content Uri, passed on as a string.
            Uri uri = data.getData();
            Intent pubActIntent = new Intent(getActivity(), PictureCutActivity.class);
            pubActIntent.putExtra("requestCode", requestCode);
            pubActIntent.putExtra("imageUri", uri.toString());
            startActivity(pubActIntent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A "get_head" request whose Message field holds the avatar URL when IsSuccess is "true". The
     * image is downloaded on a new thread, because network I/O may not run on the main thread, and
     * the handler shows and caches it.
     */
    public void getHead(){
        RequestQueue queue= ((LocationApplication) getActivity().getApplicationContext()).mRequestQueue;
        Map<String,String > map=new HashMap<>();
        map.put("type","get_head");
        JsonObjectPostRequest request=new JsonObjectPostRequest(Request.Method.POST, "http://203.0.113.10/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // IsSuccess is compared as the string "true", so any other value, including a
                    // missing download, leaves the avatar unchanged.
                    if(response.getString("IsSuccess").equals("true")) {
                        String head_url = response.getString("Message");
                        new Thread(){
                            @Override
                            public void run() {
                                Message m=new Message();
                                m.obj= BitmapToServerUtil.getBitmapFromUrl(head_url);
                                handler.sendMessage(m);
                            }
                        }.start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        },map);
        request.setSendCookie(new UserInfoUtil(getActivity()).getCookie());
        queue.add(request);
    }

    /**
     * Runs when the check-in row is tapped. The server's Message is always shown as a toast; only
     * on success is the new score parsed, stored through UserInfoUtil and shown.
     */
    public void setMycore(){
        RequestQueue queue= ((LocationApplication) getActivity().getApplicationContext()).mRequestQueue;
        Map<String,String > map=new HashMap<>();
        map.put("type","score");
        JsonObjectPostRequest request=new JsonObjectPostRequest(Request.Method.POST, "http://203.0.113.10/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null)//界面已关闭
                    return;
                try {
                    PromptUtil.showToast(getActivity(), response.getString("Message"));
                    if(response.getString("IsSuccess").equals("true")){

                        // result comes as text and is parsed as an int, e.g. "25" stores 25 and
                        // shows "25人品".
                        int currScore= Integer.parseInt(response.getString("result"));
                        UserInfoUtil infoUtil=new UserInfoUtil(getActivity());
                        infoUtil.inputScore(currScore,getActivity());
                        scoretv.setText(currScore+"人品");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        },map);
        request.setSendCookie(new UserInfoUtil(getActivity()).getCookie());
        queue.add(request);
    }

    /**
     * Reads only the score saved by an earlier check-in, so it shows whatever setMycore last
     * stored through UserInfoUtil.
     */
    public void getMycore(){
            UserInfoUtil userInfo=new UserInfoUtil(getActivity());
            int currcore=userInfo.getScore(getActivity());
            scoretv.setText(currcore+"人品");
    }
}
