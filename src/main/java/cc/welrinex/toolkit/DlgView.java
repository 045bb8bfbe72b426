/*
 * Sizes a bubble-shaped dialog around an EditText and redraws its SVG background to fit the text.
 * Each edit runs filterString, which cuts the text to two lines of at most LINE_MAX_CHAR_COUNT
 * code points. It then searches for a font size that fits both maxDlgRootHeightPixel and the
 * screen width, and either writes the cut text back or calls updateBackground. updateBackground
 * sets the EditText margins and root width from that size and renders the bitmap. The fields info,
 * textSizeSp and horizonMirror carry state between edits, mirror clicks and the public setters,
 * which redraw with the last computed size.
 */
package cc.welrinex.toolkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cc.welrinex.R;

public class DlgView {

    /**
     * left padding percent
     */
    public final static float LEFT_PADDING_FACTOR = 0.7f;
    /**
     * right padding percent
     */
    public final static float RIGHT_PADDING_FACTOR = 0.7f;
    /**
     * top padding percent
     */
    public final static float TOP_PADDING_FACTOR = 0.2f;
    /**
     * bottom padding percent
     */
    public final static float BOTTOM_PADDING_FACTOR = 0.66f;

    /**
     * line space percent
     */
    public final static float LINE_SPACE_PADDING_FACTOR = 0.2f;

    /**
     * horizontal total (left padding + right padding)
     */
    public final static float HORIZONTAL_TOTAL_PADDING_FACTOR_LEFT_AND_RIGHT = 1.4F;

    /**
     * Cap on code points per line, enforced by adjustText on each of the two lines.
     */
    public final static int LINE_MAX_CHAR_COUNT = 10;

    FrameLayout dlgRoot;
    EditText editText;
    ImageView mirrorButton;

    // if horizon mirror dialog content
    boolean horizonMirror;

    // draw moest dialog with svg
    SvgBitmapMoest svgBitmapParser;
    // svg file path
    String svgPathName;
    /**
     * Latest rendered background, replaced on every updateBackground call.
     */
    Bitmap dlgSvgBitmap;
    Activity activity;
    /**
     * Fixed root height in pixels; it is also the ceiling that the font search in getFontY must
     * fit under.
     */
    int maxDlgRootHeightPixel;
    int fontSp;
    /**
     * Last font size chosen by filterString, in sp; it is 0 until the first edit and is reused by
     * the mirror button and the public setters.
     */
    int textSizeSp;

    /**
     * Cut text plus the code-point count of its longest line; getSp raises a count of 0 to 1.
     */
    public class StrInfo {
        String str = "";
        int maxCharCount = 0;

        StrInfo() {}
    }

    /**
     * Screen density and width, read once in the constructor; density converts sp to pixels
     * throughout.
     */
    DisplayMetrics metrics;
    /**
     * Size in sp used at start and whenever the text is empty.
     */
    int initFontSize;
    /**
     * Single shared instance; checkLastLineCount overwrites it and returns it rather than making a
     * new one.
     */
    StrInfo info;

    /**
     * True makes updateBackground draw from an asset, false from a file path.
     */
    boolean isDefault = false;

