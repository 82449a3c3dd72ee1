/*
 * Shows the home screen: a header with a scrolling notice, leaf, coin and ranking counts, shortcut
 * buttons and an ad banner, followed by a ranked list. onCreateView builds the views, shows the
 * loading layout and fires a bidding POST whose reply is only logged. The public loadHomeData
 * fetches the home data into mainInfo, and after any reply that reaches onSuccess it calls
 * loadAds, which fills activityBean and rebinds the list. HomeAdapter and BannerPagerAdapter read
 * both fields at bind time, and banner auto-scroll is driven by messages sent to the handler,
 * which is cleared when ads are empty and in onDestroy. Failures switch to a no-data layout whose
 * button reruns loadHomeData.
 */
package com.syretec.huadou.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.AuctionActivity;
import com.syretec.huadou.activity.DoTaskActivity;
import com.syretec.huadou.activity.InviteActivity;
import com.syretec.huadou.activity.MainActivity;
import com.syretec.huadou.activity.MyPriceActivity;
import com.syretec.huadou.activity.WebViewActivity;
import com.syretec.huadou.activity.login.LoginActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.ActivityBean;
import com.syretec.huadou.bean.MainInfoBean;
import com.syretec.huadou.event.VersionUpdateService;
import com.syretec.huadou.holder.DoudouHandler;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.view.AutoScrollTextView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 咚咚首页
 */
public class DoudouFragment extends Fragment {
    /**
     * Inflated once per onCreateView; initViews and both error views look up their children in it,
     * so it must be set before either runs.
     */
    private View rootView;
    // 加载动画的布局
    private FrameLayout loadingLayout;
    // 有数据的布局
    private RelativeLayout hasDataLayout;
    // 无数据的布局
    private LinearLayout noDataLayout;
    // 详细文字
    private TextView detailText;
    // 刷新
    private TextView refreshText;
    // 列表
    private RecyclerView recyclerView;

