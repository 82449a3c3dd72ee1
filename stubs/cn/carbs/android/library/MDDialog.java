// Stand-in for the MDDialog builder (cn.carbs.android:MDDialog), written from this app's calls:
// setTitle, setPositiveButton, setNegativeButton, setBackgroundCornerRadius, setWidthMaxDp,
// create.
package cn.carbs.android.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MDDialog {

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        private int cornerRadiusDp;
        private int widthMaxDp;

        /** The int argument's meaning is unknown; it is ignored. */
        public Builder(Context context, int unused) {
            this.context = context;
        }

        /** Title. */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** "确定" button; runs the listener, then dismisses. */
        public Builder setPositiveButton(View.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        /** "取消" button; runs the listener, then dismisses. */
        public Builder setNegativeButton(View.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /** Background corner radius in dp. */
        public Builder setBackgroundCornerRadius(int dp) {
            this.cornerRadiusDp = dp;
            return this;
        }

        /** Maximum width in dp; the dialog is at most 90% of the screen width. */
        public Builder setWidthMaxDp(int dp) {
            this.widthMaxDp = dp;
            return this;
        }

        /** Builds the dialog (not shown). Touching outside cancels it. */
        public Dialog create() {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = context.getResources().getDisplayMetrics().density;

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (16 * density);
            root.setPadding(pad, pad, pad, pad / 2);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(cornerRadiusDp * density);
            root.setBackground(background);

            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                titleView.setTextColor(0xDE000000);
                titleView.setPadding(0, 0, 0, pad);
                root.addView(titleView);
            }

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END);
            if (negativeListener != null) {
                buttons.addView(button(dialog, "取消", negativeListener));
            }
            if (positiveListener != null) {
                buttons.addView(button(dialog, "确定", positiveListener));
            }
            root.addView(buttons, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9f);
                if (widthMaxDp > 0) {
                    width = Math.min(width, (int) (widthMaxDp * density));
                }
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        private Button button(final Dialog dialog, CharSequence text, final View.OnClickListener listener) {
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });
            return button;
        }
    }
}
