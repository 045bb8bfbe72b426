/*
 * Runs a pager carousel in FragmentMainNavLayout. Each update message moves the pager one page on
 * and posts the next update after MSG_DELAY. The keep-silent message cancels the pending update,
 * the break-silent message schedules one, and the page-changed message syncs the counter with the
 * page shown. The fragment is held weakly, so messages that arrive after it is gone are dropped.
 */
package cc.welrinex.toolkit;

import android.os.Handler;
import android.os.Message;

import cc.welrinex.welrinex.FragmentMainNavLayout;

import java.lang.ref.WeakReference;

public class WelrinexCarouselHandler extends Handler
{

    public static final int MSG_UPDATE_IMAGE = 1;
    public static final int MSG_KEEP_SILENT = 2;
    public static final int MSG_BREAK_SILENT = 3;
    public static final int MSG_PAGE_CHANGED = 4;
    /**
     * Delay in milliseconds between automatic page turns.
     */
    public static final long MSG_DELAY = 3000;

    /**
     * Only ever incremented or overwritten from a message; it never wraps, so the pager's
     * setCurrentItem decides what a large index shows.
     */
    private int currentItem = 0;

    WeakReference<FragmentMainNavLayout> weakReference;

    public WelrinexCarouselHandler(WeakReference<FragmentMainNavLayout> weakReference)
    {
        this.weakReference = weakReference;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        FragmentMainNavLayout main = weakReference.get();
        if(main == null)
            return;

        switch (msg.what)
        {
            case MSG_UPDATE_IMAGE:
                currentItem++;
                main.viewPagerTopListPager.setCurrentItem(currentItem, true);
                // Dropping any queued update before posting keeps at most one pending, so turns
                // stay MSG_DELAY apart.
                if (main.carouselHandler.hasMessages(MSG_UPDATE_IMAGE))
                {
                    main.carouselHandler.removeMessages(MSG_UPDATE_IMAGE);
                }
                main.carouselHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_KEEP_SILENT:
                if (main.carouselHandler.hasMessages(MSG_UPDATE_IMAGE))
                {
                    main.carouselHandler.removeMessages(MSG_UPDATE_IMAGE);
                }
                break;
            case MSG_BREAK_SILENT:
                main.carouselHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_PAGE_CHANGED:
                // arg1 carries the page index chosen by the sender.
                currentItem = msg.arg1;
                break;
        }
    }
}
