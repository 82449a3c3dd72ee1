/*
 * Shows the user's recharge records as a paged list that loads more rows as the user scrolls and
 * reloads from the start on pull to refresh. initData sets up the views and starts the first
 * loadOrders request. Each request asks for 20 records starting at orders.size(), appends the
 * reply to the orders list that the adapter reads, and sets allLoaded once the count matches the
 * server's allCount. The scroll listener and the refresh listener both call loadOrders. The
 * loadingMore flag blocks repeated scroll requests and adds a footer row to the adapter. A failed
 * reply swaps the list for a no-data layout whose button retries the same request.
 */
package com.syretec.huadou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.activity.login.LoginActivity;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.MyOrdersBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 所有订单页面，显示用户的充值记录
 */
public class AllOrdersActivity extends BaseActivity {

    private FrameLayout loadingLayout;    //loading动画父布局
    private LinearLayout noDataLayout, hasDataLayout;
    private TextView detailText, refreshText;    //显示提示文字和刷新按钮
    private RecyclerView ordersList;
    private OrdersAdapter adapter;
    /**
     * The only store of loaded records: the adapter binds rows from it, and its size is the start
     * offset of the next page request.
     */
    private ArrayList<MyOrdersBean.Info> orders = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    /**
     * loadingMore stops the scroll listener from firing a second request while one is pending, and
     * makes the adapter add a footer row; allLoaded ends paging once every record the server
     * counts is held.
     */
    private boolean loadingMore = false, allLoaded = false;

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_all_orders);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#5C90FF"));

        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        // The full-screen loading overlay stays up until the first reply; both callbacks hide it.
        AppContext.setViewVisible(loadingLayout, true);
        View returnView = findViewById(R.id.iv_return);
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hasDataLayout = (LinearLayout) findViewById(R.id.ll_hasdata);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
        detailText = (TextView) findViewById(R.id.tv_detail);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        ordersList = (RecyclerView) findViewById(R.id.rv_orders);
        // Must stay a LinearLayoutManager, because the scroll listener casts getLayoutManager() to
        // that type to find the last visible row.
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        ordersList.setLayoutManager(manager);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefresh.setColorSchemeResources(R.color.color_main_blue);

        ordersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = layoutManager.getItemCount();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                //滑到距底部3项以内时加载下一页
                if (!loadingMore) {
                    // Fires once the last visible position reaches itemCount - 2. With 20 rows,
                    // position 17 gives 20 < 20 (false), while position 18 gives 20 < 21 (true),
                    // so the next page is requested.
                    if (itemCount < (lastPosition + 3)) {
                        if (allLoaded) {
                            return;
                        }
                        loadOrders();
                        // The flag is set right after the request is queued, so further scroll
                        // events are ignored until the reply clears it. The notify that follows
                        // makes getItemCount include the footer row.
                        loadingMore = true;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the list resets the request offset to 0, so the next loadOrders fetches
                // the first page again. Clearing allLoaded lets paging resume after a refresh.
                orders.clear();
                allLoaded = false;
                loadingMore = true;
                // The list now shows only the footer until the reply comes.
                adapter.notifyDataSetChanged();
                loadOrders();
            }
        });
        loadOrders();
    }

    private void loadOrders() {
        // The page offset comes from how many records are already held. After two full pages the
        // request sends start 40 and count 20. User id and token go as headers, and the request is
        // tagged with this activity.
        OkGo.<String>get(ApiConfig.COIN_BASE_URL + "/2/xddCoin/getPrepaidPhoneRecord")
                .headers("userID", UserSession.getUserId()).headers("token", UserSession.getToken())
                .tag(this).params("start", orders.size()).params("count", 20).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    LogUtils.d("getPrepaidPhoneRecord----" + s);
                    MyOrdersBean ordersBean = JsonUtils.fromJson(s, MyOrdersBean.class);
                    if (ordersBean.flag.equals("success")) {
                        // The data layout is shown before the new rows are added, so a retry from
                        // an error screen brings the list back.
                        showOrderList();
                        orders.addAll(ordersBean.info);
                        // Only exact equality ends paging. For example, with allCount 45 the
                        // replies bring 20, 20 and 5 rows, and only the third reply makes size 45
                        // and sets allLoaded.
                        if (orders.size() == ordersBean.allCount) {
                            allLoaded = true;
                        }
                        // The adapter is created and attached on the first successful reply; later
                        // replies only notify it, since it reads the shared orders list.
                        if (adapter == null) {
                            adapter = new OrdersAdapter();
                            ordersList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        showLoadError();
                        ToastUtil.showToast(ordersBean.message);
                        // A "tokenOutDate" message ends the session: stored user data is cleared,
                        // this screen closes and the login screen opens.
                        if (ordersBean.message.equals("tokenOutDate")) {
                            UserSession.clear();
                            finish();
                            startActivity(new Intent(AppContext.getContext(), LoginActivity.class));
                        }
                    }
                } catch (Exception e) {
                    // A parse failure or a missing field in the reply ends up here and shows the
                    // load-error layout.
                    ToastUtil.showToast("数据异常");
                    showLoadError();
                }
                // These steps run after success, a server-side failure and a parse failure alike.
                // Clearing loadingMore lets the scroll listener ask for the next page.
                AppContext.setViewVisible(loadingLayout, false);
                loadingMore = false;
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtil.showToast("网络异常");
                showNetworkError();
                AppContext.setViewVisible(loadingLayout, false);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Replaces the list with the no-data layout and a network message. Its retry button shows the
     * overlay again and repeats loadOrders from the current offset. The layout's own title and
     * back button are made visible here, and any exception from these view calls is caught and
     * dropped.
     */
    private void showNetworkError() {
        try {
            hasDataLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            detailText.setText("断网了，请检查您的网络设置");
            refreshText.setText("重新加载");
            refreshText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.setViewVisible(loadingLayout, true);
                    loadOrders();
                }
            });
            ((TextView) findViewById(R.id.tv_nodata_title)).setText("交易明细");
            findViewById(R.id.tv_nodata_title).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_nodata_return).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_nodata_return).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Same swap as showNetworkError but with the load-error text. Retry again continues from
     * orders.size(), so records already held are kept.
     */
    private void showLoadError() {
        try {
            hasDataLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            detailText.setText("界面出错了，再试一次吧");
            refreshText.setText("刷新");
            refreshText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.setViewVisible(loadingLayout, true);
                    loadOrders();
                }
            });
            ((TextView) findViewById(R.id.tv_nodata_title)).setText("交易明细");
            findViewById(R.id.tv_nodata_title).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_nodata_return).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_nodata_return).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Brings the list layout back and hides the no-data layout, undoing either error screen.
     */
    private void showOrderList() {
        try {
            hasDataLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Reads the activity's orders list and loadingMore flag directly. View type 1 is an order row
     * and type 2 is the footer shown while a page is loading.
     */
    private class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        RecyclerView.ViewHolder holder = null;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myorders, parent, false);
                    holder = new OrderViewHolder(view);
                    break;
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
                    holder = new FooterViewHolder(view);
                    break;
                default:
                    // getItemViewType returns only 1 or 2, so this adapter does not reach this
                    // branch.
                    holder = new OrderViewHolder(null);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof OrderViewHolder) {
                OrderViewHolder vh = (OrderViewHolder) holder;
                // Order rows sit at positions 0 to orders.size() - 1. The footer, at position
                // orders.size(), goes to the other branch and has nothing to bind.
                vh.bodyText.setText(orders.get(position).subject);
                vh.orderNumText.setText("订单号：" + orders.get(position).outTradeId);
                vh.timeText.setText(orders.get(position).createAt);
                // Appending to a string turns the coin count into text for setText.
                vh.chinaCoinText.setText(orders.get(position).chinaCoinNum + "");
                vh.priceText.setText(orders.get(position).amount);
            } else if (holder instanceof FooterViewHolder) {

            }
        }

        @Override
        public int getItemCount() {
            // For example, 20 records while a page is loading give 21 items, the last one being
            // the footer.
            return loadingMore ? orders.size() + 1 : orders.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The footer exists only while loadingMore is true, and only at the index just after
            // the last record.
            if (loadingMore && position == orders.size()) {
                return 2;
            } else {
                return 1;
            }
        }

        /**
         * Looks up the five text views once per inflated row so that binding does not search the
         * layout again.
         */
        class OrderViewHolder extends RecyclerView.ViewHolder {
            TextView bodyText, orderNumText, timeText, chinaCoinText, priceText;

            public OrderViewHolder(View itemView) {
                super(itemView);
                bodyText = (TextView) itemView.findViewById(R.id.tv_body);
                orderNumText = (TextView) itemView.findViewById(R.id.tv_order_num);
                chinaCoinText = (TextView) itemView.findViewById(R.id.tv_huadou_count);
                priceText = (TextView) itemView.findViewById(R.id.tv_huadou_price);
                timeText = (TextView) itemView.findViewById(R.id.tv_time);
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

}
