// Stand-in for UMeng share's UMImage (com.umeng.socialize.media), written from this app's calls.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    private final File file;

    public UMImage(Context context, File file) {
        this.file = file;
    }
}
