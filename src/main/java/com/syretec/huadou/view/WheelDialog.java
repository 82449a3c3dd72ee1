package com.syretec.huadou.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows any content view full width at the bottom of the screen. The content brings its own
 * background and its own close buttons.
 */
public class WheelDialog extends Dialog {

    /**
     * cancelable: whether the back key closes the dialog; canceledOnTouchOutside: whether a tap
     * outside the content closes it.
     */
    public WheelDialog(Activity context, View contentView, boolean cancelable,
            boolean canceledOnTouchOutside) {
        super(context);
        // Must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = getWindow();
        if (window != null) {
            // Transparent, so only the content's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Full width, with the height following the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
