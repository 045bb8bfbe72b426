/*
 * One page of the picture adjuster: a seek bar gives a ratio from 0 to 1, and BitmapUtil.transform
 * applies it to the app's face bitmap with the shared mask. Page type 0 passes false and type 1
 * passes true as the transform flag. The work runs on a new thread and hands its bitmap to a
 * Handler made in onCreate, which sets it into the image view on the main thread. onCreate must
 * run before initView, because the handler, mask and border are read there.
 */
package cc.welrinex.bitmapadjust;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.welrinex.R;
import cc.welrinex.base.MoestFragment;
import cc.welrinex.progressdialog.CustomProgressDialog;
import cc.welrinex.toolkit.BitmapUtil;
import cc.welrinex.welrinex.MoestApp;

import java.lang.ref.WeakReference;

public class BitmapAdjustFragment extends MoestFragment {
	public static final String TYPE = "type";
	ImageView mImageView;
	TextView mLeftText;
	TextView mRightText;
	SeekBar mSeekBar;
	int mType;
	Drawable mCheckBorder;
	MaskInfo mMaskInfo;
	Handler mHandler;
	CustomProgressDialog pd;
	/**
	 * Only the type goes into the arguments, which the system keeps when it re-creates the
	 * fragment.
	 */
	public static BitmapAdjustFragment newInstance(int type, Bitmap bitmapCheckBorder) {
		BitmapAdjustFragment tabFragment = new BitmapAdjustFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(TYPE, type);
		tabFragment.setArguments(bundle);
		return tabFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments, mType stays 0.
		if(getArguments() != null){
			mType = getArguments().getInt(TYPE);
		}
		mCheckBorder = MoestApp.getCheckBorder();
		mMaskInfo = MoestApp.getMaskInfo();
		mHandler = new MyHandler(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_adjust, container, false);
		initView(view);
		return view;
	}
	/**
	 * Same transform as showBitmapThread, but it runs on the caller's thread.
	 */
	void showBitmap(float ratio){
		switch (mType) {
		case 0:
			mImageView.setImageBitmap(BitmapUtil.transform(mApp.getFaceBitmap(), false, ratio, mMaskInfo.mMask, mMaskInfo.mMaskCenterX, mMaskInfo.mMaskCenterY, mMaskInfo.mMaskWidth, mMaskInfo.mMaskHeight, 255));
			break;
		case 1:
			mImageView.setImageBitmap(BitmapUtil.transform(mApp.getFaceBitmap(), true, ratio, mMaskInfo.mMask, mMaskInfo.mMaskCenterX, mMaskInfo.mMaskCenterY, mMaskInfo.mMaskWidth, mMaskInfo.mMaskHeight, 255));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Types other than 0 and 1 start no work.
	 */
	void showBitmapThread(final float ratio, boolean isNeedShowMsg) {
		if(isNeedShowMsg){
			getString(R.string.msg_loading);
			pd = new CustomProgressDialog(getActivity(), "\u52aa\u529b\u52a0\u8f7d\u4e2d");
			pd.show();
		}
		switch (mType) {
		case 0:
			new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap bitmap = BitmapUtil.transform(mApp.getFaceBitmap(), false, ratio, mMaskInfo.mMask, mMaskInfo.mMaskCenterX,
							mMaskInfo.mMaskCenterY, mMaskInfo.mMaskWidth, mMaskInfo.mMaskHeight, 255);
					Message message = Message.obtain();
					message.what = 1;
					message.obj = bitmap;
					// The Handler was created on the main thread in onCreate, so handleMessage
					// runs there and may touch views.
					mHandler.sendMessage(message);
				}
			}).start();
			break;
		case 1:
			new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap bitmap = BitmapUtil.transform(mApp.getFaceBitmap(), true, ratio, mMaskInfo.mMask, mMaskInfo.mMaskCenterX,
							mMaskInfo.mMaskCenterY, mMaskInfo.mMaskWidth, mMaskInfo.mMaskHeight, 255);
					Message message = Message.obtain();
					message.what = 1;
					message.obj = bitmap;
					mHandler.sendMessage(message);
				}
			}).start();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public Bitmap getBitmap(){
		return BitmapUtil.drawableToBitmap(mImageView.getDrawable());
	}

	/**
	 * Static and holding only a weak reference, so queued results do not keep a finished fragment
	 * alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<BitmapAdjustFragment> mFragment;

		public MyHandler(BitmapAdjustFragment fragment) {
			mFragment = new WeakReference<BitmapAdjustFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BitmapAdjustFragment fragment = mFragment.get();
			// A result that comes after the page was left (the fragment collected or no longer
			// added) is dropped.
			if (fragment == null || !fragment.isAdded())
				return;
			// pd is set by initView's first call, before any worker starts, so a dialog exists by
			// the time a result arrives.
			fragment.pd.dismiss();
			fragment.mImageView.setImageBitmap((Bitmap) msg.obj);
		}
	}
	
	@SuppressLint("NewApi")
	public void initView(View container) {
		mImageView = (ImageView)container.findViewById(R.id.imageViewAdjust);
		mLeftText = (TextView) container.findViewById(R.id.textViewLeft);
		mRightText = (TextView) container.findViewById(R.id.textViewRight);
		mSeekBar = (SeekBar)container.findViewById(R.id.seekBar);
		// setBackground exists from API 16 on; older devices use the earlier setter.
		if(Build.VERSION.SDK_INT < 16){
			mImageView.setBackgroundDrawable(mCheckBorder);
		}else{
			mImageView.setBackground(mCheckBorder);
		}
		mSeekBar.setProgress(50);
		// With a seek bar maximum of 100, this gives 50 / 100 = 0.5.
		showBitmapThread((float)mSeekBar.getProgress() / (float)mSeekBar.getMax(), true);
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// The picture is recomputed only when the finger lifts, so a drag starts one
				// transform and not one per progress step.
				showBitmapThread((float)seekBar.getProgress() / (float)seekBar.getMax(), false);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}
}
