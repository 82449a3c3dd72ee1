package com.syretec.huadou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syretec.huadou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker. It shows offset * 2 + 1 rows; the middle row, between the two lines,
 * is the selection. offset empty rows pad the list at both ends so that the first and the last
 * item can reach the middle. After a scroll the wheel snaps to the nearest row.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {

        /** selectedIndex is zero-based into the list given to setItems; item is its text. */
        void onSelected(int selectedIndex, String item);
    }

    private static final int ITEM_HEIGHT_DP = 40;
    /** How often the wheel is checked after a touch ends, to see whether it stopped. */
    private static final int CHECK_DELAY = 50;

    private Context context;
    private LinearLayout itemsLayout;
    private List<String> items = new ArrayList<String>();
    /**
     * The default of 1 shows three rows.
     */
    private int offset = 1;
    private int itemHeight;
    /** Zero-based into items. */
    private int selectedIndex = 0;
    private int lastScrollY;
    private Paint linePaint;
    private Runnable scrollCheckTask;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // 40dp, which is 120px at density 3.
        itemHeight = dpToPx(ITEM_HEIGHT_DP);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.view_line));
        linePaint.setStrokeWidth(dpToPx(1));

        scrollCheckTask = new Runnable() {
            @Override
            public void run() {
                int scrollY = getScrollY();
                if (scrollY != lastScrollY) {
                    // Still moving (a fling): look again later.
                    lastScrollY = scrollY;
                    postDelayed(scrollCheckTask, CHECK_DELAY);
                    return;
                }
                // Distance past the row above. With itemHeight 120 and scrollY 250 it is 10, so
                // the wheel snaps back to 240.
                int remainder = scrollY % itemHeight;
                // Already on a row.
                if (remainder == 0) {
                    return;
                }
                // Snap to the row that is nearest to the middle.
                if (remainder > itemHeight / 2) {
                    // Past half a row, the wheel moves on to the next one: scrollY 310 gives a
                    // remainder of 70 and snaps to 360. Exactly half snaps back.
                    smoothScrollTo(0, scrollY - remainder + itemHeight);
                } else {
                    smoothScrollTo(0, scrollY - remainder);
                }
            }
        };
    }

    /** Number of padding rows above and below the items. Call it before setItems. */
    public void setOffset(int offset) {
        // offset also sets the measured height. Changing it after setItems leaves the padding rows
        // as they were.
        this.offset = offset;
    }

    /** Replaces the rows and selects the first item without telling the listener. */
    public void setItems(List<String> list) {
        // Copied, so later changes to the caller's list do not reach the wheel.
        items = new ArrayList<String>();
        if (list != null) {
            items.addAll(list);
        }
        itemsLayout.removeAllViews();
        for (int i = 0; i < offset; i++) {
            itemsLayout.addView(createItemView(""));
        }
        for (String item : items) {
            itemsLayout.addView(createItemView(item));
        }
        for (int i = 0; i < offset; i++) {
            itemsLayout.addView(createItemView(""));
        }
        // Set before scrollTo, so the scroll it causes works out index 0, finds it unchanged and
        // does not call the listener.
        selectedIndex = 0;
        scrollTo(0, 0);
        refreshItemColors();
        // The number of rows may have changed.
        requestLayout();
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    /** Zero-based index into the list given to setItems. */
    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }
        return items.get(selectedIndex);
    }

    private TextView createItemView(String text) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        textView.setSingleLine(true);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }

    private void refreshItemColors() {
        int selectedColor = context.getResources().getColor(R.color.view_text_dark);
        int normalColor = context.getResources().getColor(R.color.view_text_gray);
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            // All children come from createItemView, so the cast holds.
            TextView itemView = (TextView) itemsLayout.getChildAt(i);
            // The child index is shifted by the padding rows above the items.
            itemView.setTextColor(i == selectedIndex + offset ? selectedColor : normalColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always exactly offset * 2 + 1 rows high, whatever the layout asks for.
        int height = itemHeight * (offset * 2 + 1);
        // offset 1 at itemHeight 120 gives a height of 360.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no items there is nothing to select, and selectedIndex stays as it was.
        if (items.isEmpty()) {
            return;
        }
        // The row whose centre is nearest to the middle of the wheel is the selection.
        int index = (t + itemHeight / 2) / itemHeight;
        // t = 250 and itemHeight 120 give (250 + 60) / 120 = 2. At t = 0 the padding rows put item
        // 0 in the middle.
        if (index < 0) {
            index = 0;
        }
        // Scrolling over the bottom padding rows can give an index past the last item.
        if (index > items.size() - 1) {
            index = items.size() - 1;
        }
        if (index != selectedIndex) {
            selectedIndex = index;
            refreshItemColors();
            if (onWheelViewListener != null) {
                // Called for every row the wheel passes during a scroll, not only where it stops.
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Remembers the position at release; if a fling moves it, the check sees the
            // difference and waits again.
            lastScrollY = getScrollY();
            // Drops a pending check, so only one chain of checks runs.
            removeCallbacks(scrollCheckTask);
            postDelayed(scrollCheckTask, CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // No check runs on a detached view.
        removeCallbacks(scrollCheckTask);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The lines are drawn after the children, so they lie on top.
        super.dispatchDraw(canvas);
        // The canvas is in scrolled coordinates, so the lines are placed relative to scrollY to
        // stay around the middle row.
        float top = getScrollY() + itemHeight * offset;
        // With offset 1 and itemHeight 120, the lines lie 120 and 240 below the visible top.
        float bottom = top + itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }

    private int dpToPx(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
