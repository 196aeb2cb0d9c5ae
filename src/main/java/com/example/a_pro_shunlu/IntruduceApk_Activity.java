/*
 * About screen that shows the logo view, a fixed multi-line description of the service and a
 * button that closes the screen.
 */
package com.example.a_pro_shunlu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class IntruduceApk_Activity extends Activity{
	private ImageView logView;
	private TextView intruduceView;
	private Button button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apkintruduce);
		logView=(ImageView)findViewById(R.id.akplog);
		intruduceView=(TextView)findViewById(R.id.intruduceText);
		button=(Button)findViewById(R.id.ok_button);
		
		// The description is joined from string literals, and its line breaks come from the
		// embedded "\n" pieces, so changing the layout of the text means editing this
		// concatenation.
		intruduceView.setText("[顺路]是一个有偿的互助服务平台,"+"\n"
								+"通过发布需求让附近顺路有空的人来帮助你完成跑腿任务,"
								+"同时在你有空的时候也可以通过帮助他人获得报酬."+"\n"
								+"午后一杯咖啡;"+"\n"
								+"炎夏的一份快递;"+"\n"
								+"紧急的生活用品;"+"\n"
								+"[顺路],让互助更美好!");
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
	}

}
