/*
 * Recycler adapter for LocationBean.Subjects items whose only job is to create a LocationHolder
 * for each row, handing it the parent, the view type and the context saved at construction; item
 * storage lives in BaseRecyclerAdapter.
 */
package com.syretec.huadou.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.syretec.huadou.bean.LocationBean;
import com.syretec.huadou.holder.LocationHolder;
import com.syretec.huadou.view.BaseRecyclerAdapter;
import com.syretec.huadou.view.BaseViewHolder;

public class LocationAdapter extends BaseRecyclerAdapter<LocationBean.Subjects> {

    private final Context context;

    public LocationAdapter(Context context) {
        super(context);
        this.context = context;
    }



    @Override
    public BaseViewHolder<LocationBean.Subjects> onCreateHolder(ViewGroup parent, int viewType) {
        return new LocationHolder(parent, viewType, context);
    }
}
