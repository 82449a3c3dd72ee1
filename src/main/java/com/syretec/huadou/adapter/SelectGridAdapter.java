/*
 * Shows the chosen image paths in a grid followed by one add cell. Tapping the add cell starts
 * GridPhonePhotoActivity at once, passing the current image count and selectType. The result goes
 * to the hosting KindPublishActivity or K12PublishActivity, with selectType as the request code.
 */
package com.syretec.huadou.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.k12.K12PublishActivity;
import com.syretec.huadou.activity.nearkinder.GridPhonePhotoActivity;
import com.syretec.huadou.activity.nearkinder.KindPublishActivity;
import com.syretec.huadou.util.AppContext;

import java.util.ArrayList;

public class SelectGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Sent as numberIdType and also used as the request code for the picker.
     */
    private int selectType;

    public SelectGridAdapter(Context context, ArrayList<String> imagePaths, int selectType) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.selectType = selectType;
    }

    @Override
    public int getCount() {
        // Plus one for the add cell: an empty list still gives a single cell, the add button at
        // position 0.
        return imagePaths.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        SelectGridHolder holder;
        if (view == null) {
            holder = new SelectGridHolder();
            view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.grid_item_select, viewGroup, false);
            view.setTag(holder);
        } else {
            holder = (SelectGridHolder) view.getTag();
        }

        // Both views are looked up on every call and written back into the holder.
        holder.imageView = (ImageView) view.findViewById(R.id.iv_kinder_image);
        holder.addButton = (ImageView) view.findViewById(R.id.iv_kinder_image1);

        // Positions below the list size show an image; the last position shows the add button.
        if (i < imagePaths.size()) {
            Glide.with(AppContext.getContext()).load(imagePaths.get(i)).fitCenter().into(holder.imageView);

            holder.imageView.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
            // No permission request happens before the picker starts; the tap launches it
            // directly.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppContext.getContext(), GridPhonePhotoActivity.class);
                    // Passes how many images are already chosen.
                    intent.putExtra("numberSelect", imagePaths.size());
                    intent.putExtra("numberIdType", selectType);
                    // Only these two hosts can launch the picker; with any other context the
                    // intent is built but never started.
                    if (context instanceof KindPublishActivity) {
                        ((KindPublishActivity) context).startActivityForResult(intent, selectType);
                    } else if (context instanceof K12PublishActivity) {
                        ((K12PublishActivity) context).startActivityForResult(intent, selectType);
                    }
                }
            });
        }

        return view;
    }

    static class SelectGridHolder {
        public ImageView imageView;
        public ImageView addButton;
    }

}
