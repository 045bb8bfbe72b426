// Stand-in for svg-android's SVGParser, handing the parsing on to androidsvg.
package com.larvalabs.svgandroid;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

public class SVGParser {
	public static SVG getSVGFromResource(Resources res, int resId) {
		try {
			return new SVG(com.caverock.androidsvg.SVG.getFromResource(res, resId).renderToPicture());
		} catch (com.caverock.androidsvg.SVGParseException e) {
			throw new SVGParseException(e);
		}
	}

	public static SVG getSVGFromInputStream(InputStream in) {
		try {
			return new SVG(com.caverock.androidsvg.SVG.getFromInputStream(in).renderToPicture());
		} catch (com.caverock.androidsvg.SVGParseException e) {
			throw new SVGParseException(e);
		}
	}

	public static SVG getSVGFromAsset(AssetManager assets, String name) throws IOException {
		try {
			return new SVG(com.caverock.androidsvg.SVG.getFromAsset(assets, name).renderToPicture());
		} catch (com.caverock.androidsvg.SVGParseException e) {
			throw new SVGParseException(e);
		}
	}
}
