/*
 * Holds a mask bitmap and its center and size, which the adjustment pages pass to
 * BitmapUtil.transform.
 */
package cc.welrinex.bitmapadjust;

import android.graphics.Bitmap;

public class MaskInfo {
	Bitmap mMask;
	public int mMaskCenterX, mMaskCenterY;
	public int mMaskWidth;
	public int mMaskHeight;
	public MaskInfo(Bitmap mask, int maskCenterX, int maskCenterY, int maskWidth, int maskHeight) {
		mMask = mask;
		mMaskCenterX = maskCenterX;
		mMaskCenterY = maskCenterY;
		mMaskWidth = maskWidth;
		mMaskHeight = maskHeight;
	}
}
