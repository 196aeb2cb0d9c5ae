/*
 * Feedback screen that hides the action bar; when the submit button is tapped, it reads the
 * entered text, shows a fixed success toast and closes, returning to the previous screen.
 */
package com.example.a_pro_shunlu;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class FeedBack extends Activity{
	private EditText infoEdit;
	private Button upbutton;
	private ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 意见反馈activity
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		actionBar = getActionBar();
		actionBar.hide();
		infoEdit=(EditText)findViewById(R.id.feedb_etId);
		upbutton=(Button)findViewById(R.id.handle_Id);
		
		//设置按钮
		upbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String upinfo=infoEdit.getText().toString();
				
				//提示上传结果
				String upresult="上传成功!";
				// The message is fixed and shown on every tap, including an empty entry, before
				// finish() closes the screen.
				Toast.makeText(FeedBack.this,upresult, Toast.LENGTH_SHORT).show();
				//关闭反馈界面返回主界面
				finish();
				
			}
		});
	}

}
