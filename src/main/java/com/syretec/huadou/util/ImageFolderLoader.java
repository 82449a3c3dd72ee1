package com.syretec.huadou.util;

import android.database.Cursor;
import android.provider.MediaStore;

import com.syretec.huadou.bean.ImageFolderModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from MediaStore, newest first, grouped by folder.
 * <p>
 * Element 0 always exists and holds every image. Its first entry is an empty placeholder for the
 * camera cell, which the photo grid draws itself and so skips; the real paths start at index 1.
 * The following elements hold one folder each, with plain paths only.
 */
public class ImageFolderLoader {

    /** Stands for the camera cell at index 0 of the "all images" folder. */
    private static final String CAMERA_PLACEHOLDER = "";

    /**
     * The list is never empty: element 0 is there even when the query fails or finds nothing.
     */
    public static List<ImageFolderModel> getLocalImageFolders() {
        List<ImageFolderModel> folders = new ArrayList<ImageFolderModel>();
        ImageFolderModel allImages = new ImageFolderModel();
        // Added before any path, so real images start at index 1 of element 0.
        allImages.getImages().add(CAMERA_PLACEHOLDER);
        folders.add(allImages);

        // Rows arrive newest first, so insertion order puts the folder with the newest image
        // first.
        Map<String, ImageFolderModel> byFolder = new LinkedHashMap<String, ImageFolderModel>();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor is treated like an empty result.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // MediaStore can keep rows for files that are gone; those would show as blanks.
                if (path == null || path.isEmpty() || !new File(path).exists()) {
                    continue;
                }
                allImages.getImages().add(path);
                // Every image is grouped by its parent directory path; images in the same
                // directory share one folder entry.
                String folderPath = new File(path).getParent();
                ImageFolderModel folder = byFolder.get(folderPath);
                if (folder == null) {
                    folder = new ImageFolderModel();
                    byFolder.put(folderPath, folder);
                }
                folder.getImages().add(path);
            }
        } catch (SecurityException e) {
            // no permission to read images: only the empty "all images" folder is returned
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Folder entries follow "all images", and none of them has a placeholder.
        folders.addAll(byFolder.values());
        return folders;
    }
}
