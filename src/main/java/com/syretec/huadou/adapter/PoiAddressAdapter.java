/*
 * Lists address search results for PoiKeywordSearchActivity and returns the tapped one to its
 * caller. Each row shows the detail address and text. A tap copies the detail address into the
 * activity's keyword, puts latitude, longitude, detail address and province into a result intent,
 * and finishes the activity. The context must be a PoiKeywordSearchActivity, since it is cast to
 * one on every tap.
 */
package com.syretec.huadou.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.activity.PoiKeywordSearchActivity;
import com.syretec.huadou.bean.PoiAddressBean;

import java.util.List;

public class PoiAddressAdapter extends RecyclerView.Adapter {

    List<PoiAddressBean> addresses;
    Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder only ever builds a PoiAddressHolder.
        bindItem((PoiAddressHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public PoiAddressAdapter(Context context, List<PoiAddressBean> addresses){
        this.addresses = addresses;
        this.context = context;
    }

    public PoiAddressHolder createItemHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_poi_keyword_search, parent, false);
        return new PoiAddressHolder(view);
    }

    public void bindItem(PoiAddressHolder holder, int position) {

        // Final so the click listener can use this row's bean.
        final PoiAddressBean address = addresses.get(position);

        holder.detailText.setText(address.getDetailAddress());
        holder.contentText.setText(address.getText());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PoiKeywordSearchActivity) context).setKeyword(address.getDetailAddress());
                // The result code 0 set below is the value of Activity.RESULT_CANCELED, so the
                // caller has to read these extras under that code.
                Intent intent = new Intent();
                intent.putExtra("lat_location",address.getLatitude());
                intent.putExtra("lng_location",address.getLongitude());
                intent.putExtra("key_detail_address",address.getDetailAddress());
                intent.putExtra("key_province",address.getProvince());
                ((PoiKeywordSearchActivity) context).setResult(0,intent);
                ((PoiKeywordSearchActivity) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return addresses != null ? addresses.size() : 0;
    }

     /**
      * Holds the two text views and the row layout that takes the click.
      */
     class PoiAddressHolder extends RecyclerView.ViewHolder {
        TextView detailText;
        TextView contentText;
        LinearLayout itemLayout;

        public PoiAddressHolder(View view){
            super(view);
            //完成初始化组件的操作

            detailText = (TextView) view.findViewById(R.id.tv_detailAddress);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_item_layout);

        }

    }
}
