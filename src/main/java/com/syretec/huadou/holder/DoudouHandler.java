/*
 * Drives the auto-scrolling banner of a DoudouFragment. Each MSG_SCROLL_NEXT moves the fragment's
 * banner pager forward one page and posts the next tick SCROLL_DELAY ms later. MSG_RESUME restarts
 * the cycle and MSG_SET_POSITION syncs the counter. Any other message, MSG_PAUSE included, only
 * cancels the pending tick.
 */
package com.syretec.huadou.holder;

import android.os.Handler;
import android.os.Message;

import com.syretec.huadou.fragment.main.DoudouFragment;

public class DoudouHandler extends Handler {

    public static final int MSG_SCROLL_NEXT = 0x01;

    public static final int MSG_PAUSE = 0x02;

    public static final int MSG_RESUME = 0x03;

    public static final int MSG_SET_POSITION = 0x04;


    /**
     * banner滚动间隔
     */
    public static final long SCROLL_DELAY = 3000;

    private int currentPosition = 0;

    private DoudouFragment doudouFragment;

    public DoudouHandler(DoudouFragment doudouFragment){
        this.doudouFragment = doudouFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(doudouFragment == null){
            return;
        }

        // Clearing any queued tick before each message keeps a single scroll chain, so a RESUME
        // during a running cycle cannot start a second one.
        if (doudouFragment.handler.hasMessages(MSG_SCROLL_NEXT)) {
            doudouFragment.handler.removeMessages(MSG_SCROLL_NEXT);
        }
        switch (msg.what) {
            case MSG_SCROLL_NEXT:
                currentPosition++;
                doudouFragment.headerHolder.bannerPager.setCurrentItem(currentPosition);
                doudouFragment.handler.sendEmptyMessageDelayed(MSG_SCROLL_NEXT, SCROLL_DELAY);
                break;
            case MSG_RESUME:
                doudouFragment.handler.sendEmptyMessageDelayed(MSG_SCROLL_NEXT, SCROLL_DELAY);
                break;
            case MSG_SET_POSITION:
                // Only the counter moves. For example, arg1 = 4 makes the next tick show item 5,
                // and the tick cleared above stays gone until a RESUME.
                currentPosition = msg.arg1;
                break;
            default:
                break;
        }

    }
}
