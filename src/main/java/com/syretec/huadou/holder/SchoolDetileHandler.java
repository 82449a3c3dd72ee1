package com.syretec.huadou.holder;

import android.os.Handler;
import android.os.Message;

import com.syretec.huadou.activity.nearkinder.SchoolDetileActivity;

/**
 * Auto-advances the image pager of a SchoolDetileActivity every SCROLL_DELAY (2000 ms) by
 * reposting MSG_SCROLL_NEXT to the activity's handler. MSG_RESUME restarts the loop and
 * MSG_SET_POSITION records the page index to continue from. Each message first cancels the queued
 * tick, so MSG_PAUSE and unknown codes just halt the loop.
 */
public class SchoolDetileHandler extends Handler {

    public static final int MSG_SCROLL_NEXT = 0x01;

    public static final int MSG_PAUSE = 0x02;

    public static final int MSG_RESUME = 0x03;

    public static final int MSG_SET_POSITION = 0x04;

    /**
     * banner滚动间隔
     */
    public static final long SCROLL_DELAY = 2000;

    private int currentPosition = 0;

    private SchoolDetileActivity activity;

    public SchoolDetileHandler(SchoolDetileActivity schoolDetileActivity) {
        this.activity = schoolDetileActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (activity == null) {
            return;
        }

        // Dropping the pending tick before every message keeps exactly one scroll chain alive.
        if (activity.handler.hasMessages(MSG_SCROLL_NEXT)) {
            activity.handler.removeMessages(MSG_SCROLL_NEXT);
        }
        switch (msg.what) {
            case MSG_SCROLL_NEXT:
                currentPosition++;

                activity.viewPager.setCurrentItem(currentPosition);

                activity.handler.sendEmptyMessageDelayed(MSG_SCROLL_NEXT, SCROLL_DELAY);
                break;

            case MSG_RESUME:
                activity.handler.sendEmptyMessageDelayed(MSG_SCROLL_NEXT, SCROLL_DELAY);
                break;

            case MSG_SET_POSITION:
                // The pager is not moved here. With arg1 = 0, the next tick shows page 1, and
                // scrolling waits for a RESUME because the tick was removed above.
                currentPosition = msg.arg1;
                break;
            default:
                break;
        }
    }
}
