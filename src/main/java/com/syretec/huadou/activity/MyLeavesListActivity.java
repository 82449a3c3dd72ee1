/*
 * Shows the user's leaves history as a paged list with a header row and, while the next page is
 * loading, a footer row. loadLeaves asks the server for 20 entries starting at the current list
 * size, appends them to leavesList and sets allLoaded once the list reaches the server's total.
 * The scroll listener calls loadLeaves again near the end of the list and sets loadingMore, which
 * makes LeavesAdapter add the footer. Failures switch to the no-data layout with a retry button,
 * and an expired token sends the user to the login screen.
 */
package com.syretec.huadou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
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
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.MyleavesInfoBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.UserSession;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class MyLeavesListActivity extends BaseActivity{
    private FrameLayout loadingLayout;

    private RecyclerView leavesRecycler;

    private LinearLayout hasDataLayout;

    private LinearLayout noDataLayout;
    private TextView detailText;
    private TextView refreshText;

    private TextView totalCountText;

    private LeavesAdapter leavesAdapter;

    /**
     * Set when scrolling starts a next-page request; while true the adapter counts a footer row
     * and scrolling starts no other request, and a successful response clears it.
     */
    private boolean loadingMore = false;
    /**
     * Set once leavesList holds as many entries as the server reports in allCount, after which
     * scrolling starts no more page requests.
     */
    private boolean allLoaded = false;
    /**
     * Grows by one page per successful loadLeaves; its size is also the "start" offset sent with
     * the next request.
     */
    private ArrayList<MyleavesInfoBean.Info> leavesList = new ArrayList<>();

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_my_leaves_list);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#3A6DFA"));

        loadingLayout = (FrameLayout)findViewById(R.id.fl_loading);
        AppContext.setViewVisible(loadingLayout, true);

        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hasDataLayout = (LinearLayout)findViewById(R.id.ll_hasdata);
        noDataLayout = (LinearLayout)findViewById(R.id.ll_nodata);
        detailText = (TextView)findViewById(R.id.tv_detail);
        refreshText = (TextView)findViewById(R.id.tv_refresh);

        totalCountText = (TextView)findViewById(R.id.tv_all_count);

        leavesRecycler = (RecyclerView)findViewById(R.id.rv_myleaves);
        leavesRecycler.setLayoutManager(new LinearLayoutManager(this));
        leavesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int itemCount = layoutManager.getItemCount();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                // Load the next page when the end of the list comes close
                if (!loadingMore && itemCount < lastPosition + 3 && !allLoaded) {
                    // The test holds when the last visible position is within two rows of the end:
                    // with 20 entries itemCount is 21, so it fires at position 19 or 20 (21 < 22).
                    loadLeaves();
                    // loadLeaves reads leavesList.size() as it builds the request and the response
                    // arrives later, so setting the flag after the call still covers the whole
                    // request; the notify then draws the footer row.
                    loadingMore = true;
                    leavesAdapter.notifyDataSetChanged();
                }
            }
        });

        loadLeaves();
    }

    /**
     * Reads leavesList and loadingMore straight from the activity, so any change to either has to
     * be followed by a notify.
     */
    private class LeavesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View view = null;
            // The view type from getItemViewType picks the layout; that method only returns 0, 1
            // or 2, so the default branch is not reached.
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myleaves_headers, parent, false);
                    holder = new HeaderHolder(view);
                    break;
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myleaves, parent, false);
                    holder = new LeaveHolder(view);
                    break;
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
                    holder = new FooterHolder(view);
                    break;
                default:
                    holder = new LeaveHolder(view);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof LeaveHolder) {
                LeaveHolder leaveHolder = (LeaveHolder)holder;
                // Position 0 is the header, so list items start at 1
                if (leavesList.get(position - 1).leaves >= 0) {
                    // Non-negative amounts get an explicit plus sign, so 5 shows "+5" and 0 shows
                    // "+0", while -3 shows "-3" as is.
                    leaveHolder.countText.setText("+" + leavesList.get(position - 1).leaves);
                } else {
                    leaveHolder.countText.setText(leavesList.get(position - 1).leaves + "");
                }
                leaveHolder.nameText.setText(leavesList.get(position - 1).name);
                // The date part and the time part come as separate fields and are joined with one
                // space.
                leaveHolder.timeText.setText(leavesList.get(position - 1).controlTimeYYD + " " + leavesList.get(position - 1).controlTimeHMS);
            } else if (holder instanceof HeaderHolder) {
            } else if (holder instanceof FooterHolder) {
            }
        }

        @Override
        public int getItemCount() {
            // Header plus entries, plus one footer while loading: 20 entries give 21 rows, or 22
            // with the footer at position 21.
            return loadingMore ? leavesList.size() + 2 : leavesList.size() + 1;
        }

        // 0 = header, 1 = entry, 2 = loading footer
        @Override
        public int getItemViewType(int position) {
            int viewtype = 1;
            if (position == 0) {
                viewtype = 0;
            } else if (loadingMore && position == leavesList.size() + 1) {
                // The footer sits right after the last entry, at leavesList.size() + 1, and exists
                // only while loadingMore is true.
                viewtype = 2;
            }
            return viewtype;
        }

        class HeaderHolder extends RecyclerView.ViewHolder {
            public HeaderHolder(View itemView) {
                super(itemView);
            }
        }

        class LeaveHolder extends RecyclerView.ViewHolder {
            public LeaveHolder(View itemView) {
                super(itemView);
                nameText = (TextView)itemView.findViewById(R.id.tv_name);
                timeText = (TextView)itemView.findViewById(R.id.tv_time);
                countText = (TextView)itemView.findViewById(R.id.tv_count);
            }

            TextView nameText;
            TextView timeText;
            TextView countText;
        }

        class FooterHolder extends RecyclerView.ViewHolder {
            public FooterHolder(View itemView) {
                super(itemView);
            }
        }
    }

    private void loadLeaves() {
        // Sends the current list size as the offset and asks for 20 entries, so each call pages
        // forward from what is already held.
        OkGo.<String>get(ApiConfig.COIN_BASE_URL + "/2/xddCoin/getMyHarvest")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .params("start", leavesList.size())
                .params("count", 20)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            LogUtils.d("myleaves----" + s);
                            MyleavesInfoBean leavesData = JsonUtils.fromJson(s, MyleavesInfoBean.class);
                            if (leavesData.flag.equals("success")) {
                                showLeaves();
                                totalCountText.setText("" + leavesData.leavesTotal);
                                // Each page is appended, never replaced, so a retry after an error
                                // goes on from the entries already in the list.
                                leavesList.addAll(leavesData.info);
                                // Equality is the only end test: with allCount 45, pages of 20, 20
                                // and 5 bring the size to 45 and stop further requests.
                                if (leavesList.size() == leavesData.allCount) {
                                    allLoaded = true;
                                }
                                // The adapter is attached after the first successful page; later
                                // pages only notify it.
                                if (leavesAdapter == null) {
                                    leavesAdapter = new LeavesAdapter();
                                    leavesRecycler.setAdapter(leavesAdapter);
                                } else {
                                    leavesAdapter.notifyDataSetChanged();
                                }
                            } else {
                                showServerError();
                                ToastUtil.showToast(leavesData.message);
                                // The server reports an expired session with the message
                                // "tokenOutDate"; the session is cleared and the login screen
                                // replaces this one.
                                if (leavesData.message.equals("tokenOutDate")) {
                                    UserSession.clear();
                                    finish();
                                    startActivity(new Intent(AppContext.getContext(), LoginActivity.class));
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                            showServerError();
                        }
                        AppContext.setViewVisible(loadingLayout, false);
                        // Clearing the flag after the branches and the catch lets the next scroll
                        // near the end start another page request.
                        loadingMore = false;
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                        // Network failures show the offline text, while a bad or rejected response
                        // goes to showServerError instead.
                        showNetworkError();
                        AppContext.setViewVisible(loadingLayout, false);
                    }
                });
    }

    /**
     * Reuses the no-data layout for the offline message and shows its own title and back button;
     * the retry button shows the overlay and calls loadLeaves, which sends the current list size
     * as the offset.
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
                    loadLeaves();
                }
            });
            ((TextView)findViewById(R.id.tv_nodata_title)).setText("我的收成");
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
     * Same layout, retry action, title and back button as showNetworkError, with the text and
     * button label for a bad or rejected response.
     */
    private void showServerError() {
        try {
            hasDataLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            detailText.setText("界面出错了，再试一次吧");
            refreshText.setText("刷新");
            refreshText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.setViewVisible(loadingLayout, true);
                    loadLeaves();
                }
            });
            ((TextView)findViewById(R.id.tv_nodata_title)).setText("我的收成");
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

    private void showLeaves() {
        try {
            hasDataLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }
}
