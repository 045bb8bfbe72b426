/*
 * Fades a view in from fully transparent to opaque over 500 milliseconds.
 */
package cc.welrinex.toolkit;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimUtil {

    public static void AlphaAnimShow(View v, int alpha){
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);
        v.startAnimation(fadeIn);
    }

}
