package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A local image folder. getImages() returns the live list of image paths, which the loader fills.
 * Not JSON.
 */
public class ImageFolderModel implements Serializable {

    /**
     * Final and never replaced, so a list obtained once from getImages() stays current as the
     * loader fills it.
     */
    private final ArrayList<String> images = new ArrayList<>();

    public List<String> getImages() {
        return images;
    }
}
