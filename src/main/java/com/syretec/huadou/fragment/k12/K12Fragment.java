/*
 * Builds the K12 course browser: a back button, a location bar and a tabbed pager with one listing
 * page per course category. Creating the view asks for location and storage permissions, and when
 * that flow finishes a single high-accuracy AMap fix is taken. The first successful fix fills the
 * public latitude/longtitude fields, stores them in K12Session and only then builds the pager, so
 * pages are created with real coordinates. Picking another place through GetLocationActivity
 * overwrites the fields and posts an UpdateEvent. Each live K12ItemsFragment then re-reads these
 * fields from this parent and reloads.
 */
package com.syretec.huadou.fragment.k12;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.GetLocationActivity;
import com.syretec.huadou.event.UpdateEvent;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.K12Session;
import com.syretec.huadou.util.LogUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import org.greenrobot.eventbus.EventBus;

public class K12Fragment extends Fragment{
    private View rootView;
    private ViewPager viewPager;
    private TabPageIndicator tabPageIndicator;
    /**
     * Extra keys read from the result intent in onActivityResult. The outgoing request uses the
     * different keys "lat_lat" and "lng_lng".
     */
    public static final String DES_KEY = "des";
    public static final String LNG_KEY = "lng";
    public static final String LAT_KEY = "lat";

    /**
     * Parallel arrays: index i gives the tab title and the category key sent to page i. getCount
     * uses the titles' length and getItem indexes the keys, so both arrays must keep the same
     * length and order.
     */
    private static final String[] CATEGORY_TITLES = new String[]{"全部", "美术", "音乐", "舞蹈", "书法", "外语", "数学", "语文","体育","手工","棋类","户外","早教","其他"};
    private static final String[] CATEGORY_KEYS = new String[]{"all", "painting", "music ", "donce", "calligraphy", "languages", "math", "chinese","sports","handwork","chess","outdoor","education","others"};

    private FragmentPagerAdapter fragmentPagerAdapter;
    /**
     * Both start at 0.0 and change only on a successful fix or a picker result. They are public
     * because child pages read them directly in their UpdateEvent handler.
     */
    public double latitude =0.0;
    public double longtitude =0.0;
    private TextView locationText;
    private ImageView backButton;
    private RelativeLayout locationButton;
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_k12_main, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        viewPager =(ViewPager)rootView.findViewById(R.id.vp);
        tabPageIndicator = (TabPageIndicator)rootView.findViewById(R.id.indicator);
        locationButton =(RelativeLayout) rootView.findViewById(R.id.btn_change_location);
        locationText =(TextView) rootView.findViewById(R.id.tv_location_title);
        backButton = (ImageView)rootView.findViewById(R.id.iv_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current coordinates go to the picker, and request code 0 is the value
                // onActivityResult checks for.
                Intent intent = new Intent(AppContext.getContext(), GetLocationActivity.class);
                intent.putExtra("lat_lat",latitude);
                intent.putExtra("lng_lng",longtitude);
                startActivityForResult(intent,0);
            }
        });
        // Starts the chain permissions → location fix → pager. The tabs stay empty until a fix
        // succeeds.
        requestPermissions();
    }

    private void requestPermissions() {
        List<PermissionItem> permissions = new ArrayList<>();
        permissions.add(new PermissionItem("android.permission.ACCESS_FINE_LOCATION", "位置信息", R.drawable.permission_ic_location));
        permissions.add(new PermissionItem("android.permission.READ_EXTERNAL_STORAGE", "内存", R.drawable.permission_ic_location));

        // Only onFinish acts. If the dialog is closed without finishing, no location is requested
        // and the pager is never built.
        HiPermission.create(getActivity())
                .permissions(permissions)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {
                        startLocation();
                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

    //开始定位
    private void startLocation(){
        locationClient = new AMapLocationClient(AppContext.getContext());
        locationClient.setLocationListener( new AMapLocationListener(){
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Null or failed fixes are ignored here, so the bar text and pager stay unchanged
                // until a fix with LOCATION_SUCCESS arrives.
                if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    longtitude = amapLocation.getLongitude();
                    latitude = amapLocation.getLatitude();

                    // Kept in K12Session as well as in the fields. onActivityResult updates only
                    // the fields.
                    K12Session.setLocation(longtitude,latitude);
                    locationText.setText(amapLocation.getDescription());
                    // Stopping after the first good fix, together with once-location mode, means
                    // setupViewPager runs once per started client.
                    locationClient.stopLocation();
                    setupViewPager();
                    LogUtils.d(
                            "locationType:" + longtitude + ",latitude:" + latitude);




                }
            }
        });
        mLocationOption = new AMapLocationClientOption();
        // Once-location mode makes the client deliver a single fix rather than a stream.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(mLocationOption);
        locationClient.startLocation();
        mLocationOption.setOnceLocation(true);


    }

    private void setupViewPager() {
        // Any exception while wiring the adapter and indicator is caught and ignored.
        try {
            fragmentPagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(fragmentPagerAdapter);
            // The limit equals the category count (14), so no page is torn down while swiping.
            // Each page therefore stays registered with EventBus, which is tied to its view's
            // lifetime, and receives UpdateEvent.
            viewPager.setOffscreenPageLimit(CATEGORY_KEYS.length);
            tabPageIndicator.setViewPager(viewPager);
            tabPageIndicator.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the picker launch. The result code is not checked, and a result
        // with no intent changes nothing.
        if (requestCode == 0 && data != null) {

            // A missing extra falls back to 1.0 for that coordinate.
            latitude = data.getDoubleExtra(LAT_KEY,1.0);
            longtitude =data.getDoubleExtra(LNG_KEY,1.0);
            locationText.setText(data.getStringExtra(DES_KEY));

            // The existing pages keep the coordinates they were built with. This event makes each
            // one copy the new fields from this fragment and restart its list from offset 0.
            EventBus.getDefault().post(new UpdateEvent());


        }
    }



    class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Coordinates are turned into strings when the page is created, e.g. 116.4 becomes
            // "116.4". FragmentPagerAdapter calls getItem only when no fragment exists yet for
            // that position, so later location changes reach pages only through UpdateEvent.
            return new K12ItemsFragment(CATEGORY_KEYS[position],""+longtitude,""+latitude);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the titles array, and the two spaces each side
            // widen the tab label.
            return "  " + CATEGORY_TITLES[position % CATEGORY_TITLES.length].toUpperCase() + "  ";
        }

        @Override
        public int getCount() {
            return CATEGORY_TITLES.length;
        }
    }

}
