/*
 * Renders an SVG file, read from a file path or from the app assets, into an ARGB_8888 bitmap of a
 * requested size. A public call first reads the document size through the AndroidSVG library and
 * derives x and y scale factors from it. It then has SvgDlgParserMoest split the file into path
 * entries, whose tokens parsePath turns into android Paths already scaled to bitmap pixels. The
 * draw methods fill each Path white and outline it black. The token array, cursor, scale factors
 * and current point are shared fields, so calls on one instance must not overlap, and the size
 * must be read before the paths are parsed.
 */
package cc.welrinex.toolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * svg to bitmap
 * SVG文件转成Bitmap
 */
public class SvgBitmapMoest {

    protected static float screenDensity = 1;
    SVG svg;
    /**
     * Path entries from the parser; entry i is paired with drawPaths entry i when drawing, and it
     * supplies that path's stroke width.
     */
    ArrayList<SvgDlgParserMoest.SvgContent> content;
    /**
     * Parsed Paths in the same order as content. A parse error stops the loop, so this list can be
     * a shorter prefix of content. It stays null until getSvg or getSvgFromAsset has run.
     */
    ArrayList<Path> drawPaths;

    String mPathString;
    /**
     * Tokens of the path entry being parsed; parsePath reads them through the mIndex cursor up to
     * mLength.
     */
    String[] tokens;
    int mIndex, mLength;
    float originalWidth, originalHeight;
    /**
     * Bitmap pixels per SVG unit; getPoint, getXValue and getYValue multiply every number read by
     * these.
     */
    float ratioWidth = 1;
    float ratioHeight = 1;
    /**
     * Current point in bitmap pixels. Relative coordinates are offsets from it, and it outlives a
     * single parsePath call.
     */
    PointF mCurrentPoint = new PointF();
    /**
     * Static, so the most recently constructed instance sets it for all instances.
     */
    static int STROKE_WIDTH;
    /**
     * One Paint reused for every draw; each draw sets style, colour and width before use.
     */
    Paint paint;
    Context context;

    public SvgBitmapMoest(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        // 3 dp in pixels is the fallback outline width used when a path entry gives no stroke
        // width.
        STROKE_WIDTH = ViewUtil.dip2px(context, 3.0F);
    }

