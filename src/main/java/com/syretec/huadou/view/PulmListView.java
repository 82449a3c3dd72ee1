package com.syretec.huadou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks for the next page once its last item is shown. A small spinner at the end
 * of the list shows while a page is loading. onLoadFinished ends the load; with noMoreData true
 * no further pages are asked for until a new adapter is set.
 */
public class PulmListView extends ListView {

    public interface OnPullUpLoadMoreListener {

        void onLoadMore();
    }

    private OnPullUpLoadMoreListener onPullUpLoadMoreListener;
    private ProgressBar loadingView;
    private boolean isLoading = false;
    private boolean noMoreData = false;

    public PulmListView(Context context) {
        this(context, null);
    }

    public PulmListView(Context context, AttributeSet attrs) {
        // Passes the list style, so XML without a style looks like a plain ListView.
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PulmListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        // Hidden until a load starts; the footer itself stays in the list.
        loadingView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        loadingView.setVisibility(View.GONE);
        // 10dp, rounded to whole pixels.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        footer.setPadding(0, padding, 0, padding);
        footer.addView(loadingView);
        // Not selectable, so taps on it never reach the item click listener.
        addFooterView(footer, null, false);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // totalItemCount includes the footer, so the footer in view means the last
                // item has been reached.
                if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // onScroll fires many times while the footer is in view, and loadMore() lets
                    // only one call through until onLoadFinished(). With nothing but the footer,
                    // totalItemCount is 1 and no page is asked for.
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        if (isLoading || noMoreData || onPullUpLoadMoreListener == null) {
            return;
        }
        // Set before calling out, so a listener that finishes at once, inside onLoadMore, can
        // still clear it.
        isLoading = true;
        loadingView.setVisibility(View.VISIBLE);
        onPullUpLoadMoreListener.onLoadMore();
    }

    public void setOnPullUpLoadMoreListener(OnPullUpLoadMoreListener listener) {
        this.onPullUpLoadMoreListener = listener;
    }

    public void onLoadFinished(boolean noMoreData) {
        this.isLoading = false;
        // false lets the next page be asked for when the end is reached again.
        this.noMoreData = noMoreData;
        loadingView.setVisibility(View.GONE);
    }

    /** A new adapter is a new list: loading may start again. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Reset before the new data shows, so reaching its end can start a load.
        isLoading = false;
        noMoreData = false;
        // Null when called before init() has made the spinner.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        super.setAdapter(adapter);
    }
}