    /**
     * Expects the root to contain editInput and imageViewMirror, and editInput's layout params to
     * be FrameLayout.LayoutParams, since updateBackground casts them. An empty-text background is
     * drawn at once, before any listener is attached.
     */
    public DlgView(final Activity activity, FrameLayout dlgRoot, int maxDlgRootHeightPixel, String svgPathName, boolean isDefault) {
        this.activity = activity;
        this.dlgRoot = dlgRoot;
        this.maxDlgRootHeightPixel = maxDlgRootHeightPixel;
        this.svgPathName = svgPathName;
        this.isDefault = isDefault;
        this.svgBitmapParser = new SvgBitmapMoest(activity);
        this.editText = (EditText) dlgRoot.findViewById(R.id.editInput);
        this.mirrorButton = (ImageView) dlgRoot.findViewById(R.id.imageViewMirror);
        this.info = new StrInfo();
        this.metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        initFontSize = 40;
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, initFontSize);
        updateBackground(initFontSize, info, false);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.i("edittext", "onTextChanged: width = " + editText.getWidth() + ", height = " + editText.getHeight());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.i("edittext", "beforeTextChanged: width = " + editText.getWidth() + ", height = " + editText.getHeight());
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("edittext", "afterTextChanged: width = " + editText.getWidth() + ", height =  " + editText.getHeight());
                // Runs for every change, including the setText made inside filterString; that
                // second pass sees already-trimmed text and so only redraws.
                filterString(s.toString());
            }
        });

        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mirror and redraws at the current size without re-running the font
                // search.
                DlgView.this.horizonMirror = !DlgView.this.horizonMirror;
                updateBackground(textSizeSp, info, DlgView.this.horizonMirror);
            }
        });
    }

    /**
     * Trim, size and apply, in that order, because sizing must see the trimmed text. Since
     * checkLines leaves at most two lines, lineCount is always 1 or 2, and one branch always sets
     * textSizeSp.
     */
    void filterString(String inputString) {
        textSizeSp = 0;
        String str = checkLines(inputString);
        info = checkLastLineCount(str);
        int lineCount = getLineCount(info.str);
        if (lineCount == 2) {
            textSizeSp = getSp(info, 2);
        } else if (lineCount == 1) {
            textSizeSp = getSp(info, 1);
        }

        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // if real text != viewtext, update editext
        if (!inputString.equals(info.str)) {
            editText.setText(info.str);
            editText.setSelection(info.str.length());
        } else {
            // update svg bitmap
            updateBackground(textSizeSp, info, horizonMirror);
        }
    }

    int getTextWidth(StrInfo info) {
        // Adding 0.5 before the int cast rounds the paint's width to the nearest pixel; the result
        // depends on whatever text size was set last.
        return (int) (Layout.getDesiredWidth(info.str, editText.getPaint()) + 0.5);
    }

    /**
     * Line height from the current paint's ascent-to-descent span, rounded up; the string itself
     * is not measured.
     */
    int getTextHeight(StrInfo info) {
        Paint.FontMetrics fm = editText.getPaint().getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    @SuppressLint("NewApi")
    void updateBackground(int sp, StrInfo info, boolean horizonMirror) {
        // Measuring with UNSPECIFIED specs gives the EditText's natural size; only the empty-text
        // case uses its width.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        editText.measure(widthSpec, heightSpec);
        Point point = ViewUtil.getMeasureSize(editText, 0, 0);

        int width = 0;
        // Empty text falls back to initFontSize for the paddings, since textSizeSp may be 0 there.
        if (info.str.equals("")) {
            sp = initFontSize;
            width = point.x;
        } else {
            width = getTextWidth(info);
        }
        Log.i("edittext", "getDesiredWidth: " + width + ", getwidth(): " + point.y + ", calWidth: " + (int) (sp * metrics.density * info.maxCharCount));
        // Root height is always the fixed maximum; only the width follows the text.
        int height = maxDlgRootHeightPixel;

        // get LeftPadding, RightPadding
        int paddingLeft = (int) (sp * metrics.density * LEFT_PADDING_FACTOR);
        int paddingRight = (int) (sp * metrics.density * RIGHT_PADDING_FACTOR);
        int paddingTop = (int) (sp * metrics.density * TOP_PADDING_FACTOR);
        int paddingBottom = (int) (sp * metrics.density * BOTTOM_PADDING_FACTOR);

        // These margins leave room inside the bubble; with sp 40 and density 2 they are 56 left
        // and right, 16 top and 52 bottom.
        FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) editText.getLayoutParams();
        lp.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);
        editText.setLayoutParams(lp);
        Log.i("edittext", "textEdit setting: sp=" + sp + ", leftpad=" + paddingLeft + ", rightpad=" + paddingRight);

        Log.i("edittext", "text width: " + width + ", width + H-padding:" + (width + metrics.density * sp * LEFT_PADDING_FACTOR + metrics.density * sp * RIGHT_PADDING_FACTOR));

        // get bubble width
        ViewGroup.LayoutParams layoutParams = dlgRoot.getLayoutParams();
        // Root width is the text width plus the same 1.4 × sp × density used for the two side
        // margins, so the text just fits. Example: text 200 px, sp 40 and density 2 give 312.
        layoutParams.width = (int) (width + HORIZONTAL_TOTAL_PADDING_FACTOR_LEFT_AND_RIGHT * sp * metrics.density);
        layoutParams.height = height;
        dlgRoot.setLayoutParams(layoutParams);
        Log.i("edittext", "dlg width: " + layoutParams.width + ", height:" + layoutParams.height);

        // The bitmap is rendered at exactly the root's new size.
        if (isDefault) {
            dlgSvgBitmap = svgBitmapParser.getBitmapFromAsset(layoutParams.width, layoutParams.height, svgPathName, horizonMirror);
        } else {
            dlgSvgBitmap = svgBitmapParser.getBitmap(layoutParams.width, layoutParams.height, svgPathName, horizonMirror);
        }

        // setBackground exists only from API 16, so older devices take the deprecated call.
        if (Build.VERSION.SDK_INT < 16) {
            dlgRoot.setBackgroundDrawable(new BitmapDrawable(dlgSvgBitmap));
        } else {
            dlgRoot.setBackground(new BitmapDrawable(activity.getResources(), dlgSvgBitmap));
        }

    }

    /**
     * trim each line to the max char count and store the longest line's char count
     */
    StrInfo checkLastLineCount(String inputString) {
        String lastLine;
        String firstLine;
        String result;
        int firstLineCount = 0;
        int secondLineCount = 0;

        // Splits at the first newline only. Example: "abcdefghijkl\nxy" becomes "abcdefghij\nxy"
        // with maxCharCount 10. Without a newline the first count stays 0, and the whole text's
        // count is used.
        int idx = inputString.indexOf('\n');
        if (idx != -1) {
            firstLine = inputString.substring(0, idx);
            firstLine = adjustText(firstLine);
            firstLineCount = firstLine.codePointCount(0, firstLine.length());
            firstLine = firstLine + '\n';
            lastLine = inputString.substring(idx + 1);
            lastLine = adjustText(lastLine);
            secondLineCount = lastLine.codePointCount(0, lastLine.length());
            result = firstLine + lastLine;
        } else {
            result = inputString;
            result = adjustText(result);
            secondLineCount = result.codePointCount(0, result.length());
        }

        info.str = result;
        info.maxCharCount = firstLineCount > secondLineCount ? firstLineCount : secondLineCount;
        return info;
    }

    private String adjustText(String string) {
        // Drops the last char per recursive call until the code-point count is at most
        // LINE_MAX_CHAR_COUNT; a 12-code-point string takes two calls.
        return LINE_MAX_CHAR_COUNT < string.codePointCount(0, string.length()) ?
                adjustText(string.substring(0, string.length() - 1)) : string;
    }


    /**
     * Starting from sp, steps down by 2 until the text width plus both side margins fits the
     * screen width. Returns the result in pixels, not sp, subtracting 0.5 before truncation, and
     * leaves the EditText at the final size.
     */
    int getFontX(StrInfo info, int sp) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        int textWidth = getTextWidth(info);
        while (textWidth + HORIZONTAL_TOTAL_PADDING_FACTOR_LEFT_AND_RIGHT * sp * metrics.density > metrics.widthPixels) {
            sp -= 2;
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            textWidth = getTextWidth(info);
        }
        Log.i("edittext", "getFontSp : " + sp);
        return (int) (sp * metrics.density - 0.5);
    }

    /**
     * Same descent against the root height: line height plus (lineCount + 0.2 × (lineCount − 1)) ×
     * sp × density must fit. For two lines that factor is 2.2, so at density 2 each sp costs 4.4
     * px on top of the line height. Returns pixels.
     */
    int getFontY(StrInfo info, int sp, int lineCount) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        int height = getTextHeight(info);
        while (height + (lineCount + (lineCount - 1) * LINE_SPACE_PADDING_FACTOR) * sp * metrics.density > maxDlgRootHeightPixel) {
            sp -= 2;
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            height = getTextHeight(info);
        }
        Log.i("edittext", "getFontSp : " + sp);
        return (int) (sp * metrics.density - 0.5);
    }

    /**
     * Takes the smaller of the height-limited and width-limited sizes and converts it back to sp.
     */
    int getSp(StrInfo info, int lines) {
        int sp = 0;
        if (info.maxCharCount == 0) {
            info.maxCharCount = 1;
        }

        // if info.str empty
        if (info.str.equals("")) {
            sp = initFontSize;
        } else {
            // get max usable text h/w
            int maxTextHeightSP = (int) (maxDlgRootHeightPixel / metrics.density - 0.5);
            // The search starts from the root height in sp; for example, 300 px at density 2 gives
            // 149 sp. getFontY shrinks that, and its pixel result is turned back into sp as the
            // start for getFontX.
            int spY = getFontY(info, maxTextHeightSP, lines);
            int spX = getFontX(info, (int) (spY / metrics.density));
            // Both values are in pixels here; the smaller wins and is then divided by density into
            // sp.
            sp = spX > spY ? spY : spX;
            Log.i("edittext", "spX: " + spX);
            Log.i("edittext", "spY: " + spY);
            sp = (int) (sp / metrics.density);
        }
        return sp;
    }

    /**
     * Keeps the text up to, but not including, the second newline, so at most two lines survive.
     * Example: "a\nb\nc" gives "a\nb"; text with one newline or none is returned unchanged.
     */
    String checkLines(String inputString) {
        String finalString = inputString;
        int line = 1;
        int index = 0;
        while (true) {
            index = inputString.indexOf('\n', index);
            if (index != -1 && line != 2) {
                ++line;
                ++index;
            } else {
                break;
            }
        }
        if (index != -1) {
            finalString = inputString.substring(0, index);
        }
        return finalString;
    }

    // get line count
    int getLineCount(String text) {
        // Counts newlines plus one, so an empty string counts as one line.
        int count = 1;
        int index = 0;
        while (true) {
            index = text.indexOf('\n', index);
            if (index != -1) {
                ++count;
                ++index;
            } else {
                break;
            }
        }
        return count;
    }

    // change dlg bg
    public void setBackground(String svgPathName,boolean isDefault) {
        this.svgPathName = svgPathName;
        // A new background always starts unmirrored.
        horizonMirror = false;
        this.isDefault = isDefault;
        updateBackground(textSizeSp, info, horizonMirror);
    }

    /**
     * Redraws at once, keeping the mirror.
     */
    public void setMaxDlgRootHeightPixel(int maxDlgRootHeightPixel) {
        this.maxDlgRootHeightPixel = maxDlgRootHeightPixel;
        // The font size is not recomputed; textSizeSp from the last edit is reused, so a smaller
        // height affects the font only at the next edit.
        updateBackground(textSizeSp, info, horizonMirror);
    }
}