    public Bitmap getBitmap(int width, int height, String pathName, boolean horizonMirror) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        getSvgInfo(pathName);
        // Needs getSvgInfo to have run first. For example, 300 px over a viewBox right edge of 150
        // gives 2. If no document has ever been read, originalWidth is still 0 and the float
        // division gives infinity.
        ratioWidth = width / originalWidth;
        ratioHeight = height / originalHeight;
        // Parsing comes after the ratios because parsePath scales the coordinates while it builds
        // each Path.
        getSvg(pathName);
        final Canvas canvas = new Canvas(bitmap);
        drawBitmap(canvas);
        if (horizonMirror) {
            Matrix m = new Matrix();
            // postScale(-1, 1) flips left to right; the new bitmap keeps width and height, and the
            // filter flag smooths the resampling.
            m.postScale(-1, 1);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
        }
        return bitmap;
    }

    /**
     * Same steps as getBitmap, reading both the size and the paths from the app assets instead of
     * the file system.
     */
    public Bitmap getBitmapFromAsset(int width, int height, String fileName, boolean horizonMirror) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        getSvgInfoFromAsset(fileName);
        ratioWidth = width / originalWidth;
        ratioHeight = height / originalHeight;
        getSvgFromAsset(fileName);
        final Canvas canvas = new Canvas(bitmap);
        drawBitmap(canvas);
        if (horizonMirror) {
            Matrix m = new Matrix();
            m.postScale(-1, 1);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
        }
        return bitmap;
    }
    /**
     * Same steps as getBitmap without the mirror option, drawing every outline 1 px wide whatever
     * stroke width the entries give.
     */
    public Bitmap getThumb(int width, int height, String pathName) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        getSvgInfo(pathName);
        ratioWidth = width / originalWidth;
        ratioHeight = height / originalHeight;
        getSvg(pathName);
        final Canvas canvas = new Canvas(bitmap);
        drawBitmap(canvas, 1);
        return bitmap;
    }

    /**
     * Sets svg, originalWidth and originalHeight from the document viewBox, using its right and
     * bottom edges, or from the width and height when there is no viewBox. If the file is missing or cannot be parsed, the exception is only printed and
     * the previous values stay in place.
     */
    void getSvgInfo(String path) {
        InputStream is = null;

        try {
            is = new FileInputStream(path);
            svg = SVG.getFromInputStream(is);
            RectF rectSVG = svg.getDocumentViewBox();
            // without a viewBox the document's width and height give the size
            if (rectSVG == null)
                rectSVG = new RectF(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
            // right and bottom rather than width and height, so a viewBox origin is included. A
            // viewBox of 10 10 100 50 gives 110 by 60.
            originalWidth = rectSVG.right;
            originalHeight = rectSVG.bottom;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SVGParseException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Asset version of getSvgInfo. On a missing asset or a parse error it only prints the
     * exception and leaves svg and the size fields as they were.
     */
    void getSvgInfoFromAsset(String path) {
        InputStream is = null;

        try {
            is = context.getAssets().open(path);
            svg = SVG.getFromInputStream(is);
            RectF rectSVG = svg.getDocumentViewBox();
            // without a viewBox the document's width and height give the size
            if (rectSVG == null)
                rectSVG = new RectF(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
            originalWidth = rectSVG.right;
            originalHeight = rectSVG.bottom;

        } catch (SVGParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void drawBitmap(Canvas canvas) {
        // The matrix read here is set back on the canvas once every path is drawn.
        Matrix mat = canvas.getMatrix();

        for (int i = 0; i < drawPaths.size(); i++) {
            SvgDlgParserMoest.SvgContent mSvgContent = content.get(i);

            // Opaque white fill first, so the black outline drawn next lies on top of it.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffffffff);
            canvas.drawPath(drawPaths.get(i), paint);

            paint.setStyle(Paint.Style.STROKE);
            // A stroke width of 0 in the entry selects STROKE_WIDTH. Other values are used as
            // pixels, without the ratio scaling.
            if (mSvgContent.strokeWidth != 0) {
                paint.setStrokeWidth(mSvgContent.strokeWidth);
            } else {
                paint.setStrokeWidth(STROKE_WIDTH);
            }
            paint.setColor(Color.BLACK);
            canvas.drawPath(drawPaths.get(i), paint);

        }

        canvas.setMatrix(mat);
    }

    /**
     * Outline-only version of drawBitmap. Nothing is filled, so the inside of each path stays
     * transparent on a new bitmap.
     */
    void drawBitmapPath(Canvas canvas) {
        Matrix mat = canvas.getMatrix();

        for (int i = 0; i < drawPaths.size(); i++) {
            SvgDlgParserMoest.SvgContent mSvgContent = content.get(i);

            paint.setStyle(Paint.Style.STROKE);
            if (mSvgContent.strokeWidth != 0) {
                paint.setStrokeWidth(mSvgContent.strokeWidth);
            } else {
                paint.setStrokeWidth(STROKE_WIDTH);
            }
            paint.setColor(Color.BLACK);
            canvas.drawPath(drawPaths.get(i), paint);

        }

        canvas.setMatrix(mat);
    }

    /**
     * Like drawBitmap, but every outline uses lineWidth pixels and the entries' stroke widths are
     * not read.
     */
    void drawBitmap(Canvas canvas, int lineWidth) {

        Matrix mat = canvas.getMatrix();

        for (int i = 0; i < drawPaths.size(); i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffffffff);
            canvas.drawPath(drawPaths.get(i), paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            paint.setColor(Color.BLACK);
            canvas.drawPath(drawPaths.get(i), paint);

        }

        canvas.setMatrix(mat);
    }

    void getSvg(String path) {
        // Fresh empty lists, so if the parser throws, nothing is drawn rather than the previous
        // file's paths.
        content = new ArrayList<SvgDlgParserMoest.SvgContent>();
        drawPaths = new ArrayList<Path>();

        InputStream is = null;

        try {
            is = new FileInputStream(path);
            SvgDlgParserMoest parser = new SvgDlgParserMoest(is);
            content = parser.startParse();
            try {
                for (int i = 0; i < content.size(); i++) {
                    // parsePath reads the tokens field, so it is set before each call.
                    tokens = content.get(i).arrStrings;
                    // An entry that does not start a path element keeps the end point of the entry
                    // before it, so its leading relative m offsets from there.
                    if (content.get(i).firstSubpath)
                        mCurrentPoint.set(0, 0);
                    drawPaths.add(parsePath());
                }
            } catch (Exception e) {
                // An exception from parsePath stops the loop here, so only the paths parsed before
                // it are drawn.
                e.printStackTrace();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Asset version of getSvg; the two methods differ only in where the stream comes from.
     */
    void getSvgFromAsset(String path) {
        content = new ArrayList<SvgDlgParserMoest.SvgContent>();
        drawPaths = new ArrayList<Path>();

        InputStream is = null;

        try {
            is = context.getResources().getAssets().open(path);
            SvgDlgParserMoest parser = new SvgDlgParserMoest(is);
            content = parser.startParse();
            try {
                for (int i = 0; i < content.size(); i++) {
                    tokens = content.get(i).arrStrings;
                    if (content.get(i).firstSubpath)
                        mCurrentPoint.set(0, 0);
                    drawPaths.add(parsePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * get the each closed graphic of the svg
     * 获得单独的path，多个path组合成一个完整的矢量图
     */
    public Path getPath(int i) {
        Path path = null;
        // Out of range returns null. Indices follow drawPaths, which can be shorter than the
        // parsed entries.
        if (i >= 0 && i < drawPaths.size()) {
            path = drawPaths.get(i);
        }
        return path;
    }

    boolean checkRelative(String token) {
        // Lowercase command letters mark relative coordinates. The outer loop also calls this on
        // number tokens, where the result goes unused.
        return Character.isLowerCase(token.charAt(0));
    }

    /**
     * Any token that does not start with a path command letter counts as a number; the end of the
     * tokens is no value.
     */
    boolean peekNextIsValue() {
        if (mIndex >= mLength)
            return false;
        // The decision rests on the first character only, so a number such as -5 or .5 counts as a
        // value.
        switch (tokens[mIndex].charAt(0)) {
            case 'Z':
            case 'z':
            case 'L':
            case 'l':
            case 'M':
            case 'm':
            case 'H':
            case 'h':
            case 'V':
            case 'v':
            case 'C':
            case 'c':
            case 'S':
            case 's':
            case 'Q':
            case 'q':
            case 'T':
            case 't':
            case 'A':
            case 'a':
                return false;
            default:
                return true;
        }
    }

    /**
     * Turns the tokens of one path into an android Path, with coordinates already scaled to bitmap
     * pixels. mCurrentPoint is a field, so it carries over from the previous subpath of the same
     * path element; getSvg sets it to (0, 0) at the start of each element.
     */
    public Path parsePath() throws Exception {
        // The cursor restarts for each entry, but mCurrentPoint does not.
        mIndex = 0;
        mLength = tokens.length;
        PointF point = new PointF();
        PointF curPoint = new PointF();
        PointF endPoint = new PointF();
        Path localPath = new Path();
        // WINDING is the nonzero fill rule.
        localPath.setFillType(Path.FillType.WINDING);
        // Starting from the carried-over point means a Z before any M returns there.
        PointF subpathStart = new PointF(mCurrentPoint.x, mCurrentPoint.y);
        // the second control point of the last curve, reflected by S and T
        PointF lastCtrl = new PointF();
        // Local, so S and T reflection never carries over from the previous entry, even though the
        // current point does.
        char last = ' ';
        // Tokens that are not command letters at this point match no case and are skipped.
        while (mIndex < mLength) {
            String token = tokens[mIndex];
            mIndex++;
            boolean isRelative = checkRelative(token);

            switch (token.charAt(0)) {
                case 'M':
                case 'm': {
                    boolean first = true;
                    // After the first pair, each further coordinate pair following M becomes a
                    // lineTo, as in SVG's implicit line-to. A lowercase m takes every pair as an
                    // offset from the point before it.
                    while (peekNextIsValue()) {
                        getPoint(point, isRelative);
                        if (first) {
                            localPath.moveTo(point.x, point.y);
                            first = false;
                            // Each M records its first point, which a later Z returns to.
                            subpathStart.set(point);
                        } else {
                            localPath.lineTo(point.x, point.y);
                        }
                        // Updated after each pair, so each pair of a relative m offsets from the
                        // pair before it.
                        mCurrentPoint.set(point);
                    }
                }
                break;

                case 'L':
                case 'l':
                    if (mCurrentPoint.x == Float.NaN) {
                        throw new Exception("Relative commands require current point");
                    }
                    // Each pair becomes a lineTo and the new current point.
                    while (peekNextIsValue()) {
                        getPoint(point, isRelative);
                        localPath.lineTo(point.x, point.y);
                        mCurrentPoint.set(point);
                    }
                    break;

                case 'H':
                case 'h':
                    if (mCurrentPoint.x == Float.NaN) {
                        throw new Exception("Relative commands require current point");
                    }
                    while (peekNextIsValue()) {
                        // Only x is read; y stays at the current point.
                        point.x = getXValue(isRelative);
                        point.y = mCurrentPoint.y;
                        localPath.lineTo(point.x, point.y);
                        mCurrentPoint.set(point);
                    }
                    break;

                case 'V':
                case 'v':
                    if (mCurrentPoint.x == Float.NaN) {
                        throw new Exception("Relative commands require current point");
                    }
                    while (peekNextIsValue()) {
                        // Only y is read; x stays at the current point.
                        point.x = mCurrentPoint.x;
                        point.y = getYValue(isRelative);
                        localPath.lineTo(point.x, point.y);
                        mCurrentPoint.set(point);
                    }
                    break;

                case 'C':
                case 'c': {
                    if (mCurrentPoint.x == Float.NaN) {
                        throw new Exception("Relative commands require current point");
                    }

                    while (peekNextIsValue()) {
                        // All three pairs of one segment are relative to the same start, because
                        // mCurrentPoint changes only after the segment. From (10,10) with ratio 1,
                        // c 5 0 5 5 10 5 gives (15,10), (15,15), (20,15).
                        getPoint(point, isRelative);
                        getPoint(curPoint, isRelative);
                        getPoint(endPoint, isRelative);
                        localPath.cubicTo(point.x, point.y, curPoint.x, curPoint.y,
                                endPoint.x, endPoint.y);
                        // Kept so that a following S can reflect it; last becomes 'C' only after
                        // the whole command.
                        lastCtrl.set(curPoint);
                        mCurrentPoint.set(endPoint);
                    }
                }
                break;

                case 'S':
                case 's': {
                    if (mCurrentPoint.x == Float.NaN) {
                        throw new Exception("Relative commands require current point");
                    }

                    // For S, the first control point is the last curve's second one reflected
                    // about the current point (the current point itself after no C or S), and
                    // two pairs are read for the second control point and the end point.
                    while (peekNextIsValue()) {
                        if (last != 'C' && last != 'S')
                            lastCtrl.set(mCurrentPoint);
                        // With current point (20,15) and last control (15,15), the reflected
                        // control is (25,15).
                        point.set(2 * mCurrentPoint.x - lastCtrl.x, 2 * mCurrentPoint.y - lastCtrl.y);
                        getPoint(curPoint, isRelative);
                        getPoint(endPoint, isRelative);
                        localPath.cubicTo(point.x, point.y, curPoint.x, curPoint.y, endPoint.x, endPoint.y);
                        lastCtrl.set(curPoint);
                        mCurrentPoint.set(endPoint);
                        // Set inside the loop so a second pair in the same S command reflects the
                        // first pair's control.
                        last = 'S';
                    }
                }
                break;

                case 'Q':
                case 'q': {
                    if (mCurrentPoint.x == Float.NaN) {
                        throw new Exception("Relative commands require current point");
                    }

                    while (peekNextIsValue()) {
                        getPoint(point, isRelative);
                        getPoint(curPoint, isRelative);
                        localPath.quadTo(point.x, point.y, curPoint.x, curPoint.y);
                        // The control point is kept for a following T.
                        lastCtrl.set(point);
                        mCurrentPoint.set(curPoint);
                    }
                }
                break;

                case 'T':
                case 't': {
                    if (mCurrentPoint.x == Float.NaN) {
                        throw new Exception("Relative commands require current point");
                    }

                    // For T, the control point is the last one reflected about the current point
                    // (the current point itself after no Q or T), and one pair is read for the
                    // end point.
                    while (peekNextIsValue()) {
                        if (last != 'Q' && last != 'T')
                            lastCtrl.set(mCurrentPoint);
                        point.set(2 * mCurrentPoint.x - lastCtrl.x, 2 * mCurrentPoint.y - lastCtrl.y);
                        getPoint(curPoint, isRelative);
                        localPath.quadTo(point.x, point.y, curPoint.x, curPoint.y);
                        // The reflected control is stored, so the next T reflects this one in
                        // turn.
                        lastCtrl.set(point);
                        mCurrentPoint.set(curPoint);
                        last = 'T';
                    }
                }
                break;

                case 'A':
                case 'a': {
                    if (mCurrentPoint.x == Float.NaN) {
                        throw new Exception("Relative commands require current point");
                    }

                    // arcs are not drawn; their seven numbers (radii, rotation, two flags, end
                    // point) are only consumed, and the end point becomes the current point
                    while (peekNextIsValue()) {
                        // Five tokens are skipped, then the end point is read, so a relative a
                        // offsets its end from the current point.
                        mIndex += 5;
                        getPoint(point, isRelative);
                        mCurrentPoint.set(point);
                    }
                }
                break;

                // Closes the subpath; its start becomes the current point.
                case 'Z':
                case 'z':
                    localPath.close();
                    // The start is already in pixels, so it is copied without scaling.
                    mCurrentPoint.set(subpathStart);
                    break;
            }
            // Uppercase, so relative and absolute commands match the same S and T checks.
            last = Character.toUpperCase(token.charAt(0));
        }

        return localPath;
    }

    /**
     * A missing token throws ArrayIndexOutOfBoundsException and a non-numeric one throws
     * NumberFormatException; both reach getSvg's catch. The offset is scaled before being added to
     * the already scaled current point: ratio 2, x 10, token 5 gives 20.
     */
    void getPoint(PointF point, boolean isRelative) {
        if (isRelative) {
            point.x = mCurrentPoint.x + Float.valueOf(tokens[mIndex]) * ratioWidth;
            mIndex++;
            point.y = mCurrentPoint.y + Float.valueOf(tokens[mIndex]) * ratioHeight;
            mIndex++;
        } else {
            point.x = Float.valueOf(tokens[mIndex]) * ratioWidth;
            mIndex++;
            point.y = Float.valueOf(tokens[mIndex]) * ratioHeight;
            mIndex++;
        }
    }

    float getXValue(boolean isRelative) {
        // Scaled before the relative add, as in getPoint.
        float result = Float.valueOf(tokens[mIndex]) * ratioWidth;
        mIndex++;
        if (isRelative) {
            result += mCurrentPoint.x;
        }
        return result;
    }

    float getYValue(boolean isRelative) {
        // Scaled before the relative add, as in getPoint.
        float result = Float.valueOf(tokens[mIndex]) * ratioHeight;
        mIndex++;
        if (isRelative) {
            result += mCurrentPoint.y;
        }
        return result;
    }

}
