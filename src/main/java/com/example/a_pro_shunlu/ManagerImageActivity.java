/*
 * Shows an image passed as bytes in the "image" extra and lets the user drag it with one finger or
 * pinch-zoom it with two, by rewriting the ImageView's matrix. The back button finishes with
 * result 3 and the dismiss button with result 4, so the caller can tell them apart.
 */
package com.example.a_pro_shunlu;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.example.util.BitmapUtil;

public class ManagerImageActivity extends Activity {

	private ActionBar actionBar;
	private ImageView imageView;
	private ImageButton backbutton;
    private ImageButton dissButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_manageimage);

		actionBar = this.getActionBar();
		actionBar.hide();

		Intent intent = this.getIntent();
		imageView = (ImageView) findViewById(R.id.manage_image);
		Bitmap bitmap = BitmapUtil.Bytes2Bimap(intent.getByteArrayExtra("image"));
		// A null bitmap is left unset, and the view keeps whatever its layout gives it.
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);
		}
		// Half the screen width minus half the view width; for a 1080 px screen and a 400 px view,
		// dw = 540 - 200 = 340, and postTranslate then halves it again to a 170 px shift.
		int dw = this.getResources().getDisplayMetrics().widthPixels
				/ 2
				- imageView.getWidth() / 2;
		int dh = this.getResources().getDisplayMetrics().heightPixels
				/ 2
				- imageView.getHeight() / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(dw / 2, dh / 2);
		imageView.setImageMatrix(matrix);
		imageView.setOnTouchListener(new ManageImage());
		backbutton = (ImageButton) findViewById(R.id.backButton);
		backbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ManagerImageActivity.this.setResult(3);
				ManagerImageActivity.this.finish();
			}}
		);
		dissButton = (ImageButton) findViewById(R.id.dismissButton);
		dissButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ManagerImageActivity.this.setResult(4);
				ManagerImageActivity.this.finish();
			}}
		);
	}

	/**
	 * mode is 0 when idle, MODE_DRAG or MODE_ZOOM; currentMatrix is a snapshot taken when a
	 * gesture starts, and matrix is the working result applied after every event.
	 */
	class ManageImage implements View.OnTouchListener {
		private static final int MODE_DRAG = 1;
		private static final int MODE_ZOOM = 2;
		private int mode = 0;// 初始状态
		private PointF startPoint = new PointF();
		private Matrix matrix = new Matrix();
		private Matrix currentMatrix = new Matrix();
		private float startDis;
		private PointF midPoint;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 主点按下
			case MotionEvent.ACTION_DOWN:
				mode = MODE_DRAG;
				currentMatrix.set(imageView.getImageMatrix());
				matrix.set(currentMatrix);// 从图片当前的位置开始，不跳回原点
				startPoint.set(event.getX(), event.getY());
				break;
			// 副点按下
			case MotionEvent.ACTION_POINTER_DOWN:
				// ACTION_POINTER_DOWN guarantees at least two pointers, so distance and mid can
				// read pointer index 1.
				startDis = distance(event);
				// 两指距离过近时不进入缩放模式
				if (startDis > 10f) {
					mode = MODE_ZOOM;
					midPoint = mid(event);
					currentMatrix.set(imageView.getImageMatrix());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == MODE_DRAG) {
					float dx = event.getX() - startPoint.x;
					float dy = event.getY() - startPoint.y;
					// Reset to the snapshot on each move so the offset is measured from the
					// gesture start rather than added up; for a press at (100,100) moved to
					// (130,90), the shift is (30,-10).
					matrix.set(currentMatrix);
					matrix.postTranslate(dx, dy);
				} else if (mode == MODE_ZOOM) {
					float endDis = distance(event);
					if (endDis > 10f) {
						// A ratio against the starting gap: 200 px growing to 300 px gives 1.5,
						// applied about the midpoint fixed at pointer-down.
						float scale = endDis / startDis;
						matrix.set(currentMatrix);
						matrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture, so the remaining finger does not drag until
				// a new ACTION_DOWN; matrix keeps its last value.
				mode = 0;
				break;
			}
			// Applied after every event, including down and up, where it reapplies the unchanged
			// matrix.
			imageView.setImageMatrix(matrix);

			return true;
		}

		// 两指距离
		private float distance(MotionEvent event) {
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);
			// Euclidean distance between the first two pointers, for example 300 px for offsets of
			// 180 and 240.
			return FloatMath.sqrt(x * x + y * y);
		}

		// 两指的中点
		private PointF mid(MotionEvent event) {
			float x = event.getX(1) + event.getX(0);
			float y = event.getY(1) + event.getY(0);
			// The average of the two pointers' coordinates, used as the fixed pivot for scaling.
			return new PointF(x / 2, y / 2);
		}
	}
}
