/*
 * Lets the user pick a place on a map and returns it to the caller. A one-shot device location fix
 * centres the map, and each time the camera settles after a user-driven move, a paged nearby POI
 * search fills a pull-up list. Tapping a list row, or coming back from the keyword search screen,
 * replaces the chosen point and address, and the send button returns them with RESULT_OK. Three
 * fields tie the callbacks together: searchPoint is the point both searched around and returned;
 * followCamera decides whether a camera move re-runs the search; pickedFromSearch makes a later
 * fix keep a searched point.
 */
package com.syretec.huadou.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.syretec.huadou.R;
import com.syretec.huadou.adapter.MapListAdapter;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.view.PulmListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetLocationActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, AMap.OnCameraChangeListener, AMap
        .OnMapScreenShotListener, LocationSource, PoiSearch.OnPoiSearchListener {

    /**
     * Result Intent keys for the chosen latitude, longitude and address description, read by
     * whoever started this screen for a result.
     */
    public static final String EXTRA_LAT = "lat";    // 纬度
    public static final String EXTRA_LNG = "lng";    // 经度
    public static final String EXTRA_DES = "des";    // 地址描述


    private Context context;
    private MapView mapView;
    private AMapLocationClient locationClient;    // 定位服务
    private AMapLocationClientOption locationOption;
    private OnLocationChangedListener locationListener;
    private AMap aMap;

    /**
     * Backs the list adapter. Each entry holds a PoiItem under itemData and a Boolean under
     * selected, and pages are appended until the camera settles somewhere new.
     */
    private List<Map<String, Object>> poiMaps;
    private String city, district;
    private String province;
    /**
     * The current chosen point. It is set by a location fix, a settled camera, a list tap or a
     * keyword search result, and is null until the first of these.
     */
    private LatLonPoint searchPoint;
    private ArrayList<PoiItem> pois;
    private MapListAdapter poiAdapter;
    /**
     * Zero-based page counter; searchPois asks for page pageNum + 1.
     */
    private int pageNum;

    private LatLng latLng;
    private PulmListView addressList;
    /**
     * When true, onCameraChangeFinish re-searches around the new centre. A list tap sets it false
     * so its own camera move keeps the current list, and any map touch sets it true again.
     */
    private boolean followCamera = true;
    private Button sendButton, cancelButton;
    private TextView searchView;
    private String address;

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_getlocation);
    }

    /**
     * Set once a keyword search result arrives; from then on, a location fix no longer overwrites
     * searchPoint or address.
     */
    private boolean pickedFromSearch = false;

    /**
     * initViews runs first because mapView is only assigned there, and mapView.onCreate must come
     * before getMap.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#000000"));

        initViews();

        mapView.onCreate(savedInstanceState);
        poiMaps = new ArrayList<>();
        // aMap is null on this first pass, so the map is configured here; onActivityResult runs
        // setupMap again later.
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMap();
        }
    }

    private void setupMap() {
        // Registering this activity as the location source makes the map call activate and
        // deactivate to start and stop positioning.
        aMap.setLocationSource(this);// 设置定位监听
        // 设置默认定位按钮是否显示，非必需设置。
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点

        aMap.setOnCameraChangeListener(this);

        // 触摸地图后，镜头移动结束时重新搜索周边
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent e) {
                // Any touch, whatever its action, re-enables the search on the next settled
                // camera, undoing the false set by a list tap.
                followCamera = true;
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
            }
        });
    }

    private void initViews() {
        /**
         * 初始化布局
         */
        mapView = (MapView) findViewById(R.id.mapaddress_map);
        addressList = (PulmListView) findViewById(R.id.addresslistview);
        searchView = (TextView) findViewById(R.id.tv_search);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        sendButton = (Button) findViewById(R.id.btn_send);

        // All three buttons route to onClick below, which tells them apart by view ID.
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        searchView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:// 发送
                // searchPoint is null until a location fix or a camera change has happened; send
                // and search do nothing before that.
                if (searchPoint == null) {
                    break;
                }
                // Latitude and longitude go back as doubles. The address, city and district are
                // whatever a fix, a list tap or a search result last set.
                Intent data = new Intent();
                data.putExtra(EXTRA_LAT, searchPoint.getLatitude());
                data.putExtra(EXTRA_LNG, searchPoint.getLongitude());
                data.putExtra(EXTRA_DES, address);
                data.putExtra("city", city);
                data.putExtra("qu", district);
                setResult(RESULT_OK, data);
                finish();
                break;

            case R.id.btn_cancel:
                finish();
                break;
            case R.id.tv_search:
                if (searchPoint == null) {
                    break;
                }
                // Request code 0 is the one onActivityResult checks; the search screen gets the
                // current city and the point to search near.
                Intent intent = new Intent(this, PoiKeywordSearchActivity.class);
                intent.putExtra("location_city", city);
                intent.putExtra("search_latitude", searchPoint.getLatitude());
                intent.putExtra("search_longitude", searchPoint.getLongitude());
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {//激活定位
        // The client is reused if it exists, but a new once-only option is built and applied on
        // every activation, so each activation asks for exactly one fix.
        locationListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
        }
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(this);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();

    }

    @Override
    public void deactivate() {
        // The client is stopped, destroyed and dropped, so the next activate builds a fresh one.
        // With locationListener null, onLocationChanged ignores late fixes.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Fixes are ignored after deactivate (no listener) or when null. On an error code, the
        // user gets a toast and the code and info are logged.
        if (locationListener != null && location != null) {
            if (location != null
                    && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {

                // After a keyword search result, the marker and camera use that point instead of
                // the fix; the fix still supplies city, province and district below.
                if (pickedFromSearch) {//从其他页面选择地址后回调过来
                    latLng = new LatLng(searchPoint.getLatitude(), searchPoint.getLongitude());
                } else {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    searchPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
                    address = location.getAddress();
                }
                showLocationMarker(latLng);

                city = location.getCity();
                province = location.getProvince();
                district = location.getDistrict();
            } else {
                String errText = "定位失败," + location.getErrorCode() + ": "
                        + location.getErrorInfo();
                Toast.makeText(this, "定位失败，请检查您的网络.", Toast.LENGTH_LONG)
                        .show();
                Log.e("AmapErr", errText);
            }
        }
    }

    private void showLocationMarker(LatLng latlng) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.draggable(false);// 设置Marker不可拖动
        // Position and period are set only for a device fix; for a searched point, the marker gets
        // neither.
        if (!pickedFromSearch) {
            markerOptions
                    .position(latlng);
            markerOptions.period(50);
        }
        aMap.addMarker(markerOptions);
        // Each call adds a new marker without removing earlier ones, then centres the view at zoom
        // level 15 in one camera move, so that one nearby search starts.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each activity lifecycle event forwarded to it; onPause, onDestroy and
        // onSaveInstanceState below do the same.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {

    }

    @Override
    public void onCameraChange(CameraPosition position) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Only a settled camera with followCamera true starts over. The page counter is reset, the
        // list emptied and the adapter dropped, so setupPoiList builds and binds a new one.
        if (followCamera) {
            searchPoint = new LatLonPoint(position.target.latitude, position.target.longitude);
            pageNum = 0;
            poiMaps.clear();
            poiAdapter = null;
            searchPois();
        }
    }

    private void searchPois() {
        String search = "";    // 除了坐标，其他条件都不做搜索
        String cityCode = "";
        PoiSearch.Query query = new PoiSearch.Query(search, "", cityCode);
        // Pages hold 15 results, and the bound is a 500-metre circle around searchPoint, so
        // searchPoint must be set before this runs.
        query.setPageSize(15);
        query.setPageNum(pageNum + 1);    // the search SDK counts pages from 1
        PoiSearch poiSearch = new PoiSearch(GetLocationActivity.this, query);
        poiSearch.setOnPoiSearchListener(GetLocationActivity.this);
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(searchPoint, 500, true);
        poiSearch.setBound(searchBound);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        // Non-success result codes are ignored, leaving the list and any pull-up load state as
        // they were.
        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
            if (pois == null) {
                pois = new ArrayList<>();

            }
            // The list just built above is replaced by the result's own list. That list stays the
            // SDK's, which hands it out again for the same search, so it is not cleared here.
            pois = poiResult.getPois();
            // An empty page is reported to the list with onLoadFinished(true), and nothing is
            // added.
            if (pois.size() == 0) {
                addressList.onLoadFinished(true);
                return;
            }
            // The first item of a page is preselected only while the list holds fewer than 10
            // entries. After a reset poiMaps is empty, so index 0 is marked; once a 15-item page
            // is loaded, the next page gets -1 and nothing new is marked.
            int index = poiMaps.size() < 10 ? 0 : -1;
            fillPoiList(index);
            setupPoiList();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    private void fillPoiList(int selectedIndex) {
        // Each PoiItem is wrapped in a map with itemData and selected. Only the entry at
        // selectedIndex is marked, and -1 marks none.
        for (int index = 0; index < pois.size(); index++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("itemData", pois.get(index));
            map.put("selected", selectedIndex == index);
            poiMaps.add(map);
        }
    }

    private PoiItem getSelectedItem() {
        // Returns the first entry flagged selected, or null when none is.
        for (int i = 0; i < poiMaps.size(); i++) {
            Map<String, Object> map = poiMaps.get(i);
            boolean selected = (Boolean) map.get("selected");
            if (selected) {
                return ((PoiItem) map.get("itemData"));
            }
        }
        return null;
    }

    private void setupPoiList() {
        // A null adapter means a fresh search: a new adapter over poiMaps is set, and the
        // load-more and item-click listeners are attached.
        if (poiAdapter == null) {
            poiAdapter = new MapListAdapter(poiMaps, this);
            addressList.setAdapter(poiAdapter);
            addressList.setOnPullUpLoadMoreListener(new PulmListView.OnPullUpLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Advancing the counter and then searching appends the next page. For example,
                    // the second pull-up sets pageNum to 2 and asks for page 3.
                    pageNum++;
                    searchPois();
                }
            });
            addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped POI becomes the chosen place: its title, city name, area name and
                    // point replace the current values.
                    PoiItem poiItem = (PoiItem) poiMaps.get(position).get("itemData");
                    address = poiItem.getTitle();
                    city = poiItem.getCityName();
                    district = poiItem.getAdName();
                    searchPoint = poiItem.getLatLonPoint();
                    latLng = new LatLng(searchPoint.getLatitude(), searchPoint.getLongitude());
                    // Cleared before the camera moves so onCameraChangeFinish does not re-search
                    // and wipe the list the user is picking from.
                    followCamera = false;
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                    markSelected(position);
                    poiAdapter.setData(poiMaps);
                    poiAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // A later page only rebinds the same list and ends the pull-up load with
            // onLoadFinished(false).
            poiAdapter.setData(poiMaps);
            addressList.onLoadFinished(false);
        }

        poiAdapter.notifyDataSetChanged();

    }

    private void markSelected(int position) {
        // Sets selected true for the given position and false for all others, so exactly one row
        // is marked.
        for (int i = 0; i < poiMaps.size(); i++) {
            poiMaps.get(i).put("selected", position == i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with a returned Intent is handled; the coordinates arrive as strings and
        // are parsed into the new searchPoint.
        if (requestCode == 0 && data != null) {
            String latitude = data.getStringExtra("lat_location");
            String longitude = data.getStringExtra("lng_location");
            address = data.getStringExtra("key_detail_address");
            // Set before setupMap so that the next location fix keeps this point and its address
            // instead of the device position.
            pickedFromSearch = true;
            searchPoint = new LatLonPoint(Double.valueOf(latitude), Double.valueOf(longitude));
            // The map is fetched and configured again, re-registering this activity as location
            // source and camera listener.
            aMap = mapView.getMap();
            setupMap();
        }
    }
}
