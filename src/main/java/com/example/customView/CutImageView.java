/*
 * A circular avatar cropper: setBitmap places the image and a fixed white circle, one finger pans
 * the image and two fingers scale it, and onDraw redraws every frame from the shared offset,
 * translate and scale fields. After setSave(true), the next onDraw cuts the square under the
 * circle out of the scaled copy and masks it round. It then uploads it as a multipart request,
 * writes it to Contant.headImagePath and posts that path to the handler. setBitmap and setHandler
 * must both be called before a save is requested.
 */
package com.example.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MultipartEntity;
import com.android.volley.toolbox.MultipartRequest;
import com.android.volley.toolbox.Volley;
import com.example.dialogUtil.PromptUtil;
import com.example.util.BitmapToServerUtil;
import com.example.util.Contant;
import com.example.util.SDcardUtils;
import com.example.util.UserInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CutImageView extends View{

	/**待剪切的原图bitmap**/
	private Bitmap originBitmap;
	/**缩放后的原图bitmap**/
	private Bitmap bitmap;
	/**剪切后的bitmap**/
	private Bitmap cutBitmap;
	/**
	 * Polled by onDraw; true makes the next frame crop, upload and save, and the crop sets it back
	 * to false after a success or an exception.
	 */
	private boolean isSave = false;
	private Handler handler;
	/**
	 * Horizontal shift of the circle and cut square; setBitmap sets it only for images narrower
	 * than the screen, otherwise it keeps its earlier value, 0 at first.
	 */
	private float circleOffet = 0;
	private float circleCenterX;
	private float circleCenterY;
	private float circleRadius;
	/**
	 * Screen-space square around the white circle; onDraw maps it into the scaled bitmap to choose
	 * which pixels to cut.
	 */
	private Rect cutRect = new Rect();
	/**bitmap左和上坐标**/
	private float toleft = 0;
	/**
	 * Finished drags are added to toleft and totop divided by scale_temp, because the bitmap is
	 * drawn at this point under the scaling matrix.
	 */
	private float totop = 0;
	
	/**拖拉，缩放**/
	private final static int MODE_NONE = 0;
	private final static int MODE_DRAG = 1;
	private final static int MODE_ZOOM = 2;
	private int mode = MODE_NONE;
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Finger spacing when the second finger went down; each pinch's scale is measured against it.
	 */
	private float startDis;
	private float translateX = 0;
	private float translateY = 0;
	/**
	 * Current zoom, held between 0.1 and 10 by onTouchEvent.
	 */
	private float scale_temp = 1;
	
	public CutImageView(Context context) {
		super(context);
		getScreen(context);
	}
	
	public CutImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getScreen(context);
	}
	public CutImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getScreen(context);
	}
	
	public Bitmap getBitmap(){
		return this.bitmap;
	}
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	public void setSave(Boolean Save){
		isSave = Save;
	}
	
	/**
	 * Places the image and circle. An image narrower than the screen is centred horizontally and
	 * the circle takes a third of its width: screen 1080 and image 720x960 give toleft 180, centre
	 * (540, 480), radius 240 and cutRect (300, 240, 780, 720). Otherwise the circle is centred on
	 * the screen with a radius of a third of the screen width. The integer divisions truncate
	 * before the values are stored in the float fields.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.originBitmap = bitmap;
		if(bitmap.getWidth()<mScreenWidth){
			toleft = (mScreenWidth-bitmap.getWidth())/2;
			circleOffet = toleft;
			circleCenterX = circleOffet+bitmap.getWidth()/2;
			circleCenterY = bitmap.getHeight()/2;
			circleRadius = bitmap.getWidth()/3;
			cutRect.left = (int) Math.floor(circleOffet+(bitmap.getWidth()/2-circleRadius));
			cutRect.top = (int) Math.floor((bitmap.getHeight()/2-circleRadius));
			cutRect.right = (int) Math.floor(cutRect.left+circleRadius*2);
			cutRect.bottom = (int) Math.floor(cutRect.top+circleRadius*2);
		}else{
			circleCenterX = circleOffet+mScreenWidth/2;
			circleCenterY = mScreenHeight/2;
			circleRadius = mScreenWidth/3;
			cutRect.left = (int) Math.floor(circleOffet+(mScreenWidth/2-circleRadius));
			cutRect.top = (int) Math.floor((mScreenHeight/2-circleRadius));
			cutRect.right = (int) Math.floor(cutRect.left+circleRadius*2);
			cutRect.bottom = (int) Math.floor(cutRect.top+circleRadius*2);
		}

	}
	
	private int mScreenWidth = 0;
    private int mScreenHeight = 0;
	/**
	 * Called by every constructor; the sizes drive circle placement in setBitmap.
	 */
	private void getScreen(Context context){
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
	}
	/**
	 * Both helpers read pointers 0 and 1, so they are only called once a second finger is down.
	 */
	private float distance(MotionEvent event){
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x*x+y*y);
	}
	private void midPoint(PointF point, MotionEvent event){
		float x = event.getX(0)+event.getX(1);
		float y = event.getY(0)+event.getY(1);
		point.set(x/2, y/2);
	}
	
	/**
	 * Returns Contant.headImagePath whether or not the write happened; a null bitmap only shows a
	 * toast.
	 */
	public String setSavePicture(Bitmap bit){
		SDcardUtils.initCacheDir();
		if(bit==null){
			Toast.makeText(getContext(), "save error!", Toast.LENGTH_LONG).show();
		}else{
			SDcardUtils.saveheadImage(Contant.headImagePath, bit);
		}
		Log.i("info", "savepath="+Contant.headImagePath);
		return Contant.headImagePath;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index so second-finger events match ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP.
		switch(event.getAction()&MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			mode = MODE_DRAG;
			startPoint.set(event.getX(),event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if(mode==MODE_DRAG){
				// A drag in progress lives only in translateX and translateY, applied through the
				// matrix, and is committed on ACTION_UP.
				translateX = event.getX()-startPoint.x;
				translateY = event.getY()-startPoint.y;
			}else if(mode==MODE_ZOOM){
				float newDist = distance(event);
				if(newDist>10f){
					// The square root damps the response: spreading from 100 to 400 px gives
					// sqrt(4) = 2. The ratio is taken against this pinch's own start, so each new
					// pinch begins again near 1 instead of from the previous zoom.
					scale_temp = (float)Math.sqrt(newDist/startDis);
					if(scale_temp>10f){
						scale_temp = 10;
					}
					if(scale_temp<0.1){
						scale_temp = (float) 0.1;
					}
					
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
			if(mode==MODE_DRAG){
				// Dividing by scale_temp turns the screen movement into the coordinates toleft and
				// totop are drawn in; translate is cleared so the offset is not counted twice.
				toleft += (event.getX()-startPoint.x)/scale_temp;
				totop += (event.getY()-startPoint.y)/scale_temp;
				translateX = 0;
				translateY = 0;
			}
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one finger ends the gesture; the final ACTION_UP then finds MODE_NONE and
			// commits no drag.
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDis = distance(event);
			// Spacings of 10 px or less are ignored so a near-zero startDis cannot blow up the
			// ratio.
			if(startDis>10f){
				midPoint(midPoint,event);
				mode = MODE_ZOOM;
			}
			break;
		}
				
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(originBitmap!=null){
			Matrix matrix = new Matrix();
			canvas.save();
			//缩放
			matrix.setScale(scale_temp, scale_temp,midPoint.x, midPoint.y);
			try {
				//缩放
				if(bitmap!=null){
					bitmap = null;
				}
				// The scaled copy is rebuilt from originBitmap on every frame and is the pixel
				// source the crop reads, which is why crop coordinates are multiplied by
				// scale_temp.
				bitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
				//平移
				matrix.postTranslate(translateX, translateY);
				canvas.setMatrix(matrix);
				canvas.drawBitmap(bitmap, toleft, totop, new Paint());
				// Requests the next frame, so onDraw runs continuously; that is how a later
				// setSave(true) gets picked up.
				invalidate();
				// Restoring drops the matrix so the circle is drawn in plain screen coordinates,
				// the same ones cutRect uses.
				canvas.restore();
				canvas.save();
				canvas.drawColor(Color.TRANSPARENT);
				drawWhiteCircle(canvas);
				if(isSave){
					try {
						int xLeft = 0;
						int yTop = 0;
						int y = (int) Math.floor(cutRect.top*scale_temp-Math.ceil(totop));
						// Maps the circle's square into the scaled bitmap and clamps negative
						// starts to 0. With scale 1, toleft 180, totop 0 and cutRect at (300,
						// 240): x 120, y 240 and a 481x481 cut. A cut running past the bitmap
						// makes createBitmap throw, which the inner catch reports as a failed
						// save.
						int x = (int) Math.floor(cutRect.left*scale_temp-Math.ceil(toleft));
						if(x<0){
							xLeft = 0;
						}else{
							xLeft = (int) Math.floor(cutRect.left*scale_temp-Math.ceil(toleft));
						}
						if(y<0){
							yTop = 0;
						}else{
							yTop = (int) Math.floor(cutRect.top*scale_temp-Math.ceil(totop));
						}
						
						Bitmap newbm = Bitmap.createBitmap(bitmap, xLeft, yTop, (int)(cutRect.width()/scale_temp)+1,(int) ((cutRect.height()/scale_temp)+1));
						cutBitmap = toRoundBitmap(newbm);
						
						// The upload is asynchronous; its response arrives later on the main
						// thread, after the file below is written, and may delete that file.
						uploadHead(cutBitmap);
						String uri = setSavePicture(cutBitmap);
						if(uri!=null&&!uri.equals("")){
							newbm.recycle();
							setSave(false);
							Toast.makeText(getContext(), "保存成功!", Toast.LENGTH_SHORT).show();
							// setHandler must have been called; a null handler throws here into
							// the catch below. The message carries what 0 and the path as obj.
							handler.obtainMessage(0, uri).sendToTarget();
							//回收原图
							if(!originBitmap.isRecycled()){
								// Once both bitmaps are recycled, createBitmap on later frames
								// throws inside the outer try and nothing is drawn until setBitmap
								// supplies a new image.
								originBitmap.recycle();
							}
							if(!bitmap.isRecycled()){
								bitmap.recycle();
							}
						}
					} catch (Exception e) {
						setSave(false);
						Toast.makeText(getContext(), "保存失败!", Toast.LENGTH_SHORT).show();
					}	

				}
			} catch (Exception e) {
			}
			
		}
	
		
	}
	
	private void drawWhiteCircle(Canvas canvas){
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5f);
		canvas.drawCircle(circleCenterX, circleCenterY, circleRadius, paint);
	}
    /**
     * Fills a circle of diameter min(width, height) at the top-left of a transparent canvas the
     * size of the source, then draws the source scaled into that square with SRC_IN so only pixels
     * inside the circle survive. A 481x481 crop becomes one full circle; for a non-square source
     * the leftover strip stays transparent.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {  
        int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
        int r;  
        if (width > height) {  
        	//取宽高中较小者作为圆的直径
            r = height;  
        } else {  
            r = width;  
        }  
          
        Bitmap backgroundBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(backgroundBmp);  
        Paint paint = new Paint();  
        paint.setAntiAlias(true);  
        RectF rect = new RectF(0, 0, r, r);  
        canvas.drawRoundRect(rect, r / 2, r / 2, paint);  
  
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
        canvas.drawBitmap(bitmap, null, rect, paint);  
        return backgroundBmp;  
    }  
    
    
    /**上传头像**/
    public void uploadHead(Bitmap bmp){
    	// A new request queue is made on every upload. The request sends a Cookie from
    	// UserInfoUtil, a string part type=head and the bitmap bytes as part head.
    	RequestQueue queue = Volley.newRequestQueue(getContext());
    	MultipartRequest request = new MultipartRequest("http://203.0.113.10/", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					PromptUtil.showToast(getContext(), object.getString("Message"));
					// The body must be JSON with Message and IsSuccess; a literal "false" or an
					// unparsable body deletes the saved file, while a network error leaves it in
					// place.
					if(object.getString("IsSuccess").equals("false")){
						SDcardUtils.deleteFile(Contant.headImagePath);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SDcardUtils.deleteFile(Contant.headImagePath);
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {				
				error.printStackTrace();
			}
		});
    	UserInfoUtil userInfoUtil = new UserInfoUtil(getContext());
    	request.addHeader("Cookie", userInfoUtil.getCookie());
    	MultipartEntity multiEntity = request.getMultiPartEntity();
    	multiEntity.addStringPart("type", "head");
    	multiEntity.addBinaryPart("head", BitmapToServerUtil.bitmapToBytes(bmp));
    	
    	queue.add(request);
    }
}
