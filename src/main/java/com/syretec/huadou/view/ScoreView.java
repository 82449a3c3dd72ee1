/*
 * Builds a horizontal row in its constructor: a grey label followed by five 10dp dots. After that,
 * setScore only changes the label text and the dot backgrounds, so no views are added or removed
 * once the row is built.
 */
package com.syretec.huadou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;

/**
 * A label followed by five dots, of which the first score dots are lit.
 */
public class ScoreView extends LinearLayout {

    private static final int MAX_SCORE = 5;

    private TextView labelText;
    private View[] dots = new View[MAX_SCORE];

    public ScoreView(Context context) {
        this(context, null);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        labelText = new TextView(context);
        labelText.setTextSize(13);
        labelText.setTextColor(context.getResources().getColor(R.color.view_text_gray));
        addView(labelText, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        int size = dpToPx(context, 10);
        for (int i = 0; i < MAX_SCORE; i++) {
            View dot = new View(context);
            dot.setBackgroundResource(R.drawable.view_score_off);
            LayoutParams lp = new LayoutParams(size, size);
            // The first dot sits 8dp from the label, and each later dot sits 4dp from the one
            // before it.
            lp.leftMargin = dpToPx(context, i == 0 ? 8 : 4);
            addView(dot, lp);
            dots[i] = dot;
        }
    }

    /** score is clamped to 0..5. */
    public void setScore(int score, String label) {
        labelText.setText(label);
        for (int i = 0; i < MAX_SCORE; i++) {
            // Each dot compares its own index with score, so score 3 lights dots 0 to 2. A score
            // of 0 or below lights none, and 5 or above lights all five.
            dots[i].setBackgroundResource(i < score ? R.drawable.view_score_on
                    : R.drawable.view_score_off);
        }
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10dp at density 1.5 is 15.0, plus 0.5 gives 15.
        return (int) (dp * scale + 0.5f);
    }
}
