/*
 * Shows short toasts through one Toast that is created lazily from the application context and
 * reused. A new message replaces the text of the current toast instead of queueing another one.
 */
package com.syretec.huadou.util;

import android.content.Context;
import android.widget.Toast;

import com.syretec.huadou.base.BaseApplication;

public class ToastUtil {

    public static void showToast(CharSequence text) {
        CachedToast.show(BaseApplication.getInstance(), text);
    }

    static class CachedToast extends Toast {
        private static Toast cachedToast;

        private CachedToast(Context context) {
            super(context);
        }

        public static void show(Context context, CharSequence msg) {
            if (cachedToast == null) {
                cachedToast = makeText(context, "", Toast.LENGTH_SHORT);
            }
            cachedToast.setText(msg);
            cachedToast.show();
        }
    }
}
