/*
 * Shows a map with the device location layer turned on, and separately runs a continuous
 * high-accuracy location client whose results are only written to the log. The MapView needs the
 * activity lifecycle passed on to it: onCreate with the saved state in initData, then onResume,
 * onPause and onDestroy. The client is created and started in initData, and onDestroy stops and
 * destroys it before destroying the map view.
 */
package com.syretec.huadou.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.syretec.huadou.R;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;

public class MapActivity extends BaseActivity {

    public AMapLocationClient locationClient = null;
    /**
     * Created along with the field, before initData attaches it to the client.
     */
    public AMapLocationListener locationListener = new LocationLogger();
    public AMapLocationClientOption locationOption = null;
    private MapView mapView;

    @Override
    protected void initView() {
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_map);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#000000"));
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        AMap aMap = mapView.getMap();
        // Style for the map's own location layer (locate type, a 2000 ms interval, marker shown),
        // which works apart from the client set up below.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.interval(2000);
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        // Uses the application context, so the client does not hold a reference to this activity.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(locationListener);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // False means continuous mode, so fixes keep arriving until stopLocation is called in
        // onDestroy.
        locationOption.setOnceLocation(false);
        locationOption.setOnceLocationLatest(true);
        // LocationLogger logs the address on success, so the address has to be requested here.
        locationOption.setNeedAddress(true);
        // Mock locations are refused, and disabling the cache keeps stored fixes from being
        // returned.
        locationOption.setMockEnable(false);
        locationOption.setLocationCacheEnable(false);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // The continuous client runs until the screen is gone.
        locationClient.stopLocation();
        locationClient.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Null results are skipped. A success code logs the address; any other code logs the error
     * code together with its info text.
     */
    private class LocationLogger implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    Log.e("位置：", aMapLocation.getAddress());
                } else {
                    Log.e("AmapError", "location Error, ErrCode:" +
                            aMapLocation.getErrorCode() + ", errInfo:" +
                            aMapLocation.getErrorInfo());
                }
            }
        }
    }
}
