package com.syretec.huadou.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of text items shown at the bottom of the screen, with a cancel row under them.
 * Call builder() first; it creates the dialog and returns this same object, so the other
 * setters can be chained on it or called later on the kept reference.
 */
public class ActionSheetDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout itemsLayout;
    /**
     * Items are kept across show() calls, and each show() builds rows for all of them.
     */
    private List<SheetItem> sheetItems = new ArrayList<SheetItem>();

    /**
     * The only colour. A null colour falls back to Blue in show().
     */
    public enum SheetItemColor {
        Blue(R.color.view_sheet_blue);

        private final int colorRes;

        SheetItemColor(int colorRes) {
            this.colorRes = colorRes;
        }
    }

    public interface OnSheetItemClickListener {

        /** which is the zero-based index of the item in the order it was added. */
        void onClick(int which);
    }

    private static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Must run before setCancelable, setCanceledOnTouchOutside and show(), which all use dialog or
     * itemsLayout. Calling it again builds a new dialog; added items are kept.
     */
    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        itemsLayout = (LinearLayout) view.findViewById(R.id.ll_sheet_items);
        TextView cancelText = (TextView) view.findViewById(R.id.tv_sheet_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no item listener is called.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // The layout draws its own white rows, so the window itself stays transparent and
            // spans the full width at the bottom.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        // False also stops the back key from closing the sheet.
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color,
            OnSheetItemClickListener listener) {
        // The position in this list is the index passed to the listener. A null colour or listener
        // is allowed.
        sheetItems.add(new SheetItem(name, color, listener));
        return this;
    }

    /** Builds one row per added item, in order, then shows the dialog. */
    public void show() {
        // Clears rows from an earlier show(), so showing again does not duplicate them.
        itemsLayout.removeAllViews();
        // 48 dp per row, for example 144 px at density 3.
        int rowHeight = dpToPx(48);
        for (int i = 0; i < sheetItems.size(); i++) {
            final int index = i;
            final SheetItem item = sheetItems.get(i);
            // A 1 px divider goes between rows, none above the first.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(context.getResources().getColor(R.color.view_line));
                itemsLayout.addView(line, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            TextView itemText = new TextView(context);
            itemText.setText(item.name);
            // The size is in sp, so it follows the user's font scale.
            itemText.setTextSize(18);
            itemText.setGravity(Gravity.CENTER);
            SheetItemColor color = item.color == null ? SheetItemColor.Blue : item.color;
            itemText.setTextColor(context.getResources().getColor(color.colorRes));
            // The sheet closes before the listener runs.
            itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(index);
                    }
                }
            });
            itemsLayout.addView(itemText, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        }
        dialog.show();
    }

    private int dpToPx(int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 48 dp at density 1.33 is 63.84, giving 64 px.
        return (int) (dp * scale + 0.5f);
    }
}
