/*
 * Shows the signed-in user's won auction prizes in a one-column list and lets them take back
 * frozen leaves. initData wires the views and starts loadAuctions, whose callback stores the
 * parsed response in auctionData and switches between the data, empty and error layouts;
 * AuctionAdapter then reads auctionData for every row. A row still waiting to be claimed opens the
 * address screen, and a RESULT_OK from it runs loadAuctions again. The return button runs
 * returnLeaves, showReturnDialog then presents the balances kept in returnLeavesData, and the
 * dialog's button calls refundLeaves with the returnable amount. Every request sends the userID
 * and token headers and shows or hides the shared loading overlay.
 */
package com.syretec.huadou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.AuctionMeListBean;
import com.syretec.huadou.bean.ReturnLeavesStateBean;
import com.syretec.huadou.bean.StateBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.view.TimeTextView;
import com.syretec.huadou.view.WheelDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class MyAuctionActivity extends BaseActivity{
    private FrameLayout loadingLayout;
    private LinearLayout hasDataLayout;
    private RelativeLayout noDataLayout;

    private TextView returnButton;
    private RecyclerView auctionRecycler;

    /**
     * Written by each successful loadAuctions response and read by AuctionAdapter; it must be set
     * before the adapter is attached, because getItemCount and onBindViewHolder index into its
     * list.
     */
    private AuctionMeListBean auctionData;
    /**
     * Holds the latest returnLeaves response; showReturnDialog and its return button read the
     * yesFreeze, freeze and notFreeze counts from here.
     */
    private ReturnLeavesStateBean returnLeavesData;

    /**
     * Assigned at the end of showReturnDialog; the close icon's listener reads this field only
     * when tapped, and by then the dialog has been created.
     */
    private WheelDialog refundDialog;

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_my_auction);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#FF4444"));

        loadingLayout = (FrameLayout)findViewById(R.id.fl_loading);
        hasDataLayout = (LinearLayout)findViewById(R.id.ll_hasdata);
        noDataLayout = (RelativeLayout)findViewById(R.id.ll_nodata);

        returnButton = (TextView)findViewById(R.id.tv_tuihuan);
        // The button is clickable only while no returnLeaves request is running: returnLeaves
        // turns it off, and both of its callbacks turn it back on.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnLeaves();
            }
        });

        // The overlay stays up until the loadAuctions callback hides it, on success, on a bad
        // response or on a network error.
        AppContext.setViewVisible(loadingLayout, true);
        auctionRecycler = (RecyclerView)findViewById(R.id.rv_doudou);
        // A staggered grid with a single span lays the rows out as one vertical column.
        auctionRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        loadAuctions();
    }

    public void loadAuctions() {
        OkGo.<String>get(ApiConfig.COIN_BASE_URL + "/2/bidding/getMybiddingPrize")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .execute(new StringCallback() {
                    // The callback object is new on every loadAuctions call, so this field starts
                    // null each time and every successful load attaches a fresh AuctionAdapter
                    // instead of notifying an earlier one.
                    private AuctionAdapter adapter;
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            LogUtils.d("getMybiddingPrize---" + s);
                            auctionData = JsonUtils.fromJson(s, AuctionMeListBean.class);
                            // Only a "success" flag with at least one item counts as data; an
                            // empty or null list shows the empty state, not the error state.
                            if (auctionData.flag.equals("success") && auctionData.list != null && auctionData.list.size() > 0) {
                                showData();
                                if (adapter == null) {
                                    adapter = new AuctionAdapter();
                                    auctionRecycler.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                showNoData();
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or checking the response, such as a
                            // missing flag, ends here with a toast and the empty state.
                            ToastUtil.showToast("数据异常");
                            showNoData();
                        }
                        // Runs after either branch and after the catch, so the overlay is hidden
                        // whatever the response held.
                        AppContext.setViewVisible(loadingLayout, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                        // Differs from showNoData only in which of the two messages inside the
                        // no-data layout is visible.
                        showError();
                        AppContext.setViewVisible(loadingLayout, false);
                    }
                });
    }

    /**
     * Shows the no-data layout with the empty message; exceptions from these lookups are caught
     * and ignored, so the screen is left as it was if they fail.
     */
    private void showNoData() {
        try {
            hasDataLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);

            findViewById(R.id.tv_error).setVisibility(View.GONE);
            findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    private void showError() {
        try {
            hasDataLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);

            findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_nodata).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    private void showData() {
        hasDataLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Binds rows straight from auctionData.list, so a new response has to be in auctionData before
     * the adapter is notified or replaced.
     */
    private class AuctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private long lastTime;
        Handler handler = new Handler();
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_auction, parent, false);
            return new AuctionHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AuctionHolder) {
                AuctionHolder auctionHolder = (AuctionHolder)holder;
                // The adapter position is the list index directly, since this list has no header
                // row.
                final AuctionMeListBean.Info info = auctionData.list.get(position);
                Glide.with(AppContext.getContext()).load(info.goodsImage).into(auctionHolder.goodsImage);
                auctionHolder.titleText.setText(info.goodsTitle);

                // winType picks the row's button text, colour, background and click action.
                // "noReceive" is the only claimable state, and any value other than the three
                // named ones falls to the last, ended style. For a claimable row the countdown
                // gets failureTime minus the current epoch milliseconds, so a deadline 90000 ms
                // away starts at 90000.
                if (info.winType.equals("noReceive")) {
                    auctionHolder.actionText.setText("立即领取");
                    auctionHolder.actionText.setTextColor(Color.parseColor("#ffffff"));
                    auctionHolder.actionText.setBackgroundResource(R.drawable.border_red_18dp);

                    auctionHolder.actionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The address screen receives the prize's goodsID under the "_id"
                            // extra.
                            Intent intent = new Intent(MyAuctionActivity.this,AuctionAddAddressActivity.class);
                            intent.putExtra("_id",info.goodsID);
                            // The address screen is started with request code 100.
                            startActivityForResult(intent,100);
                        }
                    });

                    // Counts down until the prize can no longer be claimed
                    auctionHolder.timeText.startCountdown(info.failureTime - System.currentTimeMillis(), auctionHolder.timeText);
                } else if (info.winType.equals("yesReceive")) {
                    auctionHolder.actionText.setText("已领取");
                    auctionHolder.actionText.setTextColor(Color.parseColor("#999999"));
                    auctionHolder.actionText.setBackgroundResource(R.drawable.border_gray_e5e5e5_18dp);
                    // Recycled holders can carry text and a click action from an earlier row, so
                    // every state other than noReceive clears the text and sets its own action.
                    auctionHolder.timeText.setText("");

                    // A claimed prize only opens an information dialog, and its single button
                    // cancels it.
                    auctionHolder.actionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final AlertDialog dialog = new AlertDialog.Builder(MyAuctionActivity.this).create();
                            dialog.setMessage("已发货，请耐心等待，如有任何问题可以拨打客服电话询问。\r\n客服电话：010-55500000");
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                    });
                } else if (info.winType.equals("failure")) {
                    auctionHolder.actionText.setText("已失效");
                    auctionHolder.actionText.setTextColor(Color.parseColor("#999999"));
                    auctionHolder.actionText.setBackgroundResource(R.drawable.border_gray_e5e5e5_18dp);
                    auctionHolder.timeText.setText("");
                    // Clearing the listener stops a recycled holder from keeping the claim action
                    // it got from an earlier noReceive row.
                    auctionHolder.actionText.setOnClickListener(null);
                } else {
                    auctionHolder.actionText.setText("已结束");
                    auctionHolder.actionText.setTextColor(Color.parseColor("#999999"));
                    auctionHolder.actionText.setBackgroundResource(R.drawable.border_gray_e5e5e5_18dp);
                    auctionHolder.timeText.setText("");
                    auctionHolder.actionText.setOnClickListener(null);
                }
            } else if (holder instanceof FooterHolder) {
            }
        }

        @Override
        public int getItemCount() {
            // The adapter is only created when the list has at least one item; the count is the
            // raw list size with no header or footer.
            return auctionData.list.size();
        }

        class AuctionHolder extends RecyclerView.ViewHolder {
            private RelativeLayout itemLayout;
            private ImageView goodsImage;
            private TextView titleText;
            private TimeTextView timeText;
            private TextView actionText;

            public AuctionHolder(View itemView) {
                super(itemView);
                itemLayout = (RelativeLayout)itemView.findViewById(R.id.ll_all);
                goodsImage = (ImageView)itemView.findViewById(R.id.iv_img);
                titleText = (TextView)itemView.findViewById(R.id.tv_name);
                timeText = (TimeTextView)itemView.findViewById(R.id.tv_time);
                actionText = (TextView)itemView.findViewById(R.id.tv_go);
            }
        }

        class FooterHolder extends RecyclerView.ViewHolder {

            public FooterHolder(View itemView) {
                super(itemView);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100, the address screen opened from a claimable row, is handled; a
        // RESULT_OK there reloads the list so the claimed row shows its new state.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    loadAuctions();
                }
                break;
        }
    }

    public void returnLeaves() {
        // Disabling the button before the request stops repeated taps from sending parallel
        // requests while the response is pending.
        returnButton.setClickable(false);
        AppContext.setViewVisible(loadingLayout, true);
        OkGo.<String>get(ApiConfig.COIN_BASE_URL + "/2/bidding/returnLeaves")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("getReturnLeavesData---" + s);
                        try {
                            returnLeavesData = JsonUtils.fromJson(s, ReturnLeavesStateBean.class);
                            // Only a "success" flag opens the dialog; any other flag or a parse
                            // failure just shows a toast.
                            if (returnLeavesData.flag.equals("success")) {
                                showReturnDialog();
                            } else {
                                ToastUtil.showToast("数据异常");
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                        // Both lines run after the success branch, the failure branch and the
                        // catch, undoing what returnLeaves set before the request.
                        AppContext.setViewVisible(loadingLayout, false);
                        returnButton.setClickable(true);
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                        AppContext.setViewVisible(loadingLayout, false);
                        returnButton.setClickable(true);
                    }
                });
    }

    /**
     * Builds the balance dialog from returnLeavesData; any exception while inflating or filling it
     * is caught and ignored, and then no dialog appears.
     */
    private void showReturnDialog() {
        try {
            View dialogView = View.inflate(AppContext.getContext(), R.layout.dialog_info, null);

            dialogView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refundDialog.dismiss();
                }
            });

            ((TextView)dialogView.findViewById(R.id.tv_kth)).setText(returnLeavesData.yesFreeze + "叶子");
            ((TextView)dialogView.findViewById(R.id.tv_zdj)).setText(returnLeavesData.freeze + "叶子");
            ((TextView)dialogView.findViewById(R.id.tv_dqdj)).setText(returnLeavesData.notFreeze + "叶子");

            TextView returnView = (TextView)dialogView.findViewById(R.id.tv_return);
            // yesFreeze is the amount that can be returned; the red style appears only when it is
            // above zero, so 0 gives the grey style.
            if (returnLeavesData.yesFreeze > 0) {
                returnView.setTextColor(Color.parseColor("#ffffff"));
                returnView.setBackgroundResource(R.drawable.border_red_18dp);
            } else {
                returnView.setTextColor(Color.parseColor("#999999"));
                returnView.setBackgroundResource(R.drawable.border_gray_e5e5e5_18dp);
            }

            returnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking yesFreeze again means a tap on the grey button sends no request for
                    // zero leaves.
                    if (returnLeavesData.yesFreeze > 0) {
                        refundLeaves(returnLeavesData.yesFreeze);
                    }
                }
            });

            refundDialog = new WheelDialog(this, dialogView, false, false);
            refundDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Posts the amount to return as the "leaves" parameter; when the flag is not "success" the
     * server's own message is shown.
     */
    private void refundLeaves(int number) {
        AppContext.setViewVisible(loadingLayout, true);
        OkGo.<String>post(ApiConfig.COIN_BASE_URL + "/2/bidding/refundLeaves")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .params("leaves", number)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            LogUtils.d("refundLeaves---" + s);
                            StateBean stateBean = JsonUtils.fromJson(s, StateBean.class);
                            if (stateBean.flag.equals("success")) {
                                ToastUtil.showToast("退还成功");
                            } else {
                                ToastUtil.showToast(stateBean.message);
                            }
                        } catch (Exception e) {
                            // A parse failure, or a missing flag, ends here with a failure toast;
                            // the overlay is still hidden below.
                            ToastUtil.showToast("退还失败");
                        }
                        AppContext.setViewVisible(loadingLayout, false);
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                        AppContext.setViewVisible(loadingLayout, false);
                    }
                });
    }
}
