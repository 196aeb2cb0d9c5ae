package com.example.a_pro_shunlu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.customView.CutImageView;
import com.example.util.BitmapUtil;

/**
 * 头像剪切：显示拍照或相册选取的图片，保存时由CutImageView剪切并上传
 */
public class PictureCutActivity extends Activity implements View.OnClickListener {

	private CutImageView cutView;

	// CutImageView保存完头像后发送消息0
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cutpicture);
		cutView = (CutImageView) findViewById(R.id.myCutView);
		findViewById(R.id.cut_save).setOnClickListener(this);
		findViewById(R.id.cut_cancel).setOnClickListener(this);

		Bitmap bitmap = loadBitmap(getIntent());
		if (bitmap != null) {
			cutView.setBitmap(bitmap);
		}
		cutView.setHandler(handler);
	}

	// 1：拍照，按路径读取；2：相册，按Uri读取；都按屏幕宽度压缩
	private Bitmap loadBitmap(Intent intent) {
		int size = getResources().getDisplayMetrics().widthPixels;
		int requestCode = intent.getIntExtra("requestCode", 0);
		try {
			if (requestCode == 1) {
				String path = intent.getStringExtra("imagePath");
				BitmapFactory.Options options = BitmapUtil.getPathBitmapOpition(this, path, size);
				return BitmapFactory.decodeFile(path, options);
			} else if (requestCode == 2) {
				Uri uri = Uri.parse(intent.getStringExtra("imageUri"));
				BitmapFactory.Options options = BitmapUtil.getUriBitmapOpition(this, uri, size);
				return BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cut_save:
			// 下次绘制时剪切、保存并上传
			cutView.setSave(true);
			cutView.invalidate();
			break;
		case R.id.cut_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
