/*
 * Shows a paged list of toys for sale near a place: the view starts a one-shot AMap fix, saves the
 * result in ToySession (or keeps the place saved last if the fix fails), and then loadToys fetches
 * pages of twenty from the server using the saved coordinates. The current list length is the
 * paging offset. Scrolling near the end appends the next page, while pull-to-refresh and a newly
 * picked place clear the list first so the next request starts from zero. The flags loadingMore
 * and allLoaded are shared by the scroll listener, the refresh paths and the request callbacks,
 * and loadingMore also makes the adapter add a footer row. Each reply ends in the list, an empty
 * state that offers publishing, or, on a network failure, an error state with a retry button.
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
import com.syretec.huadou.bean.ToyBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.BlurUtil;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.ToySession;
import com.syretec.huadou.view.CircularImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description:淘玩具
 */

public class ToyFragment extends Fragment {
    View rootView;
    /*
    列表
     */
    private RecyclerView recyclerView;
    /**
     * Created in the first successful reply rather than in onCreateView, so it stays null until
     * data has arrived once.
     */
    private ToyAdapter adapter;

    /**
     * Items loaded so far; its size is sent as the start offset of the next page, e.g. after two
     * full pages it holds 40 and the next request asks for start=40.
     */
    private ArrayList<ToyBean.Info> toyList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout loadingLayout;
    private LinearLayout noDataLayout;
    private TextView detailText;
    private TextView refreshText;
    /**
     * True while a page request is in flight; it blocks further scroll-triggered loads and makes
     * the adapter report one extra footer row.
     */
    private boolean loadingMore = false;
    /**
     * Set once the list size equals the server's allCount; it stops scroll-triggered loads until a
     * refresh or a new place resets it.
     */
    private boolean allLoaded = false;
    private TextView locationText;
    private RelativeLayout locationLayout;
    /**
     * Coordinates of the latest successful fix; requests read their coordinates from ToySession,
     * not from these fields.
     */
    private double longitude = 0d;
    private double latitude = 0d;
    private ImageView uploadButton;
    //请求位置的intent
    public static final String LAT_EXTRA = "lat";
    public static final String LNG_EXTRA = "lng";
    public static final String DES_EXTRA = "des";
    //请求高德地图位置参数
    private AMapLocationClientOption locationOption;
    /**
     * Created anew in each onCreateView by startLocation and destroyed in onDestroyView.
     */
    public AMapLocationClient locationClient = null;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_toy, null);
        TextView titleText = (TextView) rootView.findViewById(R.id.tv_title);
        titleText.setText("淘玩具");
        loadingLayout = (FrameLayout) rootView.findViewById(R.id.fl_loading);
        // The full-screen loading overlay stays up until the first reply or error hides it.
        AppContext.setViewVisible(loadingLayout, true);

        //空布局赋值
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_data);
        detailText = (TextView) rootView.findViewById(R.id.tv_detail);
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
        // The empty and error states start hidden; showEmptyState and showErrorState reveal them
        // and set their texts.
        noDataLayout.setVisibility(View.GONE);
        refreshText.setVisibility(View.GONE);
        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        /*
        列表设置
         */
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        //位置相关
        locationText = (TextView) rootView.findViewById(R.id.tv_toy_location);
        locationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_toy_location);
        //悬浮按钮
        uploadButton = (ImageView) rootView.findViewById(R.id.flab);
        //下拉刷新设置
        swipeRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_k12_pink);
        // The title starts from the place saved last, before any new fix arrives.
        locationText.setText(ToySession.getToyLocationTitle());
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //去获取位置
                Intent i = new Intent(AppContext.getContext(), GetLocationActivity.class);
                // The picker receives the saved coordinates under the keys lng_lng and lat_lat;
                // its reply comes back under request code 0.
                i.putExtra("lng" + "_" + "lng", ToySession.getToyLng());
                i.putExtra("lat" + "_" + "lat", ToySession.getToyLat());
                startActivityForResult(i, 0);
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //去发布
                Intent i = new Intent(AppContext.getContext(), ToyAndBookuploadActivity.class);
                // Request code 1; onActivityResult acts only on code 0, so coming back from
                // publishing leaves the list as it is.
                startActivityForResult(i, 1);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.
                        getLayoutManager();
                // The count includes the footer only while loadingMore is true, and the check
                // below runs only when it is false.
                int itemCount = layoutManager.getItemCount();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                // Loads the next page once the last visible row is within two rows of the end:
                // with 20 items, last visible position 18 gives 20 < 21 and triggers, while 17
                // gives 20 < 20 and does not.
                if (!loadingMore && itemCount < (lastPosition + 3) && !allLoaded) {
                    loadToys();
                    // Setting the flag right after starting the request keeps further scroll
                    // events from starting a second page, and the notify below makes the footer
                    // row appear.
                    loadingMore = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        //设置下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A page still in flight is dropped. Clearing the list first makes the next
                // request send start=0, so a refresh replaces the data instead of appending to it.
                OkGo.getInstance().cancelTag(ToyFragment.this);
                toyList.clear();
                allLoaded = false;
                // With the list empty and the flag set, the adapter shows only the footer until
                // the replacing page arrives.
                loadingMore = true;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadToys();
            }
        });
        // The first page is not requested here; the location callback requests it once the fix
        // succeeds or fails.
        startLocation();
        return rootView;
    }
    /*
    定位相关
     */
    private void startLocation(){
        //初始化定位
        locationClient = new AMapLocationClient(AppContext.getContext());
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //单次定位，高精度模式
        locationOption.setOnceLocation(true);
        // A single high-accuracy fix; the listener below receives it, saves it and requests the
        // first page.
        locationOption.setLocationMode( AMapLocationClientOption.AMapLocationMode.Hight_Accuracy );
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
        locationOption.setOnceLocation(true);
    }

    /**
     * Both branches call loadToys, so the first page loads whether or not the fix succeeds; only a
     * success overwrites the saved place.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {

                //errCode等于0代表定位成功，其他的为定位失败
                if(location.getErrorCode() == 0){
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    String locationDetail = location.getDescription();
                    // Saved before loadToys because the request reads its coordinates from
                    // ToySession, not from the fields above.
                    ToySession.saveToyLocation(longitude,latitude,locationDetail);
                    locationClient.stopLocation();
                    loadToys();
                }else {
                    //定位失败
                    Log.e("AmapError","location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                    // The list still loads, around the place saved last (a fix or a pick).
                    loadToys();
                }
            }
        }
    };
    /*
    获取服务器数据，加载列表
     */
    private void loadToys() {
        // Requests one page of twenty items of proType twj near the saved coordinates, starting at
        // the current list size; the tag lets a refresh cancel it.
        OkGo.get(ToyConstants.ApiUrls.productListUrl)
                .headers("userID", ToySession.getToyUserId())
                .headers("token", ToySession.getToyToken())
                .params("start", "" + toyList.size())
                .params("count", "20")
                .params("proType", "twj")
                .params("longitude", ToySession.getToyLng())
                .params("latitude", ToySession.getToyLat())
                .tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                LogUtils.d("toy" + "---" + result);
                try {
                    ToyBean toyBean = JsonUtils.fromJson(result, ToyBean.class);
                    // Only a reply whose flag is success changes the list; any other flag, or a
                    // reply that fails to parse, only shows a toast.
                    if (toyBean.flag.equals("success")) {
                        toyList.addAll(toyBean.info);
                        // Paging stops once the list holds exactly allCount items: with allCount
                        // 45, the third page takes the size from 40 to 45 and sets allLoaded.
                        if (toyList.size() == toyBean.allCount) allLoaded = true;
                        // The adapter is attached only on the first success; later pages are shown
                        // by notifying it.
                        if (adapter == null) {
                            adapter = new ToyAdapter();
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // An empty result after a refresh or a new place switches to the publish
                        // prompt instead of an empty list.
                        if(toyList.size() == 0){
                            showEmptyState();
                        }else {
                            showToyList();
                        }
                    } else {
                        ToastUtil.showToast("数据异常");
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("数据异常");
                }
                // Reached after success, a non-success flag or a parse error alike, so the flag,
                // the refresh spinner and the overlay are reset in each case.
                loadingMore = false;
                swipeRefreshLayout.setRefreshing(false);
                AppContext.setViewVisible(loadingLayout, false);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToast("网络异常");
                loadingMore = false;
                swipeRefreshLayout.setRefreshing(false);
                AppContext.setViewVisible(loadingLayout, false);
                // Any network failure swaps the list for the error state, including a failed later
                // page.
                showErrorState();
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is the place picker; the new place is saved, shown as the title, and the list
        // reloads from offset 0 as a pull-to-refresh does.
        if (requestCode == 0 && data != null) {//地址获取回调
            ToySession.saveToyLocation(
                    data.getDoubleExtra(LNG_EXTRA, 1), data.getDoubleExtra(LAT_EXTRA, 1),
                    data.getStringExtra(DES_EXTRA));
            locationText.setText(data.getStringExtra(DES_EXTRA));
            toyList.clear();
            allLoaded = false;
            loadingMore = true;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loadToys();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's location client goes with it; a new view starts its own.
        locationClient.onDestroy();
    }
    //显示有数据的玩具列表
    private void showToyList() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    //显示空状态
    private void showEmptyState() {
        // Hides the whole list area, so the button below is the only action left on screen.
        swipeRefreshLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        detailText.setText("您所在的区域还没有人发布过淘玩具哦~");
        refreshText.setText("去发布");
        refreshText.setVisibility(View.VISIBLE);
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so no result comes back to this fragment from
                // here.
                Intent i = new Intent(AppContext.getContext(),ToyAndBookuploadActivity.class);
                startActivity(i);
            }
        });
    }
    //显示失败状态
    private void showErrorState() {
        // The list is not cleared here, so a retry asks again for the same offset.
        swipeRefreshLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        detailText.setText("您的网络不畅哦，刷新一下试试看~");
        refreshText.setText("去刷新");
        refreshText.setVisibility(View.VISIBLE);
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brings back the overlay, which the reply or error of the new request hides
                // again.
                AppContext.setViewVisible(loadingLayout, true);
                loadToys();
            }
        });
    }
    /**
     * Binds each toyList item as view type 1 and, while loadingMore is true, one footer row of
     * type 2 after the last item.
     */
    private class ToyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                // The footer row shown while a page loads; onBindViewHolder binds nothing into it.
                case 2:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_toy, parent, false);
                    holder = new FooterViewHolder(view);
                    break;
                case 1:
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_toy_and_book, parent, false);
                    holder = new ItemViewHolder(itemView);
                    break;
                default:
                    holder = new ItemViewHolder(null);
                    break;
            }
            return holder;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ItemViewHolder) {
                final ItemViewHolder item = (ItemViewHolder) holder;
                // Only the first image of each item is used, and it is assumed to exist. The
                // bitmap is blurred with radius 8 for the card background, while the call below loads
                // the same URL unblurred into toyImage.
                Glide.with(AppContext.getContext()).load(toyList.get(position).twjImage.get(0))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                Bitmap newBitmap = BlurUtil.blur(bitmap, 8);
                                item.backgroundImage.setImageBitmap(newBitmap);
                            }
                        });

                item.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's position now, not the one it was bound at: a row still shown
                        // after the list was cleared has none until the next layout.
                        if (item.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        Intent i = new Intent(AppContext.getContext(), ToyAndBookDetailActivity.class);
                        i.putExtra("toyID",toyList.get(item.getAdapterPosition())._id);
                        i.putExtra("toySelectType", "toyAndbook");
                        getActivity().startActivity(i);
                    }
                });
                // Shares the URL with the blurred background above, so one image serves both the
                // card and its backdrop.
                Glide.with(AppContext.getContext()).load(toyList.get(position).twjImage.get(0)).into(item.toyImage);
                item.name.setText(toyList.get(position).twjTitle);
                item.salePrice.setText("¥" + toyList.get(position).salePrice);
                item.originalPrice.setText("¥" + toyList.get(position).origPrice);
                // Strikes through the original price so it reads as the price before the sale
                // price.
                item.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                item.collectCount.setText("收藏:" + toyList.get(position).collectCount);
                Glide.with(AppContext.getContext()).load(toyList.get(position).photo).into(item.photo);
                item.location.setText(toyList.get(position).address);
                item.nameSelf.setText(toyList.get(position).name);
            } else if (holder instanceof FooterViewHolder) {
            }
        }
        @Override
        public int getItemCount() {
            // With 20 items and a load under way the count is 21, the last position being the
            // footer.
            return loadingMore ? toyList.size() + 1 : toyList.size();
        }
        @Override
        public int getItemViewType(int position) {
            // Only the position just past the last item is the footer, and only while loadingMore
            // is true; every other position is an item.
            return (loadingMore && position == toyList.size()) ? 2 : 1;
        }
        class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
        class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView backgroundImage;
            private LinearLayout container;
            private ImageView toyImage;
            private TextView name;
            private TextView salePrice;
            private TextView originalPrice;
            private TextView collectCount;
            private TextView buyButton;
            private CircularImage photo;
            private TextView location;
            private TextView nameSelf;
            public ItemViewHolder(View itemView) {
                super(itemView);
                container = (LinearLayout) itemView.findViewById(R.id.ll_all);
                this.backgroundImage = (ImageView) itemView.findViewById(R.id.iv_bag);
                toyImage = (ImageView) itemView.findViewById(R.id.toy_image);
                nameSelf = (TextView) itemView.findViewById(R.id.tv_toy_nameself);
                name = (TextView) itemView.findViewById(R.id.tv_toy_name);
                salePrice = (TextView) itemView.findViewById(R.id.tv_toy_maijia);
                originalPrice = (TextView) itemView.findViewById(R.id.tv_toy_yuanjia);
                collectCount = (TextView) itemView.findViewById(R.id.tv_toy_coll);
                photo = (CircularImage) itemView.findViewById(R.id.cir_photo);
                location = (TextView) itemView.findViewById(R.id.tv_toy_location);
                buyButton = (TextView) itemView.findViewById(R.id.btn_buy);
            }
        }
    }
}
