/*
 * Lets the user drag, pinch-zoom and rotate a captured photo under a ClipView mask, then hands the
 * masked result to ActivityAdjust. The photo is loaded only after the first layout, when the view
 * width is known. On the ClipView's first draw the photo is scaled to the clip width and centred.
 * Touches drive a small NONE/DRAG/ZOOM state machine in which each move is rebuilt from a snapshot
 * taken at the start of the gesture. Tapping OK crops the image view's drawing cache, stores the
 * mask geometry statically in MoestApp and the bitmap in the app, then opens ActivityAdjust.
 */
package cc.welrinex.welrinex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cc.welrinex.R;
import cc.welrinex.base.MoestActivity;
import cc.welrinex.bitmapadjust.MaskInfo;
import cc.welrinex.clipview.ClipView;
import cc.welrinex.toolkit.BitmapUtil;
import cc.welrinex.toolkit.ViewUtil;

/**
 * 头像截取
 * */
public class ActivityFaceClip extends MoestActivity implements View.OnTouchListener,View.OnClickListener{

	private ClipView mClipView;		//支持裁剪的ImageView
	private ImageView mImageViewPic;
    private ImageButton mBtnOK;
	private int mode = NONE;//初始化事件
    /**
     * Decoded in init and later read by the draw-complete listener to size the first fit.
     */
    private Bitmap bitmap;


	
	//三种事件状态
	private static final int NONE = 0;//初始状态
	private static final int DRAG = 1;//拖动
	private static final int ZOOM = 2;//缩放
	
	/** 用于专门存放对图片进行操作的矩阵 **/
	private Matrix mMatrix = new Matrix();

	/** 用于接收上一个状态该矩阵的内容 **/
	private Matrix mSavedMatrix = new Matrix();

