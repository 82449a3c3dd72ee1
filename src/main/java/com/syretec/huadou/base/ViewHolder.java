package com.syretec.huadou.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/** Makes one row of a BaseListAdapter and fills it with an item. */
public abstract class ViewHolder<T> {
    protected Context context;
    protected LayoutInflater inflater;

    public ViewHolder(Context context) {
        this.context = context;
        // Built once per holder, so createView can inflate without fetching an inflater each time.
        this.inflater = LayoutInflater.from(context);
    }

    public abstract View createView();

    /**
     * Called again whenever a row is reused. Any view the item does not fill keeps the previous
     * item's content.
     */
    public abstract void bindData(T data, int position);
}
