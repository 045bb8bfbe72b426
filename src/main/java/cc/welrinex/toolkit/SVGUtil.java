/*
 * Loads SVG images with the svgandroid parser from resources, assets or files and turns them into
 * drawables, into fixed-size bitmaps, or straight into an ImageView. The ImageView setters switch
 * the view to a software layer before setting the picture drawable, and most of them fall back to
 * a default image when parsing fails. The bitmap methods scale the parsed picture into a width by
 * height ARGB_8888 bitmap, and the sized getSvgDrawable wraps that bitmap with matching bounds.
 */
package cc.welrinex.toolkit;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParseException;
import com.larvalabs.svgandroid.SVGParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SVGUtil {
	/**
	 * Returns true only when the SVG parses; a null result shows defaultImgId instead and returns
	 * false, and a null imageView leaves everything unchanged.
	 */
	public static boolean setSvgFromResource(ImageView imageView,
			Resources res, int svgId, int defaultImgId) {
		if (imageView != null) {
			SVG svg = SVGParser.getSVGFromResource(res, svgId);
			if (svg != null) {
				Drawable drawable = svg.createPictureDrawable();
				// The picture drawable is drawn by a software layer rather than through hardware
				// acceleration.
				imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				imageView.setImageDrawable(drawable);
				return true;
			}
			imageView.setImageResource(defaultImgId);
		}
		return false;
	}

	/**
	 * Same as above but with no fallback image, so a failed parse leaves the view's current image
	 * in place.
	 */
	public static boolean setSvgFromResource(ImageView imageView,
			Resources res, int svgId) {
		if (imageView != null) {
			SVG svg = SVGParser.getSVGFromResource(res, svgId);
			if (svg != null) {
				Drawable drawable = svg.createPictureDrawable();
				imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				imageView.setImageDrawable(drawable);
				return true;
			}
		}
		return false;
	}

	/**
	 * A null parse result and any exception from opening or parsing the file both show the
	 * drawable loaded from defaultPicPath and return false; try-with-resources closes the stream
	 * on every path.
	 */
	public static boolean setSvgFromStream(ImageView imageView, String path,
			String defaultPicPath) {
		try (FileInputStream in = new FileInputStream(new File(path))) {
			SVG svg = SVGParser
					.getSVGFromInputStream(in);

			if (svg != null) {
				imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				imageView.setImageDrawable(svg.createPictureDrawable());
			} else {
				Drawable drawable = Drawable.createFromPath(defaultPicPath);
				imageView.setImageDrawable(drawable);
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Drawable drawable = Drawable.createFromPath(defaultPicPath);
		imageView.setImageDrawable(drawable);
		return false;
	}
	
	public static Drawable getSvgDrawable(Resources res,int svgId , int defaultResId){
		SVG svg = SVGParser.getSVGFromResource(res, svgId);
		if(svg != null){
			return svg.createPictureDrawable();
		}
		return res.getDrawable(defaultResId);
	}
	
	/**
	 * The picture is stretched into the full rect, so a request of 48 by 48 yields the whole image
	 * scaled to 48 by 48 whatever the SVG's own size.
	 */
	public static Bitmap getSvgBitmap(Resources res , int width , int height , int svgId){
		SVG svg = SVGParser.getSVGFromResource(res, svgId);
		Bitmap bitmap = Bitmap.createBitmap(width , height , Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect rect = new Rect(0, 0, width, height);
		canvas.drawPicture(svg.getPicture(), rect);
		return bitmap; 
	}
	
	/**
	 * Returns null when parsing throws, since the exception comes before the bitmap is created.
	 */
	public static Bitmap getSvgBitmapAsset(AssetManager assets , String assetName , int width , int height){
		SVG svg = null;
		Bitmap bitmap = null;
		try {
			svg = SVGParser.getSVGFromAsset(assets, assetName);
			bitmap = Bitmap.createBitmap(width , height , Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Rect rect = new Rect(0, 0, width, height);
			canvas.drawPicture(svg.getPicture(), rect);
		} catch (SVGParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static Drawable getSvgDrawable(Resources res , int width , int height , int svgId){
		Bitmap bitmap = getSvgBitmap(res, width, height, svgId);
		BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
		// The bounds match the bitmap size, so the drawable draws at width by height.
		drawable.setBounds(0, 0, width, height);
		return drawable;
	}
}
