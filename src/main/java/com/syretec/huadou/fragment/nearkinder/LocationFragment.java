/*
 * Lists schools near a location in a pull-to-refresh list, with a looping ad banner as its header.
 * onCreateView asks for location and storage permissions and starts the ad request at the same
 * time. When the permission flow finishes, it either requests a one-shot AMap fix or, if
 * coordinates are already set, builds the list. A fix, or a place picked in GetLocationActivity,
 * sets latitude and longitude, and every school request sends them, paging 20 schools at a time by
 * offset. The ad reply and the school replies can arrive in either order, so both paths try to
 * attach the banner header.
 */
package com.syretec.huadou.fragment.nearkinder;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.GetLocationActivity;
import com.syretec.huadou.activity.nearkinder.KindAdDetailsActivity;
import com.syretec.huadou.adapter.LocationAdapter;
import com.syretec.huadou.holder.LocationHandler;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.GlideImageLoader;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.NearKinderSession;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.ADBean;
import com.syretec.huadou.bean.LocationBean;
import com.syretec.huadou.view.RefreshRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import okhttp3.Call;
import okhttp3.Response;

public class LocationFragment extends Fragment {
    private RefreshRecyclerView recyclerView;
    private LocationAdapter schoolAdapter;
    /**
     * 页数
     */
    private int schoolPage = 0;
    /**
     * The start index sent as "start". It moves in steps of 20 in lockstep with schoolPage, and
     * refreshSchools(true) resets both to 0.
     */
    private int schoolOffset = 0;
    /**
     * 0 for both coordinates means no location yet; onFinish uses this to choose between
     * requesting a fix and listing schools.
     */
    private double latitude = 0;
    private double longitude = 0;
    private RelativeLayout changeLocationButton;
    private TextView titleText;
    private String description;
    /**
     * These keys read GetLocationActivity's result in onActivityResult, while the request itself
     * sends the coordinates as "lat_lat" and "lng_lng".
     */
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_DES = "des";
    private String province;
    private String city;
    private String district;
    public ViewPager viewPager;
    private ImageView backButton;
    private LinearLayout pointsContainer;
    private ADBean adData;
    /**
     * The last parsed school reply. It stays null until the first success; while null, load-more
     * does nothing and onActivityResult builds the list from scratch.
     */
    private LocationBean locationBean;
    public AMapLocationClient locationClient = null;
    /**
     * On a successful fix, stores the coordinates and region names, saves the coordinates in
     * NearKinderSession, shows the description as the title and builds the list. A failed fix only
     * logs, leaving the coordinates at 0 and the list unbuilt; a null location is ignored.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (null != aMapLocation) {
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    longitude = aMapLocation.getLongitude();
                    latitude = aMapLocation.getLatitude();
                    province = aMapLocation.getProvince();
                    city = aMapLocation.getCity();
                    district = aMapLocation.getDistrict();
                    NearKinderSession.setLocation(longitude, latitude);
                    String des = aMapLocation.getDescription();
                    titleText.setText(des);
                    setupSchoolList();
                    //停止定位
                    locationClient.stopLocation();
                    Log.e("Amap==经度：纬度", "locationType:" + longitude + ",latitude:" + latitude);
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };
    public AMapLocationClientOption locationOption = null;
    /**
     * The handler is built with this fragment and receives the banner's pause, resume, next and
     * position messages.
     */
    public LocationHandler handler = new LocationHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, null);
        recyclerView = (RefreshRecyclerView) view.findViewById(R.id.recycler_view);
        changeLocationButton = (RelativeLayout) view.findViewById(R.id.btn_change_location);
        titleText = (TextView) view.findViewById(R.id.tv_location_title);
        backButton = (ImageView) view.findViewById(R.id.iv_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        changeLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.getContext(), GetLocationActivity.class);
                intent.putExtra("lat_lat", latitude);
                intent.putExtra("lng_lng", longitude);
                // Request code 0 matches the check in onActivityResult; the current coordinates go
                // along as extras.
                startActivityForResult(intent, 0);
            }
        });
        // Both requests start together, so the ad reply may come before or after the school list
        // exists; showAdBanner and requestSchools each handle one of those orders.
        requestPermissions();
        loadAds();
        return view;
    }

    private void requestPermissions() {
        List<PermissionItem> permissonItems = new ArrayList<PermissionItem>();
        permissonItems.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, "位置信息", R.drawable.permission_ic_location));
        permissonItems.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "内存", R.drawable.permission_ic_location));

        HiPermission.create(getActivity())
                .permissions(permissonItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {
                        // If the coordinates are still 0, a fix is requested and its listener
                        // builds the list. Otherwise a picked place already arrived, so the list
                        // is built directly. onClose, onDeny and onGuarantee load nothing.
                        if (latitude == 0 && longitude == 0) {
                            startLocating();
                        } else {
                            setupSchoolList();
                        }
                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

    private void startLocating() {
        // A new client is created on each call; the listener stops it after the first successful
        // fix.
        locationClient = new AMapLocationClient(AppContext.getContext());
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        locationOption = new AMapLocationClientOption();
        //设置只定位一次
        locationOption.setOnceLocation(true);
        //设置定位高精度
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
        locationOption.setOnceLocation(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // locationClient stays null when startLocating never ran, so the call is wrapped to
            // ignore that exception.
            locationClient.stopLocation();
        } catch (Exception e) {

        }
    }

    private void setupSchoolList() {
        // Each call builds a fresh adapter, dropping any header set on an earlier one;
        // requestSchools re-attaches the banner when it finds the header missing.
        schoolAdapter = new LocationAdapter(AppContext.getContext());
        recyclerView.setSwipeRefreshColors(0xFF7FBE26, 0xFFE44F98, 0xFF2FAC21);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.getContext()));
        recyclerView.setAdapter(schoolAdapter);
        recyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction() {
                refreshSchools(true);
            }
        });
        recyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction() {
                refreshSchools(false);
            }
        });
        // Posted so the spinner and first load run after the current UI-thread work, once the
        // adapter and actions are attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.showSwipeRefresh();
                refreshSchools(true);
            }
        });
    }

    public void refreshSchools(boolean refresh) {
        if (refresh) {
            schoolOffset = 0;
            schoolPage = 0;
            requestSchools(schoolOffset, refresh);
        } else {
            try {
                // pageCount uses integer division. With total=45, pageCount is 2: after a refresh
                // (page 0), load-more requests offset 20 (page 1), then offset 40 (page 2), and
                // the next call shows no more. Before any reply, locationBean is null, so the
                // dereference throws and the catch drops the call.
                int pageCount = locationBean.total / 20;
                Log.e("count", pageCount + "");
                //判断
                if (schoolPage >= pageCount) {
                    //等于页数,停止加载。
                    recyclerView.showNoMore();
                } else {
                    schoolOffset += 20;
                    requestSchools(schoolOffset, refresh);
                    schoolPage++;
                }
            } catch (Exception e) {

            }
        }
    }

    private void requestSchools(int pageOffset, final boolean refresh) {
        OkGo.get(ApiConfig.SPROUT_BASE_URL + "/2/lbs/schools")
                .headers("Authorization", NearKinderSession.getBasicAuth())
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("longitude", longitude + "")
                .params("latitude", latitude + "")
                .params("start", pageOffset + "")
                .params("count", "20")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("schools-----"+s);
                        try {
                            // Only an HTTP 200 reply is parsed. A refresh clears the adapter
                            // first, so pull-to-refresh replaces the list rather than appending.
                            // An empty or missing subjects list ends paging through showNoMore.
                            if (response.code() == 200) {
                                if (refresh) {
                                    schoolAdapter.clear();
                                }
                                locationBean = JsonUtils.fromJson(s, LocationBean.class);
                                if (locationBean.subjects == null || locationBean.subjects.isEmpty()) {
                                    recyclerView.showNoMore();
                                    recyclerView.dismissSwipeRefresh();
                                } else {
                                    schoolAdapter.addAll(locationBean.subjects);
                                    recyclerView.dismissSwipeRefresh();
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("error");
                        }
                        // Runs after every reply, even a non-200 one. If the ads arrived before
                        // this adapter existed, their header was set on a replaced adapter or
                        // never set, so the banner is attached here. When adData is still null,
                        // loadAds attaches the banner itself once it returns.
                        if (schoolAdapter.getHeader() == null && adData != null) {
                            if (adData.flag.equals("success") && adData.info != null) {
                                if (adData.info.size() > 0) {
                                    showAdBanner();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // On a network error, the list shows no more items, the spinner stops, and
                        // a toast reports it.
                        recyclerView.showNoMore();
                        recyclerView.dismissSwipeRefresh();
                        ToastUtil.showToast("网络异常");
                    }
                });
    }

    private void loadAds() {
        // Province, city and district are sent as they stand when onCreateView calls this; only a
        // location fix fills them, and a fix comes later.
        OkGo.get(ApiConfig.SPROUT_BASE_URL + "/advertise/getSlideList")
                .headers("Authorization", NearKinderSession.getBasicAuth())
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("smallAppType", "zsb")
                .params("provinces",province)
                .params("city",city)
                .params("area",district)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("ad---"+s);
                        try {
                            adData = JsonUtils.fromJson(s, ADBean.class);
                            // The banner is shown only with a success flag and a non-empty info
                            // list. That keeps the modulo by info.size() in the pager and the
                            // indicators from dividing by zero.
                            if (adData != null && adData.flag.equals("success")
                                    && adData.info != null && adData.info.size() > 0) {
                                showAdBanner();
                            } else {
                                ToastUtil.showToast("请求失败");
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                    }
                });
    }

    /**
     * Builds the header view: one indicator dot per ad, the pager with its adapter and listener,
     * and the auto-scroll cycle. It then sets that view as the list header, creating an adapter if
     * the list is not built yet.
     */
    private void showAdBanner() {
        View topView = AppContext.inflateView(R.layout.item_vp);
        viewPager = (ViewPager) topView.findViewById(R.id.vp);
        pointsContainer = (LinearLayout) topView.findViewById(R.id.ll_points);
        buildPageIndicators(adData.info.size());
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The raw, unbounded position is sent as arg1 of MSG_SET_POSITION. The indicator
                // index is that position modulo the number of ads.
                handler.sendMessage(Message.obtain(handler, LocationHandler.MSG_SET_POSITION, position, 0));
                for (int i = 0; i < pointsContainer.getChildCount(); i++) {
                    // For example, with 3 ads and position 7, 7 % 3 = 1, so the second dot is
                    // highlighted and the others are dimmed.
                    if (i == position % adData.info.size()) {
                        pointsContainer.getChildAt(i).setBackgroundResource(R.drawable.point_white);
                    } else {
                        pointsContainer.getChildAt(i).setBackgroundResource(R.drawable.point_white_transparent);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // Dragging sends MSG_PAUSE and returning to idle sends MSG_SCROLL_NEXT after
                        // 2000 ms. MSG_RESUME, sent 2000 ms after setup, starts the cycle.
                        handler.sendEmptyMessage(LocationHandler.MSG_PAUSE);
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        handler.sendEmptyMessageDelayed(LocationHandler.MSG_SCROLL_NEXT, 2000);
                        break;
                }
            }
        });

        // This delayed message is queued again every time showAdBanner runs, for example once from
        // loadAds and once from requestSchools.
        handler.sendEmptyMessageDelayed(LocationHandler.MSG_RESUME, 2000);
        // When the ads arrive first, this adapter exists only to hold the header. setupSchoolList
        // later replaces it, which is why requestSchools checks for a missing header.
        if (schoolAdapter == null) {
            schoolAdapter = new LocationAdapter(AppContext.getContext());
        }
        schoolAdapter.setHeader(topView);
    }

    class ImagePagerAdapter extends PagerAdapter {

        private ImageView adImage;

        public ImagePagerAdapter() {
        }

        @Override
        public int getCount() {
            // The near-endless count lets the pager keep scrolling forward; instantiateItem maps
            // each position back into the ad list with a modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // For example, with 4 ads, position 10 maps to index 2. realPosition is captured by
            // the click listener, so each page opens its own ad.
            final int realPosition = position % adData.info.size();
            View banner = AppContext.inflateView(R.layout.item_iv);
            adImage = (ImageView) banner.findViewById(R.id.iv);
            // Image load errors are ignored; the page is still added and still clickable.
            try {
                GlideImageLoader.loadImage(adData.info.get(realPosition).imageUrl, adImage);
            } catch (Exception e) {

            }
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only ads whose targetType is "app" open the details screen with their
                    // imageArr; other target types do nothing on click.
                    if (adData.info.get(realPosition).targetType.equals("app")) {
                        Intent intent = new Intent(AppContext.getContext(), KindAdDetailsActivity.class);
                        intent.putExtra("imgs", adData.info.get(realPosition).imageArr);
                        startActivity(intent);
                    }
                }
            });
            // The page view is both added and returned as the key, so isViewFromObject's identity
            // check matches it and destroyItem can remove it.
            container.addView(banner);
            return banner;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void buildPageIndicators(int count) {
        // Clears old dots so a repeated banner setup does not stack them. Each dot is a 6dp square
        // with a 6dp left margin, and the first is highlighted to match page 0.
        pointsContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            View view = new View(AppContext.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppContext.dpToPx(6), AppContext.dpToPx(6));
            params.setMargins(AppContext.dpToPx(6), 0, 0, 0);
            view.setLayoutParams(params);
            if (i == 0) {
                view.setBackgroundResource(R.drawable.point_white);
            } else {
                view.setBackgroundResource(R.drawable.point_white_transparent);
            }
            pointsContainer.addView(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code or no data are ignored. Missing coordinate extras
        // default to 1, not 0, so onFinish will not treat them as "no location".
        if (requestCode == 0 && data != null) {
            latitude = data.getDoubleExtra(KEY_LAT, 1);
            longitude = data.getDoubleExtra(KEY_LNG, 1);
            description = data.getStringExtra(KEY_DES);
            titleText.setText(description);
            // With no list reply yet (no fix came), the list is set up for the picked place.
            if (locationBean == null) {
                setupSchoolList();
            } else {
                // The list already has a reply, so it reloads from offset 0 with the new
                // coordinates.
                refreshSchools(true);
            }
        }
    }
}
