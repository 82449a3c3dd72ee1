/*
 * Builds a horizontal settings row by inflating a layout into itself, then keeps its left icon,
 * left text and right icon views for the chainable setters to fill. Before inflating, the
 * constructor adds default side padding and a 48dp minimum height. setClickListener wraps a
 * ClickListener in the row's own click listener, so a tap anywhere on the row reaches it.
 */
package com.syretec.huadou.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;

/**
 * A settings row: left icon, left text and a right icon (usually an arrow). The whole row is
 * clickable.
 */
public class SuperTextView extends LinearLayout {

    private ImageView leftIconView;
    private TextView leftTextView;
    private ImageView rightIconView;

    /**
     * A class rather than an interface, so that overriding onClick may call super.onClick().
     */
    public static class ClickListener {

        public void onClick() {
        }
    }

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A row declared without padding gets the usual 15dp at both sides.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int padding = dpToPx(context, 15);
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
        // Keeps the row at least 48dp tall even when its content is shorter.
        setMinimumHeight(dpToPx(context, 48));
        // Inflated with this view as parent and attached to it, so the layout's views become
        // children of this row and the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.view_super_text, this, true);
        leftIconView = (ImageView) findViewById(R.id.iv_super_left);
        leftTextView = (TextView) findViewById(R.id.tv_super_left);
        rightIconView = (ImageView) findViewById(R.id.iv_super_right);
    }

    /**
     * Each setter returns this, so calls can be chained, as in
     * row.setLeftIcon(icon).setLeftText(text).
     */
    public SuperTextView setLeftIcon(Drawable drawable) {
        leftIconView.setImageDrawable(drawable);
        return this;
    }

    public SuperTextView setLeftText(String text) {
        leftTextView.setText(text);
        return this;
    }

    public SuperTextView setRightIcon(Drawable drawable) {
        rightIconView.setImageDrawable(drawable);
        return this;
    }

    /**
     * Replaces any click listener set on the row before. With a null ClickListener the row stays
     * clickable, but a tap does nothing.
     */
    public void setClickListener(final ClickListener clickListener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
