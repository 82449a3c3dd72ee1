package com.syretec.huadou.util;

import android.content.Context;
import android.widget.Toast;

import com.syretec.huadou.base.BaseApplication;

public class ToastUtil {

    /**
     * The cast to String throws ClassCastException for any CharSequence that is not a String, such
     * as a Spanned.
     */
    public static void showToast(CharSequence text) {
        CachedToast.show(BaseApplication.getInstance(), (String) text);
    }

    /**
     * Reuses one Toast instance, so a new message replaces the visible one instead of queueing
     * behind it.
     */
    static class CachedToast extends Toast {
        private static Toast cachedToast;

        private CachedToast(Context context) {
            super(context);
        }

        public static void show(Context context, String msg) {
            if (cachedToast == null) {
                cachedToast = makeText(context, "", Toast.LENGTH_SHORT);
            }
            cachedToast.setText(msg);
            cachedToast.show();
        }
    }
}
