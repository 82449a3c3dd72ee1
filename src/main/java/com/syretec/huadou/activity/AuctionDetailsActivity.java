/*
 * Shows one auction item, chosen by the '_id' extra of the launching intent, and lets the user
 * raise or lower an offer in steps of 100 and submit it. initData binds every view, hides the bid
 * history and calls loadDetail. loadDetail fills the screen from the detail response and wires the
 * plus, minus and bid buttons. submitBid posts offerPrice and, on success, calls loadDetail again
 * so the screen reflects the new bid. offerPrice is the shared state: loadDetail resets it, the
 * plus and minus buttons change it, and submitBid reads it; a loading overlay is shown before each
 * request and hidden when its callback ends.
 */
package com.syretec.huadou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syretec.huadou.R;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.AuctionDetailBean;
import com.syretec.huadou.bean.AuctionMeBean;
import com.syretec.huadou.view.TimedetailsTextView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class AuctionDetailsActivity extends BaseActivity {
    private ImageView goodsImage, increaseButton, decreaseButton;
    private TextView goodsName, goodsDesc, stateText, currentBidLabel, currentBidText, myAuctionButton, bidButton, winnerPhone, winnerPrice, offerPriceText, historyTitle, myBidText;
    private TimedetailsTextView countdownText;
    private LinearLayout bidListLayout, firstBidLayout;
    private FrameLayout loadingLayout;
    /**
     * Offer the user will submit, in whole units. Every loadDetail resets it, the plus and minus
     * buttons step it by 100, and submitBid sends it as the price parameter.
     */
    private int offerPrice;

    /**
     * Left empty; all view lookups happen in initData instead.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_auction_details);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#FF4444"));
        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        // The overlay stays up until a callback in loadDetail hides it.
        AppContext.setViewVisible(loadingLayout, true);
        goodsImage = (ImageView) findViewById(R.id.iv_img);
        myBidText = (TextView) findViewById(R.id.tv_mybid);
        currentBidText = (TextView) findViewById(R.id.tv_now_prize);
        countdownText = (TimedetailsTextView) findViewById(R.id.tv_time);
        goodsName = (TextView) findViewById(R.id.tv_name);
        goodsDesc = (TextView) findViewById(R.id.tv_desc);
        historyTitle = (TextView) findViewById(R.id.tv_cjjl);
        winnerPhone = (TextView) findViewById(R.id.tv_phone);
        stateText = (TextView) findViewById(R.id.tv_state);
        winnerPrice = (TextView) findViewById(R.id.tv_prize);
        currentBidLabel = (TextView) findViewById(R.id.tv_1);
        myAuctionButton = (TextView) findViewById(R.id.tv_me_auction);
        bidListLayout = (LinearLayout) findViewById(R.id.ll_people);
        firstBidLayout = (LinearLayout) findViewById(R.id.ll_first);
        // The history title and the leading-bid row stay hidden until loadDetail finds at least
        // one bid.
        historyTitle.setVisibility(View.GONE);
        firstBidLayout.setVisibility(View.GONE);

        offerPriceText = (TextView) findViewById(R.id.tv_auction_prize);
        increaseButton = (ImageView) findViewById(R.id.tv_jia);
        decreaseButton = (ImageView) findViewById(R.id.tv_jian);
        bidButton = (TextView) findViewById(R.id.tv_auction);

        myAuctionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AuctionDetailsActivity.this, MyAuctionActivity.class));
            }
        });
        // Called after every view is bound, because its callback writes into them.
        loadDetail();
    }

    public void loadDetail() {
        // Asynchronous GET carrying the user id and token as headers, grouped under this activity
        // as its OkGo tag.
        OkGo.get(ApiConfig.COIN_BASE_URL + "/bidding/getBiddingDetail")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .params("_id", getIntent().getStringExtra("_id"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            LogUtils.d("getBiddingDetail---" + s);
                            // Any exception from here on, such as a null field or an unparsable
                            // number, lands in the catch and shows the data-error toast; the
                            // overlay is hidden afterwards either way.
                            final AuctionDetailBean bean = JsonUtils.fromJson(s, AuctionDetailBean.class);
                            // Any flag other than exactly 'success' shows the network-error toast
                            // and leaves the views unchanged.
                            if (bean.flag.equals("success")) {
                                Glide.with(AppContext.getContext()).load(bean.goods.imageUrl).into(goodsImage);
                                myBidText.setText("我的当前价：" + bean.myBid + "叶子");
                                goodsName.setText(bean.goods.name);
                                goodsDesc.setText(bean.goods.detail);
                                // 'ing' marks a running auction; any other status takes the ended
                                // branch.
                                if (bean.goods.goodsStatus.equals("ing")) {
                                    // Remaining time is overdueTime minus the device clock in
                                    // milliseconds; an end 90000 ms ahead gives 90 seconds. The
                                    // bid button is passed in along with the text view.
                                    countdownText.startCountdown(bean.goods.overdueTime - System.currentTimeMillis(), countdownText, bidButton);
                                    currentBidLabel.setText("当前价：");
                                    currentBidText.setText(bean.goods.currentBid + "叶子");
                                    bidButton.setText("出价");
                                    bidButton.setTextColor(Color.parseColor("#ffffff"));
                                    bidButton.setBackgroundColor(Color.parseColor("#FF4444"));
                                    bidButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A tap submits only while the countdown still reports
                                            // time left, so a tap after it runs out does nothing.
                                            if (countdownText.getTIME() > 0) {
                                                submitBid();
                                            }
                                        }
                                    });
                                    // openingBid is a string and is parsed before the comparison.
                                    // If the current bid still equals it, the first offer is one
                                    // step above it: opening '500' with current 500 gives 600.
                                    // Otherwise the offer starts at 100.
                                    if (Integer.parseInt(bean.goods.openingBid) == bean.goods.currentBid) {
                                        offerPrice = Integer.parseInt(bean.goods.openingBid) + 100;
                                        offerPriceText.setText(offerPrice + "叶子");
                                    } else {
                                        offerPrice = 100;
                                        offerPriceText.setText(offerPrice + "叶子");
                                    }
                                } else {
                                    currentBidLabel.setText("成交价：");
                                    currentBidText.setText(bean.goods.currentBid + "叶子");
                                    countdownText.setText("已结束");
                                    bidButton.setText("已结束");
                                    bidButton.setTextColor(Color.parseColor("#999999"));
                                    bidButton.setBackgroundColor(Color.parseColor("#e5e5e5"));
                                    // No click listener is set on the bid button in this branch.
                                    offerPrice = 100;
                                    offerPriceText.setText(offerPrice + "叶子");
                                }
                                // The listeners capture this response's bean, so they check the
                                // status it carried; each loadDetail replaces them with new ones.
                                increaseButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (bean.goods.goodsStatus.equals("ing")) {
                                            offerPrice += 100;
                                            offerPriceText.setText(offerPrice + "叶子");
                                        }
                                    }
                                });
                                // If the current bid still equals the opening price, the offer
                                // never goes below current plus 100. With current 500, an offer of
                                // 700 drops to 600, and at 600 it is reset to 600. Otherwise it
                                // drops by 100 only while it is above 100.
                                decreaseButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (bean.goods.goodsStatus.equals("ing")) {
                                            if (Integer.parseInt(bean.goods.openingBid) == bean.goods.currentBid) {
                                                if (offerPrice > bean.goods.currentBid + 100) {
                                                    offerPrice -= 100;
                                                    offerPriceText.setText(offerPrice + "叶子");
                                                } else {
                                                    offerPrice = Integer.parseInt(bean.goods.openingBid) + 100;
                                                    offerPriceText.setText(offerPrice + "叶子");
                                                }
                                            } else {
                                                if (offerPrice > 100) {
                                                    offerPrice -= 100;
                                                    offerPriceText.setText(offerPrice + "叶子");
                                                }
                                            }
                                        }
                                    }
                                });
                                // The first bidList entry is shown as the leading bid, with the
                                // 'ing' state text while the auction runs and the other text once
                                // it has ended.
                                if (bean.bidList.size() > 0) {
                                    historyTitle.setVisibility(View.VISIBLE);
                                    firstBidLayout.setVisibility(View.VISIBLE);
                                    // The phone is masked as its first three characters, four
                                    // asterisks, then characters 7 to 10. A number shorter than 11
                                    // characters throws here and falls through to the data-error
                                    // toast.
                                    winnerPhone.setText("用户" + bean.bidList.get(0).telephone.substring(0, 3) + "****" + bean.bidList.get(0).telephone.substring(7, 11));
                                    winnerPrice.setText(bean.bidList.get(0).price + "叶子");
                                    if (bean.goods.goodsStatus.equals("ing")) {
                                        stateText.setText("领先");
                                    } else {
                                        stateText.setText("拍中");
                                    }
                                }
                                if (bean.bidList.size() > 1) {
                                    // The layout is cleared first so that a reload after a bid
                                    // does not append duplicate rows. Entries after the first
                                    // become one inflated row each.
                                    bidListLayout.removeAllViews();
                                    for (int i = 1; i < bean.bidList.size(); i++) {
                                        View view = AppContext.inflateView(R.layout.item_chujiajilu);
                                        TextView phoneText = (TextView) view.findViewById(R.id.tv_phone);
                                        TextView priceText = (TextView) view.findViewById(R.id.tv_prize);
                                        phoneText.setText("用户" + bean.bidList.get(i).telephone.substring(0, 3) + "****" + bean.bidList.get(i).telephone.substring(7, 11));
                                        priceText.setText(bean.bidList.get(i).price + "叶子");
                                        bidListLayout.addView(view);
                                    }
                                }
                            } else {
                                ToastUtil.showToast("网络异常");
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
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

    /**
     * Sends offerPrice along with the name and phone number stored in UserSession. The bid button
     * calls this only while the countdown has time left.
     */
    public void submitBid() {
        AppContext.setViewVisible(loadingLayout, true);
        OkGo.post(ApiConfig.COIN_BASE_URL + "/bidding/postBiddingPrice")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .params("_id", getIntent().getStringExtra("_id"))
                .params("name", UserSession.getUserName())
                .params("telephone", UserSession.getPhoneNumber())
                .params("price", offerPrice + "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            LogUtils.d("postBiddingPrice---" + s);
                            // On success a toast is shown, then the details are fully reloaded so
                            // the price, history and offer reflect the new bid.
                            final AuctionMeBean bean = JsonUtils.fromJson(s, AuctionMeBean.class);
                            if (bean.flag.equals("success")) {
                                ToastUtil.showToast("竞价成功");
                                AppContext.setViewVisible(loadingLayout, true);
                                loadDetail();
                            } else {
                                // bidStatus is checked for null before the comparison. 'notEnough'
                                // opens a dialog with the server message: its negative button
                                // cancels it and its positive button opens MyPriceActivity. Any
                                // other failure just shows the message as a toast.
                                if(bean.bidStatus!=null&&bean.bidStatus.equals("notEnough")){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(AuctionDetailsActivity.this);
                                    final AlertDialog dialog=builder.create();
                                    dialog.setMessage(bean.message);
                                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialog.cancel();
                                        }
                                    });

                                    dialog.setButton(DialogInterface.BUTTON_POSITIVE,"充值", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            startActivity(new Intent(AppContext.getContext(), MyPriceActivity.class));
                                        }
                                    });
                                    dialog.show();
                                }else{
                                    ToastUtil.showToast(bean.message);
                                }

                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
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
