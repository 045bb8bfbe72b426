/*
 * Tests toolkit behaviour with real drawing under Robolectric's native graphics mode. It covers
 * BitmapUtil.transform against a two-colour source and a mask, and zoomBitmap keeping the aspect
 * ratio. It also covers SvgBitmapMoest reading common path syntaxes, Picasso keeping separate
 * results per transform, and FileUtil.deleteFile on a nested folder. Small helpers read pixels,
 * build SVG text and measure a parsed subpath's bounds.
 */
package cc.welrinex.toolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cc.welrinex.AppDriver;
import cc.welrinex.picasso.transform.BitmapHeightTransform;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Rules of the toolkit that the face-adjust pages, the thumbnails and the material manager rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolkitRulesTest {

	/**
	 * Reads every pixel row by row with a stride equal to the width, so two bitmaps of the same
	 * size compare element by element.
	 */
	static int[] pixels(Bitmap b) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	@Test
	public void transformKeepsTheSourceAndClearsOutsideTheMask() {
		// left half red, right half blue: one vertical edge at x = 10
		Bitmap src = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.RED);
		for (int y = 0; y < 20; y++)
			for (int x = 10; x < 20; x++)
				src.setPixel(x, y, Color.BLUE);
		int[] before = pixels(src);
		Bitmap mask = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		mask.eraseColor(Color.BLACK);

		// mask scaled to 10x10 around (10,10): pixels 5..14 inside
		Bitmap dark = BitmapUtil.transform(src, false, 0.2f, mask, 10, 10, 10, 10, 255);
		// This is the same call with ratio 0.8 and 128 as the last argument. The alpha of inside
		// pixels follows that argument: 255 in dark and 128 in light.
		Bitmap light = BitmapUtil.transform(src, false, 0.8f, mask, 10, 10, 10, 10, 128);
		// transform must leave its source unchanged pixel for pixel and not recycled.
		assertArrayEquals(before, pixels(src));
		assertFalse(src.isRecycled());
		// x = 4 and x = 15 lie just outside the 5..14 span of the placed mask, so both are fully
		// transparent 0.
		assertEquals(0, dark.getPixel(4, 10));
		assertEquals(0, dark.getPixel(15, 10));
		int d = dark.getPixel(6, 10), l = light.getPixel(6, 10);
		assertEquals(255, Color.alpha(d));
		assertEquals(128, Color.alpha(l));
		// Outside sketch mode an inside pixel is grey (equal red, green and blue), and the higher
		// ratio gives a lighter grey.
		assertTrue(Color.red(d) == Color.green(d) && Color.green(d) == Color.blue(d));
		assertTrue(Color.red(l) > Color.red(d));

		// sketch: white away from the edge, darker on it, darker still with a higher ratio
		Bitmap soft = BitmapUtil.transform(src, true, 0.2f, mask, 10, 10, 10, 10, 255);
		Bitmap hard = BitmapUtil.transform(src, true, 0.8f, mask, 10, 10, 10, 10, 255);
		// (6,10) is inside the mask but four pixels from the colour edge at x = 10, so the sketch
		// leaves it white. On the edge itself, red drops below 255.
		assertEquals(Color.WHITE, soft.getPixel(6, 10));
		assertTrue(Color.red(soft.getPixel(10, 10)) < 255);
		assertTrue(Color.red(hard.getPixel(10, 10)) < Color.red(soft.getPixel(10, 10)));
		// (10,2) is on the edge column but above the mask rows 5..14, so even the sketch clears it
		// to 0.
		assertEquals(0, hard.getPixel(10, 2));
	}

	@Test
	public void zoomWithHeightZeroKeepsTheRatio() {
		Bitmap src = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		// Height 0 means the height comes from the ratio: 100x50 at width 40 gives 40 * 50 / 100 =
		// 20.
		Bitmap z = BitmapUtil.zoomBitmap(src, 40, 0);
		assertEquals(40, z.getWidth());
		assertEquals(20, z.getHeight());
		assertFalse(src.isRecycled());
	}

	/** The bounds, control points included, of subpath i of svg drawn into 100x100 px. */
	static RectF bounds(String svg, int i) throws Exception {
		File f = File.createTempFile("bubble", ".svg");
		Files.writeString(f.toPath(), svg);
		SvgBitmapMoest parser = new SvgBitmapMoest(RuntimeEnvironment.getApplication());
		// getBitmap is called so the parser reads the file; the bitmap is dropped, and the subpath
		// is then read back through getPath.
		parser.getBitmap(100, 100, f.getPath(), false);
		RectF r = new RectF();
		parser.getPath(i).computeBounds(r, true);
		return r;
	}

	static String svg(String... paths) {
		StringBuilder b = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 100 100\">");
		for (String p : paths)
			b.append("<path ").append(p.startsWith("d=") ? p : "d=\"" + p + "\"").append("/>");
		return b.append("</svg>").toString();
	}

	@Test
	public void bubblePathsInOrdinarySvgFormsKeepTheirShape() throws Exception {
		// Every form below must give this box. For example, h40 40 steps x 10 to 50 to 90, and v30
		// 30 steps y 20 to 50 to 80.
		RectF box = new RectF(10, 20, 90, 80);
		assertEquals(box, bounds(svg("M 10 20 L 90 20 L 90 80 Z"), 0)); // spaces between numbers
		assertEquals(box, bounds(svg("M10,20 L90,80"), 0)); // open, no Z
		assertEquals(box, bounds(svg("M10,20 h40 40 v30 30 l-40,0 -40,0 z"), 0)); // relative sets in a row
		assertEquals(box, bounds(svg("M10,50 c0,-30 80,-30 80,0 0,30 -80,30 -80,0 z"), 0));
		// For S, the first control point is (50,20) mirrored about (50,50), which is (50,80) and
		// sets the bottom of the box.
		assertEquals(box, bounds(svg("M10,50 C10,20 50,20 50,50 S90,60 90,50 z"), 0)); // S reflects (50,20)
		// For T, the control point is (30,20) mirrored about (50,50), which is (70,80).
		assertEquals(box, bounds(svg("M10,50 Q30,20 50,50 T90,50 z"), 0)); // T reflects (30,20)
		assertEquals(box, bounds(svg("M10,20 L90,20 A10,10 0 0,1 90,80 L10,80 z"), 0)); // an arc's 7 numbers
		// a lowercase m starts a path element from (0, 0), and after z from the closed subpath's start
		String moves = svg("M50,50 L60,60 Z", "m10,20 80,0 0,60 z m50,0 l10,0 0,10 z");
		// Subpath 1 starts with m10,20 from (0,0). The pairs 80,0 and 0,60 act as relative lines
		// to (90,20) and (90,80).
		assertEquals(box, bounds(moves, 1));
		// After z the pen is back at (10,20), so m50,0 starts at (60,20); l10,0 0,10 then reaches
		// (70,20) and (70,30).
		assertEquals(new RectF(60, 20, 70, 30), bounds(moves, 2));
		// stroke none and widths with a fraction or a unit; no viewBox, only width and height
		assertEquals(box, bounds(svg("d=\"M10,20 L90,80 z\" stroke=\"none\" stroke-width=\"1.5\""), 0));
		assertEquals(box, bounds(svg("d=\"M10,20 L90,80 z\" stroke-width=\"2px\"").replace("viewBox=\"0 0 100 100\"",
				"width=\"100\" height=\"100\""), 0));
		File f = File.createTempFile("bubble", ".svg");
		Files.writeString(f.toPath(), svg("d=\"M10,20 L90,80 z\" stroke-width=\"1.5\"", "d=\"M1,2 z\" stroke-width=\"2px\""));
		SvgBitmapMoest parser = new SvgBitmapMoest(RuntimeEnvironment.getApplication());
		parser.getBitmap(100, 100, f.getPath(), false);
		// The width 1.5 and the width 2px must both come out as 2 in the parsed content.
		assertEquals(2, parser.content.get(0).strokeWidth);
		assertEquals(2, parser.content.get(1).strokeWidth);
	}

	/** Whether Picasso has set v's picture; its threads batch results after 200 ms of the clock. */
	static boolean shown(ImageView v) {
		// Each poll moves the clock 50 ms, so a waitFor loop over this gets past Picasso's 200 ms
		// batching.
		AppDriver.advance(50);
		return v.getDrawable() instanceof BitmapDrawable;
	}

	@Test
	public void aPreviewScaledToAnotherWidthIsNotTakenFromTheCache() throws Exception {
		File png = File.createTempFile("preview", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView narrow = new ImageView(RuntimeEnvironment.getApplication()), wide = new ImageView(RuntimeEnvironment.getApplication());
		Picasso.with(RuntimeEnvironment.getApplication()).load(png).transform(new BitmapHeightTransform(40)).into(narrow);
		assertTrue(AppDriver.waitFor(() -> shown(narrow), 5000));
		// The same 100x50 PNG is loaded with a different transform argument. Widths 40 and 80 show
		// the second result was not taken from the first's cache entry.
		Picasso.with(RuntimeEnvironment.getApplication()).load(png).transform(new BitmapHeightTransform(80)).into(wide);
		assertTrue(AppDriver.waitFor(() -> shown(wide), 5000));
		assertEquals(40, ((BitmapDrawable) narrow.getDrawable()).getBitmap().getWidth());
		assertEquals(80, ((BitmapDrawable) wide.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void deleteFileRemovesAFolderTree() throws Exception {
		// A user folder under the private download storage gets a nested subfolder and a file at
		// each level.
		File dir = FileUtil.getExtPrivateStorageDownloadUserDir(RuntimeEnvironment.getApplication(), "999");
		new File(dir, "sub/deeper").mkdirs();
		new FileOutputStream(new File(dir, "a.png")).close();
		new FileOutputStream(new File(dir, "sub/deeper/b.png")).close();
		// deleteFile must remove the whole tree, files included, and leave the parent folder in
		// place.
		FileUtil.deleteFile(dir);
		assertFalse(dir.exists());
		assertTrue(dir.getParentFile().exists());
	}
}
