package cc.welrinex.toolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Rules of the toolkit that the face-adjust pages, the thumbnails and the material manager rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolkitRulesTest {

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
		Bitmap light = BitmapUtil.transform(src, false, 0.8f, mask, 10, 10, 10, 10, 128);
		assertArrayEquals(before, pixels(src));
		assertFalse(src.isRecycled());
		assertEquals(0, dark.getPixel(4, 10));
		assertEquals(0, dark.getPixel(15, 10));
		int d = dark.getPixel(6, 10), l = light.getPixel(6, 10);
		assertEquals(255, Color.alpha(d));
		assertEquals(128, Color.alpha(l));
		assertTrue(Color.red(d) == Color.green(d) && Color.green(d) == Color.blue(d));
		assertTrue(Color.red(l) > Color.red(d));

		// sketch: white away from the edge, darker on it, darker still with a higher ratio
		Bitmap soft = BitmapUtil.transform(src, true, 0.2f, mask, 10, 10, 10, 10, 255);
		Bitmap hard = BitmapUtil.transform(src, true, 0.8f, mask, 10, 10, 10, 10, 255);
		assertEquals(Color.WHITE, soft.getPixel(6, 10));
		assertTrue(Color.red(soft.getPixel(10, 10)) < 255);
		assertTrue(Color.red(hard.getPixel(10, 10)) < Color.red(soft.getPixel(10, 10)));
		assertEquals(0, hard.getPixel(10, 2));
	}

	@Test
	public void zoomWithHeightZeroKeepsTheRatio() {
		Bitmap src = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		Bitmap z = BitmapUtil.zoomBitmap(src, 40, 0);
		assertEquals(40, z.getWidth());
		assertEquals(20, z.getHeight());
		assertFalse(src.isRecycled());
	}

	@Test
	public void deleteFileRemovesAFolderTree() throws Exception {
		File dir = FileUtil.getExtPrivateStorageDownloadUserDir(RuntimeEnvironment.getApplication(), "999");
		new File(dir, "sub/deeper").mkdirs();
		new FileOutputStream(new File(dir, "a.png")).close();
		new FileOutputStream(new File(dir, "sub/deeper/b.png")).close();
		FileUtil.deleteFile(dir);
		assertFalse(dir.exists());
		assertTrue(dir.getParentFile().exists());
	}
}
