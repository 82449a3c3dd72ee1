package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * A local photo in the picker. Serializable: lists of them are passed in Intents. Not JSON.
 */
public class ImageItem implements Serializable {

    public String sourcePath;
    /**
     * Picker state only. It travels with the item when a list is passed in an Intent.
     */
    public boolean isSelected;
}
