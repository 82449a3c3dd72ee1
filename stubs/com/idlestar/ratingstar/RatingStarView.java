// Stand-in for AndroidRatingStar's RatingStarView (com.idlestar.ratingstar), written from this app's calls.
// Draws five stars, filled in proportion to the rating (0..5); no XML attributes are read.
package com.idlestar.ratingstar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class RatingStarView extends View {

    private static final int STAR_NUM = 5;
    private static final int FORE_COLOR = 0xFFFFB300;
    private static final int BACK_COLOR = 0xFFE0E0E0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float density;
    private float rating;

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    /** Clamped to 0..5; 3.5 fills three and a half stars. */
    public void setRating(float rating) {
        if (Float.isNaN(rating) || rating < 0) {
            rating = 0;
        }
        this.rating = Math.min(rating, STAR_NUM);
        invalidate();
    }

    private float margin() {
        return 4 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int starSize = (int) (16 * density);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            starSize = Math.max(0, heightSize - verticalPadding);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            starSize = Math.min(starSize, Math.max(0, heightSize - verticalPadding));
        }
        int width = getPaddingLeft() + getPaddingRight()
                + (int) Math.ceil(STAR_NUM * starSize + (STAR_NUM - 1) * margin());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(starSize + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float margin = margin();
        float size = Math.min(height, (width - (STAR_NUM - 1) * margin) / STAR_NUM);
        if (size <= 0) {
            return;
        }
        float top = getPaddingTop() + (height - size) / 2;
        for (int i = 0; i < STAR_NUM; i++) {
            float left = getPaddingLeft() + i * (size + margin);
            buildStar(left, top, size);
            paint.setColor(BACK_COLOR);
            canvas.drawPath(star, paint);
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                paint.setColor(FORE_COLOR);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    /** A five-pointed star, point up, inside the size x size square at (left, top). */
    private void buildStar(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2;
        float cy = top + size / 2;
        float outer = size / 2;
        float inner = outer * 0.382f;
        for (int k = 0; k < 10; k++) {
            double angle = Math.toRadians(-90 + k * 36);
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
