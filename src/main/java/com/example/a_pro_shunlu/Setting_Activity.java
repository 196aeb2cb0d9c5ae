/*
 * Shows the settings screen. onCreate binds the toggles and three clickable rows, and the
 * cancel-login button clears the saved user info before returning to Login_Activity with the stack
 * cleared. The cache, feedback and about rows route through onClick. The cache row opens a
 * confirmation dialog built in selectClear, and its confirm button walks the folder at
 * Contant.CACHEPATH with clearCache. alertDialog is shared between selectClear and its cancel
 * handler, so it is assigned before the dialog is shown.
 */
package com.example.a_pro_shunlu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.util.Contant;
import com.example.util.UserInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Setting_Activity extends Activity implements OnClickListener 
{
	
	private ToggleButton setNoice;
	private ToggleButton setReceive;
	private ToggleButton setvibration;
	private RelativeLayout aboutLayout,clearLayout,feedbackLayout;
	private Button cancle_login;
	/**
	 * Filled with six fixed labels by initListData.
	 */
	private List<String>data=new ArrayList<String>();
	private AlertDialog alertDialog;
	private UserInfoUtil userShared;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		userShared=new UserInfoUtil(Setting_Activity.this);
		setContentView(R.layout.setting_activity);
		setNoice=(ToggleButton) findViewById(R.id.toggleBtn_noice);
		setvibration=(ToggleButton) findViewById(R.id.toggleBtn_vibration);
		setReceive=(ToggleButton) findViewById(R.id.toggleBtn_info);
		clearLayout=(RelativeLayout) findViewById(R.id.setNotifLayout_cache);
		feedbackLayout=(RelativeLayout) findViewById(R.id.setNotifLayout_feedback);
		aboutLayout=(RelativeLayout) findViewById(R.id.setNotifLayout_about);
		// initListData also attaches the row listeners, so it must run after the three layouts are
		// found above.
		initListData();
		cancle_login=(Button) findViewById(R.id.set_cancellogin);
		cancle_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(Setting_Activity.this,Login_Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// User info is removed before the login screen starts, so that screen finds no
				// stored session.
				userShared.removeUserInfo();
				startActivity(intent);
				Setting_Activity.this.finish();
				
			}
		});
	}
	
	public void initListData()
	{
		String [] list={"声音提醒","震动提醒","接受推送消息","清除缓存","意见反馈","关于顺路"};
		for (String temp : list) {
			data.add(temp);
		}
		clearLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		
	}
	
	
	

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.setNotifLayout_cache:
			selectClear();
			break;
		case R.id.setNotifLayout_feedback:
			startActivity(new Intent(Setting_Activity.this,FeedBack.class));
			break;
		case R.id.setNotifLayout_about:
			startActivity(new Intent(Setting_Activity.this,IntruduceApk_Activity.class));
			break;

		default:
			break;
		}
		
		
	}
	
   /**
    * Builds a new dialog on each tap. Confirming runs clearCache on the cache folder; cancelling
    * or touching outside the dialog only dismisses it.
    */
   public void selectClear()
   {	
	   String fireDir=Contant.CACHEPATH;
	   final File file=new File(fireDir);
	   AlertDialog.Builder builder=new AlertDialog.Builder(this);
	   builder.setTitle("注意").setMessage("是否清除Sdcard缓存");
	   builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		   clearCache(file);
		}
	     });
	   builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
	 {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		  // alertDialog is assigned below before show is called, so it is set by the time this
		  // handler can run.
		  alertDialog.dismiss();
		}
	});
	   alertDialog=builder.create();
	   alertDialog.setCanceledOnTouchOutside(true);
	   alertDialog.show();
   }
   
   /**
    * Recurses into non-empty subfolders and deletes each file and empty folder it meets. For
    * example, a cache folder holding a.jpg and sub/b.jpg deletes a.jpg, then recurses into sub and
    * deletes b.jpg. The non-empty folders themselves are kept, an empty top folder is left as is,
    * and a plain file passed in is deleted directly.
    */
   public void clearCache(File file)
   {
	   if(file.isDirectory()&&file.list().length!=0)
	   {
		   
		   File[]files=file.listFiles();
		   for(File innerfile: files)
		   {
			   if(innerfile.isDirectory()&&innerfile.list().length!=0)
			   {
				   clearCache(innerfile);
			   }
			   else
			   {
				   innerfile.delete();
			   }
			   // The success toast is shown once per entry in the loop, including inside recursive
			   // calls.
			   Toast.makeText(Setting_Activity.this, "清除成功", Toast.LENGTH_LONG).show();
		   }
		   // Returning here skips the isFile branch below, which only handles a single file passed
		   // in.
		   return;
	   }
	   else if(file.isFile())
	   {
		   file.delete();
	   }
	   
   }


}
