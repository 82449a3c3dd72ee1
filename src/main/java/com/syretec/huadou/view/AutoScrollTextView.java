package com.syretec.huadou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A one-line notice that runs from the right edge to the left and starts over once it has left
 * the view. Until startScroll() it shows like a plain TextView. Text set later is picked up on
 * the next frame.
 */
public class AutoScrollTextView extends TextView {

    private WindowManager windowManager;
    private boolean isStarting = false;
    private String text = "";
    private float textLength = 0f;
    private float step = 0f;

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Used for the screen width while the view itself has not been laid out yet. */
    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    /** Calling it again while running keeps the current position and speed. */
    public void startScroll() {
        isStarting = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before startScroll() the normal TextView drawing is used, with its gravity and
        // ellipsizing.
        if (!isStarting) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        String current = getText() == null ? "" : getText().toString();
        // Compared by content, so setText with the same text keeps the current position.
        if (!current.equals(text)) {
            // New text starts again from the right edge.
            text = current;
            textLength = paint.measureText(text);
            step = 0f;
        }
        float viewWidth = getViewWidth();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the font box vertically, and ascent is negative. Height 100, ascent -28 and
        // descent 7 give a baseline at 60.5.
        float y = (getHeight() - fm.ascent - fm.descent) / 2f;
        canvas.drawText(text, viewWidth - step, y, paint);

        // Moves one dp per frame, so the speed looks the same on every screen density.
        step += getResources().getDisplayMetrics().density;
        // Wraps once the right end of the text has passed the left edge, where x = viewWidth -
        // step is below -textLength.
        if (step > viewWidth + textLength) {
            step = 0f;
        }
        // Redraws every frame for as long as scrolling is on.
        invalidate();
    }

    @SuppressWarnings("deprecation")
    private float getViewWidth() {
        int width = getWidth();
        // Width is also zero before layout; without a window manager the text then starts at x =
        // 0.
        if (width == 0 && windowManager != null) {
            width = windowManager.getDefaultDisplay().getWidth();
        }
        return width;
    }
}
