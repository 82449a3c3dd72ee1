/*
 * Draws a rounded progress bar with its percentage centred on it, and moves a light band across
 * the filled part while loading. setProgress clamps the value and redraws. finishLoad fixes the
 * value at 100, and after it setProgress does nothing. Each onDraw of a bar that is partly filled
 * and not finished moves the band and schedules the next frame. So the animation runs only while
 * progress is strictly between 0 and 100, and it stops by itself at either end.
 */
package com.syretec.huadou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.syretec.huadou.R;

/**
 * A rounded download bar with its percentage in the middle. While loading, a light band sweeps
 * over the filled part; finishLoad() fills the bar and stops the band.
 */
public class FlikerProgressBar extends View {

    private static final int MAX_PROGRESS = 100;
    private static final int FLICKER_DELAY = 30;

    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint flickerPaint;
    private Paint textPaint;
    private RectF barRect = new RectF();
    private Rect textBounds = new Rect();
    private int barColor;

    private int progress;
    private boolean isFinish;
    private float flickerLeft;

    public FlikerProgressBar(Context context) {
        this(context, null);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // barColor is kept in a field because it is used twice: as the fill colour and as the text
        // colour over the unfilled part.
        barColor = context.getResources().getColor(R.color.view_flicker_bar);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(context.getResources().getColor(R.color.view_flicker_bg));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(barColor);

        flickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(dpToPx(12));
    }

    /** Values above 100 are shown as 100. Ignored once finishLoad() was called. */
    public void setProgress(int progress) {
        if (isFinish) {
            return;
        }
        // Clamped at both ends, so -5 becomes 0 and 130 becomes 100.
        this.progress = Math.max(0, Math.min(progress, MAX_PROGRESS));
        invalidate();
    }

    public void finishLoad() {
        isFinish = true;
        progress = MAX_PROGRESS;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken from the spec whatever its mode. The height is the exact spec size,
        // or 30dp in any other mode.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : dpToPx(30);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float radius = height / 2f;
        barRect.set(0, 0, width, height);
        canvas.drawRoundRect(barRect, radius, radius, backgroundPaint);

        // The filled width is linear in progress, so a 300px bar at 40 fills 120px. The whole
        // round rect is clipped to that width, which keeps the rounding on the left end.
        float progressWidth = width * progress / (float) MAX_PROGRESS;
        canvas.save();
        canvas.clipRect(0, 0, progressWidth, height);
        canvas.drawRoundRect(barRect, radius, radius, progressPaint);
        boolean flickering = !isFinish && progress > 0 && progress < MAX_PROGRESS;
        if (flickering) {
            // The band is twice the bar height wide and moves 4dp each frame. Once its left edge
            // passes the filled width, it restarts one band width left of 0, so it slides in again
            // from outside.
            float bandWidth = height * 2f;
            flickerPaint.setShader(new LinearGradient(flickerLeft, 0, flickerLeft + bandWidth, 0,
                    new int[]{Color.TRANSPARENT, 0x66FFFFFF, Color.TRANSPARENT}, null,
                    Shader.TileMode.CLAMP));
            canvas.drawRect(flickerLeft, 0, flickerLeft + bandWidth, height, flickerPaint);
            flickerLeft += dpToPx(4);
            if (flickerLeft > progressWidth) {
                flickerLeft = -bandWidth;
            }
        }
        canvas.restore();

        // The text is white over the filled part and in the bar colour over the rest.
        String text = progress + "%";
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float textX = (width - textPaint.measureText(text)) / 2f;
        // Subtracting the glyph bounds' centre puts the visual middle of the digits on the bar's
        // middle line, rather than the baseline.
        float textY = height / 2f - textBounds.exactCenterY();
        canvas.save();
        canvas.clipRect(progressWidth, 0, width, height);
        textPaint.setColor(barColor);
        canvas.drawText(text, textX, textY, textPaint);
        canvas.restore();
        canvas.save();
        canvas.clipRect(0, 0, progressWidth, height);
        textPaint.setColor(Color.WHITE);
        canvas.drawText(text, textX, textY, textPaint);
        canvas.restore();

        if (flickering) {
            // This sets about 30ms between frames. Without this repost the band stays still, which
            // is what happens at 0, at 100 and after finishLoad.
            postInvalidateDelayed(FLICKER_DELAY);
        }
    }

    private int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 30dp at density 2.75 is 82.5, plus 0.5 is 83.0, which gives
        // 83.
        return (int) (dp * scale + 0.5f);
    }
}
