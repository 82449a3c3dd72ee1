/*
 * Shows the chosen image paths in a grid followed by one add cell, with image cells loaded through
 * Glide. Tapping the add cell asks HiPermission for storage read access; once its check finishes,
 * it starts GridPhonePhotoActivity for a result, passing the current image count and selectType.
 * selectType also serves as the request code. The context is cast to ToyAndBookuploadActivity to
 * start the picker, so the adapter must be built with that activity.
 */
package com.syretec.huadou.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.nearkinder.GridPhonePhotoActivity;
import com.syretec.huadou.activity.toy.ToyAndBookuploadActivity;
import com.syretec.huadou.util.AppContext;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

/**
 * 权限引导采集图片的适配器
 */
public class PermissionGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Sent as the numberIdType extra and also used as the request code, so results from grids with
     * different types arrive under different codes.
     */
    private int selectType;

    public PermissionGridAdapter(Context context, ArrayList<String> imagePaths, int selectType) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.selectType = selectType;
    }

    @Override
    public int getCount() {
        // One cell more than there are paths, for the add button: 3 paths give 4 cells, with
        // positions 0 to 2 showing images and position 3 the add cell.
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
        PermissionGridHolder holder;
        if (view == null) {
            holder = new PermissionGridHolder();
            view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.grid_item_select, viewGroup, false);
            view.setTag(holder);
        } else {
            holder = (PermissionGridHolder) view.getTag();
        }

        // Both views are looked up again on every call and stored back into the holder.
        holder.imageView = (ImageView) view.findViewById(R.id.iv_kinder_image);
        holder.addButton = (ImageView) view.findViewById(R.id.iv_kinder_image1);

        if (i < imagePaths.size()) {
            Glide.with(AppContext.getContext()).load(imagePaths.get(i)).fitCenter().into(holder.imageView);

            holder.imageView.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
            // Only the add cell gets a click listener; a recycled view that becomes an image cell
            // keeps the listener, but its button is hidden there.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhotoPicker();
                }
            });
        }

        return view;
    }


    /**
     * 打开照片选择器
     */
    private void openPhotoPicker() {
        // Only READ_EXTERNAL_STORAGE is requested.
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        permissionItems.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "存储", R.drawable.permission_ic_storage));

        HiPermission.create(context)
                .permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    // The other three callbacks are empty, so only onFinish leads to the picker.
                    @Override
                    public void onFinish() {
                        Intent intent = new Intent(AppContext.getContext(), GridPhonePhotoActivity.class);
                        // Passes how many images are already chosen.
                        intent.putExtra("numberSelect", imagePaths.size());
                        intent.putExtra("numberIdType", selectType);
                        ((ToyAndBookuploadActivity) context).startActivityForResult(intent, selectType);
                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

    static class PermissionGridHolder {
        public ImageView imageView;
        public ImageView addButton;
    }
}
