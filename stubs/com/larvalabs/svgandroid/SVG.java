// Stand-in for svg-android's SVG: a picture rendered by androidsvg.
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

public class SVG {
	private final Picture picture;

	SVG(Picture picture) {
		this.picture = picture;
	}

	public PictureDrawable createPictureDrawable() {
		return new PictureDrawable(picture);
	}

	public Picture getPicture() {
		return picture;
	}
}
