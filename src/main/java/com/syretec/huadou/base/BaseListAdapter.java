package com.syretec.huadou.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A ListView adapter whose rows are made and filled by a ViewHolder; a row's holder is kept in
 * its view's tag, so recycled rows are only filled again.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> data;

    /**
     * The list is kept by reference. Callers change it and then call notifyDataSetChanged.
     */
    public BaseListAdapter(List<T> data, Context context) {
        this.data = data;
        this.context = context;
    }

    protected abstract ViewHolder<T> createHolder();

    @Override
    public int getCount() {
        // A null list shows as empty.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder<T> holder;
        if (convertView == null) {
            holder = createHolder();
            convertView = holder.createView();
            convertView.setTag(holder);
        } else {
            // Every row view this adapter makes carries its holder in the tag set above, which is
            // what makes this cast hold.
            holder = (ViewHolder<T>) convertView.getTag();
        }
        // Runs for both new and recycled rows, so bindData must set every view of the row.
        holder.bindData(data.get(position), position);
        return convertView;
    }
}
