package com.syretec.huadou.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same pager as MainViewPager (no swiping), under the name the toy and tutor screens use.
 */
public class NoScrollerViewPager extends MainViewPager {

    public NoScrollerViewPager(Context context) {
        super(context);
    }

    /**
     * Used when inflated from XML; swiping stays off.
     */
    public NoScrollerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
