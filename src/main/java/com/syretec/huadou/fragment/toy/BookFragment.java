/*
 * Shows a paged list of picture-book listings (product type "thb") near a location, with
 * pull-to-refresh, endless scrolling and empty or error panels. Creating the view starts a
 * one-shot AMap fix. The listener stores the place in ToySession and calls loadToys, which asks
 * the server for the next 20 items from offset toys.size() at the coordinates held in ToySession.
 * Scrolling near the end, pulling to refresh and picking a place in GetLocationActivity all call
 * loadToys. The last two clear toys first, so paging restarts at offset 0. The flags loadingMore
 * and noMoreData are shared by the scroll listener, the request callbacks and ToyAdapter, where
 * loadingMore also adds a footer row.
 */
package com.syretec.huadou.fragment.toy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.GetLocationActivity;
import com.syretec.huadou.activity.toy.ToyAndBookDetailActivity;
import com.syretec.huadou.activity.toy.ToyAndBookuploadActivity;
import com.syretec.huadou.activity.toy.ToyConstants;
import com.syretec.huadou.util.BlurUtil;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.ToySession;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.bean.ToyBean;
import com.syretec.huadou.view.CircularImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class BookFragment extends Fragment {

    View rootView;

    private FrameLayout loadingLayout;
    private LinearLayout noDataLayout;
    private TextView detailText;
    private TextView refreshText;
    private RecyclerView recyclerView;
    private ToyAdapter adapter;
    private TextView locationText;
    private RelativeLayout locationLayout;

    /**
     * Backing list for ToyAdapter; its size is also the start offset of the next page request.
     */
    private ArrayList<ToyBean.Info> toys = new ArrayList<ToyBean.Info>();

    private SwipeRefreshLayout refreshLayout;

    /**
     * True while a page request is outstanding; it blocks further scroll-triggered loads and makes
     * the adapter count one extra footer row.
     */
    private boolean loadingMore = false;
    /**
     * Set once the loaded count reaches the server's allCount; only a refresh or a newly picked
     * place clears it.
     */
    private boolean noMoreData = false;

    /**
     * Set from a successful fix; the request itself reads the coordinates from ToySession, which
     * the listener fills with the same values.
     */
    private double longitude = 0.0;
    private double latitude = 0.0;

    //声明AMapLocationClient类对象
    public AMapLocationClient locationClient = null;

    private AMapLocationClientOption locationOption = null;

    private ImageView fabButton;

    /**
     * Extra keys read from the GetLocationActivity result in onActivityResult.
     */
    public static final String LAT_KEY = "lat";
    public static final String LNG_KEY = "lng";
    public static final String DES_KEY = "des";
    //声明定位回调监听器
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // An error code of 0 is AMap's success case; any other code carries the reason in
                // getErrorInfo.
                if (aMapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    longitude = aMapLocation.getLongitude();
                    latitude = aMapLocation.getLatitude();
                    String address = aMapLocation.getDescription();

                    ToySession.saveToyLocation(longitude, latitude, address);
                    // The option is one-shot, and stopping here ends the client's session once the
                    // place is saved.
                    locationClient.stopLocation();
                    LogUtils.d("" + longitude + "----" + latitude);
                    // The first page is requested only from this listener, so a null location
                    // leaves the loading overlay up.
                    loadToys();
                } else {
                    //定位失败,显示定位失误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    // The list still loads, around the place saved last (a fix or a pick).
                    loadToys();
                }
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_toy, null);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("淘绘本");
        loadingLayout = (FrameLayout) rootView.findViewById(R.id.fl_loading);
        // The overlay stays up until the first response, success or error, hides it.
        AppContext.setViewVisible(loadingLayout, true);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_data);
        detailText = (TextView) rootView.findViewById(R.id.tv_detail);
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
        noDataLayout.setVisibility(View.GONE);
        refreshText.setVisibility(View.GONE);
        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        locationText = (TextView) rootView.findViewById(R.id.tv_toy_location);
        locationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_toy_location);
        fabButton = (ImageView) rootView.findViewById(R.id.flab);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.color_k12_pink);

        locationText.setText(ToySession.getToyLocationTitle());
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppContext.getContext(), GetLocationActivity.class);
                intent.putExtra("lng_lng", ToySession.getToyLng());
                intent.putExtra("lat_lat", ToySession.getToyLat());
                // Request code 0 is the only code onActivityResult handles; the picker opens at
                // the stored coordinates.
                BookFragment.this.startActivityForResult(intent, 0);
            }
        });

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppContext.getContext(), ToyAndBookuploadActivity.class);
                // The upload screen uses request code 1, which onActivityResult ignores, so
                // returning from it leaves the list unchanged.
                startActivityForResult(intent, 1);
            }
        });

        // RecyclerView加载监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recycler, int dx, int dy) {
                super.onScrolled(recycler, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
                int count = layoutManager.getItemCount();
                int index = layoutManager.findLastVisibleItemPosition();
                // 加载更多
                if (!loadingMore && (count < index + 3) && !noMoreData) {
                    loadToys();
                    // The flag is set after starting the request because the callback runs later;
                    // the notify then shows the footer row.
                    loadingMore = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // 刷新加载监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A page still in flight is dropped, and the list is cleared before the request so
                // that the start offset restarts at 0; the adapter is told. The flags are reset so
                // paging can resume after an earlier end.
                OkGo.getInstance().cancelTag(BookFragment.this);
                toys.clear();
                noMoreData = false;
                loadingMore = true;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadToys();
            }
        });

        startLocation();

        return rootView;
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        //初始化定位
        locationClient = new AMapLocationClient(AppContext.getContext());
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        locationOption.setOnceLocation(true);
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
        locationOption.setOnceLocation(true);
    }

    /**
     * Start is the current list size, so with 40 rows loaded the request asks for rows 40 to 59.
     * The tag lets a refresh cancel this request with cancelTag.
     */
    private void loadToys() {
        OkGo.get(ToyConstants.ApiUrls.productListUrl)
                .headers("userID", ToySession.getToyUserId())
                .headers("token", ToySession.getToyToken())
                .params("start", "" + toys.size())
                .params("count", "20")
                .params("proType", "thb")
                .params("longitude",ToySession.getToyLng())
                .params("latitude",ToySession.getToyLat())
                .tag(this)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(final String s, Call call, Response response) {
                        LogUtils.d("toy---" + s);
                        try {
                            final ToyBean bean = JsonUtils.fromJson(s, ToyBean.class);
                            if (bean.flag.equals("success")) {
                                toys.addAll(bean.info);
                                // Paging ends when the loaded count equals allCount, e.g. with
                                // allCount 45 the pages bring 20, 40, then 45 and the last sets
                                // noMoreData.
                                if (toys.size() == bean.allCount) {
                                    noMoreData = true;
                                }
                                // The adapter is created on the first successful page; later pages
                                // only notify it.
                                if (adapter == null) {
                                    adapter = new ToyAdapter();
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // showList also brings the list back after an earlier empty or
                                // error panel.
                                if (toys.size() == 0) {
                                    showEmpty();
                                }else {
                                    showList();
                                }
                            } else {
                                ToastUtil.showToast("数据异常");
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                        // These run after success, a non-success flag or a parse failure alike, so
                        // the spinner and overlay never stay up after a reply.
                        loadingMore = false;
                        refreshLayout.setRefreshing(false);
                        AppContext.setViewVisible(loadingLayout, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("网络异常");
                        loadingMore = false;
                        refreshLayout.setRefreshing(false);
                        AppContext.setViewVisible(loadingLayout, false);
                        // The error panel replaces the list, and its retry button reloads from the
                        // current offset.
                        showError();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (data != null) {
                // A missing coordinate extra defaults to 1; the description becomes both the
                // stored title and the label.
                ToySession.saveToyLocation(data.getDoubleExtra(LNG_KEY, 1), data.getDoubleExtra(LAT_KEY, 1), data.getStringExtra(DES_KEY));
                locationText.setText(data.getStringExtra(DES_KEY));
                // Same reset as a pull-to-refresh, so the new place's results start at offset 0.
                toys.clear();
                noMoreData = false;
                loadingMore = true;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadToys();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's location client goes with it; a new view starts its own.
        locationClient.onDestroy();
    }

    private class ToyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view = null;
            // Type 1 is a listing row and type 2 the loading footer; getItemViewType returns only
            // these two, so the default branch is not reached.
            switch (viewType) {
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_toy_and_book, parent, false);
                    holder = new ItemHolder(view);
                    break;
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_toy, parent, false);
                    holder = new FooterHolder(view);
                    break;
                default:
                    holder = new ItemHolder(null);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ItemHolder) {
                final ItemHolder itemHolder = (ItemHolder) holder;
                //设置高斯背景
                Glide.with(AppContext.getContext()).load(toys.get(position).twjImage.get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Bitmap newBitmap = BlurUtil.blur(resource, 8);
                        itemHolder.bagIcon.setImageBitmap(newBitmap);
                    }
                });
                itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's position now: none while a cleared list awaits its next layout.
                        if (itemHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        Intent intent = new Intent(AppContext.getContext(), ToyAndBookDetailActivity.class);
                        intent.putExtra("toyID", toys.get(itemHolder.getAdapterPosition())._id);
                        intent.putExtra("toySelectType", "toyAndbook");
                        getActivity().startActivity(intent);
                    }
                });
                //加载中心图片
                Glide.with(AppContext.getContext()).load(toys.get(position).twjImage.get(0)).into(itemHolder.toyImage);
                itemHolder.nameText.setText(toys.get(position).twjTitle);
                itemHolder.salePriceText.setText("¥" + toys.get(position).salePrice);
                itemHolder.originalPriceText.setText("¥" + toys.get(position).origPrice);
                // The original price is drawn struck through beside the sale price.
                itemHolder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                itemHolder.collectText.setText("收藏:" + toys.get(position).collectCount);
                //加载头像
                Glide.with(AppContext.getContext()).load(toys.get(position).photo).into(itemHolder.avatarImage);
                itemHolder.addressText.setText(toys.get(position).address);
                itemHolder.nameSelfText.setText(toys.get(position).name);
            } else if (holder instanceof FooterHolder) {
            }
        }

        @Override
        public int getItemCount() {
            // While a page loads, the footer takes the slot after the last row, e.g. 20 rows give
            // 21 items.
            return loadingMore ? toys.size() + 1 : toys.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The footer sits at index toys.size(), just past the last listing.
            if (loadingMore && position == toys.size())
                return 2;
            return 1;
        }

        class ItemHolder extends RecyclerView.ViewHolder {

            private LinearLayout itemLayout;
            private ImageView bagIcon;
            private ImageView toyImage;
            private TextView nameSelfText;
            private TextView nameText;
            private TextView salePriceText;
            private TextView originalPriceText;
            private TextView collectText;
            private CircularImage avatarImage;
            private TextView addressText;
            private TextView buyButton;

            public ItemHolder(View itemView) {
                super(itemView);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_all);
                bagIcon = (ImageView) itemView.findViewById(R.id.iv_bag);
                toyImage = (ImageView) itemView.findViewById(R.id.toy_image);
                nameSelfText = (TextView) itemView.findViewById(R.id.tv_toy_nameself);
                nameText = (TextView) itemView.findViewById(R.id.tv_toy_name);
                salePriceText = (TextView) itemView.findViewById(R.id.tv_toy_maijia);
                originalPriceText = (TextView) itemView.findViewById(R.id.tv_toy_yuanjia);
                collectText = (TextView) itemView.findViewById(R.id.tv_toy_coll);
                avatarImage = (CircularImage) itemView.findViewById(R.id.cir_photo);
                addressText = (TextView) itemView.findViewById(R.id.tv_toy_location);
                buyButton = (TextView) itemView.findViewById(R.id.btn_buy);
            }
        }

        class FooterHolder extends RecyclerView.ViewHolder {

            public FooterHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * The whole refresh layout is hidden, so pull-to-refresh is not available from this panel; its
     * button opens the upload screen without a result code.
     */
    private void showEmpty() {
        refreshLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        detailText.setText("您所在的区域还没有人发布过淘绘本哦~");
        refreshText.setText("去发布");
        refreshText.setVisibility(View.VISIBLE);
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppContext.getContext(), ToyAndBookuploadActivity.class);
                startActivity(intent);
            }
        });
    }

    private void showError() {
        refreshLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        detailText.setText("您的网络不畅哦，刷新一下试试看~");
        refreshText.setText("去刷新");
        refreshText.setVisibility(View.VISIBLE);
        // Retry shows the overlay again and reloads; on success, showList swaps the list back in.
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppContext.setViewVisible(loadingLayout, true);
                loadToys();
            }
        });
    }

    /**
     * Shows the list and hides the empty or error panel.
     */
    private void showList(){
        refreshLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }
}
