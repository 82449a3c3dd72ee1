/*
 * Shows a paged list of schools for one of four list kinds, chosen by the "type" extra, after a
 * single high-accuracy location fix. initData picks the endpoint URL, the title and the
 * controlType from that type, records the type in NearKinderSession and starts AMap location. The
 * location callback stores latitude and longitude and then calls setupRecycler. setupRecycler
 * wires pull-to-refresh and load-more to loadPage, which keeps offset and pageCount and calls
 * requestPage for 20 rows at a time. Replies fill LocationAdapter, and on a refresh the adapter is
 * cleared first; onDestroy stops location and resets the session type to empty.
 */
package com.syretec.huadou.activity.nearkinder;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.syretec.huadou.R;
import com.syretec.huadou.adapter.LocationAdapter;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.NearKinderSession;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.LocationBean;
import com.syretec.huadou.view.RefreshRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class KIndNearKinderCommentActivity extends BaseActivity {
    private RefreshRecyclerView recyclerView;
    public LocationAdapter adapter;
    private String extraText;
    private String type;
    public LocationBean location;
    private String url;
    private TextView titleText;
    private TextView locationText;

    /**
     * Both coordinates start at 0, which initData reads as "no fix yet"; they are sent as request
     * parameters, so a real fix must land here before the first requestPage.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * pageCount counts load-more pages requested since the last refresh; offset is the start index
     * of the latest page and moves in steps of 20.
     */
    private int pageCount = 0;
    private int offset = 0;
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;

    private ImageView backButton;
    private String controlType;

    @Override
    protected void initView() {
        // initData calls equals on this value, so the launching Intent must supply the "type"
        // extra.
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_near_kinder_comment);
    }

    @Override@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#fff7c317"));
        recyclerView = (RefreshRecyclerView) findViewById(R.id.recycler_view);
        titleText = (TextView) findViewById(R.id.tv_title);
        // Each known type sets the endpoint and title; any type matching no branch only sets
        // controlType to an empty string.
        if (type.equals("collection")) {
            url = ApiConfig.SPROUT_BASE_URL + "/2/s/lbs/schools/favourite";
            titleText.setText("我的收藏");
            controlType = "favouriteSchool";
        } else if (type.equals("browsing")){
            url = ApiConfig.SPROUT_BASE_URL + "/2/s/lbs/schools/recent";
            titleText.setText("我的浏览");
            controlType = "recentSchool";
        } else if (type.equals("upload")) {
            url = ApiConfig.SPROUT_BASE_URL + "/2/s/lbs/myschools";
            titleText.setText("上传记录");
        }else if (type.equals("enroll")) {
            controlType = "enroll";
            url = ApiConfig.SPROUT_BASE_URL+"/2/s/lbs/mom/getMyEnroll";
            titleText.setText("我的预约");
        } else controlType = "";

        // Marks which list is open for code reading NearKinderSession; onDestroy sets it back to
        // an empty string.
        NearKinderSession.setActiveType(type);
        locationText = (TextView) findViewById(R.id.tv_location_title);

        Button btn = (Button) findViewById(R.id.btn_change_location);

        backButton = (ImageView) findViewById(R.id.iv_return);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        // The change-location button is hidden, so the list always uses the device's own fix.
        btn.setVisibility(View.GONE);

        // On a fresh start both coordinates are still 0 here, so the list is built from the
        // location callback rather than directly.
        if (latitude == 0 && longitude == 0) {
            initLocation();
        } else setupRecycler();

    }

    private void initLocation() {
        //初始化定位
        locationClient = new AMapLocationClient(AppContext.getContext());
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        // One-shot mode makes the client deliver a single result, which is the one the listener
        // acts on.
        locationOption.setOnceLocation(true);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
        locationOption.setOnceLocation(true);
    }


    /**
     * 定位结果回调。
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null result is ignored and nothing else happens.
            if (amapLocation != null) {
                // Only a successful fix stores coordinates, shows the address description and
                // builds the list; on failure the error is only logged and setupRecycler is not
                // called.
                if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    //定位成功
                    longitude = amapLocation.getLongitude();
                    latitude = amapLocation.getLatitude();
                    String description = amapLocation.getDescription();
                    locationText.setText(description);
                    setupRecycler();
                    // Location stops once the coordinates have been captured, since the list needs
                    // only this one fix.
                    locationClient.stopLocation();
                    Log.e("Amap==经度：纬度", "locationType:" + longitude + ",latitude:" + latitude);
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationClient.stopLocation();
        NearKinderSession.setActiveType("");
    }

    /**
     * Creates a fresh adapter and binds both pull actions to loadPage: true for a refresh from the
     * start, false for the next page.
     */
    public void setupRecycler() {
        adapter = new LocationAdapter(this);
        recyclerView.setSwipeRefreshColors(0xff7fbe26,0xffe44f98,0xff2fac21);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction() {
                loadPage(true);
            }
        });
        recyclerView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction() {
                loadPage(false);
            }
        });
        // Posted so that the spinner is shown once the view is attached; the first page then loads
        // as a refresh.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.showSwipeRefresh();
                loadPage(true);
            }
        });
    }

    /**
     * Worked example: with LocationAdapter.total = 65, count = 65 / 20 = 3. A refresh resets
     * offset and pageCount to 0 and requests start 0. Load-more calls then request starts 20, 40
     * and 60, with pageCount rising to 1, 2 and 3. A fourth call sees 3 >= 3 and shows "no more"
     * without a request.
     */
    public void loadPage(boolean isRefresh) {
            if (isRefresh) {
                offset = 0;
                pageCount = 0;
                requestPage(offset, isRefresh);
            } else {
                // 每页 20 条
                int count = LocationAdapter.total / 20;
                Log.e("count", "" + count);
                if (pageCount >= count) {
                    recyclerView.showNoMore();
                } else {
                    offset += 20;
                    requestPage(offset, isRefresh);
                    // pageCount rises only after the request is sent, so the check above compares
                    // against pages already asked for.
                    pageCount++;
                }
            }

    }

    /**
     * Sends longitude and latitude as strings, with start and count fixed at 20.
     * With FIRST_CACHE_THEN_REQUEST a cached body goes to onCacheSuccess, which is not overridden
     * here, so onSuccess runs once per request, with the network reply.
     */
    private void requestPage(final int offset, final boolean isRefresh) {
        try {
            OkGo.<String>get(url).headers("token", NearKinderSession.getToken()).headers("userID", NearKinderSession.getUserId()).tag(this).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                    .params("longitude", longitude + "")
                    .params("latitude", latitude + "")
                    .params("start", offset + "")
                    .params("count", "20")
                    .params("controlType",controlType).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    handleResponse(s, call, response);
                }

                public void handleResponse(String s, Call call, Response response) {
                    LogUtils.d(type + "-----" + s);
                    try {
                        // Only HTTP 200 bodies are parsed. On a refresh the old rows are cleared
                        // only now, when the new reply has arrived.
                        if (response.code() == 200) {
                            if (isRefresh) {
                                adapter.clear();
                            }
                            location = JsonUtils.fromJson(s, LocationBean.class);
                            // A missing or empty subjects list is treated as the end of the data:
                            // it shows "no more" and stops the spinner.
                            if (location.subjects != null && !location.subjects.isEmpty()) {
                                adapter.addAll(location.subjects);
                                recyclerView.dismissSwipeRefresh();
                            } else{
                                recyclerView.showNoMore();
                                recyclerView.dismissSwipeRefresh();
                            }
                        } else {
                            // A non-200 reply ends paging and stops the spinner, with a
                            // network-failure toast.
                            recyclerView.showNoMore();
                            recyclerView.dismissSwipeRefresh();
                            ToastUtil.showToast("亲,网络请求失败了哦~");
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // A failed request has the same effect on the list as a non-200 reply.
                    recyclerView.showNoMore();
                    recyclerView.dismissSwipeRefresh();
                    ToastUtil.showToast("亲,网络请求失败了哦~");
                }
            });
        } catch (Exception e) {
            // This catch covers exceptions thrown while building or sending the request, not
            // errors inside the callback.
            ToastUtil.showToast("未知错误,请重试");
        }
    }
}
