/*
 * Lists auctions under a banner row and opens the detail screen for a tapped auction. initData
 * wires the views and a one-column layout. onResume calls loadAuctions each time the screen comes
 * back, so the list is fetched again after returning from another screen. Each successful reply
 * replaces the auctionList field, which the adapter reads on every bind: position 0 is the banner
 * and position i shows list entry i - 1. An empty or failed reply shows the empty state and a
 * network error shows the error state. Both keep the standalone "my auction" button visible, which
 * showContent hides because the banner row carries its own link.
 */
package com.syretec.huadou.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syretec.huadou.R;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.AuctionListBean;
import com.syretec.huadou.view.TimeTextView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class AuctionActivity extends BaseActivity {

    private TextView myAuctionButton;
    private FrameLayout loadingLayout;
    private LinearLayout contentLayout;
    private RelativeLayout emptyLayout;
    private RecyclerView recyclerView;
    /**
     * Replaced as a whole by each successful parse. The adapter holds no copy, so it binds
     * whatever the last reply held.
     */
    private AuctionListBean auctionList;
    private AuctionAdapter adapter;

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_auction);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#FF4444"));

        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        contentLayout = (LinearLayout) findViewById(R.id.ll_hasdata);
        emptyLayout = (RelativeLayout) findViewById(R.id.ll_nodata);
        myAuctionButton = (TextView) findViewById(R.id.tv_me_auction);
        myAuctionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AuctionActivity.this, MyAuctionActivity.class));
            }
        });

        // The overlay is shown only here, and the first reply hides it. Later reloads from
        // onResume run without it.
        AppContext.setViewVisible(loadingLayout, true);

        recyclerView = (RecyclerView) findViewById(R.id.rv_doudou);
        // A staggered grid with a single span lays the rows out as one vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after initData on first start, so the first fetch happens here and
        // not in initData.
        loadAuctions();
    }

    public void loadAuctions() {
        OkGo.<String>get(ApiConfig.COIN_BASE_URL + "/bidding/getBiddingList")
                .headers("userID", UserSession.getUserId()).headers("token", UserSession.getToken()).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    LogUtils.d("getbiddingPrizeList---"+s);
                    auctionList = JsonUtils.fromJson(s, AuctionListBean.class);
                    // Content is shown only for a "success" flag with a non-null, non-empty list.
                    // A success reply with no auctions takes the empty-state branch.
                    if (auctionList.flag.equals("success") && auctionList.list != null && auctionList.list.size() > 0) {
                        showContent();
                        // The adapter is created once. Later reloads only notify it, because it
                        // reads the reassigned auctionList field.
                        if (adapter == null) {
                            adapter = new AuctionAdapter();
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        //如果flag不等于success或者拍卖列表是空，显示空状态
                        showEmptyState();
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("数据异常");
                    showEmptyState();
                }
                // Runs after both branches and after a parse failure, so the overlay is gone
                // whatever the reply held.
                AppContext.setViewVisible(loadingLayout, false);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtil.showToast("网络异常");
                showErrorState();
                AppContext.setViewVisible(loadingLayout, false);
            }
        });
    }

    /**
     * Differs from showErrorState only in which message is visible: tv_nodata here, tv_error
     * there. Exceptions from the view calls are caught and dropped.
     */
    private void showEmptyState() {
        try {
            myAuctionButton.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_error).setVisibility(View.GONE);
            findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    private void showErrorState() {
        try {
            myAuctionButton.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_nodata).setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * The standalone "my auction" button is hidden because the banner row offers the same link.
     */
    private void showContent() {
        myAuctionButton.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    private class AuctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        RecyclerView.ViewHolder holder = null;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iv_115dp, parent, false);
                    holder = new BannerViewHolder(view);
                    break;
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_auction, parent, false);
                    holder = new AuctionViewHolder(view);
                    break;
                default:
                    // getItemViewType returns only 0 or 1, so this adapter does not reach this
                    // branch.
                    holder = new AuctionViewHolder(null);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof AuctionViewHolder) {
                AuctionViewHolder vh = (AuctionViewHolder) holder;
                // The banner takes position 0, so every auction row reads index position - 1. For
                // example, position 3 shows list entry 2.
                Glide.with(AppContext.getContext()).load(auctionList.list.get(position - 1).imageUrl).into(vh.image);
                vh.nameText.setText(auctionList.list.get(position - 1).name);
                // The raw end time is written first. startCountdown is then given the remaining
                // milliseconds, the end time minus the current clock, so an end 90,000 ms ahead
                // passes 90000.
                vh.countdownText.setText("" + auctionList.list.get(position - 1).overdueTime);
                vh.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AuctionActivity.this, AuctionDetailsActivity.class);
                        // The auction's _id is the only extra the detail screen receives.
                        intent.putExtra("_id", auctionList.list.get(position - 1)._id);
                        startActivity(intent);
                    }
                });
                vh.countdownText.startCountdown(auctionList.list.get(position - 1).overdueTime - System.currentTimeMillis(), vh.countdownText);
                // Only the exact status "ing" gets the active red "bid" style. Any other value
                // shows the grey "ended" style.
                if (auctionList.list.get(position - 1).goodsStatus.equals("ing")) {
                    vh.goText.setText("我要竞拍");
                    vh.goText.setTextColor(Color.parseColor("#ffffff"));
                    vh.goText.setBackgroundResource(R.drawable.border_red_18dp);
                } else {
                    vh.goText.setText("已结束");
                    vh.goText.setTextColor(Color.parseColor("#999999"));
                    vh.goText.setBackgroundResource(R.drawable.border_gray_e5e5e5_18dp);
                }
            } else if (holder instanceof BannerViewHolder) {
                BannerViewHolder vh = (BannerViewHolder) holder;
                try {
                    // The banner image comes from the list reply's billingBanner. Its "my auction"
                    // link and rules link are set up here, and any exception while binding the
                    // banner is dropped.
                    Glide.with(AppContext.getContext()).load(auctionList.billingBanner).into(vh.bannerImage);
                    vh.myAuctionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(AuctionActivity.this, MyAuctionActivity.class));
                        }
                    });
                    vh.regularText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRegularDialog();
                        }
                    });
                } catch (Exception e) {

                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the banner. For example, 5 auctions give 6 rows.
            return auctionList.list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        class AuctionViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout container;
            private ImageView image;
            private TextView nameText;
            private TimeTextView countdownText;
            private TextView goText;

            public AuctionViewHolder(View itemView) {
                super(itemView);
                container = (RelativeLayout) itemView.findViewById(R.id.ll_all);
                image = (ImageView) itemView.findViewById(R.id.iv_img);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                countdownText = (TimeTextView) itemView.findViewById(R.id.tv_time);
                goText = (TextView) itemView.findViewById(R.id.tv_go);
            }
        }

        class BannerViewHolder extends RecyclerView.ViewHolder {
            private ImageView bannerImage;
            private TextView myAuctionText, regularText;

            public BannerViewHolder(View itemView) {
                super(itemView);
                bannerImage = (ImageView) itemView.findViewById(R.id.iv);
                myAuctionText = (TextView) itemView.findViewById(R.id.tv_my_auction);
                regularText = (TextView) itemView.findViewById(R.id.tv_regular);
            }
        }
    }

    /**
     * Shows the rules layout in a transparent-styled dialog inset 30 dp on the left and right. It
     * can be closed by its cancel button, or by back since it is cancelable. Any exception while
     * building or showing it is dropped.
     */
    public void showRegularDialog(){
        try{
            View view = View.inflate(AppContext.getContext(), R.layout.dialog_regular, null);
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.transparentDialog).create();
            dialog.setCancelable(true);
            dialog.setView(view, AppContext.dpToPx(30), 0, AppContext.dpToPx(30), 0);
            ((TextView) view.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }catch (Exception e){

        }
    }
}
