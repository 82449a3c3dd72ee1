/*
 * Feeds a grid in which each cell pairs the title and icon resource at the same index. Each cell
 * is inflated once and reused through a holder kept in its view's tag, so scrolling only sets the
 * text and image again. The cell count follows the titles alone, so the icon array may be shorter
 * or null.
 */
package com.syretec.huadou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syretec.huadou.R;

/**
 * Menu grid: one cell per title, with the icon of the same index above it. The callers handle
 * clicks by position.
 */
public class KindGridAdapter extends BaseAdapter {
    private Context context;
    private String[] titles;
    private int[] iconResIds;

    public KindGridAdapter(Context context, String[] titles, int[] iconResIds) {
        this.context = context;
        this.titles = titles;
        this.iconResIds = iconResIds;
    }

    @Override
    public int getCount() {
        // A null titles array gives a grid with no cells.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Object getItem(int i) {
        return titles[i];
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, the same value callers get with a click.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GridHolder holder;
        // A null view means no cell is free to reuse, so one is inflated with the parent for its
        // layout params but not attached. Otherwise the holder stored in the tag is reused and its
        // lookups are skipped.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_kind_grid, viewGroup, false);
            holder = new GridHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.iv_kind_grid_icon);
            holder.titleText = (TextView) view.findViewById(R.id.tv_kind_grid_title);
            view.setTag(holder);
        } else {
            holder = (GridHolder) view.getTag();
        }
        holder.titleText.setText(titles[i]);
        // A title without an icon of the same index shows no icon.
        if (iconResIds != null && i < iconResIds.length) {
            holder.iconView.setImageResource(iconResIds[i]);
        } else {
            // Clearing the image keeps a reused cell from still showing the icon of the title it
            // held before.
            holder.iconView.setImageDrawable(null);
        }
        return view;
    }

    static class GridHolder {
        ImageView iconView;
        TextView titleText;
    }
}
