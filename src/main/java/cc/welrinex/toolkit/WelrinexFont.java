/*
 * Loads two Noto Sans Hans and two Roboto typefaces from the app's assets into a static array
 * indexed by the four constants. Each construction replaces the whole array, so callers read
 * fontTypefaces only after one instance has been built.
 */
package cc.welrinex.toolkit;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class WelrinexFont
{
    public static final int NotoSansHans_l = 0x00;   // Light
    public static final int NotoSansHans_r = 0x01;   // Regular
    public static final int Roboto_l = 0x02;         // Light
    public static final int Roboto_r = 0x03;         // Regular

    /**
     * Null until the first instance is constructed, and shared by all callers.
     */
    public static Typeface[] fontTypefaces = null;

    public WelrinexFont(Context context)
    {
        fontTypefaces = new Typeface[4];

        AssetManager aManager = context.getAssets();
        fontTypefaces[NotoSansHans_l] = Typeface.createFromAsset(aManager, "fonts/NotoSansHans-Light.otf");
        fontTypefaces[NotoSansHans_r] = Typeface.createFromAsset(aManager, "fonts/NotoSansHans-Regular.otf");
        fontTypefaces[Roboto_l] = Typeface.createFromAsset(aManager, "fonts/Roboto-Light_0.ttf");
        fontTypefaces[Roboto_r] = Typeface.createFromAsset(aManager, "fonts/Roboto-Regular_0.ttf");
    }
}
