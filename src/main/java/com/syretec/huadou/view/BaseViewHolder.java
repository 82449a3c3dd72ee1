package com.syretec.huadou.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row holder for BaseRecyclerAdapter. The constructor inflates the row and then calls
 * initView(), so subclasses look up their views there, before their own constructor body runs.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        // initView() runs before subclass field initializers, so fields set in it must have none,
        // or those would overwrite them.
        initView();
    }

    /**
     * Empty by default; subclasses override it to look up their views.
     */
    public void initView() {
    }

    /** Called by the adapter for every bind. */
    public void setData(T data) {
    }

    /** Called by the adapter when the row is tapped. */
    public void onItemClick(T data) {
    }

    public View findView(int id) {
        return itemView.findViewById(id);
    }
}