	/** 定义第一个按下的点，两只接触点的重点。以及出事的两指按下的处（主要用于缩放） **/
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private PointF mP1Old = new PointF();
	private PointF mP2Old = new PointF();
	private PointF mP1New = new PointF();
	private PointF mP2New = new PointF();
	/**
	 * Finger distance at the start of the zoom, used as the denominator of the scale factor.
	 */
	private float mDisOld = 1f;

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_clip);
        
        initActionBar();
        
        mImageViewPic = (ImageView) findViewById(R.id.imageView_src);
        mImageViewPic.setOnTouchListener(this);

         ViewTreeObserver vto = mImageViewPic.getViewTreeObserver();
         vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
             @SuppressWarnings("deprecation") 
             @Override 
             public void onGlobalLayout() {
            	 // Removed first so that init runs once. The view's width is only nonzero after
            	 // this first layout.
            	 mImageViewPic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            	 init(); 
             }
           });
        
    	mBtnOK = (ImageButton) findViewById(R.id.btn_ok);
    	mBtnOK.setOnClickListener(this);
        
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    void initActionBar(){
		View mActionBarView = ViewUtil.initActionBar(this);
		if(mActionBarView == null)
			return;
		
    	TextView title = (TextView)mActionBarView.findViewById(R.id.actionbar_titile);
    	title.setText("画脸");
    	
    	ImageButton btnBack = (ImageButton)mActionBarView.findViewById(R.id.actionbar_left_arrow);
    	btnBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
             public void onClick(View v) {            	
    			finish();
            }
        });        
    }
    
    /**
     * 触摸事件实现
     * */
	public boolean onTouch(View v, MotionEvent event) {

		ImageView view = (ImageView) v;// 得到触控事件的image

		//通过与运算保留最后八位 MotionEvent.ACTION_MASK = 255
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 主点按下
		case MotionEvent.ACTION_DOWN:
			// The matrix is snapshotted so that each move applies the total offset since the
			// press, rather than stacking per-event offsets.
			mSavedMatrix.set(mMatrix);
			// 设置初始点位置
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;

		// 副点按下
		case MotionEvent.ACTION_POINTER_DOWN:
			// When the fingers are 10 pixels apart or less, mode stays DRAG from the first press
			// and the gesture keeps dragging.
			mDisOld = spacing(event);
			// 如果两个点的距离大于10，则判断为多点模式
			if (mDisOld > 10f) {
				mSavedMatrix.set(mMatrix);
				midPoint(mid, event);
				// These finger positions become the baseline angle for rotation during the rest of
				// the zoom.
				saveMultiTouchPoints(event);			
				mode = ZOOM;
			}
			break;

		// 主点抬起
		case MotionEvent.ACTION_UP:
		// 副点抬起
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture, so the remaining finger does not drag until a
			// fresh ACTION_DOWN.
			mode = NONE;
			break;
		// 移动事件
		case MotionEvent.ACTION_MOVE:

			if (mode == DRAG)// 图片拖动事件
			{
				//设置位移变换
				mMatrix.set(mSavedMatrix);
				// For example, with start at (100,200) and the finger now at (130,180), the image
				// moves by (30,-20) from the snapshot.
				mMatrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // 拖动
			} else if (mode == ZOOM)// 图片放大事件
			{
				float disNew = spacing(event);
				mMatrix.set(mSavedMatrix);

				// 两点距离大于10时才进行缩放
				if (disNew > 10f) {
					//设置缩放变换
					float tScale = (disNew / mDisOld);
					mMatrix.postScale(tScale, tScale, mid.x, mid.y);//绕着图像的一个点mid(x,y)进行缩放。
				}
				// Rotation is applied even when the scale step was skipped. It is measured against
				// the saved baseline, so it is also absolute for the gesture.
				float degrees = getDegrees(event);
				//设置旋转变换
				mMatrix.postRotate(degrees, mid.x, mid.y);
			}
			break;
		default:
			break;
		}

		// Applied on every event, including down and up, which simply re-sets the current matrix.
		view.setImageMatrix(mMatrix);
		

		return true;
	}
	
	//计算两手指间的距离
	private float spacing(MotionEvent event) {
		// Needs two pointers; it is only reached from the pointer-down and ZOOM branches.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * 
	 * @param event
	 * @return 两点连线与水平方向的夹角
	 */
	private float getDegrees(MotionEvent event) {
		mP1New.set(event.getX(0), event.getY(0));
		mP2New.set(event.getX(1), event.getY(1));
		
		float angleOld = getDegree(mP1Old, mP2Old);
		Log.i("degree", "tanValOld result : " + angleOld);

		float angleNew = getDegree(mP1New, mP2New);
		Log.i("degree", "tanValNew result : " + angleNew);

		
		// For example, an old line at 0° and a new one at 30° rotate by 30°. A jump from 179° to
		// -179° gives -358°, which looks the same on screen as +2°.
		return (angleNew - angleOld);
	}
	
	float getDegree(PointF p1, PointF p2){
		// 计算两点连线的角度
		float radians = (float) Math.atan2(p2.y - p1.y, p2.x - p1.x);
		Log.i("degree", "degree temp : " + radians);
		// atan2 returns -π..π, so the result lies in -180..180 degrees.
		return (float) (180.0f * radians / Math.PI);
	}
	
	/**
	 * 计算两指的中点
	 * @param point
	 * @param event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	private void saveMultiTouchPoints(MotionEvent event) {
		mP1Old.set(event.getX(0), event.getY(0));
		mP2Old.set(event.getX(1), event.getY(1));
	}

	@Override
	public void onClick(View v) {
		// Only the OK button is wired to this listener. The bitmap is stored in the app before
		// ActivityAdjust starts, and this activity stays on the stack.
		mApp.setFaceBitmap(getBitmap());

		Intent intent = new Intent(ActivityFaceClip.this,ActivityAdjust.class);
		startActivity(intent);
		
	}

    private Bitmap getBitmap(){
        mImageViewPic.setDrawingCacheEnabled(true);
        mImageViewPic.buildDrawingCache();
        // The clip view cuts the masked area out of the current on-screen rendering. The cache is
        // destroyed only after the mask info has been captured.
        Bitmap clipBitmap = mClipView.getUnMaskedBitmap(mImageViewPic.getDrawingCache());
        Bitmap mask = mClipView.getMaskBitmap();
        MaskInfo maskInfo = new MaskInfo(mask,mClipView.getMaskCenterX(),mClipView.getMaskCenterY(),mClipView.getMaskWidth(),mClipView.getMaskHeight());
        MoestApp.setMaskInfo(maskInfo);
        mImageViewPic.destroyDrawingCache();
        return clipBitmap;
    }
    
    
    /**
     * 初始化头像
     * */
    void init(){
        Intent data = getIntent();
        String capturePath = data.getStringExtra("CAPTURE_PATH");

        bitmap = BitmapUtil.decodeSampledBitmapFromFile(capturePath, mImageViewPic.getWidth(), 0);
        bitmap = BitmapUtil.zoomBitmap(bitmap, mImageViewPic.getWidth(), 0);
        mImageViewPic.setImageBitmap(bitmap);
        // MATRIX scale type is what lets mMatrix control all placement of the photo.
        mImageViewPic.setScaleType(ImageView.ScaleType.MATRIX);

    	mClipView = (ClipView) findViewById(R.id.clipview);

                mClipView.addOnDrawCompleteListener(new ClipView.OnDrawCompleteListener() {
                    public void onDrawComplete() {
                        //图片初始化，缩放至裁剪框宽度并居中显示
                        mClipView.removeOnDrawCompleteListener();
                        int clipCenterY = mClipView.getHeight() / 2;
                        int clipCenterX = mClipView.getWidth() / 2;

                        int srcBitmapWidth = bitmap.getWidth();
                        int srcBitmapHeight = bitmap.getHeight();
                        //缩放比
                        float scale = (float) mClipView.getWidth()/srcBitmapWidth;
                        //计算中心位置，显示图片
                        float sideOffset = srcBitmapWidth*scale/2;
                        float upOffset = srcBitmapHeight*scale/2;
                        // Scaling comes before translating, so the offsets are in scaled screen
                        // pixels.
                        mMatrix.postScale(scale,scale);
                        mMatrix.postTranslate(clipCenterX-sideOffset,clipCenterY-upOffset);
                        mImageViewPic.setImageMatrix(mMatrix);

                    }
                });
    }
}
