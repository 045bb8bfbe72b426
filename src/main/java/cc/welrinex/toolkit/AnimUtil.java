package cc.welrinex.toolkit;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimUtil {

    /**
     * Always fades in from fully transparent to opaque over 500 ms; the alpha argument is not
     * used.
     */
    public static void AlphaAnimShow(View v, int alpha){
        AlphaAnimation disappearAfterLock = new AlphaAnimation(0, 1);
        disappearAfterLock.setDuration(500);
        v.startAnimation(disappearAfterLock);
    }

}
