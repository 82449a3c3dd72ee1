package com.syretec.huadou.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with an optional header view at position 0 and the items after it.
 * Each row is bound with holder.setData(item), and a tap on it calls holder.onItemClick(item).
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = -1;
    private static final int TYPE_NORMAL = 0;

    /** Number of items the last changed adapter holds, kept by clear() and addAll(). */
    public static int total;

    private Context context;
    private List<T> items = new ArrayList<T>();
    private View header;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder<T> onCreateHolder(ViewGroup parent, int viewType);

    /** Removes the items; the header stays. */
    public void clear() {
        items.clear();
        total = items.size();
        notifyDataSetChanged();
    }

    /** Appends after the items already there. */
    public void addAll(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        total = items.size();
        notifyDataSetChanged();
    }

    public View getHeader() {
        return header;
    }

    /** Replaces the header, or removes it with null. */
    public void setHeader(View header) {
        this.header = header;
        notifyDataSetChanged();
    }

    private int getHeaderCount() {
        return header == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The header takes one extra position ahead of the items.
        return items.size() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only while one is set.
        return (header != null && position == 0) ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Each header holder gets a fresh container. The header is put in at bind time, so a
            // reused holder can swap it.
            FrameLayout container = new FrameLayout(context);
            container.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new HeaderHolder(container);
        }
        // Every non-header type goes to the subclass, and viewType there is always TYPE_NORMAL.
        return onCreateHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind(header);
            return;
        }
        // Skips past the header: with a header, position 1 is items[0].
        final T item = items.get(position - getHeaderCount());
        final BaseViewHolder<T> baseHolder = (BaseViewHolder<T>) holder;
        baseHolder.setData(item);
        // Set on every bind because a reused holder shows a different item; the listener keeps
        // this bind's item.
        baseHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseHolder.onItemClick(item);
            }
        });
    }

    /**
     * Holds the header inside a container, so that a header set later replaces the shown one
     * even when the container is reused.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder {

        private FrameLayout container;

        HeaderHolder(FrameLayout container) {
            super(container);
            this.container = container;
        }

        void bind(View header) {
            // Already inside this container, so there is nothing to do, and adding it again would
            // throw.
            if (header == null || header.getParent() == container) {
                return;
            }
            // A view can have only one parent, so it is taken out of any earlier container first,
            // or addView throws.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            // Drops a previous header that a reused container may still hold.
            container.removeAllViews();
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            // The header keeps its own layout params when it has them.
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            container.addView(header, lp);
        }
    }
}
