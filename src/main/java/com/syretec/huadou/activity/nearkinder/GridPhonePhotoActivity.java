/*
 * Shows the device's images in a grid whose first cell starts the camera, lets the user tick
 * images up to a limit and returns the ticked file paths as the "photos" extra. The limit is
 * maxCount, chosen from the "numberIdType" extra, minus the "numberSelect" count the caller
 * already has. imageItems is the one shared list: the adapter draws it shifted by one cell, and
 * the checkbox, camera and preview results change its isSelected flags. countSelected and
 * refreshCount read that list to update the counter and the Next button. Selections passed in
 * through "photos", and those returned by the preview screen, are matched back onto the list by
 * path.
 */
package com.syretec.huadou.activity.nearkinder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.ImageFolderLoader;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.ImageFolderModel;
import com.syretec.huadou.bean.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GridPhonePhotoActivity extends BaseActivity {
    TextView countText;
    TextView nextButton;
    TextView cancelButton;
    GridView gridView;
    /**
     * One entry per image; grid position p shows entry p - 1, because position 0 is the camera
     * cell.
     */
    private List<ImageItem> imageItems = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    /**
     * How many photos the caller already has; it is subtracted from maxCount to get how many may
     * be ticked here.
     */
    private int selectNumber;
    private int idType;
    /**
     * Stays 0 when numberIdType is none of 1000, 2000, 3000 or 5000. With a numberSelect of 0 or
     * more, every tick is then refused, because one ticked image already exceeds a limit of zero
     * or less.
     */
    private int maxCount;
    /**
     * Name of the file the camera is asked to write; set when the camera cell is tapped and read
     * again when the camera returns.
     */
    private String photoFileName;
    /**
     * Reused buffer, cleared first each time: restoreSelection fills it from an intent, and the
     * Next button fills it from the ticked items.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * This request code marks the camera result; the preview screen uses 100.
     */
    private final int cameraRequestCode = 0xa1;

    @Override
    protected void initView() {
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_grid_phone_photo);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#000000"));
        countText = (TextView) findViewById(R.id.img_count);
        nextButton = (TextView) findViewById(R.id.btn_next);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        gridView = (GridView) findViewById(R.id.gv_img);
        // The images load before the limit is set, and restoring the selection never checks the
        // limit. So preselected paths are marked even when there are more of them than the limit
        // allows.
        loadImages();
        selectNumber = getIntent().getIntExtra("numberSelect", 0);
        idType = getIntent().getIntExtra("numberIdType", 0);
        // Example: idType 2000 with numberSelect 3 gives maxCount 9, so at most 6 more images can
        // be ticked here.
        if (idType == 1000) {
            maxCount = 1;
        } else if (idType == 2000) {
            maxCount = 9;
        } else if (idType == 3000) {
            maxCount = 9;
        } else if (idType == 5000) {
            maxCount = 8;
        }
        bindListeners();
    }

    private void bindListeners() {
        photoAdapter = new PhotoAdapter();
        gridView.setAdapter(photoAdapter);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no image is ticked. Otherwise it collects paths in list order,
                // so a camera photo, inserted at the front, comes first. The paths go back on the
                // launching intent, which still carries any extras it came with.
                selectedPaths.clear();
                if (countSelected() != 0) {
                    for (int i = 0; i < imageItems.size(); i++) {
                        if (imageItems.get(i).isSelected)
                            selectedPaths.add(imageItems.get(i).sourcePath);
                    }
                    Intent intent = getIntent();
                    intent.putStringArrayListExtra("photos", selectedPaths);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Shows the counter for selections restored from the incoming intent.
        refreshCount();

    }

    private void loadImages() {
        imageItems.clear();
        List<ImageFolderModel> imageFolders = ImageFolderLoader.getLocalImageFolders();
        // Element 0 always exists: it holds every image.
        ImageFolderModel imageFolderModel = imageFolders.get(0);
        // The loop starts at 1: entry 0 of that folder is the loader's placeholder for the camera
        // cell, which the grid draws itself.
        for (int i = 1; i < imageFolderModel.getImages().size(); i++) {
            ImageItem imageItem = new ImageItem();
            imageItem.sourcePath = imageFolderModel.getImages().get(i);
            imageItems.add(imageItem);
        }
        // Marks the paths passed in through "photos", now that the list is built.
        restoreSelection(getIntent());
    }

    /**
     * Scans the whole list on each call, so the result always reflects the latest flags, at a cost
     * linear in the number of images.
     */
    private int countSelected(){
        int selectCount = 0;
        for (int i = 0; i < imageItems.size(); i++) {
            if (imageItems.get(i).isSelected)
                selectCount++;
        }
        return selectCount;
    }

    private class PhotoAdapter extends BaseAdapter {

        private ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * The stub, empty-URI and failure images are all plain white, so a missing file shows as a
         * blank cell.
         */
        private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true)
                .showStubImage(R.color.white)
                .showImageForEmptyUri(R.color.white)
                .showImageOnFail(R.color.white)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        @Override
        public int getCount() {
            // One extra cell for the camera at position 0.
            return imageItems.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
                convertView = inflater.inflate(R.layout.list_item_choose_multi_img, parent, false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Views are looked up again on every bind, even when the holder is reused.
            holder.itemImage = (ImageView) convertView.findViewById(R.id.item_img);
            holder.firstImage = (ImageView) convertView.findViewById(R.id.first_img);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.cb);

            // the first cell opens the camera, the rest show the images
            if (position == 0) {
                holder.firstImage.setVisibility(View.VISIBLE);
                holder.itemImage.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.firstImage.setVisibility(View.GONE);
                holder.itemImage.setVisibility(View.VISIBLE);
                // Local paths are wrapped in the loader's file scheme before display.
                String url = ImageDownloader.Scheme.FILE.wrap(imageItems.get(position - 1).sourcePath);
                imageLoader.displayImage(url, holder.itemImage, displayOptions);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setImageResource(imageItems.get(position - 1).isSelected ? R.drawable.check : R.drawable.no_check);
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            // Listeners are set on every bind and capture this call's position, so a recycled cell
            // acts on the item it now shows. The camera listener is attached to every cell, but
            // firstImage is visible only in the position-0 cell.
            holder.firstImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A current-time name gives each shot its own file in external storage; when
                    // storage is not mounted, no output file is requested.
                    photoFileName = System.currentTimeMillis() + ".png";
                    Intent intent_photo = new Intent("android.media.action.IMAGE_CAPTURE");
                    if (AppContext.isExternalStorageMounted()) {
                        intent_photo.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoFileName)));
                    }
                    startActivityForResult(intent_photo, cameraRequestCode);
                }
            });

            holder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppContext.getContext(), PhotoChooseSeeActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the whole list and the index into it to the preview screen; its
                    // result comes back under request code 100 and restoreSelection applies it.
                    bundle.putSerializable("photos", (Serializable) imageItems);
                    intent.putExtras(bundle);
                    intent.putExtra("position", position - 1);
                    startActivityForResult(intent, 100);
                }
            });

            final ViewHolder finalHolder = holder;
            finalHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flag is flipped first so that countSelected includes this item. Example:
                    // with a limit of 6 and 6 already ticked, ticking a seventh makes the count 7,
                    // which exceeds 6. The flag is then set back and the toast names the limit.
                    // Unticking always succeeds.
                    if (imageItems.get(position - 1).isSelected)
                        imageItems.get(position - 1).isSelected = false;
                    else
                        imageItems.get(position - 1).isSelected = true;

                    if (imageItems.get(position - 1).isSelected) {
                        if (countSelected()>maxCount - selectNumber) {
                            finalHolder.checkBox.setImageResource(R.drawable.no_check);
                            imageItems.get(position - 1).isSelected = false;
                            ToastUtil.showToast("你最多只能选择" + (maxCount - selectNumber) + "张照片");
                        } else {
                            finalHolder.checkBox.setImageResource(R.drawable.check);
                            imageItems.get(position - 1).isSelected = true;
                        }
                    } else {
                        finalHolder.checkBox.setImageResource(R.drawable.no_check);
                        imageItems.get(position - 1).isSelected = false;
                    }
                    // Same counter update as refreshCount.
                    int selectedCount = countSelected();
                    if (selectedCount > 0) {
                        countText.setText(selectedCount + "");
                        countText.setVisibility(View.VISIBLE);
                        nextButton.setTextColor(Color.parseColor("#000000"));
                    } else {
                        countText.setVisibility(View.GONE);
                        nextButton.setTextColor(Color.parseColor("#999999"));
                    }
                }

            });
            return convertView;
        }

        class ViewHolder {
            public ImageView itemImage;
            public ImageView firstImage;
            public ImageView checkBox;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
                if(AppContext.isExternalStorageMounted())
                {
                    // the new photo goes first and is selected while the limit allows
                    File file = new File(Environment.getExternalStorageDirectory(), photoFileName);
                    ImageItem imageItem = new ImageItem();
                    imageItem.sourcePath = file.getPath();
                    // Example: with a limit of 1 and one image already ticked, the count 1 is not
                    // below 1, so the new photo is added unticked.
                    if(countSelected()>=maxCount - selectNumber)
                        imageItem.isSelected=false;
                    else imageItem.isSelected=true;
                    // Inserted at index 0, so it is drawn in the cell right after the camera.
                    imageItems.add(0, imageItem);
                    photoAdapter.notifyDataSetChanged();
                    refreshCount();
                }else
                {
                    ToastUtil.showToast("您的手机没有SDCard!");
                }
            }
            // The preview result replaces the whole selection: any path missing from its "photos"
            // extra is unticked.
            if (requestCode == 100 && resultCode == RESULT_OK) {
                restoreSelection(data);
                photoAdapter.notifyDataSetChanged();
                refreshCount();
            }
        }
    }

    /**
     * A tick count above zero shows the number and makes Next black; a count of zero hides the
     * number and greys Next.
     */
    private void refreshCount() {
        int selectedCount = countSelected();
        if (selectedCount > 0) {
            countText.setText(selectedCount + "");
            countText.setVisibility(View.VISIBLE);
            nextButton.setTextColor(Color.parseColor("#000000"));
        } else {
            countText.setVisibility(View.GONE);
            nextButton.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Sets every item's flag by exact path match against the "photos" extra; without that extra,
     * every item ends up unticked. Paths that are not in the grid are ignored.
     */
    private void restoreSelection(Intent data) {
        selectedPaths.clear();
        if (data.hasExtra("photos")) {
            ArrayList<String> previousSelections = data.getStringArrayListExtra("photos");
            selectedPaths.addAll(previousSelections);
        }
        for (int i = 0; i < imageItems.size(); i++) {
            if (selectedPaths.contains(imageItems.get(i).sourcePath))
                imageItems.get(i).isSelected = true;
            else
                imageItems.get(i).isSelected = false;
        }
    }
}
