/*
 * List adapter for POI data held as maps, building each row with a PoiHolder through
 * BaseListAdapter.
 */
package com.syretec.huadou.adapter;

import android.content.Context;

import com.syretec.huadou.base.BaseListAdapter;
import com.syretec.huadou.base.ViewHolder;
import com.syretec.huadou.holder.PoiHolder;

import java.util.List;
import java.util.Map;

public class MapListAdapter extends BaseListAdapter<Map<String, Object>> {
    /**
     * Keeps only the most recently created PoiHolder.
     */
    private PoiHolder holder;

    public MapListAdapter(List<Map<String, Object>> data, Context context) {
        super(data, context);
    }

    @Override
    protected ViewHolder<Map<String, Object>> createHolder() {
        holder = new PoiHolder(context);
        return holder;

    }

    /**
     * Only swaps the list reference; no change notification is sent here.
     */
    public void setData(List<Map<String, Object>> data) {
        this.data = data;

    }
}
