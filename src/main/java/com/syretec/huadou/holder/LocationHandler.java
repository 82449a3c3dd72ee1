/*
 * Runs the timed page-flipping of a LocationFragment's viewPager. MSG_SCROLL_NEXT advances one
 * page and reposts itself after SCROLL_DELAY. MSG_RESUME restarts the loop and MSG_SET_POSITION
 * aligns the counter with the page the user reached. Every message first drops the queued tick, so
 * MSG_PAUSE, which falls to default, simply stops scrolling.
 */
package com.syretec.huadou.holder;

import android.os.Handler;
import android.os.Message;

import com.syretec.huadou.fragment.nearkinder.LocationFragment;

public class LocationHandler extends Handler {
    public static final int MSG_SCROLL_NEXT = 0x01;
    public static final int MSG_PAUSE = 0x02;
    public static final int MSG_RESUME = 0x03;
    public static final int MSG_SET_POSITION = 0x04;
    /**
     * banner滚动间隔
     */
    public static final long SCROLL_DELAY = 3000;
    private int currentPosition = 0;
    private LocationFragment fragment;

    public LocationHandler(LocationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (fragment == null) {
            return;
        }
        // Removing the queued tick up front guarantees that at most one scroll is pending at any
        // time.
        if (fragment.handler.hasMessages(MSG_SCROLL_NEXT)) {
            fragment.handler.removeMessages(MSG_SCROLL_NEXT);
        }
        switch (msg.what) {
            case MSG_SCROLL_NEXT:
                currentPosition++;
                fragment.viewPager.setCurrentItem(currentPosition);
                fragment.handler.sendEmptyMessageDelayed(MSG_SCROLL_NEXT, SCROLL_DELAY);
                break;
            case MSG_RESUME:
                fragment.handler.sendEmptyMessageDelayed(MSG_SCROLL_NEXT, SCROLL_DELAY);
                break;
            case MSG_SET_POSITION:
                // Sets where counting resumes without moving the pager. With arg1 = 2, the next
                // tick shows page 3.
                currentPosition = msg.arg1;
                break;
            default:
                break;
        }
    }
}
