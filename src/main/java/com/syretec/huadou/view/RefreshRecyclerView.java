package com.syretec.huadou.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.syretec.huadou.R;

/**
 * A RecyclerView with pull-to-refresh and load-more. The load-more action fires when the list
 * is scrolled down to its last row. It fires once per load: dismissSwipeRefresh() or
 * showNoMore() ends the load. After showNoMore() it stays quiet until the next refresh, by
 * pulling or through showSwipeRefresh().
 */
public class RefreshRecyclerView extends FrameLayout {

    public interface Action {

        void onAction();
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private Action refreshAction;
    private Action loadMoreAction;
    private boolean isLoadingMore = false;
    private boolean noMore = false;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_refresh_recycler, this, true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.rv_refresh);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts over, so an earlier showNoMore() or an unfinished load-more no
                // longer blocks.
                resetLoadMore();
                if (refreshAction != null) {
                    refreshAction.onAction();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only a scroll downwards can reach the end.
                if (dy > 0 && isAtLastRow()) {
                    loadMore();
                }
            }
        });
    }

    private boolean isAtLastRow() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Only linear layouts, GridLayoutManager included, can be checked; with any other layout
        // manager no load-more fires.
        if (!(layoutManager instanceof LinearLayoutManager) || adapter == null) {
            return false;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // With 10 rows the last one has position 9.
        return lastVisible >= adapter.getItemCount() - 1;
    }

    private void loadMore() {
        if (loadMoreAction == null || noMore || isLoadingMore
                || swipeRefreshLayout.isRefreshing()) {
            return;
        }
        // Set before the action, so further scroll events during this load are ignored until
        // dismissSwipeRefresh() or showNoMore().
        isLoadingMore = true;
        loadMoreAction.onAction();
    }

    private void resetLoadMore() {
        noMore = false;
        isLoadingMore = false;
    }

    public void setSwipeRefreshColors(int... colors) {
        swipeRefreshLayout.setColorSchemeColors(colors);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setRefreshAction(Action action) {
        this.refreshAction = action;
    }

    public void setLoadMoreAction(Action action) {
        this.loadMoreAction = action;
    }

    /**
     * Shows the spinner for a refresh the caller starts itself; the refresh action is not
     * called.
     */
    public void showSwipeRefresh() {
        resetLoadMore();
        // setRefreshing does not call the refresh listener, so only the spinner shows.
        swipeRefreshLayout.setRefreshing(true);
    }

    /** Hides the spinner and ends a running load-more. */
    public void dismissSwipeRefresh() {
        isLoadingMore = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    /** No further load-more until the next refresh. */
    public void showNoMore() {
        noMore = true;
        // Also ends the running load, so the caller needs no separate dismiss.
        isLoadingMore = false;
    }
}