    /**
     * Created on the first home-data reply whose flag is success, and kept afterwards; later
     * replies only call notifyDataSetChanged. Until then the RecyclerView has no adapter and shows
     * nothing.
     */
    private HomeAdapter adapter;
    // 消息响应的handler
    public DoudouHandler handler = new DoudouHandler(this);
    /**
     * Public and reassigned on every header bind, so it refers to the most recently bound header
     * holder; it stays null until position 0 is bound.
     */
    public HomeAdapter.HeaderHolder headerHolder;
    // 接口请求得到的数据
    private MainInfoBean mainInfo;
    /**
     * Last parsed ad reply, null until loadAds parses one. The header bind and BannerPagerAdapter
     * read it live, so a new reply takes effect on the next rebind.
     */
    private ActivityBean activityBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_doudou, null);

        // initViews must run first: it assigns the layout fields and shows the loading layout that
        // the request callbacks hide later.
        initViews();
        // Fires on every view creation; the reply and errors are only logged and change no state
        // here.
        dealWithBidding();
        return rootView;
    }

    private void initViews() {
        loadingLayout = (FrameLayout) rootView.findViewById(R.id.fl_loading);
        hasDataLayout = (RelativeLayout) rootView.findViewById(R.id.ll_hasdata);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_nodata);
        detailText = (TextView) rootView.findViewById(R.id.tv_detail);
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
        // Loading stays visible until a home-data callback hides it. The error views' catch path
        // calls initViews again, which re-shows it just before the same callback hides it.
        AppContext.setViewVisible(loadingLayout, true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_doudou);
        // One span in vertical orientation, so the staggered grid lays the items out as a single
        // column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // A view made again for a surviving fragment shows the adapter it already has.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public void loadHomeData() {
        LogUtils.d(UserSession.getUserId()+"---"+UserSession.getPhoneNumber());
        // Sends userID and token from UserSession as headers. REQUEST_FAILED_READ_CACHE makes OkGo
        // try the network first and fall back to a cached reply if that request fails.
        OkGo.get(ApiConfig.COIN_BASE_URL + "/2/xddCoin/getHomeDate").cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).headers("userID", UserSession.getUserId()).headers("token", UserSession.getToken()).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    LogUtils.d("maininfo---" + s);
                    // Any throw from here on is caught below and shown as a data error. That
                    // covers an unparsable body, a null flag or message, and a host activity that
                    // is not MainActivity.
                    mainInfo = JsonUtils.fromJson(s, MainInfoBean.class);
                    // A pending task takes priority over the version check: the update prompt is
                    // only considered when the reply carries no task name.
                    if (mainInfo.flag.equals("success")) {
                        // 数据正常
                        showContent();
                        // 判断是否有新任务
                        if (mainInfo.task != null && mainInfo.task.name != null) {
                            // 有新任务
                            ((MainActivity) getActivity()).showRewardDialog(mainInfo.task.name, "" + mainInfo.task.leaves);

                        } else {
                            // 没有新任务，检查新版本
                            if (mainInfo.androidVersion > AppContext.getVersionCode()) {
                                // 后台发的版本号大于手机当前版本，提示更新
                                VersionUpdateService.getInstance(getActivity(), mainInfo.androidDownloadUrl, mainInfo.androidMessage, mainInfo.androidVersionName);
                            }
                        }
                        // 构造列表
                        if (adapter == null) {
                            // The adapter is built only here, after mainInfo holds a success
                            // reply, because every bind and getItemCount read mainInfo.
                            adapter = new HomeAdapter();
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // 数据异常
                        showDataError();
                        ToastUtil.showToast(mainInfo.message);
                        // On tokenOutDate the session is cleared, MainActivity is finished and the
                        // login screen is started, in that order. The error view and the toast
                        // have already been shown by then.
                        if (mainInfo.message.equals("tokenOutDate")) {
                            // 处理token过期
                            UserSession.clear();
                            AppContext.finishActivity(MainActivity.class);
                            startActivity(new Intent(AppContext.getContext(), LoginActivity.class));
                        }
                    }
                } catch (Exception e) {
                    // 解析异常
                    ToastUtil.showToast("数据异常");
                    showDataError();
                }
                // 请求广告数据
                loadAds();
                // Reached after both branches and the catch, so loadAds runs after failed flags
                // and parse errors too, though never after onError. The loading layout is hidden
                // in both callbacks.
                AppContext.setViewVisible(loadingLayout, false);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // 网络异常
                ToastUtil.showToast("网络异常");
                // No ad request follows a network failure, so the banner keeps whatever state it
                // had.
                showNetworkError();
                AppContext.setViewVisible(loadingLayout, false);
            }
        });
    }

    /**
     * Fetches banner entries into activityBean and rebinds the whole list so the header picks them
     * up. It expects adapter to exist; if adapter is still null, the resulting exception lands in
     * the catch and only a toast is shown.
     */
    private void loadAds() {
        OkGo.get(ApiConfig.COIN_BASE_URL + "/activity/getNewSlideLists").headers("userID", UserSession.getUserId()).headers("token", UserSession.getToken()).tag(this).params("provinces", "").params("city", "").params("area", "").execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.d("ad---" + s);
                try {
                    activityBean = JsonUtils.fromJson(s, ActivityBean.class);
                    // A reply without ads (a failed one too) stops the banner's auto-scroll.
                    if (activityBean.info == null || activityBean.info.isEmpty()) handler.removeCallbacksAndMessages(null);
                    // Rebinding position 0 reruns the banner block in onBindViewHolder. That block
                    // checks the flag and hides the banner unless the reply is a success with a
                    // non-empty list.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    ToastUtil.showToast("数据异常");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // 网络异常
                ToastUtil.showToast("网络异常");
            }
        });
    }

    /**
     * The reply is not parsed; only the raw body or an error marker is logged.
     */
    private void dealWithBidding() {
        OkGo.post(ApiConfig.COIN_BASE_URL + "/2/bidding/dealwithbidding").headers("userID", UserSession.getUserId()).headers("token", UserSession.getToken()).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.d("dealwithbidding---" + s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtils.d("error---");
            }
        });
    }

    /**
     * Position 0 is the header, and positions 1..n map to mainInfo.list[0..n-1]. Example: a list
     * of 3 gives 4 items, and position 2 binds list.get(1), shown as "2.<name>".
     */
    public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private HomeAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder ;
            // getItemViewType only returns 0 or 1, so the default branch is not reached by this
            // adapter.
            switch (viewType){
                case 0:
                    View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_header, parent, false);
                    holder = new HeaderHolder(headerView);
                    break;
                case 1:
                    View currView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_doudou, parent, false);
                    holder = new ListItemHolder(currView);
                    break;
                default:
                    holder = new ListItemHolder(null);
                    break;
            }
           return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof HeaderHolder) {
                // Each bind replaces the page-change listener and the delayed message 3, so
                // rebinding the header after every ad or data refresh stacks neither.
                headerHolder = (HeaderHolder) viewHolder;
                // 公告
                headerHolder.noticeText.setText(mainInfo.notice);
                headerHolder.noticeText.setWindowManager(getActivity().getWindowManager());
                headerHolder.noticeText.startScroll();
                // 咚咚数
                headerHolder.leavesText.setText("我的叶子数："+mainInfo.leavesTotal);
                headerHolder.huadouCountText.setText(""+mainInfo.totalCoin);
                headerHolder.meCountText.setText(""+mainInfo.ranking);
                // 邀请好友
                headerHolder.inviteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each shortcut logs an analytics event with id startactivity and its own
                        // label before starting its screen.
                        MobclickAgent.onEvent(getActivity(), "startactivity", "主页跳转邀请好友");
                        startInvite();
                    }
                });
                // 竞拍
                headerHolder.auctionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "startactivity", "主页跳转竞拍");
                        startActivity(new Intent(AppContext.getContext(), AuctionActivity.class));
                    }
                });
                // 提高收益
                headerHolder.improveText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "startactivity", "主页跳转做任务");
                        startActivity(new Intent(AppContext.getContext(), DoTaskActivity.class));
                    }
                });
                // 充值
                headerHolder.rechargeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "startactivity", "主页跳转我的资产");
                        startActivity(new Intent(AppContext.getContext(), MyPriceActivity.class));
                    }
                });
                // 金融服务
                headerHolder.financeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "startactivity", "金融服务跳转");
                        Intent intent = new Intent(AppContext.getContext(), WebViewActivity.class);
                        intent.putExtra("targetType", "httpData");
                        // Opens the finance page in WebViewActivity with targetType httpData and a
                        // URL built on COIN_BASE_URL. Banner clicks fill the same three keys from
                        // ad data.
                        intent.putExtra("url", ApiConfig.COIN_BASE_URL + "/h5Interface/helpOtherRepayment");
                        intent.putExtra("title", "金融服务");
                        startActivity(intent);
                    }
                });
                // 广告位
                if (activityBean != null && activityBean.flag.equals("success") && activityBean.info != null && activityBean.info.size() > 0) {
                    // 有广告
                    headerHolder.bannerPager.setVisibility(View.VISIBLE);
                    // A fresh BannerPagerAdapter is set on every bind; it reads activityBean live,
                    // so its page count follows the current ad list.
                    headerHolder.bannerPager.setAdapter(new BannerPagerAdapter());
                    // Listeners are cleared before the size check, so a rebind with a single ad
                    // also drops the listener left by an earlier multi-ad bind.
                    headerHolder.bannerPager.clearOnPageChangeListeners();
                    // With one ad, the pager has a single page and no auto-scroll. With two or
                    // more, it gets the listener and a delayed resume message.
                    if (activityBean.info.size() > 1) {
                        headerHolder.bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // The selected page position travels in arg1 of MSG_SET_POSITION.
                                handler.sendMessage(Message.obtain(handler, DoudouHandler.MSG_SET_POSITION, position, 0));
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                                switch (state) {
                                    case ViewPager.SCROLL_STATE_IDLE:
                                        // Each return to idle schedules MSG_SCROLL_NEXT 2000 ms
                                        // later, and a drag sends MSG_PAUSE at once. The settling
                                        // state sends nothing.
                                        handler.sendEmptyMessageDelayed(DoudouHandler.MSG_SCROLL_NEXT, 2000);
                                        break;
                                    case ViewPager.SCROLL_STATE_DRAGGING:
                                        handler.sendEmptyMessage(DoudouHandler.MSG_PAUSE);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        // 设置默认位置
                        headerHolder.bannerPager.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % activityBean.info.size());
                        handler.removeMessages(DoudouHandler.MSG_RESUME);
                        handler.sendEmptyMessageDelayed(DoudouHandler.MSG_RESUME, 2000);
                    }
                } else {
                    // 没有广告
                    headerHolder.bannerPager.setVisibility(View.GONE);
                }

            } else if (viewHolder instanceof ListItemHolder) {
                ListItemHolder holder = (ListItemHolder) viewHolder;
                // position - 1 skips the header row, while position itself serves as the 1-based
                // rank prefixed to the name.
                MainInfoBean.Lists item = mainInfo.list.get(position - 1);
                holder.leavesText.setText("" + item.leavesTotal);
                holder.nameText.setText(position + "." + item.name);
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list still yields 1, so the header is always shown.
            return mainInfo.list == null || mainInfo.list.size() == 0 ? 1 : mainInfo.list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        /**
         * 顶部视图的holder
         */
        public class HeaderHolder extends RecyclerView.ViewHolder {
            public ViewPager bannerPager;
            TextView leavesText;
            TextView huadouCountText;
            LinearLayout inviteLayout;
            LinearLayout auctionLayout;
            LinearLayout financeLayout;
            TextView improveText;
            TextView rechargeText;
            TextView meCountText;
            AutoScrollTextView noticeText;

            /**
             * All header views are looked up once here; binds then only set texts, listeners and
             * the banner.
             */
            public HeaderHolder(View itemView) {
                super(itemView);
                bannerPager = (ViewPager) itemView.findViewById(R.id.vp);
                leavesText = (TextView) itemView.findViewById(R.id.tv_leaveas);
                huadouCountText = (TextView) itemView.findViewById(R.id.tv_huadou_count);
                auctionLayout = (LinearLayout) itemView.findViewById(R.id.ll_jingpai);
                inviteLayout = (LinearLayout) itemView.findViewById(R.id.ll_invite);
                financeLayout = (LinearLayout) itemView.findViewById(R.id.ll_jinrong_server);
                improveText = (TextView) itemView.findViewById(R.id.tv_improve);
                meCountText = (TextView) itemView.findViewById(R.id.tv_me_count);
                rechargeText = (TextView) itemView.findViewById(R.id.tv_chongzhi);
                noticeText = (AutoScrollTextView) itemView.findViewById(R.id.TextViewNotice);
            }
        }

        /**
         * 列表的holder
         */
        class ListItemHolder extends RecyclerView.ViewHolder {
            TextView leavesText, nameText;

            public ListItemHolder(View itemView) {
                super(itemView);
                leavesText = (TextView) itemView.findViewById(R.id.tv_doudou);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * banner的adapter
     */
    class BannerPagerAdapter extends PagerAdapter {
        /**
         * Overwritten by each instantiateItem. The click listener uses the captured index rather
         * than this field, so each page still opens its own ad.
         */
        private ImageView bannerImage;
        @Override
        public int getCount() {
            // One ad gives exactly one page. Two or more give Integer.MAX_VALUE pages, which cycle
            // through the ads by the modulo in instantiateItem.
            return activityBean.info.size() == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Maps the virtual position onto the ad list. Example with 3 ads: position 1073741824
            // gives index 1.
            final int index = position % activityBean.info.size();
            View view = AppContext.inflateView(R.layout.item_iv_main);
            bannerImage = (ImageView) view.findViewById(R.id.iv);

            // An exception thrown while starting the image load is swallowed, leaving that page
            // without an image.
            try {
                Glide.with(AppContext.getContext()).load(activityBean.info.get(index).imageUrl).diskCacheStrategy(DiskCacheStrategy.RESULT).into(bannerImage);
            } catch (Exception e) {
            }
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "startactivity", "首页跳转活动页" + activityBean.info.get(index).name);
                    Intent intent = new Intent(AppContext.getContext(), WebViewActivity.class);
                    intent.putExtra("targetType", activityBean.info.get(index).targetType);
                    intent.putExtra("url", activityBean.info.get(index).targetUrl);
                    intent.putExtra("title", activityBean.info.get(index).name);
                    // A failure while adding shareUrl is ignored, so the page is still opened
                    // without it.
                    try {
                        intent.putExtra("shareUrl", activityBean.info.get(index).shareUrl);
                    } catch (Exception e) {
                    }
                    startActivity(intent);
                }
            });
            // The view is attached to the pager's container here, and destroyItem detaches the
            // same object.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 开始邀请界面
     */
    private void startInvite() {
        startActivity(new Intent(AppContext.getContext(), InviteActivity.class));
    }

    /**
     * 显示网络异常
     */
    private void showNetworkError() {
         // If any view step throws, the catch re-finds every view through initViews and repeats
         // the same steps.
         try {
             hasDataLayout.setVisibility(View.GONE);
             noDataLayout.setVisibility(View.VISIBLE);
             detailText.setText("断网了，请检查您的网络设置");
             refreshText.setText("重新加载");
             refreshText.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Retry shows the loading layout first because only loadHomeData's callbacks
                     // hide it.
                     AppContext.setViewVisible(loadingLayout, true);
                     loadHomeData();
                 }
             });
             // Both error views hide the no-data title and return arrow.
             rootView.findViewById(R.id.tv_nodata_title).setVisibility(View.GONE);
             rootView.findViewById(R.id.iv_nodata_return).setVisibility(View.GONE);
         } catch (Exception e) {
             initViews();
             hasDataLayout.setVisibility(View.GONE);
             noDataLayout.setVisibility(View.VISIBLE);
             detailText.setText("断网了，请检查您的网络设置");
             refreshText.setText("重新加载");
             refreshText.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     AppContext.setViewVisible(loadingLayout, true);
                     loadHomeData();
                 }
             });
             rootView.findViewById(R.id.tv_nodata_title).setVisibility(View.GONE);
             rootView.findViewById(R.id.iv_nodata_return).setVisibility(View.GONE);
         }
    }

    /**
     * 显示数据异常
     */
    private void showDataError() {
        // Same flow as showNetworkError, including the initViews fallback, but with the data-error
        // texts.
        try {
            hasDataLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            detailText.setText("界面出错了，再试一次吧");
            refreshText.setText("刷新");
            refreshText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.setViewVisible(loadingLayout, true);
                    loadHomeData();
                }
            });
            rootView.findViewById(R.id.tv_nodata_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_nodata_return).setVisibility(View.GONE);
        } catch (Exception e) {
            initViews();
            hasDataLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            detailText.setText("界面出错了，再试一次吧");
            refreshText.setText("刷新");
            refreshText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.setViewVisible(loadingLayout, true);
                    loadHomeData();
                }
            });
            rootView.findViewById(R.id.tv_nodata_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_nodata_return).setVisibility(View.GONE);
        }
    }

    /**
     * 显示正常
     */
    private void showContent() {
        // Only swaps the data and no-data layouts; hiding the loading layout is left to the
        // calling callback.
        hasDataLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        try{
            // Drops every pending banner message so none is handled after destruction. Any
            // exception here is ignored so that super.onDestroy still runs.
            handler.removeCallbacksAndMessages(null);
        }catch(Exception e){
        }
        super.onDestroy();
    }
}
